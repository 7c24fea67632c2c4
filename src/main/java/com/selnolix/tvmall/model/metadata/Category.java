/*
 * Holds one category's id, name and type, which have no setters. getType turns a null type into
 * TYPE_UNKNOWN, so callers can switch on the result without checking for null.
 */
package com.selnolix.tvmall.model.metadata;

import com.selnolix.tvmall.Constant;

/**
 * 一级分类，由 getAllSortInfo 接口返回
 */
public class Category {

    private int sort_id;
    private String sort_name;
    private Constant.CategoryType sort_type;

    public int getSortId() {
        return sort_id;
    }

    public String getSortName() {
        return sort_name;
    }

    /**
     * An unknown or missing type is TYPE_UNKNOWN.
     */
    public Constant.CategoryType getType() {
        return sort_type == null ? Constant.CategoryType.TYPE_UNKNOWN : sort_type;
    }
}
