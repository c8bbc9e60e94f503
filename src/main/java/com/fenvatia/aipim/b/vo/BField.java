/*
 * Holds one typed field of a card, with a type code, value, pinyin, sort order and soft-delete
 * flag, plus the same mime type and data slots as BData. Its ContentValues use upper-case columns
 * and carry only the card id, type, value, pinyin, sort key, validity and image path;
 * getContentValues2 adds _ID. sortKey comes from the mime type category, except in the type/value
 * constructor, which orders by type.
 */
package com.fenvatia.aipim.b.vo;

import android.content.ContentValues;
import android.content.Context;

import scan.bcr.ch.R;

public class BField {
	public static final int MIME_TYPE_NAME = 1;// 姓名
	public static final int MIME_TYPE_ORGNIZTION = 2;// 公司
	public static final int MIME_TYPE_PHONE = 3;// 电话
	public static final int MIME_TYPE_EMAIL = 4;// 电子邮箱
	public static final int MIME_TYPE_WEBSITE = 5;
	public static final int MIME_TYPE_ADDRESS = 6;// 地址
	public static final int MIME_TYPE_IM = 7;// 即时通讯
	public static final int MIME_TYPE_NOTE = 8;// 备注
	public static final int MIME_TYPE_OTHER = 9;// 其他
	public static final int MIME_TYPE_BIRTHDAY = 10;

	public long id;
	public long bizId;   //名片id
	public int type;	//字段类型
	public String value;  //字段值
	public String pinYin = "";
	public int sortKey = Integer.MIN_VALUE;
	public int isValid = 1;
	public String imagePath;

	public int mimeTypeId;	//名片类型

	public int dataVersion;

	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public String data6;
	public String data7;
	public String data8;
	public String data9;
	public String data10;
	public String data11;
	public String data12;
	public String data13;
	public String data14;
	public String data15;

	public BField() {
	}

	public BField(int mimeTypeId, int type) {
		this.mimeTypeId = mimeTypeId;
		this.type = type;
		this.sortKey = BData.getSortKeyByCategory(mimeTypeId);
		// Starts value and data1 empty rather than null, so a first append yields a leading space.
		this.setValue("");
	}

	public BField(int mimeTypeId, int type, String value) {
		this.mimeTypeId = mimeTypeId;
		this.type = type;
		this.data1 = value;
		this.value = value;
		this.sortKey = BData.getSortKeyByCategory(mimeTypeId);
	}
	
	/**
	 * Orders by field type rather than category; for example, type 16 gets sortKey 2, and
	 * mimeTypeId stays 0.
	 */
	public BField(int type, String value) {
		this.type = type;
		this.data1 = value;
		this.value = value;
		this.sortKey = getSortKeyByType(type);
	}
	
	public BField(BField data) {

		this.id = data.id;
		this.bizId = data.bizId;
		this.mimeTypeId = data.mimeTypeId;
		this.type = data.type;
		this.pinYin = data.pinYin;
		// A source with mimeTypeId 0, such as one built by the type/value constructor, keeps its
		// type-based sortKey; any other is recomputed from the category. value is copied from
		// value, and only data1 of the data slots is copied.
		this.sortKey = data.mimeTypeId == 0 ? data.sortKey : BData.getSortKeyByCategory(data.mimeTypeId);
		this.isValid = data.isValid;
		this.imagePath = data.imagePath;
		this.dataVersion = data.dataVersion;
		this.value = data.value;
		this.data1 = data.data1;
	}
	public void setValue(String value) {
		this.data1 = value;
		this.value = value;
	}
	public void setpost(String value){
		this.data9=value;
	}

	public String getValue() {
		return value;
	}

	public int getMimeTypeId() {
		return mimeTypeId;
	}

	public void append(String s) {
		this.setValue(this.value + " " + s);
	}

	public ContentValues getContentValues() {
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

	public ContentValues getContentValues2() {
		ContentValues cv = getContentValues();
		cv.put("_ID", id);
		return cv;
	}

	public static int getSortKeyByType(int type) {
		// Same mapping as BData.getSortKeyByType, except that type 36 gives 15 here, and types 38
		// and 39 give 13 and 14.
		switch (type) {
		case 1:
			return 1;
		case 4:
		case 5:
			return 5;
		case 6:
			return 4;
		case 7:
			return 3;
		case 8:
			return 11;
		case 9:
			return 12;
		case 14:
			return 6;
		case 15:
			return 7;
		case 16:
			return 2;
		case 18:
			return 9;
		case 20:
			return 8;
		case 21:
			return 10;
		case 36:
			return 15;
		case 38:
			return 13;
		case 39:
			return 14;
		default:
			return Integer.MAX_VALUE;
		}
	}

	public static int getSortKeyByCategory(int category) {
		switch (category) {
		case BField.MIME_TYPE_NAME:
			return 1;
		case BField.MIME_TYPE_ORGNIZTION:
			return 2;
		case BField.MIME_TYPE_PHONE:
			return 3;
		case BField.MIME_TYPE_EMAIL:
			return 4;
		case BField.MIME_TYPE_WEBSITE:
			return 5;
		case BField.MIME_TYPE_ADDRESS:
			return 6;
		case BField.MIME_TYPE_IM:
			return 7;
		case BField.MIME_TYPE_NOTE:
			return 8;
		case BField.MIME_TYPE_OTHER:
			return 9;
		default:
			return Integer.MAX_VALUE;
		}
	}

	public static int getImageRId(int type, boolean repeat) {
		int rId = -1;
		return rId;
	}

	public String getFieldName(Context context) {
		String[] fieldItems = context.getResources().getStringArray(
				R.array.field_items);
		return getFieldName(fieldItems);
	}

	public String getFieldName(String[] fieldItems) {
		// Indexes field_items by type, 1-based: type 1 reads fieldItems[0], and type 0 or one past
		// the array length throws.
		return fieldItems[type - 1];
	}

	public String getSortKey() {
		if (data1 != null && data1.length() > 0) {
			return data1.substring(0, 1);
		}
		return "";
	}

	public String getPinyin() {
		return pinYin;
	}

	public void deleted() {
		// Only the flag changes; getContentValues then writes IS_VALID as 0.
		isValid = 0;
	}

	public void undo() {
		isValid = 1;
	}

	
}
