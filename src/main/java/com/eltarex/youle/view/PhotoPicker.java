package com.eltarex.youle.view;

import android.net.Uri;

import com.eltarex.youle.base.BaseApplication;
import com.jph.takephoto.app.TakePhoto;

import java.io.File;

/**
 * Starts the camera or the album through TakePhoto. The chosen picture comes back through the
 * TakePhotoActivity callbacks of the caller.
 */
public class PhotoPicker {
    private static PhotoPicker instance;

    private PhotoPicker() {
    }

    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    /**
     * Takes a photo into a new file in the app's (external, else internal) cache folder.
     */
    public void takePhoto(TakePhoto takePhoto) {
        File dir = BaseApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = BaseApplication.getInstance().getCacheDir();
        }
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        takePhoto.onPickFromCapture(Uri.fromFile(file));
    }

    public void pickFromAlbum(TakePhoto takePhoto) {
        takePhoto.onPickFromGallery();
    }
}
