/*
 * Shows ten article rows that the user can tick and delete. Tapping a row flips its select flag.
 * The host activity's title-bar text view toggles an edit mode that shows the delete button and
 * sets each item's show flag, and the delete button removes every selected entry. Both buttons act
 * only while MyCollectionActivity.nameIndex holds the label compared in onClick.
 */
package com.ralvovo.gulou.fragment.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jiadao.corelibs.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralvovo.gulou.R;
import com.ralvovo.gulou.activity.MyCollectionActivity;
import com.ralvovo.gulou.adapter.ArticalAdapter;
import com.ralvovo.gulou.bean.ArticalEntity;
import com.ralvovo.gulou.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ArticalFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.rv_artical)
    RecyclerView recyclerView;
    @BindView(R.id.item_delet)
    TextView tvDelete;
    private ArticalAdapter articalAdapter;
    private List<ArticalEntity> list;
    private Unbinder unbinder;
    /**
     * True while edit mode is off, so the next title-bar tap turns it on.
     */
    private boolean isEdit = true;

    public ArticalFragment() {

    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artical, container, false);
        unbinder = ButterKnife.bind(this, view);
        initAdapter();
        // right_text_tv is looked up in the host activity's view, not in this fragment's layout,
        // and this fragment becomes its click listener.
        TextView tv = (TextView) getActivity().findViewById(R.id.right_text_tv);
        tv.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is nulled after unbinding because the binding throws IllegalStateException if
        // unbind is called a second time.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void initAdapter() {
        list = new ArrayList<>();
        // The list is filled with ten default ArticalEntity objects, and nothing else adds rows.
        for (int i = 0; i < 10; i++) {
            ArticalEntity entity = new ArticalEntity();
            list.add(entity);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        articalAdapter = new ArticalAdapter(list);
        articalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ToastUtils.show(getActivity(), "itemclick" + position);
                // Flips the tapped row's select flag, which the delete button later reads; the
                // toast shows the tapped position.
                if (!list.get(position).isSelect()) {
                    list.get(position).setSelect(true);
                } else {
                    list.get(position).setSelect(false);
                }
                articalAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(articalAdapter);

    }

    @Override
    public void onClick(View v) {
        // Clicks from either view are ignored unless the static nameIndex equals this label.
        if ("文章".equals(MyCollectionActivity.nameIndex)) {
            switch (v.getId()) {
                case R.id.right_text_tv:
                    if (isEdit) {
                        tvDelete.setVisibility(View.VISIBLE);
                        isEdit = false;
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setShow(true);
                        }
                    } else {
                        tvDelete.setVisibility(View.GONE);
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setShow(false);
                        }
                        isEdit = true;
                    }
                    break;
                case R.id.item_delet:
                    // Selected rows are collected first and removed in one removeAll call, so the
                    // index loop never runs over a shrinking list. For example, ticking two of ten
                    // rows removes them, and the toast reports 8.
                    List<ArticalEntity> temp = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            temp.add(list.get(i));
                        }
                    }
                    list.removeAll(temp);
                    articalAdapter.notifyDataSetChanged();
                    ToastUtils.show(getActivity(), "delete" + list.size());
                    break;
            }
            articalAdapter.notifyDataSetChanged();
        }
    }

}
