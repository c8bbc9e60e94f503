package com.zxing.vo;

public class MecardInfo {

	private String address;
	private String birthday;
	private String email;
	private MecardAddressSet mecardAddressSet;
	private String memo;
	private String name;
	private String nickName;
	private String org;
	private String postal;
	private String reading;
	private String tel;
	private String tel_av;
	private String til;
	private String url;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public MecardAddressSet getMecardAddressSet() {
		return mecardAddressSet;
	}
	public void setMecardAddressSet(MecardAddressSet mecardAddressSet) {
		this.mecardAddressSet = mecardAddressSet;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getOrg() {
		return org;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public void setPostal(String postal) {
		this.postal = postal;
	}
	public void setReading(String reading) {
		this.reading = reading;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setTel_av(String tel_av) {
		this.tel_av = tel_av;
	}
	public void setTil(String til) {
		this.til = til;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
