package com.selnolix.tvmall.presentation.ui.search.adapter;

/**
 * Shared by both adapters: goods items call onItemClick, and recent keywords call setSearchKey.
 */
public interface OnItemClickListener {
    /**
     * 进入商品详情时回调此方法
     * @param goodsId 商品id
     * @param goodsName 商品名
     */
    void onItemClick(int goodsId, String goodsName);

    /**
     * 填入搜索关键词
     * @param pinyin 关键词拼音
     * @param result 关键词
     */
    void setSearchKey(String pinyin, String result);
}
