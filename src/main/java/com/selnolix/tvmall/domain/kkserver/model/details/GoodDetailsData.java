/*
 * One goods' details plus the server address for its relative image paths.
 */
package com.selnolix.tvmall.domain.kkserver.model.details;

public class GoodDetailsData {

    //商品详情数据

    public GoodsDetails goods;  //  商品详情
    public String server_addr;
}
