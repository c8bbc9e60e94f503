/*
 * Caps an email list at three entries whose isValid is 1. Past that, add passes a non-empty value
 * to append on the element at index 2 and returns false, so the list stops growing. getFirstEmail
 * returns the first element's value, or "" when the list is empty.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

import java.util.ArrayList;

//邮箱列表
public class BEmailList extends ArrayList<BData>{

	private static final long serialVersionUID = 6528192121472500140L;

	@Override
	public boolean add(BData e) {
		if (getValidSize() == 3) {
			if (e.getValue() != null && !"".equals(e.getValue())) {
				BData email = get(2);
				email.append(e.getValue());
				this.set(2, email);
			}
			return false;
		} else {
			return super.add(e);
		}
	}

	public String getFirstEmail() {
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
		for (BData email : this) {
			if (email.isValid == 1) {
				count++;
			}
		}
		return count;
	}
	
}
