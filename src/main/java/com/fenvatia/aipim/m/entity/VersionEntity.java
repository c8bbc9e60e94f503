package com.fenvatia.aipim.m.entity;

import java.util.List;

/**
 * 服务端最新版本的信息（ymupgrade_new.xml）。
 * 更新说明按<Content>出现的顺序依次为简体中文、英文、繁体中文；只有一段时各语言共用。
 */
public class VersionEntity {
	private String versionCode;
	private String versionName;
	private String mandatory;
	private String downloadUrl;
	private String size;
	private String date;
	private int contentCount = 0;
	private List<String> chineseSimplifiedContent;
	private List<String> englishContent;
	private List<String> chineseTraditionalContent;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setContent(List<String> content) {
		switch (contentCount++) {
		case 0:
			chineseSimplifiedContent = content;
			englishContent = content;
			chineseTraditionalContent = content;
			break;
		case 1:
			englishContent = content;
			break;
		default:
			chineseTraditionalContent = content;
			break;
		}
	}

	public List<String> getChineseSimplifiedContent() {
		return chineseSimplifiedContent;
	}

	public List<String> getEnglishContent() {
		return englishContent;
	}

	public List<String> getChineseTraditionalContent() {
		return chineseTraditionalContent;
	}
}
