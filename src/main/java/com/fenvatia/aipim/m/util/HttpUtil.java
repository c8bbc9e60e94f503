package com.fenvatia.aipim.m.util;

import com.fenvatia.aipim.m.other.MD52;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 服务端XML接口的请求参数：action、rand、t、verify（MD5(action+rand+t+密钥)的大写），再加上各接口的参数
 */
public class HttpUtil {

	public interface OnHttpCallback {
		void OnSuccess();

		void OnError(String errorCode);
	}

	public static Map<String, String> getVerify(String action) {
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("action", action);
		map.put("rand", rand);
		map.put("t", t);
		map.put("verify", MD52.getMD5(action + rand + t + "YOUR_API_SECRET").toUpperCase());
		return map;
	}

	/** 参数按加入顺序写成 <名>值</名> 的元素列表 */
	public static String getPostXml(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("<").append(entry.getKey()).append(">").append(entry.getValue())
					.append("</").append(entry.getKey()).append(">");
		}
		return sb.toString();
	}
}
