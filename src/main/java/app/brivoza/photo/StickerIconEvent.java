/*
 * The three touch phases of a sticker icon, each given the owning StickerView and the raw event.
 */
package app.brivoza.photo;

import android.view.MotionEvent;

public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
