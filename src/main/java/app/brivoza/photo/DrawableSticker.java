/*
 * Wraps a single Drawable as a sticker. Its size is the drawable's intrinsic size, and drawing
 * sets the bounds to that size and paints under the sticker's matrix. setDrawable and setAlpha
 * change the wrapped drawable and return this for chaining.
 */
package app.brivoza.photo;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker drawing one drawable (a BitmapDrawable for images) at its intrinsic size. */
public class DrawableSticker extends Sticker {

    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep this matrix from carrying over to stickers drawn later on the same
        // canvas.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size reports -1, which makes the width negative; addSticker
        // then skips its fit-to-view step.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public DrawableSticker setAlpha(int alpha) {
        // Alpha is set on the drawable object itself, so anything else holding the same drawable
        // sees it too.
        drawable.setAlpha(alpha);
        return this;
    }
}
