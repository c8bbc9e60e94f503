package com.fenvatia.aipim.b.sync;

import android.content.Context;
import android.text.TextUtils;

import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.MD52;

import java.util.UUID;

public class HttpUtils {

	/**
	 * 以POST方式上传数据，返回服务端应答（失败为null）
	 */
	public static String uploadData(byte[] data, String url) {
		return HttpApi.sendXml(data, url);
	}

	/**
	 * 请求头：action、rand、t、verify，再加上已登录用户的loginid和password；未登录时返回null
	 */
	public static StringBuffer getLoginXml(Context context, String action) {
		String username = MSyncConfig.getUserName(context);
		String password = MSyncConfig.getPassword(context);
		if (username.length() == 0 || password == null || password.length() == 0) {
			return null;
		}
		String rand = UUID.randomUUID().toString();
		long t = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append("<action>").append(action).append("</action>");
		sb.append("<rand>").append(rand).append("</rand>");
		sb.append("<t>").append(t).append("</t>");
		sb.append("<verify>").append(MD52.getMD5(action + rand + t + "YOUR_API_SECRET").toUpperCase()).append("</verify>");
		sb.append("<loginid>").append(TextUtils.htmlEncode(username)).append("</loginid>");
		sb.append("<password>").append(MD52.getMD5(password).toUpperCase()).append("</password>");
		return sb;
	}
}
