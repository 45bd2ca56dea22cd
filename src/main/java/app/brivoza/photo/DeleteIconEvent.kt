/*
 * Sticker icon handler that, on release, asks the hosting ActivityPhoto to delete the sticker
 * view; the view's context must be that activity or the cast throws.
 */
package app.brivoza.photo

import android.view.MotionEvent
import app.brivoza.activity.ActivityPhoto

class DeleteIconEvent : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {

    }

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {
    }

    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {
        (stickerView.context as ActivityPhoto).deleteSticker(stickerView)
    }
}
