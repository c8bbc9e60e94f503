package com.fenvatia.aipim.b.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * 名片分组同步（B模式），POST到 SYNC_URL。每个请求以
 * <action/><rand/><t/><verify/><loginid/><password/> 开头（见HttpUtils.getLoginXml），
 * 应答是一行无xml声明的 <root>...</root>；出错时为 <root><status>错误码</status></root>。
 *
 * 1. group.syncStart：<synctime>上次分组同步的服务端时间(ms)，0为从未同步</synctime>
 *    应答 <root><synctype>200</synctype></root>：200 只发送改动的分组，201 慢同步，客户端发送全部分组。
 * 2. group.sync：<synctype/><synctime/>，再对每个需同步的分组
 *    <group><id>本地ID</id><sgid>服务端ID，0为新分组</sgid><name/><valid>1有效，0已删除</valid></group>
 *    应答 <root><synctime>服务端本次时间(ms)</synctime> 和若干
 *    <group><id/><sgid/><name/><status>N|U|D</status></group></root>：
 *    N 服务端新增的分组（无本地ID），U 按本地ID改名或写入SGID（含客户端刚发送的新分组），D 按本地ID删除。
 * 3. group.mapping：N分组在本地新建后的 <map><id>本地ID</id><sgid/></map>...
 *    应答 <root><status>OK</status></root>。之后清除NEED_SYNC并保存synctime。
 */
public class BGroupSyncApi {
	private static final String TAG = "BGroupSyncApi";
	private static final String SYNC_URL = "http://www.cardsync.example:8010/SrvXMLSync";

	/**
	 * 第一步：向服务端取同步类型
	 */
	public static BReturnData groupStart(Context context) {
		BReturnData re = new BReturnData();
		StringBuffer sb = HttpUtils.getLoginXml(context, "group.syncStart");
		if (sb != null) {
			sb.append("<synctime>").append(BSyncConfig.getGroupSyncTime(context)).append("</synctime>");
			String reply = send(sb);
			if (reply != null) {
				re.syncType = value(reply, "synctype");
			}
		}
		Debug.i(TAG, "synctype=" + re.syncType);
		return re;
	}

	/**
	 * 第二步：上传本地改动的分组，按应答增删改本地分组，返回服务端新增分组的本地ID映射
	 */
	public static ArrayList<BMapping> groupEngine(Context context, BReturnData re) {
		ArrayList<BMapping> mappings = new ArrayList<BMapping>();
		StringBuffer sb = HttpUtils.getLoginXml(context, "group.sync");
		if (sb == null) {
			return mappings;
		}
		BizcardManager manager = BizcardManager.get(context);
		if ("201".equals(re.syncType)) {
			manager.updateGroupSyncStatus(1);
		}
		sb.append("<synctype>").append(re.syncType).append("</synctype>");
		sb.append("<synctime>").append(BSyncConfig.getGroupSyncTime(context)).append("</synctime>");
		for (BGroup group : manager.getSyncGroups(null)) {
			if (group.sgid == 0 && group.isValid == 0) {
				continue;
			}
			sb.append("<group><id>").append(group.id).append("</id>");
			sb.append("<sgid>").append(group.sgid).append("</sgid>");
			sb.append("<name>").append(TextUtils.htmlEncode(group.name)).append("</name>");
			sb.append("<valid>").append(group.isValid).append("</valid></group>");
		}
		String reply = send(sb);
		if (reply == null) {
			return mappings;
		}
		BGroupList groups = new BGroupList();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply));
			BGroup group = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("synctime".equals(tag)) {
						re.syncTime = parser.nextText();
					} else if ("group".equals(tag)) {
						group = new BGroup(context);
						group.isValid = 1;
						group.needSync = 0;
						group.updateDate = time;
					} else if (group != null && "id".equals(tag)) {
						group.id = Long.parseLong(parser.nextText());
					} else if (group != null && "sgid".equals(tag)) {
						group.sgid = Long.parseLong(parser.nextText());
					} else if (group != null && "name".equals(tag)) {
						group.name = parser.nextText();
					} else if (group != null && "status".equals(tag)) {
						group.status = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "group".equals(tag)) {
					groups.add(group);
					group = null;
				}
			}
		} catch (Exception e) {
			Debug.e(TAG, e);
			re.syncTime = null;
		}
		if (re.syncTime != null) {
			mappings = manager.addOrUpdateGroup(groups);
		}
		return mappings;
	}

	/**
	 * 第三步：上报服务端新增分组的本地ID，成功后记下本次同步
	 */
	public static void groupMapping(Context context, BReturnData re, ArrayList<BMapping> mappings) {
		if (re.syncTime == null) {
			return;
		}
		if (mappings.size() > 0) {
			StringBuffer sb = HttpUtils.getLoginXml(context, "group.mapping");
			if (sb == null) {
				return;
			}
			for (BMapping mapping : mappings) {
				sb.append("<map><id>").append(mapping.id).append("</id>");
				sb.append("<sgid>").append(mapping.sgid).append("</sgid></map>");
			}
			String reply = send(sb);
			if (reply == null || !"OK".equals(value(reply, "status"))) {
				return;
			}
		}
		BizcardManager.get(context).updateGroupSyncStatus(0);
		BSyncConfig.saveGroupSyncTime(context, Long.parseLong(re.syncTime));
	}

	private static String send(StringBuffer sb) {
		return HttpUtils.uploadData(sb.toString().getBytes(StandardCharsets.UTF_8), SYNC_URL);
	}

	private static String value(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		if (start < 0 || end < start) {
			return null;
		}
		return xml.substring(start + tag.length() + 2, end);
	}
}
