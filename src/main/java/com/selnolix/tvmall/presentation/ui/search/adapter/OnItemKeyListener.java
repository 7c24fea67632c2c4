package com.selnolix.tvmall.presentation.ui.search.adapter;

import android.view.KeyEvent;

/**
 * 各类item的按键监听
 */
public interface OnItemKeyListener {
    /**
     * These values tell the single key listener which list sent the key: recent keywords,
     * recommendations or results.
     */
    public static final int STYLE_RECENT = 1;
    public static final int STYLE_RECOMMAND = 2;
    public static final int STYLE_RESULT = 3;

    /**
     * item收到按键事件时回调此方法
     * @param STYLE item类型
     * @param position itemView对应的adapter的position
     * @param keyCode 按键值
     * @param event 按键事件
     * @return 是否已处理该按键
     */
    public boolean onItemKey(int STYLE, int position, int keyCode, KeyEvent event);

}
