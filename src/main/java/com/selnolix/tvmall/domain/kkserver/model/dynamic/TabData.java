/*
 * One tab: weight, name, its poster windows, size and a rotating-video flag.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import java.util.List;

public class TabData {
    public int menu_item_weight;  // 菜单权重
    public String menu_item_name;  // 菜单名称
    public List<Adver> advers=null;  // 海报窗口列表
    public int mWidth;  //Tab宽度
    public int mHeight;  //Tab高度
    public boolean hasRotateVideo=false;  // 是否含轮播视频
}
