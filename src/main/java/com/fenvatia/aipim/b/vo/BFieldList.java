/*
 * Derives display, pinyin and search strings for one contact from its list of typed fields.
 * getDisplayStr first resets every derived field. It then walks the fields once, stores each
 * field's pinyin, and appends the value to the strings picked by its type code. Finally it trims
 * everything. The sort-key getters read displayName and displayCompany, so they reflect the most
 * recent getDisplayStr call.
 */
package com.fenvatia.aipim.b.vo;

import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.PinyinUtil;

import java.util.ArrayList;

public class BFieldList extends ArrayList<BField> {
	private static final long serialVersionUID = 8184574215115910179L;
	
	public String displayName = ""; //显示姓名
	public String displayMobile = ""; //显示手机
	public String displayCompany = ""; //显示公司
	public String displayDepartment = ""; //显示部门
	
	public String namePinyin = ""; //姓名拼音
	public String copyPinyin = ""; //公司拼音
	
	public String filterString = ""; //过滤数据
	
	public String firstValueName = ""; //第一个有效姓名值
	public String firstValueCompany = ""; //第一个有效公司值
	public String firstValueJobTitle = ""; //第一个有效职位值
	
	/**
	 * 重置各个状态和变量
	 */
	private void reset() {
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
	 * 根据字段列表生成显示字符串、拼音和过滤数据
	 */
	public void getDisplayStr() {
		// Resetting first lets the method be called again without appending onto the previous
		// results.
		reset();
		
		long id = System.currentTimeMillis();
		for (BField bizField : this) {
			// The field's own pinYin is overwritten on every call, so it always follows the
			// current value.
			bizField.pinYin = PinyinUtil.hanziToPinyin(bizField.value);
			switch (bizField.type) {
			/* ---------有效输入字段类型---------*/
			case 1: //姓名
				// Each value is followed by a space and the final one is trimmed afterwards, so
				// name values "A" and "B" give "A B".
				displayName += bizField.value + " ";
				namePinyin +=  " " + bizField.pinYin;
				// Name fields also add their head letters to filterString, on top of the value and
				// pinyin that every field adds after the switch.
				filterString += " " + PinyinUtil.stringArrayToString(PinyinUtil.getHeadByString(bizField.value)) + " ";
				
				// Only the first non-empty name is kept; a leading empty name field does not block
				// a later one.
				if ("".equals(firstValueName))
					firstValueName = bizField.value;
				break;
			case 7: //公司
				displayCompany += bizField.value + " ";
				copyPinyin += " " + bizField.pinYin;
				
				if ("".equals(firstValueCompany))
					firstValueCompany = bizField.value;
				break;
			case 16: //手机
				displayMobile += bizField.value + " ";
				break;
			// A job title feeds only firstValueJobTitle and no display string.
			case 5: //职位
				if ("".equals(firstValueJobTitle))
					firstValueJobTitle = bizField.value;
				
				break;
			case 6: //部门
				displayDepartment += bizField.value + " ";
				break;
			}
			
			//过滤项
			filterString += " " + bizField.value + " " + bizField.pinYin;
		}
		// Trimming removes the trailing space of display strings and the leading space of pinyin
		// and filter strings; an empty list leaves them all "".
		displayName = displayName.trim();
		displayMobile = displayMobile.trim();
		displayCompany = displayCompany.trim();
		displayDepartment = displayDepartment.trim();
		
		namePinyin = namePinyin.trim();
		copyPinyin = copyPinyin.trim();
		
		filterString = filterString.trim();
		// Elapsed milliseconds for the whole pass are passed to Debug.e.
		Debug.e("耗时：" + (System.currentTimeMillis() - id));
	}
	
	/**
	 * 获得分类关键字：姓名索引
	 */
	public String getSortKeyName() {
		// Returns the first char of the trimmed name, or "" when no name field had a value.
		return displayName.length() > 0 ? displayName.substring(0, 1) : "";
	}
	
	/**
	 * 获得分类关键字：公司索引
	 */
	public String getSortKeyCompany() {
		return displayCompany.length() > 0 ? displayCompany.substring(0, 1) : "";
	}
	
	/**
	 * 是否包含姓名类型字段且有值
	 * @return	true为有姓名字段且不为空；false为没有姓名字段或为空
	 */
	public boolean checkingName() {
		for (BField bizValues : this) {
			// A null value counts as present here, because "".equals(null) is false.
			if (bizValues.type == 1 && !"".equals(bizValues.value)) {
				return true;
			}
		}
		return false;
	}
}
