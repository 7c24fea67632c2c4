/*
 * Immutable holder for one goods video: its name, picture, partner id, video URL and order id, all
 * set in the constructor. RecommendInfo carries the same picture, URL and partner fields for a
 * recommend slot.
 */
package com.selnolix.tvmall.model.metadata;

/**
 * 分类下的一个商品视频
 */
public class Item {

    private String videoName;
    private String pic;
    private int partnerId;
    private String videoUrl;
    private int orderId;

    public Item(String videoName, String pic, int partnerId, String videoUrl, int orderId) {
        this.videoName = videoName;
        this.pic = pic;
        this.partnerId = partnerId;
        this.videoUrl = videoUrl;
        this.orderId = orderId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getPic() {
        return pic;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getOrderId() {
        return orderId;
    }
}
