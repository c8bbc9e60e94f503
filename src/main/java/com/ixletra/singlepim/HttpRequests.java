/*
 * Wraps one HTTP exchange: callers set the path, body, declared body length and header map, call
 * one transfer method, then read the status code, response body and length, or a redirect
 * location, back from the same object. doHttpMethod posts through Apache HttpClient.
 * doHttpMethodEx sends GET or POST through HttpURLConnection and buffers the reply, and
 * doHttpDownload does the same but streams a 200 reply into a file on external storage. Each
 * method first checks connectivity and, off Wi-Fi, routes through the system default proxy found
 * by the static helpers. The constructors and the transfer methods read the static
 * SyncOperater.mContext.
 */
package com.ixletra.singlepim;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequests {

	private static final String tag = "HttpRequests";
	
	private String urlPath;
	
	private byte[] sendBody;

	/**
	 * doHttpDownload and doHttpMethodEx compare this with "0" to choose GET over POST. It is never
	 * sent as a header and never checked against the real length of sendBody.
	 */
	private String sendBodyLen; 
	
	/**
	 * doHttpMethod and doHttpMethodEx drop a Content-Length entry from this map, while
	 * doHttpDownload copies every entry as is.
	 */
	private Map<String,String> params; //http header
	
	private byte[] recvBody; //response body

	private String recvBodyLen; //response body len
	
	/**
	 * Status code as text, set once a response code has been read; doHttpMethod also sets "500"
	 * when there is no network.
	 */
	private String responeCode;
	
	/**
	 * Set only on a 302 response, from its Location header; no transfer method follows the
	 * redirect itself.
	 */
	private String newUrl; //redirect new url
	
	/**
	 * Name of the file that doHttpDownload writes under the external storage root; set it before
	 * that call.
	 */
	private String fileName; //save file name
	
	private SharedPreferencesHelper mSharedPreferencesHelper;
	
	/**
	 * Request-only constructor; the response fields stay null until a transfer method fills them.
	 */
	public HttpRequests(String urlPath, byte[] mSendBody, String mSendBodyLen,
			Map<String, String> params) {
		this.mSharedPreferencesHelper = new SharedPreferencesHelper(SyncOperater.mContext);
		this.urlPath = urlPath;
		this.sendBody = mSendBody;
		this.sendBodyLen = mSendBodyLen;
		this.params = params;
	}
	
	/**
	 * Also presets the response fields; a transfer method overwrites only the ones its response
	 * supplies.
	 */
	public HttpRequests(String urlPath, byte[] mSendBody, String mSendBodyLen,
			Map<String, String> params,byte[] recvBody,String mrecvBodyLen,String responseCode,String newUrl) {
		this.mSharedPreferencesHelper = new SharedPreferencesHelper(SyncOperater.mContext);
		this.urlPath = urlPath;
		this.sendBody = mSendBody;
		this.sendBodyLen = mSendBodyLen;
		this.params = params;
		this.recvBody = recvBody;
		this.recvBodyLen = mrecvBodyLen;
		this.responeCode = responseCode;
		this.newUrl = newUrl;		
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	public byte[] getSendBody() {
		return sendBody;
	}

	public void setSendBody(byte[] sendBody) {
		this.sendBody = sendBody;
	}

	public String getSendBodyLen() {
		return sendBodyLen;
	}

	public void setSendBodyLen(String sendBodyLen) {
		this.sendBodyLen = sendBodyLen;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
    public byte[] getRecvBody() {
		return recvBody;
	}

	public void setRecvBody(byte[] recvBody) {
		this.recvBody = recvBody;
	}
	
	public String getRecvBodyLen() {
		return recvBodyLen;
	}

	public void setRecvBodyLen(String recvBodyLen) {
		this.recvBodyLen = recvBodyLen;
	}
	
	public String getResponeCode() {
		return responeCode;
	}

	public void setResponeCode(String responeCode) {
		this.responeCode = responeCode;
	}
	
	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}
   
	/**
	 * Returns the SIM's operator code (MCC+MNC), or null when no telephony service is available.
	 */
	public static String getSimOperatorString(Context mContext) {   
    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);   
    if(telephonyManager != null) 
    	return telephonyManager.getSimOperator();
    else 
    	return null;   
  }
	
	/**
	 * check network connection
	 * @param mContext
	 * @return
	 */	
	public static boolean getNetworkConnectionStatus(Context mContext){
		
		// Returns true only when there is an active network and the mobile data state is connected
		// or disconnected. For example, Wi-Fi with mobile data off reports DATA_DISCONNECTED and
		// still passes, while states such as connecting or suspended fail.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivityManager == null){
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,1,false");
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo == null)
		{
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,2,false");
			return false;
		}
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		if(telephonyManager == null){
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,3,false");
			return false;
		}
		int networkType = telephonyManager.getDataState();
		if((networkType == TelephonyManager.DATA_CONNECTED ||
			networkType == TelephonyManager.DATA_DISCONNECTED) && networkInfo != null){
					LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,true");
            		return true;
		}else{
			LogUtils.printWithLogCat(tag, "getNetworkConnectionStatus,false");
			return false;
			}
	}
	
	
	/**
	 * 获取代理服务器
	 * @param mContext
	 * @return
	 */
	public static String getNetworkProxyInfo(Context mContext){
		// Returns "host:port" for the system default proxy, e.g. host h with port 8080 gives
		// "h:8080". Returns null when there is no active network, when the network type name is
		// "wifi", when the host is null, or when the port is outside 1..65534.
		String proxyAddr = null;
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String strPort = String.valueOf(proxyPort);
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivityManager == null){
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			return proxyAddr;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo == null){
			return proxyAddr;
		}
		String extraInfo = networkInfo.getTypeName().toLowerCase();
		if(extraInfo != null && extraInfo.equals("wifi")){
			return proxyAddr;
		}
		if(proxyHost == null || proxyPort <= 0 || proxyPort >= 65535){
			return proxyAddr;
		}
		proxyAddr = new StringBuilder(proxyHost).append(":").append(strPort).toString();	
		LogUtils.printWithLogCat(tag,"getNetworkProxyInfo:" + proxyAddr);
		return proxyAddr;
	}
	
	/**
	 * Uses the same checks as getNetworkProxyInfo but returns only the host, and returns an empty
	 * string instead of null when no proxy applies.
	 */
	public static String getNetworkProxyUrl(Context mContext){
		String proxyAddr = "";
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String strPort = String.valueOf(proxyPort);
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivityManager == null){
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			return proxyAddr;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo == null){
			return proxyAddr;
		}
		String extraInfo = networkInfo.getTypeName().toLowerCase();
		if(extraInfo != null && extraInfo.equals("wifi")){
			return proxyAddr;
		}
		if(proxyHost == null || proxyPort <= 0 || proxyPort >= 65535){
			return proxyAddr;
		}
		proxyAddr = proxyHost;	
		LogUtils.printWithLogCat(tag,"getNetworkProxyInfo:" + proxyAddr);
		return proxyAddr;
	}
	
	/**
	 * Uses the same checks again and returns the proxy port, or 0 when no proxy applies;
	 * doHttpMethod pairs it with getNetworkProxyUrl.
	 */
	public static int getNetworkProxyPort(Context mContext)	{
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		String strPort = String.valueOf(proxyPort);
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivityManager == null){
			LogUtils.printWithLogCat(tag, "getNetworkProxyInfo,1,false");
			proxyPort = 0;
			return proxyPort;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo == null){
			proxyPort = 0;
			return proxyPort;
		}
		String extraInfo = networkInfo.getTypeName().toLowerCase();
		if(extraInfo != null && extraInfo.equals("wifi")){
			proxyPort = 0;
			return proxyPort;
		}
		if(proxyHost == null || proxyPort <= 0 || proxyPort >= 65535){
			proxyPort = 0;
			return proxyPort;
		}
		return proxyPort;
	}

	/**
	 * Posts sendBody and returns 0 only for a 200 reply, after storing its body and length. Any
	 * other status, a caught exception or a missing network returns -1. sendBody must not be null,
	 * because the byte tally after the try block reads its length.
	 */
	public int doHttpMethod() throws Exception{

		int Result = -1;
		LogUtils.printWithLogCat(tag, " network start");
		try {		
			//finish establishing network links		
			boolean bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
			if(!bConstatus){
				LogUtils.printWithLogCat(tag, "doHttpMethod,net no connection");
				// With no network, report 500 and return before any traffic is counted.
				responeCode = "500";
				return -1;
			}
			LogUtils.printWithLogCat(tag, " network start  1");
			HttpHost proxy = null;
			String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
			// The proxy string only tests whether a proxy applies; the host and port are fetched
			// separately to build the HttpHost.
			if(ProxyInfo!=null && ProxyInfo.length() > 0)
				{
					proxy = new HttpHost(getNetworkProxyUrl(SyncOperater.mContext), getNetworkProxyPort(SyncOperater.mContext));
				}
			HttpParams httpParams = new BasicHttpParams();
			if(proxy != null)httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
			// Sets a 60-second connect timeout and a 900-second (15-minute) socket read timeout.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 900000);
			LogUtils.printWithLogCat(tag, " network start  2");
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(UrlUtil.server(urlPath));
			LogUtils.printWithLogCat(tag, urlPath);
			LogUtils.printWithLogCat(tag, " network start  3");
			//set headers params
			if(params!=null &&  params.size()>0){
				for(Map.Entry<String, String> entry : params.entrySet()){
					// Content-Length is skipped because the ByteArrayEntity supplies it, and
					// HttpClient's content interceptor rejects a request that already carries that
					// header. Only these two spellings are matched.
					if(entry.getKey().equals("Content-Length") || entry.getKey().equals("content-length") ){	}
					else{ 
					   httpPost.setHeader(entry.getKey(), entry.getValue());
					}
				}
			}
			LogUtils.printWithLogCat(tag, " network start  4");
			ByteArrayEntity bae = new ByteArrayEntity(sendBody);
			LogUtils.printWithLogCat(tag, sendBody.length+"");
			httpPost.setEntity(bae);
			LogUtils.printWithLogCat(tag, " network start  5");						
			//get response
			try {
				LogUtils.printWithLogCat(tag, " network start  6");
				HttpResponse response = httpClient.execute(httpPost);
				LogUtils.printWithLogCat(tag, " network start  9");
				int httpStatus = response.getStatusLine().getStatusCode();
				LogUtils.printWithLogCat(tag, " network start  10 , responsecode:"+httpStatus);
				responeCode = String.valueOf(httpStatus);
				LogUtils.printWithLogCat(tag, " network start  11");

				// A 200 reply reads the whole entity into memory, and a 302 keeps the Location
				// header when present. Any other status leaves Result at -1.
				switch(httpStatus) {
				case HttpStatus.SC_OK:					
					recvBody = EntityUtils.toByteArray(response.getEntity()); 
					recvBodyLen = String.valueOf(recvBody.length);					
					Result = 0;
					break;
				case HttpStatus.SC_MOVED_TEMPORARILY:
					if(response.getFirstHeader("Location") != null)
						newUrl = response.getFirstHeader("Location").getValue();
					break;
				default:
					break;
				  }
				
				} catch (ClientProtocolException e){					
					LogUtils.printWithLogCat(tag, " network start  7");
					e.printStackTrace();
				} catch (IOException e){					
					LogUtils.printWithLogCat(tag, " network start 8");
					e.printStackTrace();
				} finally {
					// A new client is built per call, so its connections are released here whether
					// or not execute succeeded.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.printWithLogCat(tag, "HttpRequests Exception");			
			}finally{
				LogUtils.printWithLogCat(tag, " network start  15");
			}
		// Traffic is tallied even when the request failed, as bytes sent plus bytes received. For
		// example, a 300-byte body and a 1200-byte reply add 1500 to both LAST_SYNC_FLOW and
		// TOTAL_SYNC_FLOW.
		long flow = 0;
		if (null != recvBody && recvBody.length > 0) {
			flow = sendBody.length + recvBody.length;
		} else {
			flow = sendBody.length;
		}		
		mSharedPreferencesHelper.setLongValue("LAST_SYNC_FLOW", (mSharedPreferencesHelper.getLongValue("LAST_SYNC_FLOW") + flow));
		mSharedPreferencesHelper.setLongValue("TOTAL_SYNC_FLOW", (mSharedPreferencesHelper.getLongValue("TOTAL_SYNC_FLOW") + flow));
		return Result;
	}

	/**
	 * Returns 0 only when the reply is 200, external storage is mounted and the body has been
	 * saved to fileName. A null urlPath, a missing network or any caught exception returns -1.
	 */
	public int doHttpDownload() throws Exception{
		
		int Result = -1;
		if(urlPath!=null){
		try {
			boolean bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
			if(!bConstatus){
				LogUtils.printWithLogCat(tag, "doHttpMethod,net no connection");
				return Result;
			}
			
			String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
			HttpURLConnection conn = null;
			URL url = new URL(UrlUtil.server(urlPath));
			if(ProxyInfo!=null && ProxyInfo.length() > 0)
			{
				String host = url.getHost();
				String Urlpath = url.getFile();
				int portofsrc = url.getPort();
				String sRequestUrl = "http://"+ ProxyInfo +Urlpath ;
				LogUtils.printWithLogCat(tag, "doHttpMethod,requestUrl:"+sRequestUrl);
				conn = (HttpURLConnection) new URL(sRequestUrl).openConnection();
				String pstring = "80";
				if(portofsrc > 0 && portofsrc < 65535){
					pstring = String.valueOf(portofsrc);
				}
				String cnphost = host + ":" + pstring;
				LogUtils.printWithLogCat(tag, "doHttpMethod,xonlinehost"+cnphost);
				conn.setRequestProperty("X-Online-Host", cnphost);//添加这个http协议头
			}
			else{
				conn = (HttpURLConnection)url.openConnection();
			}
			
			// Only a 20-second connect timeout is set here; reads have no explicit limit.
			conn.setConnectTimeout(20000);
			
			
			// Unlike the other two methods, this copies every header, including Content-Length.
			if(params!=null &&  params.size()>0){
				for(Map.Entry<String, String> entry : params.entrySet()){
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
		    }
			byte[] data = null;
			// A declared length of "0" means GET with no body; any other value posts the whole
			// sendBody. A null sendBodyLen throws and is caught below.
			if(sendBodyLen.equals("0")){
				conn.setRequestMethod("GET");
			}else{
				
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				data = sendBody;
				OutputStream out = conn.getOutputStream();	
				out.write(data);				
				out.close();
			}			
			int respone_code_get = conn.getResponseCode();
			responeCode = String.valueOf(respone_code_get);
			LogUtils.printWithSystemOut("HttpRequests,doHttpMethod,responseCode:"+responeCode);
			switch (respone_code_get) {
			case HttpURLConnection.HTTP_OK:
				
				byte[] bfByte = new byte[1024];
				InputStream inStream = conn.getInputStream();
				FileOutputStream outFileStream = null;
				try {
				// If external storage is not mounted, nothing is written and Result stays -1, but
				// the finally block still closes the input stream.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File file = new File(Environment.getExternalStorageDirectory() , fileName);
					// Any earlier file with the same name is replaced.
					if(file.exists()){
						file.delete();
					}
					outFileStream = new FileOutputStream(file);
				
					while (true) {
						// Copies the body in 1024-byte chunks until read returns -1.
						int len = inStream.read(bfByte, 0, 1024);
						if (len == -1) {
							break;
						}
						outFileStream.write(bfByte, 0, len);
					}
					inStream.close();
					outFileStream.flush();
					outFileStream.close();				   
					Result = 0;
				}
				} finally {
					inStream.close();
					if(outFileStream != null)
						outFileStream.close();
				}
				break;			
				
			case HttpURLConnection.HTTP_MOVED_TEMP:
				// Location may be null when the header is absent.
				String reUrl = conn.getHeaderField("Location");
				newUrl = reUrl;
				break;
			default:
				break;
			}
			
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers see only -1; responeCode changes only
			// if a code was read before the failure.
			LogUtils.printWithLogCat(tag, "HttpRequests.java Access Exception");
			e.printStackTrace();
		}
		}
		return Result;	
	}
	
	
	/**
	 * Return values: 0 for a 200 reply, 8705 for a null urlPath, 500 for no network or any
	 * exception, and -1 for every other status. For example, a 404 returns -1 and leaves
	 * responeCode as "404".
	 */
	public int doHttpMethodEx() throws Exception{

		int Result = -1;
		if(urlPath==null)
			return 8705;
		
		try {
			boolean bConstatus = getNetworkConnectionStatus(SyncOperater.mContext);
			if(!bConstatus){
				LogUtils.printWithLogCat(tag, "doHttpMethod,net no connection");
				// Unlike doHttpMethod, this leaves responeCode unchanged; the 500 comes back only
				// as the return value.
				Result = 500;
				return Result;
			}
			
			String ProxyInfo = getNetworkProxyInfo(SyncOperater.mContext);
			HttpURLConnection conn = null;
			URL url = new URL(UrlUtil.server(urlPath));		
			if(ProxyInfo!=null && ProxyInfo.length() > 0)
			{
				String host = url.getHost();
				String Urlpath = url.getFile();
				int portofsrc = url.getPort();
				String sRequestUrl = "http://"+ ProxyInfo +Urlpath ;
				LogUtils.printWithLogCat(tag, "doHttpMethod,requestUrl:"+sRequestUrl);
				conn = (HttpURLConnection) new URL(sRequestUrl).openConnection();
				String pstring = "80";
				if(portofsrc > 0 && portofsrc < 65535){
					pstring = String.valueOf(portofsrc);
				}
				String cnphost = host + ":" + pstring;
				LogUtils.printWithLogCat(tag, "doHttpMethod,xonlinehost"+cnphost);
				conn.setRequestProperty("X-Online-Host", cnphost);//添加这个http协议头
			}
			else{
				conn = (HttpURLConnection)url.openConnection();
			}
			
			conn.setConnectTimeout(20000);
			
			
			if(params!=null &&  params.size()>0){
				for(Map.Entry<String, String> entry : params.entrySet()){
					// Content-Length entries are dropped; the connection derives the length from
					// the bytes actually written.
					if(entry.getKey().equals("Content-Length") || entry.getKey().equals("content-length") ){	
					}
					else{ 
					   conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
		    }
			byte[] data = null;
			if(sendBodyLen.equals("0")){
				conn.setRequestMethod("GET");
			}else{
				
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				data = sendBody;				
				OutputStream out = conn.getOutputStream();	
				out.write(data);				
				out.close();
			}			
			int respone_code_get = conn.getResponseCode();
			responeCode = String.valueOf(respone_code_get);
			LogUtils.printWithSystemOut("HttpRequests,doHttpMethod,responseCode:"+responeCode);
			switch (respone_code_get) {
			case HttpURLConnection.HTTP_OK:				
				// Buffers the whole reply, so recvBodyLen is the real byte count rather than the
				// header value.
				recvBody = HttpRequests.getByteFromInputStream(conn.getInputStream());
				conn.getHeaderField("content-length");
				recvBodyLen = String.valueOf(recvBody.length);					
				Result = 0;
				break;
			case HttpURLConnection.HTTP_MOVED_TEMP:
				String reUrl = conn.getHeaderField("Location");
				newUrl = reUrl;
				break;
			default:
				break;
			}			
		} catch (Exception e) {
			LogUtils.printWithLogCat(tag, "HttpRequests.java Access Exception");
			e.printStackTrace();
			// Any exception, such as a null sendBodyLen or an I/O failure, maps to 500.
			return 500;
		}		
		return Result;	
	}
	
	/**
	 * Drains the stream into one array with 1024-byte reads, then closes it; an empty stream
	 * yields an empty array.
	 */
	public static byte[] getByteFromInputStream(InputStream in) throws Exception {
		   byte[] buff = new byte[1024];
		   int readed = 0;
		   ByteArrayOutputStream bous = new ByteArrayOutputStream();
		   while ((readed = in.read(buff)) != -1) {
		    bous.write(buff, 0, readed);
		   }
		   bous.close();
		   in.close();
		   return bous.toByteArray();
	}
	
}
