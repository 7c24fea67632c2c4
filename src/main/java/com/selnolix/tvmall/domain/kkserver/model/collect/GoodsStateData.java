/*
 * Favorite goods with their states, plus the server address for relative posters.
 */
package com.selnolix.tvmall.domain.kkserver.model.collect;

import java.util.ArrayList;

public class GoodsStateData {

    //我的收藏

    public ArrayList<GoodsState> list;  // 具体内容
    public String server_addr;  // 资源服务器地址  用于拼接相对地址
}
