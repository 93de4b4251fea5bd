package com.ralvovo.gulou.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvovo.gulou.bean.LocalImageInfo;
import com.ralvovo.gulou.utils.ResultFragment;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures picked for an upload, shared by the album picker and the camera: selectMultiPic
 * opens the album for several pictures, addPicFromCamera adds a photo, getSelectList is the whole
 * choice.
 */
public class AlbumManager {
    private static final int REQUEST_ALBUM = 0x3002;

    private ArrayList<LocalImageInfo> selectList = new ArrayList<>();

    public interface OnSelectMultiPicListener {
        void onFinished(boolean isCancel, ArrayList<LocalImageInfo> selectList);
    }

    /** Glide draws the album's thumbnails. */
    private static final ImageLoader LOADER = new ImageLoader() {
        @Override
        public void displayImage(android.content.Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    /**
     * Opens the album on activity (a FragmentActivity) for up to maxCount pictures (showCamera adds
     * a camera tile). The picked pictures become the choice and go to listener; a cancelled album
     * keeps the choice and reports isCancel.
     */
    public void selectMultiPic(Activity activity, int maxCount, boolean showCamera, final OnSelectMultiPicListener listener) {
        final ImgSelConfig config = new ImgSelConfig.Builder(activity, LOADER)
                .multiSelect(true)
                .btnText("Confirm")
                .btnTextColor(Color.WHITE)
                .title("图像选择")
                .titleColor(Color.WHITE)
                .needCamera(showCamera)
                .maxNum(maxCount)
                .build();
        ResultFragment.start((FragmentActivity) activity, new ResultFragment.Starter() {
            @Override
            public void start(Fragment fragment, int requestCode) {
                ImgSelActivity.startActivity(fragment, config, requestCode);
            }
        }, REQUEST_ALBUM, new ResultFragment.Callback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("result");
                if (resultCode != Activity.RESULT_OK || paths == null) {
                    listener.onFinished(true, selectList);
                    return;
                }
                ArrayList<LocalImageInfo> list = new ArrayList<>();
                for (String path : paths) {
                    LocalImageInfo info = new LocalImageInfo();
                    info.imagePath = path;
                    info.isSelected = true;
                    info.dateModified = String.valueOf(new File(path).lastModified());
                    list.add(info);
                }
                selectList = list;
                listener.onFinished(false, selectList);
            }
        });
    }

    /** Adds a photo taken with the camera to the choice (once). */
    public void addPicFromCamera(LocalImageInfo info) {
        if (!selectList.contains(info)) selectList.add(info);
    }

    public ArrayList<LocalImageInfo> getSelectList() {
        return selectList;
    }
}
