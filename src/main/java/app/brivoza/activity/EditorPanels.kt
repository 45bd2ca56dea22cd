package app.brivoza.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.adapter.*
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.Font
import app.brivoza.model.Sticker_list
import app.brivoza.model.UnSplashBasicModel
import app.brivoza.util.executeAsyncTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImageView
import com.zomato.photofilters.FilterPack
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.utils.ThumbnailItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The editor's panels (bottom sheets and the crop dialog) over ActivityPhoto's canvas. Every canvas
 * change goes through act.addImageSticker or act.recordCurrentUpdate, so it reaches the undo history.
 */
class EditorPanels(private val act: ActivityPhoto) {
    private val api get() = ApiClient.client!!.create(Api::class.java)
    private val gson = Gson()
    private val sheets = mutableListOf<Dialog>()
    private var stickerList: Sticker_list? = null
    private var original: Bitmap? = null        // the selected image as the filter/adjust panel found it
    private var touchHelper: ItemTouchHelper? = null

    private fun sheet(manager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>): RecyclerView {
        val dialog = BottomSheetDialog(act)
        dialog.setContentView(R.layout.panel_list)
        val recycler = dialog.findViewById<RecyclerView>(R.id.panel_recycler)!!
        recycler.layoutManager = manager
        recycler.adapter = adapter
        sheets.add(dialog)
        dialog.show()
        return recycler
    }

    private fun closeSheets() {
        sheets.forEach { it.dismiss() }
        sheets.clear()
    }

    /** Retrofit enqueue with the progress dialog; a failure shows a Toast. */
    private fun <T> ask(call: Call<T>, done: (T) -> Unit) {
        act.myPref.myProgressDialogShow()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                act.myPref.myProgressDialogDismiss()
                val body = response.body()
                if (body != null) done(body) else fail()
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                act.myPref.myProgressDialogDismiss()
                fail()
            }
        })
    }

    private fun fail() = Toast.makeText(act, R.string.panel_failed, Toast.LENGTH_LONG).show()

    /** Runs a downloader off the main thread, then adds the file it wrote as an image sticker. */
    private fun download(task: () -> Any, file: () -> File) {
        act.lifecycleScope.executeAsyncTask({ act.myPref.myProgressDialogShow() }, task, {
            act.myPref.myProgressDialogDismiss()
            val bitmap = BitmapFactory.decodeFile(file().absolutePath)
            if (bitmap == null) fail() else {
                closeSheets()
                act.addImageSticker(bitmap)
            }
        })
    }

    fun showStickers() = ask(api.getStickerList()) {
        stickerList = it
        sheet(LinearLayoutManager(act), StickerAdapter(act, it, StickerSelectionHandler(act)))
    }

    /** An image path downloads and adds that sticker; a category name opens its full grid. */
    fun stickerClicked(sticker: String) {
        if (sticker.contains("/")) {
            act.stickerName = sticker.substring(sticker.lastIndexOf('/') + 1)
            act.stickerFolder = File(act.filesDir, "stickers").apply { mkdirs() }
            download(StickerDownloader(sticker, act)) { File(act.stickerFolder, act.stickerName!!) }
        } else {
            val category = stickerList?.firstOrNull { it.categoryName == sticker } ?: return
            sheet(GridLayoutManager(act, 4), StickerSeeAllImageAdapter(act, category.sticker, StickerSelectionHandler(act)))
        }
    }

    fun showBackgrounds() {
        sheet(GridLayoutManager(act, 3), MyBackgroundAdapter(act, act.assets.list("background")) { path ->
            val file = File(act.cacheDir, path.substring(path.lastIndexOf('/') + 1))
            act.assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
            closeSheets()
            act.setPosterBackground(file)
        })
    }

    fun pickUpload() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        act.startActivityForResult(intent, ActivityPhoto.REQUEST_PICK_IMAGE)
    }

    fun onImagePicked(uri: Uri) {
        val list = uploads()
        list.add(uri.toString())
        act.myPref.setPref(act.myPref.myUploadURI, gson.toJson(list, UploadClickedTypeToken().type))
        showCrop(uri)
    }

    private fun uploads(): ArrayList<String> {
        val json = act.myPref.getPref(act.myPref.myUploadURI) ?: return ArrayList()
        return ArrayList(gson.fromJson<List<String>>(json, SetMoreBottomDialogTypeToken().type))
    }

    fun showUploads() {
        val list = uploads()
        sheet(GridLayoutManager(act, 3), MyUploadAdapter(act, list) { showCrop(Uri.parse(list[it])) })
    }

    /** The crop dialog on an image; OK adds the cropped bitmap as an image sticker. */
    private fun showCrop(uri: Uri) {
        val bitmap = try {
            act.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return fail()
        val dialog = Dialog(act)
        dialog.setContentView(R.layout.panel_crop)
        val crop = dialog.findViewById<CropImageView>(R.id.crop_view)
        crop.setImageBitmap(bitmap)
        val title = dialog.findViewById<TextView>(R.id.crop_title)
        val options = listOf(R.id.ratio_free, R.id.ratio_1_1, R.id.ratio_4_5, R.id.ratio_3_4, R.id.ratio_16_9, R.id.ratio_9_16)
            .map { dialog.findViewById<TextView>(it) }
        val listener = FontOptionClickListener(crop, title, ContextCompat.getDrawable(act, R.drawable.selected_option)!!,
            options[0], options[1], options[2], options[3], options[4], options[5])
        options.forEach { it.setOnClickListener(listener) }
        listener.onClick(options[0])
        dialog.findViewById<TextView>(R.id.crop_ok).setOnClickListener {
            val cropped = crop.getCroppedImage()
            dialog.dismiss()
            closeSheets()
            if (cropped != null) act.addImageSticker(cropped)
        }
        dialog.show()
    }

    fun showPhotos() = ask(api.getUnsplashPhotos(ApiClient.unsplashUrl + "photos", 1, 30)) { photos: UnSplashBasicModel ->
        sheet(GridLayoutManager(act, 2), UnSplashSearchAdapter(act, ArrayList(photos.map { it.urls }), ArrayList(photos.map { it.user })) { url ->
            download(ImageDownloader(listOf(url), act)) { File(act.folder, url.substring(url.lastIndexOf('/') + 1)) }
        })
    }

    fun showFonts() = ask(api.getFontList()) { font: Font ->
        CustomListViewDialog(act, FontsAdapter(act, font.fonts)).show()
    }

    fun showFilters() {
        val sticker = act.currentImageEntity() ?: return
        val image = (sticker.drawable as BitmapDrawable).bitmap
        original = image
        val thumb = Bitmap.createScaledBitmap(image, 96, maxOf(1, 96 * image.height / image.width), true)
        val items = FilterPack.getFilterPack(act).map { filter ->
            val item = ThumbnailItem()
            item.image = filter.processFilter(thumb.copy(Bitmap.Config.ARGB_8888, true))
            item.filterName = filter.name
            item.filter = filter
            item
        }
        sheet(LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false), ThumbnailsAdapter(act, items, act))
    }

    fun onFilterSelected(filter: Filter) {
        val image = original ?: return
        setImage(filter.processFilter(image.copy(Bitmap.Config.ARGB_8888, true)))
    }

    private fun setImage(bitmap: Bitmap) {
        val sticker = act.currentImageEntity() ?: return
        sticker.setDrawable(BitmapDrawable(act.resources, bitmap))
        act.stickerView.invalidate()
        act.recordCurrentUpdate()
    }

    /** Four SeekBars; on release all four are applied, in turn, to the image as the panel found it. */
    fun showAdjust() {
        val sticker = act.currentImageEntity() ?: return
        val image = (sticker.drawable as BitmapDrawable).bitmap
        original = image
        val dialog = BottomSheetDialog(act)
        dialog.setContentView(R.layout.panel_adjust)
        val bars = listOf(R.id.seek_brightness, R.id.seek_contrast, R.id.seek_vignette, R.id.seek_blur)
            .map { dialog.findViewById<SeekBar>(it)!! }
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val effect = ImageEffect()
                var b = image
                if (bars[0].progress != 100) b = effect.doBrightness(b, bars[0].progress - 100)
                if (bars[1].progress != 100) b = effect.adjustedContrast(b, (bars[1].progress - 100).toDouble())
                if (bars[2].progress > 0) b = effect.vignett(b, bars[2].progress)
                if (bars[3].progress > 0) b = effect.createBitmap_ScriptIntrinsicBlur(act, b, bars[3].progress.toFloat())
                setImage(b)
            }
        }
        bars.forEach { it.setOnSeekBarChangeListener(listener) }
        dialog.show()
    }

    fun showLayers() {
        val adapter = LayerAdapter(act)
        val recycler = sheet(LinearLayoutManager(act), adapter)
        touchHelper = ItemTouchHelper(ItemMoveCallback(adapter)).apply { attachToRecyclerView(recycler) }
    }

    fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper?.startDrag(viewHolder)
    }

    companion object {
        private val ratios = arrayOf(0 to 0, 1 to 1, 4 to 5, 3 to 4, 16 to 9, 9 to 16)

        /** Marks the clicked ratio option, shows its text in the title and sets the crop frame's ratio. */
        fun onFontOptionClicked(cropImageView: CropImageView, titleView: TextView, drawable: Drawable,
                                textView1: TextView, textView2: TextView, textView3: TextView,
                                textView4: TextView, textView5: TextView, textView6: TextView, view: View) {
            val options = listOf(textView1, textView2, textView3, textView4, textView5, textView6)
            options.forEach { it.background = if (it == view) drawable else null }
            titleView.text = (view as TextView).text
            val (x, y) = ratios[options.indexOf(view)]
            if (x == 0) cropImageView.clearAspectRatio() else cropImageView.setAspectRatio(x, y)
        }
    }
}
