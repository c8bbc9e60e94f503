/*
 * Holds one company, title and department record, each mirrored in an inherited column: company in
 * data1, title in data4 and department in data5. The setters and argument-taking constructors
 * write each field and its column together, and the append methods route through the setters, so
 * the two views stay in step. The no-argument constructor starts every part as the empty string,
 * which is the state isEmpty tests for.
 */
package com.fenvatia.aipim.b.vo.data;

import com.fenvatia.aipim.b.vo.BData;

//公司组织类
public class BOrganization extends BData{

	//数据库字段-公司
	public static final String COLUMN_COMPANY = "data1";
	//数据库字段-头衔
	public static final String COLUMN_TITLE = "data4";
	//数据库字段-部门
	public static final String COLUMN_DEPARTMENT = "data5";
	
	//公司
	private String company;
	//头衔
	private String title;
	//部门
	private String department;
	
	public BOrganization(){
		super();
		this.mimeTypeId = 2;
		this.fieldId = 7;
		this.company = "";
		this.data1 = "";
		this.title = "";
		this.data4 = "";
		this.department = "";
		this.data5 = "";
	}
	
	public BOrganization(BData b) {
		super(b);
		this.company = b.data1;
		this.data1 = b.data1;
		this.title = b.data4;
		this.data4 = b.data4;
		this.department = b.data5;
		this.data5 = b.data5;
	}
	
	/**
	 * Parameter order is company, department, title, which differs from the column order and from
	 * toString.
	 */
	public BOrganization(String _company, String _department, String _title){
		super();
		this.mimeTypeId = 2;
		this.fieldId = 7;
		this.company = _company;
		this.data1 = _company;
		this.title = _title;
		this.data4 = _title;
		this.department = _department;
		this.data5 = _department;
	}
	
	/**
	 * 获取公司
	 * @return 返回 公司
	 */
	public String getCompany() {
		return company;
	}
	
	/**
	 * 设置公司
	 * @param company 公司
	 */
	public void setCompany(String company) {
		this.company = company;
		this.data1 = company;
	}
	
	/**
	 * 获取头衔
	 * @return 返回 头衔
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * 设置头衔
	 * @param title 头衔
	 */
	public void setTitle(String title) {
		this.title = title;
		this.data4 = title;
	}
	
	/**
	 * 获取部门
	 * @return 返回 部门
	 */
	public String getDepartment() {
		return department;
	}
	
	/**
	 * 设置部门
	 * @param department 部门
	 */
	public void setDepartment(String department) {
		this.department = department;
		this.data5 = department;
	}
	
	//判断对象里的值是否都为空字符串
	public boolean isEmpty() {
		// Only exact empty strings count; a null part makes the record non-empty.
		if ("".equals(company) && "".equals(title) && "".equals(department)) {
			return true;
		} else {
			return false;
		}
	}
	
	//附加公司
	public void appendCompany(String str){
		// Adds str after one space, so company "Acme" with "Ltd" becomes "Acme Ltd".
		this.setCompany(this.company + " " + str);
	}
	
	//附加部门
	public void appendDepartment(String str){
		this.setDepartment(this.department + " " + str);
	}
	
	//附加title
	public void appendTitle(String str){
		this.setTitle(this.title + " " + str);
	}

	@Override
	public String toString() {
		return company + " " + title + " " + department;
	}
	
}
