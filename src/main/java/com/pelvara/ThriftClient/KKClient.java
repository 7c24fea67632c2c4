/*
 * Singleton Thrift client for the log service, using framed transport and binary protocol over one
 * socket. Its synchronized methods open the shared transport when closed and close it again in
 * finally, so calls never overlap on the socket. sendMapLog uploads packed log buffers and reports
 * a status plus the accepted names. LoadConfig downloads gzip/Kryo-encoded AppConf, screens it by
 * length, checks its fields and token, maps each log's status through Switch, and writes one
 * properties section per log via ConfigWrite. checkDataMap and checkField validate buffers by
 * fully decoding them.
 */
package com.pelvara.ThriftClient;

import com.pelvara.SDK.ConfigWrite;
import com.pelvara.common.beans.LogData;
import com.pelvara.common.beans.UploadResult;
import com.pelvara.common.logservice.AppConf;
import com.pelvara.common.logservice.LogConf;
import com.pelvara.common.logservice.LogService;
import com.pelvara.util.GzipBytes;
import com.pelvara.util.KryoUtil;
import com.pelvara.util.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class KKClient {
	
	/**
	 * Service port and socket timeout in milliseconds used by the constructor.
	 */
	private static int PORT = 9900;	
	private static String domain = "logsvc.example";
	private static String webIP = "203.0.113.10";
	private static int clientTimeout = 60000;
	
	private static KKClient kkClient;
	private TTransport transport;
	
	private TProtocol protocol;
	private LogService.Client client;
	
	private String appName;
	private int cVersion;
	private static Object lock;
	/**
	 * Log name to its rule string, filled during a config download and returned as the live map by
	 * getAllConfMap.
	 */
	private Map<String,String> allConfMap = new HashMap<String, String>();
	
	static {
		try {
			// Resolved once at class load; if resolution fails, the literal address stays in
			// webIP.
			webIP = InetAddress.getByName(domain).getHostAddress();
			LogUtils.d("=== "+webIP);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			LogUtils.e("unknown host: "+e.getStackTrace());
		}catch(Exception e){
			LogUtils.e("unknown Exception: "+e.getStackTrace());
		}catch(Throwable e){
			LogUtils.e("unknown error: "+e.getStackTrace());
		}
		kkClient = null;
		// lock is set here, in the static block, so it exists before any getInstance call.
		lock = new Object();
	}

	private KKClient(){
		// Address and port are fixed at construction; a later change to webIP does not reach the
		// existing singleton.
		this.transport = new TFramedTransport(new TSocket(webIP, PORT,clientTimeout));
		this.protocol = new TBinaryProtocol(transport);
		this.client = new LogService.Client(protocol);
	}
	
	public static KKClient getInstance(){
		synchronized (lock) {
			if(kkClient == null){
				kkClient = new KKClient();
			}
		}
		return kkClient;
	}

	public String getAppName() {
		return appName;
	}
	
	/**
	 * Sends each entry in turn. Status stays 0 only if every send returns true; a false return or
	 * any non-timeout exception gives 4, and a transport timeout (Thrift type 3) gives 2. Example:
	 * a accepted, b rejected yields status 4 and list [a]. Keys accepted before an exception
	 * remain in the list.
	 */
	public synchronized UploadResult sendMapLog(Map<String, ByteBuffer> dataMap){
		int sendStatus = 0;
		UploadResult result = new UploadResult();
		List<String> list = new ArrayList<>();
		try {
			if(!transport.isOpen()){
				transport.open();
			}
			LogUtils.d("=== step1");
			for(String key : dataMap.keySet()){
				LogUtils.d("sLog " + key + " start");
				boolean b = client.sendLog(" ", 0, key, dataMap.get(key));
				if(b){
					list.add(key);
					LogUtils.d("sLog " + key + " success");
				}else{
					sendStatus = 4;
					LogUtils.d("sLog " + key + " fail");
				}
			}
			LogUtils.d(" === step2");
		} catch (TTransportException e) {			
			if(e.getType()==3){//time out
                sendStatus = 2;
			}else{
				sendStatus = 4;
			}
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "Connect to the server E");
		} catch (TApplicationException e) {
			sendStatus = 4;
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "info transfer E");			
		} catch (TException e) {
			sendStatus = 4;
			LogUtils.e(" === " +e.getMessage()+ "  transfer E");
		} catch (Exception e) {
			sendStatus = 4;
			LogUtils.e(" === " +e.getMessage()+ "  unkonw E");
		} finally{
			if(transport.isOpen()){
				transport.close();
			}
		}

		LogUtils.d(" === UpResult:"+sendStatus);
		result.setStatus(sendStatus);
		result.setUploadlist(list);
		
		return result;
	}

	/**
	 * Length screen: 0 means same version or no config, 1 means a token error, more than 20480 or
	 * at most 60 bytes is rejected, and anything else proceeds. Example: 500 bytes gives DOWN; 60
	 * gives FAIL.
	 */
	private EnumLoadConfig checkLength(int dataLength){

		if(dataLength == 0){
			LogUtils.d("AppConf version is same or no conf");			
			return EnumLoadConfig.LOAD_CONFIG_RESULT_NONEED_DOWN;
			
		}else if(dataLength == 1){
			LogUtils.d("App Token is error");			
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
			
		}else if(dataLength > 1024*20 || dataLength <= 60){//20K
			LogUtils.e(" Recv error conf Data ");
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
			
		}else{
			return EnumLoadConfig.LOAD_CONFIG_RESULT_DOWN;
		}
	}
	
	/**
	 * For a direct buffer, get advances its position; for a heap buffer, the bytes are copied from
	 * position without moving it.
	 */
	private EnumLoadConfig onDownConfSuccess(ByteBuffer clientData, String appToken, String pathConf) {
		
		int dataLength = clientData.remaining();
		byte[] bytes = new byte[dataLength];
		if(clientData.isDirect()){
			clientData.get(bytes, 0, dataLength);
		}else{
			System.arraycopy(clientData.array(), clientData.position(), bytes, 0, dataLength);
		}
		
		AppConf appConf = null;
		try {
			appConf = (AppConf) KryoUtil.readObject(GzipBytes.uncompress(bytes));
		} catch (Exception e) {
			LogUtils.e("app data parse error ");
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
		}
		
		if (appConf == null) {
			LogUtils.e("Get Null AppConf From Server Error");
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
		}
		
		// appStatus and threshMAX must be positive and the token and log map present before
		// anything is written.
		if (appConf.getAppStatus() <= 0 || appConf.getAppToken() == null
				|| appConf.getLogConf() == null || appConf.getThreshMAX() <= 0) {
			LogUtils.e("Get Null AppConf Fields From Server Error");
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
		}
		
		
		String app = appConf.getAppToken();
		// The token in the payload must equal the one requested, or nothing is stored.
		if(!app.equals(appToken)){
			LogUtils.e("GetAppConf["+app+"] From Server Error, supost to be "+appToken);
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;		
		}

		// appName and cVersion change only after every check passes.
		this.appName = app;
		this.cVersion = appConf.getSVersion();
		Map<String, String> verMap = new HashMap<>();
		verMap.put("cVersion", String.valueOf(cVersion));
		StringBuffer sb = new StringBuffer();

		String threshMax = String.valueOf(appConf.getThreshMAX());
		int AppStatus = appConf.getAppStatus();

		Map<String, LogConf> logConf = appConf.getLogConf();
		ConfigWrite configWrite = new ConfigWrite();
		if (logConf.isEmpty()) {
			return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;

		} else {
			for (Map.Entry<String, LogConf> entry : logConf.entrySet()) {
				LogConf lc = entry.getValue();
				// SwitchStatus is derived from app and log status, while LogStatus keeps the
				// server's raw value.
				int status = Switch(AppStatus, lc.getLogStatus());
				Map<String, String> map = new HashMap<>();
				// 输入到配置文件中
				map.put("AppName", app);
				map.put("LogName", entry.getKey());
				map.put("LogStatus", String.valueOf(lc.getLogStatus()));
				map.put("AppStatus", String.valueOf(AppStatus));
				map.put("Threshhold", String.valueOf(lc.getThreshNum()));
				map.put("ThreshTime", String.valueOf(lc.getThreshTime()));
				map.put("Rule", lc.getLogDefine());
				map.put("SwitchStatus", String.valueOf(status));
				map.put("threshMax", threshMax);

				sb.append(entry.getKey()+",");
				allConfMap.put(entry.getKey(), lc.getLogDefine());
				configWrite.WriteProperties(entry.getKey(), map, pathConf);
			}
			// Drops the trailing comma, e.g. logs A and B give "A,B"; ComFields is written only
			// when at least one name was added.
			if(sb.length() >1){
				sb.deleteCharAt(sb.length()-1);
				verMap.put("logName", sb.toString());
				configWrite.WriteProperties("ComFields", verMap, pathConf);
			}
		}
		return EnumLoadConfig.LOAD_CONFIG_RESULT_DOWN;
	}

	/**
	 * The transport is closed right after getConf, before parsing. A null reply is FAIL; a
	 * transport timeout returns TIMEOUT; every other exception falls through to FAIL.
	 */
	public synchronized EnumLoadConfig LoadConfig(String token, String logSavePath, String confSavePath, int cVersion){
		LogUtils.d("local cVersion : "+cVersion);
		try {
			LogUtils.d(" === try to load config ");
			if(!transport.isOpen()){
				transport.open();
			}
			ByteBuffer data = client.getConf(token, cVersion, "", 0);
			if(transport.isOpen()){
				transport.close();
			}
			if(data == null){
				return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
			}
			int dataLength = data.remaining();
			LogUtils.d("getConf:"+dataLength);
			EnumLoadConfig config = checkLength(dataLength);
			if(config != EnumLoadConfig.LOAD_CONFIG_RESULT_DOWN){
				return config;
			}
			return onDownConfSuccess(data, token, confSavePath);
		} catch (TTransportException e) {
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "Connect to the server E");
			if(e.getType()==3){//time out
				return EnumLoadConfig.LOAD_CONFIG_RESULT_TIMEOUT;
			}
		} catch (TApplicationException e) {
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "info transfer E");
		} catch (TException e) {
			LogUtils.e(" === " +e.getMessage()+ "  transfer E");
		} catch (Exception e) {
			LogUtils.e(" === " +e.getMessage()+ "  unkonw E");
		} finally{
			if(transport.isOpen()){
				transport.close();
				LogUtils.d(" === fin socket off ======= ");
			}
		}
		return EnumLoadConfig.LOAD_CONFIG_RESULT_FAIL;
	}


	/**
	 * App status overrides log status: 1 keeps the log status, 2 turns 1 into 2, 3 turns anything
	 * except 4 into 3, and any other app status gives 4. Example: app 3 and log 1 give 3.
	 */
	public int Switch(int appStatus, int logStatus) {
		// 上传方式（1 实时直传；2 切割切包传送；3 联网单次传送；4本地）
		int Status = 4;

		switch (appStatus) {
		case 1:
			Status = logStatus;
			break;
		case 2:
			if (logStatus == 1) {
				Status = 2;
			} else {
				Status = logStatus;
			}
			break;
		case 3:
			if (logStatus == 4) {
				Status = 4;
			} else {
				Status = 3;
			}
			break;
		default:
			break;
		}

		return Status;
	}
	
	public enum EnumLoadConfig {
		LOAD_CONFIG_RESULT_FAIL, LOAD_CONFIG_RESULT_NONEED_DOWN, LOAD_CONFIG_RESULT_DOWN, LOAD_CONFIG_RESULT_TIMEOUT
	}


	
	/**
	 * Collects the keys whose buffers pass checkField, keeping the map's iteration order.
	 */
	public List<String> checkDataMap(Map<String, ByteBuffer> dataMap){
		List<String> list = new ArrayList<String>();
		for(String key : dataMap.keySet()){
			if(checkField(dataMap.get(key))){
				list.add(key);
			}
		}
		return list;
	}
	
	/**
	 * True only when the length is strictly between 60 and 1048576 and the decoded LogData has app
	 * name, log name and data. Decoding a direct buffer consumes its remaining bytes.
	 */
	public boolean checkField(ByteBuffer clientData){
		boolean b = false;
		
		try {
				int dataLength = clientData.remaining();
				/* 过滤 数据长度,目前1M */
				if(dataLength <= 60 || dataLength >= 1024*1024){
					LogUtils.e(" LD : DHELength");
					
				}else{
					
					byte[] bytes = new byte[dataLength];
					if(clientData.isDirect()){
						clientData.get(bytes, 0, dataLength);
					}else{
						System.arraycopy(clientData.array(), clientData.position(), bytes, 0, dataLength);
					}
					
					LogData logDataTemp = (LogData) KryoUtil.readObject(GzipBytes.uncompress(bytes));	
					
					if(logDataTemp.getAppName() == null || "".equals(logDataTemp.getAppName())){
						LogUtils.e(" LD : Miss AppN");
						
					}else if(logDataTemp.getLogName() == null || "".equals(logDataTemp.getLogName())){
						LogUtils.e(" LD : Miss LN");
						
					}else if(logDataTemp.getData() == null || "".equals(logDataTemp.getData())) {
						LogUtils.e(" LD : Miss Data "+logDataTemp.getData()+"_");						
						
					}else{
						LogUtils.d(" LD : pass");
						b = true;
					}
				}
				
			} catch (Exception e) {
				// Decode failures, including a non-LogData payload, end up here and return false.
				LogUtils.e(" LD : other E "+e.toString());
			}
		return b;
	}	
	
	/**
	 * Single-log upload returning the server's answer, or false on any exception.
	 */
	public synchronized boolean sendLog(String logName, ByteBuffer clientData){
		boolean b = false;
		try {		
			if(!transport.isOpen()){
				transport.open();
			}
			LogUtils.d(" === ");
			b = client.sendLog(" ", 0, logName, clientData);
			LogUtils.d(" === ");
			if(transport.isOpen()){
				transport.close();
				LogUtils.d(" === off");
			}
			
			if(b){
				LogUtils.d(" === batch t 1");
			}else{
				LogUtils.d(" === batch t 0");
			}
			return b;
			
		} catch (TTransportException e) {
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "Connect to the server E");
		} catch (TApplicationException e) {
			LogUtils.e(" === " +e.getMessage()+" "+ e.getType() + "info transfer E");	
		} catch (TException e) {
			LogUtils.e(" === " +e.getMessage()+ "  transfer E");
		} catch (Exception e) {
		} finally{
			if(transport.isOpen()){
				transport.close();
			}
		}
		LogUtils.w(" === Single connect error");
		return b;
	}
	
	public Map<String,String> getAllConfMap(){
		return this.allConfMap;
	}
}
