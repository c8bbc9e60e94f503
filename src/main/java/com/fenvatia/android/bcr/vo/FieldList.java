/*
 * Holds the fields of one card and derives display, pinyin and search strings from them.
 * getDisplayStr must run after the fields change, because getSortKeyName and getSortKeyCompany
 * read the strings it builds.
 */
package com.fenvatia.android.bcr.vo;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.PinyinUtil;

import java.util.ArrayList;

/**
 * 字段列表(单张名片)
 *
 */
public class FieldList extends ArrayList<Field> {
	private static final long serialVersionUID = 8184574215115910179L;

    public String displayName = "";// 展示的名字
	public String displayMobile = "";// 展示手机
	public String displayCompany = "";// 展示公司
	public String displayDepartment = "";//展示部门

	public String namePinyin = "";// 名字拼音
	public String copyPinyin = "";// 公司拼音

	public String filterString = "";// 用户搜索的字段

	public String firstValueName = "";
	public String firstValueCompany = "";
	public String firstValueJobTitle = "";
	
	private void reset(){
		displayName = "";
		displayMobile = "";
		displayCompany = "";
		displayDepartment = "";
		namePinyin = "";
		copyPinyin = "";
		filterString = "";
		firstValueName = "";
		firstValueCompany = "";
		firstValueJobTitle = "";
	}

	/**
	 * 根据vocrd内容获取展示信息
	 */
	public void getDisplayStr() {
		// Clears earlier results so repeated calls do not append onto them.
		reset();
		long start = System.currentTimeMillis();
		for (Field field : this) {
			// Overwrites each field's stored pinyin.
			field.pinYin = PinyinUtil.hanziToPinyin(field.value);
			switch (field.type) {
			case 1:// 姓名
				// Several name fields join with spaces; for example, "A" and "B" give "A B ", and
				// the trailing space is trimmed below.
				displayName += field.value + " ";
				namePinyin += " " + field.pinYin;
				filterString += " " + PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(field.value)) + " ";
				if ("".equals(firstValueName)) {
					firstValueName = field.value;
				}
				break;
			case 16:// 手机
				displayMobile += field.value + " ";
				break;
			case 7:// 公司
				displayCompany += field.value + " ";
				copyPinyin += " " + field.pinYin;
				if ("".equals(firstValueCompany)) {
					firstValueCompany = field.value;
				}
				break;
			case 6:// 部门
				displayDepartment += field.value + " ";
				break;
			case 5:// 职位
				if ("".equals(firstValueJobTitle)) {
					firstValueJobTitle = field.value;
				}
				break;
			}
			// Every field adds its value and pinyin, so name fields appear here both as head
			// letters and in full.
			filterString += " " + field.value + " " + field.pinYin;
		}
		displayName = displayName.trim();
		displayMobile = displayMobile.trim();
		displayCompany = displayCompany.trim();
		displayDepartment = displayDepartment.trim();
		namePinyin = namePinyin.trim();
		copyPinyin = copyPinyin.trim();
		filterString = filterString.trim();
		Debug.e("耗时："+(System.currentTimeMillis()-start));
	}

	/**
	 * 检查是否有姓名
	 */
	public boolean checkingName() {
		for (Field field : this) {
			if (field.type == 1) {
				// An empty name does not count; a null value does, since "".equals(null) is false.
				if (!"".equals(field.value))
					return true;
			}
		}
		return false;
	}

	/**
	 * 获取姓名首字母
	 */
	public String getSortKeyName() {
		String s = "";
		if (displayName.length() > 0) {
			// One char of the trimmed name, or empty until getDisplayStr has run.
			s = displayName.substring(0, 1);
		}
		return s;
	}

	/**
	 * 获取公司首字母
	 */
	public String getSortKeyCompany() {
		String s = "";
		if (displayCompany.length() > 0) {
			s = displayCompany.substring(0, 1);
		}
		return s;
	}

	


}
