/*
 * An expandable checkbox list for choosing whether and where to save, backed by a top-level
 * BGroupList and one child list per group position. initData must run first; it wraps both lists
 * in the inner adapter, whose click listeners write checked flags straight into the BGroup
 * objects. Child list 0 holds accounts, of which at most one stays checked. The last child list
 * holds groups whose checked ids are tracked in groupIdList. The public accessors only read those
 * shared flags back.
 */
package com.fenvatia.aipim.b.view;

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

import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.m.base.Debug;

import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * 选择保存账号 和选择保存群组集合
 */
public class SaveInSetView extends ExpandableListView {

	private Context mContext;
	private ExpandableAdapter mExpandableAdapter;
	private BGroupList groupArray;
	private ArrayList<BGroupList> childArray;

	public SaveInSetView(Context context) {
		super(context);
		// A cache colour hint of 0 is transparent, so scrolling does not paint a solid background
		// behind the rows.
		setCacheColorHint(0);
		mContext = context;
	}

	public SaveInSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(0);
		mContext = context;
	}

	public SaveInSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCacheColorHint(0);
		mContext = context;
	}

	/**
	 * 将组和child 传入
	 * */
	public void initData(BGroupList groupArray, ArrayList<BGroupList> childArray) {
		this.groupArray = groupArray;
		this.childArray = childArray;
		mExpandableAdapter = new ExpandableAdapter(mContext, groupArray,
				childArray);
		setAdapter(mExpandableAdapter);
	}

	/**
	 * 获取选中的组或分组 GroupIdList
	 * */
	public ArrayList<Long> getGroupIdList() {
		return mExpandableAdapter.getGroupIdList();
	}

	/**
	 * 是否选择保存通讯录
	 * */
	public boolean inContacts() {
		// Group 0's flag is written by mLsnOnCheckedChange when its checkbox changes.
		return groupArray.get(0).isChecked;
	}

	/**
	 * 如果张传入的账号集合，有一个被选择，则返回该账号，如果都没有选择，则返回null
	 * */
	public BGroup getAccount() {
		// Returns the first checked account; the account listener keeps at most one checked, so
		// the first is also the only one.
		for (BGroup account : childArray.get(0)) {
			if (account.isChecked) {
				return account;
			}
		}
		return null;
	}

	/**
	 * 如果没有选择保存通讯录，则返回null，否则返回被选择账号的名称，如果都没有选择，则返回空串
	 * */
	public String getAccountName() {

		String name = null;
		if (!groupArray.get(0).isChecked) {
			return name;
		} else {
			name = "";
			// The loop has no break, so with several checked it would keep the last; e.g. checked
			// accounts "A" then "B" give "B".
			for (BGroup account : childArray.get(0)) {
				if (account.isChecked) {
					name = account.name;
				}
			}
		}
		return name;
	}

	public String getDisplayStr() {
		String str = "";
		boolean isFirst = true;
		// Joins checked top-level names with commas, e.g. checked "X" and "Z" of X, Y, Z give
		// "X,Z"; none checked gives "".
		for (BGroup group : groupArray) {
			if (group.isChecked) {
				if (isFirst) {
					str += group.name;
					isFirst = false;
				} else {
					str += (",") + group.name;
				}
			}
		}
		return str;
	}

	private class ExpandableAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private BGroupList groupArray;
		private ArrayList<BGroupList> childArray;
		/**
		 * This list fills while rows render as well as on clicks, so its contents depend on which
		 * child rows have been displayed.
		 */
		public ArrayList<Long> groupIdList = new ArrayList<Long>();

		public ExpandableAdapter(Context context, BGroupList groupArray,
				ArrayList<BGroupList> childArray) {
			this.mContext = context;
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
			// Ids are plain positions, and hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Debug.e("getChildView --> " + childPosition);
			// The null branch is not reached through the list, because getChildrenCount reports 0
			// for a null child list.
			return childArray.get(groupPosition) == null ? null
					: getGenericView(childPosition, true, childArray.get(
							groupPosition).get(childPosition));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (childArray.get(groupPosition) == null ? 0 : childArray.get(
					groupPosition).size());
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Debug.e("getGroupView --> " + groupPosition);
			return getGenericView(groupPosition, false,
					groupArray.get(groupPosition));
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
			/** checkBox的状态改变监听 **/
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The tag holds the row position set in getGenericView; a top-level checkbox
				// change is copied to that group's flag.
				int pos = Integer.valueOf(buttonView.getTag().toString());
				// 保存选择的状态
				groupArray.get(pos).isChecked = isChecked;
			}
		};

		private OnClickListener mLsnAccountOnClick = new OnClickListener() {
			/** 账号复选框的点击监听，只允许选择一个账号 **/

			@Override
			public void onClick(View v) {
				int pos = Integer.valueOf(v.getTag().toString());
				// The account list is always taken from childArray index 0, whatever group the row
				// sits in. Clicking a checked account unchecks it, so none may end up selected.
				for (int i = 0; i < childArray.get(0).size(); i++) {
					if (i == pos) {
						childArray.get(0).get(i).isChecked = !childArray
								.get(0).get(i).isChecked;
					} else {
						childArray.get(0).get(i).isChecked = false;
					}
				}

				notifyDataSetChanged();
			}
		};
		private OnClickListener mLsnGroupOnClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = Integer.valueOf(v.getTag().toString());
				boolean isChecked = ((CheckBox) v).isChecked();

				// Entry 0 of the last child list is forced checked. If it was unchecked, every
				// entry is cleared first; if id 2 was already recorded, id 2 is the only id kept
				// and entry 1 is re-checked.
				if (pos == 0) {
					if (!childArray.get(getGroupCount() - 1).get(0).isChecked) {
						// 先清除
						childArray.get(getGroupCount() - 1).clearChecked();
						if (groupIdList.contains(2l)) {
							groupIdList.clear();
							groupIdList.add(2l);
							childArray.get(getGroupCount() - 1).get(1).isChecked = true;
						} else {
							groupIdList.clear();
						}
					}
					childArray.get(getGroupCount() - 1).get(0).isChecked = true;
				} else if (pos == 1) { // 只处理处理1
					childArray.get(getGroupCount() - 1).get(pos).isChecked = isChecked;
					if (isChecked) {
						if (!groupIdList.contains(childArray
								.get(getGroupCount() - 1).get(pos).id)) {
							groupIdList.add(childArray.get(getGroupCount() - 1)
									.get(pos).id);
						}
					} else {
						// A long or Long id boxes to Long, so remove(Object) runs and removes by
						// value, not by index.
						groupIdList.remove(childArray.get(getGroupCount() - 1)
								.get(pos).id);
					}
				} else {
					// 如果其他组被选择，那么第0项就取消选择
					childArray.get(getGroupCount() - 1).get(pos).isChecked = isChecked;
					if (isChecked) {
						if (!groupIdList.contains(childArray
								.get(getGroupCount() - 1).get(pos).id)) {
							groupIdList.add(childArray.get(getGroupCount() - 1)
									.get(pos).id);
						}
						childArray.get(getGroupCount() - 1).get(0).isChecked = false;
					} else {
						groupIdList.remove(childArray.get(getGroupCount() - 1)
								.get(pos).id);
						// Entry 0 is re-checked once no ids remain or only id 2 remains, e.g.
						// unchecking entry 3 when the list held only its id.
						if (groupIdList.size() == 0
								|| (groupIdList.size() == 1 && groupIdList
										.contains(2l))) {
							childArray.get(getGroupCount() - 1).get(0).isChecked = true;
						} else {
							childArray.get(getGroupCount() - 1).get(0).isChecked = false;
						}
					}
				}

				notifyDataSetChanged();
			}
		};

		public View getGenericView(int position, boolean isChild, BGroup group) {
			// A fresh row is inflated on every call and convertView is not reused, so listeners
			// and tags never carry over from an old row.
			View convertView = mLayoutInflater.inflate(
					R.layout.bcr_list_item_group,
					null);
			// 实例化组名域
			TextView mGroup = (TextView) convertView
					.findViewById(R.id.group_list_name);
			// 实例化复选框
			CheckBox mCheck = (CheckBox) convertView
					.findViewById(R.id.group_list_check);

			mGroup.setTextColor(Color.WHITE);
			int paddingLeft = mContext.getResources().getDimensionPixelSize(
					R.dimen.save_in_set_view_padding_left);

			if (isChild) {
				mGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				// Child rows are indented 1.5 times the group indent, e.g. a 20-pixel dimension
				// gives 30.
				convertView.setPadding(paddingLeft + paddingLeft / 2, 0, 0, 0);
				if (group.id == -2) {
					mCheck.setOnClickListener(mLsnAccountOnClick);
				} else {
					mCheck.setOnClickListener(mLsnGroupOnClick);

					if (group.isChecked) {
						// Checked child rows record their id here except id 1, so ids appear in
						// groupIdList before any click.
						if (group.id != 1 && (!groupIdList.contains(group.id))) {
							// 添加 1 包括通讯录的标示
							groupIdList.add(group.id);
						}
					}
				}
			} else {
				mGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				convertView.setPadding(paddingLeft, 0, 0, 0);
				mCheck.setOnCheckedChangeListener(mLsnOnCheckedChange);

			}

			mGroup.setText(group.name);
			mCheck.setTag(position);
			// The tag is set before setChecked, because setChecked can fire mLsnOnCheckedChange,
			// which reads the tag.
			mCheck.setChecked(group.isChecked);

			if (group.id == -1) {
				// Rows with id -1 still show their state, but their checkbox no longer takes
				// clicks.
				mCheck.setClickable(false);
			}
			return convertView;
		}
		public ArrayList<Long> getGroupIdList(){
			return groupIdList;
		}

	}
}
