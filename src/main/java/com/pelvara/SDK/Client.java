/*
 * Collects app log records into a bounded in-memory queue, and runs two background threads. One
 * thread drains the queue into SQLite through MapParse. The other loads remote configuration with
 * KKClient, reads the per-log property files and repeatedly asks SwitchUpModel whether to upload.
 * Paths, common fields, the loaded configs and the log-name list are shared between the threads
 * through static fields. The constructor and init must run before start, because init sets the
 * paths and common fields that both threads read.
 */
package com.pelvara.SDK;

import android.content.ContentResolver;
import android.content.Context;

import com.pelvara.ThriftClient.KKClient;
import com.pelvara.common.beans.LogElement;
import com.pelvara.util.ComFields;
import com.pelvara.util.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Client {
    
	private static Context context;
	private static ContentResolver contentResolver;
	
	/**
	 * Milliseconds the upload thread sleeps between checks. It is volatile so that a change made
	 * by setCheckTime on another thread is seen by the running upload loop.
	 */
	private static volatile long checkTime = 10000;
	private static String token;
	
	private static int cVersion = 0;
	
	/**
	 * Sits between sentLog callers and the SQLite writer thread and holds at most 100 pending
	 * records.
	 */
	private static LinkedBlockingQueue<LogElement> logQueue = new LinkedBlockingQueue<LogElement>(100);
	/*需要上传的全部日志文件名*/
	private static List<String> allLog = new LinkedList<String>();
	
	private static Map<String, Boolean> configStatusMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
	/*配置文件Map*/
	private static final Map<String, DataConfig> configDataMap = Collections.synchronizedMap(new HashMap<String, DataConfig>());
	/*系统参数Map*/
	private static final Map<String, String> commonMap = new HashMap<String, String>();
	
	private static String savePath;
	/*数据库存储文件夹位置*/
	private static String logSavePath;
	/*配置文件存储文件夹位置*/
	private static String confSavePath;
	
    private static MapParse mapParse = MapParse.getInstance();
	
    private Object sendSyn = new Object();
    
    
	/*Client类对象*/
	public Client(Context c, ContentResolver r, String t, boolean debug){
		LogUtils.setLogLevel(debug);
		context = c;
		contentResolver = r;
		token = t;
	}

	/*执行一些必要操作*/
	public boolean init(){
		boolean b = false;
		/* 初始化操作 */
	    try{
	    	String pm = context.getPackageName();

	    	// All paths come from the package name. For package p, the config directory is
	    	// /data/data/p/SDKconf/ and the database directory is /data/data/p/SDKconf/main/.
	    	savePath = "/data/data/" + pm;

			logSavePath = savePath + "/SDKconf/main/";
			confSavePath = savePath + "/SDKconf/";
	    	
	    	/*COMFields*/
	    	ComFields comFields = new ComFields(context, contentResolver,confSavePath);
	    	commonMap.put("sn", comFields.getSn());
	    	commonMap.put("open_id", comFields.getOpen_id());
	    	commonMap.put("app_version", comFields.getApp_version());
	    	LogUtils.d(" cVersion : " + cVersion);
	    	cVersion = comFields.getCVersion();
		}
		catch(Exception e){
			LogUtils.e("Client Init Failed: " + e.toString());
			return b;
		}
	    
	    // Returns true only when field collection succeeded and mapParse accepted the database
	    // path. An exception during field collection returns false before the path is set.
	    if(!mapParse.setDBPath(logSavePath, context)){
	    	LogUtils.e("mapParse setDBPath Falied");
	    }else{
	    	b = true;
	    }
	    
		return b;
	}
	
	/*启动上传服务，*/
	public void start(){
		/*启动两个线程*/
		/*start upload*/
		UploadStart();
		/*start data 2 sqlite*/
		add2SqliteStart();
	}	

	/*设置检查间隔*/
	public void setCheckTime(long i){
		// An interval under 3000 ms is only logged, and the previous interval stays in effect.
		if(i < 3000){
			LogUtils.d("Check Time < 3s");
		}else{
			checkTime = i;
		}
	}
	
	/*读取所有配置文件，并初始化*/
	public static boolean readAllConfig(){
		boolean readAllConfigBoolean = false;
		/*get all config files name*/
		ConfigRead cRead = new ConfigRead();
		// The list of log names comes from ComFields.properties in the config directory, under the
		// key logName.
		Map<String, String> pop = cRead.ReadProperties("ComFields", confSavePath);
		if(pop != null && !pop.isEmpty()){
			if(pop.containsKey("logName")){
				String logs = pop.get("logName");
				if(logs == null){
					LogUtils.e("read AllConfig and found it is null");
				}
				// With logName=a,b, both names go into allLog, and each name whose a.properties or
				// b.properties exists is loaded through configInit. An exception on one name is
				// logged and the loop moves on to the rest.
				if(logs.contains(",")){
					String[] lg = logs.split(",");
					for(int i = 0; i < lg.length; i++){
						String s = lg[i];
						allLog.add(s);
						try{
							File file = new File(confSavePath + s + ".properties");
							if(file.exists()){
								configInit(s);
								LogUtils.d("CT：" + s + "read p");
							}
						}
						catch(Exception e){
							LogUtils.d("CT： read p E" + s + e.toString());
						}
					}
				}else{
					try{
						File file = new File(confSavePath + logs + ".properties");
						if(file.exists()){
							configInit(logs);
							LogUtils.d("CT：" + logs + "read a p");
						}
					}
					catch(Exception e){
						LogUtils.d("CT： read p E" + logs + e.toString());
					}
				}
				// True once the logName key is present, whether or not each individual config
				// loaded.
				readAllConfigBoolean = true;
			}else{
				LogUtils.e("read AllConfig Failed donnot have names");
			}
		}else{
			LogUtils.e("readAllConfig Failed");
		}
		
		return readAllConfigBoolean;
	}

	/*添加日志到队列*/
	public boolean addFile(LogElement log){
		boolean b = false;
		try{
			// When the queue is full, the oldest record is dropped so that put does not wait. For
			// example, the 101st record pushes out the first.
			if(logQueue.remainingCapacity() == 0){
				logQueue.remove();
			}
			logQueue.put(log);
			LogUtils.d("logsize:" + logQueue.size());
			b = true;
		}catch(Exception e){
			LogUtils.e(" write into Queue E " + e.getStackTrace());
			b = false;
		}
		return b;
	}
	
	/*添加新配置文件到map*/
	public static void configInit(String log){
		DataConfig dc = new DataConfig(log, confSavePath);
		
		boolean b = dc.loadConf();
		/*读取成功，刷新config*/
		if(b){
			configDataMap.put(log, dc);
			mapParse.updateRule(log, dc.getRule());
			int threshMax = dc.getThreshMAX();
			LogUtils.d(" CT：thresh Max: " + threshMax);
			int threshCut = threshMax / 5;
			mapParse.setThreadCount(threshMax, threshCut);
		}else{
			/*读取失败，规则设为-1*/
			String[] rule = {"-1"};
			LogUtils.e("-rule: " + Arrays.toString(rule));
			// A failed load gives mapParse the rule "-1" and leaves configDataMap unchanged, so
			// the upload check skips this log.
			mapParse.updateRule(log, rule);
		}
		
		configStatusMap.put(log, true);
		return;
	}
	
	/*添加日志入队列*/
	public synchronized boolean sentLog(String log, Map<String, String> map){
		boolean b = false;
		if(log == null || log.isEmpty()){
			LogUtils.e(" log is Empty ");
		}
		else if(map == null || map.isEmpty()){
			LogUtils.e(" map is Empty ");
		} else{
			LogUtils.d("get " + log);
			LogElement le = new LogElement(log, map);
			addFile(le);
			b = true;
		}
			
		return b;
	}
	
	public void add2SqliteStart(){
		Thread threadMap = new Thread(new Runnable() {
			public void run() {
				runAdd2Sqlite();
			}
		}, "CT-put");
		threadMap.start();
	}
	
	/*不停太添加数据*/
	public static void runAdd2Sqlite(){
		LogElement le;
		while(true){
			try {
				// The timed poll wakes the thread at least every 10 s. Records with an empty name
				// or empty data are dropped, and any exception is swallowed so that the loop keeps
				// running.
				le = logQueue.poll(10, TimeUnit.SECONDS);
				if(le != null)
					if(le.getLogName() != null && !le.getLogName().isEmpty())
						if(!le.getData().isEmpty()){
							LogUtils.d("get log " + le.getLogName() + " from queue");
							mapParse.addToSqlite(le.getData(), le.getLogName());
						}
			} catch (Exception e) {
			}
		}
	}
	
	/*启动上传线程*/
	public void UploadStart(){
		Thread threadLoad = new Thread(new Runnable() {
			public void run() {
				runUpload();
			}
		}, "CT-get");
		threadLoad.start();
	}
	
	/*启动检查是否需要上传*/
	public static void runUpload(){
		/*load current config files to configData;*/
		KKClient kc = KKClient.getInstance();

    	KKClient.EnumLoadConfig loadConfigRresult = KKClient.EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;

		SwitchUpModel switchUpModel = SwitchUpModel.getInstance();

		switchUpModel.setSUM(token, commonMap);
	    
		// Index into checkNetTimeGap for extra back-off. A value of -1 or 0 adds no extra sleep.
		// For example, two timeouts in a row reach index 1, adding 30000 ms after checkTime, and
		// the index is capped at the last entry, 600000 ms.
		int checkTimeMark = -1;
		int[] checkNetTimeGap = {20000, 30000, 60000, 120000, 300000, 600000};
		int checkNetError;

		// The first pass skips sleeping, so the config load is tried as soon as the thread starts.
		boolean isBoot = true;
		while(true){
			try {

				if(!isBoot){
					Thread.sleep(checkTime);
					LogUtils.d(" CT：m line run ");
					if(checkTimeMark > 0){
						if(checkTimeMark >= checkNetTimeGap.length){
							checkTimeMark = checkNetTimeGap.length - 1;
						}
						Thread.sleep(checkNetTimeGap[checkTimeMark]);
					}
				}else{
					isBoot = false;
				}
				// A load is attempted only while the last result is FAIL; a timeout counts as
				// FAIL after lengthening the back-off.
				if(loadConfigRresult == KKClient.EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL){
					loadConfigRresult = kc.LoadConfig(token, logSavePath, confSavePath, cVersion);
					
					switch(loadConfigRresult){
					case LOAD_CONFIG_RESULT_TIMEOUT:
						checkTimeMark++;
						loadConfigRresult = KKClient.EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
						continue;
					case LOAD_CONFIG_RESULT_FAIL:
						checkTimeMark = -1;
						continue;
					// After either success result, the per-log configs are read and data already
					// stored is sent. Because a load is only tried while the result is FAIL, it is
					// not tried again after a success.
					case LOAD_CONFIG_RESULT_NONEED_DOWN:
					case LOAD_CONFIG_RESULT_DOWN:
						readAllConfig();
						uploadRemaningData();
						LogUtils.d("Load Config Success");
						break;
					default:
						break;
					}
				}
				if(!configDataMap.isEmpty()){
					LogUtils.d(" CT：m line check");
					checkNetError = switchUpModel.switchModel(configDataMap);
					// A result of 2 from switchModel is treated as a timeout: it lengthens the
					// back-off and skips the reset.
					if(checkNetError == 2){
						checkTimeMark++;
						LogUtils.d("Timeout Find");
						continue;
					}else{
						checkTimeMark = -1;
					}
				}
						
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the loop goes on.
				LogUtils.e(" CT：m line Interrupted");
				e.printStackTrace();
			}
		}
		
	}
	
	public static void uploadRemaningData(){
		SwitchUpModel switchUpModel = SwitchUpModel.getInstance();
		Map<String, String> cMap = new HashMap<String, String>();
		// commonMap is copied while holding its lock, and SwitchUpModel gets the copy rather than
		// the shared map.
		synchronized(commonMap){
			for (String key : commonMap.keySet()) {
				cMap.put(key, commonMap.get(key));
			}
		}
		LogUtils.d("commonMap : " + cMap.toString());
		switchUpModel.setSUM(token, cMap);
		
		switchUpModel.sendAllData(allLog);
	}
	
}
