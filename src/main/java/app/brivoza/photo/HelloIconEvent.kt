package app.brivoza.photo

import android.view.MotionEvent
import app.brivoza.activity.ActivityPhoto

// Opens the text change dialog when the icon is released
class HelloIconEvent : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {
    }

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {
    }

    /**
     * Acts only on release, and the cast throws unless the sticker view's context is
     * ActivityPhoto.
     */
    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {
        (stickerView.context as ActivityPhoto).textChangeDialog()
    }
}
