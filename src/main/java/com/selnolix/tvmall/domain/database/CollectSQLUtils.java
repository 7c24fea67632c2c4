/*
 * Reads and writes the favourites table collectTb through the shared SQLiteInstanceHelper, keyed
 * by goodsid. Every method is static synchronized on the class, so calls from different threads
 * run one at a time. Each method opens the database and runs one statement or query. Writes return
 * false only when an SQLiteException is thrown and true otherwise, whether or not a row matched.
 */
package com.selnolix.tvmall.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;

import java.util.ArrayList;

public class CollectSQLUtils {

    /**
     * A new row always gets state 1 and the current Utils.getDate text. goodsid is the primary
     * key, so adding an id that already exists leaves the existing row in place. insert reports
     * that conflict through its ignored return value rather than by throwing.
     */
    public static synchronized boolean addCollect(Context context, int goodsid,String goodsName,String goodsPoster, double price) {
        ContentValues values =new ContentValues();
        values.put(CollectTable.ID, goodsid);
        values.put(CollectTable.NAME, goodsName);
        values.put(CollectTable.POSTER, goodsPoster);
        values.put(CollectTable.PRICE, price);
        values.put(CollectTable.STATE, 1);
        values.put(CollectTable.DATE, Utils.getDate());
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            db.insert(CollectTable.TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static synchronized boolean cancelCollect(Context context, int goodsid) {
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            db.delete(CollectTable.TABLE_NAME, CollectTable.ID + "=?", new String[]{goodsid + ""});
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes every row whose state is 0, whatever its goodsid.
     */
    public static synchronized boolean cancelOffSelveCollect(Context context) {
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            db.delete(CollectTable.TABLE_NAME, CollectTable.STATE + "=?", new String[]{"0"});
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites all columns of the row with this goodsid. A null collectDate becomes the current
     * date, which moves the row within its state group in getCollect. If no row matches, nothing
     * is written and true is still returned.
     */
    public static synchronized boolean updateCollectDetail(Context context, int goodsid, String goodsName, String goodsPoster, double goodsPrice, int state, String collectDate) {
        ContentValues values = new ContentValues();
        values.put(CollectTable.ID, goodsid);
        values.put(CollectTable.NAME, goodsName);
        values.put(CollectTable.POSTER, goodsPoster);
        values.put(CollectTable.PRICE, goodsPrice);
        values.put(CollectTable.STATE, state);
        if (collectDate == null) collectDate = Utils.getDate();
        values.put(CollectTable.DATE, collectDate);
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            db.update(CollectTable.TABLE_NAME, values, CollectTable.ID + "=?", new String[]{goodsid + ""});
            db.close();

        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when any row has this goodsid, whatever its state. Only opening the database is
     * guarded by the catch.
     */
    public static synchronized boolean isCollect(Context context, int goodsid) {
        boolean isCollect = false;
        SQLiteDatabase db;
        try {
            db = SQLiteInstanceHelper.getInstance(context).getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        Cursor cursor = db.rawQuery("select * from " + CollectTable.TABLE_NAME + " where " + CollectTable.ID + "=?", new String[]{goodsid + ""});
        isCollect = cursor.moveToNext();
        cursor.close();
        db.close();
        return isCollect;
    }

    public static synchronized ArrayList<GoodsState> getCollect(Context context) {
        ArrayList<GoodsState> goodsStateList = new ArrayList<>();
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context).getReadableDatabase();
            // Sorts by state, then date, both descending: state 1 rows come before state 0 rows.
            // Within a state, the larger date text comes first, so newest-first holds only if
            // Utils.getDate text sorts chronologically.
            Cursor cursor = db.query(CollectTable.TABLE_NAME, null, null, null, null, null, CollectTable.STATE + " DESC," + CollectTable.DATE + " DESC");
            while (cursor.moveToNext()) {
                int goodsid = cursor.getInt(cursor.getColumnIndex(CollectTable.ID));
                String goodsName = cursor.getString(cursor.getColumnIndex(CollectTable.NAME));
                double price = cursor.getDouble(cursor.getColumnIndex(CollectTable.PRICE));
                String goodsPoster = cursor.getString(cursor.getColumnIndex(CollectTable.POSTER));
                int goodsState = cursor.getInt(cursor.getColumnIndex(CollectTable.STATE));
                String goodsDate = cursor.getString(cursor.getColumnIndex(CollectTable.DATE));
                GoodsState state = new GoodsState(goodsid, goodsName, goodsPoster, price, goodsState, goodsDate);
                goodsStateList.add(state);
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            // null signals a database error, whereas an empty table gives an empty list, so
            // callers must tell the two apart.
            return null;
        }
        return goodsStateList;

    }
}
