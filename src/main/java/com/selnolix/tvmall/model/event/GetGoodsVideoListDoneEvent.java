/*
 * An immutable IEvent that carries a Constant.ReturnType outcome together with a sort id and sort
 * name. A receiver can match it by id to a sort, since BrowseModule and Category also identify
 * sorts by id.
 */
package com.selnolix.tvmall.model.event;

import com.selnolix.tvmall.Constant;

public class GetGoodsVideoListDoneEvent implements IEvent {

    private Constant.ReturnType returnType;
    private int sortId;
    private String sortName;

    public GetGoodsVideoListDoneEvent(Constant.ReturnType returnType, int sortId, String sortName) {
        this.returnType = returnType;
        this.sortId = sortId;
        this.sortName = sortName;
    }

    public Constant.ReturnType getReturnType() {
        return returnType;
    }

    public int getSortId() {
        return sortId;
    }

    public String getSortName() {
        return sortName;
    }
}
