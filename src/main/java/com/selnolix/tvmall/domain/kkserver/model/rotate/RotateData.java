/*
 * Rotate payload that holds the channel list together with a server address string.
 */
package com.selnolix.tvmall.domain.kkserver.model.rotate;

import java.util.ArrayList;

public class RotateData {

    public ArrayList<RotateChannel> list;
    public String server_addr;
}
