/*
 * Reads and writes the sync client's small state files: anchors holding sync times, a contacts
 * log, a device-information text and a device-identifier file. They live in a per-account
 * directory inside the app's private files folder, and there are also helpers for external storage
 * and folder copying. getPath builds that directory from SyncOperater.mContext and the default
 * account's server host and username, creating it when missing. Every internal-storage read and
 * write calls getPath first, so SyncOperater.mContext must be set before any of them run. The
 * writers catch all exceptions and print the stack trace; those that return an int report failure
 * as -1.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FileAdapter {

	/**
	 * These names are resolved against the directory from getPath. The fields are public and not
	 * final, so any code can reassign them, and every later read or write then uses the new name.
	 */
	public static String  PIM_TIME_LOG = "PIM_TIME_LOG.txt";
	public static String  CONTACTSLOGFILE = "CTLogFile.txt";
	public static String  CTAnchorFile = "CTAchorFile.txt";
	public static String  CONTACTSDTDFILE = "Cntdevinfo.txt";
	public static String  PIMDEFAULTIMEI = "PimDefaultImei.txt";
	public static String  GroupAnchorFile = "groupAchorFile.txt";
	public static String  GroupLogFile = "groupLogFile.txt";

	
	/**
	 * Starts from the app's internal files directory and makes sure it ends in a slash. When a
	 * default account exists, it then appends the sync URL's host and the trimmed username through
	 * getOtherPath. Example: files directory /d/files, host h and user u give /d/files/h/u/.
	 */
	public static String getPath(){

		LogUtils.printWithSystemOut("FileAdapter --->getPath Begin");
		String path = SyncOperater.mContext.getFilesDir().getPath();
		
		if(path == null){
			path = path + "/";
		}
		
		// The slash matters because getOtherPath appends the host straight onto this string with
		// no separator of its own.
		if (!path.endsWith("/")){
			path = path + "/";
		}
		
		// A new AccountManager is built on each call, so every file operation queries the default
		// account again and follows whichever account is the default at that moment.
		AccountManager mAccountManager = new AccountManager(SyncOperater.mContext);
		Account defaultAccount = mAccountManager.queryDefaultAccount();
		
		if (null != defaultAccount){
			try{
				// Only the host part of the sync address is used. If the address is malformed, the
				// exception is printed and the path stays at the bare files directory.
				URL syncUrl = new URL(defaultAccount.getServer_sync_address().trim());
				String serverName = syncUrl.getHost();
				path = getOtherPath(path, serverName, defaultAccount.getUsername().trim());
			} catch(MalformedURLException e){
				e.printStackTrace();
			}
		}
		
		// getOtherPath returns a path without a trailing slash, so one is added here before the
		// path is returned.
		if (!path.endsWith("/")){
			path = path + "/";
		}
		
		LogUtils.printWithSystemOut("FileAdapter --->getPath:" + path);
		return path;
	}


	/**
	 * Appends the account name directly and the username after a slash, skipping either one when
	 * it is null or empty. It then creates the whole directory chain with mkdirs, so a first-time
	 * account gets its folder before any file is written there.
	 */
	public static String getOtherPath(String mainpath, String accountname, String username){
		LogUtils.printWithSystemOut("FileAdapter --->getOtherPath Begin");
		String path = mainpath;
		
		if (accountname != null && accountname.length() > 0){
			path = path + accountname;
		}
		
		if (username != null && username.length() > 0){
			path = path + "/" + username;
		}
		
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		
		LogUtils.printWithSystemOut("FileAdapter --->getOtherPath:" + path);
		return path;
	}


	/**
	 * Returns 1 when the path exists, whether file or directory, and -1 otherwise. The name is
	 * used as given and is not resolved against getPath.
	 */
	public static int makeSureFileExistEx(String fileName){
		LogUtils.printWithSystemOut("FileAdapter --->makeSureFileExistEx");
		File file = new File(fileName);
		if(file.exists()){
			return 1;
		}else {
			return -1;
		}
	}


	/**
	 * Recursively copies each file and subfolder of oldPath into newPath, creating target folders
	 * and overwriting same-named files. An exception stops the remaining entries of the folder
	 * being copied. Each recursive call catches its own exceptions, so a failure inside a
	 * subfolder does not stop its parent.
	 */
	public static void copyFolder(String oldPath, String newPath) { 

		try {
			File fold = new File(oldPath);
			if(fold.exists()){
				( new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
				File a =  new File(oldPath);
				String [] file = a.list();
		        File temp = null;
		        for (int i = 0; i < file.length; i++) {
		        	
		     	   // A separator is added only when oldPath lacks one, so both "a/" and "a" give
		     	   // "a/x" for entry x.
		     	   if(oldPath.endsWith(File.separator)){
		     		   temp = new File(oldPath + file[i]);
		     	   }
		     	   else{
		     		   temp = new File(oldPath + File.separator + file[i]);
		     	   }
		
		     	   if(temp.isFile()){
		     		   FileInputStream input = new FileInputStream(temp);
		     		   try {
		     		   FileOutputStream output= new FileOutputStream(newPath + "/" +
		     		   (temp.getName()).toString());
		     		   try {
		     		   // Copies in 5120-byte chunks and writes only the len bytes each read
		     		   // returned, so the final partial chunk is not padded.
		     		   byte[] b = new byte[1024 * 5];
		     		   int len;
		     		   while ( (len = input.read(b)) != -1){
		     			   output.write(b, 0, len);
		     		  }
		     		  output.flush();
		     		   } finally {
		     		  output.close();
		     		   }
		     		   } finally {
		     		  input.close();
		     		   }
		     	   }
		     	   // The recursive call builds child paths with "/" and does not use the separator
		     	   // check above.
		     	   if(temp.isDirectory()){//如果是子文件夹
		     		   copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
		     	   }
		    }
		  }
       }catch  (Exception e) { 
           System.out.println("复制整个文件夹内容操作出错");
           e.printStackTrace(); 
       }
    }

	
    /**
     * Appends content to a file relative to the external storage root and returns silently when
     * storage is not mounted. Only the immediate parent directory is created, using mkdir. If
     * deeper directories are missing, the stream cannot be opened and the exception is printed.
     */
    public static void writeToSdCard(String filePath,String content){
    	String state = Environment.getExternalStorageState();
    	if(!Environment.MEDIA_MOUNTED.equals(state)){
    		System.out.println("SD卡错误");
    		return;
    	}
    	File f = new File(Environment.getExternalStorageDirectory(), filePath);
    	if(!f.getParentFile().exists())
    		f.getParentFile().mkdir();
    	FileOutputStream fo;
    	try {
    		fo = new FileOutputStream(f,true);
    		try {
    			fo.write(content.getBytes());
    		} finally {
    			fo.close();
    		}
    		System.out.println("文件写入成功");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
 
	
    /**
     * Deletes the file under the external storage root if it exists; the result of delete is
     * ignored.
     */
    public static void deleteSdCardFile(String filePath){
    	File f = new File(Environment.getExternalStorageDirectory(), filePath);
    	if(f.exists()){
    		f.delete();
    	}
    }
	
  
    /**
     * Builds a fixed device-information text with CRLF line endings: a header, one data store, and
     * two capability blocks for vCard 2.1 and 3.0. It then replaces the device-info file under
     * getPath with that text. Nothing in the output depends on input or device state.
     */
    public static void writeCntdevinfo(){
    	try{
    		StringBuffer devInfo = new StringBuffer();
    		
    		String DevInfoHead =           "[DTD Version]:1.1" + "\r\n"
						                 + "[Manufacturer]:LENOVO" + "\r\n"
						                 + "[Model]:TD165" + "\r\n"
						                 + "[OEM]:LENOVO" + "\r\n"
					                     + "[Software version]:20100201" + "\r\n"
					                     + "[Device ID]:" + "\r\n"
					                     + "[Device Type]:phone" + "\r\n"
					                     + "[UTC]:0" + "\r\n"
					                     + "[Support Number of Change]:1" + "\r\n"
					                     + "[Support large objects]:0" + "\r\n" + "\r\n";
    		
    		String DevInfoDataStore =      "<DataStore>" + "\r\n"
					                     + "[Source Referece]:./contact" + "\r\n"
					                     + "[Display Name]:./contact" + "\r\n"
					                     + "[MaxGUIDSize]:8" + "\r\n"
					                     + "<DSMem>" + "\r\n"
					                     + "[ShareMem]:" + "\r\n"
					                     + "[MaxMem]:" + "\r\n"
					                     + "[MaxID]:" + "\r\n"
					                     + "<Rx-Pref>" + "\r\n"
					                     + "[CTType]:text/x-vcard" + "\r\n"
					                     + "[VerCT]:2.1" + "\r\n"
					                     + "<Rx>" + "\r\n"
					                     + "[CTType]:text/vcard" + "\r\n"
					                     + "[VerCT]:3.0" + "\r\n"
					                     + "<Tx-Pref>" + "\r\n"
					                     + "[CTType]:text/x-vcard" + "\r\n"
					                     + "[VerCT]:2.1" + "\r\n"
					                     + "<Sync Type>" + "\r\n"
					                     + "[SyncType1]:1" + "\r\n"
					                     + "[SyncType2]:1" + "\r\n"
					                     + "[SyncType3]:0" + "\r\n"
					                     + "[SyncType4]:0" + "\r\n"
					                     + "[SyncType5]:0" + "\r\n"
					                     + "[SyncType6]:0" + "\r\n"
					                     + "[SyncType7]:0" + "\r\n" + "\r\n";
    		
    		String DevInfoCTCap_1 =        "<CTCap>" + "\r\n"
						                 + "[CTType]:text/x-vcard" + "\r\n"
						                 + "[PropName]:BEGIN" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:VCARD" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:END" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:VCARD" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:VERSION" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:2.1" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:N" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:TEL" + "\r\n"
						                 + "[ParaName]:WORK,CELL,HOME,FAX" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:ADR" + "\r\n"
						                 + "[ParaName]:WORK,HOME" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:EMAIL" + "\r\n"
						                 + "[ParaName]:WORK,HOME" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:ORG" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:TITLE" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:NOTE" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:URL" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:BDAY" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n";
    		
    		String DevInfoCTCap_2 =        "<CTCap>" + "\r\n"
						                 + "[CTType]:text/vcard" + "\r\n"
						                 + "[PropName]:BEGIN" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:VCARD" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
					                     + "[PropName]:END" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:VCARD" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:VERSION" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:3.0" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:N" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:TEL" + "\r\n"
						                 + "[ParaName]:WORK,CELL,HOME,FAX" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:ADR" + "\r\n"
						                 + "[ParaName]:WORK,HOME" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:EMAIL" + "\r\n"
						                 + "[ParaName]:WORK,HOME" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
					                     + "[PropName]:ORG" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:TITLE" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:NOTE" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:URL" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n"
						                 + "[PropName]:BDAY" + "\r\n"
						                 + "[ParaName]:" + "\r\n"
						                 + "[ValEnum]:" + "\r\n"
						                 + "[DataType]:" + "\r\n"
						                 + "[Size]:" + "\r\n";   
    		devInfo.append(DevInfoHead).append(DevInfoDataStore).append(DevInfoCTCap_1).append(DevInfoCTCap_2);
    		
    		String filePath = getPath();
    		File f = new File(filePath, CONTACTSDTDFILE);
			// Deleting the file and then opening a new stream without append leaves only this
			// content in it.
			if(f.exists())
				f.delete();
			
			f = new File(filePath, CONTACTSDTDFILE);
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(devInfo.toString().getBytes());
			} finally {
				fo.close();
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * Replaces the default IMEI file with "IMEI:" followed by getDeviceId(), so a null id is
     * written as "IMEI:null". If getDeviceId throws, the stream is already open, so the file is
     * left empty.
     */
    public static void writeImei(){
		try{
			String filePath = getPath();
			File f = new File(filePath, PIMDEFAULTIMEI);		
			if(f.exists())
				f.delete();			
			f = new File(filePath, PIMDEFAULTIMEI);
			FileOutputStream fo = new FileOutputStream(f);	
			try {
				TelephonyManager tm = (TelephonyManager) SyncOperater.mContext.getSystemService(Context.TELEPHONY_SERVICE);
				fo.write(("IMEI:" + tm.getDeviceId()).getBytes());
			} finally {
				fo.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
	/**
	 * Writes synctime as decimal text into anchorfile under getPath, replacing any earlier
	 * content, and logs it under the tag "synctime". Returns 0 on success and -1 on any exception.
	 * A null synctime is written as "null" because String.valueOf(Object) is used.
	 */
	public static int writeSynctime(Long synctime, String anchorfile){
		try{	
			String filePath = getPath();
			File f = new File(filePath, anchorfile);		
			// When the parent directory is missing, only one level is created with mkdir;
			// otherwise any existing file is removed. In both cases the stream below truncates, so
			// the file ends up holding just this value.
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdir();
			}else{
				if(f.exists()){
					f.delete();
				}
			}
			f = new File(filePath, anchorfile);
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(String.valueOf(synctime).getBytes());
			} finally {
				fo.close();
			}
			Log.w("synctime", String.valueOf(synctime));
			return 0;	
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * Rewrites the contacts log with one line per map key: the key, a comma, a fixed numeric field
	 * and CRLF. The map values are not used. Example: keys "7" and "9" give
	 * "7,-186917087\r\n9,-186917087\r\n", in the key set's iteration order. An empty map leaves an
	 * empty file and still returns 0.
	 */
	public static int writePimLogfile(Map<String, String> map ){
		try{
			String filePath = getPath();
			File f = new File(filePath, CONTACTSLOGFILE);
			if(f.exists())
				f.delete();
			f = new File(filePath, CONTACTSLOGFILE);
			// Append mode changes nothing here, because the file was just deleted.
			FileOutputStream fo = new FileOutputStream(f, true);	
			StringBuffer sb = new StringBuffer();
			
			for(String key : map.keySet())
			{
				sb.append(key).append(",").append("-186917087").append("\r\n");
			}
			
			fo.write(sb.toString().getBytes());
			fo.close();
			return 0;
		} catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	
	/**
	 * Uses the same replace-and-write steps as writeSynctime but writes no log line. Writing
	 * synctime + "" also produces "null" for a null value.
	 */
	public static int writeGroupSynctime(Long synctime, String anchorfile){
		try{	
			String filePath = getPath();
			File f = new File(filePath, anchorfile);		
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdir();
			}else{
				if(f.exists()){
					f.delete();
				}
			}
			f = new File(filePath, anchorfile);
			FileOutputStream fo = new FileOutputStream(f);	
			try {
				fo.write((synctime + "").getBytes());
			} finally {
				fo.close();
			}
			return 0;	
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Reads a file under getPath line by line and joins the lines with their breaks removed, so
	 * "12\r\n34" comes back as "1234". Returns "" when the file does not exist. On an IOException
	 * it returns whatever was read before the failure.
	 */
	public static String readFile(String fileName){
		String filePath = getPath();
        File file = new File(filePath, fileName);
        BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        try {
            if(file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                while ((tempString = reader.readLine()) != null){
                    content.append(tempString);
                }
                reader.close();
            }else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return content.toString();
	}

	/**
	 * Replaces filename under getPath with content, encoded in the platform default charset.
	 * Unlike writeSynctime, errors are only printed and are not reported back to the caller.
	 */
	public static void writeFile(String filename,String content){
		try{
			String filePath = getPath();
			File f = new File(filePath, filename);		
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdir();
			}else{
				if(f.exists()){
					f.delete();
				}
			}
			f = new File(filePath, filename);
			FileOutputStream fo = new FileOutputStream(f);	
			try {
				fo.write(content.getBytes());
			} finally {
				fo.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
