/*
 * Status plus the tab info data holding a content URL.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

/**
 * 动态更新获取content地址
 */

public class GetTabInfoResult extends BaseResult{
    public Data data;
}
