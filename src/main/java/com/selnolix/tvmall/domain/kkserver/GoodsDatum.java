package com.selnolix.tvmall.domain.kkserver;

/**
 * 旧接口中的一个商品视频；recommend_position 大于0时为该位置的推荐位
 */
public class GoodsDatum {

    public int videoid;
    public String video_name;
    public int partner_id;
    public int sort_id;
    public int order_id;
    public String pic;
    public String video_url;
    public int recommend_position;
}
