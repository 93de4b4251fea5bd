/*
 * Builds the search page's category panel from three presenter results: icon categories in a
 * four-column grid, hot categories as tags, and tagged regions in a vertical list. The presenter's
 * show callbacks refill the field lists that the adapters and the tag layout read. A tap on an
 * icon or a hot tag asks the presenter for that category's regions, which come back through
 * showRegionPois. A tap on a tagged region sends that single region straight on. Results reach the
 * hosting activity only if it implements RegionView.
 */
package com.quarovia.ipsmap.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.presenter.RegionPresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.ipsmap.ui.adapter.ItemAdapter;
import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;
import com.quarovia.ipsmap.ui.adapter.RegionIconItemFactory;
import com.quarovia.ipsmap.ui.adapter.RegionTagItemFactory;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的分类面板：图标分类、热门分类、分类标签和它们的地点。选中的地点作为搜索结果交给所在页面（RegionView）
 */
public class GenreFragment extends SearchPanelFragment implements RegionView {

    private final RegionPresenter presenter = new RegionPresenter();
    /**
     * The adapters hold these same list objects, so the lists are cleared and refilled rather than
     * replaced.
     */
    private final List<LocationRegionIconData> icons = new ArrayList<>();
    private final List<LocationRegionIconData> hotIcons = new ArrayList<>();
    private final List<LocationRegionTagData> tags = new ArrayList<>();
    private String projectId;
    private ItemAdapter iconAdapter;
    private ItemAdapter tagAdapter;
    private TagContainerLayout hotLayout;

    public static GenreFragment newInstance(String projectId, String searchType) {
        return withArgs(new GenreFragment(), projectId, searchType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipsmap_fragment_genre, container, false);
        // projectId is read here, before the presenter loads at the end of this method and before
        // any tap uses it.
        projectId = getArguments().getString(ARG_PROJECT_ID);

        RecyclerView iconList = view.findViewById(R.id.rv_icon);
        iconList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        iconAdapter = new ItemAdapter(icons);
        RegionIconItemFactory iconFactory = new RegionIconItemFactory(getContext());
        iconFactory.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes icons, the same list the adapter shows, so it stays in step
                // after showIconGenres refills it.
                loadRegionPois(icons.get(position));
            }
        });
        iconAdapter.addItemFactory(iconFactory);
        iconList.setAdapter(iconAdapter);

        hotLayout = view.findViewById(R.id.tag_hot);
        hotLayout.setOnTagClickListener(new OnTagTapListener() {
            @Override
            public void onTagClick(int position, String text) {
                // The tag position indexes hotIcons, which showGenresWithNames fills together with
                // the tag names, so names and icons must stay in the same order.
                loadRegionPois(hotIcons.get(position));
            }
        });

        RecyclerView tagList = view.findViewById(R.id.rv_tag);
        tagList.setLayoutManager(new LinearLayoutManager(getContext()));
        tagAdapter = new ItemAdapter(tags);
        tagAdapter.addItemFactory(new RegionTagItemFactory(getContext(), new RegionTagItemFactory.OnRegionClickListener() {
            @Override
            public void onRegionClick(LocationRegionData data) {
                // A tagged region is already a result, so it is sent as a one-item list without
                // asking the presenter.
                ArrayList<LocationRegionData> result = new ArrayList<>();
                result.add(data);
                showSearchResults(data.getName(), "Search Tag", result);
            }
        }));
        tagList.setAdapter(tagAdapter);

        // The view is attached before the loads start, so results that come back can reach the
        // adapters built above.
        presenter.attachView(this);
        presenter.loadProjectGenres(projectId);
        presenter.loadHotGenres(projectId);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The view is detached before it goes away, the reverse of the attach in onCreateView.
        presenter.detachView();
        super.onDestroyView();
    }

    private void loadRegionPois(LocationRegionIconData item) {
        // Passes the category, projectId and the region list held by the DataHolder singleton.
        presenter.loadRegionPois(projectId, item, DataHolder.getInstance().getLocationRegions());
    }

    @Override
    public void showRegionPois(LocationRegionIconData icon, ArrayList<LocationRegionData> regions) {
        // Category results are labelled with the icon's name and the category string Search Genre.
        showSearchResults(icon.getName(), "Search Genre", regions);
    }

    @Override
    public void showTagList(List<LocationRegionTagData> tagList) {
        tags.clear();
        tags.addAll(tagList);
        tagAdapter.notifyDataSetChanged();
    }

    /** 结果交给所在的搜索页 */
    @Override
    public void showSearchResults(String keyword, String category, ArrayList<LocationRegionData> results) {
        // If the host is not a RegionView, results are dropped with no error.
        if (getActivity() instanceof RegionView) {
            ((RegionView) getActivity()).showSearchResults(keyword, category, results);
        }
    }

    // presenter 的图标分类和热门分类共用一个列表，这里各存一份
    @Override
    public void showIconGenres(List<LocationRegionIconData> iconList) {
        icons.clear();
        icons.addAll(iconList);
        iconAdapter.notifyDataSetChanged();
    }

    @Override
    public void showGenresWithNames(List<String> names, List<LocationRegionIconData> iconList) {
        hotIcons.clear();
        hotIcons.addAll(iconList);
        hotLayout.setTags(names);
    }
}
