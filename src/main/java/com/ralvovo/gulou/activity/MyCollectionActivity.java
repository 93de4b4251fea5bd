package com.ralvovo.gulou.activity;

import android.os.Bundle;

import com.ralvovo.gulou.R;
import com.ralvovo.gulou.fragment.group.ArticalFragment;

/**
 * 我的收藏: the collected articles (ArticalFragment). The toolbar's right text "编辑" is the
 * fragment's: it switches the list's edit mode, in which checked rows can be deleted.
 */
public class MyCollectionActivity extends BaseActivity {
    /** The collection shown; ArticalFragment answers the toolbar only while it is "文章". */
    public static String nameIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        showCustomView("TOPTITLE", "我的收藏", true, true);
        setRightTvFunc("编辑", R.color.white);
        nameIndex = "文章";
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.collection_content, new ArticalFragment()).commit();
        }
    }
}
