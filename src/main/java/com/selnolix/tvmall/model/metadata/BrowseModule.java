/*
 * Groups one sort's fixed id and name with two lists, items and recommend infos. Both lists start
 * empty and the getters hand them out directly, so callers fill and read them in place.
 */
package com.selnolix.tvmall.model.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个分类的浏览数据：商品视频及推荐位
 */
public class BrowseModule {

    private int sortId;
    private String sortName;
    private List<Item> items = new ArrayList<>();
    private List<RecommendInfo> recommendInfos = new ArrayList<>();

    public BrowseModule(int sortId, String sortName) {
        this.sortId = sortId;
        this.sortName = sortName;
    }

    public int getSortId() {
        return sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<RecommendInfo> getRecommendInfos() {
        return recommendInfos;
    }
}
