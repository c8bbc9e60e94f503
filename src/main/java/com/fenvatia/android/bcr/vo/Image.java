/*
 * Holds one image's name, path and selection flag, and carries them across Android parcels so the
 * image can be passed between components. The flag is an int where 1 means checked and any other
 * value means unchecked; isChecked and setChecked are the only methods that interpret it.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    public String imageName;
    public String imagePath;
    /**
     * 图片是否被选中用户进行处理
     */
    public int status = 0;

    public Image(String imageName, String imagePath, int status) {
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.status = status;
    }

    public Image(String imageName) {
        this.imageName = imageName;
    }

    public Image(String imageName, boolean isChecked) {
        this.imageName = imageName;

        setChecked(isChecked);
    }

    public boolean isChecked() {
        return status == 1;
    }

    public void setChecked(boolean isChecked) {

        // Only 0 or 1 are written here, although the three-argument constructor and unparceling
        // store whatever int they receive.
        if (isChecked) {
            status = 1;
        } else {
            status = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name and path go out as one two-element array, followed by status; createFromParcel
        // must read them back in exactly this order.
        String strings[] = new String[2];
        strings[0] = imageName;
        strings[1] = imagePath;

        dest.writeStringArray(strings);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {

            // The array is presized to 2 because readStringArray fills a supplied array, and its
            // length must match the one written.
            String strings[] = new String[2];
            in.readStringArray(strings);

            int status = in.readInt();
            return new Image(strings[0], strings[1], status);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

}
