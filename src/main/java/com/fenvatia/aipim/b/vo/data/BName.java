/*
 * Holds a display name mirrored in the inherited data1 column; every constructor and setter writes
 * both, so they stay equal.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

//name
public class BName extends BData{

	//名字
	//数据库字段
	public static final String COLUMN_DISPLAY_NAME = "data1";
	
	private String displayName;
	
	public BName() {
		super();
		this.mimeTypeId = 1;
		this.fieldId = 1;
		this.displayName = "";
		this.data1 = "";
	}
	
	public BName(int _mimeTypeId, int _fieldId, String _displayName) {
		super();
		this.mimeTypeId = _mimeTypeId;
		this.fieldId = _fieldId;
		this.displayName = _displayName;
		this.data1 = _displayName;
	}
	
	public BName(BData b) {
		super(b);
		this.displayName = b.data1;
		this.data1 = b.data1;
	}

	public BName(String _name) {
		super();
		this.mimeTypeId = 1;
		this.fieldId = 1;
		this.displayName = _name;
		this.data1 = _name;
	}
	
	//获取名字
	public String getDisplayName() {
		return displayName;
	}

	//设置名字
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		this.data1 = displayName;
	}
	
	//检查name是否不为空字符串
	public boolean checkingName(){
		// A null name counts as present here and as not empty in isEmpty; only the exact empty
		// string is treated as missing.
		if ("".equals(displayName)) {
			return false;
		} else {
			return true;
		}
	}
	
	//判断名字是否为空
	public boolean isEmpty() {
		if ("".equals(displayName)) {
			return true;
		} else {
			return false;
		}
	}

	//附加另一个name
	@Override
	public void append(String str) {
		// Joins with one space, so "Li" plus "Ming" gives "Li Ming", then goes through the setter
		// so data1 matches.
		displayName += " " + str;
		this.setDisplayName(displayName);
	}
	
}
