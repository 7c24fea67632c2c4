package com.selnolix.tvmall.domain.kkserver;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 服务器接口
 */
public interface KKServerServiceApi {
    /**
     * 获取顶部分类
     *
     * @param params
     * @return
     */
    @GET("/kkshoppingserver/SortInfo/getAllSortInfo.do")
    Observable<GetAllSortInfoResult> getAllSortInfo(@QueryMap Map<String, String> params);

    /**
     * 获取旋转页对象
     *
     * @param params
     * @return
     */
    @GET("/kkshoppingserver/RotateInfo/getRotateInfo.do")
    Observable<GetRotateInfoResult> getRotateInfo(@QueryMap Map<String, String> params);

    /**
     * 获取视频对象
     *
     * @param params
     * @return
     */
    @GET("/kkshoppingserver/GoodsVideoList/getGoodsVideoList.do")
    Observable<GetGoodsVideoListResult> getGoodsVideoList(@QueryMap Map<String, String> params);
}
