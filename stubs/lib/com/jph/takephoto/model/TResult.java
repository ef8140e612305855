/*
 * Stand-in for TakePhoto 4.0.x: com.jph.takephoto.model.TResult.
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * The pictures one take or pick produced (empty when it failed).
 */
public class TResult {

    private final ArrayList<TImage> images = new ArrayList<>();

    private TResult() {
    }

    /** A result holding image, or no image when it is null. */
    public static TResult of(TImage image) {
        TResult result = new TResult();
        if (image != null) {
            result.images.add(image);
        }
        return result;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
