/*
 * An icon is itself a DrawableSticker, so it uses the same matrix, contains test and draw as any
 * sticker. StickerView places it before each draw and each hit test. Its touch callbacks forward
 * to the attached StickerIconEvent and do nothing when none is set.
 */
package app.brivoza.photo;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An icon drawn centred on a corner or edge middle (its gravity) of the selected sticker; touches
 * on it go to its StickerIconEvent.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {

    /**
     * Gravity codes read by StickerView.placeIcons; any other value lands on the right-bottom
     * corner.
     */
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, LEFT_BOTTOM = 2, RIGHT_BOTTOM = 3,
            TOP_CENTER = 4, RIGHT_CENTER = 5, BOTTOM_CENTER = 6;

    private final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    int getGravity() {
        return gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Draws the icon size x size pixels, centred on the canvas point (x, y). */
    void moveTo(float x, float y, float size) {
        // setScale replaces the whole matrix, so nothing from the icon's previous place remains.
        // Example: a 48-pixel drawable at size 24 is scaled by 0.5, then shifted so its 24-pixel
        // box spans x-12 to x+12.
        getMatrix().setScale(size / getWidth(), size / getHeight());
        getMatrix().postTranslate(x - size / 2, y - size / 2);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }
}
