/*
 * Immutable holder for one recommend slot: title, picture, video URL, partner id and position,
 * each set once in the constructor. BrowseModule keeps these in a list separate from its Items.
 * The position is stored as given, with no range check.
 */
package com.selnolix.tvmall.model.metadata;

/**
 * 分类下的推荐位，position 为其位置（从1开始）
 */
public class RecommendInfo {

    private String title;
    private String pic;
    private String videoUrl;
    private int partnerId;
    private int position;

    public RecommendInfo(String title, String pic, String videoUrl, int partnerId, int position) {
        this.title = title;
        this.pic = pic;
        this.videoUrl = videoUrl;
        this.partnerId = partnerId;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getPosition() {
        return position;
    }
}
