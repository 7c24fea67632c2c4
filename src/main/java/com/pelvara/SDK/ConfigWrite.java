/*
 * Merges the given map into <sPath><logName>.properties and writes the whole file back. Existing
 * keys not in the map are kept, and keys in the map overwrite matching ones. Null arguments or a
 * write error return false.
 */
package com.pelvara.SDK;

import com.pelvara.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/*写入配置文件类*/
public class ConfigWrite {
    /*写入配置文件*/
	public boolean WriteProperties(String logName, Map map, String sPath){
		if(logName == null || sPath == null || map == null){
			LogUtils.e("Param Exist Null");
		    return false;
		}
		
		String name = sPath + logName + ".properties";
		File file = new File(name);
		Properties prop = new Properties();
	    InputStream fis = null;
	    // A missing file gets its parent directories created. An existing file that cannot be read
	    // is logged, and the write continues with whatever was loaded.
	    if (!file.exists()) {
	    	file.getParentFile().mkdirs();  
	    }else{
	    try
	    {
			fis = new BufferedInputStream(new FileInputStream(name));
			prop.load(fis);
	    }
	    catch (Exception ioe)
	    {
	      LogUtils.e("Read Exist " + name + " Failed:" + ioe.toString());
	    }
	    finally
	    {
	      if (fis != null) {
	        try {
	          fis.close();
	        }
	        catch (Exception e) {}
	      }
	    }
	    }
	    
	    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();  
	    while (it.hasNext())  
	    {  
	        Map.Entry<String, String> entry = it.next();  
	        prop.setProperty(entry.getKey(), entry.getValue());
	    } 
	    
	    OutputStream fos = null;
	    try
	    {
			fos = new FileOutputStream(name);
			// logName is written as the header comment of the stored file.
			prop.store(fos, logName);
		    fos.flush();
	    }
	    catch (Exception ioe)
	    {
	      LogUtils.e("Write New Config " + name + " Failed: " + ioe.toString());
	      return false;
	    }
	    finally
	    {
	      if (fos != null) {
	        try {
	          fos.close();
	        }
	        catch (Exception e) {}
	      }
	    }
		return true;
	}
}
