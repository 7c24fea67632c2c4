package com.selnolix.tvmall.domain.kkserver.model;

/**
 * goods_poster is a relative path, so join it with the enclosing data's server_addr before loading
 * it.
 */
public class Goods {

    //商品基础结构

    public int goods_id;  // 商品id
    public String goods_name;  // 商品名称
    public double price;  // 商品价格
    public String goods_poster;  // 商品海报地址 比如：jpg，png等，需由server_addr拼接为完整url
}
