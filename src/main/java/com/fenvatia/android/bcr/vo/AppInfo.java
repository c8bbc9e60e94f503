/*
 * Plain holder of an app entry's id, names, package, rating, file and image strings, with public
 * fields and no behaviour.
 */
package com.fenvatia.android.bcr.vo;

public class AppInfo {
	public int rId;
	public String cNum;
	public String name;
	public String pageageName;
	public String recommendtime;
	public String updatetime;
	public String score;
	public String fileid;
	public String version;
	public String rating;
	public String downnum;
	public String fees;
	public String manufacturer;
	public String isadd;
	public String introduction;
	public String packagename;
	public String logo;
	public String image01;
	public String image02;
	public String filesize;
	public String filename;
	public String filepath;
	
	
	
  /**
   * Sets only the id, name, pageageName and cNum; every other field stays null.
   */
  public AppInfo(int rId, String name ,String pageageName ,String num){
	   this.rId = rId;
	   this.name = name;
	   this.pageageName = pageageName;
	   this.cNum = num;
  }
  public AppInfo(){
	  
  }
	
}
