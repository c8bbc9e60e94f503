package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页下载的联系人（总数、下一页的key、同步时间）
 */
public class DownLoadContactInfo {
	private String lastkey;
	private Long synctime;
	private String totalcount;
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();

	public String getLastkey() {
		return lastkey;
	}

	public void setLastkey(String lastkey) {
		this.lastkey = lastkey;
	}

	public void setSynctime(Long synctime) {
		this.synctime = synctime;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}

	public List<ContactInfo> getContactList() {
		return contactList;
	}
}
