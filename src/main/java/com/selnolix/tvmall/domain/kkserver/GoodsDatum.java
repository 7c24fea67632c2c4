/*
 * One goods row from the older server answers, decoded by Gson, which matches JSON keys to field
 * names.
 */
package com.selnolix.tvmall.domain.kkserver;

/**
 * All numeric fields are boxed Integers that stay null until set. Unboxing an unset one into an
 * int throws NullPointerException, so check for null first.
 */
public class GoodsDatum {
    /**
     * Gson fills fields by name, so renaming a field changes the JSON key it reads.
     */
    private Integer videoid;
    private String video_name;
    private Integer partner_id;
    private Integer sort_id;
    private Integer order_id;
    /**
     * May be a path relative to the server; getGoodsVideoList prefixes the answer's server address
     * when the value does not start with http.
     */
    private String pic;
    private String video_url;
    /**
     * getGoodsVideoList puts rows with a value above 0 among the recommendations; null, 0 or below
     * make an ordinary item.
     */
    private Integer recommend_position;


    public Integer getVideoid() {
        return videoid;
    }

    public void setVideoid(Integer videoid) {
        this.videoid = videoid;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public Integer getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(Integer partner_id) {
        this.partner_id = partner_id;
    }

    public Integer getSort_id() {
        return sort_id;
    }

    public void setSort_id(Integer sort_id) {
        this.sort_id = sort_id;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public Integer getRecommend_position() {
        return recommend_position;
    }

    public void setRecommend_position(Integer recommend_position) {
        this.recommend_position = recommend_position;
    }
}
