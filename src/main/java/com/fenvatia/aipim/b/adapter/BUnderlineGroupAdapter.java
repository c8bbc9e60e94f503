/*
 * Shows a list of departments by name, one row per department in the list given to the
 * constructor, which is kept rather than copied.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BDepartment;

import java.util.ArrayList;
import java.util.List;

import scan.bcr.ch.R;

public class BUnderlineGroupAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	List<BDepartment> departmentslist = new ArrayList<BDepartment>();
	public BUnderlineGroupAdapter(Context context,List<BDepartment> departments){
		mLayoutInflater = LayoutInflater.from(context);
		this.departmentslist = departments;
	}
	@Override
	public int getCount() {
		return departmentslist.size();
	}

	@Override
	public BDepartment getItem(int position) {
		return departmentslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView.
		convertView = mLayoutInflater.inflate(R.layout.b_list_item_main_underline, null);
		TextView group_name = (TextView) convertView.findViewById(R.id.underline_group_name);
		BDepartment department = getItem(position);
		group_name.setText(department.name);
		return convertView;
	}
	
}
