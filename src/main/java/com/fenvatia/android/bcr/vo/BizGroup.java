/*
 * Holds one card-to-group link and turns it into ContentValues for BIZCARD_ID, GROUP_ID and
 * IS_VALID; id is left out of the values.
 */
package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

public class BizGroup {
	public long id;
	public long bizId;
	public long groupId;
	public int isValid = 1;
	
	public BizGroup(){
		
	}
	
	public BizGroup(long bizId, long groupId){
		this.bizId = bizId;
		this.groupId = groupId;
	}
	
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("BIZCARD_ID", bizId);
		cv.put("GROUP_ID", groupId);
		cv.put("IS_VALID", isValid);
		return cv;
	}
}
