/*
 * Binds course rows to item_course_layout, but convert only logs each item, so rows show the
 * layout exactly as inflated with no per-item text or images.
 */
package com.ralvovo.gulou.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.CourseEntity;

import java.util.List;

/**
 * @title listView条目自定义
 */
public class CourseAdapter extends BaseQuickAdapter<CourseEntity,BaseViewHolder> {
    public CourseAdapter(List<CourseEntity> data) {
        super(R.layout.item_course_layout,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseEntity item) {
        Log.i("item",""+item);
    }
}
