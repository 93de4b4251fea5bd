/*
 * Renders an activity's decor view into an ARGB_8888 bitmap and writes it to a PNG file. capture
 * first drains the main looper so pending UI work is drawn. A view with zero width or height is
 * measured and laid out at the display size. Missing parent directories are created, and a failed
 * compress raises IllegalStateException.
 */
package com.ralvovo.gulou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.robolectric.Shadows;

/** Renders an activity's window (decor view) into a PNG with Robolectric's native graphics. */
public final class Screenshots {
    private Screenshots() {}

    public static File capture(Activity activity, File out) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) { // not laid out by a window yet: measure to the display size
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels; h = dm.heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        // The bitmap's size is the view's laid-out size, or the display size when the fallback
        // ran.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getParentFile is null for a bare file name, so out must include a directory.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) throw new IllegalStateException("compress failed");
        }
        return out;
    }
}
