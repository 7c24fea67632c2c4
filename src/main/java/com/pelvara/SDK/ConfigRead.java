/*
 * Loads <sPath><logName>.properties into a plain HashMap of its keys and values. It returns an
 * empty map when either argument is null or reading fails, so callers can test isEmpty instead of
 * null.
 */
package com.pelvara.SDK;

import com.pelvara.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*读取配置文件类*/
public class ConfigRead {

	/*读取配置文件*/
	@SuppressWarnings("rawtypes")
	public Map ReadProperties(String logName, String sPath){
		if(logName == null || sPath == null){
			return Collections.emptyMap();
		}
		// For example, sPath /data/data/p/SDKconf/ with logName ComFields reads
		// /data/data/p/SDKconf/ComFields.properties.
		String name = sPath + logName + ".properties";
		
		Properties prop = new Properties();
	    InputStream fis = null;
	    try
	    {
			fis = new BufferedInputStream(new FileInputStream(name));
			prop.load(fis);
			return new HashMap(prop);
			
	    }
	    catch (IOException ioe)
	    {
	      LogUtils.e("read prop " + logName + " Fail:" + ioe.toString());
	      return Collections.emptyMap();
	    }
	    finally
	    {
	      if (fis != null) {
	        try {
	          fis.close();
	        }
	        catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	}
}
