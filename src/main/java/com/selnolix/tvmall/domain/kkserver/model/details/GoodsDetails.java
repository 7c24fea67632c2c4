package com.selnolix.tvmall.domain.kkserver.model.details;

import java.util.ArrayList;

public class GoodsDetails {

    //商品详情

    public int category_id;  // 商品分类id
    public int goods_id;  // 商品id
    public String goods_name;  // 商品名称
    public double price;  // 商品价格
    public String goods_poster;  // 商品海报 比如：jpg，png等，需由server_addr拼接为完整url
    /**
     * images stays null when the JSON omits it, so check before iterating.
     */
    public ArrayList<String> images;  // 商品内图
    public int type;  // 类型, 根据type不同有不同的逻辑处理
    public int state; //状态
    public int star_score; //评分
    public String play_param;  // 播放参数
    public String telephone;  // 联系电话
    public int supplier_id;  // 供货商id
    public int vendor_id;  // 厂家id
    public String qr_code;//二维码
    public String bottom_bar;
    public int qr_code_type;  // 二维码类型
}
