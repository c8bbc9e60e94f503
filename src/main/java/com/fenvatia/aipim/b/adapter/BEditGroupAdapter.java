/*
 * Lists groups with a checkbox each so the user can pick which groups apply. getView inflates a
 * fresh row for every position and checks the box when the group's isChecked flag is set or its id
 * is in groupIds. On each toggle it writes the new state back into the shared BGroupList and posts
 * message 30 carrying that list to the handler, so the owner can read the current selection.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;

import java.util.ArrayList;

import scan.bcr.ch.R;

public class BEditGroupAdapter extends BaseAdapter
{
    private LayoutInflater mLayoutInflater;
    private BGroupList groupList;
    private Handler handler;
    private TextView group_name;
    private CheckBox group_check;
    private BGroup group;
    private ArrayList<Long> groupIds;
    private BGroupList mgrouplist;

    public BEditGroupAdapter(Context context, BGroupList mgroupList, Handler handler, ArrayList<Long> groupIds)
    {
        mLayoutInflater = LayoutInflater.from(context);
        this.groupList = mgroupList;
        this.handler = handler;
        // Copies the ids, so removing one when a box is unchecked leaves the caller's list
        // unchanged.
        this.groupIds = new ArrayList<Long>(groupIds);
    }

    @Override
    public int getCount() {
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
        group = getItem(position);
        convertView = mLayoutInflater.inflate(R.layout.b_list_item_edit_dialog_group, null);
        group_name = ((TextView) convertView.findViewById(R.id.b_edit_group_name));
        group_check = ((CheckBox) convertView.findViewById(R.id.b_edit_group_check));
        // The position in the tag lets the listener find which group this box belongs to.
        group_check.setTag(position);
        // This is set before the listener below is attached, so restoring the state here posts no
        // message.
        group_check.setChecked(group.isChecked);
        // groups listed in groupIds start out checked
        for(Long id:groupIds)
        {
            if(id.longValue() == group.id)
            {
                group_check.setChecked(true);
                // Setting the flag as well means the group already counts as selected in the list
                // sent to the handler, before any toggle.
                group.isChecked = true;
            }
        }
        group_name.setText(group.name);
        group_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                groupList.get((Integer)(buttonView.getTag())).isChecked = isChecked;
                if(!isChecked)
                {
                    // Unchecking drops the id so a later getView for this row does not check it
                    // again from groupIds; checking adds no id, because the isChecked flag already
                    // records it.
                    groupIds.remove(Long.valueOf(groupList.get((Integer)(buttonView.getTag())).id));
                }
                Message msg = new Message();
                msg.what = 30;
                msg.obj = groupList;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
