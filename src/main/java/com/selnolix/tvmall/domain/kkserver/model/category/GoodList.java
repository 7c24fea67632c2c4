/*
 * Goods of one category, their maximum count, and the server address that prefixes relative poster
 * paths.
 */
package com.selnolix.tvmall.domain.kkserver.model.category;

import com.selnolix.tvmall.domain.kkserver.model.Goods;

import java.util.ArrayList;

public class GoodList {

    //分类商品列表

    public String category_id;  // 商品分类id
    public ArrayList<Goods> list;  // 具体内容
    public String server_addr;  // 资源服务器地址  用于拼接相对地址
    public int count;  // 最大列表条目数
}
