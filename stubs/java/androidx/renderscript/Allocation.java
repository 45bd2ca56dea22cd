// Stand-in for androidx.renderscript's Allocation: its own copy of a bitmap's ARGB pixels.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final RenderScript rs;
    final int width, height;
    final int[] pixels;

    private Allocation(RenderScript rs, int width, int height) {
        this.rs = rs;
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        rs.check();
        Allocation a = new Allocation(rs, bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(a.pixels, 0, a.width, 0, 0, a.width, a.height);
        return a;
    }

    /**
     * Unlike androidx.renderscript, which rejects a bitmap of another size, this stub fills a
     * larger bitmap only at its top-left.
     */
    public void copyTo(Bitmap bitmap) {
        rs.check();
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
