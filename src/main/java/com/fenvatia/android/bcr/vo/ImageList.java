/*
 * An ArrayList of Image with bulk operations on the checked entries: collecting their names,
 * counting them, unchecking all of them and removing them. clearNotExistImages drops checked
 * entries whose file, resolved from the name through App.getImagePath, does not exist. The list
 * parcels itself as a plain list of Image parcelables and is rebuilt into a fresh ImageList on
 * read.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatia.android.bcr.base.App;

import java.io.File;
import java.util.ArrayList;

public class ImageList extends ArrayList<Image> implements Parcelable{

    private static final long serialVersionUID = 7916246743520664122L;

    /**
     * Names are returned in list order; an empty list or one with no checked entries gives an
     * empty list, not null.
     */
    public ArrayList<String> getCheckedImagesName() {

        ArrayList<String> result = new ArrayList<String>();
        String fileName;
        int totalCnt;

        totalCnt = this.size();

        for (int i = 0; i < totalCnt; i++) {

            // 仅收集被标注过的图片
            if (get(i).isChecked()) {

                fileName = get(i).imageName;
                result.add(fileName);
            }
        }

        return result;
    }

    public void clearChecked() {

        int totalCnt = this.size();

        for (int i = 0; i < totalCnt; i++) {

            get(i).setChecked(false);
        }
    }

    public int getCheckedImagesCount() {

        int cnt = 0;
        int totalCnt = this.size();

        for (int i = 0; i < totalCnt; i++) {

            if (get(i).isChecked()) {
                cnt++;
            }
        }

        return cnt;
    }

    public void removeCheckedImages() {

        int totalCnt = this.size();
        // The loop walks from the end so that removing index i does not shift entries still to be
        // visited. For example, with checked entries at 1 and 2, it removes 2 and then 1, whereas
        // a forward loop would skip the entry after each removal.
        for (int i = totalCnt - 1; i >= 0; --i) {

            if (get(i).isChecked()) {
                remove(i);
            }
        }
    }

    public void clearNotExistImages() {

        File file;
        int totalCnt = this.size();
        for (int i = totalCnt - 1; i >= 0; --i) {

            // Only checked images are tested against the file system; unchecked entries are kept
            // even if their file is gone.
            if (get(i).isChecked()) {
                file = new File(App.getImagePath(get(i).imageName));

                if (!file.exists()) {
                    remove(i);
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
        dest.writeList(this);
    }

    public static final Parcelable.Creator<ImageList> CREATOR = new Parcelable.Creator<ImageList>() {

        public ImageList createFromParcel(Parcel in) {
            ArrayList<Image> list = new ArrayList<Image>();
            // The entries are read into a plain ArrayList and then copied into a new ImageList, so
            // the result has the right type. The creator's class loader is used to resolve
            // Image.CREATOR.
            in.readList(list, getClass().getClassLoader());

            ImageList imgList = new ImageList();
            imgList.addAll(list);

            return imgList;
        }

        public ImageList[] newArray(int size) {
            return new ImageList[size];
        }
    };
}
