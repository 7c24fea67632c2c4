/*
 * Gson shape of the older rotate answer: return code and goods rows.
 */
package com.selnolix.tvmall.domain.kkserver;

import java.util.List;

public class GetRotateInfoResult {

    public Return ret;
    public List<GoodsDatum> data;
}
