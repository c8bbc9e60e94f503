/*
 * Caps a website list at three entries whose isValid is 1. Beyond that, add appends a non-empty
 * value to the element at index 2 and returns false. getFirstWebsite gives the first element's
 * value, or "" for an empty list.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

import java.util.ArrayList;

//网页列表
public class BWebsiteList extends ArrayList<BData> {

	private static final long serialVersionUID = -2336829318649474398L;

	@Override
	public boolean add(BData e) {
		if (getValidSize() == 3) {
			if (e.getValue() != null && !"".equals(e.getValue())) {
				BData website = get(2);
				website.append(e.getValue());
				this.set(2, website);
			}
			return false;
		} else {
			return super.add(e);
		}
	}

	public String getFirstWebsite() {
		BData first = null;
		for (BData bData : this) {
			first = bData;
			break;
		}
		if (first != null) {
			return first.getValue();
		}
		return "";
	}

	
	private int getValidSize() {
		int count = 0;
		for (BData website : this) {
			//统计有效记录总数
			if (website.isValid == 1) {
				count++;
			}
		}
		return count;
	}
	
}
