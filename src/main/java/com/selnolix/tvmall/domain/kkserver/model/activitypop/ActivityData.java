package com.selnolix.tvmall.domain.kkserver.model.activitypop;

import com.selnolix.tvmall.domain.kkserver.model.details.GoodsDetails;
import com.selnolix.tvmall.domain.kkserver.model.special.SpecialData;

public class ActivityData {

    //活动信息结构

    public int activity_id;  // 活动id
    public String activity_name;  // 活动名称
    public String activity_poster;  // 活动海报地址  比如：jpg，png等，需由server_addr拼接为完整url
    public int resource_id;  // 活动关联资源  type对应那个表就指向那个表ID
    /**
     * type decides which field applies: 1 uses goodsDetails, 2 uses specialData, and 3 uses
     * content as a URL.
     */
    public int type;  // 1：商品  2：专题  3：url
    public String content;  // type=3时的url地址
    public GoodsDetails goodsDetails;  // 类型为商品时，需要填充商品信息字段
    public SpecialData specialData;  // 类型为专题时，需要填充专题字段
}
