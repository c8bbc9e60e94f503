/*
 * Reacts to package install and removal broadcasts. For an installed package it takes the package
 * name from the intent data. When LimitCfg.isAppDone reports that package, it sets the app's
 * status to 1 and bumps the download count in LimitCfg. Removals are only logged.
 */
package com.fenvatia.android.bcr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.LimitCfg;

public class InstallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
            Debug.e("-------------------------"+intent.getAction());
        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))    
        {  
              String packageName=intent.getDataString();
              // Data has the form "package:a.b.c"; dropping the 8 characters of "package:" leaves
              // "a.b.c".
              packageName = packageName.substring(8);
       	   Debug.e("------android.intent.action.PACKAGE_ADDED------"+packageName);
              
              if(LimitCfg.isAppDone(context, packageName))//说明时刚刚从网上下载的
              {
                  LimitCfg.setAppStatus(context, packageName, 1);//设置应用的状态：打开
                  LimitCfg.addDownloadCount(context);//增加下载次数
              }
        }
        if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))    
        {  
       	   Debug.e("******android.intent.action.PACKAGE_REMOVED******");
        }
	}
}
