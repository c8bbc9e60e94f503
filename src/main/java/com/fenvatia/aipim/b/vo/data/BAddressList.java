/*
 * Keeps at most three valid addresses. Once three entries have isValid equal to 1, add folds any
 * further non-empty address into the element at index 2 instead of growing the list.
 */
package com.fenvatia.aipim.b.vo.data;

import java.util.ArrayList;

//地址集合
public class BAddressList extends ArrayList<BAddress>{

	private static final long serialVersionUID = 1854586453268907636L;

	/**
	 * 添加记录
	 * 有效记录已满3条时，附加到第3条记录上
	 * @param  e BAddress对象
	 * @return boolean
	*/
	@Override
	public boolean add(BAddress e) {
		
		// With three valid entries "A", "B" and "C", adding address "D" turns element 2 into "C D"
		// and returns false. An all-empty address is dropped and also returns false.
		if (getValidSize() == 3) {
			if ((e.getAddress() != null && !"".equals(e.getAddress())) 
					|| (e.getPostcode() != null && !"".equals(e.getPostcode())) ) {
				BAddress add = get(2);
				add.append(e);
				this.set(2, add);
			}
			return false;
		} else {
			return super.add(e);
		}
		
	}
	
	 /**
	  * 获取地址字段的第一个值
	 * @return 返回 地址
	*/
	public String getFirstAddress() {
		// Takes the first element whatever its isValid value; an empty list gives "".
		BAddress _address = null;
		for (BAddress address : this) {
			_address = address;
			break;
		}
		if (_address != null) {
			return _address.getAddress() + " " + _address.getPostcode();
		} else {
			return "";
		}
	}
	

	/**
	 * 统计有效记录总数
	 * 只统计isValid=1的记录
	 * @return 有效记录数
	 */
	private int getValidSize() {
		int count = 0;
		for (BAddress address : this) {
			if (address.isValid == 1) {
				count++;
			}
		}
		return count;
	}
	
}
