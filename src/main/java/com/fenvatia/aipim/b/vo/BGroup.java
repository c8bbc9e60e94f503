/*
 * Holds one contact group row and turns it into ContentValues for database writes. The Context
 * constructors stamp the current local time as "yyyy-MM-dd HH:mm:ss" text: the single-argument one
 * into creatDate, the others into updateDate. They also fill pimUser through MSyncConfig.
 * getContentValues maps the stored columns, and getContentValues2 adds the key.
 */
package com.fenvatia.aipim.b.vo;

import android.content.ContentValues;
import android.content.Context;

import com.fenvatia.aipim.m.config.MSyncConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 联系人分组实体类
 *
 */
public class BGroup {
	 /**主键id*/
	public long id;
	/**组名 */
	public String name; 
	/**分组的排序方式*/
	public int sortKey = 4; 
	/**是否为有效分组*/
	public int isValid = 0;
	/**业务卡片数量*/
	public int bizcount = 0;
	/**业务卡片id*/
	public ArrayList<String> bizids = new ArrayList<String>();  
	/**父分组ID*/
	public long pid = 0;
	/**服务端的分组id*/
	public long sgid = 0; 
	/**服务端父分组id*/
	public long spid = 0; 
	/**更新时间*/
	public String updateDate; 
	/**该分组是否需要同步*/
	public int needSync;
	/**pim_user*/
	public String pimUser;
	/**创建时间*/
	public String creatDate;
	/**是否选中*/
	public boolean isChecked = false;
	/**是否获得焦点*/
	public boolean isFocused = false;
	/**状态*/
	public String status;
	/**其他*/
	public String other;
	/**
	 * Leaves name, dates and pimUser null, and keeps the field defaults such as sortKey 4.
	 */
	public BGroup(){
		
	}
	/**
	 * Sets only creatDate, which is not among the columns written by getContentValues; updateDate
	 * stays null.
	 */
	public BGroup(Context c){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(new Date());
		this.creatDate = date;
		this.pimUser = MSyncConfig.getUserName(c);
	}
	public BGroup(Context c,int id,String name){
		// 分组记录更新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(new Date());
		this.updateDate = date;
		this.pimUser = MSyncConfig.getUserName(c);
		
		// The int id is widened into the long field.
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Same as the three-argument constructor, but also presets the checked state.
	 */
	public BGroup(Context c,int id,String name, boolean isChecked){
		// 分组记录更新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dateFormat.format(new Date());
		this.updateDate = date;
		this.pimUser = MSyncConfig.getUserName(c);
		
		this.id = id;
		this.name = name;
		this.isChecked = isChecked;
	}
	
	
	
	/**
	 * 生成ContentValues对象（不含_ID）。
	 * 
	 * @return record的ContentValues形式
	 */
	public ContentValues getContentValues() {
		// Only these nine columns are written; bizcount, bizids, creatDate, isChecked, isFocused,
		// status and other are not.
		ContentValues cvs = new ContentValues();
		cvs.put("NAME", name);
		cvs.put("SORT_KEY", sortKey);
		cvs.put("IS_VALID", isValid);
		cvs.put("PID", pid);
		cvs.put("SGID", sgid);
		cvs.put("SPID", spid);
		cvs.put("UPDATE_DATE", updateDate);
		cvs.put("NEED_SYNC", needSync);
		cvs.put("PIM_USER", pimUser);
		return cvs;
	}

	/**
	 * 生成包含_ID的ContentValues对象。
	 * 
	 * @return record的ContentValues形式
	 */
	public ContentValues getContentValues2() {
		// Built on getContentValues so both maps keep the same columns, with _ID added only here.
		ContentValues cvs = getContentValues();
		cvs.put("_ID",id);
		return cvs;
	}
	
	
}
