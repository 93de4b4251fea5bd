/*
 * Fills the main-screen function grid: each FunctionListEntity gives a label and an icon that
 * Glide loads from its path.
 */
package com.ralvovo.gulou.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.bean.FunctionListEntity;

import java.util.List;

public class MainFuncListAdapter extends BaseQuickAdapter<FunctionListEntity, BaseViewHolder> {
    public static final String CLASS_ONLINE = "CLASS_ONLINE";
    private Context context;
    private List<FunctionListEntity> functionListEntities;

    public MainFuncListAdapter(Context context,List<FunctionListEntity> functionListEntities) {
        super(R.layout.item_main_func, functionListEntities);
        this.functionListEntities = functionListEntities;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FunctionListEntity item) {
        helper.setText(R.id.func_name,item.getName());
        // The path is loaded as given, and no error image is set. SOURCE caching keeps the
        // original download on disk rather than the resized result, and bdjg shows as the
        // placeholder.
        Glide.with(context).load(item.getPath())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.bdjg).into((ImageView) helper.getView(R.id.func_icon));

    }
}
