/*
 * Holds one address record whose address and postcode live in two places at once: the private
 * fields read by the getters, and the inherited data1 and data9 columns that COLUMN_ADDRESS and
 * COLUMN_POSTCODE name. Each setter and each argument-taking constructor writes both, so code
 * reading either view sees the same value. append merges another record into this one.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

//地址类
public class BAddress extends BData{

	//数据库字段-地址
	public static final String COLUMN_ADDRESS = "data1";
	//数据库字段-邮编
	public static final String COLUMN_POSTCODE = "data9";
	
	//地址
	private String address;
	//邮编
	private String postcode;
	
	public BAddress() {
		super();
		this.address = data1;
		this.postcode = data9;
		this.mimeTypeId = 6;
		this.fieldId = 8;
	}
	
	public BAddress(BData b) {
		super(b);
		this.address = b.data1;
		this.data1 = b.data1;
		this.postcode = b.data9;
		this.data9 = b.data9;
	}
	
	public BAddress(String _address, String _postcode) {
		super();
		this.address = _address;
		this.postcode = _postcode;
		this.address = _address;
		this.data1 = _address;
		this.postcode = _postcode;
		this.data9 = _postcode;
		this.mimeTypeId = 6;
		this.fieldId = 8;
	}
	
	/**
	 * Unlike the two-string constructor, takes mimeTypeId and fieldId from the caller instead of
	 * fixing them at 6 and 8.
	 */
	public BAddress(int _mimeTypeId, int _fieldId, String _address, String _postcode) {
		super();
		this.mimeTypeId = _mimeTypeId;
		this.fieldId = _fieldId;
		this.address = _address;
		this.data1 = _address;
		this.postcode = _postcode;
		this.data9 = _postcode;
	}

	/**
	 * 获取address
	 * @return 返回 地址
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * 设置address
	 * @param address 地址
	 */
	public void setAddress(String address) {
		this.address = address;
		this.data1 = address;
	}
	
	/**
	 * 获取postcode
	 * @return 返回 邮编
	 */
	public String getPostcode() {
		return postcode;
	}
	
	/**
	 * 设置postcode
	 * @param postcode 邮编
	 */
	public void setPostcode(String postcode) {
		this.postcode = postcode;
		this.data9 = postcode;
	}
	
	//附加另一个对象
	public void append(BAddress addr) {
		if (addr.getAddress() != null && !"".equals(addr.getAddress())) {
			this.setAddress(this.getAddress() + " " + addr.getAddress());
		}
		if (addr.getPostcode() != null && !"".equals(addr.getPostcode())) {
			this.setPostcode(this.getPostcode() + " " + addr.getPostcode());
		}
	}

	@Override
	public String toString() {
		return address + " " + postcode;
	}

}
