/*
 * Mutable holder for one rotation video: name, URL, partner id, order id and sort id. There is no
 * validation; fields not set keep null or zero, which callers must handle.
 */
package com.selnolix.tvmall.model.metadata;

public class RotateInfo {

    /**
     * Name and URL stay null until set.
     */
    private String videoName;
    private int partnerId;
    private int orderId;
    private String videoUrl;

    /**
     * Zero until setSortid is called.
     */
    private int sortid;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * 投放id 分类在partnerList中对应的id
     * @return
     */
    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }
}
