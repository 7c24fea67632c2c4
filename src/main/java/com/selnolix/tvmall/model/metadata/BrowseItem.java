/*
 * Mutable holder for one browse entry: its view type, category title, sort id, position and
 * recommend size. The setters store values unchecked; fields not set by a constructor stay null or
 * zero.
 */
package com.selnolix.tvmall.model.metadata;

import com.selnolix.tvmall.Constant;

public class BrowseItem {
    private String categoryTitle;
    // 排序值
    private int sortid;
    private Constant.BrowseViewType viewType;

    private int position;

    // 推荐，和第一个
    private int recommendSize;

    /**
     * Leaves viewType and categoryTitle null and all int fields zero until setters are called.
     */
    public BrowseItem() {
    }

    /**
     * Sets only the view type; sortid stays 0 and the title stays null.
     */
    public BrowseItem(Constant.BrowseViewType viewType) {
        this.viewType = viewType;
    }

    public BrowseItem(Constant.BrowseViewType viewType, String categoryTitle, int sortid) {
        this.sortid = sortid;
        this.categoryTitle = categoryTitle;
        this.viewType = viewType;
    }

    public Constant.BrowseViewType getViewType() {
        return viewType;
    }

    public void setViewType(Constant.BrowseViewType viewType) {
        this.viewType = viewType;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRecommendSize() {
        return recommendSize;
    }

    public void setRecommendSize(int recommendSize) {
        this.recommendSize = recommendSize;
    }
}
