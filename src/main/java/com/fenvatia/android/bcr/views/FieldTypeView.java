/*
 * Shows the selectable field types in a white list, one row per string in select_field_items, each
 * with the type's icon and name. getSelectType links row order to numeric field types, so the
 * string array and that table must stay in the same order. Taps are caught on the icon and name
 * views, not through ListView item clicks. Each of those views carries its type as a tag, and a
 * shared click listener passes that type to the registered OnFieldTypeItemClickListener. Every
 * constructor sets the inflater before installing the adapter, because getView needs it.
 */
package com.fenvatia.android.bcr.views;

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

import com.fenvatia.android.bcr.vo.Field;

import scan.bcr.ch.R;

public class FieldTypeView extends ListView {

    private LayoutInflater mLayoutInflater;
    
    /**
     * Filled by the ViewAdapter constructor, so it is reloaded whenever initAdapter runs.
     */
    private String[] selectFieldItems;
    
    /**
     * Must be registered before any row is tapped, because onClick calls it without a null check.
     */
    private OnFieldTypeItemClickListener mOnItemClickListener;
    
    private class ViewAdapter extends BaseAdapter {
    	public ViewAdapter(){
    		selectFieldItems = getResources().getStringArray(R.array.select_field_items);
    	}

        public int getCount() {
            return selectFieldItems.length;
        }

        public String getItem(int position) {
            return selectFieldItems[position];
        }

        public long getItemId(int position) {
            // Every row reports id 0; callers get the type from the tag instead.
            return 0;
        }
        
        /** xml文件对象映射到实际视图类对象 */
        private class ViewHolder {
            private ImageView icon;
            private TextView name;
        }
        
        /** 事件监听 */
        private OnClickListener mLsnOnClick = new OnClickListener() {
            public void onClick(View v) {
            	// The tag is the Integer type set in getView; it is turned into text and parsed
            	// back to the same number.
            	String fieldType = v.getTag().toString();
                mOnItemClickListener.onItemClick(FieldTypeView.this, 
                		Integer.valueOf(fieldType));
            }
        };

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.bcr_list_item_field_type_view, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.field_type_view_icon);
                holder.name = (TextView) convertView.findViewById(R.id.field_type_view_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Looks up the type for this row. For example, position 2 gives type 14, and that
            // type's icon is shown, or none if the lookup returns -1.
            int fieldType = FieldTypeView.getSelectType(position);
            int imgId = Field.getImageRId(fieldType, false);
            if (imgId != -1) {
            	holder.icon.setImageResource(imgId);
            } else {
            	holder.icon.setImageBitmap(null);
            }
            
            holder.name.setText(getItem(position));
            
            // Tags hold the field type, not the row position, so the listener receives the type
            // directly.
            holder.icon.setTag(fieldType);
            holder.name.setTag(fieldType);
            
            holder.icon.setOnClickListener(mLsnOnClick);
            holder.name.setOnClickListener(mLsnOnClick);
            return convertView;
        }
    }
    
    /** Maps a list position to its field type. */
    public static int getSelectType(int position){
    	int fieldType;
    	// Positions 0 to 13 map to fixed types, e.g. 1 gives 16 and 13 gives 36. Any other
    	// position falls back to type 1, the same as position 0.
    	switch(position){
    		case 0:
    			fieldType = 1;break;
    		case 1:
    			fieldType = 16;break;
    		case 2:
    			fieldType = 14;break;
    		case 3:
    			fieldType = 15;break;
    		case 4:
    			fieldType = 17;break;
    		case 5:
    			fieldType = 18;break;
    		case 6:
    			fieldType = 7;break;
    		case 7:
    			fieldType = 6;break;
    		case 8:
    			fieldType = 5;break;
    		case 9:
    			fieldType = 8;break;
    		case 10:
    			fieldType = 21;break;
    		case 11:
    			fieldType = 20;break;
    		case 12:
    			fieldType = 9;break;
    		case 13:
    			fieldType = 36;break;
    		default:
    			fieldType = 1;break;
    	}
    	
    	return fieldType;
    }
    
    public void setOnFieldTypeItemClickListener(OnFieldTypeItemClickListener l){
    	mOnItemClickListener = l;
    }

    public FieldTypeView(Context context) {
        super(context);
        // A cache colour hint of 0 stops the list from filling its background with the default
        // dark colour while scrolling over the white background.
        setCacheColorHint(0);
        setBackgroundColor(Color.WHITE);
        mLayoutInflater = LayoutInflater.from(context);
        initAdapter();
    }

    public FieldTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(0);
        setBackgroundColor(Color.WHITE);
        mLayoutInflater = LayoutInflater.from(context);
        initAdapter();
    }

    public FieldTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCacheColorHint(0);
        setBackgroundColor(Color.WHITE);
        mLayoutInflater = LayoutInflater.from(context);
        initAdapter();
    }

    /**
     * Calling this again installs a new adapter, which reloads the strings.
     */
    public void initAdapter() {
        setAdapter(new ViewAdapter());
    }
    
    public interface OnFieldTypeItemClickListener{
    	/**
    	 * parent is always this FieldTypeView.
    	 */
    	public void onItemClick(View parent, int fieldType);
    }
}
