/*
 * On each run, fetches push notifications with the stored login id, password and url through
 * HttpApi, then fires every extracted message to the distributor's listeners. Exceptions are
 * printed and swallowed, because an exception escaping a TimerTask would end its Timer's thread.
 */
package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTask extends TimerTask {

	private MessageListenerDistributor messageListenerDistributor;
	private String loginId;
	private String password;
	private String url;
	
	public MessageTask(MessageListenerDistributor messageListenerDistributor,String loginId, String password,String url) {
		this.messageListenerDistributor = messageListenerDistributor;
		this.loginId = loginId;
		this.password = password;
		this.url = url;
	}
	@Override
	public void run() {

		try {
			List<String> msgs = getPushNotification();

			if (null != msgs && msgs.size() != 0) {
				for (String msg : msgs) {
					messageListenerDistributor.fireMessageListener(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<String> getPushNotification() {
		List<String> list = null;
		String str = HttpApi.getPushNotification(loginId, password,url);
		if (!StringUtil.isEmpty(str) && str.contains("<item>")) {

			try {

				list = new ArrayList<String>();

				// Non-greedily captures the text between each <content> and the next </content>,
				// and DOTALL lets content span lines. The method returns null when the response is
				// empty, has no <item>, or parsing throws.
				Pattern p = Pattern.compile("<content>(.*?)(?=</content>)", Pattern.DOTALL);
				Matcher m = p.matcher(str);
				while (m.find()) {
					list.add(m.group(1)); // 第一个分组是括号中的内容数值
				}

			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}
}
