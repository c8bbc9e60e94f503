/*
 * Asks a remote server whether a newer build of this app exists, and fetches version descriptors.
 * checkUpdate reads the installed versionCode and compares it with a number that
 * getOnlineVersion(String) takes from a comma-separated text file. The other two methods each
 * download an XML descriptor and pass the stream to PullVersionParser to build a VersionEntity.
 * All methods are static, share no state, and make blocking HTTP calls.
 */
package com.fenvatia.aipim.m.other;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvatia.aipim.m.entity.VersionEntity;
import com.fenvatia.aipim.b.update.PullVersionParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	/**
	 * Returns true only when the installed code is strictly lower than the online one. Any failure
	 * returns false.
	 */
	public static boolean checkUpdate(Context context){
		boolean flag = false;
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			int versionCode = packageInfo.versionCode;
			// When the lookup returns null (HTTP error, I/O error, package not listed), parseInt
			// throws NumberFormatException, caught below. Example: installed 5 and online "7"
			// gives true; online "5" gives false.
			int onlineVersionCode = Integer.parseInt(getOnlineVersion(packageName));
			if(versionCode < onlineVersionCode){
				flag = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		} catch (NumberFormatException e) {
			
		}
		return flag;
	}
	
	private static String getOnlineVersion(String packageName){
		String retPackageVersion = null;
		String allVersionCode = "";
		URL url;
		try {
			url = new URL(UrlUtil.server("http://www.vendor.example/publicfiles/versionCode.txt"));
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// 建立连接
			httpConn.setConnectTimeout(30000);
			// 读取请求状态，出错时不读取内容
	        if (httpConn.getResponseCode() >= 400)
	        {
	            // Any status of 400 or above ends the lookup with null before the body is read.
	            return retPackageVersion;
	        }
			// 连接并读取数据
			BufferedReader bufReader = null;
			InputStreamReader inStreamReader = null;
			inStreamReader = new InputStreamReader(httpConn.getInputStream());
			bufReader = new BufferedReader(inStreamReader);
			String line = null;
			// 按行读取文本数据
			try {
				while((line = bufReader.readLine()) != null){
					// Lines are joined with no separator, so the file is treated as one
					// comma-separated stream.
					allVersionCode += line;
				}
			} finally {
				bufReader.close();
			}
		} catch (IOException e) {
			return retPackageVersion;
		}
		if(allVersionCode.length() > 0){
			// 分割所有序列：包名后面紧跟其版本号
			String[] versionCode = allVersionCode.split(",");
			// Stopping at length - 1 keeps i + 1 in bounds; a name in the last slot has no version
			// and yields null. Example: "a.b,3,c.d,9" with "c.d" returns "9".
			for(int i = 0; i < versionCode.length - 1; i ++){
				if(versionCode[i].equals(packageName)){
					retPackageVersion = versionCode[i+1];
					break;
				}
			}
		}
		return retPackageVersion;
	}
	
	/** 
     * 获取最新版本app的信息
     * 
     * @return 版本信息，出错时为null
     */  
    public static VersionEntity getOnlineVersion()
    {  
        InputStream is = null;  
        VersionEntity versionEntity = null;
        try  
        {  
            // Any exception is printed and returns null; finally closes the stream on both paths.
            URL url = new URL(UrlUtil.server("http://www.vendor.example/publicfiles/ymUpgrade/dms/com.ym.dms/ymupgrade.xml"));  
            // 建立连接  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            conn.setConnectTimeout(30000);  
            // 获取请求内容  
            is = conn.getInputStream();  
            PullVersionParser v = new PullVersionParser();  
            versionEntity = v.parse(is);  
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();  
            return null;  
        } finally{  
            // is is still null if the failure came before getInputStream, so the close is skipped.
            if(is != null){  
                try {  
                    is.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        } 
        
        return versionEntity;
    }
	
	/**
	 * Fetches a different descriptor. An IOException is swallowed silently while other exceptions
	 * are printed, and both cases return null.
	 */
	public static VersionEntity getVersionEntity()
	{
		VersionEntity versionEntity = null; 
		try {
			URL url = new URL(UrlUtil.server("http://www.vendor.example/publicfiles/ymUpgrade/scancard/scan.bcr.ch/ymupgrade_new.xml"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);  
			InputStream is = conn.getInputStream();  
			try {
				PullVersionParser v = new PullVersionParser();  
				versionEntity = v.parse(is);  
			} finally {
				// Closes the stream even when parse throws, before the outer catch runs.
				is.close();
			}
		} catch (IOException e) {
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionEntity;
	}
}
