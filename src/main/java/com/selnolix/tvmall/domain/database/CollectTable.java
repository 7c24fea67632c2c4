/*
 * Table and column names for the favourites table, shared by the CREATE statement in
 * SQLiteInstanceHelper and the queries in CollectSQLUtils.
 */
package com.selnolix.tvmall.domain.database;

public class CollectTable {
    public  static final String TABLE_NAME = "collectTb";
    public static final String ID = "goodsid";
    public static final String NAME = "goods_name";
    public static final String POSTER = "goods_poster";
    public static final String PRICE = "price";
    public static final String STATE = "state";
    public static final String DATE = "date";
}
