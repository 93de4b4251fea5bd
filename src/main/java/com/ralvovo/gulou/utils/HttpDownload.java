package com.ralvovo.gulou.utils;

import android.util.Log;

import com.ralvovo.gulou.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file into a folder of the app's files (blocking: call it off the main thread). */
public class HttpDownload {

    /**
     * Saves urlStr as files/dir/fileName. Returns 0 when downloaded, 1 when the file was there
     * already, -1 when there is nothing to download or the download failed.
     */
    public int downloadFiles(String urlStr, String dir, String fileName) {
        if (urlStr == null || fileName == null || fileName.isEmpty()) return -1;
        File folder = new File(MyApplication.getInstance().getFilesDir(), dir);
        File file = new File(folder, fileName);
        if (file.exists()) return 1;
        folder.mkdirs();
        File part = new File(folder, fileName + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(file) ? 0 : -1;
        } catch (IOException e) {
            Log.w("HttpDownload", urlStr + ": " + e);
            part.delete();
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
