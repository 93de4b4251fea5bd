package com.ralvovo.gulou.listener;

/** Told the file path of an image once it has been taken or picked. */
public interface CaptureImageFinishedListener {
    void onCaptureImageFinishedListener(String path);
}
