/*
 * Stores log records in SQLite through a process-wide singleton whose state is entirely static.
 * That state is a rule per log name, cached row counts per table, a first-time stamp per table and
 * the last data string written to each table. setDBPath must be called first. updateRule registers
 * a rule, creates the tables and, when the rule is valid, moves rows from the "_ex" table into the
 * normal one. addToSqlite picks the normal or "_ex" table by rule, skips a record equal to the
 * last one written, trims the table when it passes MAX_COUNT and inserts. createLogData reads rows
 * back as newline-joined text, and deleteAllData clears a table and resets its caches.
 */
package com.pelvara.SDK;

import android.content.Context;

import com.pelvara.util.LogUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 *  MapParse 负责插入数据库（Map信息）
 */

public class MapParse {

    private static ConnectDB DB;
    /**
     * Keyed by log name without the "_ex" suffix.
     */
    private static Map<String, String[]> m_rules = new ConcurrentHashMap<String, String[]>();
    /**
     * Keyed by the real table name, including any "_ex" suffix. The value -1 means counting
     * failed.
     */
    private static Map<String, Integer> m_tableCounts = new ConcurrentHashMap<String, Integer>();
    private static Map<String , String> m_tableFirstTime = new ConcurrentHashMap<String,String>();
    /**
     * Holds the last data string written per table. Only the next record is compared with it, so
     * only back-to-back duplicates are dropped.
     */
    private static Map<String,String> m_tableLastestData = new ConcurrentHashMap<String,String>();

    private static String m_div = "|";
    private static String ABNORMAL_POSTFIX = "_ex";

    /**
     * Row limit per table before trimming; setThreadCount changes it for all callers.
     */
    private static int MAX_COUNT = 500;
    private static  int DEL_COUNT = 200;
    private MapParse() {

    }
    private static MapParse MP = null;

    /**
     * Double-checked creation. All state is static, so the instance only gives access to the
     * synchronized instance methods.
     */
    public static MapParse getInstance() {
        if (MP == null) {
            synchronized (MapParse.class) {
                if (MP == null) {
                    MP = new MapParse();
                }
            }
        }
        return MP;

    }
    /** 设得数据上限与最大删除数量*/
    public void setThreadCount(int max_count, int del_count) {
        MAX_COUNT = max_count;
        DEL_COUNT = del_count;
    }

    /**启用数据库*/
    public boolean setDBPath(String path, Context context) {
        // Each call replaces the connection used by every static and instance method.
        DB = new ConnectDB(path, context);
        return DB.init();
    }

    /**多线程情况下数据表的初始化*/
    public synchronized void initTableCounts(List<String> uploadTables) {
        for (String table : uploadTables) {
            setM_tableCounts(table, getNormTableCount(table));
        }
    }

    /** 当有新的配置就更新*/
    public void updateRule(String key, String[] value) {
        // The rule is stored before the tables are created, so addToSqlite sees it right away.
        m_rules.put(key, value);
        if (!createSqliteTable(key)) {
            LogUtils.e("Create Table "+key+" Fail");
            SDKClient.setStatus(false);
        }

        // The rule is treated as invalid when it is null, when its first element is "-1" or "-2",
        // or when no keys follow index rule[0]. For example, ["2","x","y"] has length 3, which is
        // not greater than 3, so it is invalid.
        if(value==null||"-1".equals(value[0])||"-2".equals(value[0])||!(value.length > Integer.parseInt(value[0])+1))
        {
            String useLogname = key + ABNORMAL_POSTFIX;
            setM_tableCounts(useLogname, getNormTableCount(useLogname));
        }
        else {
            // Migration runs before the count refresh, so the cached count includes the moved
            // rows.
            convertAbnormalTable(key,value) ;
            setM_tableFirstTime(key,Long.toString(System.currentTimeMillis()));
            setM_tableCounts(key, getNormTableCount(key));
        }
    }

    /**
     * 根据log构建数据表
     * @param tbName logName
     * @return true 创建表成功
     * false 创建表失败
     */
    public boolean createSqliteTable(String tbName){

        try {

            if (DB != null) {
                String sql = Map2Table.getCreateSql(tbName, true);
                if (!DB.initTable(sql)) {
                    LogUtils.e("Create Normal Table ["+tbName+"] Failed");
                }
                sql = Map2Table.getCreateSql(tbName, false);
                if (!DB.initTable(sql)) {
                    LogUtils.e("Create UnNormal Table ["+tbName+"] Failed");
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(" DB：create tb E:"+e.toString());
            return false;
        }
    }

    /**
     * 返回该table中日志数据最早的时间戳
     * @param tbName 日志
     * @return 该table中日志数据最早的时间戳
     */
    public synchronized long getFirstRowTime(String tbName){
        long startStamp = DB.getFirstRow(tbName);
        LogUtils.d(" DB："  + tbName + " 1rst w time: " + startStamp);
        return startStamp ;
    }

    /**
     *  @param map 日志
     * @param tbName 表名
     * @return true
     * false
     */
    public synchronized boolean addToSqlite(Map<String, String> map, String tbName){
        int tableNum ;
        String useLogName ;
        String[] value ;

        if (!createSqliteTable(tbName)) {
            LogUtils.e("Create Table["+tbName+"] Fail");
            return false;
        }

        value = m_rules.get(tbName);
        String logData ;
        String sql ;
        //生成对应的sql语句
        if (value== null || value.length == 0 ||"-1".equals(value[0])||"-2".equals(value[0])|| !(value.length > Integer.parseInt(value[0])+1 )) {
            useLogName = tbName + ABNORMAL_POSTFIX;
            logData = Map2String.map2String(map);
            if (logData == null) {
                LogUtils.e(useLogName+ " map2String Fail");
                return false;
            }
            else {
                if(m_tableLastestData.containsKey(useLogName)&&m_tableLastestData.get(useLogName).equals(logData))
                {
                    // A duplicate counts as success even though nothing is written.
                    return true;

                }
            }
            // The plain tbName is passed; getInsertSql adds the "_ex" suffix itself.
            sql = Map2Table.getInsertSql(tbName, logData, false);

        }
        else{
            useLogName = tbName ;
            logData = Map2String.map2String(map, value, m_div);
            if (logData == null || "".equals(logData)) {
                LogUtils.e(useLogName+ " map2String Fail");
                return false;
            }
            else{
                if(m_tableLastestData.containsKey(useLogName)&&m_tableLastestData.get(useLogName).equals(logData))
                {

                    LogUtils.d("no need to deal the same log");
                    return true;
                }

            }
            sql = Map2Table.getInsertSql(tbName, logData, true);
        }


        // The cached count is refreshed from the database only once it exceeds MAX_COUNT.
        tableNum = getM_tableCounts(useLogName);
        if (tableNum == -1) {
            LogUtils.e("getTableNum Error");
            return false;
        } else {
            // Includes the row about to be inserted.
            tableNum = tableNum+1;

            LogUtils.d(useLogName + " size: " + tableNum);
            if ( tableNum > MAX_COUNT) {
                tableNum = getNormTableCount(useLogName);
                if (tableNum > MAX_COUNT) {
                    int oldNum = tableNum;
                    // delCount 要删掉的条数
                    int delCount = oldNum - MAX_COUNT*3/5;
                    int returnDel = DB.deleteRows(useLogName, delCount);
                    LogUtils.d(useLogName + "delete size: " + delCount);

                    // Uses the number deleteRows reports rather than delCount.
                    tableNum = oldNum - returnDel;
                    LogUtils.d( " DB："+ tbName + " data roll back ! ! !" );


                }
            }
            if (!DB.insert(sql)) {
                LogUtils.e("Insert Failed");
                return false;
            } else {
                // The duplicate cache and the count are updated only after a successful insert.
                m_tableLastestData.put(useLogName,logData);
                setM_tableCounts(useLogName, tableNum);
                return true;

            }
        }

    }



    /**
     * 将异常表中的数据转化为正常表
     * @param tbName
     * @param rule
     */
    private void convertAbnormalTable(String tbName,String[] rule){
        // Reads the "_ex" rows as JSON strings and rebuilds each one as a rule-ordered '|'-joined
        // string. It writes them in one batch to the normal table and then empties the "_ex"
        // table.
        LogUtils.d(" start convert ");
        String tbNameUN ;
        List<String> ls;

        tbNameUN = tbName + ABNORMAL_POSTFIX;

        ls = DB.getRows(tbNameUN) ;

        if (ls == null || ls.size() == 0) {
            return ;
        }
        int[] dateLength = { ls.size(),2};
        String collect_time = Long.toString(System.currentTimeMillis());
        // The array is sized for every row. Rows that fail to parse are skipped, and copyOf later
        // cuts the array down to the rows actually filled.
        String[][] data = (String[][]) Array.newInstance(String.class, dateLength);
        int i = 0 ;
        JSONObject jso ;
        for (String str : ls) {
            try {
                jso = new JSONObject(str);
            } catch (Exception e) {
                LogUtils.e("Create Json From["+str+"] Failed:" + e.toString());
                continue;
            }
            StringBuffer tmp = new StringBuffer();
            for (int j = Integer.parseInt(rule[0]) + 1; j < rule.length; j++) {
                // A missing or JSON-null key becomes the text "null", unlike map2String, which
                // writes an empty column.
                if (jso.isNull(rule[j])) {
                    tmp.append("null");
                    tmp.append(m_div);
                } else {
                    tmp.append(jso.opt(rule[j]).toString().replaceAll("[\\t\\n\\r]", "").replaceAll("\\|",""));
                    tmp.append(m_div);
                }
            }
            tmp.deleteCharAt(tmp.length() - 1);
            data[i][0]= tmp.toString() ;
            // Every migrated row gets the same timestamp, taken at the start of the migration.
            data[i][1] = collect_time;
            i++;
        }
        data = Arrays.copyOf(data, i);
        String[] col = { Map2Table.getRowname(), Map2Table.TIME };


        try {
            // The "_ex" table is emptied only if batch did not throw. Otherwise its rows stay and
            // are tried again on the next updateRule.
            DB.batch(tbName,col,data);
            DB.deleteTableAllData(tbName+ABNORMAL_POSTFIX);
            LogUtils.d(" DB：convert AbnormalData  Success" );
        } catch (Exception e) {
            LogUtils.e(" DB：convert AbnormalTable Error");
            e.printStackTrace();
        }

    }


    /**
     * 传入表名 删除劣于最早时间的数据
     * @param tbName  表名
     */
    public synchronized void deleteAllData(String tbName, long updateTs) throws Exception {
        // If deleteTable throws, the count and first-time caches are left unchanged.
        DB.deleteTable(tbName,updateTs);
        // After deletion, the count is set to 0 and the first-time stamp to now, without checking
        // which rows remain.
        setM_tableCounts(tbName,0);
        String current ;
        current = Long.toString(System.currentTimeMillis());
        setM_tableFirstTime(tbName,current);
    }

    /**
     * 获得该表的日志条数
     * @param tbName
     * @return 表中的日志条数，出错时返回-1
     */
    public static synchronized int getNormTableCount(String tbName){
        int sum = 0 ;
        try{
            sum = DB.tableCount(tbName);
        }
        catch (Exception e){
            LogUtils.e(" DB：get nor count E");
            e.printStackTrace();
            sum = -1 ;
        }
        return sum ;
    }

    /**
     * 返回传入时间打包到当前时间的日志
     * @param tbName 表名
     * @param time 时间
     * @return 按行拼接的日志字符串
     */
    public synchronized String createLogData(String tbName, long time) {
        StringBuffer sb = new StringBuffer();
        List<String> list = new ArrayList<String>();
        try {
            // On failure the list stays empty and the result is "".
            list = DB.getAllRows(tbName, time);
        } catch (Exception e) {
            LogUtils.e(" DB：get nor all rows count E");
            e.printStackTrace();
        }
        // Each row is followed by "\n", including the last one.
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            sb.append("\n");
        }
        String res = sb.toString();
        LogUtils.d(" createData " +tbName + " : "+ list.size());

        return res;
    }

    /**
     * 获得表的日志条数，如果缓存中没有，则从数据库查询
     * @param tbNameUN 表名
     * @return 表中的条数
     */
    public static synchronized int getM_tableCounts(String tbNameUN) {
        Integer countObj = m_tableCounts.get(tbNameUN);

        // A cache miss queries the database but does not store the result.
        if (countObj == null) {
            countObj = getNormTableCount(tbNameUN);
            return countObj;
        } else {
            return countObj.intValue();
        }
    }

    /**
     * 设置与表中的条数
     * @param tbName 表名
     * @param count 表中的条数
     */
    public static synchronized void setM_tableCounts(String tbName, int count) {
        m_tableCounts.put(tbName, count);
    }
    /**
     * 请求第一行的时间戳
     * @param tbNameUN 表名
     * @return 请求第一行的时间戳
     */
    public static synchronized long getM_tableFirstTime(String tbNameUN) {
        long startStamp;
        String findStartTime;
        findStartTime = m_tableFirstTime.get(tbNameUN);

        // On a miss the current time is stored, so later calls return that same stamp.
        if (findStartTime == null) {
            startStamp = System.currentTimeMillis();
            setM_tableFirstTime(tbNameUN,Long.toString(startStamp));
        } else {
            startStamp = Long.parseLong(findStartTime);
        }
        return startStamp;
    }

    /**
     * 设置表的第一行时间
     * @param tbName 表名
     * @param startTime 第一行的时间戳
     */

    public static synchronized void setM_tableFirstTime(String tbName, String startTime) {
        m_tableFirstTime.put(tbName, startTime);
    }

    /**
     *
     * @return 返回现有的EX表
     */
    public static synchronized List<String> getExistsExTableName(){
        List<String> lognameList = new ArrayList<String>();
        List<String> dbResult = DB.getExNames();

        for (int i = 0; i < dbResult.size(); i++) {
            int strLen = dbResult.get(i).length();
            // Keeps names whose last three characters equal "_ex" and removes that suffix; for
            // example, "login_ex" becomes "login".
            if (ABNORMAL_POSTFIX.equals(dbResult.get(i).substring(strLen-3,strLen))) {
                lognameList.add(dbResult.get(i).substring(0, strLen-3));
            }

        }
        return lognameList;
    }
}
