/*
 * Holds the editor's sticker list and one current sticker, and turns touches into changes of their
 * matrices. On touch-down it hit-tests the current sticker's icons first, then the stickers from
 * top to bottom. It then snapshots the chosen sticker's matrix and centre, and the finger's
 * distance and angle from that centre. Each later move rebuilds the matrix from that snapshot
 * instead of adding up small steps. Plain drags are handled here; icon gestures go to the icon's
 * StickerIconEvent. zoomAndRotateCurrentSticker and scalingCurrentSticker read the same snapshot,
 * so they only make sense during a gesture that began on this view.
 */
package app.brivoza.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas: draws its stickers in list order (index 0 at the bottom) over its own
 * background, the current one with a border and its icons, and moves them by touch.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        /**
         * Called from addSticker once the sticker is current; restoreSticker never calls it.
         */
        void onStickerAdded(Sticker sticker);

        /**
         * Called at touch-down over a sticker, before any move.
         */
        void onStickerClicked(Sticker sticker);

        /** The up after a drag, or after a stretch (ScalingIconEvent). */
        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        /** A tap on empty canvas. */
        void onStickerDeselected();
    }

    /**
     * NONE between gestures, DRAG when a sticker was hit, ICON when an icon was hit, EMPTY when
     * the down landed on nothing.
     */
    private static final int NONE = 0, DRAG = 1, ICON = 2, EMPTY = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch buffer for the current sticker's four mapped corners, refilled on each draw.
     */
    private final float[] bounds = new float[8];
    /**
     * The current sticker's matrix at touch-down. Drags, zooms and stretches rebuild from it into
     * moveMatrix, so small errors don't build up from move to move.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    /**
     * How many pixels a finger may wander before a down counts as a move instead of a tap.
     */
    private final int touchSlop;

    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private int mode = NONE;
    /**
     * Set on the first move past touchSlop and kept for the rest of the gesture; at the up it
     * separates a tap from a drag.
     */
    private boolean moved;
    private float downX, downY, oldDistance, oldRotation;
    /**
     * The sticker's centre on the canvas at touch-down, used as the pivot for zoom and rotation.
     */
    private PointF midPoint = new PointF();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        // The border is 2 dp wide: 2 pixels at density 1, 6 at density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public List<Sticker> getStickers() {
        // Returns the live list, not a copy; changes made through it are not followed by a redraw.
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setCurrentSticker(@Nullable Sticker sticker) {
        // There is no check that the sticker is in the list; dispatchDraw and onTouchEvent ignore
        // a current sticker that isn't.
        currentSticker = sticker;
        invalidate();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
        return this;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        // Copied into this view's own list, so later changes to the caller's list have no effect
        // here.
        this.icons.addAll(icons);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Child views are drawn first, so stickers appear on top of them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        // A current sticker that has been removed from the list gets no border and no icons.
        if (currentSticker == null || !stickers.contains(currentSticker)) return;
        currentSticker.getMappedBoundPoints(bounds);
        float[] b = bounds;
        // Four segments as start and end pairs: left-top to right-top, on to right-bottom, then
        // left-bottom, and back to left-top.
        canvas.drawLines(new float[]{b[0], b[1], b[2], b[3], b[2], b[3], b[6], b[7],
                b[6], b[7], b[4], b[5], b[4], b[5], b[0], b[1]}, borderPaint);
        // Icons are placed on every draw, so they follow the sticker after any matrix change.
        placeIcons();
        for (BitmapStickerIcon icon : icons) icon.draw(canvas);
    }

    /** Centres each icon on its corner or edge middle of the current sticker. */
    private void placeIcons() {
        // Gravities are resolved in the sticker's own coordinates and then mapped, so icons stay
        // on the corners of a rotated sticker.
        float w = currentSticker.getWidth(), h = currentSticker.getHeight();
        for (BitmapStickerIcon icon : icons) {
            int g = icon.getGravity();
            float x = g == BitmapStickerIcon.LEFT_TOP || g == BitmapStickerIcon.LEFT_BOTTOM ? 0
                    : g == BitmapStickerIcon.TOP_CENTER || g == BitmapStickerIcon.BOTTOM_CENTER ? w / 2 : w;
            float y = g == BitmapStickerIcon.LEFT_TOP || g == BitmapStickerIcon.RIGHT_TOP || g == BitmapStickerIcon.TOP_CENTER ? 0
                    : g == BitmapStickerIcon.RIGHT_CENTER ? h / 2 : h;
            PointF p = currentSticker.getMappedPoint(x, y);
            // Each icon is 24 dp square and centred on its point: 72 pixels at density 3.
            icon.moveTo(p.x, p.y, 24 * getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // State from the last gesture is cleared here; EMPTY stays unless something below
                // is hit.
                currentIcon = null;
                mode = EMPTY;
                if (currentSticker != null && stickers.contains(currentSticker)) {
                    // Icons are placed again before the hit test, because the matrix may have
                    // changed since the last draw.
                    placeIcons();
                    for (BitmapStickerIcon icon : icons) {
                        // When icons overlap, the first in list order wins.
                        if (currentIcon == null && icon.contains(x, y)) currentIcon = icon;
                    }
                }
                if (currentIcon == null) {
                    Sticker hit = null;
                    // The search runs from the end of the list, the topmost drawn, so the top one
                    // of overlapping stickers is taken. Locked stickers can still be hit; the lock
                    // only stops moving.
                    for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                        if (stickers.get(i).contains(x, y)) hit = stickers.get(i);
                    }
                    if (hit != null) {
                        currentSticker = hit;
                        mode = DRAG;
                        if (onStickerOperationListener != null) onStickerOperationListener.onStickerClicked(hit);
                    }
                } else {
                    mode = ICON;
                }
                if (mode != EMPTY) {
                    // mode is DRAG or ICON here, and both arise only with a current sticker, so it
                    // is never null at this point.
                    downMatrix.set(currentSticker.getMatrix());
                    midPoint = currentSticker.getMappedCenterPoint();
                    // Baseline for zoomAndRotateCurrentSticker: the finger's distance and angle
                    // from the centre at touch-down.
                    oldDistance = distance(midPoint.x, midPoint.y, x, y);
                    oldRotation = rotation(midPoint.x, midPoint.y, x, y);
                }
                if (mode == ICON) currentIcon.onActionDown(this, event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until the finger leaves the touchSlop square, so a small
                // jitter still ends as a tap. Example: with slop 8, a 5-pixel move is ignored and
                // a 9-pixel move sets moved.
                if (!moved && Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) return true;
                moved = true;
                if (mode == ICON) {
                    currentIcon.onActionMove(this, event);
                } else if (mode == DRAG && currentSticker != null && !currentSticker.isLocked()) {
                    moveMatrix.set(downMatrix);
                    // The translation is added after the down matrix, in canvas pixels, so a
                    // 30-pixel drag to the right moves the sticker 30 pixels whatever its rotation
                    // or scale.
                    moveMatrix.postTranslate(x - downX, y - downY);
                    currentSticker.setMatrix(moveMatrix);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                OnStickerOperationListener l = onStickerOperationListener;
                if (mode == ICON) {
                    currentIcon.onActionUp(this, event);
                    // Of all icon gestures, only a ScalingIconEvent that moved reports
                    // onStickerDragFinished here.
                    if (moved && currentIcon.getIconEvent() instanceof ScalingIconEvent
                            && currentSticker != null && l != null) l.onStickerDragFinished(currentSticker);
                } else if (mode == DRAG && moved && currentSticker != null && !currentSticker.isLocked()) {
                    // A tap on a sticker was reported only at the down, through onStickerClicked.
                    // A locked sticker never moved, so no drag is reported for it.
                    if (l != null) l.onStickerDragFinished(currentSticker);
                } else if (mode == EMPTY && !moved) {
                    // Only a tap on empty canvas deselects; a drag that started on nothing keeps
                    // the selection.
                    currentSticker = null;
                    if (l != null) l.onStickerDeselected();
                }
                mode = NONE;
                currentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends with no callbacks and no redraw, leaving the matrix
                // where the last move put it.
                mode = NONE;
                currentIcon = null;
                return true;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle in degrees of the vector from the first point to the second, -180..180, with y
        // growing downwards.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Scales and rotates the current sticker about its centre so it follows the finger from touch-down. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A down exactly on the centre gives a distance of 0, and the ratio below would divide by
        // it.
        if (currentSticker == null || oldDistance == 0) return;
        float x = event.getX(), y = event.getY();
        // A ratio to the down distance: a finger 100 pixels from the centre at the down and 150
        // now gives scale 1.5.
        float scale = distance(midPoint.x, midPoint.y, x, y) / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        // The rotation is the change in the finger's angle about the centre, so finger and sticker
        // turn together.
        moveMatrix.postRotate(rotation(midPoint.x, midPoint.y, x, y) - oldRotation, midPoint.x, midPoint.y);
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /**
     * Stretches the current sticker along one of its own axes ("left"/"right": x, "top"/"bottom":
     * y), keeping the opposite edge in place, so the dragged edge follows the finger.
     */
    public void scalingCurrentSticker(MotionEvent event, String direction) {
        if (currentSticker == null) return;
        Matrix inverse = new Matrix();
        // Both finger positions are taken into the sticker's own coordinates at touch-down, so the
        // stretch follows its rotated axes.
        if (!downMatrix.invert(inverse)) return;
        float[] p = {downX, downY, event.getX(), event.getY()};
        inverse.mapPoints(p);
        boolean horizontal = "left".equals(direction) || "right".equals(direction);
        // The anchor is the edge that stays put: dragging left keeps x = width, dragging top keeps
        // y = height, and right and bottom keep 0.
        float anchor = "left".equals(direction) ? currentSticker.getWidth()
                : "top".equals(direction) ? currentSticker.getHeight() : 0;
        int axis = horizontal ? 0 : 1;
        float from = p[axis] - anchor;
        // A down less than 1 local unit from the anchor would make the ratio huge or unstable, so
        // nothing changes then.
        if (Math.abs(from) < 1) return;
        // The finger's distance from the anchor now, over its distance at the down, floored at
        // 0.05 so the sticker never collapses or mirrors. Example: on a 200-wide sticker's right
        // handle, a down at local x 200 and a finger now at 300 give factor 1.5.
        float factor = Math.max((p[2 + axis] - anchor) / from, 0.05f);
        moveMatrix.set(downMatrix);
        // preScale applies the stretch in local coordinates, ahead of the down matrix, with the
        // anchor edge as pivot.
        if (horizontal) moveMatrix.preScale(factor, 1, anchor, 0);
        else moveMatrix.preScale(1, factor, 0, anchor);
        currentSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** Mirrors the current sticker about its centre: 1 horizontally, 2 vertically. */
    public void flipCurrentSticker(int direction) {
        Sticker s = currentSticker;
        if (s == null) return;
        PointF c = s.getMappedCenterPoint();
        // Bit flags, so 3 mirrors both ways.
        if ((direction & 1) != 0) {
            // The sticker's own matrix is mirrored across the canvas axes through its centre,
            // without any snapshot.
            s.getMatrix().postScale(-1, 1, c.x, c.y);
            // Each flag toggles together with its mirror, so two flips return both the matrix and
            // the flag to where they started.
            s.setFlippedHorizontally(!s.isFlippedHorizontally());
        }
        if ((direction & 2) != 0) {
            s.getMatrix().postScale(1, -1, c.x, c.y);
            s.setFlippedVertically(!s.isFlippedVertically());
        }
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerFlipped(s);
        invalidate();
    }

    /** Adds the sticker scaled down to fit half the view on both axes, centred, as the current one. */
    public StickerView addSticker(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        Matrix m = new Matrix();
        // Before layout, when the view size is 0, or for a sticker with no size, the identity
        // matrix is kept and the sticker is drawn at its own size at the top-left.
        if (getWidth() > 0 && getHeight() > 0 && w > 0 && h > 0) {
            // Capped at 1 so small stickers are never enlarged. Example: a 1000x800 view and a
            // 1000x500 sticker give min(0.5, 0.8) = 0.5, so the sticker is 500x250 and placed at
            // (250, 275).
            float scale = Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
            m.setScale(scale, scale);
            m.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        }
        sticker.setMatrix(m);
        stickers.add(sticker);
        // The new sticker goes on top and becomes the current one; any matrix it had before is
        // replaced.
        currentSticker = sticker;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    /** Appends the sticker with its own matrix; no selection change, no callback. */
    public StickerView restoreSticker(Sticker sticker) {
        // Unlike addSticker, this keeps the sticker's existing matrix and leaves the current
        // sticker as it was.
        stickers.add(sticker);
        invalidate();
        return this;
    }

    public boolean remove(Sticker sticker) {
        // Returns false and changes nothing when the sticker is not in the list.
        if (!stickers.remove(sticker)) return false;
        // The selection is cleared only if the removed sticker was the current one.
        if (currentSticker == sticker) currentSticker = null;
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    /** Removes the sticker at from, then inserts it at to (to counts after the removal). */
    public void moveSticker(int from, int to) {
        // Example: for A B C D, moveSticker(3, 1) removes D and inserts it at 1, giving A D B C.
        // Indices out of range throw IndexOutOfBoundsException.
        stickers.add(to, stickers.remove(from));
        invalidate();
    }

    /** The background and the stickers, without border or icons, at the view's size. */
    public Bitmap createBitmap() {
        // Bitmap.createBitmap rejects a zero size, so this needs the view to be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) {
            // The background's bounds are set to the full view before it is drawn.
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        // Only the background and the stickers are drawn here, in list order, without child views.
        for (Sticker sticker : stickers) sticker.draw(canvas);
        return bitmap;
    }
}
