// Stand-in for androidx.renderscript's Element: the pixel type (only U8_4, four 8-bit channels).
package androidx.renderscript;

public class Element {
    private Element() {}

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
