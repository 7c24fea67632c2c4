/*
 * Enum singleton that caches the last special, goods-detail and hot-search data and republishes
 * each on the default EventBus as a success event, so subscribers can receive it without a new
 * request. Each kind follows the same pattern: the setter stores the value, the isAvailable check
 * tests it for null, and the send method posts it.
 */
package com.selnolix.tvmall.data.helper;

import com.selnolix.tvmall.data.event.GoodsDetailsEvent;
import com.selnolix.tvmall.data.event.PopSearchEvent;
import com.selnolix.tvmall.data.event.SpecialDetailsEvent;
import com.selnolix.tvmall.domain.kkserver.model.details.GoodDetailsData;
import com.selnolix.tvmall.domain.kkserver.model.details.GoodsDetails;
import com.selnolix.tvmall.domain.kkserver.model.search.PopSearchData;
import com.selnolix.tvmall.domain.kkserver.model.special.SpecialData;

import org.greenrobot.eventbus.EventBus;

public enum DataHolderHelper {
   INSTANCE;


    private SpecialData specialData;
    private GoodsDetails goodsDetails;
    private PopSearchData popSearchData;


    public void setSpecialData(SpecialData data) {
        this.specialData = data;
    }

    public boolean isSpecialDataAvailable() {
        return specialData != null;
    }
    /**
     * 从DataHolder中获取专题数据，并进行发布
     */
    public void sendSpecialData() {
        SpecialDetailsEvent event = new SpecialDetailsEvent();
        // isSuccess is always true and no send method checks its field, so calling one before its
        // setter posts a success event with null data.
        event.isSuccess = true;
        event.data = specialData;
        EventBus.getDefault().post(event);
    }

    public boolean isDetailsDataAvailable() {
        return goodsDetails != null;
    }

    public void setDetailsData(GoodsDetails goodsDetails) {
        this.goodsDetails = goodsDetails;
    }

    /**
     * 从DataHolder中获取详情数据，并发布
     */
    public void sendDetailsData() {
        GoodsDetailsEvent event = new GoodsDetailsEvent();
        event.isSuccess = true;
        // The cached details are wrapped in a new GoodDetailsData whose goods field holds them,
        // because GoodsDetailsEvent carries that wrapper type.
        GoodDetailsData data = new GoodDetailsData();
        data.goods = goodsDetails;
        event.data = data;
        EventBus.getDefault().post(event);
    }

    public boolean isHotSearchAvailable() {
        return popSearchData != null;
    }

    public void setPopSearchData(PopSearchData popSearchData) {
        this.popSearchData = popSearchData;
    }


    public void sendHotSearchData() {
        PopSearchEvent event = new PopSearchEvent();
        event.isSuccess = true;
        event.data = popSearchData;
        EventBus.getDefault().post(event);
    }

}
