/*
 * Sticker icon handler that zooms and rotates the current sticker while the touch moves. On
 * release it tells the operation listener, if one is set, that zooming finished.
 */
package app.brivoza.photo

import android.view.MotionEvent

class ZoomIconEvent : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {

    }

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {
        stickerView.zoomAndRotateCurrentSticker(event)
    }

    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {
        if (null != stickerView.onStickerOperationListener) {
            // Requires a current sticker at release, since it is passed to the listener as
            // non-null.
            stickerView.onStickerOperationListener!!.onStickerZoomFinished(stickerView.currentSticker!!)
        }
    }

}
