/*
 * Decides for each configured log name whether its stored rows are due for upload, packs them into
 * gzip-compressed Kryo-serialized LogData buffers, and sends them in one batch through the
 * KKClient singleton. After a send, the logs the server accepted have their rows deleted from
 * MapParse storage. setSUM must run before any packing, because getData refuses to build a buffer
 * while appName is null or empty. switchModel applies the per-log switch modes on each cycle.
 * sendAllData pushes every listed log that has rows, whatever its mode.
 */
package com.pelvara.SDK;

import com.pelvara.ThriftClient.KKClient;
import com.pelvara.common.beans.LogData;
import com.pelvara.common.beans.UploadResult;
import com.pelvara.util.GzipBytes;
import com.pelvara.util.KryoUtil;
import com.pelvara.util.LogUtils;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwitchUpModel {
	
	/**
	 * Lazily created singleton; getInstance builds it under lock so concurrent first callers share
	 * one instance.
	 */
	private static SwitchUpModel SUM = null;
	private static Object lock = new Object();
	private String appName;
	private Map<String, String> commonMap;
	
	private MapParse MP = MapParse.getInstance();
	private KKClient kkClient = KKClient.getInstance();
	/**
	 * Per-log flag for mode 3: true once a buffer was packed, reset to false when the server does
	 * not confirm that key, so the log is retried on the next cycle.
	 */
	private Map<String, Boolean> onceUploadMap = new ConcurrentHashMap<String, Boolean>();
	
	private SwitchUpModel(){
	}
	
	public static SwitchUpModel getInstance(){
		synchronized (lock) {
			if(SUM == null){
				SUM = new SwitchUpModel();
			}
		}
		return SUM;
	}
	
	public void setSUM(String appName,Map<String, String> commonMap){
		this.appName = appName;
		this.commonMap = commonMap;
	}
	
	/**
	 * Returns 0 when nothing was packed, otherwise the status from sendMapLog (0 all sent, 2
	 * timeout, 4 failure). delTime is read once, so packing and deletion in one cycle get the same
	 * timestamp.
	 */
	public int switchModel(Map<String, DataConfig> configDataMap){
		long delTime = System.currentTimeMillis();
		LogUtils.d(" log:  concurrent conf sum: "+ configDataMap.size());
		Map<String, ByteBuffer> dataCache = new HashMap<String, ByteBuffer>();
		
		for(String key : configDataMap.keySet()){
			DataConfig config = configDataMap.get(key);
			if(config!=null){
				int logStatus = config.getSwitchStatus();
				
				switch(logStatus){
				case 1 : 
					setDataMap(key, delTime, dataCache);					
					break;
				case 2 : 
					
					int tableCounts = MapParse.getM_tableCounts(key);
					// Count trigger, e.g. threshold 100 and 150 rows uploads; the break skips the
					// age check so a log is never packed twice.
					if(tableCounts > config.getThreshhold() && tableCounts >0){
						setDataMap(key, delTime, dataCache);		
						break;
					}
					
					long firstTime = MapParse.getM_tableFirstTime(key);
					long temp = delTime - firstTime;
					// Age trigger, e.g. threshTime 60000 with the first row 90000 ms old gives
					// temp 90000 > 60000 and uploads; firstTime 0 is skipped.
					if( temp > config.getThreshTime() && firstTime >0){
						setDataMap(key, delTime, dataCache);
					}
					break;
				case 3 : 
					// Mode 3 packs a log only while its flag is false; the stored value is
					// setDataMap's result, meaning packed, not yet confirmed.
					if(!onceUploadMap.containsKey(key)){
						onceUploadMap.put(key, false);
					}
					
					if(!onceUploadMap.get(key)){
						onceUploadMap.put(key, setDataMap(key, delTime, dataCache));
					}
					break;					
				default : break;
				}
				
				
			}	
		}
		
		int i = 0;
		if(dataCache.isEmpty()){
			// nothing to upload
		}else{
			LogUtils.d(" log: Start T ");
			UploadResult result= kkClient.sendMapLog(dataCache);				
			
			onSendFinish(result,delTime);
			for(String key : dataCache.keySet()){
				// A mode-3 key the server did not list (or no list at all) is reset to false so it
				// is packed again next cycle.
				if(onceUploadMap.containsKey(key) && (result.getUploadlist() == null || !result.getUploadlist().contains(key))){
					onceUploadMap.put(key, false);
				}
			}
			LogUtils.d(" log:  DMP clear");		
			i = result.getStatus();
		}
		return i;
			
	}
	
	/**
	 * Deletes stored rows for each key the server confirmed; an exception on one key is printed
	 * and the loop goes on to the rest.
	 */
	private void onSendFinish(UploadResult result, long delTime) {

		List<String> upload =  result.getUploadlist();
    	if(upload!=null){
    		for(int i=0;i<upload.size();i++){
    			try {
					MP.deleteAllData(upload.get(i), delTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
			LogUtils.d(" log: db clear");
    	}
		
	}

	/**
	 * Ensures the table exists first (a failure is only logged), then packs only when the row
	 * count is non-zero. Returns true only when a buffer was added to dataCache.
	 */
	public boolean setDataMap(String logName, long delTime, Map<String, ByteBuffer> dataCache){
		boolean found = false;
		try {
			MP.createSqliteTable(logName);
		} catch (Exception e) {
			LogUtils.d("DB", "C tb E");
			e.printStackTrace();
		}
		if(MapParse.getM_tableCounts(logName) != 0){
			ByteBuffer sendData = getData(logName, delTime);
			if(sendData != null){
				dataCache.put(logName, sendData);
				LogUtils.d("find data:"+logName +" "+ sendData.remaining());
				found = true;
			}else{
				LogUtils.e("getData Error");
			}
		}
		return found;
	}
	
	/**
	 * Returns null when the name is missing, appName is unset, MapParse yields no data,
	 * compression fails, or the compressed size reaches the limit; otherwise a buffer wrapping the
	 * gzip bytes.
	 */
	public ByteBuffer getData(String logName, long delTime){
		ByteBuffer sendData = null;
		
		if(logName==null || logName.isEmpty()){
			LogUtils.e(" LD: miss L name ");
		}else{
			try {
				// 封装logdata
				LogData logData = new LogData();
				//生成logdata—_logname
				logData.setLogName(logName);
				//通用字段
				logData.setCommonMap(commonMap);
				//设置写入日期
				Date date = new Date();
				// Write date uses the JVM's default time zone in yyyy-MM-dd form.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String time = format.format(date);
				logData.setWriteDate(time);
				logData.setAppName(this.appName);
				
				if(logData.getAppName() == null || logData.getAppName().isEmpty()){
					LogUtils.e("Find Null appName");
				}else{
					logData.setData(MP.createLogData(logName, delTime));
					if(logData.getData() == null || logData.getData().isEmpty()){
						LogUtils.e("Find EmptyData");
					}else{
						byte[] bytes = null;
						try {
							bytes = GzipBytes.compressToByte( KryoUtil.writeObject(logData));
						} catch (Exception e) {
							LogUtils.e("data compress error "+e);
							return sendData;
						}
						/* filter data over 1M  */
						if(bytes != null && bytes.length < 1048576){
							sendData = ByteBuffer.wrap(bytes);
						}else{
							LogUtils.e(logName+" Len: ["+ bytes.length+"] has E"); 
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(logName+" Encapsulation B E");
				e.printStackTrace();
			}
		}
		
		return sendData;
	}
	
	/**
	 * 清空所有本地数据
	 * @param lognamelist 当前日志配置文件中存在的日志名 
	 */
	public boolean sendAllData( List<String> lognamelist){
		
		// One timestamp for the whole flush, shared by packing and deletion as in switchModel.
		long delTime = System.currentTimeMillis();
		if(!lognamelist.isEmpty()){
			int listSize = lognamelist.size();
			Map<String, ByteBuffer> mdataMap = new ConcurrentHashMap<String, ByteBuffer>();
			
			for(int i=0;i<listSize;i++){
				
				// Logs with no rows are skipped without packing; the result is true whether or not
				// anything was sent.
				if(MapParse.getM_tableCounts(lognamelist.get(i))==0 ){
					LogUtils.d(" log: "+lognamelist.get(i) + " no data ");
				}else{
					ByteBuffer byteBuffer = getData(lognamelist.get(i), delTime);
					if(byteBuffer != null){
						mdataMap.put(lognamelist.get(i), byteBuffer);
						LogUtils.d(" log: " +lognamelist.get(i)+ " old immediate ");
					}
				}
				
			}
			if(!mdataMap.isEmpty()){
				LogUtils.d(" log: old Start T ");
				UploadResult result= kkClient.sendMapLog(mdataMap);
				onSendFinish(result,delTime);
				LogUtils.d(" log: old DMP clear");
			}
			
			
			
		}else{
			LogUtils.e(" log: no use conf");
		}
		return true;
	}
	
}
