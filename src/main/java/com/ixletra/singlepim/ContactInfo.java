package com.ixletra.singlepim;

import java.util.List;

/**
 * 从服务器下载的联系人信息
 */
public class ContactInfo {
	private String luid;
	private String guid;
	private String first_name;
	private String middle_name;
	private String last_name;
	private String display_name;
	private String birthday;
	private String body;
	private String company;
	private String department;
	private String job_title;
	private String gender;
	private String anniversary;
	private String group;
	private String homeFax;
	private String busFax;
	private String otherPhone;
	private List<String> email;
	private List<String> homeTel;
	private List<String> mobile;
	private List<String> busTel;
	private List<String> webPages;
	private Address homeAddress;
	private Address workAddress;
	private Address otherAddress;

	/**
	 * 地址
	 */
	public static class Address {
		public String street;
		public String city;
		public String state;
		public String country;
		public String postalCode;
	}

	public void setLuid(String luid) {
		this.luid = luid;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getMiddle_name() {
		return middle_name;
	}

	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAnniversary() {
		return anniversary;
	}

	public void setAnniversary(String anniversary) {
		this.anniversary = anniversary;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(String homeFax) {
		this.homeFax = homeFax;
	}

	public String getBusFax() {
		return busFax;
	}

	public void setBusFax(String busFax) {
		this.busFax = busFax;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public void setOtherPhone(String otherPhone) {
		this.otherPhone = otherPhone;
	}

	public List<String> getEmail() {
		return email;
	}

	public void setEmail(List<String> email) {
		this.email = email;
	}

	public List<String> getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(List<String> homeTel) {
		this.homeTel = homeTel;
	}

	public List<String> getMobile() {
		return mobile;
	}

	public void setMobile(List<String> mobile) {
		this.mobile = mobile;
	}

	public List<String> getBusTel() {
		return busTel;
	}

	public void setBusTel(List<String> busTel) {
		this.busTel = busTel;
	}

	public List<String> getWebPages() {
		return webPages;
	}

	public void setWebPages(List<String> webPages) {
		this.webPages = webPages;
	}

	public Address getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(Address homeAddress) {
		this.homeAddress = homeAddress;
	}

	public Address getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(Address workAddress) {
		this.workAddress = workAddress;
	}

	public Address getOtherAddress() {
		return otherAddress;
	}

	public void setOtherAddress(Address otherAddress) {
		this.otherAddress = otherAddress;
	}
}
