/*
 * A plain data holder with no behaviour: a list of sticker records, each carrying size, matrix
 * values, a lock flag and nullable text and image fields.
 */
package app.brivoza.model

/**
 * One undo/redo snapshot of the editor's canvas; stickerData holds the same values as
 * SaveImageModel.stickerData.
 */
data class JSONModel(
    val textSticker: List<stickerData>
) {
    /**
     * matrixpoints is a FloatArray, so the generated equals and hashCode compare it by reference,
     * not by content.
     */
    data class stickerData(
        val Name: String,
        val sticker_width: Double,
        val sticker_height: Double,
        val matrixpoints: FloatArray,
        val isLocked: Boolean,
        val text: String?,
        val color: Int?,
        val size: Double?,
        val font_style: String?,
        val bold: Boolean?,
        val italic: Boolean?,
        val underline: Boolean?,
        val img_Name: String?
    )
}
