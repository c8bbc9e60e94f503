/*
 * Static holder that shares one BBizcard and one group id across callers. Reading the group id
 * maps BizcardManager's ALL, COMMONLY and MANAGENT groups to BCR_GROUP_ID_NONE.
 */
package com.fenvatia.aipim.b.vo;

import com.fenvatia.aipim.m.other.BizcardManager;

/**
 * 缓存名片信息和分组id
 */
public class BBizcardCache {
	static BBizcard bizcard;
	static int groupid;

	public static int getGroupid() {
		// The remap writes back into the static field, so every later read also returns NONE until
		// setGroupid is called again.
		if (groupid == BizcardManager.BCR_GROUP_ID_ALL||groupid==BizcardManager.BCR_GROUP_ID_COMMONLY||groupid==BizcardManager.BCR_GROUP_ID_MANAGENT) {
			groupid=BizcardManager.BCR_GROUP_ID_NONE;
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
