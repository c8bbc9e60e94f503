package com.fenvatia.aipim.m.other;

import com.fenvatia.aipim.m.base.Debug;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（大写、无声调），用于名片的排序和按拼音搜索；非汉字转为大写
 */
public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private static String charToPinyin(char c) {
		try {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			Debug.e("PinyinUtil", e);
		}
		return String.valueOf(Character.toUpperCase(c));
	}

	/** 如"张三"转为"ZHANGSAN" */
	public static String hanziToPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				sb.append(charToPinyin(str.charAt(i)));
			}
		}
		return sb.toString();
	}

	/** 每个字拼音的首字母，如"张三"为{"Z", "S"} */
	public static String[] getHeadByString(String str) {
		if (str == null) {
			return new String[0];
		}
		String[] heads = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			heads[i] = charToPinyin(str.charAt(i)).substring(0, 1);
		}
		return heads;
	}

	public static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (String s : array) {
			sb.append(s);
		}
		return sb.toString();
	}
}
