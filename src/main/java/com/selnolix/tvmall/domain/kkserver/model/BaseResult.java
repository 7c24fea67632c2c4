/*
 * Common base of server results: the ret status block.
 */
package com.selnolix.tvmall.domain.kkserver.model;

public class BaseResult {

    //互联网API接口调用通用返回结构

    public Ret ret;  // 返回码及描述
}
