package com.fenvatia.aipim.b.sync;

/**
 * 分组映射：本地分组ID与服务端分组ID(SGID)
 */
public class BMapping {
	public String id;
	public String sgid;

	public BMapping(String id, String sgid) {
		this.id = id;
		this.sgid = sgid;
	}
}
