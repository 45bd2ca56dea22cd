/*
 * Tests the editor's bottom panels: stickers, backgrounds, uploads with crop, photos, fonts,
 * filters, adjust and layers. Most panels open as a dialog with a list under panel_recycler. sheet
 * waits for that list's rows and row waits for a holder; the tests then tap cells and check what
 * reaches stickerView, the folders and MyPref. Filter and adjust results are checked against the
 * image as the panel received it, and changes are expected to add snapshots to textList.
 */
package app.brivoza

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.CustomListViewDialog
import app.brivoza.adapter.LayerAdapter
import app.brivoza.adapter.StickerSeeAllImageAdapter
import app.brivoza.model.Font
import app.brivoza.model.JSONModel
import app.brivoza.photo.DrawableSticker
import app.brivoza.photo.Sticker
import app.brivoza.photo.TextSticker
import app.brivoza.util.MyPref
import com.google.gson.Gson
import com.zomato.photofilters.FilterPack
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelsTest : BaseTest() {

    /**
     * The most recent dialog, which each panel and the crop screen replace in turn.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /** The latest sheet's list, once its rows are laid out. */
    private fun sheet(): RecyclerView {
        // Rows appear only once the panel's data is loaded and laid out, so this waits for at
        // least one child.
        waitUntil { (dialog().findViewById<RecyclerView>(R.id.panel_recycler)?.childCount ?: 0) > 0 }
        return dialog().findViewById(R.id.panel_recycler)
    }

    private fun RecyclerView.row(i: Int, id: Int): View {
        // Nothing scrolls here, so position i must already be within the laid-out rows.
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)
    }

    private fun bitmap(s: Sticker) = (s.getDrawable() as BitmapDrawable).bitmap

    /**
     * Adds a solid-colour image sticker and returns the source bitmap to compare with what a panel
     * produces.
     */
    private fun solid(act: ActivityPhoto, color: Int, w: Int = 40, h: Int = 40): Bitmap {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        act.addImageSticker(b)
        return b
    }

    private fun upload(act: ActivityPhoto, name: String): Uri {
        val file = File(act.cacheDir, name)
        // A 200x100 PNG in the cache directory, returned as a file: Uri. The crop tests check its
        // size after cropping.
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * myUploadURI holds the picked Uris as a JSON string array.
     */
    private fun uploads(act: ActivityPhoto): List<String> = Gson().fromJson(MyPref(act).getPref("myUploadURI"), Array<String>::class.java).toList()

    @Test
    fun stickersSeeAllOpensTheCategoryGridAndATapAddsTheSticker() {
        val act = openEditor()
        tap(act, R.id.btn_stickers)
        val strip = sheet().row(0, R.id.sticker_recycleview) as RecyclerView
        // Strip cells are 72 dp square, the same as grid cells below.
        assertCell(72, strip.row(0, R.id.sticker_img))
        sheet().row(0, R.id.see_all).performClick()
        // See all replaces the sheet with the category grid, so sheet() is called again to find
        // the new list.
        val grid = sheet()
        assertTrue(grid.adapter is StickerSeeAllImageAdapter)
        assertCell(72, grid.row(0, R.id.sticker_img))
        grid.row(0, R.id.sticker_img).performClick()
        waitUntil { act.stickerView.getStickerCount() == 1 }
        assertTrue(act.stickerView.getStickers()[0] is DrawableSticker)
        // The tapped sticker is saved into stickerFolder under stickerName.
        assertTrue(File(act.stickerFolder, act.stickerName!!).length() > 0)
    }

    @Test
    fun backgroundBecomesTheCanvasAndThePosterFile() {
        val act = openEditor()
        val before = act.stickerView.background
        tap(act, R.id.btn_background)
        val cell = sheet().row(0, R.id.selectedImage)
        assertCell(96, cell.parent as View)
        cell.performClick()
        // The first asset under background must be copied byte for byte over the poster file.
        val name = act.assets.list("background")!![0]
        assertNotSame(before, act.stickerView.background)
        assertArrayEquals(act.assets.open("background/$name").readBytes(), File(act.folder, "Poster_101.png").readBytes())
    }

    @Test
    fun uploadStoresThePickedUriThenTheCropAddsIt() {
        val act = openEditor()
        tap(act, R.id.btn_upload)
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = upload(act, "a.png")
        // The picked Uri is delivered as the picker's result; it is stored in MyPref before the
        // crop dialog is confirmed.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri.toString()), uploads(act))
        dialog().findViewById<View>(R.id.crop_ok).performClick()
        // Confirming without choosing a ratio keeps the full 200 px width.
        assertEquals(200, bitmap(act.stickerView.getStickers().single()).width)
    }

    @Test
    fun uploadsSheetCloseRemovesAndATapCropsToTheChosenRatio() {
        val act = openEditor()
        val keep = upload(act, "a.png").toString()
        MyPref(act).setPref("myUploadURI", Gson().toJson(listOf(keep, upload(act, "b.png").toString())))
        tap(act, R.id.btn_uploads)
        val list = sheet()
        // Closing row 1 removes the second Uri from MyPref and then from the list.
        list.row(1, R.id.close).performClick()
        assertEquals(listOf(keep), uploads(act))
        waitUntil { list.childCount == 1 }
        assertCell(96, list.row(0, R.id.selectedImage).parent as View)
        list.row(0, R.id.selectedImage).performClick()
        val crop = dialog()
        val options = listOf(R.id.ratio_free, R.id.ratio_1_1, R.id.ratio_4_5, R.id.ratio_3_4, R.id.ratio_16_9, R.id.ratio_9_16)
            .map { crop.findViewById<TextView>(it) }
        // 9:16 is the last option; only the chosen option gets a background.
        options[5].performClick()
        assertEquals("9:16", crop.findViewById<TextView>(R.id.crop_title).text.toString())
        assertEquals(listOf(false, false, false, false, false, true), options.map { it.background != null })
        crop.findViewById<View>(R.id.crop_ok).performClick()
        val b = bitmap(act.stickerView.getStickers().single())
        // The 200x100 source is cropped to a 9:16 portrait within 0.02. For example, 56x100 gives
        // 0.56 against 0.5625.
        assertEquals(9f / 16, b.width.toFloat() / b.height, 0.02f)
    }

    @Test
    fun photoTapDownloadsAndAddsIt() {
        val act = openEditor()
        tap(act, R.id.btn_photos)
        sheet().row(0, R.id.iv_photo).performClick()
        waitUntil { act.stickerView.getStickerCount() == 1 }
        // The downloaded photo must arrive 240 px wide.
        assertEquals(240, bitmap(act.stickerView.getStickers()[0]).width)
    }

    @Test
    fun fontTapSetsTheDownloadedFontOnTheTextAndRecordsIt() {
        val act = openEditor()
        // A text sticker added straight to stickerView without the dialog; records counts the
        // snapshots before the font pick.
        val text = TextSticker(act, null, "Hi", 40f, 200f).resizeText()
        act.stickerView.addSticker(text)
        val records = act.textList.size
        tap(act, R.id.btn_font)
        waitUntil { dialog() is CustomListViewDialog }
        val list = (dialog() as CustomListViewDialog).listView!!
        // Fonts are listed in a ListView, so the row view is built with getView and clicked
        // directly.
        val name = (list.adapter.getItem(0) as Font.FontItem).fontName
        list.adapter.getView(0, null, list).performClick()
        // The sticker's getTypeface is compared with the font name, so the sticker keeps the name
        // along with the Typeface.
        waitUntil { text.getTypeface() == name }
        val file = File(act.filesDir, "font/$name")
        assertTrue(file.length() > 0)
        assertEquals(records + 1, act.textList.size)
        // The size the font fits at, as a new text in it gets, and the same again when it is picked again.
        val size = TextSticker(act, null, "Hi", 40f, 200f).setTypeface(Typeface.createFromFile(file), name).resizeText().textSize
        assertEquals(size, text.textSize, 0f)
        // Picking the same font again still records a snapshot and keeps the size.
        list.adapter.getView(0, null, list).performClick()
        waitUntil { act.textList.size == records + 2 }
        assertEquals(size, text.textSize, 0f)
    }

    @Test
    fun filterAppliesToTheImageAsThePanelFoundIt() {
        val act = openEditor()
        val original = solid(act, Color.rgb(200, 60, 60))
        tap(act, R.id.btn_filter)
        val list = sheet()
        // Filter 1 is tapped first, so filter 0 must be applied to the original image and not on
        // top of filter 1.
        list.row(1, R.id.thumbnail).performClick()
        list.row(0, R.id.thumbnail).performClick()
        val expected = FilterPack.getFilterPack(act)[0].processFilter(original).getPixel(5, 5)
        assertEquals(expected, bitmap(act.stickerView.getStickers()[0]).getPixel(5, 5))
        // Four snapshots: the opening one, the image, and the two filter taps.
        assertEquals(4, act.textList.size)
    }

    @Test
    fun adjustAppliesOnReleaseToTheImageAsThePanelFoundIt() {
        val act = openEditor()
        solid(act, Color.rgb(100, 100, 100), 100, 100)
        tap(act, R.id.btn_adjust)
        // Sets progress and then calls onStopTrackingTouch, as a release does; changes apply only
        // on release.
        fun release(id: Int, p: Int) = dialog().findViewById<SeekBar>(id)!!.let {
            it.progress = p
            shadowOf(it).onSeekBarChangeListener.onStopTrackingTouch(it)
        }
        // The result, rgb(80, 80, 80), depends only on the last release; the earlier 150 does not
        // stack on the grey image.
        for (p in listOf(150, 80)) release(R.id.seek_brightness, p)
        assertEquals(Color.rgb(80, 80, 80), bitmap(act.stickerView.getStickers()[0]).getPixel(50, 50))
        // Vignette at its end darkens the edges.
        release(R.id.seek_vignette, dialog().findViewById<SeekBar>(R.id.seek_vignette)!!.max)
        // Pixel (1,1) is at the corner, so it must fall below the 80 that brightness left.
        assertTrue(Color.red(bitmap(act.stickerView.getStickers()[0]).getPixel(1, 1)) < 80)
    }

    @Test
    fun layersTopRowIsTheTopStickerAndAMoveIsRecorded() {
        val act = openEditor()
        solid(act, Color.RED)
        solid(act, Color.BLUE)
        // Stickers are listed bottom first, so red, added first, comes first.
        val (red, blue) = act.stickerView.getStickers()
        tap(act, R.id.btn_layers)
        val list = sheet()
        val top = list.findViewHolderForAdapterPosition(0) as LayerAdapter.MyViewHolder
        // Row 0 shows the top sticker, the last one added.
        assertSame(blue.getDrawable(), top.picture.drawable)
        // A DOWN on the drag handle highlights the row with a background.
        top.handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertTrue(top.itemView.background != null)
        val names = { Gson().fromJson(act.textList.last(), JSONModel::class.java).textSticker.map { it.img_Name } }
        val before = names()
        (list.adapter as LayerAdapter).onRowMoved(0, 1)
        assertEquals(listOf(blue, red), act.stickerView.getStickers())
        assertEquals(before.reversed(), names())
    }
}
