/*
 * Records a display's height and width together with one stickerData entry per sticker, each
 * carrying a matrix, a lock flag and optional text styling.
 */
package app.brivoza.model

data class SaveImageModel(
    val DisplayHeight: Double,
    val DisplayWidth: Double,
    val textSticker: List<stickerData>,
) {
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
        val Img_Name: String?

    )


}
