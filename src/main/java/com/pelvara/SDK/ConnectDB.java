/*
 * Wraps SqliteHelper by building SQL text for table creation, inserts, counts, queries by time and
 * trimming. Each table is read through its id, time and data columns.
 */
package com.pelvara.SDK;

import android.content.Context;

import com.pelvara.util.SqliteHelper;

import java.util.List;

/* 操作Sqlite类 */
public class ConnectDB {

	private SqliteHelper sqliteHelper;
	private String baseUrl = "";

	public ConnectDB(String path, Context con) {
		sqliteHelper = SqliteHelper.getInstance(path, con);
		baseUrl = path;
	}

	public boolean init() {
		if (sqliteHelper != null) {
			return sqliteHelper.init();
		}
		return false;
	}

	/* 获取数据库大小 */
	public long getSize() {
		long size = 0;
		try {
			size = sqliteHelper.getDatabaseSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/* 建表 */
	public boolean initTable(String sql) throws Exception {
		return sqliteHelper.createTB(sql);
	}

	/* 数据库操作 */
	public boolean insert(String sql) {
		return sqliteHelper.insert(sql);
	}

	/* 批量插入 */
	public void batch(String tbName, String[] key, String[][] data)
			throws Exception {
		if (data == null)
			throw new Exception("data is null");
		// data[0] fixes the expected column count. An empty data array fails here with an index
		// error rather than the message below.
		if (key.length != data[0].length)
			throw new Exception("key size not suitable for data");
		StringBuffer keys = new StringBuffer("(");
		StringBuffer vals = new StringBuffer();
		for (String k : key) {
			keys.append(k);
			keys.append(",");
		}
		keys.deleteCharAt(keys.length() - 1);
		keys.append(")");
		for (int i = 0; i < data.length; i++) {
			vals.append("(");
			for (int j = 0; j < key.length; j++) {
				/* 单引号转义 */
				vals.append("'" + String.valueOf(data[i][j]).replace("'", "''") + "'");
				vals.append(",");
			}
			vals.deleteCharAt(vals.length() - 1);
			vals.append(")");
			vals.append(",");
		}
		// Removes the trailing comma after the last row group so that several rows form one
		// multi-row insert.
		vals.deleteCharAt(vals.length() - 1);
		String sql = "insert into " + tbName + keys + " values " + vals;
		sqliteHelper.execSQL(sql);
	}

	/* 查询表数据条数 */
	public int tableCount(String tableName) {
		String sql = "select count(id) from " + tableName;
		return sqliteHelper.getParamCount(sql);
	}

	/* 判断数据库表是否存在 */
	public boolean exist(String table) {
		return sqliteHelper.exits(table);
	}

	/* 获取最后一条数据 */
	public String getLastRow(String tableName) {
		String sql = "select data from " + tableName + " where id = (Select MAX(id) from "
				+ tableName + ")";
		return sqliteHelper.getParamStr(sql);
	}
	
	/* 第一条数据时间 */
	public long getFirstRow(String tableName) {
		String sql = "select time from " + tableName + " limit 1 ;";
		return sqliteHelper.getParamIn(sql);
	}
	
	/* 查询指定时间之前的数据 */
	public List<String> getAllRows(String tableName, long deltime) {
		String sql = "select data from " + tableName + " where time < '" + deltime + "';";
		return sqliteHelper.execQuery("data", sql);
	}
	
	/* 查询所有数据 */
	public List<String> getRows(String tableName) {
		String sql = "select data from " + tableName + " ;";
		return sqliteHelper.execQuery("data", sql);
	}

	/* 查询所有表名 */
	public List<String> getExNames() {
		String sql = "SELECT name FROM sqlite_master;";
		return sqliteHelper.execQuery("name", sql);
	}

	/* 删除前n条数据并返回删除条数 */
	public int deleteRows(String tableName, int n) {
		// Deletes the n rows with the lowest ids, meaning the oldest inserted. The requested n is
		// returned even if fewer rows existed, and 0 is returned when the delete reports failure.
		String sql1 = "delete from " + tableName + " where id in " + "(select id from " + tableName + " order by id limit " + n + ") ;";
		if(!sqliteHelper.delete(sql1)){
			n = 0;
		}
		return n;
	}
	
	public int halfTable(String tableName){
		// Integer division rounds down: 7 rows delete 3, and 1 row deletes none.
		int count = tableCount(tableName);
		return deleteRows(tableName, count / 2);
	}
	
	/* 删除指定时间之前的数据 */
	public void deleteTable(String tableName, long deltime) {
		// time is compared against the quoted deltime, and rows strictly older than deltime are
		// removed.
		String sql = "delete from " + tableName + " where time < '" + deltime + "' ;";
		sqliteHelper.delete(sql);
	}
	
	/* 删除表内所有数据 */
	public void deleteTableAllData(String tableName) {
		String sql = "delete from " + tableName + " ;";
		sqliteHelper.delete(sql);
	}

	/* 关闭 */
	public void Closetable() {
		sqliteHelper.close();
	}

	
}
