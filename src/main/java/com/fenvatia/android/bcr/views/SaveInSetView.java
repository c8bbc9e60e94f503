/*
 * Shows a two-level checklist of where to save something: top-level rows come from a GroupList,
 * and child rows come from a list of GroupLists indexed by top-level position. Each checkbox
 * mirrors a Group's isChecked flag. initData must run before any other public method, because it
 * stores both lists and builds the adapter that the getters read through. The adapter's checkbox
 * listeners change those shared Group objects in place and refresh the list, and the view's
 * getters then read the same flags back. While rows are drawn and clicked, the adapter also
 * collects the ids of checked child groups into groupIdList.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;

import java.util.ArrayList;

import scan.bcr.ch.R;

public class SaveInSetView extends ExpandableListView{
	/**
	 * Top-level rows. Row 0's flag answers inContacts and gates getAccountName, and getDisplayStr
	 * joins the names of every checked row.
	 */
	private GroupList groupArray;
	/**
	 * Child lists indexed by top-level position. Entry 0 is read by getAccount, getAccountName and
	 * the account click handler, and the last entry is the one the group click handler edits. A
	 * null entry means that row has no children.
	 */
	private ArrayList<GroupList> childArray;
	private Context mContext;
	private ExpandableAdapter mExpandableAdapter;
	
	/**
	 * Holds the same list objects the view passed in, so flag changes made here are seen directly
	 * by the view's getters.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter{
		/**
		 * Ids of checked child groups, added both while rows are drawn and when they are clicked.
		 * The contains check before each add keeps an id from appearing twice.
		 */
		public ArrayList<Long> groupIdList = new ArrayList<Long>();
		private GroupList groupArray;
		private ArrayList<GroupList> childArray;
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		
		public ExpandableAdapter(Context mContext, GroupList groupArray,
				ArrayList<GroupList> childArray) {
			super();
			this.mContext = mContext;
			this.groupArray = groupArray;
			this.childArray = childArray;
			mLayoutInflater = LayoutInflater.from(mContext);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childArray.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Debug.e("getChildView --> " + childPosition);
			// A null child list gives a null view; getChildrenCount returns 0 for that same case.
			return childArray.get(groupPosition) == null ? null : 
				getGenericView(childPosition, true, childArray.get(groupPosition).get(childPosition));
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return childArray.get(groupPosition) == null ? 0 : childArray.get(groupPosition).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupArray.get(groupPosition);
		}
		@Override
		public int getGroupCount() {
			return groupArray.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			Debug.e("getGroupView --> " + groupPosition);
			return getGenericView(groupPosition, false, groupArray.get(groupPosition));	
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected; their state changes only through the checkbox
			// listeners.
			return false;
		}
		
		/** Builds a row with a name and a checkbox, for both group and child rows. */
		public View getGenericView(final int position, final boolean isChild, final Group group){
			// A fresh row is inflated on every call and convertView is not used, so each row gets
			// its listener, tag and checked state set anew.
			View convertView = mLayoutInflater.inflate(R.layout.bcr_list_item_group, null);
			TextView mGroup = (TextView)convertView.findViewById(R.id.group_list_name);
			CheckBox mCheck = (CheckBox)convertView.findViewById(R.id.group_list_check);
			mGroup.setTextColor(Color.WHITE);
			int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.save_in_set_view_padding_left);
			if(isChild){
				mGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				// Child rows are indented by one and a half times the group padding. For example,
				// a padding of 20 px gives 20 / 2 + 20 = 30 px.
				convertView.setPadding(paddingLeft / 2 + paddingLeft, 0, 0, 0);
				// Rows with id -2 get the account handler, which works on childArray entry 0.
				// Every other child row gets the group handler.
				if(group.id == -2){
					mCheck.setOnClickListener(mLsnAccountOnClick);
				}else{
					mCheck.setOnClickListener(mLsnGroupOnClick);
					// Drawing a checked row records its id, except for id 1. Children of a group
					// that is never expanded are never drawn, so their initial flags stay out of
					// the list until then.
					if(group.isChecked && group.id != 1 && !groupIdList.contains(group.id)){
						groupIdList.add(group.id);
					}
				}
			} else{
				mGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				convertView.setPadding(paddingLeft, 0, 0, 0);
				// This listener is attached before setChecked below, so that call can fire it too.
				// It then writes back the value the Group already holds.
				mCheck.setOnCheckedChangeListener(mLsnOnCheckedChange);
			}
			mGroup.setText(group.name);
			// The tag is the row's index within its own level (child index or top-level index).
			// Each listener reads it back to find the Group.
			mCheck.setTag(position);
			mCheck.setChecked(group.isChecked);
			
			// A row with id -1 still shows its checkbox, but a click cannot toggle it.
			if(group.id == -1){
				mCheck.setClickable(false);
			}
			return convertView;
		}
		
		/**账号的click事件处理*/
		private OnClickListener mLsnAccountOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked index is toggled and every other row in entry 0 is cleared. So at
				// most one is checked, and clicking the checked one leaves none.
				int pos = Integer.valueOf(v.getTag().toString());
				for(int i = 0 ; i < childArray.get(0).size() ; i++){
					if(i == pos)
						childArray.get(0).get(i).isChecked = !childArray.get(0).get(i).isChecked;
					else
						childArray.get(0).get(i).isChecked = false;
				}
				// Rebuilds the rows so the other checkboxes show the cleared flags.
				notifyDataSetChanged();
			}
		};
		
		/**联系人group的click事件处理*/
		private OnClickListener mLsnGroupOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.valueOf(v.getTag().toString());
				boolean isChecked = ((CheckBox)v).isChecked();
				// Clicking row 0 of the last child list never turns it off. If it was off, the
				// other rows and the id list are cleared first; when id 2 was in the list, only 2
				// is kept and row 1 is checked again.
				if(pos == 0){	
					if(!childArray.get(getGroupCount() - 1).get(0).isChecked){
						childArray.get(getGroupCount() - 1).clearChecked();
						if(groupIdList.contains(2L)){
							groupIdList.clear();
							groupIdList.add(2L);
							childArray.get(getGroupCount() - 1).get(1).isChecked = true;
						}else{
							groupIdList.clear();
						}
					}
					childArray.get(getGroupCount() - 1).get(0).isChecked = true;
				} else if(pos == 1) {
					childArray.get(getGroupCount() - 1).get(pos).isChecked = isChecked;
					if(isChecked){
						if(!groupIdList.contains(childArray.get(getGroupCount() - 1).get(pos).id))
							groupIdList.add(childArray.get(getGroupCount() - 1).get(pos).id);
					}else{
						// This calls remove(Object) with the id, so it removes by value, not by
						// index.
						groupIdList.remove(childArray.get(getGroupCount() - 1).get(pos).id);
					}
				} else {
					childArray.get(getGroupCount() - 1).get(pos).isChecked = isChecked;
					if(isChecked){
						if(!groupIdList.contains(childArray.get(getGroupCount() - 1).get(pos).id))
							groupIdList.add(childArray.get(getGroupCount() - 1).get(pos).id);
						// Checking any row past 1 turns row 0 off.
						childArray.get(getGroupCount() - 1).get(0).isChecked = false;
					}else{
						groupIdList.remove(childArray.get(getGroupCount() - 1).get(pos).id);
						// Row 0 comes back on when no ids remain or only id 2 does. For example,
						// with [2, 5], unchecking 5 leaves [2] and row 0 is checked again.
						if(groupIdList.size() == 0 || (groupIdList.size() == 1 && groupIdList.contains(2L))){
							childArray.get(getGroupCount() - 1).get(0).isChecked = true;
						}else{
							childArray.get(getGroupCount() - 1).get(0).isChecked = false;
						}
					}
				}
				notifyDataSetChanged();
			}
		};
		
		/**联系人本地保存checkbox的click事件处理*/
		private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the checkbox state straight into the top-level Group. No refresh is
				// needed because the checkbox already shows it.
				int pos = Integer.valueOf(buttonView.getTag().toString());
				groupArray.get(pos).isChecked = isChecked;
			}
		};
		
		/**
		 * @return the groupIdList
		 */
		public ArrayList<Long> getGroupIdList() {
			// Returns the adapter's own list, so later clicks keep changing what the caller holds.
			return groupIdList;
		}
		
	}
	
	public SaveInSetView(Context context) {
		super(context);
		// A transparent cache hint keeps the list background see-through while scrolling.
		setCacheColorHint(Color.TRANSPARENT);
		this.mContext = context;
	}
	
	public SaveInSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(Color.TRANSPARENT);
		this.mContext = context;
	}
	
	public SaveInSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCacheColorHint(Color.TRANSPARENT);
		this.mContext = context;
	}
	
	/**
	 * Calling this again builds a new adapter whose groupIdList starts empty.
	 */
	public void initData(GroupList parentGroup, ArrayList<GroupList> childGroup){
		this.groupArray = parentGroup;
		this.childArray = childGroup;
		mExpandableAdapter = new ExpandableAdapter(mContext, groupArray, childArray);
		setAdapter(mExpandableAdapter);
	}
	
	public ArrayList<Long> getGroupIdList(){
		return mExpandableAdapter.getGroupIdList();
	}
	
	public boolean inContacts(){
		// Reads top-level row 0, which the checked-change listener keeps in step with its
		// checkbox.
		return groupArray.get(0).isChecked;
	}
	
	/** Returns the first checked account, or null if none is checked. */
	public Group getAccount(){
		Group returnGroup = null;
		// Only childArray entry 0 is searched, the list the account handler keeps to one choice.
		for(Group item : childArray.get(0)){
			if(item.isChecked){
				returnGroup = item;
				break;
			}
		}
		return returnGroup;
	}
	
	/** Returns null when saving to contacts is off, otherwise the last checked account's name or "". */
	public String getAccountName(){
		String accoutName = null;
		// Unlike getAccount, the loop does not stop at the first match, so if several rows were
		// checked the last name would win.
		if(groupArray.get(0).isChecked){
			accoutName = "";
			for(Group item : childArray.get(0)){
				if(item.isChecked){
					accoutName = item.name;
				}
			}
		}
		return accoutName;
	}
	
	/** Returns the names of the checked groups, separated by commas. */
	public String getDisplayStr(){
		String displayStr = "";
		boolean isFirst = true;
		// For example, checked rows A and C with B unchecked give "A,C". isFirst keeps a comma
		// from leading the result.
		for(Group tempGroup : groupArray){
			if(tempGroup.isChecked){
				if(isFirst){
					isFirst = false;
					displayStr += tempGroup.name;
				}else{
					displayStr += ("," + tempGroup.name);
				}
			}
		}
		return displayStr;
	}
}
