package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标签名截取XML片段
 */
public class XMLFunctions {

	/**
	 * 第一个<tag>...</tag>之间的内容，没有该标签时返回null
	 */
	public static String getXMLValue(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		String startTag = "<" + tag + ">";
		int start = xml.indexOf(startTag);
		if (start < 0) {
			return null;
		}
		start += startTag.length();
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end);
	}

	/**
	 * 所有<tag>...</tag>之间的内容
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		if (xml != null) {
			String startTag = "<" + tag + ">";
			String endTag = "</" + tag + ">";
			int start = xml.indexOf(startTag);
			while (start >= 0) {
				start += startTag.length();
				int end = xml.indexOf(endTag, start);
				if (end < 0) {
					break;
				}
				values.add(xml.substring(start, end));
				start = xml.indexOf(startTag, end + endTag.length());
			}
		}
		return values.toArray(new String[values.size()]);
	}
}
