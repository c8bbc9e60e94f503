/*
 * Lists groups on a main screen, where the last entry is drawn as the manage-groups item with its
 * own colour and icon. Other entries show their name, and focused ones get a highlight colour and
 * a check icon. setBGroupList swaps in new data and redraws.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;

import scan.bcr.ch.R;

public class BGroupAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private BGroupList groupList;
	private ViewHolder holder;
	private Context mcontext;
	public BGroupAdapter(Context context,BGroupList mgroupList)
	{
		mLayoutInflater = LayoutInflater.from(context);
		this.groupList = mgroupList;
		mcontext = context;
	}

	/**
	 * Replacing the list and calling notifyDataSetChanged makes the list rebuild every row from
	 * the new data.
	 */
	public void setBGroupList(BGroupList groupList)
	{	
		this.groupList = groupList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return groupList.size();
	}

	@Override
	public BGroup getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BGroup group = getItem(position);
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.b_list_item_main_group, null);
			holder.group_name = ((TextView) convertView.findViewById(R.id.group_name));
			holder.b_group_icon = (ImageView) convertView.findViewById(R.id.b_group_icon);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// the last entry is the "manage groups" item
		if(position == groupList.size()-1){
			
			holder.group_name.setText(group.name);
			// The colour and the manage icon come from resources on each bind of this row.
			holder.group_name.setTextColor(mcontext.getResources().getColor(R.color.group_manage));
			holder.b_group_icon.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.b_g_manage));
			holder.b_group_icon.setVisibility(View.VISIBLE);
			
		}else{
			// A focused group gets the highlight colour and the check icon; for other groups only
			// the name is set here.
			if (group.isFocused)
			{
				holder.group_name.getPaint();
				holder.group_name.setTextColor(mcontext.getResources().getColor(R.color.barcode));
				holder.b_group_icon.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.b_g_check));
				holder.b_group_icon.setVisibility(View.VISIBLE);
			}
			holder.group_name.setText(group.name);
		}	
		
		return convertView;
	}

	private final class ViewHolder
	{
		TextView group_name;
		ImageView b_group_icon;
	}
}
