/*
 * An immutable IEvent that carries a Constant.ReturnType outcome together with an error code
 * string. Both are set once in the constructor and are only read after that.
 */
package com.selnolix.tvmall.model.event;

import com.selnolix.tvmall.Constant;

public class GetAllSortInfoDoneEvent implements IEvent {

    private Constant.ReturnType returnType;
    private String errorCode;

    public GetAllSortInfoDoneEvent(Constant.ReturnType returnType, String errorCode) {
        this.returnType = returnType;
        this.errorCode = errorCode;
    }

    public Constant.ReturnType getReturnType() {
        return returnType;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
