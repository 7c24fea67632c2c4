/*
 * Keyword search payload: a count, the matching Goods and a server address string; count is a
 * field of its own, separate from the list.
 */
package com.selnolix.tvmall.domain.kkserver.model.search;

import com.selnolix.tvmall.domain.kkserver.model.Goods;

import java.util.ArrayList;

public class KeywordSearchData {

    public int count;
    public ArrayList<Goods> list;
    public String server_addr;
}
