// Stand-in for yuyh's ImageSelector library (com.yuyh.library.imgsel.ImgSelActivity), which is not
// served: a small working replacement. It shows the image files of the device's DCIM, Pictures and
// Download folders (newest first, drawn by the caller's ImageLoader), optionally a camera tile, and
// returns the chosen paths to the caller under its request code as the string list extra "result".
// Single choice returns on the tap; multiple choice (up to maxNum) returns on the button. With
// needCrop the picture is centre-cropped to the aspect and scaled to the output size (a JPEG in the
// cache folder) before it is returned.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImgSelActivity extends Activity {
    public static final String INTENT_RESULT = "result";
    private static final int REQUEST_CAMERA = 5;
    /** Handed over in process: the config holds the caller's loader, which cannot travel in an Intent. */
    private static ImgSelConfig pending;

    private ImgSelConfig config;
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private TextView btn;
    private BaseAdapter adapter;

    public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
        pending = config;
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
    }

    /** The same from a fragment: the result goes to fragment.onActivityResult. */
    public static void startActivity(android.support.v4.app.Fragment fragment, ImgSelConfig config, int requestCode) {
        pending = config;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImgSelActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pending;
        if (config == null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(config.statusBarColor);
        }
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(config.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * dp);
        if (config.backResId != -1) {
            ImageView back = new ImageView(this);
            back.setImageResource(config.backResId);
            back.setPadding(pad, pad, pad, pad);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.addView(back);
        }
        TextView title = new TextView(this);
        title.setText(config.title);
        title.setTextColor(config.titleColor);
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btn = new TextView(this);
        btn.setTextColor(config.btnTextColor);
        btn.setPadding(pad, pad, pad, pad);
        btn.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picked.isEmpty()) {
                    done(picked);
                }
            }
        });
        bar.addView(btn);
        root.addView(bar);
        TextView folder = new TextView(this);
        folder.setText(config.allImagesText);
        folder.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(folder);

        findImages();
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (config.needCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return config.needCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = (String) getItem(position);
                if (path == null) {
                    TextView camera = new TextView(ImgSelActivity.this);
                    camera.setText("拍摄照片");
                    camera.setGravity(Gravity.CENTER);
                    camera.setLayoutParams(new GridView.LayoutParams(size, size));
                    return camera;
                }
                ImageView iv = new ImageView(ImgSelActivity.this);
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(6, 6, 6, 6);
                iv.setBackgroundColor(picked.contains(path) ? config.titleBgColor : 0);
                config.loader.displayImage(ImgSelActivity.this, path, iv);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else {
                    pick(path);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateButton();
    }

    private void findImages() {
        List<File> found = new ArrayList<>();
        String[] dirs = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) {
            collect(Environment.getExternalStoragePublicDirectory(dir), found, 0);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : found) {
            images.add(f.getAbsolutePath());
        }
    }

    private void collect(File dir, List<File> found, int depth) {
        File[] files = dir == null || depth > 4 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                collect(f, found, depth + 1);
            } else if (name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                found.add(f);
            }
        }
    }

    private void pick(String path) {
        if (!config.multiSelect) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            done(one);
        } else if (picked.remove(path)) {
            updateButton();
        } else if (picked.size() >= config.maxNum) {
            Toast.makeText(this, "最多选择" + config.maxNum + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            picked.add(path);
            updateButton();
        }
    }

    private void updateButton() {
        btn.setText(picked.isEmpty() ? config.btnText : config.btnText + "(" + picked.size() + "/" + config.maxNum + ")");
        adapter.notifyDataSetChanged();
    }

    private void done(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        for (String path : paths) {
            result.add(config.needCrop ? crop(path) : path);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, result));
        finish();
    }

    /** Centre-crops to aspectX:aspectY and scales to outputX x outputY; the source is kept if it cannot be read. */
    private String crop(String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return path;
        }
        int w = src.getWidth(), h = src.getHeight();
        int cw = Math.min(w, h * config.aspectX / config.aspectY);
        int ch = cw * config.aspectY / config.aspectX;
        Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return save(Bitmap.createScaledBitmap(cut, config.outputX, config.outputY, true), path);
    }

    private String save(Bitmap bitmap, String fallback) {
        File out = new File(getCacheDir(), "imgsel_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return fallback;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Object photo = data.getExtras().get("data");
            String path = photo instanceof Bitmap ? save((Bitmap) photo, null) : null;
            if (path != null) {
                pick(path);
            }
        }
    }
}
