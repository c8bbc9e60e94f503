package com.fenvatia.aipim.m.other;

import android.content.Context;

import com.fenvatia.aipim.b.sync.HttpRequests;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.util.HttpUtil;
import com.fenvatia.aipim.m.util.UrlUtil;

import java.io.IOException;

/**
 * 与服务端的操作
 */
public class SrvOperate {

	/**
	 * 上传一块使用统计记录（<m><o>…</o>…</m>）
	 * @return 服务端应答OK时为true
	 */
	public static boolean uploadActions(Context context, String actions) {
		String xml = HttpUtil.getPostXml(HttpUtil.getVerify("stat.uploadActions")) + actions;
		try {
			String result = HttpRequests.doPost(UrlUtil.AIPIM_URL, xml);
			return result != null && result.contains("OK");
		} catch (IOException e) {
			Debug.e("uploadActions", e);
			return false;
		}
	}
}
