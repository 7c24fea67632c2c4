/*
 * One goods category with name, relative poster path and sort number; Serializable so it can pass
 * through Java serialization.
 */
package com.selnolix.tvmall.domain.kkserver.model.category;

import java.io.Serializable;

public class GoodsCategory implements Serializable {

    //商品分类列表
    public int category_id;  // 分类id
    public String category_name;  // 分类名称
    public String category_poster;  // 分类海报地址 比如：jpg，png等，需由server_addr拼接为完整url
    public int order_num;  // 排序
}
