/*
 * One video entry of a channel: a vendor id, a play parameter string, bottom-bar text and an order
 * number.
 */
package com.selnolix.tvmall.domain.kkserver.model.rotate;

public class RotateVideo {

    public int vendor_id;
    public String play_param;
    public String bottom_bar;
    public int order_num;
}
