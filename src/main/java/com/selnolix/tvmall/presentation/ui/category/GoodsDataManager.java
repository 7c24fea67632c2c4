/*
 * Holds category screen data in one instance shared across the process: the category list, goods
 * lists keyed by an integer id, and a list of RotateChannel entries. getIstance creates the
 * instance lazily with double-checked locking on the class, and the volatile field makes the
 * finished instance visible to other threads. The collections are a plain HashMap and ArrayLists
 * with no locking, and the setters replace them by reference.
 */
package com.selnolix.tvmall.presentation.ui.category;

import android.annotation.SuppressLint;

import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDataManager {
    /**
     * Suppresses the lint advice to use SparseArray for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, GoodList> goodsData = new HashMap<>();
    private List<RotateChannel> ratateInfoData = new ArrayList<>();
    private static volatile GoodsDataManager api;
    private List<GoodsCategory> goodsCategories = new ArrayList<>();

    public static GoodsDataManager getIstance() {
        if (api == null) {
            synchronized (GoodsDataManager.class) {
                if (api == null) {
                    api = new GoodsDataManager();
                }
            }
        }
        return api;
    }

    public Map<Integer, GoodList> getGoodsData() {
        return goodsData;
    }

    public void setGoodsData(Map<Integer, GoodList> goodsData) {
        this.goodsData = goodsData;
    }

    public List<RotateChannel> getRatateInfoData() {
        return ratateInfoData;
    }

    public void setRatateInfoData(List<RotateChannel> ratateInfoData) {
        this.ratateInfoData = ratateInfoData;
    }

    public void putGoodsDataMap(int id, GoodList goodList) {
        goodsData.put(id, goodList);
    }

    /**
     * Returns null for an id that was never put.
     */
    public GoodList getGoodsDataMap(int id) {
        if (goodsData.containsKey(id)) {
            return goodsData.get(id);
        }
        return null;
    }

    public boolean containsGoods(int id) {
        return goodsData.containsKey(id);
    }

    public List<GoodsCategory> getGoodsCategories() {
        return goodsCategories;
    }

    public void setGoodsCategories(List<GoodsCategory> goodsCategories) {
        this.goodsCategories = goodsCategories;
    }

    /**
     * Linear search that returns the first matching category's name, or null when the list is null
     * or no category_id matches.
     */
    public String getCategoryName(int id) {
        String name = null;
        if (this.goodsCategories != null) {
            for (GoodsCategory goodsCategory : this.goodsCategories) {
                if (goodsCategory.category_id == id) {
                    name = goodsCategory.category_name;
                    break;
                }
            }
        }

        return name;
    }

}
