/*
 * One poster window: position, size and its content items.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import java.util.List;

public class Adver {
    public int coordinate_x;   // 窗口X坐标
    public int coordinate_y;  // 窗口Y坐标
    public int adver_height;  // 窗口高度
    public int adver_width;  // 窗口宽度
    public List<Content> content = null;
    /**
     * Transient, like flipDelay: skipped by Java serialization and by Gson's default exclusion.
     */
    public transient int adverType;
    public transient int flipDelay;
}
