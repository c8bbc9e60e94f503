/*
 * Group list that tracks one focused group and a set of checked groups. setFocused leaves at most
 * one entry focused, and the focused getters find it by scanning in order. setChecked,
 * clearChecked, getDisplayGroupsStr and getCheckedGroupIds all work on the isChecked flags.
 */
package com.fenvatia.aipim.b.vo;

import java.util.ArrayList;

/**
 * 联系人分组列表实体类
 *
 */
public class BGroupList extends ArrayList<BGroup> {

	private static final long serialVersionUID = 1608672134071664921L;
	
	public int groupPosition = -1;
	
	
	
	

	/**
	 * 获取选中分组的名称
	 * 
	 * @return 选中的分组名
	 */
	public String getFocusedGroupName() {
		for (BGroup groupInfo : this) {
			if (groupInfo.isFocused) {
				return groupInfo.name;
			}
		}
		// Returns "" when no group is focused.
		return "";
	}

	/**
	 * 获取选中分组的id
	 * 
	 * @return 选中的分组id
	 */
	public int getFocusedGroupId() {
		for (BGroup groupInfo : this) {
			if (groupInfo.isFocused) {
				// The long id is narrowed to int; 0 is returned when nothing is focused.
				return (int) groupInfo.id;
			}
		}
		return 0;
	}
	/**
	 * 设置选中的分组
	 * @param position 
	 * @return 如果该位置的分组原本已获得焦点则返回false，否则返回true
	 */
	public boolean setFocused(int position) {
		// With three groups and position 1 already focused, groups 0 and 2 are cleared and false
		// is returned; an out-of-range position clears all and returns true.
		boolean isNewGroup = true;
		
		int count = size();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				if (this.get(i).isFocused) {
					isNewGroup = false;
				}
				this.get(i).isFocused = true;
			} else {
				this.get(i).isFocused = false;
			}
		}
		return isNewGroup;
	}
	
	/**
	 * 编辑模式清空已选中分组集合
	 */
	public void clearChecked() {
		for (BGroup group : this) {
			group.isChecked = false;
		}
	}
	
	
	/**
	 * 得到编辑模式选中的分组名
	 * 
	 * @return 选中的分组名(以','分隔)
	 */
	public String getDisplayGroupsStr() {
		// Joins checked names in list order with no spaces, so checked A and C give "A,C"; none
		// gives "".
		String groupsStr = "";
		boolean isFirst = true;
		for (BGroup groupInfo : this) {
			if (groupInfo.isChecked) {
				if (isFirst) {
					isFirst = false;
					groupsStr += groupInfo.name;
				} else {
					groupsStr += "," + groupInfo.name;
				}
			}
		}
		return groupsStr;
	}
	
	/**
	 * 设置默认选中的分组集合
	 * 
	 * @param selectedGroups
	 *            选中的分组id集合
	 * @param gid
	 *            未选分组时默认选中的分组id
	 */
	public void setChecked(ArrayList<Long> selectedGroups,long gid) {
		//默认先全部清空分组状态
		clearChecked();
		
		//没有选中分组或仅选中id为2的分组时，选中默认分组
		if(selectedGroups.size() == 0 || (selectedGroups.size() == 1 && selectedGroups.contains(2L))){
			// Checks the default gid; when the only selection is id 2, that group is also checked
			// by the loop below if it is present.
			for (BGroup groupInfo : this) {
				if(gid == groupInfo.id){
					groupInfo.isChecked = true;
				}
			}
		}
		
		// Ids missing from the list are ignored, and repeated ids just set the same flag again.
		for (long groupId : selectedGroups) {
			for (BGroup groupInfo : this) {
				if (groupId == groupInfo.id) {
					groupInfo.isChecked = true;
				}
			}
		}
	}
	
	public ArrayList<String> getCheckedGroupIds(){
		ArrayList<String> groupsIds = new ArrayList<String>();
		for (BGroup groupInfo : this) {
			if (groupInfo.isChecked) {
				// Ids are returned as decimal strings in list order.
				groupsIds.add(groupInfo.id + "");
			}
		}
		return groupsIds;
	}
}
