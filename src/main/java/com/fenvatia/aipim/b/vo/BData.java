/*
 * Models one typed data row of a card, keyed by a mime type category and a field id, with fifteen
 * generic data slots. It converts the row to ContentValues with lower-case column names. The
 * setValue method, append and the constructors keep value and data1 equal; direct field assignment
 * can split them. sortKey is derived from the mime type category at construction, and isValid
 * works as a soft-delete flag that deleted and undo toggle.
 */
package com.fenvatia.aipim.b.vo;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;

import scan.bcr.ch.R;

public class BData implements Serializable {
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
	public int mimeTypeId;	//名片类型
	public int fieldId;	//字段类型
	public String pinYin = "";
	/**
	 * Stays Integer.MIN_VALUE only for rows built with the no-arg constructor; every other
	 * constructor derives it from the mime type.
	 */
	public int sortKey = Integer.MIN_VALUE;
	public int isValid = 1;
	public String imagePath;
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

	public String value;

	public BData() {
	}

	public BData(int mimeTypeId, int fieldId) {
		this.mimeTypeId = mimeTypeId;
		this.fieldId = fieldId;
		this.sortKey = getSortKeyByCategory(mimeTypeId);
		// Starts value and data1 as empty strings rather than null, so a first append("x") gives "
		// x" with a leading space.
		this.setValue("");
	}

	public BData(int mimeTypeId, int fieldId, String value) {
		this.mimeTypeId = mimeTypeId;
		this.fieldId = fieldId;
		this.data1 = value;
		this.value = value;
		this.sortKey = getSortKeyByCategory(mimeTypeId);
	}
	public BData(BData data) {

		this.id = data.id;
		this.bizId = data.bizId;
		this.mimeTypeId = data.mimeTypeId;
		this.fieldId = data.fieldId;
		this.pinYin = data.pinYin;
		this.sortKey = getSortKeyByCategory(data.mimeTypeId);
		this.isValid = data.isValid;
		this.imagePath = data.imagePath;
		this.dataVersion = data.dataVersion;
		// value is taken from the source's data1, not its value field, and sortKey is recomputed
		// from the category rather than copied.
		this.value=this.data1 =  data.data1;
		this.data2 = data.data2;
		this.data3 = data.data3;
		this.data4 = data.data4;
		this.data5 = data.data5;
		this.data6 = data.data6;
		this.data7 = data.data7;
		this.data8 = data.data8;
		this.data9 = data.data9;
		this.data10 = data.data10;
		this.data11 = data.data11;
		this.data12 = data.data12;
		this.data13 = data.data13;
		this.data14 = data.data14;
		this.data15 = data.data15;
	}
	public void setValue(String value) {
		this.data1 = value;
		this.value = value;
	}
	/**
	 * Writes only data9; value and data1 are untouched.
	 */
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
		// Joins with one space; if value is null the result starts with the text null, e.g. "null
		// x".
		this.setValue(this.value + " " + s);
	}

	/**
	 * id is not included; getContentValues2 adds it under _id. value itself is stored only through
	 * data1.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("biz_id", bizId);
		cv.put("mimetype_id", mimeTypeId);
		cv.put("field_id", fieldId);
		cv.put("pinyin", pinYin);
		cv.put("sort_key", sortKey);
		cv.put("is_valid", isValid);
		cv.put("image_path", imagePath);
		cv.put("data_version", dataVersion);
		cv.put("data1", data1);
		cv.put("data2", data2);
		cv.put("data3", data3);
		cv.put("data4", data4);
		cv.put("data5", data5);
		cv.put("data6", data6);
		cv.put("data7", data7);
		cv.put("data8", data8);
		cv.put("data9", data9);
		cv.put("data10", data10);
		cv.put("data11", data11);
		cv.put("data12", data12);
		cv.put("data13", data13);
		cv.put("data14", data14);
		cv.put("data15", data15);
		return cv;
	}

	public ContentValues getContentValues2() {
		ContentValues cv = getContentValues();
		cv.put("_id", id);
		return cv;
	}

	/**
	 * Maps a field type to a display order. For example, type 16 gives 2 and type 8 gives 11;
	 * types 4 and 5 share 5, and unlisted types sort last with Integer.MAX_VALUE. BField's version
	 * gives type 36 a different order.
	 */
	public static int getSortKeyByType(int type) {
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
			return 13;
		default:
			return Integer.MAX_VALUE;
		}
	}

	public static int getSortKeyByCategory(int category) {
		// Categories 1 to 9 map to themselves; MIME_TYPE_BIRTHDAY (10) and anything else get
		// Integer.MAX_VALUE.
		switch (category) {
		case BData.MIME_TYPE_NAME:
			return 1;
		case BData.MIME_TYPE_ORGNIZTION:
			return 2;
		case BData.MIME_TYPE_PHONE:
			return 3;
		case BData.MIME_TYPE_EMAIL:
			return 4;
		case BData.MIME_TYPE_WEBSITE:
			return 5;
		case BData.MIME_TYPE_ADDRESS:
			return 6;
		case BData.MIME_TYPE_IM:
			return 7;
		case BData.MIME_TYPE_NOTE:
			return 8;
		case BData.MIME_TYPE_OTHER:
			return 9;
		default:
			return Integer.MAX_VALUE;
		}
	}

	public static int getImageRId(int type, boolean repeat) {
		// Ignores both arguments and returns -1.
		int rId = -1;
		return rId;
	}

	public String getFieldName(Context context) {
		String[] fieldItems = context.getResources().getStringArray(
				R.array.field_items);
		return getFieldName(fieldItems);
	}

	public String getFieldName(String[] fieldItems) {
		// fieldId is 1-based: fieldId 1 reads fieldItems[0], and 0 or anything past the array
		// length throws ArrayIndexOutOfBoundsException.
		return fieldItems[fieldId - 1];
	}

	public String getSortKey() {
		// Returns the first UTF-16 unit of data1 as a string, or an empty string when data1 is
		// null or empty; it is unrelated to the int sortKey field.
		if (data1 != null && data1.length() > 0) {
			return data1.substring(0, 1);
		}
		return "";
	}

	public String getPinyin() {
		return pinYin;
	}

	public void deleted() {
		// Soft delete: only the flag changes, and getContentValues then writes is_valid as 0.
		isValid = 0;
	}

	public void undo() {
		isValid = 1;
	}
}
