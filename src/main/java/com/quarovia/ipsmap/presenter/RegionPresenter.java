/*
 * Loads the region screen's data from Parse for one project and pushes it to RegionView: icon
 * genres, tag lists of POIs, hot genres, one genre's POIs and keyword search results. Each public
 * method only starts background queries; callbacks in this package fill iconList or tagList, check
 * isViewAttached and call the view. Most queries use CACHE_THEN_NETWORK, so callbacks can fire
 * twice and rebuild the shared lists each time.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionIconData;
import com.quarovia.location.ipsmap.model.bean.LocationRegionTagData;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.quarovia.location.ipsmap.model.parse.POIGenre;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description 区域查询
 */
public class RegionPresenter extends BasePresenter<RegionView> {
    /**
     * Package-private so IconGenreCallback and HotGenreCallback can rebuild it; both write this
     * same list.
     */
    List<LocationRegionIconData> iconList = new ArrayList<>();
    /**
     * Rebuilt by GenreListCallback on each answer.
     */
    List<LocationRegionTagData> tagList = new ArrayList<>();

    /**
     * 查询所有显示地图标签
     */
    public void loadProjectGenres(String projectId) {
        // Both queries run independently, so the icon list and the tag list can reach the view in
        // either order. This one fetches the project and chains to ProjectCallback for icon
        // genres.
        ParseQuery.getQuery(Project.class).include("genre")
                .orderByAscending("order")
                .setLimit(1000)
                .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                .getInBackground(projectId, ProjectCallback.create(this));
        // Sorting by genre lets GenreListCallback group consecutive POIs into tags; the 1000 limit
        // caps how many POIs it sees.
        ParseQuery.getQuery(POI.class)
                .whereEqualTo("project", ParseObject.createWithoutData("MappingProject", projectId))
                .whereNotEqualTo("genre", null)
                .include("genre")
                .setLimit(1000)
                .whereMatchesQuery("genre", ParseQuery.getQuery(POIGenre.class).whereEqualTo("isIcon", false)
                        .whereNotEqualTo("visible", false))
                .orderByAscending("genre")
                .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                .findInBackground(GenreListCallback.create(this));
    }

    /**
     * 查询热门地点
     */
    public void loadHotGenres(String projectId) {
        ParseQuery.getQuery(Project.class).include("genre")
                .orderByAscending("order")
                .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                .getInBackground(projectId, HotProjectCallback.create(this));
    }

    /**
     * 查询区域POI
     */
    public void loadRegionPois(String projectId, LocationRegionIconData item, ArrayList<LocationRegionData> ipsMapVenueData) {
        // Map-backed items are filtered from the supplied venue data with no query. An entry
        // matches when its type equals the item's and either both subtypes are equal or the item
        // has no subtype. An item of type T without a subtype keeps every T entry; with subtype S
        // it keeps only T/S entries. Entries or items with a null type never match.
        if (item.isUseMap()) {
            ArrayList<LocationRegionData> regionDataArrayList = new ArrayList<>();
            for (LocationRegionData tmp : ipsMapVenueData) {
                String pType = tmp.getType();
                String pSubtype = tmp.getSubtype();
                String type = item.getType();
                String subtype = item.getSubtype();
                if (pType != null && type != null &&
                        pType.equals(type) && pSubtype != null && subtype != null && pSubtype.equals(subtype)) {
                    regionDataArrayList.add(tmp);
                } else if (pType != null && type != null && pType.equals(type) && subtype ==null) {
                    regionDataArrayList.add(tmp);
                }
            }
            if (isViewAttached()) {
                getView().showRegionPois(item, regionDataArrayList);
            }
        } else {
            // Other items fetch the POIs whose genre has the item's name, ordered by floor.
            ParseQuery.getQuery(POI.class)
                    .whereEqualTo("project", ParseObject.createWithoutData("MappingProject", projectId))
                    .whereMatchesQuery("genre", ParseQuery.getQuery(POIGenre.class).whereEqualTo("name", item.getName()))
                    .orderByAscending("floor")
                    .setLimit(1000)
                    .setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK)
                    .findInBackground(RegionPoiCallback.create(this, item));
        }
    }

    /**
     * 搜索POI
     */
    public void searchPois(String projectId, String keyword, String category, ArrayList<LocationRegionData> ipsMapVenueData) {
        ParseObject pc = ParseObject.createWithoutData("MappingProject", projectId);

        // whereContains compares case-sensitively, so the keyword is tried as typed, upper-cased
        // and lower-cased, and the three queries are ORed. A mixed-case name still matches only if
        // one of those forms appears in it; keyword must be non-null.
        ParseQuery<POI> query1 =
                ParseQuery.getQuery(POI.class).whereEqualTo("project", pc).whereContains("name", keyword);
        ParseQuery<POI> query2 =
                ParseQuery.getQuery(POI.class).whereEqualTo("project", pc).whereContains("name", keyword.toUpperCase());
        ParseQuery<POI> query3 =
                ParseQuery.getQuery(POI.class).whereEqualTo("project", pc).whereContains("name", keyword.toLowerCase());
        List<ParseQuery<POI>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);
        queries.add(query3);

        ParseQuery<POI> orQuery = ParseQuery.or(queries);
        // No cache policy is set here, so the callback runs once; SearchCallback then adds the
        // local venue matches.
        orQuery.orderByAscending("floor").findInBackground(SearchCallback.create(this, ipsMapVenueData, keyword, category));
    }
}
