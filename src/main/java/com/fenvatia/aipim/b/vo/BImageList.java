/*
 * Selectable image list whose checked flags drive bulk selection, counting, removal and name or
 * path extraction. The removal methods scan from the end, so removing an index does not shift
 * entries still to be visited. The list is parcelled as a plain list of BImage, and each element
 * goes through its own Parcelable code.
 */
package com.fenvatia.aipim.b.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatia.aipim.b.other.SrcImgPathList;
import com.fenvatia.aipim.m.base.App;

import java.io.File;
import java.util.ArrayList;

/**
 * 名片图片list基础类
 *
 */
public class BImageList extends ArrayList<BImage> implements Parcelable{

	private static final long serialVersionUID = 7916246743520664122L;

	/**
	 * 获取选中的图片名称集合
	 */
	public ArrayList<String> getCheckedImagesName(){
		// Names keep list order.
		ArrayList<String> imageNames = new ArrayList<String>();
		for(BImage image : this){
			if(image.isChecked()){
				imageNames.add(image.imageName);
			}
		}
		return imageNames;
	}
	
	/**
	 * 获取选中的原始图片路径名称集合
	 * (取不到原始路径时为空字符串)
	 */
	public ArrayList<String> getCheckedSrcImagesPathName(){
		ArrayList<String> imageNames = new ArrayList<String>();
		for(BImage image : this){
			if(image.isChecked()){
				// The source path is looked up by image name, not read from the srcPath field. A
				// null lookup becomes "", so the result stays index-aligned with
				// getCheckedImagesName.
				String srcpath = SrcImgPathList.getValues(image.imageName);
				if(srcpath != null){
					imageNames.add(srcpath);
				}else{
					imageNames.add("");
				}
			}
		}
		return imageNames;
	}
	
	/**
	 * 清空图片选取状态
	 */
	public void clearChecked() {
		for (BImage image : this) {
			image.setChecked(false);
		}
	}
	
	/**
	 * 获得选中图像的个数
	 * @return 选中图像的个数
	 */
	public int getCheckedImagesCount() {
		int count = 0;
		for (BImage image : this) {
			if (image.isChecked()) {				
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * 全选图像
	 */
	public void selectAll(){
		for (BImage image : this) {
			image.setChecked(true);
		}
	}
	
	/**
	 * 取消全选图像
	 */
	public void cancleAll(){
		for (BImage image : this) {
			image.setChecked(false);
		}
	}
	
	/**
	 * 删除选中的图像
	 */
	public void removeCheckedImages(){
		int id = size();
		// With [a*, b*, c] the loop removes index 1 and then 0, leaving [c].
		for (int j = id - 1; j >= 0; j--) {
			if (this.get(j).isChecked()) {
				this.remove(j);
			}
		}
	}
	
	/**
	 * 删除选中但文件不存在的图像
	 */
	public void clearNotExistImages(){
		int id = size();
		for (int j = id - 1; j >= 0; j--) {
			if (this.get(j).isChecked()) {
				// Only checked images are tested; an unchecked image is kept even when its file is
				// missing.
				File tempImage = new File(App.getImagePath(this.get(j).imageName));
				if(!tempImage.exists()){
					this.remove(j);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each BImage through its Parcelable methods.
		dest.writeList(this);
	}


	public static final Parcelable.Creator<BImageList> CREATOR = new Parcelable.Creator<BImageList>() {

		@Override
		public BImageList createFromParcel(Parcel source) {
			ArrayList<BImage> list = new ArrayList<BImage>();
			// The Creator's own class loader is used to resolve BImage, and the entries are copied
			// into a new BImageList because readList fills a plain ArrayList.
			source.readList(list, getClass().getClassLoader());
			BImageList imageList = new BImageList();
			imageList.addAll(list);
			return imageList;
		}

		@Override
		public BImageList[] newArray(int size) {
			return new BImageList[size];
		}
	};

}
