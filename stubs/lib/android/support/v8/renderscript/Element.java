/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript): Element, the
 * pixel format of an Allocation (always RGBA 8888 here).
 */
package android.support.v8.renderscript;

public class Element {

    Element() {
    }
}
