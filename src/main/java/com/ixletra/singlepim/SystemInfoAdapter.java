/*
 * Gives the sync code device details: a device ID from TelephonyManager, a fixed user agent, a
 * device-ID-based serial with a version mark added, the current time in whole seconds, and a check
 * that the data partition has more than 1 MB free. The instance methods use the Context taken from
 * SyncOperater at construction time.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

public class SystemInfoAdapter {

	
	public static String VERSION_MARK = "U";
	public static String VERSION_MARK_SN = "18";
	
	public static int TRIALTIMES = 5;
	private Context mContext = null;
	
	/**
	 * The context is read only once, here, so this must be built after SyncManager.init has set
	 * SyncOperater.mContext. A null context makes getImei throw.
	 */
	public SystemInfoAdapter() {
		mContext = SyncOperater.mContext;
	}
	
    public String getImei() {
    	LogUtils.printWithSystemOut("getImei  Begin");

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// With no telephony service, or with a null or empty ID, a fixed all-zero ID is returned
		// instead.
		if (tm == null)
		{
			return "000000000000000";
		}
		else
		{
			String deviceid = tm.getDeviceId();
			
			if (deviceid == null || deviceid.length() <=0)
			{
				deviceid = "000000000000000";
			}
			
			return deviceid;
		}
	}
    
    public String getUseragent() {
    	LogUtils.printWithSystemOut("getUseragent  Begin");

		return "hc_syncml/1.1.2 android/2.x single/pim";
	}
	
    /**
     * Appends VERSION_MARK both to a real device ID and to the zero fallback, so the result always
     * ends with the current mark.
     */
    public static String getSerialNumber(Context mContext) {

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null)
		{
			return "000000000000000" + VERSION_MARK;
		}
		else
		{
			String deviceid = tm.getDeviceId();

			if (deviceid == null || deviceid.length() <=0)
			{
				deviceid = "000000000000000" + VERSION_MARK;
			}
			else
			{
				deviceid += VERSION_MARK;
			}

			return deviceid;
		}
	}
	
    public String getTime() {
    	LogUtils.printWithSystemOut("getTime  Begin");

    	
      	// Cuts the 13-digit millisecond count to its first ten digits, which gives whole seconds.
      	// For example, "1700000000123" becomes "1700000000".
      	String time = String.valueOf(System.currentTimeMillis());
    	
        return time.substring(0,10);
	}
    
	public static boolean checkDataDirectoryForSync()
	{    	
		File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
    	long matchSize = 1*1024*1024;
    	
        // The free space is compared with 1048576 bytes. For example, 256 blocks of 4096 bytes is
        // exactly 1048576 bytes, which counts as too little and returns false.
        if (availableBlocks * blockSize <= matchSize)
        {
        	LogUtils.printWithLogCat("checkDataDirectoryForSync", "DataDirectory<1M");
        	return false;
        }
        
        return true;
	}
}
