package com.fenvatia.aipim.b.vo;

/**
 * 缓存名片信息和分组id
 */
public class BBizcardCache {
	static BBizcard bizcard;
	static int groupid;

	public static int getGroupid() {
		if (groupid == 0||groupid==2||groupid==30003) {
			groupid=1;
		}
		return groupid;
	}

	public static void setGroupid(int groupid) {
		BBizcardCache.groupid = groupid;
	}

	public static BBizcard getBizcard() {
		return bizcard;
	}

	public static void setBizcard(BBizcard bizcard) {
		BBizcardCache.bizcard = bizcard;
	}
	
	
}
