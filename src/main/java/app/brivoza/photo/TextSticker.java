/*
 * Sticker that draws wrapped text over a background drawable sized from the text itself. Unless a
 * drawable is supplied, the constructor builds a transparent bitmap from the text's measured width
 * and line height, and realBounds and textRect follow that drawable. resizeText must run before
 * draw or getBitmap, because it alone creates staticLayout: it shrinks the text size until the
 * wrapped text fits textRect and then lays it out. Measuring and drawing share one textPaint, so
 * size, style, colour and alpha changes all act on it.
 */
package app.brivoza.photo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.brivoza.R;

public class TextSticker extends Sticker {

    private final Context context;
    /**
     * Area the background drawable is drawn into. Every setter resets it to 0,0 and the drawable's
     * intrinsic size.
     */
    private final Rect realBounds;
    private final static String mEllipsis = "\u2026";
    private Drawable drawable;
    private String text;
    private TextPaint textPaint;
    private StaticLayout staticLayout;
    private Layout.Alignment alignment;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    /**
     * Area the text is fitted into and drawn in. It is a sub-region only after
     * setDrawable(drawable, region).
     */
    private Rect textRect;
    private float maxTextSizePixels;
    /**
     * Lower bound for resizeText's shrinking. Nothing in this class assigns it, so it stays 0.
     */
    private float minTextSizePixels;
    /**
     * The constructor's raw textSize, returned by getSize and left unchanged when resizing alters
     * the paint size.
     */
    public float font;
    String fontName;
    Bitmap bitmap;
    public boolean isBold=false,isItalic=false,isUnderline=false;

    /**
     * Base typeface from which setTextStyle builds its bold and italic variants.
     */
    Typeface typeface=Typeface.DEFAULT;

    public TextSticker(Context context, Drawable drawable, String text, float textSize, float DisplayWidth) {
        this.lineSpacingMultiplier = 1.0f;
        this.lineSpacingExtra = 0.0f;
        this.context = context;

        // text apperance
        this.drawable = drawable;
        this.font = textSize;
        Log.d("DisplayWidth",String.valueOf(DisplayWidth));
        this.text = text;
        Log.d("My_txt_constructor",this.text);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // textSize is applied as pixels with no sp conversion, unlike setMaxTextSize. DisplayWidth
        // is only logged.
        textPaint.setTextSize(textSize);

        // Must be set before setDrawable(), which measures the text at this size.
        this.maxTextSizePixels=textPaint.getTextSize();

        if (drawable == null) {
            setDrawable();
        }

        // Built after the drawable exists, because getWidth and getHeight read the drawable.
        textRect = new Rect(0, 0, getWidth(), getHeight());

        this.realBounds = new Rect(0, 0, getWidth(), getHeight());
        this.alignment = Layout.Alignment.ALIGN_CENTER;
    }


    /**
     * Background and text are drawn in two separate save, concat and restore passes that use the
     * same sticker matrix.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);

        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        Log.d("Text_Rect", String.valueOf(textRect.width()));
        Log.d("Text_width", String.valueOf(getWidth()));
        Log.d("Text_height", String.valueOf(getHeight()));
        // Full-width textRect: the text is centred in the whole height, for example (114/2 − 76/2)
        // = 19 px down. Otherwise it is shifted to textRect.left and centred inside textRect. Both
        // use integer division.
        if (textRect.width() == getWidth()) {
            canvas.translate(0, (getHeight() / 2 - staticLayout.getHeight() / 2));
        } else {
            canvas.translate(textRect.left, (textRect.top + textRect.height() / 2 - staticLayout.getHeight() / 2));
        }
        staticLayout.draw(canvas);
        canvas.restore();
    }


    /**
     * Sticker size is the drawable's intrinsic size, so replacing the drawable resizes the
     * sticker.
     */
    @Override
    public int getWidth() {

        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {

        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {

            drawable = null;
        }

    }

    /**
     * Only the text fades. The background drawable keeps its own alpha.
     */
    @Override
    public TextSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        textPaint.setAlpha(alpha);
        return this;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Both rectangles reset to the full new drawable, which discards any region set earlier.
     */
    @NonNull
    @Override
    public TextSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        realBounds.set(0, 0, getWidth(), getHeight());
        textRect.set(0, 0, getWidth(), getHeight());
        return this;
    }

    /**
     * Renders only the laid-out text, with no background and no matrix, at the layout's own size.
     */
    public Bitmap getBitmap() {
        Bitmap b = Bitmap.createBitmap( staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        staticLayout.draw(c);
        return b;
    }

    /**
     * region is in drawable coordinates and becomes the area used for fitting and drawing. A null
     * region means the whole drawable.
     */
    public TextSticker setDrawable(@NonNull Drawable drawable, @Nullable Rect region) {
        this.drawable = drawable;
        realBounds.set(0, 0, getWidth(), getHeight());
        if (region == null) {
            textRect.set(0, 0, getWidth(), getHeight());
        } else {
            textRect.set(region.left, region.top, region.right, region.bottom);
        }
        return this;
    }

    public TextSticker setTypeface(Typeface typeface, String fontName) {
        this.fontName=fontName;
        this.typeface=typeface;
        // Sets the plain typeface, which drops any bold or italic from setTextStyle until
        // setTextStyle runs again.
        textPaint.setTypeface(typeface);
        // A new font changes text metrics, so the background is rebuilt and realBounds and textRect
        // reset to it. The layout is not rebuilt; call resizeText afterwards.
        setDrawable();
        realBounds.set(0, 0, getWidth(), getHeight());
        textRect = new Rect(0, 0, getWidth(), getHeight());
        return this;
    }
    /**
     * Width is the bounds of the whole text measured as one run at the maximum text size. Height is
     * lines × (descent − ascent): ascent −30 and descent 8 give 38 px per line, so 3 lines give
     * 114 px. Empty text gives zero width, which createScaledBitmap rejects.
     */
    public void setDrawable(){
        Resources res = context.getResources();
        // Measuring at the maximum size also overwrites any size that resizeText chose earlier.
        textPaint.setTextSize(maxTextSizePixels);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text,0, text.length(), bounds);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        // Splitting on CRLF, CR or LF counts each break once. Java's split drops trailing empty
        // strings, so "a\n" counts as one line.
        String[] lines = this.text.split("\r\n|\r|\n");
        int linesCount=lines.length;
        // Decoded again on every call and kept in the bitmap field.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent_bakcground);
        if (linesCount != 1) {
            drawable=new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, bounds.width(),(int)( linesCount*textHeight), true));
        }else {
            drawable=new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, bounds.width(),(int)(textHeight), true));

        }
    }

    /**
     * The arguments are toggles, not values: true flips the stored flag and false leaves it.
     * Calling setTextStyle(true,false,false) twice leaves bold off. The paint style is rebuilt
     * from the base typeface each time.
     */
    public TextSticker setTextStyle(boolean isBold,boolean isItalic,boolean isUnderline){

        if(isBold)
           this.isBold= !this.isBold;
        if(isItalic)
            this.isItalic= !this.isItalic;
        if(isUnderline)
            this.isUnderline= !this.isUnderline;

        if(this.isBold && this.isItalic){
            textPaint.setTypeface(Typeface.create(typeface,Typeface.BOLD_ITALIC));
        }else if(this.isBold){
            textPaint.setTypeface(Typeface.create(typeface,Typeface.BOLD));
        }else if(this.isItalic){
            textPaint.setTypeface(Typeface.create(typeface,Typeface.ITALIC));
        }else {
            textPaint.setTypeface(Typeface.create(typeface,Typeface.NORMAL));
        }
        // setFlags replaces every paint flag, so the constructor's anti-alias flag is set again
        // on both branches.
        if(this.isUnderline){
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        }else {
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        return this;
    }


    /**
     * Returns the font name given to setTypeface, or null before that call.
     */
    public String getTypeface(){
        return fontName;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /**
     * The paint's current size, which resizeText and setDrawable() change. getSize keeps the
     * original value.
     */
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public float getSize() {
        return font;
    }

    public TextSticker setTextColor(int textColor) {
        textPaint.setColor(textColor);
        return this;
    }


    /**
     * Converts sp to pixels, so 20 sp at a scaledDensity of 2.0 gives 40 px. It rebuilds neither
     * the drawable nor the layout.
     */
    public TextSticker setMaxTextSize(float textSize) {
        textPaint.setTextSize(convertSpToPx(textSize));
        maxTextSizePixels = textPaint.getTextSize();
        return this;
    }

    public TextSticker setText(String editText) {

        // Stores the text only. Call setDrawable() and resizeText to measure and lay it out again.
        this.text = editText;
        return this;
    }

    public String getText() {
        return text;
    }

    @NonNull
    public TextSticker resizeText() {
        int targetWidth = textRect.width();
        int targetheight = textRect.height();
        CharSequence text = getText();

        // Returns with nothing to fit. In that case staticLayout is not rebuilt.
        if (text == null || text.length() <= 0
                || targetheight <= 0
                || targetWidth <= 0
                || maxTextSizePixels <= 0) {
            return this;
        }

        float targetTextSizePX = maxTextSizePixels;
        int textHeight = getTextHeightPixels(text, targetWidth, targetTextSizePX);
        Log.d("TextView_Text_max", String.valueOf(maxTextSizePixels));
        Log.d("TextView_Text_target", String.valueOf(targetTextSizePX));

        // Shrinks in 2 px steps from the maximum. Example: max 40 and a wrapped height too tall
        // for textRect gives tries at 38, 36 and so on. The loop stops at the first size that
        // fits, and Math.max makes the last step land exactly on the minimum.
        while (textHeight > targetheight && targetTextSizePX > minTextSizePixels) {
            targetTextSizePX = Math.max(targetTextSizePX - 2, minTextSizePixels);
            textHeight = getTextHeightPixels(text, targetWidth, targetTextSizePX);
            Log.d("text_targetTextSizePX", String.valueOf(targetTextSizePX));
        }

        // Reached only when the text still overflows at the minimum size. The text is laid out
        // with HTML parsed, the line just above targetheight is found, and its end is walked back
        // until that line plus an ellipsis is no wider than targetWidth.
        if (targetTextSizePX == minTextSizePixels && textHeight > targetheight) {
            Log.d("staticLayout", "if");
            TextPaint textPaint = new TextPaint(this.textPaint);
            textPaint.setTextSize(targetTextSizePX);
            StaticLayout staticLayout = new StaticLayout(Html.fromHtml(this.text), textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (staticLayout.getLineCount() > 0) {
                Log.d("staticLayout_getLine", String.valueOf(staticLayout.getLineCount()));
                int lastLine = staticLayout.getLineForVertical(targetheight) - 1;
                if (lastLine >= 0) {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText(mEllipsis);

                    while (targetWidth < lineWidth + ellipseWidth) {
                        lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
                    }
                    setText(this.text);
                }
            }
        } else {
            Log.d("staticLayout", "else");
        }

        // getTextHeightPixels already changed the paint's size during the loop. This line pins the
        // paint to the chosen size before the final layout.
        textPaint.setTextSize(targetTextSizePX);
        Log.d("textRectWidth", String.valueOf(textRect.width()));
        Log.d("My_txt_constructor11",(this.text));

        // The final layout uses the sticker's alignment, centre by default, and textRect's width.
        // Measuring used ALIGN_NORMAL, so line breaks match but horizontal placement differs.
        staticLayout = new StaticLayout(this.text, textPaint, textRect.width(), alignment, lineSpacingMultiplier, lineSpacingExtra, true);
        return this;
    }

    /**
     * Changes the shared textPaint's size as a side effect, so the paint keeps the last size
     * tried.
     */
    protected int getTextHeightPixels(CharSequence source, int maxWidth, float textSize) {
        textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(source, this.textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return staticLayout.getHeight();
    }
    /**
     * scaledDensity includes the user's font scale setting as well as screen density.
     */
    private float convertSpToPx(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
