/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript): Allocation,
 * here simply the bitmap it was made from.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final Bitmap bitmap;
    private final Element element = new Element();

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public Element getElement() {
        return element;
    }

    /** Copies this allocation's pixels into bitmap. */
    public void copyTo(Bitmap target) {
        copyPixels(bitmap, target);
    }

    static void copyPixels(Bitmap from, Bitmap to) {
        if (from == to) {
            return;
        }
        int width = Math.min(from.getWidth(), to.getWidth());
        int height = Math.min(from.getHeight(), to.getHeight());
        if (width == 0 || height == 0) {
            return;
        }
        int[] pixels = new int[width * height];
        from.getPixels(pixels, 0, width, 0, 0, width, height);
        to.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
