/*
 * Reports whether the device has any network connection. It asks the system connectivity service
 * for every known network and returns true as soon as one of them is in the CONNECTED state, and
 * false otherwise.
 */
package com.ixletra.singlepim;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	
     /** 
      * 判断当前网络是否可用 
      * @return 
      */  
     public static boolean isNetworkAvailable(Activity activity) {   
         boolean mark = false;
    	 Context context = activity.getApplicationContext();   
          // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）   
          ConnectivityManager connectivity = (ConnectivityManager) context   
                  .getSystemService(Context.CONNECTIVITY_SERVICE);
          // If there is no connectivity service, or it lists no networks, mark stays false.
          if (connectivity != null) {   
	         // 获取所有网络连接的信息   
	         NetworkInfo[] info = connectivity.getAllNetworkInfo();
	         if (info != null&&info.length > 0) {   
	             for (int i = 0; i < info.length; i++) { 
	            	 // Each network's index, state and type name are printed to standard output as
	            	 // it is checked, so networks after the first connected one are never printed.
	            	 System.out.println(i+"===状态==="+info[i].getState()); 
	            	 System.out.println(i+"===类型==="+info[i].getTypeName());
	                 // 判断当前网络状态是否为连接状态   
	                 if (info[i].getState() == NetworkInfo.State.CONNECTED) {   
	                	 mark = true;
	                     break;
	                 }
	             }
	         }
         }
         return mark;   
     }  

}
