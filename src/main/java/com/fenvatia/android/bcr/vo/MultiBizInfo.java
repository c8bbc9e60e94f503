/*
 * Tracks a batch of card ids, each with a saved flag and an exported flag, in three parallel lists
 * that share one index. remove deletes the same position from all three lists, and the per-index
 * getters and setters address entries by that index. Summary queries report how many entries are
 * unsaved and whether any entry is exported. The lists are parceled in a fixed order and rebuilt
 * through the three-list constructor.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MultiBizInfo implements Parcelable {

    private ArrayList<String> bizIdList = new ArrayList<String>();
    private ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
    private ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();

    /**
     * The lists are stored by reference, and nothing checks that their sizes match.
     */
    public MultiBizInfo(ArrayList<String> bizIdList,
            ArrayList<Boolean> isSavedList, ArrayList<Boolean> isExportedList) {
        this.bizIdList = bizIdList;
        this.isSavedList = isSavedList;
        this.isExportedList = isExportedList;
    }

    /**
     * Every id starts unsaved, and every exported flag takes the value of isAutoSaved. For
     * example, three ids with true give saved [false,false,false] and exported [true,true,true].
     */
    public MultiBizInfo(ArrayList<String> bizIdList, boolean isAutoSaved) {
        this.bizIdList = bizIdList;

        for (int i = 0; i < bizIdList.size(); i++) {
            isSavedList.add(false);
            isExportedList.add(isAutoSaved);
        }
    }

    /**
     * Only the saved list is filled. The exported list stays empty, so isExported() returns false.
     */
    public MultiBizInfo(ArrayList<String> bizIdList) {
        this.bizIdList = bizIdList;

        for (int i = 0; i < bizIdList.size(); i++) {
            isSavedList.add(false);
        }
    }

    public ArrayList<String> getBizIdList() {
        return bizIdList;
    }

    public ArrayList<Boolean> getSavedList() {
        return isSavedList;
    }

    public ArrayList<Boolean> getExportedList() {
        return isExportedList;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size()-1, as do all the per-index
     * accessors.
     */
    public String getId(int bizIndex) {
        return bizIdList.get(bizIndex);
    }

    public void setSaved(int index, boolean isSaved) {
        isSavedList.set(index, isSaved);
    }

    public boolean isSaved(int index) {
        return isSavedList.get(index);
    }

    public int unSavedSize() {
        int count = 0;
        // Counts the false entries; an empty list gives 0.
        for (boolean isSaved : isSavedList) {
            if (!isSaved) {
                count++;
            }
        }
        return count;
    }

    public void setExported(int index, boolean isExported) {
        isExportedList.set(index, isExported);
    }

    public boolean isExported(int index) {
        return isExportedList.get(index);
    }

    /**
     * Returns true at the first exported entry, and false when none is exported or the list is
     * empty.
     */
    public boolean isExported() {
        boolean isExported = false;
        for (boolean isE : isExportedList) {
            if (isE) {
                isExported = true;
                break;
            }
        }
        return isExported;
    }

    public int size() {
        return bizIdList.size();
    }

    /**
     * All three lists are removed at the same index, so their entries stay aligned. The exported
     * list is skipped when it holds no entry at that index.
     */
    public void remove(int index) {
        bizIdList.remove(index);
        isSavedList.remove(index);
        if (index < isExportedList.size()) {
            isExportedList.remove(index);
        }
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in the order ids, saved, exported; createFromParcel reads them in
        // the same order.
        dest.writeList(bizIdList);
        dest.writeList(isSavedList);
        dest.writeList(isExportedList);
    }

    public static final Parcelable.Creator<MultiBizInfo> CREATOR = new Parcelable.Creator<MultiBizInfo>() {

        public MultiBizInfo createFromParcel(Parcel in) {
            ArrayList<String> bizIdList = new ArrayList<String>();
            ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
            ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();

            in.readList(bizIdList, getClass().getClassLoader());
            in.readList(isSavedList, getClass().getClassLoader());
            in.readList(isExportedList, getClass().getClassLoader());

            return new MultiBizInfo(bizIdList, isSavedList, isExportedList);
        }

        public MultiBizInfo[] newArray(int size) {
            return new MultiBizInfo[size];
        }
    };
}
