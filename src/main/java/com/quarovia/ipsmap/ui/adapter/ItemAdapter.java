/*
 * Each position goes to the first factory, in the order the factories were added, whose accepts
 * returns true. That factory's index becomes the view type, and onCreateViewHolder turns the type
 * back into the factory that builds the row. When a load-more factory is set, one extra row
 * follows the items. It gets a view type equal to the number of factories, one past the last
 * index, so it cannot clash with a real factory.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quarovia.ipsmap.ui.recycler.BaseLoadMoreItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表的 Adapter：每一项交给第一个 accepts 它的 ItemFactory 创建和绑定；
 * 设置了加载更多时，列表末尾多一行加载更多
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private List items;
    private final List<ItemFactory> factories = new ArrayList<>();
    private BaseLoadMoreItemFactory loadMoreItem;

    public ItemAdapter(List<?> items) {
        this.items = items;
    }

    /**
     * The order of calls sets priority: an earlier factory wins any item that a later one also
     * accepts.
     */
    public void addItemFactory(ItemFactory factory) {
        factory.setAdapter(this);
        factories.add(factory);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** 列表末尾加一行加载更多；它出现时通知 factory 的 OnAdapterAttachedListener */
    public void setLoadMoreItem(BaseLoadMoreItemFactory loadMoreItem) {
        loadMoreItem.setAdapter(this);
        this.loadMoreItem = loadMoreItem;
    }

    /** 没有更多数据：加载更多行显示为结束 */
    public void setLoadMoreEnd() {
        if (loadMoreItem != null) {
            loadMoreItem.setEnd(true);
        }
    }

    /** 一次加载完成，加载更多行再次出现时可以加载下一页 */
    public void loadMoreFinished() {
        if (loadMoreItem != null) {
            loadMoreItem.setLoading(false);
        }
    }

    private boolean isLoadMorePosition(int position) {
        // With 3 items, the load-more row is position 3 of a count of 4.
        return loadMoreItem != null && position == items.size();
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadMoreItem != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return factories.size();
        }
        Object item = items.get(position);
        for (int i = 0; i < factories.size(); i++) {
            if (factories.get(i).accepts(item)) {
                return i;
            }
        }
        // An item that no factory accepts stops the list with this exception instead of showing a
        // blank row.
        throw new IllegalStateException("no ItemFactory accepts " + item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses getItemViewType: the extra type selects loadMoreItem, and any other type
        // is a factory index.
        ItemFactory factory = viewType == factories.size() ? loadMoreItem : factories.get(viewType);
        return factory.createViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            // a recycled load-more row may still belong to a load-more item set before this one
            holder.itemFactory = loadMoreItem;
        }
        holder.getItemFactory().setPosition(position);
        // The load-more row has no backing item, so it is bound with null.
        holder.bind(position, isLoadMorePosition(position) ? null : items.get(position));
    }
}
