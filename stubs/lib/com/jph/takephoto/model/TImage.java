/*
 * Stand-in for TakePhoto 4.0.x: com.jph.takephoto.model.TImage.
 */
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * One taken or picked picture: the path of its file.
 */
public class TImage implements Serializable {

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
