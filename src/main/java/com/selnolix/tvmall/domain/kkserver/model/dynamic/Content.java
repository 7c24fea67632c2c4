/*
 * One poster item of a window: display and open fields read from the server, plus transient fields
 * for launch data such as an Intent and a channel.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import android.content.Intent;

import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;

public class Content {
    public String poster_bottom;   // 海报地址
    public String open_content;//打开的内容
    public String open_content_type;//open_content类型
    public String first_title;
    public String second_title;
    public int is_show_title;//是否显示标题
    public int is_focus;             // 是否为默认焦点
    public int align;

    /**
     * These transient fields are skipped by Java serialization and, by default, Gson.
     */
    public transient int id;
    public transient String name;   // 海报名称
    public transient Intent start_intent;    // 普通开启Activity
    public transient RotateChannel channel;    //播放的Channel
    public transient String apk_start_type;
}
