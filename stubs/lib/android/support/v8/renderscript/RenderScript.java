/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), only what
 * glide-transformations 1.0.6's BlurTransformation calls: a context object with nothing behind it.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
