/*
 * One field of a card: a type code, its value, pinyin, sort key and validity flag, stored through
 * getContentValues. The static helpers map a type code to its display rank and to an icon
 * resource.
 */
package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

import scan.bcr.ch.R;

/**
 * 字段类
 */
public class Field {
	public long id;
	public long bizId;//名片id
	public int type;//字段类型
	public String value;//字段值
	public String pinYin = "";// 拼音
	/**
	 * Kept at MIN_VALUE by the no-arg constructor; the two-argument constructor sets it from the
	 * type.
	 */
	public int sortKey = Integer.MIN_VALUE;// 排序_KEY
	public int isValid = 1;//是否有效
	public String imagePath;
	
	public Field(){
		
	}
	
	public Field(int type, String value){
		this.type = type;
		this.value = value;
		this.sortKey = getSortKeyByType(type);
	}
	
	/**
	 * id is left out, so these values suit inserts and updates keyed elsewhere.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("BIZ_ID", bizId);
		cv.put("TYPE", type);
		cv.put("VALUE", value);
		cv.put("PINYIN", pinYin);
		cv.put("SORT_KEY", sortKey);
		cv.put("IS_VALID", isValid);
		cv.put("IMAGE_PATH", imagePath);
		return cv;
	}
	
	public static int getSortKeyByType(int fieldType){
		// Unlisted types keep MAX_VALUE and sort after every listed type; types 4 and 5 share rank
		// 5. For example, type 16 gives 2.
		int sortKey = Integer.MAX_VALUE;
		switch(fieldType){
		case 1:// 姓名
			sortKey = 1;
			break;
		case 16:// 手机
			sortKey = 2;
			break;
		case 7:// 公司
			sortKey = 3;
			break;
		case 6:// 部门
			sortKey = 4;
			break;
		case 4:
		case 5:// 职位
			sortKey = 5;
			break;
		case 14:
			sortKey = 6;
			break;
		case 15:
			sortKey = 7;
			break;
		case 20:// 电子邮件
			sortKey = 8;
			break;
		case 18:// 传真
			sortKey = 9;
			break;
		case 21:// 网址
			sortKey = 10;
			break;
		case 8:
			sortKey = 11;
			break;
		case 9:
			sortKey = 12;
			break;
		case 36:// 备注
			sortKey = 13;
			break;
		
		}
		return sortKey;
	}
	
	public static int getImageRId(int type,boolean isSubContact){
		// Sub-contacts get -1 and no icon lookup.
		if(isSubContact){
			return -1;
		}
		// Type 1 and any unlisted type keep the name icon; types 4 and 5 share one icon.
		int rId = R.drawable.bcr_bizcard_field_type_name;
		switch(type){
		case 7:
			rId = R.drawable.bcr_bizcard_field_type_corp;
			break;
		case 6:
			rId = R.drawable.bcr_bizcard_field_type_dept;
			break;
		case 4:
			rId = R.drawable.bcr_bizcard_field_type_designation;
			break;
		case 17:
			rId = R.drawable.bcr_bizcard_field_type_did;
			break;
		case 20:
			rId = R.drawable.bcr_bizcard_field_type_email;
			break;
		case 18:
			rId = R.drawable.bcr_bizcard_field_type_fax;
			break;
		case 5:
			rId = R.drawable.bcr_bizcard_field_type_designation;
			break;
		case 8:
			rId = R.drawable.bcr_bizcard_field_type_map;
			break;
		case 16:
			rId = R.drawable.bcr_bizcard_field_type_mobile;
			break;
		case 36:
			rId = R.drawable.bcr_bizcard_field_type_note;
			break;
		case 9:
			rId = R.drawable.bcr_bizcard_field_type_postcode;
			break;
		case 14:
			rId = R.drawable.bcr_bizcard_field_type_tel;
			break;
		case 15:
			rId = R.drawable.bcr_bizcard_field_type_tel_h;
			break;
		case 21:
			rId = R.drawable.bcr_bizcard_field_type_web;
			break;
		}
		return rId;
	}
	
}
