package com.quarovia.ipsmap.presenter.view;

import java.util.List;

/**
 * 足迹页（BackgroundPresenter）的 View
 */
public interface MappingView {

    /** 按日期分组的足迹：日期文字，然后是当天的记录 */
    void renderItems(List<Object> items);
}
