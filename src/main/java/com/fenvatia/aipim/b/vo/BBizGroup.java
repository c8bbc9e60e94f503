/*
 * Holds one link row between a card (bizId) and a group (groupId) and converts it to ContentValues
 * with upper-case column names. The row starts valid (isValid 1), and its id is not written.
 */
package com.fenvatia.aipim.b.vo;

import android.content.ContentValues;

public class BBizGroup {

	public long id;
	// 名片id
	public long bizId;
	// 组id
	public long groupId;
	// 是否删除
	public int isValid = 1;

	public BBizGroup() {

	}

	public BBizGroup(long bizId, long groupId) {
		this.bizId = bizId;
		this.groupId = groupId;
	}

	public ContentValues getContentValues() {
		ContentValues building = new ContentValues();
		building.put("BIZCARD_ID", bizId);
		building.put("GROUP_ID", groupId);
		building.put("IS_VALID", isValid);
		return building;
	}
}
