/*
 * Status code and message string carried by BaseResult responses.
 */
package com.selnolix.tvmall.domain.kkserver.model;

public class Ret {

    //互联网API接口调用通用返回结构

    public String ret_code;  // 返回码
    public String ret_msg;  // 返回码描述
}
