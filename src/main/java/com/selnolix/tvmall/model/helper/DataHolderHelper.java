/*
 * Holds the in-memory catalog shared across screens: top-level categories, browse and rotate
 * modules per sort id, lookup maps, the current browse items, and playback state for the selected
 * category. setSortId restores the saved video index and play position from preferences, keyed by
 * the category name in categoryMap, so setCategoryMap must be called first. Modules are kept at
 * most one per sort id. clearAllData empties the collections but does not reset the playback
 * fields.
 */
package com.selnolix.tvmall.model.helper;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.model.metadata.BrowseItem;
import com.selnolix.tvmall.model.metadata.BrowseModule;
import com.selnolix.tvmall.model.metadata.Category;
import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.model.metadata.RotateModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataHolderHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DataHolderHelper mInstance = null;

    // 一级分类信息
    private List<Category> categories = new ArrayList<>();
    // 所有旋转页及轮播页
    private List<BrowseModule> browseModules;
    /**
     * Created on the first addRotateModule call; null until then, which the lookups check for.
     */
    private List<RotateModule> rotateModules;
    // 分类sort_id和browse轮播页position之间的映射关系
    private Map<Integer, Integer> cat2BrowseMap;
    // 一级分类sort_id和名称的关系
    private Map<Integer, String> categoryMap;
    // 二级分类
    private ArrayList<BrowseItem> mItems = new ArrayList<>();

    // 当前选择类别的分类id
    private int sortId = 7;
    // 当前播放的视频的seek时间
    private int duration = 0;
    // 当前分类旋转页的第几个视频，用于视频播放完毕后的下一个视频播放
    private int rotatePosition = 0;

    private DataHolderHelper() {

    }

    public static DataHolderHelper getInstance() {
        if (mInstance == null) {
            synchronized (DataHolderHelper.class) {
                if (mInstance == null) {
                    mInstance = new DataHolderHelper();
                }
            }
        }
        return mInstance;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        // Requires categoryMap to be non-null, because its name for sortId forms both preference
        // keys.
        this.sortId = sortId;
        // 获取该分类上次播放成功并被记录的视频index
        int value = PreferencesHelper.getInt(getCategoryMap().get(sortId));
        // Resets to index 0 only when the stored value is -1; any other stored value becomes the
        // rotate position.
        if (value == -1 && value < 0) {
            setRotatePosition(0);
        } else {
            setRotatePosition(value);
        }
        // 获取该分类上次记录的播放位置
        long sortValue = PreferencesHelper.getLong(getCategoryMap().get(sortId) + Constant.PLAYPOSITION);
        // The key is the category name plus Constant.PLAYPOSITION; the same -1 rule applies, and
        // the stored long is cast to int.
        if (sortValue == -1 && sortValue < 0) {
            setDuration(0);
        } else {
            setDuration((int) sortValue);
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRotatePosition() {
        return rotatePosition;
    }

    public void setRotatePosition(int rotatePosition) {
        this.rotatePosition = rotatePosition;
    }

    /**
     * Returns the field itself, not a copy, so changes made by callers show here.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public List<BrowseModule> getBrowseModules() {
        return browseModules;
    }

    public void setCat2BrowseMap(Map<Integer, Integer> cat2BrowseMap) {
        this.cat2BrowseMap = cat2BrowseMap;
    }

    public ArrayList<BrowseItem> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<BrowseItem> mItems) {
        this.mItems = mItems;
    }

    /**
     * @return the categoryMap
     */
    public Map<Integer, String> getCategoryMap() {
        return categoryMap;
    }

    /**
     * @param categoryMap the categoryMap to set
     */
    public void setCategoryMap(Map<Integer, String> categoryMap) {
        this.categoryMap = categoryMap;
    }

    public Map<Integer, Integer> getCat2BrowseMap() {
        return cat2BrowseMap;
    }

    public void addRotateModule(RotateModule rotateModule, int sortid) {
        if (rotateModules == null) {
            rotateModules = new ArrayList<>();
        }
        int index = -1;
        // Replaces any module with the same sort id: the last matching index is removed and the
        // new module is appended. For example, sort ids [3, 7, 9] plus a new 7 become [3, 9, 7].
        for (int i = 0; i < rotateModules.size(); i++) {
            if (rotateModules.get(i).getSortid() == sortid) {
                index = i;
            }
        }
        if (index != -1) {
            rotateModules.remove(index);
        }
        rotateModules.add(rotateModule);
    }

    /**
     * Same replace-and-append rule as addRotateModule, keyed by getSortId.
     */
    public void addBrowseModule(BrowseModule browseModule, int sortid) {
        if (browseModules == null) {
            browseModules = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < browseModules.size(); i++) {
            if (browseModules.get(i).getSortId() == sortid) {
                index = i;
            }
        }
        if (index != -1) {
            browseModules.remove(index);
        }
        browseModules.add(browseModule);
    }

    /**
     * get browse data with its sort id from browse modules
     *
     * @param sortid
     * @return
     */
    public BrowseModule getBrowseModuleBySortId(int sortid) {
        // Returns the first module with this sort id, or null when none matches or no module was
        // ever added.
        BrowseModule result = null;
        if (browseModules != null) {
            for (int i = 0; i < browseModules.size(); i++) {
                if (browseModules.get(i).getSortId() == sortid) {
                    return browseModules.get(i);
                }
            }
        }
        return result;
    }

    /**
     * get sort data with its sort id from rotate modules
     *
     * @param sortid
     * @return
     */
    public RotateModule getRotateModuleBySortId(int sortid) {
        RotateModule result = null;
        if (rotateModules != null) {
            for (int i = 0; i < rotateModules.size(); i++) {
                if (rotateModules.get(i).getSortid() == sortid) {
                    return rotateModules.get(i);
                }
            }
        }
        return result;
    }

    /**
     * get item data with sort id
     *
     * @param sortid
     * @return
     */
    public List<Item> getItemsBySortId(int sortid) {
        BrowseModule result = getBrowseModuleBySortId(sortid);
        // Null when no browse module matches the sort id.
        return result != null ? result.getItems() : null;
    }

    public void clearAllData() {
        // Empties each collection in place, so references handed out earlier see the cleared
        // contents. The null checks cover lists never created or set to null through setItems.
        // sortId, duration and rotatePosition are left unchanged.
        if (categories != null) {
            categories.clear();
        }
        if (browseModules != null) {
            browseModules.clear();
        }
        if (rotateModules != null) {
            rotateModules.clear();
        }
        if (cat2BrowseMap != null) {
            cat2BrowseMap.clear();
        }
        if (categoryMap != null) {
            categoryMap.clear();
        }
        if (mItems != null) {
            mItems.clear();
        }
    }

}
