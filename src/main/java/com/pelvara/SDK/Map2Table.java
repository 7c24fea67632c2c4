/*
 * Builds SQLite statement text for a log's table and for its twin named with the "_ex" suffix,
 * chosen by isNormal. Both tables share one layout: an autoincrement id, a data VARCHAR(255)
 * column and an INTEGER time column. MapParse executes the strings it returns.
 */
package com.pelvara.SDK;

import com.pelvara.util.LogUtils;

/**
 * 该类是根据日志的logName生成执行的SQLITE语句
 */
public class Map2Table {
    static final String ROWNAME = "data";
    static final String TIME = "time";
    static final String ABNORMAL_POSTFIX = "_ex";
    public static String getCreateSql(String tbName, boolean isNormal){
        StringBuffer sb = new StringBuffer();
        if (!isNormal) {
            tbName = tbName +ABNORMAL_POSTFIX;
        }
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tbName).append("(")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(ROWNAME).append(" VARCHAR(255),").append(TIME).append(" INTEGER ")
                .append(");");
        return sb.toString();
    }

    public static String getInsertSql(String tbName, String data, boolean isNormal){
        // The timestamp is taken when the statement is built, not when it is executed.
        long time = System.currentTimeMillis();
        if (!isNormal) {
            tbName = tbName +ABNORMAL_POSTFIX;
        }

        // 转义单引号，避免数据破坏SQL语句
        String escaped = data == null ? null : data.replace("'", "''");
        // Both values are quoted. A null data produces the literal text 'null' inside the quotes.
        String res = "INSERT INTO "+ tbName + "("+ROWNAME+", time ) " +"VALUES ('" + escaped +"','"+ time +"');";
        LogUtils.d(" SQL: " +tbName +" : "+time);
        LogUtils.d(" SQL: " +res);
        return res;
    }

    public static String getRowname(){
        return ROWNAME;
    }
}
