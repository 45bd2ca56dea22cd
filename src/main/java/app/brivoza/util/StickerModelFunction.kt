/*
 * Records editor states for undo and redo by turning a list of stickerData entries into a JSON
 * string with Gson and appending it to ActivityPhoto's textList. Each append moves listPosition to
 * the new entry. Every edit method except addAllStickerToList first drops the entries after
 * listPosition, reads the entry that is then last, changes a copy of its sticker list and appends
 * the result, so a new edit replaces any redo branch. undo and redo only move listPosition by one
 * and pass the chosen string to the activity to rebuild the canvas. The edit, undo and redo
 * methods also show or hide the undo and redo icons, and undo and redo hide the bottom bar and the
 * down icon.
 */
package app.brivoza.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import app.brivoza.R
import app.brivoza.activity.ActivityPhoto
import app.brivoza.model.JSONModel
import app.brivoza.model.JSONModel.stickerData
import app.brivoza.photo.StickerView
import app.brivoza.photo.TextSticker

import com.google.gson.Gson

import java.io.File
import java.util.Random

import org.json.JSONException

/**
 * Keeps the editor's undo/redo history as a list of JSON snapshots in act.textList, with
 * act.listPosition marking the snapshot now on screen. Image stickers are stored as PNG files
 * (named .jpg) under filesDir/Poster_Undo, and a snapshot holds only the file name.
 */
class StickerModelFunction(var context: Context) {
    /**
     * Helper used for two jobs here: saveUndoImg writes sticker bitmaps to disk, and compareBitMap
     * decides whether a stored image file can be reused.
     */
    private var functions = Functions()

    /**
     * Takes a snapshot of every sticker on the canvas in the order of stickerView.stickers. This
     * order is what the position arguments of the other methods index into. It appends at the end
     * of textList without trimming entries after listPosition.
     */
    fun addAllStickerToList(stickerView: StickerView) {
        // The StickerView must be hosted by ActivityPhoto, because the history and the icons live
        // there; any other context makes this cast throw.
        val act = stickerView.context as ActivityPhoto
        val stickerCount = stickerView.getStickerCount()
        val poster_Undo =
            File(context.filesDir, "Poster_Undo")
        // mkdir creates one level only, which is enough because filesDir already exists.
        if (!poster_Undo.exists()) {
            poster_Undo.mkdir()
        }
        val list = arrayListOf<stickerData>()
        for (i in 0 until stickerCount) {
            val sticker = stickerView.stickers.get(i)
            val matrix = sticker.getMatrix()
            // android.graphics.Matrix stores a 3x3 matrix as 9 floats, so these values keep the
            // sticker's translation, scale and rotation for the later restore.
            val values = FloatArray(9)
            matrix.getValues(values)
            if (sticker is TextSticker) {
                val currentWidth = sticker.getCurrentWidth()
                val currentHeight = sticker.getCurrentHeight()
                val isLocked = sticker.isLocked
                // A text sticker with null text makes this throw, because the entry requires the
                // text.
                val text = sticker.getText()!!
                val textColor = sticker.getTextColor()
                val textSize = sticker.getSize().toDouble()
                // A text entry fills every text field and leaves img_Name null. An image entry
                // does the reverse, so the first field, "text" or "image", tells a reader which
                // fields are set.
                val typeface = sticker.getTypeface()
                val isBold = sticker.isBold
                val isItalic = sticker.isItalic
                val isUnderline = sticker.isUnderline
                list.add(
                    stickerData(
                        "text",
                        currentWidth.toDouble(),
                        currentHeight.toDouble(),
                        values,
                        isLocked,
                        text,
                        textColor,
                        textSize,
                        typeface,
                        isBold,
                        isItalic,
                        isUnderline,
                        null
                    )
                )
            } else {
                // The file name is "Img" plus a random 64-bit number, for example
                // Img4821517250493.jpg, so two images of one history practically never share a file.
                // The same string is written into the snapshot so the image can be found again.
                val rand = Random()
                val r = rand.nextLong()
                val sourceDrawable = sticker.getDrawable()
                // Every non-text sticker is assumed to be backed by a BitmapDrawable; any other
                // drawable makes this cast throw.
                val bitmap =
                    (sourceDrawable as BitmapDrawable).bitmap
                val file2 = File(poster_Undo, "Img" + r + ".jpg")
                functions.saveUndoImg(file2, bitmap)
                val currentWidth = sticker.getCurrentWidth()
                val currentHeight = sticker.getCurrentHeight()
                val isLocked = sticker.isLocked
                list.add(
                    stickerData(
                        "image",
                        currentWidth.toDouble(),
                        currentHeight.toDouble(),
                        values,
                        isLocked,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "Img" + r + ".jpg"
                    )
                )
            }
        }
        val data = JSONModel(list)
        val json = Gson().toJson(data)
        // The new snapshot becomes the current state, so listPosition points at the last index.
        // For example, a list of size 4 gives position 3.
        act.textList.add(json)
        act.listPosition = act.textList.size - 1
    }

    /**
     * Records a snapshot that adds the activity's current sticker. The text entity is checked
     * first, and the image entity only when no text entity is current. The branch is chosen by
     * whether any history exists yet.
     */
    fun addSingleStickerToList(stickerView: StickerView) {
        val act = stickerView.context as ActivityPhoto
        // The size is checked before the append. With an empty history the first snapshot has
        // nothing earlier to return to, so the undo icon stays as it is.
        if (act.textList.size >= 1) {
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            img_undo.visibility = View.VISIBLE
        }
        val list = arrayListOf<stickerData>()
        // With no history, the first snapshot holds only the current sticker. If neither a text
        // nor an image entity is current, the list stays empty and an empty snapshot is still
        // stored.
        if (act.textList.size == 0) {
            Log.d("add_sticker_", "if")
            try {
                val poster_Undo =
                    File(context.filesDir, "Poster_Undo")
                if (!poster_Undo.exists()) {
                    poster_Undo.mkdir()
                }
                val sticker = act.currentTextEntity()
                if (sticker != null) {
                    val matrix = sticker.getMatrix()
                    val values = FloatArray(9)
                    matrix.getValues(values)
                    val currentWidth = sticker.getCurrentWidth()
                    val currentHeight = sticker.getCurrentHeight()
                    val isLocked = sticker.isLocked
                    val text = sticker.getText()!!
                    val textColor = sticker.getTextColor()
                    val textSize = sticker.getSize().toDouble()
                    val typeface = sticker.getTypeface()
                    val isBold = sticker.isBold
                    val isItalic = sticker.isItalic
                    val isUnderline = sticker.isUnderline

                    list.add(
                        stickerData(
                            "text",
                            currentWidth.toDouble(),
                            currentHeight.toDouble(),
                            values,
                            isLocked,
                            text,
                            textColor,
                            textSize,
                            typeface,
                            isBold,
                            isItalic,
                            isUnderline,
                            null

                        )
                    )

                } else {
                    val imageEntity = act.currentImageEntity()
                    if (imageEntity != null) {
                        val matrix = imageEntity.getMatrix()
                        val values = FloatArray(9)
                        matrix.getValues(values)
                        val rand = Random()
                        val r = rand.nextLong()
                        val sourceDrawable = imageEntity.getDrawable()
                        val bitmap =
                            (sourceDrawable as BitmapDrawable).bitmap
                        // The file is written before the entry is added, so the name stored in the
                        // snapshot already exists on disk.
                        val file2 = File(poster_Undo, "Img" + r + ".jpg")
                        functions.saveUndoImg(file2, bitmap)
                        val currentWidth = imageEntity.getCurrentWidth()
                        val currentHeight = imageEntity.getCurrentHeight()
                        val isLocked = imageEntity.isLocked
                        list.add(
                            stickerData(
                                "image",
                                currentWidth.toDouble(),
                                currentHeight.toDouble(),
                                values,
                                isLocked,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "Img" + r + ".jpg"
                            )
                        )
                    }
                }
                val data = JSONModel(list)
                val json = Gson().toJson(data)
                act.textList.add(json)
                act.listPosition = act.textList.size - 1
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            Log.d("add_sticker_", "else")
            // Drop the redo states after the current position
            act.textList = act.textList.dropLast(act.textList.size - 1 - act.listPosition).toMutableList()
            // After trimming, the last entry is the state on screen, and this edit builds on it.
            val serialize =
                act.textList.get(act.textList.size - 1)
            try {
                val modelJSON = Gson().fromJson(serialize, JSONModel::class.java)
                // The new sticker is appended at the end of the copied list, so it takes the index
                // after all existing stickers. This matches a sticker added on top of the canvas.
                var list = modelJSON.textSticker.toMutableList()
                val     poster_Undo =
                    File(context.filesDir, "Poster_Undo")
                if (!poster_Undo.exists()) {
                    poster_Undo.mkdir()
                }
                val sticker = act.currentTextEntity()
                if (sticker != null) {
                    val matrix = sticker.getMatrix()
                    val values = FloatArray(9)
                    matrix.getValues(values)
                    val currentWidth = sticker.getCurrentWidth()
                    val currentHeight = sticker.getCurrentHeight()
                    val isLocked = sticker.isLocked
                    val text = sticker.getText()!!
                    val textColor = sticker.getTextColor()
                    val textSize = sticker.getSize().toDouble()
                    val typeface = sticker.getTypeface()
                    val isBold = sticker.isBold
                    val isItalic = sticker.isItalic
                    val isUnderline = sticker.isUnderline
                    list.add(
                        stickerData(
                            "text",
                            currentWidth.toDouble(),
                            currentHeight.toDouble(),
                            values,
                            isLocked,
                            text,
                            textColor,
                            textSize,
                            typeface,
                            isBold,
                            isItalic,
                            isUnderline,
                            null
                        )
                    )


                } else {
                    val imageEntity = act.currentImageEntity()
                    if (imageEntity != null) {
                        val matrix = imageEntity.getMatrix()
                        val values = FloatArray(9)
                        matrix.getValues(values)
                        val rand = Random()
                        val r = rand.nextLong()
                        val sourceDrawable = imageEntity.getDrawable()
                        val bitmap =
                            (sourceDrawable as BitmapDrawable).bitmap
                        val file2 = File(poster_Undo, "Img" + r + ".jpg")
                        functions.saveUndoImg(file2, bitmap)
                        val currentWidth = imageEntity.getCurrentWidth()
                        val currentHeight = imageEntity.getCurrentHeight()
                        val isLocked = imageEntity.isLocked
                        list.add(
                            stickerData(
                                "image",
                                currentWidth.toDouble(),
                                currentHeight.toDouble(),
                                values,
                                isLocked,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                "Img" + r + ".jpg"
                            )
                        )
                    }
                }
                val data = JSONModel(list)
                val json = Gson().toJson(data)
                act.textList.add(json)
                // Nothing lies after the new entry, so redo is hidden below.
                act.listPosition = act.textList.size - 1
                val img_redo = act.findViewById<ImageView>(R.id.img_redo)
                img_redo.visibility = View.GONE
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Records a snapshot in which the entry at position is removed from the current state.
     * position must lie in 0 until the snapshot's sticker count, or removeAt throws.
     */
    fun deleteStickerFromList(
        position: Int,
        stickerView: StickerView
    ) {
        val act = stickerView.context as ActivityPhoto
        if (act.textList.size >= 1) {
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            img_undo.visibility = View.VISIBLE
        }
        // Trimming example: with 5 entries and listPosition 2, dropLast(5 - 1 - 2 = 2) keeps
        // indices 0 to 2, so the last entry is the current state. When listPosition is already the
        // last index, dropLast(0) keeps everything.
        act.textList = act.textList.dropLast(act.textList.size - 1 - act.listPosition).toMutableList()
        val serialize = act.textList.get(act.textList.size - 1)

        val modelJSON = Gson().fromJson(serialize, JSONModel::class.java)
        val list =
            modelJSON.textSticker.toMutableList()
        // Only the entry is removed. An image's file stays in Poster_Undo, so earlier snapshots
        // that name it can still be restored by undo.
        list.removeAt(position)
        val data = JSONModel(list)
        val json = Gson().toJson(data)
        act.textList.add(json)
        act.listPosition = act.textList.size - 1
        val img_redo = act.findViewById<ImageView>(R.id.img_redo)
        img_redo.visibility = View.GONE
    }

    /**
     * Records a snapshot in which the entry at position is replaced by the current sticker's data,
     * at the same index so that stacking order is kept. The text entity is used first, and the
     * image entity only when no text entity is current.
     */
    fun updateStickerFromList(
        position: Int,
        stickerView: StickerView
    ) {
        val act = stickerView.context as ActivityPhoto

        if (act.textList.size >= 1) {
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            img_undo.visibility = View.VISIBLE
        }
        act.textList = act.textList.dropLast(act.textList.size - 1 - act.listPosition).toMutableList()
        val serialize = act.textList.get(act.textList.size - 1)
        val poster_Undo = File(context.filesDir, "Poster_Undo")
        if (!poster_Undo.exists()) {
            poster_Undo.mkdir()
        }
        val modelJSON = Gson().fromJson(serialize, JSONModel::class.java)
        val list = modelJSON.textSticker.toMutableList()
        val sticker = act.currentTextEntity()
        if (sticker != null) {
            // Only the index equal to position is replaced. removeAt followed by add at i keeps
            // the list size, so the loop bounds stay valid. A position outside the list leaves it
            // unchanged, yet a snapshot is still appended.
            for (i in 0 until list.size) {
                val matrix = sticker.getMatrix()
                val values = FloatArray(9)
                matrix.getValues(values)
                if (i == position) {
                    list.removeAt(i)

                    val currentWidth = sticker.getCurrentWidth()
                    val currentHeight = sticker.getCurrentHeight()
                    val isLocked = sticker.isLocked
                    val text = sticker.getText()!!
                    val textColor = sticker.getTextColor()
                    val textSize = sticker.getSize().toDouble()
                    val typeface = sticker.getTypeface()
                    val isBold = sticker.isBold
                    val isItalic = sticker.isItalic
                    val isUnderline = sticker.isUnderline
                    list.add(
                        i, stickerData(
                            "text",
                            currentWidth.toDouble(),
                            currentHeight.toDouble(),
                            values,
                            isLocked,
                            text,
                            textColor,
                            textSize,
                            typeface,
                            isBold,
                            isItalic,
                            isUnderline,
                            null
                        )
                    )


                }
            }
            val data = JSONModel(list)
            val json = Gson().toJson(data)
            act.textList.add(json)
            act.listPosition = act.textList.size - 1
            val img_redo = act.findViewById<ImageView>(R.id.img_redo)
            img_redo.visibility = View.GONE
        } else {
            // If neither entity is current, the redo entries are already dropped but no snapshot
            // is added and the redo icon is left as it was.
            val imageEntity = act.currentImageEntity()
            if (imageEntity != null) {
                val matrix = imageEntity.getMatrix()
                val values = FloatArray(9)
                matrix.getValues(values)
                for (i in 0 until list.size) {
                    if (i == position) {
                        val imgName = list.get(i).img_Name
                        Log.d("IMAGE", imgName.toString())
                        // Loads the image stored for the entry at position, so it can be compared
                        // with the bitmap the sticker shows now.
                        val bitmap1 = BitmapFactory.decodeFile(
                            context.filesDir.toString() + "/Poster_Undo/" + imgName
                        )
                        val rand = Random()
                        val r = rand.nextLong()
                        val sourceDrawable = imageEntity.getDrawable()
                        // A new name is generated on every call, but a file is written under it
                        // only when the bitmaps differ.
                        val file2 = File(poster_Undo, "Img" + r + ".jpg")
                        val bitmap2 = (sourceDrawable as BitmapDrawable).bitmap
                        // Reuse the stored image file when the bitmap has not changed
                        val compareBitMap = functions.compareBitMap(bitmap1, bitmap2)
                        // An unchanged bitmap keeps the old img_Name, so a pure move or resize
                        // writes no new file and the two snapshots share one image.
                        if (compareBitMap) {
                            list.removeAt(i)
                            val currentWidth = imageEntity.getCurrentWidth()
                            val currentHeight = imageEntity.getCurrentHeight()
                            val isLocked = imageEntity.isLocked
                            list.add(
                                i, stickerData(
                                    "image",
                                    currentWidth.toDouble(),
                                    currentHeight.toDouble(),
                                    values,
                                    isLocked,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    imgName
                                )
                            )
                        } else {
                            // A changed bitmap gets a new file. The old file is left alone because
                            // earlier snapshots still refer to it by name.
                            list.removeAt(i)
                            functions.saveUndoImg(file2, bitmap2)
                            val currentWidth = imageEntity.getCurrentWidth()
                            val currentHeight = imageEntity.getCurrentHeight()
                            val isLocked = imageEntity.isLocked
                            list.add(
                                i, stickerData(
                                    "image",
                                    currentWidth.toDouble(),
                                    currentHeight.toDouble(),
                                    values,
                                    isLocked,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    "Img" + r + ".jpg"
                                )
                            )
                        }
                    }
                }
                val data = JSONModel(list)
                val json = Gson().toJson(data)
                act.textList.add(json)
                act.listPosition = act.textList.size - 1
                val img_redo = act.findViewById<ImageView>(R.id.img_redo)
                img_redo.visibility = View.GONE

            }
        }
    }

    /**
     * Records a snapshot in which the entry at currentPos is moved to swapPos. Entries in between
     * shift by one, so this is a true swap only for adjacent positions. Both indices must be valid
     * for the list, or removeAt and add throw.
     */
    fun swapStickerFromList(
        currentPos: Int,
        swapPos: Int,
        stickerView: StickerView
    ) {
        val act = stickerView.context as ActivityPhoto
        if (act.textList.size >= 1) {
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            img_undo.visibility = View.VISIBLE
        }
        act.textList = act.textList.dropLast(act.textList.size - 1 - act.listPosition).toMutableList()
        val serialize =
            act.textList.get(act.textList.size - 1)
        // The stickers are copied into a new ArrayList, which the move below edits before it is
        // serialized.
        val list= arrayListOf<stickerData>()
        val modelJSON = Gson().fromJson(serialize, JSONModel::class.java)
        val ls=modelJSON.textSticker.toMutableList()
        for (i in 0 until ls.size) {
            list.add(ls.get(i))
        }
        // Example: with [A, B, C, D], currentPos 0 and swapPos 2, removing A gives [B, C, D] and
        // inserting at 2 gives [B, C, A, D]. With currentPos 1 and swapPos 2, the result is [A, C,
        // B, D], a plain swap.
        val sd = list.get(currentPos)
        list.removeAt(currentPos)
        list.add(swapPos, sd)
        val data = JSONModel(list)
        val json = Gson().toJson(data)
        act.textList.add(json)
        act.listPosition = act.textList.size - 1
        val img_redo = act.findViewById<ImageView>(R.id.img_redo)
        img_redo.visibility = View.GONE
    }


    /**
     * Steps back one entry and hands that snapshot to the activity to rebuild the stickers. Redo
     * becomes possible, so the redo icon is shown.
     */
    fun undo(stickerView: StickerView) {
        val act = stickerView.getContext() as ActivityPhoto
        val mainBottomBar = act.findViewById<RelativeLayout>(R.id.mainBottomBar)
        mainBottomBar.visibility = ViewGroup.GONE
        val img_redo = act.findViewById<ImageView>(R.id.img_redo)
        img_redo.visibility = View.VISIBLE
        val img_down = act.findViewById<ImageView>(R.id.img_down)
        img_down.visibility = ViewGroup.GONE

        // This guard does not protect listPosition 0, where the index below would be -1 and get
        // throws. Undo therefore relies on the undo icon being hidden once the position reaches 0.
        if (act.textList.size > 0) {
            // Example: with 3 entries at position 2, the first undo loads index 1 and sets the
            // position to 1. A second undo loads index 0, sets the position to 0, and then hides
            // the undo icon.
            val serialize = act.textList.get(act.listPosition - 1)
            act.listPosition -= 1
            act.undoRedoDataSet(serialize)
            act.showOpenSaveBottomBar()
        }
        if (act.listPosition <= 0) {
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            img_undo.visibility = View.GONE
        }
    }

    /**
     * Steps forward one entry when one exists after listPosition, rebuilds the canvas from it and
     * redraws the StickerView.
     */
    fun redo(stickerView: StickerView) {
        val act = stickerView.getContext() as ActivityPhoto
        val mainBottomBar = act.findViewById<RelativeLayout>(R.id.mainBottomBar)
        mainBottomBar.visibility = ViewGroup.GONE
        val img_down = act.findViewById<ImageView>(R.id.img_down)
        img_down.visibility = View.GONE
        // At the last entry there is nothing to redo, so the call changes nothing except hiding
        // the bottom bar and the down icon.
        if (act.listPosition < act.textList.size - 1) {
            val serialize = act.textList.get(act.listPosition + 1)

            act.listPosition += 1
            act.undoRedoDataSet(serialize)
            stickerView.invalidate()
            act.showOpenSaveBottomBar()
            val img_undo = act.findViewById<ImageView>(R.id.img_undo)
            // Any successful redo leaves an earlier entry behind, so undo is always available
            // afterward.
            img_undo.visibility = View.VISIBLE

            // Example: with 3 entries, a redo from position 1 reaches position 2, the last index,
            // so the redo icon is hidden.
            if (act.textList.size - 1 == act.listPosition) {
                val img_redo = act.findViewById<ImageView>(R.id.img_redo)
                img_redo.visibility = View.GONE
            }
        }
    }
}
