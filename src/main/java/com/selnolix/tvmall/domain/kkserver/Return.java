/*
 * Holds the code and the message of a reply from the old interface, both read through getters
 * only.
 */
package com.selnolix.tvmall.domain.kkserver;

/**
 * 旧接口的返回码
 */
public class Return {

    private String ret_code;
    private String ret_msg;

    public String getRetCode() {
        return ret_code;
    }

    public String getRetMsg() {
        return ret_msg;
    }
}
