/*
 * Sends three account requests asynchronously: fetching a verification code, submitting it, and
 * asking for a verification email. Each method runs an AsyncTask that builds the body with
 * getPostXml in onPreExecute on the calling thread, posts it from doInBackground with
 * HttpRequests.doPost, and in onPostExecute on the main thread turns the reply into one callback
 * call. A null reply gives OnError("0"). A reply containing OK gives OnSuccess. Otherwise the
 * first marker that matches picks the code passed to OnError.
 */
package com.fenvatia.aipim.m.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvatia.aipim.b.sync.HttpRequests;

import java.io.IOException;
import java.util.Map;

/** 获取验证码,提交验证码,发送验证邮件 */
public final class VerifyCodeUtil extends HttpUtil{
	/**
	 * Private constructor, because only the static methods are meant to be used.
	 */
	private VerifyCodeUtil(){};

	/*** 获取验证码 */
	public static void getVerifyCode(Context context,final Map<String, String> params, final OnHttpCallback callback) {
		new AsyncTask<Void, Void, String>(){
		private String postXml;
			@Override
			protected void onPreExecute() {
				postXml = getPostXml(params);
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i("devlog","VerifyCodeUtil result="+result);
			String isSuccess = "0";
			if (null==result) {
				if (callback != null) {
					callback.OnError(isSuccess);
				}
				return;
			}
			// OK is tested before any error marker, so a reply containing both counts as success.
			if(result.contains("OK")){
				if (callback != null) {
					callback.OnSuccess();
				}
			}else{
				// -996 is tested before the account text, so a reply with both gives -996; 001
				// means unknown account and 0 any other failure.
				if (result.contains("-996")) {
					isSuccess = "-996";
				}else if(result.contains("该账号不存在")){
					isSuccess = "001";//账号不存在
				}else {
					isSuccess = "0";
				}
				if (callback != null) {
					callback.OnError(isSuccess);
				}
			}
		} 
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Any exception is printed and leaves result null, which onPostExecute reports as
				// "0".
				result = HttpRequests.doPost(UrlUtil.URL, postXml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}.execute();}
	
	
	/***提交验证码*/
	public static void comitCode(Context context,final Map<String, String> params, final OnHttpCallback callback){
		new AsyncTask<Void, Void, String>(){
			private String postXml;
		@Override
		protected void onPreExecute() {
			postXml = getPostXml(params);
			Log.i("devlog","postXml="+UrlUtil.URL);
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i("devlog","comitCode result="+result);
			String isSuccess = "0";
			if (null==result) {
				if (callback != null) {
					callback.OnError(isSuccess);
				}
				return;
			}
			if(result.contains("OK")){
				if (callback != null) {
					callback.OnSuccess();
				}
			}else{
				// The codes -996 to -999 are passed through as text, tested in that order.
				if (result.contains("-996")) {
					isSuccess = "-996";
				}else if(result.contains("-997")){
					isSuccess = "-997";
				}else if(result.contains("-998")){
					isSuccess = "-998";
				}else if(result.contains("-999")){
					isSuccess = "-999";
				}else {
					isSuccess = "0";
				}
				if (callback != null) {
					callback.OnError(isSuccess);
				}
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = HttpRequests.doPost(UrlUtil.URL, postXml);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}.execute();}
	
	/*** 请求发送验证邮件 */
	public static void sendEmail(final Context context,final Map<String, String> params, final OnHttpCallback callback) {
		new AsyncTask<Void, Void, String>(){
			private String postXml;
		@Override
		protected void onPreExecute() {
				postXml = getPostXml(params);
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i("devlog","sendEmail result="+result);
			String isSuccess = "0";
			if (null==result) {
				if (callback != null) {
					callback.OnError(isSuccess);
				}
				return;
			}
			if(result.contains("OK")){
				if (callback != null) {
					callback.OnSuccess();
				}
			}else{
				// The codes are -121, 002 for an account without a bound mailbox, and 001 for an
				// unknown account.
				if(result.contains("-121")){
					isSuccess = "-121";
				}else if(result.contains("该账号未绑定邮箱")){//账号未绑定邮箱
					isSuccess = "002";
				}else if(result.contains("当前账号不存在")){//当前账号不存在
					isSuccess = "001";
				}else {
					isSuccess = "0";
				}
				if (callback != null) {
					callback.OnError(isSuccess);
				}
			}
		} 
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Unlike the other two requests, this one goes to AIPIM_URL.
				result = HttpRequests.doPost(UrlUtil.AIPIM_URL, postXml);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}.execute();}
	
		
}
