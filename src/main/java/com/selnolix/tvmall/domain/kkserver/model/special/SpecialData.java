/*
 * Details of one special: an id, a name, a poster string, its Goods content and a server address
 * string.
 */
package com.selnolix.tvmall.domain.kkserver.model.special;

import com.selnolix.tvmall.domain.kkserver.model.Goods;

import java.util.ArrayList;

public class SpecialData {
    public int special_id;
    public String special_name;
    public  String special_poster;
    public ArrayList<Goods> content;
    public String server_addr;
}
