package com.fenvatia.aipim.b.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 多名片信息实体类
 * 
 *
 */
public class BMultiBizInfo  implements Parcelable{
	/**名片id列表*/
	private ArrayList<String> bizIdList = new ArrayList<String>();
	/**保存状态列表*/
	private ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
	/**是否已经导出标识 */
	private ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();
	
	/**
	 * 初始化多名片信息各个状态
	 * @param bizIdList
	 * 			名片id集合
	 * @param isExported
	 * 			各名片的初始导出状态
	 */
	public BMultiBizInfo(ArrayList<String> bizIdList, boolean isExported){
		this.bizIdList = bizIdList;

		for(int i = 0; i < bizIdList.size(); i++){
			this.isSavedList.add(false);
			this.isExportedList.add(isExported);
		}
	}
	
	/**
	 * 初始化多名片信息各个状态
	 * @param bizIdList
	 * 			名片id集合
	 */
	public BMultiBizInfo(ArrayList<String> bizIdList){
		this.bizIdList = bizIdList;

		for(int i = 0; i < bizIdList.size(); i++){
			this.isSavedList.add(false);
			this.isExportedList.add(false);
		}
	}
	
	public BMultiBizInfo(ArrayList<String> bizIdList, ArrayList<Boolean> isSavedList, ArrayList<Boolean>isExportedList){
		this.bizIdList = bizIdList;
		this.isSavedList = isSavedList;
		this.isExportedList = isExportedList;
	}
	
	/**
	 * 获取多名片ID列表
	 */
	public ArrayList<String> getBizIdList() {
		return bizIdList;
	}
	
	/**
	 * 获取多名片保存状态列表
	 */
	public ArrayList<Boolean> getSavedList(){
		return isSavedList;
	}
	
	
	/**
	 * 获取多名片导出状态列表
	 */
	public ArrayList<Boolean> getExportedList(){
		return isExportedList;
	}

	/**
	 * 根据序号获取名片ID
	 * @param bizIndex
	 * 			名片序号
	 * @return 名片ID
	 */
	public String getId(int bizIndex) {
		return bizIdList.get(bizIndex);
	}

	/**
	 * 设置多名片序号对应的名片保存状态
	 * @param index
	 * 			名片序号
	 * @param isSaved
	 * 			true 已存储; false 未存储
	 */
	public void setSaved(int index, boolean isSaved) {
		isSavedList.set(index,isSaved);
	}

	/**
	 * 根据序号获取名片保存状态
	 * @param index
	 * 			名片序号
	 * @return true 已存储; false 未存储
	 */
	public boolean isSaved(int index) {
		return isSavedList.get(index);
	}
	
	/**
	 * 获取未保存名片个数
	 * @return 未保存名片个数
	 */
	public int unSavedSize(){
		int count = 0;
		for(boolean isSaved : isSavedList){
			if(!isSaved){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 设置多名片序号对应的名片导出状态
	 * @param index
	 * 			名片序号
	 * @param isExported
	 * 			true 已导出; false 未导出
	 */
	public void setExported(int index, boolean isExported) {
		isExportedList.set(index,isExported);
	}

	/**
	 * 根据序号获取名片导出状态
	 * @param index
	 * 			名片序号
	 * @return true 已导出; false 未导出
	 */
	public boolean isExported(int index) {
		return isExportedList.get(index);
	}
	
	
	/**
	 * 是否有名片已导出
	 * @return true 至少一张已导出; false 均未导出
	 */
	public boolean isExported() {
		for(boolean isExported: isExportedList){
			if(isExported){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取多名片列表个数
	 */
	public int size(){
		return bizIdList.size();
	}
	
	/**
	 * 根据序号移除ID，保存状态，导出状态
	 * @param index
	 * 			序号
	 */
	public void remove(int index){
		this.bizIdList.remove(index);
		this.isSavedList.remove(index);
		this.isExportedList.remove(index);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.bizIdList);
		dest.writeList(this.isSavedList);
		dest.writeList(this.isExportedList);
	}

	public static final Parcelable.Creator<BMultiBizInfo> CREATOR = new Parcelable.Creator<BMultiBizInfo>() {

		@Override
		public BMultiBizInfo createFromParcel(Parcel source) {
			ArrayList<String> bizIdList = new ArrayList<String>();
			ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
			ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();
			
			source.readList(bizIdList, getClass().getClassLoader());
			source.readList(isSavedList, getClass().getClassLoader());
			source.readList(isExportedList, getClass().getClassLoader());
			
			BMultiBizInfo bizsInfo = new BMultiBizInfo(bizIdList,isSavedList,isExportedList);
			return bizsInfo;
		}

		@Override
		public BMultiBizInfo[] newArray(int size) {
			return new BMultiBizInfo[size];
		}
	};
}
