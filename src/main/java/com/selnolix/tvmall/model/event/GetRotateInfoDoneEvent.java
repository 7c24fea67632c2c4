/*
 * Event carrying the result type and sort id of a finished rotate-info request, so subscribers can
 * tell which category's data arrived.
 */
package com.selnolix.tvmall.model.event;

import com.selnolix.tvmall.Constant;

public class GetRotateInfoDoneEvent implements IEvent {
    private Constant.ReturnType returnType;
    private int sortid;

    public Constant.ReturnType getReturnType() {
        return returnType;
    }

    public void setReturnType(Constant.ReturnType returnType) {
        this.returnType = returnType;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }
}
