/*
 * Holds the raw text of a JSON value; KKMaybeNullObjectAdapter creates it only for non-empty
 * values.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

/**
 * 判断一个Content是否是空
 */

public class KKMaybeNullObject {

    private String subContent;

    public String getSubContent() {
        return subContent;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }
}
