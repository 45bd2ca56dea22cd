/*
 * Passes each selected sticker string straight to photo.stickerClicked, returning nothing.
 */
package app.brivoza.activity

internal class StickerSelectionHandler(private val photo: ActivityPhoto) : ((String) -> Unit) {
    override fun invoke(sticker: String) {
        photo.stickerClicked(sticker)
    }
}
