package com.ralvovo.gulou.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvovo.gulou.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks pictures before they are uploaded. */
public class BitmapUtils {
    /** The longest side a compressed picture keeps, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * A JPEG copy of the picture at path in the cache folder, scaled to at most MAX_SIDE pixels a
     * side and, when maxSizeKb is above 0, at most that many KB (the quality steps down from 90);
     * -1 keeps quality 90. Null when path is not a picture.
     */
    public static File compressFile(String path, int maxSizeKb) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) return null;
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (maxSizeKb > 0 && out.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File file = new File(MyApplication.getInstance().getCacheDir(), "compress_" + new File(path).getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }
}
