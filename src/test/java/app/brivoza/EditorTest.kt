/*
 * Tests for ActivityPhoto, the poster editor. They cover adding and editing text and image
 * stickers, selection and the tool bars it shows, deletion, undo and redo, saving a design and
 * reopening it. Each accepted change is expected to add a JSON snapshot to textList. Undo and redo
 * walk that list, and the tests decode its last entry with Gson to see what was recorded. Most
 * tests start from openEditor, add content with text, image and gesture, and then assert on
 * stickerView.
 */
package app.brivoza

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.ImageDownloader
import app.brivoza.activity.SaveImageTypeToken
import app.brivoza.activity.StickerDownloader
import app.brivoza.activity.SvgDownloader
import app.brivoza.model.JSONModel
import app.brivoza.newbottombar.Dashboard
import app.brivoza.photo.TextSticker
import app.brivoza.util.MyPref
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Native graphics: TextSticker sizes itself from measured text, which the legacy mode leaves at zero. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest : BaseTest() {

    /**
     * Opens the text dialog with the given button (add or edit), types s and confirms. If the text
     * is refused, the dialog stays open.
     */
    private fun text(act: ActivityPhoto, s: String, button: Int = R.id.btn_text) {
        tap(act, button)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_text).setText(s)
        dialog.findViewById<View>(R.id.btn_text_ok).performClick()
        idle()
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private fun shown(act: ActivityPhoto, id: Int) = act.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun opensThePosterAsTheCanvasBackground() {
        val act = openEditor()
        // The poster is written into the activity's folder as Poster_101.png.
        val poster = File(act.folder, "Poster_101.png")
        assertTrue(poster.isFile)
        // The background bitmap must be 240 px wide, and the canvas must take a 240:320 ratio
        // within 0.01.
        assertEquals(240, (act.stickerView.background as BitmapDrawable).bitmap.width)
        assertEquals(240f / 320, act.stickerView.width.toFloat() / act.stickerView.height, 0.01f)
        assertTrue(act.stickerView.width > 0)
    }

    @Test
    fun addsAndEditsTextAndRefusesEmptyText() {
        val act = openEditor()
        tap(act, R.id.btn_text)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_text).setText("Hello")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_text_ok).performClick()
        val sticker = act.stickerView.stickers.single() as TextSticker
        assertEquals("Hello", sticker.text)
        // currentTextEntity returns the text sticker just added.
        assertEquals(sticker, act.currentTextEntity())
        // Space-only text is refused with a toast, and the dialog stays open.
        text(act, " ")
        assertEquals(act.getString(R.string.editor_text_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        text(act, "Hello world")
        assertEquals("Hello world", (act.stickerView.stickers.single() as TextSticker).text)
        // Three snapshots: the first one openEditor waited for, the added Hello, and the edit to
        // Hello world. The refused blank adds none.
        assertEquals(3, act.textList.size)
    }

    @Test
    fun editKeepsTheTextSizeAlsoAfterUndoAndALongerTextWidensTheBox() {
        val act = openEditor()
        text(act, "Hello")
        val sticker = act.currentTextEntity()!!
        // The size and width before any edit. Editing must keep textSize fixed and only widen the
        // box.
        val (size, width) = sticker.textSize to sticker.width
        text(act, "Hello", R.id.btn_edit)
        assertEquals(size, sticker.textSize, 0f)
        text(act, "Hello world", R.id.btn_edit)
        assertEquals(size, sticker.textSize, 0f)
        assertTrue(sticker.width > width)
        // After undo the sticker is read again from stickerView instead of reusing the old
        // reference. It is then selected with a tap at its centre before the next edit.
        tap(act, R.id.img_undo)
        val back = act.stickerView.stickers.single() as TextSticker
        assertEquals(size, back.textSize, 0f)
        val c = back.getMappedCenterPoint()
        gesture(act, c.x to c.y)
        text(act, "Hello", R.id.btn_edit)
        // The size must survive both the undo and the later edit.
        assertEquals(size, back.textSize, 0f)
    }

    @Test
    fun selectShowsToolsAndDeselectHidesThem() {
        val act = openEditor()
        image(act)
        // After img_down, only the default bottom bar remains and img_down itself hides.
        tap(act, R.id.img_down)
        assertTrue(shown(act, R.id.defaultBottomBar) && !shown(act, R.id.mainBottomBar) && !shown(act, R.id.img_down))
        val c = act.stickerView.stickers[0].getMappedCenterPoint()
        // A tap at the sticker's mapped centre selects it and shows the image tools only.
        gesture(act, c.x to c.y)
        assertTrue(shown(act, R.id.mainBottomBar) && shown(act, R.id.imageTools) && shown(act, R.id.img_down))
        assertFalse(shown(act, R.id.textTools) || shown(act, R.id.defaultBottomBar))
        // A tap at 2,2 hits no sticker and clears the selection.
        gesture(act, 2f to 2f)
        assertEquals(null, act.stickerView.currentSticker)
        assertTrue(shown(act, R.id.defaultBottomBar) && !shown(act, R.id.mainBottomBar) && !shown(act, R.id.img_down))
        // Adding text selects the new sticker, so the text tools replace the image tools.
        text(act, "Hi")
        assertTrue(shown(act, R.id.textTools) && !shown(act, R.id.imageTools))
    }

    @Test
    fun styleButtonsToggleTheirOwnStyle() {
        val act = openEditor()
        text(act, "Style")
        val sticker = act.currentTextEntity()!!
        // Each style button toggles only its own flag.
        tap(act, R.id.btn_bold); tap(act, R.id.btn_italic); tap(act, R.id.btn_underline)
        assertTrue(sticker.isBold && sticker.isItalic && sticker.isUnderline)
        tap(act, R.id.btn_bold)
        assertFalse(sticker.isBold)
        assertTrue(sticker.isItalic)
        // The snapshot JSON must hold bold and italic as adjacent fields in that order.
        assertTrue(act.textList.last().contains("\"bold\":false,\"italic\":true"))
    }

    @Test
    fun deleteRemovesTheCurrentStickerAndRecordsIt() {
        val act = openEditor()
        image(act); text(act, "Keep")
        // The image sticker is selected by assignment instead of by touch before it is deleted.
        act.stickerView.currentSticker = act.stickerView.stickers[0]
        act.deleteSticker(act.stickerView)
        assertEquals("Keep", (act.stickerView.stickers.single() as TextSticker).text)
        // The latest snapshot lists one sticker, the remaining text.
        assertEquals(1, Gson().fromJson(act.textList.last(), app.brivoza.model.JSONModel::class.java).textSticker.size)
        // Deleting counts as a change, so undo becomes available.
        assertTrue(shown(act, R.id.img_undo))
    }

    @Test
    fun eachImageInTheUndoHistoryKeepsItsOwnFile() {
        val act = openEditor()
        // 400 tiny images. Every entry in the last snapshot must still have its own img_Name, so
        // the names may not collide as the count grows.
        repeat(400) { image(act, 2, 2) }
        val names = Gson().fromJson(act.textList.last(), JSONModel::class.java).textSticker.map { it.img_Name }
        assertEquals(400, names.toSet().size)
    }

    @Test
    fun aFailedDownloadIsLoggedAndNotThrown() {
        val act = openEditor()
        // Null folders make each download fail. Each job is expected to log once under the tag
        // "Error: " instead of throwing, which gives three entries.
        act.folder = null
        act.stickerFolder = null
        val url = server.url + "posters/101.png"
        for (job in listOf(SvgDownloader(url, act), ImageDownloader(listOf(url), act), StickerDownloader(url, act))) job()
        assertEquals(3, ShadowLog.getLogsForTag("Error: ").size)
    }

    @Test
    fun undoAndRedoBringBackTheCanvasBeforeAndAfter() {
        val act = openEditor()
        image(act)
        val before = values(act.stickerView.stickers[0])
        val c = act.stickerView.stickers[0].getMappedCenterPoint()
        gesture(act, c.x to c.y, c.x + 30 to c.y + 20)
        val after = values(act.stickerView.stickers[0])
        text(act, "Bold"); tap(act, R.id.btn_bold)
        tap(act, R.id.img_undo)
        // The first undo reverts only the bold toggle.
        assertFalse((act.stickerView.stickers[1] as TextSticker).isBold)
        // ushr 24 takes the alpha byte. The image from image() is fully transparent and must still
        // be transparent after the undo.
        assertEquals(0, ((act.stickerView.stickers[0].getDrawable() as BitmapDrawable).bitmap.getPixel(0, 0) ushr 24))
        // The snapshots run: first, image, move, text, bold. So the second undo removes the text,
        // the third the move, and the fourth the image.
        tap(act, R.id.img_undo)
        assertArrayEquals(after, values(act.stickerView.stickers.single()), 0.01f)
        tap(act, R.id.img_undo)
        assertArrayEquals(before, values(act.stickerView.stickers.single()), 0.01f)
        tap(act, R.id.img_undo)
        assertTrue(act.stickerView.stickers.isEmpty())
        assertFalse(shown(act, R.id.img_undo))
        // Four redos replay all four changes. At the newest snapshot the redo button hides.
        repeat(4) { tap(act, R.id.img_redo) }
        assertArrayEquals(after, values(act.stickerView.stickers[0]), 0.01f)
        assertTrue((act.stickerView.stickers[1] as TextSticker).isBold)
        assertFalse(shown(act, R.id.img_redo))
    }

    /** Makes a design with an image and a text sticker, saves it and returns its name and stickers' matrices. */
    private fun saveDesign(): Pair<String, List<FloatArray>> {
        val act = openEditor()
        image(act)
        val c = act.stickerView.stickers[0].getMappedCenterPoint()
        gesture(act, c.x to c.y, c.x - 40 to c.y - 30)
        text(act, "Saved")
        val matrices = act.stickerView.stickers.map { values(it) }
        tap(act, R.id.btn_save)
        // Saving starts Dashboard on the photos page.
        val next = shadowOf(act).nextStartedActivity
        assertEquals(Dashboard::class.java.name, next.component!!.className)
        assertEquals("photos", next.getStringExtra("key"))
        // saveImg holds a JSON list of saved names; single() requires this save to be the only
        // one.
        val name = Gson().fromJson<List<String>>(MyPref(act).getPref("saveImg"), SaveImageTypeToken().type).single()
        return name to matrices
    }

    @Test
    fun saveWritesTheDesignThatMyDesignsLists() {
        val (name, _) = saveDesign()
        // The design is written as a JPEG under Pictures/Brivoza in external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Pictures/Brivoza/$name.jpeg").length() > 0)
        val dash = start<Dashboard>(Intent().putExtra("key", "photos"))
        waitUntil { dash.findViewById<RecyclerView>(R.id.myDesignRecycleview)?.adapter?.itemCount == 1 }
    }

    @Test
    fun reopenPutsTheStickersBackWhereTheyWere() {
        val (name, matrices) = saveDesign()
        // With type save_img and the saved file name, the editor reopens that design instead of a
        // poster.
        val act = openEditor(Intent().putExtra("imgType", "dynamic").putExtra("type", "save_img").putExtra("image_name", "$name.jpeg"))
        assertEquals(2, act.stickerView.stickers.size)
        matrices.forEachIndexed { i, m -> assertArrayEquals(m, values(act.stickerView.stickers[i]), 0.01f) }
        assertEquals("Saved", (act.stickerView.stickers[1] as TextSticker).text)
        // A reopened design starts with one snapshot, so there is nothing to undo.
        assertEquals(1, act.textList.size)
    }
}
