/*
 * Stand-in for TakePhoto 4.0.x: com.jph.takephoto.app.TakePhoto.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

/**
 * Takes a picture with the camera or picks one from the album; the owner activity forwards its
 * lifecycle and results here and hears back through TakeResultListener.
 */
public interface TakePhoto {

    /** Opens the camera, which writes the picture to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    /** Opens the album to pick one picture. */
    void onPickFromGallery();

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
