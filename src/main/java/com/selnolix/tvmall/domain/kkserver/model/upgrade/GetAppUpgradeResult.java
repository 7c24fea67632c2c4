/*
 * Response wrapper for the upgrade check; data starts as null, so a response without it carries no
 * upgrade info.
 */
package com.selnolix.tvmall.domain.kkserver.model.upgrade;

import com.selnolix.tvmall.domain.kkserver.model.BaseResult;

public class GetAppUpgradeResult extends BaseResult {

    public UpgradeInfo data = null;
}
