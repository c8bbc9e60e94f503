/*
 * Describes one image by name, paths and selection status, and is Parcelable so it can travel
 * between Android components. Status 1 means checked and 0 unchecked; isChecked and setChecked
 * convert to and from it. The parcel holds the three strings as one array, followed by status.
 */
package com.fenvatia.aipim.b.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BImage implements Parcelable {
	public String imageName;
	public String imagePath;
	public String srcPath = "";
	/**
	 * isChecked treats any value other than 1 as unchecked.
	 */
	public int status = 0; // 0:未选中,1:选中

	public BImage(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * imagePath stays null with this constructor.
	 */
	public BImage(String imageName, boolean isChecked) {
		this.imageName = imageName;
		this.setChecked(isChecked);
	}

	public BImage(String imageName, String srcPath, boolean isChecked) {
		this.imageName = imageName;
		this.srcPath = srcPath;
		this.setChecked(isChecked);
	}

	public BImage(String imageName, String imagePath, int status) {
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.status = status;
	}

	/**
	 * 是否选中
	 * 
	 * @return true 选中；false 未选中
	 */
	public boolean isChecked() {
		return status == 1;
	}

	/**
	 * 设置是否选中
	 * 
	 * @param isChecked
	 *            true 选中；false 未选中
	 */
	public void setChecked(boolean isChecked) {
		if (isChecked) {
			this.status = 1;
		} else {
			this.status = 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order, a string array and then an int, must match createFromParcel.
		String[] data = { imageName, imagePath, srcPath };
		dest.writeStringArray(data);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<BImage> CREATOR = new Parcelable.Creator<BImage>() {
		@Override
		public BImage createFromParcel(Parcel in) {
			// The array length must match the three strings written.
			String[] image = new String[3];
			in.readStringArray(image);
			int status = in.readInt();
			BImage bImage = new BImage(image[0], image[1], status);
			// srcPath is set afterwards because this constructor does not take it.
			bImage.srcPath = image[2];
			return bImage;
		}

		@Override
		public BImage[] newArray(int size) {
			return new BImage[size];
		}
	};
}
