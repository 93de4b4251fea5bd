package com.ralvovo.gulou.listener;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives the result of a camera or album request: the caller keeps the wanted picture width and
 * the file the camera writes to, and onActivityResult says whether it handled the result.
 */
public abstract class CaptureImageLisenter {
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract int getPicWidth();

    public abstract CaptureImageLisenter setPicWidth(int picWidth);

    public abstract Uri getFileUri();

    public abstract CaptureImageLisenter setFileUri(Uri fileUri);
}
