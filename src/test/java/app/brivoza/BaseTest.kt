/*
 * Base for every Robolectric test here: it resets Host before each test and offers helpers that
 * drive the main Looper. waitUntil is the polling primitive the other helpers rely on. It runs
 * queued main-Looper work, checks a condition and sleeps briefly until a deadline, so results
 * posted from other threads get run. openEditor, tap, image and gesture all act on a live activity
 * and idle afterwards, so assertions see settled UI state.
 */
package app.brivoza

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.brivoza.activity.ActivityPhoto
import app.brivoza.photo.Sticker
import app.brivoza.stub.Host
import app.brivoza.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shared base: the host (stub server on a free localhost port, media stand-in) set up before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class BaseTest {
    /**
     * The getter reads Host each time, so it always gives the server set up for the current test.
     */
    val server: StubServer get() = Host.server

    @Before
    fun setUpHost() = Host.setUp()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main Looper until [cond] holds; network answers and background work arrive meanwhile. */
    fun waitUntil(ms: Long = 5000, cond: () -> Boolean) {
        // The deadline is wall-clock time, and the condition is checked after every idle before
        // the deadline check. With ms = 0 the condition still gets one try before check fails.
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met within $ms ms" }
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(10)
        }
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The editor as a poster opens it, once the poster is its background and the first snapshot is taken. */
    fun openEditor(intent: Intent = Intent().putExtra("imgType", "dynamic").putExtra("type", "svg_img")
        .putExtra("image_name", server.url + "posters/101.png")): ActivityPhoto {
        val act = start<ActivityPhoto>(intent)
        // A width equal to layoutParams.width means a layout pass has run since that size was set.
        // Checking only layoutParams would pass before the view is laid out.
        waitUntil { act.textList.isNotEmpty() && act.stickerView.width == act.stickerView.layoutParams.width }
        return act
    }

    /** A list cell keeps its layout's size in dp, whatever its picture's size. */
    fun assertCell(dp: Int, cell: View) {
        // The conversion truncates. For example, 120 dp at density 1.5 gives 180 px, which width
        // and height must both equal.
        val px = (dp * cell.resources.displayMetrics.density).toInt()
        assertEquals(px to px, cell.width to cell.height)
    }

    fun tap(act: Activity, id: Int) = act.findViewById<View>(id).performClick().also { idle() }

    /** Adds a w x h image sticker through the editor, as the panels do, and answers it. */
    fun image(act: ActivityPhoto, w: Int = 60, h: Int = 40): Sticker {
        act.addImageSticker(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888))
        // The added sticker is expected to become currentSticker; the !! fails the test at once if
        // it does not.
        return act.stickerView.currentSticker!!
    }

    /**
     * The nine values of the sticker's matrix in row-major order, compared with assertArrayEquals.
     */
    fun values(s: Sticker) = FloatArray(9).also { s.getMatrix().getValues(it) }

    /** Down at the first point, moves through the rest, up at the last; one point is a tap. */
    fun gesture(act: ActivityPhoto, vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        // The last point is repeated so it gets both a MOVE and the UP. For example, points a, b
        // become DOWN a, MOVE b, UP b, and a single point becomes DOWN and UP at the same spot.
        val all = points.toList() + points.last()
        all.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == all.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Every event shares downTime t, and event times step by 1 ms, so the view sees one
            // ordered gesture.
            act.stickerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
        }
        idle()
    }
}
