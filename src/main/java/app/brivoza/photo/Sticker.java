/*
 * Base type for everything drawn on StickerView. Subclasses supply the content size, the drawing
 * and the drawable, while this class owns the placement matrix and the flags. Scale, angle, drawn
 * size, centre, corners and the hit test are all read back from that matrix, never stored, so any
 * change made through getMatrix or setMatrix shows at once. The flip flags are separate and change
 * only when someone toggles them.
 */
package app.brivoza.photo;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * One item on the StickerView canvas: its own content of getWidth() x getHeight(), placed on the
 * canvas by its matrix (translate, scale, rotate, flip, stretch).
 */
public abstract class Sticker {

    /**
     * getMatrix hands out this instance itself, so callers can change it in place. setMatrix
     * copies the values in, so its argument can be reused afterwards.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer shared by the getters to avoid allocation; each getter refills it before
     * reading.
     */
    private final float[] values = new float[9];
    private boolean locked, flippedHorizontally, flippedVertically;

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Sticker setDrawable(Drawable drawable);

    public abstract Drawable getDrawable();

    public abstract Sticker setAlpha(int alpha);

    public void release() {
    }

    /** Scale of the sticker's own x axis (the length of its mapped unit vector). */
    public float getCurrentScale() {
        matrix.getValues(values);
        // Example: a 90° rotation at scale 2 gives MSCALE_X 0 and MSKEW_Y 2, so the result is 2,
        // where MSCALE_X alone would give 0.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private float getScaleY() {
        matrix.getValues(values);
        // Measured separately from x, so after a one-axis stretch the two differ: preScale(3, 1)
        // gives an x scale of 3 and a y scale of 1.
        return (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
    }

    /** Width as drawn: the width times the matrix's scale along the sticker's x axis. */
    public float getCurrentWidth() {
        return getWidth() * getCurrentScale();
    }

    public float getCurrentHeight() {
        return getHeight() * getScaleY();
    }

    /** Rotation in degrees, -180..180. */
    public float getCurrentAngle() {
        matrix.getValues(values);
        // A mirror reads as a rotation: after postScale(-1, 1) on an unrotated sticker, MSCALE_X
        // is -1 and MSKEW_Y is 0, giving 180.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public boolean isLocked() {
        return locked;
    }

    public Sticker setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public Sticker setFlippedHorizontally(boolean flipped) {
        flippedHorizontally = flipped;
        return this;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public Sticker setFlippedVertically(boolean flipped) {
        flippedVertically = flipped;
        return this;
    }

    /** Whether the canvas point (x, y) lies inside the transformed (rotated, scaled) bounds. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with a zero scale cannot be inverted, and then no point counts as inside.
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The test runs in local coordinates, so rotation needs no special case, and points on an
        // edge count as inside.
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    /** Maps the corners left-top, right-top, left-bottom, right-bottom into dst (8 floats). */
    public void getMappedBoundPoints(float[] dst) {
        float w = getWidth(), h = getHeight();
        // dst gets x, y pairs: indices 0-1 left-top, 2-3 right-top, 4-5 left-bottom, 6-7
        // right-bottom.
        matrix.mapPoints(dst, new float[]{0, 0, w, 0, 0, h, w, h});
    }

    /** Maps the local point (x, y) onto the canvas. */
    PointF getMappedPoint(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public PointF getMappedCenterPoint() {
        // The halves are floats, so a 5-pixel width maps the local point 2.5, not 2.
        return getMappedPoint(getWidth() / 2f, getHeight() / 2f);
    }
}
