/*
 * Callbacks a pager navigator implements: attach and detach, page selection, scroll progress and
 * state, and data changes.
 */
package com.selnolix.tvmall.presentation.component;

/**
 * 导航方法定义
 */
public interface IPagerNavigator {
    /**
     * 绑定MagicIndicator
     */
    void onAttachToMagicIndicator();

    /**
     * 释放与MagicIndicator之间的资源
     */
    void onDetachFromMagicIndicator();

    /**
     * 页面被选中
     */
    void onPageSelected(int index);

    /**
     * 使用滚动偏移量来滚动指示器
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * The state value is passed through as the pager reports it; no constants for it are defined
     * here.
     */
    void onPageScrollStateChanged(int state);

    /**
     * 数据更新，navigator可能需要重新设置一些参数
     */
    void notifyDataSetChanged();
}
