/*
 * Declares the Retrofit endpoints of the shopping server, each returning an RxJava Observable of a
 * result model parsed from the response. Most results extend BaseResult and so carry a ret code
 * and message beside their data, while GetTabContentResult does not. Paths that start with a slash
 * resolve against the host of the configured base URL, replacing any path the base URL has.
 */
package com.selnolix.tvmall.domain.kkserver;

import com.selnolix.tvmall.domain.kkserver.model.activitypop.GetActivityPopResult;
import com.selnolix.tvmall.domain.kkserver.model.category.GetGoodsCategoryResult;
import com.selnolix.tvmall.domain.kkserver.model.category.GetGoodsListByCategoryResult;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsStateResult;
import com.selnolix.tvmall.domain.kkserver.model.details.GetGoodsDetailsResult;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.GetTabContentResult;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.GetTabInfoResult;
import com.selnolix.tvmall.domain.kkserver.model.rotate.GetRotatePlayInfoResult;
import com.selnolix.tvmall.domain.kkserver.model.search.PopSearchResult;
import com.selnolix.tvmall.domain.kkserver.model.search.SearchResult;
import com.selnolix.tvmall.domain.kkserver.model.special.GetSpecialDetailsResult;
import com.selnolix.tvmall.domain.kkserver.model.upgrade.GetAppUpgradeResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Under Retrofit's RxJava adapter a request is sent only when the returned Observable is
 * subscribed, and again on each new subscription. For the QueryMap methods, a null key or value in
 * the map makes Retrofit throw, while a null timestamp passed to a Query parameter just leaves
 * that parameter out of the URL.
 */
public interface KKServerApi {

    //获取App商城列表
    @GET("/kkshoppingServer/tab/getTabInfo.do")
    Observable<GetTabInfoResult> getTabInfo(
            @QueryMap Map<String, String> params);
    /**
     * Unlike the other methods, getTabContent has no fixed path: the caller passes the full URL,
     * which replaces the base URL, and the body is parsed straight into tab lists with no ret
     * wrapper. The tab info result exposes a content_url string.
     */
    @GET
    Observable<GetTabContentResult> getTabContent(
            @Url String url);

    //获取轮播列表
    @GET("/kkshoppingServer/rotatePlay/getRotatePlayInfo.do")
    Observable<GetRotatePlayInfoResult> getRotatePlayInfo(
            @Query("timestamp") String timestamp);
    //获取分类列表 一级列表
    @GET("/kkshoppingServer/goods/getGoodsCategoryList.do")
    Observable<GetGoodsCategoryResult> getGoodsCategoryList(
            @Query("timestamp") String timestamp);
    //获取分类商品列表 // 二级列表
    @GET("/kkshoppingServer/goods/getGoodsListByCategory.do")
    Observable<GetGoodsListByCategoryResult> getGoodsListByCategory(
            @QueryMap Map<String, String> params);

    //获取专题推荐详情 "/kkshoppingServer/specialRecommend/getSpecialDetails.do"
    @GET("/kkshoppingServer/specialRecommend/getSpecialDetails.do")
    Observable<GetSpecialDetailsResult> getSpecialDetails(
            @QueryMap Map<String, String> params);
    //获取商品详情  "/kkshoppingServer/goods/getGoodsDetails.do"
    @GET("/kkshoppingServer/goods/getGoodsDetails.do")
    Observable<GetGoodsDetailsResult> getGoodsDetails(
            @QueryMap Map<String, String> params);
    //收藏状态获取 "/kkshoppingServer/goods/getGoodsState.do"
    @GET("/kkshoppingServer/goods/getGoodsState.do")
    Observable<GoodsStateResult> getGoodsState(
            @QueryMap Map<String, String> params);
    //热点推荐获取 "/kkshoppingServer/hotRecommend/getHotRecommendInfo.do"
    @GET("/kkshoppingServer/hotRecommend/getHotRecommendInfo.do")
    Observable<PopSearchResult> getPopSearch(
            @Query("timestamp") String timestamp);
    //商品搜索 "/kkshoppingServer/goods/getGoodsListByKeyword.do"
    @GET("/kkshoppingServer/goods/getGoodsListByKeyword.do")
    Observable<SearchResult> getSearch(
            @QueryMap Map<String, String> params);
    //活动弹出搜索 "/kkshoppingServer/activityPop/getActivityPopInfo.do"
    @GET("/kkshoppingServer/activityPop/getActivityPopInfo.do")
    Observable<GetActivityPopResult> getActivityPopInfo(
            @QueryMap Map<String, String> params);
    //应用升级查询 "/kkshoppingServer/appUpgrade/getAppUpgradeInfo.do"
    @GET("/kkshoppingServer/appUpgrade/getAppUpgradeInfo.do")
    Observable<GetAppUpgradeResult> getAppUpgradeInfo(
            @QueryMap Map<String, String> params);
}
