/*
 * Wraps one process-wide SQLiteOpenHelper for a database named "default.db" at schema version 3,
 * handed out through getInstance. Callers must run init after getInstance. init makes sure the
 * cache directory exists, opens the database into sdb, points SQLite's temp_store_directory at
 * that directory, and runs VACUUM. Statements and queries then pass through execSQL or rawQuery,
 * which serialize calls on sdb with one lock. The query helpers read the first column of the first
 * row and turn errors into fixed fallback values.
 */
package com.pelvara.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * Single shared instance, created lazily under the object monitor.
     */
    private static SqliteHelper SH = null;
    private static Object object = new Object();

    private Context context;
    private SQLiteDatabase sdb;
    private String PATH;
    /**
     * Guards each execSQL and rawQuery call on sdb; it covers creating a cursor, not reading its
     * rows.
     */
    private Object lock = new Object();

    /**
     * The path is the temp/cache directory used by init, not where default.db is stored.
     */
    private SqliteHelper(String path, Context context) {
        super(context, "default.db", null, 3);
        this.PATH = path;
        this.context = context;
    }

    /**
     * Returns true once the directory exists, the database is open and the temp directory is set;
     * a failed VACUUM is only logged and does not change the result.
     */
    public boolean init() {
        boolean success = false;
        if (!createSqliteCachePath(PATH)) {
            LogUtils.e("Create Path:" + PATH + " Failed");
        } else {
            sdb = getReadableDatabase();
            if ((sdb == null) || (!sdb.isOpen())) {
                LogUtils.e("Create SqliteBase Failed");
            } else if (!assignCachePath()) {
                LogUtils.e("assignCachePath Failed");
            } else {
                if (!manualVacuum()) {
                    LogUtils.e("db vacuum failed");
                }
                success = true;
            }
        }

        return success;
    }

    /**
     * Only the first call's path and context are used; later arguments are ignored and init is not
     * run here.
     */
    public static SqliteHelper getInstance(String path, Context context) {
        synchronized (object) {
            if (SH == null) {
                SH = new SqliteHelper(path, context);
            }
        }

        return SH;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Needs sdb to be set, so it only succeeds after init has opened the database.
     */
    private boolean assignCachePath() {
        boolean success = false;

        if (sdb == null) {
            LogUtils.e("SqliteBase Is Not Init");
        } else {
            try {
                // PRAGMA values cannot be bound, so quotes in the path are escaped
                sdb.execSQL("PRAGMA temp_store_directory = '" + PATH.replace("'", "''") + "'");
                success = true;
            } catch (Exception e) {
                LogUtils.e("execSql assignCachePath[" + PATH + "] Failed:"
                        + e.toString());
            }
        }

        return success;
    }

    /**
     * No tables are created here; callers create them through createTB.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Handles three cases: a missing path is created with mkdirs, a plain file at the path is
     * deleted and then replaced by a directory, and an existing directory returns true at once.
     */
    public boolean createSqliteCachePath(String filePath) {
        boolean bSuc = false;
        File path = new File(filePath);
        try {
            if (!path.exists()) {
                LogUtils.i(path + "Not Exist");
                bSuc = path.mkdirs();
            } else if (path.isFile()) {
                LogUtils.i(path + "is File, Need To Delete");
                boolean resultDel = path.delete();
                if (!resultDel) {
                    LogUtils.e("Delete File " + path + " Failed");
                } else {
                    bSuc = path.mkdirs();
                }
            } else {
                bSuc = true;
            }
        } catch (Exception e) {
            LogUtils.e("CreateSqliteCachePath Failed:" + e.toString());
        }

        return bSuc;
    }

    /**
     * createTB, insert and delete all run the given SQL unchanged; the method name does not limit
     * the statement kind.
     */
    public boolean createTB(String tb) {
        return execSQL(tb);
    }

    public boolean insert(String tb) {
        return execSQL(tb);
    }

    public boolean delete(String tb) {
        return execSQL(tb);
    }

    public boolean manualVacuum() {
        return execSQL("vacuum");
    }

    /**
     * Before init sdb is null; the resulting exception is caught, and like any SQL error it
     * returns false without logging.
     */
    public boolean execSQL(String sql) {
        boolean success = true;

        try {
            synchronized (lock) {
                sdb.execSQL(sql);
            }
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Returns null on error. Otherwise the caller owns the cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor c = null;
        try {
            synchronized (lock) {
                c = sdb.rawQuery(sql, selectionArgs);
            }
        } catch (Exception e) {
            LogUtils.e("db error:" + e.toString());
        }

        return c;
    }

    /**
     * Returns the first column of the first row as a long. No cursor or no rows gives the current
     * time in milliseconds, and an exception gives 0.
     */
    public long getParamIn(String sql) {
        long reValue = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (null == cursor) {
                reValue = System.currentTimeMillis();
                return reValue;
            }
            if (cursor.getCount() == 0) {
                reValue = System.currentTimeMillis();
                return reValue;
            }
            cursor.moveToFirst();
            reValue = cursor.getLong(0);
            return reValue;
        } catch (Exception e) {
            e.printStackTrace();
            return reValue;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Every failure case, including no cursor, no rows or an exception, returns 0.
     */
    public int getParamCount(String sql) {
        int reValue = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (null == cursor || cursor.getCount() == 0) {
                return reValue;
            }
            cursor.moveToFirst();
            reValue = cursor.getInt(0);
            return reValue;
        } catch (Exception e) {
            e.printStackTrace();
            return reValue;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Falls back to "-1". A NULL value makes getString return null, so toString throws, and the
     * catch also returns "-1".
     */
    public String getParamStr(String sql) {
        String reValue = "-1";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (null == cursor) {
                return reValue;
            }
            if (cursor.getCount() == 0) {
                return reValue;
            }
            cursor.moveToFirst();
            reValue = cursor.getString(0).toString();
            return reValue;
        } catch (Exception e) {
            e.printStackTrace();
            return reValue;
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Collects the column named key from every row. Starting before the first row, moveToNext
     * visits row 0 first. If an exception occurs mid-loop, the rows gathered so far are returned.
     */
    public List<String> execQuery(String key, String sql) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (cursor == null) {
                return list;
            }
            if (cursor.getCount() == 0) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(key)));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * True if any sqlite_master entry has this name, so an index, view or trigger with that name
     * also counts. The name is bound as a parameter, so no quoting is needed.
     */
    public boolean exits(String tableName) {
        boolean reValue = false;
        Cursor cursor = null;
        String sql = "select * from sqlite_master where name=?";
        try {
            cursor = rawQuery(sql, new String[]{tableName});
            if (cursor == null) {
                reValue = false;
            } else if (cursor.getCount() == 0) {
                reValue = false;
            } else {
                reValue = true;
            }

            return reValue;

        } catch (Exception e) {
            e.printStackTrace();
            return reValue;
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    private boolean getAutoVacuum(SQLiteDatabase sdb) {
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = rawQuery("pragma auto_vacuum = FULL", null);
            if (cursor == null) {
                return result;
            }

            if (cursor.getCount() != 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Measures default.db in the app's standard database directory from the Context, not under
     * PATH; File.length gives 0 if the file is absent.
     */
    public long getDatabaseSize() {
        File file = context.getDatabasePath("default.db");
        return file.length();
    }

}
