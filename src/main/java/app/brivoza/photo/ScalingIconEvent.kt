/*
 * Sticker icon handler that scales the current sticker on each move, along the direction string
 * fixed at construction; press and release do nothing.
 */
package app.brivoza.photo

import android.view.MotionEvent

class ScalingIconEvent(private var direction: String) : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {}

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {
        stickerView.scalingCurrentSticker(event, direction)
    }

    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {}
}
