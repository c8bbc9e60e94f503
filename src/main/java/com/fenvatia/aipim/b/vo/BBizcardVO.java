/*
 * Serializable carrier for a card's id, group id, name, job and company, passed as a single
 * object. It has no logic beyond getters and setters.
 */
package com.fenvatia.aipim.b.vo;

import java.io.Serializable;

/**
 * 值对象 临时传参使用
 */
public class BBizcardVO implements Serializable{
	/**
	 * Serialization matches instances by this id, so changing the fields without changing it still
	 * lets older instances deserialize, with default values for any new fields.
	 */
	private static final long serialVersionUID = 1L;
	private long bizId;
	private long groupId;
	private String bizName;
	private String bizJob;
	private String bizCompany;
	
	public BBizcardVO(){
		
	}
	
	/**
	 * Sets all five fields at once; the no-arg constructor leaves both ids at 0 and the strings
	 * null.
	 */
	public BBizcardVO(long bizId, long groupId, String bizName,
			String bizJob, String bizCompany) {
		super();
		this.bizId = bizId;
		this.groupId = groupId;
		this.bizName = bizName;
		this.bizJob = bizJob;
		this.bizCompany = bizCompany;
	}
	
	public long getBizId() {
		return bizId;
	}
	public void setBizId(long bizId) {
		this.bizId = bizId;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public String getBizName() {
		return bizName;
	}
	public void setBizName(String bizName) {
		this.bizName = bizName;
	}
	public String getBizJob() {
		return bizJob;
	}
	public void setBizJob(String bizJob) {
		this.bizJob = bizJob;
	}
	public String getBizCompany() {
		return bizCompany;
	}
	public void setBizCompany(String bizCompany) {
		this.bizCompany = bizCompany;
	}
	
	
	
}
