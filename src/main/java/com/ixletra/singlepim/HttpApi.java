package com.ixletra.singlepim;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步库的服务器接口：每个请求是无根元素的XML列表，POST到调用者给出的url，返回应答文本（失败时null）。
 *
 * 所有请求以 <action/><rand>UUID</rand><t>ms</t><verify>MD5(action+rand+t+"YOUR_API_SECRET")大写</verify> 开头，
 * 除pim.queryBusiness外接着 <loginid/><password>MD5(密码)大写</password>。值不做XML转义
 * （短信body、日程title中的 < > 写作 &lt; &gt;）。应答须为一行、无XML声明。
 *
 * XML接口（url = ...SrvXMLAPI；出错时应答为整数错误码）
 * action                   其余请求元素                                   成功应答
 * pim.getPushNotification  -                                              <data><item><content>消息</content></item>...</data>
 * pim.registerUser         mobile, email, regtype, nickname               整数结果码（0成功）
 * pim.queryBusiness        phone（号码，多个以|分隔）；url为SyncManager.SERVER_SYNC_PORT
 *                                                                         <body><uidInfo><uid/><productid/><phone/></uidInfo>...</body>
 * pim.checkPimUser         phones（号码，逗号分隔）                         <data><item><userid/><mobilenum/></item>...</data>
 * pim.queryLikelyFriend    phone                                          <data><item><userid/><username/><mobile/></item>...</data>
 * pim.deleteUser           target（号码）, type                            整数结果码
 * pim.loginInit            -                                              不读取
 * pim.backupSms            backupid（首包为空）, data: <item><type/><sender/><dtime/><body/></item>...
 *                                                                         <data><backupid>id</backupid></data>
 * pim.restoreSms           backupid, lastKey（首页为0）                     <data><lastKey>下一页key，末页-1</lastKey><item><type/><sender/><dtime/><body/></item>...</data>
 * pim.smsBackupList        -                                              <data><item><backupid/><time/><count/></item>...</data>
 * pim.backupSchedule       backupid（首包为空）, data: <item><title/><allday>0|1</allday><btime/><etime/><addr/><member/><explain/><account/><rrule/><duration/></item>...
 *                                                                         <data><backupid>id</backupid></data>
 * pim.restoreSchedule      backupid, lastKey（首页为0）, count             <data><lastKey>下一页key，末页-1</lastKey><item>同上</item>...</data>
 * pim.scheduleBackupList   -                                              同pim.smsBackupList
 *
 * 同步接口（url = server_sync_address:server_sync_port/SrvXMLSync；出错时应答为<root><status>错误码</status></root>）
 * sync.uploadContact       backupid（首包为空）, synctime, data: <contact>...</contact>...（无联系人时为空）
 *                                                                         <data><backupid>id</backupid></data>
 * sync.downloadContact     backupid, lastkey（首页为0）, count, synctime    <data><totalcount/><lastkey>末页-1</lastkey><synctime/><contact>...</contact>...</data>
 * sync.contactMapping      mapping: <item><luid/><guid/></item>...        <root><status>OK</status></root>
 * sync.contactBackupList   -                                              同pim.smsBackupList
 * sync.groupSyncType       anchor（上次组同步时间，首次为0）                 <root><synctype>200|201</synctype></root>
 * sync.groupSync           synctype（200同步/201慢同步/202备份/203恢复）, synctime, backupid,
 *                          data: <group><luid/><gname/><type>add|del|update</type></group>...
 *                                                                         <data><group><guid/><luid/><gname/><type/></group>...</data>
 * sync.groupMapping        mapping: <item><luid/><guid/></item>...        <root><status>OK</status></root>
 */
public class HttpApi {

	private static final String tag = "HttpApi";

	public static String getPushNotification(String loginId, String password, String url) {
		return post(getRequest("pim.getPushNotification", loginId, MD5.getMD5ToUpperCase(password)), url);
	}

	public static String registerUser(String userName, String password, String mobilePhone,
			String email, String regType, String url, String userNick) {
		StringBuffer sb = getRequest("pim.registerUser", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "mobile", mobilePhone);
		append(sb, "email", email);
		append(sb, "regtype", regType);
		append(sb, "nickname", userNick);
		return post(sb, url);
	}

	public static String queryTianZhouBusiness(String phone) {
		StringBuffer sb = getVerify("pim.queryBusiness");
		append(sb, "phone", phone);
		return post(sb, SyncManager.SERVER_SYNC_PORT);
	}

	public static String checkPimUser(String userName, String password, String phones, String url) {
		StringBuffer sb = getRequest("pim.checkPimUser", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "phones", phones);
		return post(sb, url);
	}

	public static String queryLikelyFriend(String userName, String password, String phone, String url) {
		StringBuffer sb = getRequest("pim.queryLikelyFriend", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "phone", phone);
		return post(sb, url);
	}

	/**
	 * @return 服务器返回的结果码，失败时为-1
	 */
	public static int deleteUser(String userName, String password, String targetPhone, String type, String url) {
		StringBuffer sb = getRequest("pim.deleteUser", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "target", targetPhone);
		append(sb, "type", type);
		String result = post(sb, url);
		try {
			return Integer.valueOf(result.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String loginInit(String userName, String md5Password, String url) {
		return post(getRequest("pim.loginInit", userName, md5Password), url);
	}

	public static String uploadContentData(String userName, String md5Password, String backupid,
			String data, String url, Long synctime) {
		StringBuffer sb = getRequest("sync.uploadContact", userName, md5Password);
		append(sb, "backupid", backupid);
		append(sb, "synctime", synctime);
		append(sb, "data", data);
		return post(sb, url);
	}

	public static String downloadContact(String userName, String md5Password, String backupid,
			String url, String lastkey, int count, Long synctime) {
		StringBuffer sb = getRequest("sync.downloadContact", userName, md5Password);
		append(sb, "backupid", backupid);
		append(sb, "lastkey", lastkey == null ? "0" : lastkey);
		append(sb, "count", count);
		append(sb, "synctime", synctime);
		return post(sb, url);
	}

	/**
	 * @param idMap 本地联系人id -> 服务器guid
	 */
	public static String sendMapping(String userName, String password, Map<String, String> idMap, String url) {
		StringBuffer sb = getRequest("sync.contactMapping", userName, MD5.getMD5ToUpperCase(password));
		sb.append("<mapping>");
		for (Map.Entry<String, String> entry : idMap.entrySet()) {
			sb.append("<item>");
			append(sb, "luid", entry.getKey());
			append(sb, "guid", entry.getValue());
			sb.append("</item>");
		}
		sb.append("</mapping>");
		return post(sb, url);
	}

	public static String getBackUpInfo(String userName, String md5Password, String url) {
		return post(getRequest("sync.contactBackupList", userName, md5Password), url);
	}

	public static String backupSms(List<Sms> smsList, String backupId, String userName, String password, String url) {
		StringBuffer sb = getRequest("pim.backupSms", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "backupid", backupId);
		sb.append("<data>");
		for (Sms sms : smsList) {
			sb.append("<item>");
			append(sb, "type", sms.type);
			append(sb, "sender", sms.address);
			append(sb, "dtime", sms.date);
			append(sb, "body", escape(sms.body));
			sb.append("</item>");
		}
		sb.append("</data>");
		return post(sb, url);
	}

	public static String restoreSms(int backupId, String lastkey, String userName, String password, String url) {
		StringBuffer sb = getRequest("pim.restoreSms", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "backupid", backupId);
		append(sb, "lastKey", lastkey == null ? "0" : lastkey);
		return post(sb, url);
	}

	public static String getBackupList(String userName, String password, String url) {
		return post(getRequest("pim.smsBackupList", userName, MD5.getMD5ToUpperCase(password)), url);
	}

	public static String backupSchedules(String userName, String password, String backupId,
			List<Schedule> schedules, String url) {
		StringBuffer sb = getRequest("pim.backupSchedule", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "backupid", backupId);
		sb.append("<data>");
		for (Schedule schedule : schedules) {
			sb.append("<item>");
			append(sb, "title", escape(schedule.getTitle()));
			append(sb, "allday", schedule.isAllDay() ? 1 : 0);
			append(sb, "btime", schedule.getStartTime());
			append(sb, "etime", schedule.getEndTime());
			append(sb, "addr", schedule.getLocation());
			append(sb, "member", schedule.getAttendeeEmail());
			append(sb, "explain", schedule.getDescription());
			append(sb, "account", schedule.getCalendarAccount());
			append(sb, "rrule", schedule.getRrule());
			append(sb, "duration", schedule.getDuration());
			sb.append("</item>");
		}
		sb.append("</data>");
		return post(sb, url);
	}

	public static String restoreSchedules(String userName, String password, String backupId,
			String lastKey, int count, String url) {
		StringBuffer sb = getRequest("pim.restoreSchedule", userName, MD5.getMD5ToUpperCase(password));
		append(sb, "backupid", backupId);
		append(sb, "lastKey", lastKey == null ? "0" : lastKey);
		append(sb, "count", count);
		return post(sb, url);
	}

	public static String getScheduleBackupLog(String userName, String password, String url) {
		return post(getRequest("pim.scheduleBackupList", userName, MD5.getMD5ToUpperCase(password)), url);
	}

	public static String getGroupSyncType(String anchor, String userName, String md5Password, String url) {
		StringBuffer sb = getRequest("sync.groupSyncType", userName, md5Password);
		append(sb, "anchor", anchor);
		return post(sb, url);
	}

	public static String groupSync(String userName, String md5Password, String synctype,
			List<GroupInfo> groups, Long synctime, String backupid, String url) {
		StringBuffer sb = getRequest("sync.groupSync", userName, md5Password);
		append(sb, "synctype", synctype);
		append(sb, "synctime", synctime);
		append(sb, "backupid", backupid);
		sb.append("<data>");
		for (GroupInfo gi : groups) {
			sb.append("<").append(GroupInfo.GROUP).append(">");
			append(sb, GroupInfo.LUID, gi.getLuid());
			append(sb, GroupInfo.GNAME, gi.getGname());
			append(sb, GroupInfo.TYPE, gi.getType());
			sb.append("</").append(GroupInfo.GROUP).append(">");
		}
		sb.append("</data>");
		return post(sb, url);
	}

	public static String sendGroupMapping(String userName, String md5Password, List<GroupInfo> groups, String url) {
		StringBuffer sb = getRequest("sync.groupMapping", userName, md5Password);
		sb.append("<mapping>");
		for (GroupInfo gi : groups) {
			sb.append("<item>");
			append(sb, "luid", gi.getLuid());
			append(sb, "guid", gi.getGuid());
			sb.append("</item>");
		}
		sb.append("</mapping>");
		return post(sb, url);
	}

	private static StringBuffer getVerify(String action) {
		String rand = UUID.randomUUID().toString();
		long t = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		append(sb, "action", action);
		append(sb, "rand", rand);
		append(sb, "t", t);
		append(sb, "verify", MD5.getMD5ToUpperCase(action + rand + t + "YOUR_API_SECRET"));
		return sb;
	}

	private static StringBuffer getRequest(String action, String loginId, String md5Password) {
		StringBuffer sb = getVerify(action);
		append(sb, "loginid", loginId);
		append(sb, "password", md5Password);
		return sb;
	}

	private static void append(StringBuffer sb, String name, Object value) {
		sb.append("<").append(name).append(">");
		if (value != null) {
			sb.append(value);
		}
		sb.append("</").append(name).append(">");
	}

	/**
	 * 与SaxSmsService、SaxScheduleService还原时的替换对应
	 */
	private static String escape(String text) {
		return text == null ? null : text.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 通过HttpRequests POST请求，返回应答文本，失败时返回null
	 */
	private static String post(StringBuffer request, String url) {
		try {
			byte[] body = request.toString().getBytes("UTF-8");
			HttpRequests httpRequests = new HttpRequests(url, body, String.valueOf(body.length), null);
			if (httpRequests.doHttpMethod() == 0) {
				return new String(httpRequests.getRecvBody(), "UTF-8");
			}
			LogUtils.printWithLogCat(tag, "post failed, responseCode:" + httpRequests.getResponeCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
