/*
 * Response wrapper whose data field carries the keyword search payload, on top of BaseResult's
 * fields.
 */
package com.selnolix.tvmall.domain.kkserver.model.search;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class SearchResult extends BaseResult {

    public KeywordSearchData data;
}
