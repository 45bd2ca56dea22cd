/*
 * Robolectric tests of the sticker layer: hit testing on a rotated sticker, flips and reordering
 * on a bare StickerView, and touch gestures in an open editor. The helpers read a sticker's mapped
 * corners as x,y pairs, so icon touch points and the results of flips and stretches are checked in
 * drawing coordinates. Each change a gesture makes must add exactly one record to act.textList.
 */
package app.brivoza

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import app.brivoza.model.JSONModel
import app.brivoza.photo.DrawableSticker
import app.brivoza.photo.Sticker
import app.brivoza.photo.StickerView
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text stickers measure real text
class StickerCanvasTest : BaseTest() {

    /**
     * Only the sticker's size matters here; the bitmap stays blank.
     */
    private fun sticker(w: Int, h: Int) =
        DrawableSticker(BitmapDrawable(RuntimeEnvironment.getApplication().resources, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)))

    /** lt, rt, lb, rb as drawn. */
    private fun bounds(s: Sticker) = FloatArray(8).also { s.getMappedBoundPoints(it) }

    /**
     * Point i: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom, read from indices 2i and
     * 2i+1.
     */
    private fun corner(s: Sticker, i: Int) = bounds(s).let { it[2 * i] to it[2 * i + 1] }

    /**
     * Midpoint of an edge: (1, 3) is the right edge, (0, 1) the top.
     */
    private fun middle(s: Sticker, i: Int, j: Int) = corner(s, i).let { (x, y) -> corner(s, j).let { (x + it.first) / 2 to (y + it.second) / 2 } }

    @Test
    fun hitTestUsesTheRotatedBounds() {
        val s = sticker(100, 40)
        val w = s.width.toFloat(); val h = s.height.toFloat()
        // setRotate replaces the matrix with a turn about the centre. The first point is offset
        // (0.21w, 0.21w) from the centre, about 0.30w along the long axis and inside its
        // half-length 0.5w. The second point's offset (-0.4w, -0.4w) is about 0.57w along that
        // axis, past the end.
        s.getMatrix().setRotate(45f, w / 2, h / 2)
        assertTrue(s.contains(w * 0.71f, h / 2 + w * 0.21f))   // along the turned axis, below the unturned bounds
        assertFalse(s.contains(w * 0.1f, h / 2 - w * 0.4f))    // within the turned box's axis-aligned bounds only
    }

    @Test
    fun twoFlipsRestoreTheMatrix() {
        val view = StickerView(RuntimeEnvironment.getApplication())
        val s = sticker(100, 40)
        view.addSticker(s)
        s.getMatrix().postRotate(30f, 20f, 10f)
        val before = values(s)
        // Each of codes 1 and 2 applied twice must cancel, on a matrix already turned about an
        // off-centre point.
        view.flipCurrentSticker(1); view.flipCurrentSticker(2); view.flipCurrentSticker(1); view.flipCurrentSticker(2)
        assertFalse(s.isFlippedHorizontally || s.isFlippedVertically)
        assertArrayEquals(before, values(s), 0.001f)
    }

    @Test
    fun moveStickerKeepsTheOthersInOrder() {
        val view = StickerView(RuntimeEnvironment.getApplication())
        val all = List(4) { sticker(10, 10) }
        all.forEach { view.restoreSticker(it) }
        // Without index 0 the list is [1,2,3]; all[0] inserted at 2 gives [1,2,0,3].
        view.moveSticker(0, 2)
        assertEquals(listOf(all[1], all[2], all[0], all[3]), view.stickers)
        view.moveSticker(3, 0)
        assertEquals(listOf(all[3], all[1], all[2], all[0]), view.stickers)
    }

    @Test
    fun touchSelectsTheTopmostStickerUnderItAndADragMovesItUnlessLocked() {
        val act = openEditor()
        val big = image(act, 120, 80); val small = image(act, 40, 40)
        val c = big.getMappedCenterPoint()
        // Both stickers are centred at c, as the later asserts rely on; a small width left of c
        // misses small but stays inside the wider big.
        gesture(act, c.x - small.currentWidth to c.y)
        assertSame(big, act.stickerView.currentSticker)
        // Where both overlap, small, added later, is the topmost.
        gesture(act, c.x to c.y)
        assertSame(small, act.stickerView.currentSticker)
        val bigBefore = values(big); val records = act.textList.size
        gesture(act, c.x to c.y, c.x + 30 to c.y + 20)
        assertEquals(c.x + 30, small.getMappedCenterPoint().x, 0.01f)
        assertEquals(c.y + 20, small.getMappedCenterPoint().y, 0.01f)
        assertArrayEquals(bigBefore, values(big), 0f)
        assertEquals(records + 1, act.textList.size)
        small.setLocked(true)
        // Once locked, the reverse drag must leave small in place and add no record.
        gesture(act, c.x + 30 to c.y + 20, c.x to c.y)
        assertEquals(c.x + 30, small.getMappedCenterPoint().x, 0.01f)
        assertEquals(records + 1, act.textList.size)
    }

    @Test
    fun deleteIconDeletesAndEditIconOpensTheTextDialog() {
        val act = openEditor()
        val s = image(act, 120, 80)
        // Corner 0 is the delete icon; afterwards the last record holds no text stickers.
        gesture(act, corner(s, 0))
        assertTrue(act.stickerView.stickers.isEmpty())
        assertTrue(Gson().fromJson(act.textList.last(), JSONModel::class.java).textSticker.isEmpty())
        act.textChangeDialog()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<EditText>(R.id.edt_text).setText("Hello")
        first.findViewById<View>(R.id.btn_text_ok).performClick()
        // Corner 2 is the edit icon, which opens a fresh dialog prefilled with the text.
        gesture(act, corner(act.stickerView.currentSticker!!, 2))
        val edit = ShadowDialog.getLatestDialog()
        assertTrue(edit !== first && edit.isShowing)
        assertEquals("Hello", edit.findViewById<EditText>(R.id.edt_text).text.toString())
    }

    @Test
    fun zoomIconScalesAndRotatesAboutTheCentreAndReportsIt() {
        val act = openEditor()
        val s = image(act, 120, 80)
        val c = s.getMappedCenterPoint(); val (x, y) = corner(s, 3)
        val scale = s.currentScale; val angle = s.currentAngle; val records = act.textList.size
        // A corner at (dx, dy) from the centre goes to 1.5 × (-dy, dx): (60, 40) becomes (-60,
        // 90).
        gesture(act, x to y, c.x - (y - c.y) * 1.5f to c.y + (x - c.x) * 1.5f)   // a quarter turn, 1.5 times as far
        assertEquals(scale * 1.5f, s.currentScale, 0.01f)
        assertEquals(angle + 90f, s.currentAngle, 0.1f)
        assertEquals(c.x, s.getMappedCenterPoint().x, 0.01f)
        assertEquals(records + 1, act.textList.size)
    }

    @Test
    fun flipIconsMirrorTheSticker() {
        val act = openEditor()
        val s = image(act, 120, 80)
        val b = bounds(s); val records = act.textList.size
        gesture(act, corner(s, 1))
        assertTrue(s.isFlippedHorizontally)
        assertArrayEquals(floatArrayOf(b[2], b[3], b[0], b[1]), bounds(s).copyOf(4), 0.01f)   // left-top where right-top was
        // The top edge's middle is the vertical flip icon; left-top then sits where right-bottom
        // was.
        gesture(act, middle(s, 0, 1))
        assertTrue(s.isFlippedVertically)
        assertArrayEquals(floatArrayOf(b[6], b[7]), bounds(s).copyOf(2), 0.01f)
        assertEquals(records + 2, act.textList.size)
    }

    @Test
    fun stretchIconsChangeOneAxisOnly() {
        val act = openEditor()
        val s = image(act, 120, 80)
        val w = s.currentWidth; val h = s.currentHeight; val lt = corner(s, 0); val records = act.textList.size
        val (x, y) = middle(s, 1, 3)
        gesture(act, x to y, x + 30 to y)
        assertEquals(w + 30, s.currentWidth, 0.01f)
        assertEquals(h, s.currentHeight, 0.01f)
        val (bx, by) = middle(s, 2, 3)
        // Left-top stays fixed through both stretches, so they grow away from it.
        gesture(act, bx to by, bx to by + 20)
        assertEquals(w + 30, s.currentWidth, 0.01f)
        assertEquals(h + 20, s.currentHeight, 0.01f)
        assertEquals(lt, corner(s, 0))
        assertEquals(records + 2, act.textList.size)
    }
}
