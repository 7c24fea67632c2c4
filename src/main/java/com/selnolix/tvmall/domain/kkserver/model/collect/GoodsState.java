/*
 * One goods entry with its shelf state and a date string, as listed among favorites; the three
 * constants at the end give the state codes 0, 1 and 2 used by the state field.
 */
package com.selnolix.tvmall.domain.kkserver.model.collect;

public class GoodsState {
    public int goods_id;  // 商品id
    public String goods_name;  // 商品名称
    public double price;  // 商品价格
    public String goods_poster;  // 商品海报地址 比如：jpg，png等，需由server_addr拼接为完整url
    public int state;  // 商品状态:0-下架;1-上架;2-删除
    public String date;  // 日期


    public GoodsState() {}

    public GoodsState(int goods_id, String goods_name, String goods_poster, double price, int state, String date) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.goods_poster = goods_poster;
        this.price = price;
        this.state = state;
        this.date = date;
    }

    /**
     * Copies every field; the strings become shared references, which is harmless as strings are
     * immutable, and a null source throws NullPointerException.
     */
    public GoodsState(GoodsState goodsState) {
        this.goods_id = goodsState.goods_id;
        this.goods_name = goodsState.goods_name;
        this.goods_poster = goodsState.goods_poster;
        this.price = goodsState.price;
        this.state = goodsState.state;
        this.date = goodsState.date;
    }

    /**
     * Leaves state at its default 0, which equals STATE_OFF_SELVES, so new GoodsState(5, "a",
     * "p.jpg", 9.9, "d") reads as off the shelf.
     */
    public GoodsState(int goods_id, String goods_name, String goods_poster, double price, String date) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.goods_poster = goods_poster;
        this.price = price;
        this.date = date;
    }


    public static final int STATE_OFF_SELVES = 0;
    public static final int STATE_ON_SELVES = 1;
    public static final int STATE_DELETE = 2;
}
