/*
 * Gson shape of the older all-categories answer: return code and category list.
 */
package com.selnolix.tvmall.domain.kkserver;

import com.selnolix.tvmall.model.metadata.Category;

import java.util.List;

public class GetAllSortInfoResult {

    public Return ret;
    public List<Category> data;
}
