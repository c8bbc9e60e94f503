/*
 * Builds XML request bodies for two server actions, posts them over HTTP and returns the response
 * body as a string. Each body starts with the block from getVerify, then carries the XML-escaped
 * login id, the upper-cased hash that MD52.getMD5 returns for the password, and one field specific
 * to the action. sendXml returns null on bad input, on a status other than 200 and on any
 * exception, so callers only ever get a string or null.
 */
package com.fenvatia.aipim.b.sync;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.util.Log;

import com.ixletra.singlepim.StringUtil;
import com.fenvatia.aipim.m.other.MD52;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpApi {
	
    private static String ACTION_IS_REF="scanfile.ruleListIsRef";
    private static String ACTION_GET_RULES="scanfile.ruleList";
    public static int OP_SUCCESS=0,OP_FAIL=1,PARM_ERR=2,SERVER_ERR=3,NO_LONGIN=4;

    /**
     * Returns whatever sendXml returns, so null means there was no usable reply.
     */
    public static String ruleListIsRef(String userName,String password,String lastupdatetime,String url){
    	StringBuffer sb = getVerify(ACTION_IS_REF);
    	sb.append("<loginid>").append(escapeXml(userName)).append("</loginid>");
    	sb.append("<password>").append(MD52.getMD5(password).toUpperCase()).append("</password>");
    	sb.append("<lastupdatetime>").append(lastupdatetime).append("</lastupdatetime>");
    	byte[] bytes = sb.toString().getBytes();
    	String oupxml = null;
    	if(bytes!=null&&bytes.length!=0){
    		oupxml = sendXml(sb.toString().getBytes(), url);
    	}
    	return oupxml;
    }
    
    /**
     * Same layout as ruleListIsRef, but sends macid in a devid element instead of a last-update
     * time.
     */
    public static String getGroupRules(String userName,String password,String macid,String url){
    	StringBuffer sb = getVerify(ACTION_GET_RULES);
    	sb.append("<loginid>").append(escapeXml(userName)).append("</loginid>");
    	sb.append("<password>").append(MD52.getMD5(password).toUpperCase()).append("</password>");
    	sb.append("<devid>").append(macid).append("</devid>");
    	byte[] bytes = sb.toString().getBytes();
    	String oupxml = null;
    	if(bytes!=null&&bytes.length!=0){
    		oupxml = sendXml(sb.toString().getBytes(), url);
    	}
    	return oupxml;
    }
    
    /**
     * Replaces the ampersand first so that entities added by the later replacements are not
     * escaped again: a<b becomes a&lt;b, whereas replacing & last would turn it into a&amp;lt;b. A
     * null name stays null, and StringBuffer.append writes it as the text null.
     */
    private static String escapeXml(String s){
    	if(s==null){
    		return null;
    	}
    	return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
    }
    
    /**
     * Returns null for an empty action; both callers pass non-empty constants. The verify value
     * hashes the action, rand and t sent in the same block, followed by a fixed suffix. A fresh
     * UUID and the current millisecond time make each block different.
     */
    private static StringBuffer getVerify(String action){
        if(StringUtil.isEmpty(action)){
        	return null;
        }
        StringBuffer sb = new StringBuffer();
        String rand = UUID.randomUUID().toString();
        Long t = System.currentTimeMillis();
        String verify = MD52.getMD5(action+rand+t+"YOUR_API_SECRET").toUpperCase();
        sb.append("<action>").append(action).append("</action>");
        sb.append("<rand>").append(rand).append("</rand>");
        sb.append("<t>").append(t).append("</t>");
        sb.append("<verify>").append(verify).append("</verify>");
		return sb;
    }
    
   
	/**
	 * Returns null at once for null or empty data or an empty path; UrlUtil.server turns the path
	 * into the full address.
	 */
	public static String sendXml(byte[] date,String path){
		String result = null;
		if(date==null||date.length==0||StringUtil.isEmpty(path)){
			return null;
		}
		try {
			URL url = new URL(UrlUtil.server(path));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(60 * 1000);
			urlConnection.setReadTimeout(60 * 1000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("Content-Length",String.valueOf(date.length));
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setInstanceFollowRedirects(true);
			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(date);
			dos.flush();
			dos.close();
			Log.w("sendxml", String.valueOf(urlConnection.getResponseCode()));		
			// The body is read only for status 200; any other status leaves result null.
			if(urlConnection.getResponseCode() ==200){
				InputStream is = urlConnection.getInputStream();
				if(is==null){
					Log.w("sendxml", "is null");
					return null;
				}else{
					result = readInputstream(is);
				}
			}	
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset. The stream is closed in finally even if reading fails, and null is
	 * returned on a read error.
	 */
	private static String readInputstream(InputStream is) {
		String result = null;
		if (is != null) {
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();	
			try {
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				result = baos.toString();	
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		return result;
	}	
	
	
}
