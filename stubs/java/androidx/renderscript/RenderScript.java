// Stand-in for androidx.renderscript's RenderScript: a context for the plain-code intrinsics here.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private boolean destroyed;

    private RenderScript() {}

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
        destroyed = true;
    }

    void check() {
        if (destroyed) throw new IllegalStateException("RenderScript used after destroy()");
    }
}
