/*
 * Holds one app's descriptive data in public, mutable fields, mostly strings, filled in directly
 * or through the four-argument constructor.
 */
package com.fenvatia.android.bcr.apps;

public class AppInfo {
	public int rId;
	public String fileid;
	public String name;
	public String cNum;
	public String packagename;
	public String version;
	public String fees;
	public String manufacturer;
	public String downnum;
	
	public String filepath;
	public String filesize;
	public String isadd;
	public String logo;
	public String pageageName;
	public String rating;
	public String introduction;
	
	public String recommendtime;
	public String score;
	public String updatetime;
	public String filename;
	public String image01;
	public String image02;

	
	
	public AppInfo(){
	}
	/**
	 * Sets only rId, name, pageageName and cNum; every other field stays at its default value.
	 */
	public AppInfo(int _rId ,String  _name ,String  _pageageName ,String _cNum){
		rId = _rId;
		name = _name;
		pageageName = _pageageName;
		cNum = _cNum;
	}
	
	
}
