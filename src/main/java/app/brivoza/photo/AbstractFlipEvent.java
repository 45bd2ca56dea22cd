/*
 * Sticker icon handler that acts only when the touch is released: it flips the current sticker.
 * Down and move do nothing.
 */
package app.brivoza.photo;

import android.util.Log;
import android.view.MotionEvent;

public abstract class AbstractFlipEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }


    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d("onActionUp","call");
        stickerView.flipCurrentSticker(getFlipDirection());
    }

    /**
     * The only part a subclass supplies: the direction value passed to flipCurrentSticker.
     */
    protected abstract int getFlipDirection();
}
