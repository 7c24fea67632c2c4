/*
 * Tab info payload: resource server address, update time and content URL.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

public class Data {
    public String server_addr;  // 资源服务器地址
    public String update_time;
    public String content_url;
}
