/*
 * Response wrapper whose data field carries the rotating-play payload, alongside the fields
 * inherited from BaseResult.
 */
package com.selnolix.tvmall.domain.kkserver.model.rotate;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetRotatePlayInfoResult extends BaseResult {

    public RotateData data;
}
