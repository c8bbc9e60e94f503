/*
 * Logs the current process's private dirty memory, in megabytes, to logcat with a position string
 * from the caller. get() lazily creates one shared instance bound to the first context passed in;
 * contexts passed later are ignored.
 */
package com.ixletra.singlepim;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class MemoryInfoTrace {
	private static MemoryInfoTrace memoryInfoTrace;	
	private ActivityManager activityManager;
	private int pid;
	
	public MemoryInfoTrace(){
		pid = -1;
	}
	
	public MemoryInfoTrace(Context mContext){
		pid = -1;
		//get ActivityManager object
		activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		pid = android.os.Process.myPid();
	}
	
	public static MemoryInfoTrace get(Context mContext) {
		if (memoryInfoTrace == null) {
			memoryInfoTrace = new MemoryInfoTrace(mContext);
		}
		return memoryInfoTrace;
	}
	
	
	public void printLimit() {
	}
	
	
	/**
	 * Print used memory
	 * @param positionDescribe position indication string
	 */
	public void printUsed(String positionDescribe) {
		// The no-argument constructor leaves activityManager null, so an instance built that way
		// logs nothing.
		if (activityManager != null) {
			Debug.MemoryInfo[] memoryInfoss = activityManager.getProcessMemoryInfo(new int[]{pid});				 			
		    // getTotalPrivateDirty is in kilobytes, so dividing by 1024 gives megabytes, e.g.
		    // 20480 becomes 20.0.
		    Log.w("MemoryInfo", "当前使用了 " +(memoryInfoss[0].getTotalPrivateDirty()/(float)1024)+"mb   "+positionDescribe);
		}
	}


}
