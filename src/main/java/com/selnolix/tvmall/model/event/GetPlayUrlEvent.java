/*
 * An immutable IEvent that pairs a Constant.ReturnType outcome with a URL string. The constructor
 * does not check either value, so the URL is whatever the sender passed, null included.
 */
package com.selnolix.tvmall.model.event;

import com.selnolix.tvmall.Constant;

public class GetPlayUrlEvent implements IEvent {

    private Constant.ReturnType returnType;
    private String url;

    public GetPlayUrlEvent(Constant.ReturnType returnType, String url) {
        this.returnType = returnType;
        this.url = url;
    }

    public Constant.ReturnType getReturnType() {
        return returnType;
    }

    public String getUrl() {
        return url;
    }
}
