package com.zxing.vo;

public class VcardInfo {

	private String address;
	private String dept;
	private String email;
	private String fax;
	private String fname;
	private String fullname;
	private String homeAdd;
	private String homeTel;
	private String livePh;
	private String name;
	private String note;
	private String org;
	/** TEL;CELL: the parser stores it with setPhone, its readers take it as mobile. */
	private String phone;
	private String position;
	private String postal;
	private String title;
	private String url;
	private VcardAddressSet vcardAddressSet;
	private String version;
	private String work;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public String getHomeAdd() {
		return homeAdd;
	}
	public String getHomeTel() {
		return homeTel;
	}
	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}
	public String getLivePh() {
		return livePh;
	}
	public void setLivePh(String livePh) {
		this.livePh = livePh;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getOrg() {
		return org;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public String getMobile() {
		return phone;
	}
	public String getTel() {
		return work;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPosition() {
		return position;
	}
	public String getPostal() {
		return postal;
	}
	public void setPostal(String postal) {
		this.postal = postal;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVcardAddressSet(VcardAddressSet vcardAddressSet) {
		this.vcardAddressSet = vcardAddressSet;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getWork() {
		return work;
	}
	public void setWork(String work) {
		this.work = work;
	}
}
