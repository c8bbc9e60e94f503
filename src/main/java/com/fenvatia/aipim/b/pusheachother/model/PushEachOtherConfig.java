package com.fenvatia.aipim.b.pusheachother.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 互推配置：推荐的应用列表
 */
public class PushEachOtherConfig {
	private List<App> pushApp = new ArrayList<App>();

	public List<App> getPushApp() {
		return pushApp;
	}
}
