package com.fenvatia.aipim.b.pusheachother.model;

/**
 * 互推的一个应用
 */
public class App {
	private String name;
	private String description;
	private String logoUrl;
	private String apkUrl;

	public App(String name, String description, String logoUrl, String apkUrl) {
		this.name = name;
		this.description = description;
		this.logoUrl = logoUrl;
		this.apkUrl = apkUrl;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
