// Stand-in for the image cropper's CropImageView: shows an image with a crop frame that is free
// (the whole image) or of a fixed aspect ratio (the largest centred rectangle of that ratio), and
// returns the cropped bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Extends ImageView here; the real CropImageView is a FrameLayout holding image and overlay views.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private boolean fixed;
    private int ratioX = 1, ratioY = 1;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        fixed = fixedAspectRatio;
        invalidate();
    }

    /** Sets the ratio and makes the frame fixed to it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        ratioX = aspectRatioX;
        ratioY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    /** Makes the frame free again: the whole image. */
    public void clearAspectRatio() {
        setFixedAspectRatio(false);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = cropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private Rect cropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!fixed || ratioX <= 0 || ratioY <= 0) return new Rect(0, 0, w, h);
        int cw = w, ch = h;
        if ((long) w * ratioY > (long) h * ratioX) cw = (int) Math.max(1, (long) h * ratioX / ratioY);
        else ch = (int) Math.max(1, (long) w * ratioY / ratioX);
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF frame = new RectF(cropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
