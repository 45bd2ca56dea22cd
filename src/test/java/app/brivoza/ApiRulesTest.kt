/*
 * Robolectric tests of three small helpers: bitmap comparison in Functions, the selectable menu
 * adapter, and URIPathHelper's path lookup. Each test builds its input directly instead of going
 * through an activity, and uses the application from RuntimeEnvironment as context.
 */
package app.brivoza

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.adapter.MyRecyclerViewAdapter
import app.brivoza.util.Functions
import app.brivoza.util.URIPathHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class ApiRulesTest : BaseTest() {
    /**
     * A solid-colour ARGB_8888 bitmap of the given size, so two of them differ only in size or in
     * pixels changed later with setPixel.
     */
    private fun bitmap(w: Int, h: Int, colour: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }

    @Test
    fun compareBitMapNeedsBothWithSameSizeAndPixels() {
        val functions = Functions()
        assertTrue(functions.compareBitMap(bitmap(4, 4, Color.RED), bitmap(4, 4, Color.RED)))
        // A single changed corner pixel must be enough to make the comparison fail, so matching
        // dimensions alone are not enough.
        val onePixelOff = bitmap(4, 4, Color.RED).apply { setPixel(3, 3, Color.BLUE) }
        assertFalse(functions.compareBitMap(bitmap(4, 4, Color.RED), onePixelOff))
        assertFalse(functions.compareBitMap(bitmap(4, 4, Color.RED), bitmap(4, 5, Color.RED)))
        // A null bitmap gives false instead of throwing.
        assertFalse(functions.compareBitMap(null, bitmap(4, 4, Color.RED)))
    }

    @Test
    fun menuListShowsAndReportsTheTappedRow() {
        val context = RuntimeEnvironment.getApplication()
        val menu = MyRecyclerViewAdapter(context, listOf("A", "B"), 0)
        val tapped = mutableListOf<Int>()
        menu.setClickListener(object : MyRecyclerViewAdapter.ItemClickListener {
            override fun onItemClick(view: View?, position: Int) { tapped += position }
        })
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = menu }
        // Forces a measure and layout pass so both rows have view holders, then reads each row's
        // text colour, row 0 first.
        fun colours(): List<Int> {
            list.measure(500, 500); list.layout(0, 0, 500, 500)
            return (0..1).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).currentTextColor }
        }
        // The adapter is built with selected index 0, so row 0 starts in the selected colour and
        // row 1 in the normal one; the test only requires that they differ.
        val (selected, normal) = colours()
        assertTrue(selected != normal)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(1), tapped)
        // After the tap the colours swap, so the selection follows the tapped row.
        assertEquals(listOf(normal, selected), colours())
    }

    @Test
    fun getPathReadsFileAndContentUris() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("/sdcard/Pictures/a.jpeg", URIPathHelper().getPath(context, Uri.parse("file:///sdcard/Pictures/a.jpeg")))
        val values = ContentValues()
        // The test expects the _data of the inserted row to be external storage joined with
        // RELATIVE_PATH and DISPLAY_NAME, and getPath to return it.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Brivoza")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "b.jpeg")
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        val expected = File(Environment.getExternalStorageDirectory(), "Pictures/Brivoza/b.jpeg").path
        assertEquals(expected, URIPathHelper().getPath(context, uri))
    }
}
