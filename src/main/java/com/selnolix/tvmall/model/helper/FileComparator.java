/*
 * Comparators that sort items by order id and recommendations by position, both in ascending
 * order.
 */
package com.selnolix.tvmall.model.helper;

import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.model.metadata.RecommendInfo;

import java.util.Comparator;

public class FileComparator {
    // 比较类，ITEM排序
    public static class SortItem implements Comparator<Item> {
        @Override
        public int compare(Item goodsItem1, Item goodsItem2) {
            // Subtraction gives ascending order: order ids 3 and 5 give -2, so the first item
            // sorts first.
            return goodsItem1.getOrderId() - goodsItem2.getOrderId();
        }
    }

    // 推荐信息按位置排序的比较类
    public static class SortRecommend implements Comparator<RecommendInfo> {
        @Override
        public int compare(RecommendInfo goodsItem1, RecommendInfo goodsItem2) {
            return goodsItem1.getPosition() - goodsItem2.getPosition();
        }
    }

}
