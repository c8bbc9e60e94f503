package com.fenvatia.aipim.b.xinge;

/**
 * 通知栏显示的一条推送消息
 */
public class NotificationBarInfo {
	private int id;
	private String ticker;
	private String contentTitle;
	private String contentText;
	private String logoUrl;
	private String uuid;
	private String command;

	public NotificationBarInfo(int id, String ticker, String contentTitle, String contentText, String logoUrl) {
		this.id = id;
		this.ticker = ticker;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.logoUrl = logoUrl;
	}

	public int getId() {
		return id;
	}

	public String getTicker() {
		return ticker;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentText() {
		return contentText;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
