package com.ralvovo.gulou.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.ralvovo.gulou.listener.CaptureImageLisenter;

import java.io.File;

/** Takes a photo with the camera app into a new file of the app's "camera" folder. */
public class CaptureMedia {
    public static final int REQUEST_CAPTURE_IMAGE = 0x3001;

    /**
     * Opens the camera from activity (a FragmentActivity). The photo's file is given to the
     * listener first (setFileUri); the camera's result goes to listener.onActivityResult.
     */
    public static void captureImage(String tag, Activity activity, final CaptureImageLisenter listener) {
        File dir = new File(activity.getFilesDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, tag + "_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(file);
        listener.setFileUri(uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets the file as a content URI of the app's FileProvider, with leave to
        // write it; a file URI would be refused on Android 7 and later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ResultFragment.start((FragmentActivity) activity, intent, REQUEST_CAPTURE_IMAGE, new ResultFragment.Callback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        });
    }
}
