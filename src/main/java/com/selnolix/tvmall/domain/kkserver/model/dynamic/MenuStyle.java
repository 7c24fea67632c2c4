/*
 * Menu placement: id, direction, origin point and pixel gap between items.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

public class MenuStyle{
    public int menu_id;  // 菜单id
    public int menu_direction;  // 菜单的方向

    public int menu_coordinate_x;  // 菜单坐标点x
    public int menu_coordinate_y;  //菜单坐标点y
    public int menu_gap;  //菜单间隔：单位像素
}
