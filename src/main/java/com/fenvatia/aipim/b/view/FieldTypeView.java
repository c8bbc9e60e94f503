/*
 * Shows a white list of field type labels with no dividers, taken from the select_field_items
 * string array, and reports the picked type. Each row's label is tagged with the type code from
 * getSelectType. Tapping a label passes that code, not the row position, to the registered
 * OnFieldTypeItemClickListener. The resource order must match getSelectType's position table,
 * because the labels come from the resource and the codes come from the table.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.vo.BField;

import scan.bcr.ch.R;

public class FieldTypeView extends ListView {
	
	private String[] selectFieldItems;
	private LayoutInflater mLayoutInflater;
	private OnFieldTypeItemClickListener mOnItemClickListener;
	
	public FieldTypeView(Context context) {
		super(context);
		
		// A hint of 0 turns off the solid scrolling cache color, so the white background shows
		// behind rows while scrolling.
		setCacheColorHint(0);
		setBackgroundColor(Color.WHITE);
		setDividerHeight(0);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}
	
	public FieldTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCacheColorHint(0);
		setBackgroundColor(Color.WHITE);
		setDividerHeight(0);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}
	
	public FieldTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setCacheColorHint(0);
		setBackgroundColor(Color.WHITE);
		setDividerHeight(0);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}
	
	public void initAdapter(){
		setAdapter(new ViewAdapter());
	}
	/**
	 * @param position: 0~16
	 * @return type:1~39
	 */
	public static int getSelectType( int position){
		// Positions outside 0 to 16 keep this default and map to type 1. Example: position 4
		// returns 17, and position 16 returns 36.
		int type = 1;
		switch (position) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 16;
			break;
		case 2:
			type = 14;
			break;
		case 3:
			type = 15;
			break;
		case 4:
			type = 17;		
			break;
		case 5:
			type = 18;
			break;
		case 6:
			type = 7;
			break;
		case 7:
			type = 6;
			break;
		case 8:
			type = 4;
			break;
		case 9:
			type = 8;
			break;
		case 10:
			type = 21;
			break;
		case 11:
			type = 20;
			break;
		case 12:
			type = 9;
			break;
		case 13:
			type = 28;
			break;	
		case 14:
			type = 38;
			break;	
		case 15:
			type = 39;
			break;	
		case 16:
			type = 36;
			break;	
		default:
			break;
		}
		
		return type;
	}
	
	
	/**
	 * Must be set before any label is tapped, since the click handler calls it directly.
	 */
	public void setOnFieldTypeItemClickListener(OnFieldTypeItemClickListener listener){
		mOnItemClickListener = listener;
	}
	
	/*
	 * Adapter showing the field type labels
	 */
	private class ViewAdapter extends BaseAdapter{

		public ViewAdapter(){
			// Loads the labels into the outer view's field when the adapter is created; getCount
			// and getItem read that array.
			selectFieldItems = getResources().getStringArray(R.array.select_field_items);
		}
		
		@Override
		public int getCount() {
			return selectFieldItems.length;
		}

		@Override
		public String getItem(int position) {
			return selectFieldItems[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated whenever the recycled view has no tag.
			if( convertView == null || convertView.getTag() == null ){
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.bcr_list_item_field_type_view, null);
				holder.name = (TextView) convertView.findViewById(R.id.field_type_view_name);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			BField.getImageRId(getSelectType(position), false);
			
			holder.name.setText(getItem(position));
			// The tag holds the type code, which the click handler parses back into an int.
			holder.name.setTag(getSelectType(position));		
			holder.name.setOnClickListener(mLsnOnClick);

			return convertView;
		}
		
		private OnClickListener mLsnOnClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second argument is the type code read from the tag, although the interface
				// names it position.
				mOnItemClickListener.onItemClick(FieldTypeView.this, Integer.valueOf(v.getTag().toString()));
				
			}
		};
		
		private class ViewHolder{
			private TextView  name;
			private ImageView icon;
		}
		
	}
	
	/*
	 * OnItemClickListener
	 */
	public static interface OnFieldTypeItemClickListener{
		/**
		 * position receives a field type code as produced by getSelectType, and footer is the list
		 * view itself.
		 */
		public void onItemClick(View footer, int position);
	}
}
