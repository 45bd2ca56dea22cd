// Stand-in for photofilters' Filter: a named colour matrix (4x5, as android.graphics.ColorMatrix)
// applied to every pixel in plain code; with no matrix it copies the image.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {
    private String name;
    private final float[] matrix;

    public Filter() {
        this("", null);
    }

    public Filter(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Returns a new bitmap: the input with this filter applied; the input is left as it was. */
    public Bitmap processFilter(Bitmap input) {
        // Pixels are mixed here in plain Java rather than by the library's native image processor,
        // and the result is always a new ARGB_8888 bitmap.
        int w = input.getWidth(), h = input.getHeight();
        int[] px = new int[w * h];
        input.getPixels(px, 0, w, 0, 0, w, h);
        if (matrix != null) {
            float[] m = matrix;
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                float a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
                px[i] = na << 24 | nr << 16 | ng << 8 | nb;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
