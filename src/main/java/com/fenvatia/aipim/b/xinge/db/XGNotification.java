package com.fenvatia.aipim.b.xinge.db;

/**
 * 保存的推送消息
 */
public class XGNotification {
	private String uuid;
	private String title;
	private String content;
	/** 包名或网址 */
	private String activity;
	/** 4 打开市场，5 打开网址 */
	private int notificationActionType;
	private String update_time;
	private long generate_time;
	private boolean read;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public long getGenerate_time() {
		return generate_time;
	}

	public void setGenerate_time(long generate_time) {
		this.generate_time = generate_time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
