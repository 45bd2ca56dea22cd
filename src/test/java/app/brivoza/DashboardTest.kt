/*
 * Tests for the Dashboard screen and the category screen it opens. They cover the home list built
 * from the server's home data and kept in MyPref, the offline fallback to that kept copy, page
 * switching from the bottom bar, and the settings suggestion form. Activities are started from
 * intents and driven by clicks or raw touch events, and waitUntil covers network answers.
 * Navigation is followed by reading the next started intent through shadowOf and passing it to
 * start. Adding a name to server.down makes that endpoint fail.
 */
package app.brivoza

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.PosterActivity
import app.brivoza.adapter.PosterAdapter
import app.brivoza.adapter.PosterMainAdapter
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.fragment.MyDesignFragment
import app.brivoza.model.HomeModel
import app.brivoza.util.MyPref
import com.google.gson.Gson
import app.brivoza.newbottombar.DemoAdapter
import org.robolectric.RuntimeEnvironment
import app.brivoza.newbottombar.BubbleNavigationLinearView
import app.brivoza.newbottombar.Dashboard
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DashboardTest : BaseTest() {
    /**
     * The key extra chooses the opening page; these tests use home and photos.
     */
    private fun dashboard(key: String) = start<Dashboard>(Intent().putExtra("key", key))
    private fun Dashboard.bar() = findViewById<BubbleNavigationLinearView>(R.id.equal_navigation_bar)
    private fun Dashboard.pager() = findViewById<ViewPager>(R.id.view_pager)

    @Test
    fun homeListsTheCategoriesAndViewAllOpensTheCategory() {
        // The expected categories come from the same Api the screen calls, so the assertions
        // follow whatever the server returns.
        val categories = ApiClient.client!!.create(Api::class.java).getHomeList().execute().body()!!.category
        val home = dashboard("home")
        val list = home.findViewById<LinearLayout>(R.id.home_list)
        waitUntil { list.childCount > 0 }
        assertEquals(categories.map { it.categoryName }, (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.category_name).text.toString()
        })
        // The home data is kept as JSON under categoryData. Decoding it must give the same
        // categories, which the offline test relies on.
        val kept = MyPref(home).getPref(MyPref(home).categoryData)
        assertEquals(categories, Gson().fromJson(kept, HomeModel::class.java).category)
        val posters = list.getChildAt(0).findViewById<RecyclerView>(R.id.category_recycleview)
        // Each category row shows at most five posters plus one trailing view-all cell. With 7
        // posters that is 5 + 1 = 6 items; with 3 it is 3 + 1 = 4.
        val viewAll = minOf(5, categories[0].posterImage.size)
        assertEquals(viewAll + 1, posters.adapter!!.itemCount)
        posters.scrollToPosition(viewAll)
        // Advances the main Looper clock by a second so the scroll and any delayed layout work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val cell = posters.findViewHolderForAdapterPosition(viewAll) as PosterMainAdapter.MyViewHolder
        // The view-all cell is 120 dp square.
        assertCell(120, cell.itemView)
        cell.posterImg.performClick()

        val intent = shadowOf(home).nextStartedActivity
        // The view-all intent carries the category id under ID, and the intent is reused below to
        // start PosterActivity.
        assertEquals(categories[0].id, intent.getStringExtra("ID"))
        // Recycled for a poster, the cell opens that poster on a tap of its picture.
        posters.adapter!!.bindViewHolder(cell, 0)
        // The tap is a raw DOWN/UP pair on the whole cell, so it has to reach the picture through
        // normal hit-testing rather than a direct performClick.
        val t = SystemClock.uptimeMillis()
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) cell.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 60f, 60f, 0))
        idle()
        assertEquals(ActivityPhoto::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val category = start<PosterActivity>(intent)
        val grid = category.findViewById<RecyclerView>(R.id.poster_recycleview)
        waitUntil { grid.adapter != null }
        // Entries with an empty id are filtered out before the comparison with the category's
        // posters.
        val shown = (grid.adapter as PosterAdapter).data.filter { it.id.isNotEmpty() }.map { it.id }
        assertEquals(categories[0].posterImage.map { it.id }, shown)
    }

    @Test
    fun offlineHomeShowsTheKeptListElseNoDataAndCancelInACategoryGoesHome() {
        val app = RuntimeEnvironment.getApplication()
        // The Wi-Fi network info is set to DISCONNECTED for the rest of this test.
        val wifi = app.getSystemService(ConnectivityManager::class.java).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        // The home fragment is page 1 of the pager; requireView throws if that fragment has no
        // view yet.
        fun Dashboard.home(): View = (pager().adapter as DemoAdapter).getItem(1).requireView()
        // Offline with nothing kept, the home page shows the no-data layout.
        assertEquals(View.VISIBLE, dashboard("home").home().findViewById<RelativeLayout>(R.id.relative_no_data).visibility)
        // A single category with no posters, stored in the same JSON form the home screen keeps.
        val kept = HomeModel(listOf(HomeModel.Category("9", "Kept", emptyList())))
        MyPref(app).setPref(MyPref(app).categoryData, Gson().toJson(kept))
        val dash = dashboard("home")
        val home = dash.home()
        assertEquals(View.GONE, home.findViewById<RelativeLayout>(R.id.relative_no_data).visibility)
        assertEquals("Kept", home.findViewById<TextView>(R.id.category_name).text.toString())
        // Offline, the kept category's view-all opens the no-internet dialog; Cancel goes back to Dashboard on Home.
        val posters = home.findViewById<RecyclerView>(R.id.category_recycleview)
        // With no posters, min(5, 0) = 0, so position 0 is the view-all cell.
        waitUntil { posters.findViewHolderForAdapterPosition(0) != null }
        (posters.findViewHolderForAdapterPosition(0) as PosterMainAdapter.MyViewHolder).posterImg.performClick()
        val category = start<PosterActivity>(shadowOf(dash).nextStartedActivity)
        // Cancel is found by id on the latest shown dialog, the no-internet dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        val back = start<Dashboard>(shadowOf(category).nextStartedActivity)
        // Page 1 is the home page.
        assertEquals(1, back.pager().currentItem)
    }

    @Test
    fun anUnknownOrMissingCategoryShowsNoData() {
        // A missing ID asks for the category "null", which the server doesn't know.
        val category = start<PosterActivity>(Intent().putExtra("categoryName", "None"))
        waitUntil { category.findViewById<RelativeLayout>(R.id.relative_no_data).visibility == View.VISIBLE }
        // With poster_list down, even a known ID ends on the no-data layout.
        server.down += "poster_list"
        val down = start<PosterActivity>(Intent().putExtra("ID", "1"))
        waitUntil { down.findViewById<RelativeLayout>(R.id.relative_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun eachBarItemSwitchesItsPageAndMarksItself() {
        val home = dashboard("home")
        val bar = home.bar()
        // Items are clicked out of order so each one is checked both when it becomes active and
        // after another takes over.
        for (i in listOf(0, 2, 1)) {
            bar.getChildAt(i).performClick()
            idle()
            assertEquals(i, home.pager().currentItem)
            assertEquals(i, bar.getCurrentActiveItemPosition())
            val looks = (0..2).map {
                val item = bar.getChildAt(it) as TextView
                // The cast means each bar item is expected to have a plain ColorDrawable
                // background.
                listOf(item.currentTextColor, (item.background as ColorDrawable).color)
            }
            for (other in (0..2) - i) {
                // The active item must differ from every other item in both text colour and
                // background colour.
                assertTrue(looks[i][0] != looks[other][0] && looks[i][1] != looks[other][1])
            }
        }
    }

    @Test
    fun photosKeyOpensMyDesigns() {
        val designs = dashboard("photos")
        assertEquals(0, designs.pager().currentItem)
        assertEquals(0, designs.bar().getCurrentActiveItemPosition())
        // instantiateItem gives the fragment at page 0.
        assertTrue(designs.pager().adapter!!.instantiateItem(designs.pager(), 0) is MyDesignFragment)
    }

    @Test
    fun settingsSuggestionReachesTheServer() {
        val settings = dashboard("home")
        // Bar item 2 opens the settings page, which holds suggestLayout.
        settings.bar().getChildAt(2).performClick()
        fun suggest(message: String): String {
            // Toasts are counted before the submit, so waitUntil waits for a new toast rather than
            // seeing an earlier one.
            val shown = ShadowToast.shownToastCount()
            settings.findViewById<LinearLayout>(R.id.suggestLayout).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<TextInputLayout>(R.id.edtMsg)!!.editText!!.setText(message)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("Thank you for your suggestion!", suggest("More birthday posters"))
        assertEquals("More birthday posters", server.suggestions.last())
        // Blank input is refused with its own message.
        assertEquals("Please write your suggestion first", suggest("   "))
        server.down += "suggestion"
        // With the suggestion endpoint down, the toast reads Service Unavailable.
        assertEquals("Service Unavailable", suggest("Later"))
    }
}
