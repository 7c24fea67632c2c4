/*
 * Single lazily created SQLiteOpenHelper for tvmallDB.db, holding the favourites table collectTb
 * and the watch-history table watchTb. getInstance wraps the application context, so callers may
 * pass any context.
 */
package com.selnolix.tvmall.domain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteInstanceHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "tvmallDB.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables and recreates them empty. Any
     * version change therefore discards saved favourites and history.
     */
    public static final int VERSION = 3;
    private static SQLiteInstanceHelper helper = null;

    private SQLiteInstanceHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static SQLiteInstanceHelper getInstance(Context context) {
        if (helper == null) {
            helper =new SQLiteInstanceHelper(context.getApplicationContext(), DB_NAME, null, VERSION);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CollectTable.TABLE_NAME + "(" + CollectTable.ID +
                " INTEGER PRIMARY KEY," + CollectTable.NAME + " TEXT NOT NULL," + CollectTable.POSTER + " TEXT NOT NULL,"
                + CollectTable.PRICE + "  DOUBLE," + CollectTable.STATE + " INTEGER," + CollectTable.DATE + " TEXT NOT NULL);");
        // watchTb column names are literals here and must match the strings WatchSQLUtils uses.
        // Its date column holds a comma-separated list of timestamps, not a single timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS watchTb(goodsid INTEGER PRIMARY KEY,goods_name TEXT NOT NULL,goods_poster TEXT NOT NULL,"
                + "price DOUBLE,date TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CollectTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS watchTb");
        onCreate(db);
    }
}
