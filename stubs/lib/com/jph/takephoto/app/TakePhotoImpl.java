/*
 * Stand-in for TakePhoto 4.0.x: com.jph.takephoto.app.TakePhotoImpl (no crop, no compression).
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the standard camera or album intent and turns its answer into a TResult whose one image
 * is a local file: the camera's output file, or a copy in the cache dir of what the album gave.
 */
public class TakePhotoImpl implements TakePhoto {

    private static final int RC_PICK_PICTURE_FROM_CAPTURE = 1006;
    private static final int RC_PICK_PICTURE_FROM_GALLERY = 1005;
    private static final String KEY_OUT_PUT_URI = "takephoto_outPutUri";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the camera. A file uri is handed to the camera as a content uri of the FileProvider
     * "<package>.fileprovider" when one is declared for its folder (Android 7+ refuses file uris);
     * the picture is then read from the file itself.
     */
    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Uri cameraUri = outPutUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(outPutUri.getScheme())) {
            try {
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                        new File(outPutUri.getPath()));
            } catch (RuntimeException e) {
                // no such provider, or it does not cover the folder: keep the file uri
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE_FROM_CAPTURE);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有找到相机");
        }
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            Intent documents = new Intent(Intent.ACTION_GET_CONTENT);
            documents.addCategory(Intent.CATEGORY_OPENABLE);
            documents.setType("image/*");
            try {
                activity.startActivityForResult(documents, RC_PICK_PICTURE_FROM_GALLERY);
            } catch (ActivityNotFoundException e2) {
                listener.takeFail(TResult.of(null), "没有找到相册");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_PUT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_PUT_URI, outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE_FROM_CAPTURE && requestCode != RC_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri uri = requestCode == RC_PICK_PICTURE_FROM_CAPTURE ? outPutUri : (data != null ? data.getData() : null);
        try {
            if (uri == null) {
                throw new IOException("没有获取到图片");
            }
            listener.takeSuccess(TResult.of(TImage.of(toFile(uri))));
        } catch (IOException | SecurityException e) {
            listener.takeFail(TResult.of(null), e.getMessage());
        }
    }

    /** The path of a file holding the picture at uri (content is copied into the cache dir). */
    private String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                throw new IOException("图片文件不存在: " + file);
            }
            return file.getPath();
        }
        String type = activity.getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(activity.getCacheDir(),
                "takephoto_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片: " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
