/*
 * One channel of the rotate payload: an id, a name, an order number and its list of videos.
 */
package com.selnolix.tvmall.domain.kkserver.model.rotate;

import java.util.ArrayList;

public class RotateChannel {
    public int channel_id;
    public String channel_name;
    public int order_num;
    public ArrayList<RotateVideo> videos;
}
