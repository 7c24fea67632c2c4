/*
 * Popular-search payload: keyword strings, goods and a server address string.
 */
package com.selnolix.tvmall.domain.kkserver.model.search;

import com.selnolix.tvmall.domain.kkserver.model.Goods;

import java.util.ArrayList;

public class PopSearchData {
    public ArrayList<String> keyword;
    /**
     * Because it is transient, Java serialization skips this field, and so do JSON mappers that
     * exclude transient fields.
     */
    public transient ArrayList<String> keyword_pinyin;
    public String server_addr;

    public ArrayList<Goods> goods;
}
