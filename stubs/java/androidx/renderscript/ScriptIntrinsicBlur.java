// Stand-in for androidx.renderscript's ScriptIntrinsicBlur: a Gaussian blur of the given radius
// (0 < r <= 25), computed in plain code, one pass across and one down, edges clamped.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private final RenderScript rs;
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur(RenderScript rs) {
        this.rs = rs;
    }

    /**
     * The element is ignored here; the real create rejects elements other than U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(rs);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
        // Same range as the real setRadius, which throws RSIllegalArgumentException rather than
        // IllegalArgumentException.
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        rs.check();
        int w = input.width, h = input.height, r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) sum += k[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        for (int i = 0; i < k.length; i++) k[i] /= sum;
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, k, r, true);
        pass(tmp, output.pixels, w, h, k, r, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, float[] k, int r, boolean across) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int sx = across ? Math.min(w - 1, Math.max(0, x + i)) : x;
                    int sy = across ? y : Math.min(h - 1, Math.max(0, y + i));
                    int c = src[sy * w + sx];
                    float f = k[i + r];
                    a += f * (c >>> 24);
                    red += f * ((c >> 16) & 255);
                    g += f * ((c >> 8) & 255);
                    b += f * (c & 255);
                }
                dst[y * w + x] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
