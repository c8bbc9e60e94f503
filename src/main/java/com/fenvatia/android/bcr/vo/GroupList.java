/*
 * Groups with at most one focused entry after setFocused and any number checked. The getters
 * return the focused group's name or id, and setChecked marks the groups a card belongs to.
 */
package com.fenvatia.android.bcr.vo;

import java.util.ArrayList;

/**
 * 分组列表
 *
 */
public class GroupList extends ArrayList<Group> {
	private static final long serialVersionUID = 1608672134071664921L;
	public int groupPosition = -1;

	/**
	 * 获取当前聚焦分组的名称
	 */
	public String getFocusedGroupName() {
		for (Group group : this) {
			if (group.isFocused) {
				return group.name;
			}
		}
		return "";
	}
	
	/**
	 * 获取当前聚焦分组的id
	 */
	public int getFocusedGroupId() {
		for (Group group : this) {
			if (group.isFocused) {
				// The long id is narrowed to int; 0 is returned when no group is focused.
				return (int) group.id;
			}
		}
		return 0;
	}

	/**
	 * 设置聚焦分组
	 * 
	 * @return 是否改变了聚焦
	 */
	public boolean setFocused(int index) {
		// Returns false only when index was already focused. An index out of range unfocuses all
		// and returns true.
		boolean changed = true;
		int size = this.size();
		for (int i = 0; i < size; i++) {
			if (i == index) {
				if (this.get(i).isFocused)
					changed = false;
				this.get(i).isFocused = true;
			} else {
				this.get(i).isFocused = false;
			}
		}
		return changed;
	}

	/**
	 * 清空所有选中状态
	 */
	public void clearChecked() {
		for (Group group : this) {
			group.isChecked = false;
		}
	}
	
	public String getDisplayGroupsStr(){
		String gs = "";
		boolean first = true;
		for(Group g:this){
			if(g.isChecked){
				if(first){
					first = false;
					gs += g.name;
				}else{
					// Checked names are joined with commas in list order.
					gs += ","+g.name;
				}
				
			}
		}
		return gs;
	}

	public void setChecked(ArrayList<Long> bizGroupIdList) {
		clearChecked();
		// An empty id list, or one holding only 2, checks the first group. Listed ids are then
		// matched too, so [2] also checks any group whose id is 2.
		if ((bizGroupIdList.size() == 0 || (bizGroupIdList.size() == 1 && bizGroupIdList.contains(Long.valueOf(2))))&&this.size()>0) {
			// 如果联系人不属于任何分组,选中默认分组
			this.get(0).isChecked = true;
		}

		for (long bId : bizGroupIdList) {
			for (Group group : this) {
				if (bId == group.id) {
					group.isChecked = true;
				}
			}
		}

	}
}
