/*
 * Category list plus the server address that prefixes relative poster paths.
 */
package com.selnolix.tvmall.domain.kkserver.model.category;

import java.util.ArrayList;

public class GoodsCategoryData {

    //商品分类列表

    public ArrayList<GoodsCategory> list;  // 具体内容
    public String server_addr;  // 资源服务器地址  用于拼接相对地址
}
