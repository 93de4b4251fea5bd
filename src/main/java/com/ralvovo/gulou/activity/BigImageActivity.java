package com.ralvovo.gulou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.utils.JDUtils;

/**
 * One consult picture full screen. The "path" extra is a server path ("/attached/...", put on the
 * hospital server) or a full URL; a tap closes the screen.
 */
public class BigImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        hideToolbar();
        ImageView image = (ImageView) findViewById(R.id.big_image);
        Glide.with(this).load(JDUtils.getRemoteImagePath(getIntent().getStringExtra("path")))
                .error(R.mipmap.netwrok_error_tips).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
