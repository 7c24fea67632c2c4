package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateVideo;

import java.util.List;

public class MallOpenContent {
    public int id;
    public String name;  // 应用名称
    /**
     * flag and start_type are Strings, so compare them with text such as "1" or "2".
     */
    public String flag;  // 启动类型 1.apk 2.内部activity
    // 1.apk 启动apk类型 参数
    public String package_name;  // 启动apk的包名
    public String content_type;
    // 2.inter 启动内部activity类型参数
    public String class_name;  // 商城内部的类名
    /**
     * uri and action are only meaningful when start_type is 3, the broadcast case.
     */
    public String start_type;  // 启动类型 1.activity、2.service、3.broadcast三种启动方式
    // 1.2.公用的参数 若为内部activity和外部apk 建议使用Key-Value参数传递
    public List<IntentParams> params; // 启动参数
    // uri strat_type=3特有的 发送的广播的intent-filte
    public String uri;// uci的值
    public String action;
    //二级页面
    public List<RotateVideo> list;
}
