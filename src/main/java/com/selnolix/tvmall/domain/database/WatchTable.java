/*
 * Names of the browsing-history table and its goods columns: id, name, poster, price and date.
 */
package com.selnolix.tvmall.domain.database;

//浏览记录表
public class WatchTable {

    public static final String TABLE_NAME = "watchTb";
    public static final String ID = "goodsid";
    public static final String NAME = "goods_name";
    public static final String POSTER = "goods_poster";
    public static final String PRICE = "price";
    public static final String DATE = "date";
}
