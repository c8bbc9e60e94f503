package com.ixletra.singlepim;

/**
 * 号码的业务信息（用户id，产品id，号码）
 */
public class BusinessInfo {
	public String uid;
	public String productid;
	public String phone;
}
