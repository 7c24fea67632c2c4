/*
 * Maintains the watch-history table watchTb, which has one row per goodsid. The row's date column
 * holds a comma-separated list of timestamps, each a day part, a space and a time part. addWatch
 * creates a row with one timestamp, and updateWatchDetail prepends the current timestamp while
 * dropping earlier ones from the same day. getWatch first prunes expired timestamps and rows
 * through deleteOldData, then reads every row back. Locking is on the WatchSQLUtils class, either
 * through static synchronized or an explicit block, and an SQLiteException yields false or null.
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
import java.util.Arrays;
import java.util.Iterator;

public class WatchSQLUtils {

    /**
     * Inserts a row with a single timestamp. For a goodsid that already has a row, insert does not
     * replace it, so use updateWatchDetail in that case.
     */
    public static synchronized boolean addWatch(Context context, int goodsid, String goodsName, String goodsPoster, double goodsPrice) {

        ContentValues values = new ContentValues();
        values.put("goodsid", goodsid);
        values.put("goods_name", goodsName);
        values.put("goods_poster", goodsPoster);
        values.put("price", goodsPrice);
        values.put("date", Utils.getDate());
        try {
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            db.insert("watchTb", null, values);
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * If no row has this goodsid, the table is left unchanged and true is still returned, so the
     * row must first be created by addWatch.
     */
    public static synchronized boolean updateWatchDetail(Context context, int goodsid, String goodsName, String goodsPoster, double goodsPrice) {
        ContentValues values = new ContentValues();
        values.put("goodsid", goodsid);
        values.put("goods_name", goodsName);
        values.put("goods_poster", goodsPoster);
        values.put("price", goodsPrice);

        try {
            String date = Utils.getDate();
            // 当天日期，用于去掉同一天的旧记录
            String curDate = date.split(" ")[0];
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from watchTb where goodsid=?", new String[]{goodsid + ""});
            // Rebuilds the list newest first: the current timestamp, then the stored entries in
            // stored order, skipping empty ones and those whose day equals today. Example: stored
            // D1 a,D2 b with now D2 c gives D2 c,D1 a.
            if (cursor.moveToNext()) {
                String oldDate = cursor.getString(cursor.getColumnIndex("date"));
                ArrayList<String> oldDateList = new ArrayList<>(Arrays.asList(oldDate.split(",")));
                Iterator<String> iterator = oldDateList.iterator();
                while (iterator.hasNext()) {
                    String str = iterator.next();
                    if (str == null || str.equals(""))
                        continue;
                    String prevDate = str.split(" ")[0];
                    if (curDate.equals(prevDate)) {
                        iterator.remove();
                        continue;
                    }
                    date += "," + str;
                }
            }
            values.put("date", date);
            db.update("watchTb", values, "goodsid=?", new String[]{goodsid + ""});
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static synchronized boolean isWatch(Context context, int goodsid) {
        boolean isWatch = false;
        SQLiteDatabase db;
        try {
            db = SQLiteInstanceHelper.getInstance(context).getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        Cursor cursor = db.rawQuery("select * from watchTb where goodsid=?", new String[]{goodsid + ""});
        isWatch = cursor.moveToNext();
        cursor.close();
        db.close();
        return isWatch;

    }

    /**
     * deleteOldData runs before this method takes the lock. Rows come back in table order, not
     * sorted by date.
     */
    public static ArrayList<GoodsState> getWatch(Context context) {
        ArrayList<GoodsState> list = new ArrayList<>();
        deleteOldData(context);
        synchronized (WatchSQLUtils.class) {
            try {
                SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context).getReadableDatabase();
                Cursor cursor = db.query("watchTb", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int goodsid = cursor.getInt(cursor.getColumnIndex("goodsid"));
                    String goodsName = cursor.getString(cursor.getColumnIndex("goods_name"));
                    double price = cursor.getDouble(cursor.getColumnIndex("price"));
                    String goodsPoster = cursor.getString(cursor.getColumnIndex("goods_poster"));
                    String goodsDate = cursor.getString(cursor.getColumnIndex("date"));
                    GoodsState state = new GoodsState(goodsid, goodsName, goodsPoster, price, goodsDate);
                    list.add(state);
                }
                cursor.close();
                db.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            }
            return list;
        }

    }

    public static boolean deleteOldData(Context context) {
        synchronized (WatchSQLUtils.class) {
            try {
                updateOldWatch(context);
                // After updateOldWatch trims each list, this delete compares the whole date text
                // as a string against the cutoff from Utils.getBeforeDate(-30). For a list, the
                // first entry therefore decides.
                String expirationDate = Utils.getBeforeDate(-30);
                SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
                db.delete("watchTb", "date<?", new String[]{expirationDate});
                db.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Called from deleteOldData while the class lock is already held; Java monitors are reentrant,
     * so entering this synchronized method does not block.
     */
    private static synchronized boolean updateOldWatch(Context context) {

        try {
            String expirationDate = Utils.getBeforeDate(-30);
            SQLiteDatabase db = SQLiteInstanceHelper.getInstance(context.getApplicationContext()).getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from watchTb", null);
            while (cursor.moveToNext()) {
                String oldDate = cursor.getString(cursor.getColumnIndex("date"));
                String id = cursor.getString(cursor.getColumnIndex("goodsid"));
                ArrayList<String> oldDateList = new ArrayList<>(Arrays.asList(oldDate.split(",")));
                String newDate = null;
                boolean isHasOld = false;
                for (String str : oldDateList) {
                    String prevDate = str.split(" ")[0];
                    // An entry is kept only when its day part sorts strictly after the cutoff's
                    // day part as text. An entry on the cutoff day or earlier counts as expired.
                    // Example: with cutoff day C and entries A x,B y, where A is after C and B is
                    // not, newDate becomes A x and the row is updated.
                    int compare = expirationDate.split(" ")[0].compareTo(prevDate);
                    if (compare < 0) {
                        if (newDate == null) newDate = str;
                        else
                            newDate += "," + str;
                    } else {
                        isHasOld = true;
                    }
                }

                // Rows with nothing expired are left untouched; rows with nothing left are deleted.
                if (isHasOld && newDate == null) {
                    db.delete("watchTb", "goodsid=?", new String[]{id});
                } else if (isHasOld) {
                    ContentValues values = new ContentValues();
                    values.put("date", newDate);
                    db.update("watchTb", values, "goodsid=?", new String[]{id});
                }
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }
}
