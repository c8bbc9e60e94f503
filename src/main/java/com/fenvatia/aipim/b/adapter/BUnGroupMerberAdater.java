/*
 * Shows the names of one department's contacts, one row for each entry in its contacts list.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BDepartment;

import scan.bcr.ch.R;

public class BUnGroupMerberAdater extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	/**
	 * This empty instance is replaced by the constructor argument.
	 */
	BDepartment departments = new BDepartment();
	public BUnGroupMerberAdater(Context context,BDepartment departments){
		mLayoutInflater = LayoutInflater.from(context);
		this.departments = departments;
	}
	@Override
	public int getCount() {
		
		return departments.contacts.size();
	}

	@Override
	public BDepartment.MoaContact getItem(int position) {
		return departments.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, so convertView is never reused.
		convertView = mLayoutInflater.inflate(R.layout.b_list_item_main_undermember, null);
		TextView group_name = (TextView) convertView.findViewById(R.id.under_groupmember_name);
		group_name.setText(departments.contacts.get(position).getName());
		return convertView;
	}
	
}
