package com.fenvatia.aipim.b.sync;

/**
 * 分组同步的返回数据
 */
public class BReturnData {
	/** 服务端下发的同步类型，请求失败时为null */
	String syncType;
	/** 服务端本次同步的时间，分组同步成功后保存 */
	String syncTime;

	public String getSyncType() {
		return syncType;
	}
}
