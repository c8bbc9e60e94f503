package com.ixletra.singlepim;

/**
 * 联系人组信息
 */
public class GroupInfo {
	/** XML标签名 **/
	public static final String GROUP = "group";
	public static final String GNAME = "gname";
	public static final String GUID = "guid";
	public static final String LUID = "luid";
	public static final String TYPE = "type";

	/** 组操作类型 **/
	public static final String TYPE_ADD = "add";
	public static final String TYPE_DEL = "del";
	public static final String TYPE_UPDATE = "update";

	private String gname;
	private String guid;
	private String luid;
	private String type;
	private String version;

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLuid() {
		return luid;
	}

	public void setLuid(String luid) {
		this.luid = luid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
