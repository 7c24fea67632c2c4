/*
 * Response wrapper whose data field carries one special's details, on top of BaseResult's fields.
 */
package com.selnolix.tvmall.domain.kkserver.model.special;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetSpecialDetailsResult extends BaseResult {

    public SpecialData data;
}
