/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript):
 * ScriptIntrinsicBlur. It does not blur: forEach copies the input into the output unchanged.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Any radius is accepted (the app asks for 50); it has no effect. */
    public void setRadius(float radius) {
    }

    public void forEach(Allocation output) {
        if (input != null) {
            Allocation.copyPixels(input.bitmap, output.bitmap);
        }
    }
}
