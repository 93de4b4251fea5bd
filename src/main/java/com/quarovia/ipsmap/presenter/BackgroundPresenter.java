/*
 * Loads one page of Background records for a project and device from Parse and copies each into a
 * BackgroundData. It then turns every record loaded so far into a flat row list for the
 * MappingView. Pages build up in backgrounds unless page is 1. After every load, items is rebuilt
 * from all of them: a date string heads each run of records that share a formatted enterAt, and
 * the last record of each run is flagged. Callers move to the next page with setPage before
 * loading again, and hasNextPage reports whether another full page may exist.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.view.MappingView;
import com.quarovia.location.ipsmap.model.bean.BackgroundData;
import com.quarovia.location.ipsmap.model.parse.Background;
import com.quarovia.location.ipsmap.utils.DateUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPresenter extends BasePresenter<MappingView> {
    // 页数和每页数量
    private int page = 1;
    private int pageSize = 30;

    /**
     * Mixed rows for the view: date strings and BackgroundData objects, in the order
     * renderBackgrounds builds them.
     */
    List<Object> items = new ArrayList<>();
    private List<BackgroundData> backgrounds = new ArrayList<>();

    public void loadBackgrounds(String projectId, String deviceId) {
        final List<BackgroundData> backList = new ArrayList<>();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        // Skip is pageSize * (page - 1), so page 1 skips 0 and page 3 skips 60. Ordering by
        // enterAt keeps records of one day next to each other for the date grouping.
        ParseQuery.getQuery(Background.class)
                .whereEqualTo("project", project)
                .whereEqualTo("deviceId", deviceId)
                .orderByAscending("enterAt")
                .setLimit(pageSize).setSkip(pageSize * (page - 1))
                .findInBackground(new FindCallback<Background>() {
                    @Override
                    public void done(List<Background> list, ParseException e) {
                        if (e != null) {
                            handleError(e);
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                Background background = list.get(i);
                                BackgroundData backgroundData = new BackgroundData();
                                backgroundData.setLocationRegion(background.getLocationRegion());
                                backgroundData.setLocationRegions((ArrayList) background.getLocationRegions());
                                backgroundData.setFloorName(background.getFloorName());
                                backgroundData.setEnterAt(background.getEnterAt());
                                backgroundData.setLeaveAt(background.getLeaveAt());
                                backgroundData.setLonLat(background.getLonLat());
                                backgroundData.setDurationTime(background.getDurationTime());
                                backgroundData.setUserDescription(background.getUserDescription());
                                backgroundData.setPhoneNumber(background.getPhoneNumber());
                                backList.add(backgroundData);
                            }
                            // Adds this page to the kept records and rebuilds items even if the
                            // view has detached, so items stays in step with backgrounds.
                            renderBackgrounds(backList);
                            if (isViewAttached()) {
                                getView().renderItems(items);
                            }
                        }
                    }
                });
    }

    private void renderBackgrounds(List<BackgroundData> backList) {
        if (page == 1) {
            backgrounds.clear();
        }
        backgrounds.addAll(backList);

        // Flags are cleared first because a record kept from an earlier page may have closed a run
        // that the new page now extends.
        for (int i = 0; i < backgrounds.size(); i++) {
            backgrounds.get(i).setLastOne(false);
        }
        // For example, records a, b dated D1 and c dated D2 give [D1, a, b, D2, c]. Only b and c
        // are flagged last. No records leave no rows.
        items.clear();
        if (backgrounds.size() > 0) {
            BackgroundData backgroundData = backgrounds.get(0);
            items.add(DateUtils.getSimpleDate2(backgroundData.getEnterAt()));
            if (backgrounds.size() == 1) {
                backgroundData.setLastOne(true);
            }
            items.add(backgroundData);
            for (int j = 0; j < backgrounds.size() - 1; j++) {
                BackgroundData bData0 = backgrounds.get(j);
                BackgroundData bData1 = backgrounds.get(j + 1);
                String date0 = DateUtils.getSimpleDate2(bData0.getEnterAt());
                String date1 = DateUtils.getSimpleDate2(bData1.getEnterAt());
                // A change in formatted date closes the current run: its last record is flagged
                // and the new date string opens the next run.
                if (!date0.equals(date1)) {
                    if (items.size() > 1) {
                        bData0.setLastOne(true);
                        items.set(items.size() - 1, bData0);
                    }
                    items.add(date1);
                }
                // The final record always closes a run, whether or not its date differs from the
                // one before it.
                if (j + 1 == backgrounds.size() - 1) {
                    bData1.setLastOne(true);
                }
                items.add(bData1);
            }
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasNextPage() {
        // True only when exactly page * pageSize records are held, for example 60 after page 2
        // with 30 per page. A short page or an empty list gives false.
        return backgrounds.size() != 0 && backgrounds.size() == page * pageSize;
    }
}
