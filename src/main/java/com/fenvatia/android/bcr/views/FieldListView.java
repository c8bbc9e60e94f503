/*
 * Shows a business card as a set of edit rows: one BizcardEditItem per field, then a row for the
 * card's note, then an optional footer. Callers call setData and setListener, then
 * notifyDataSetChanged(), which rebuilds every child. Listeners are read when a row is built, so
 * changing them later affects only rows built afterwards. Each field row's icon, text box and
 * delete button are tagged with the field's position, so the shared click and focus listeners can
 * tell which field an event came from.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;

import scan.bcr.ch.R;

public class FieldListView extends LinearLayout{
	private View.OnClickListener mLsnOnClick;
	
	private TextWatcher mLsnTextChange;
	
	private OnFocusChangeListener mLsnOnFocusChange;
	
	private Context mContext;
	
	private View mFooterView;
	
	private FieldList fieldList;
	
	private Bizcard bizcard;
	
	public FieldListView(Context context) {
		super(context);
		mContext = context;
	}

	public FieldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Only stores the card; nothing is shown until notifyDataSetChanged is called.
	 */
	public void setData(Bizcard bizcard){
		this.fieldList = bizcard.fields;
		this.bizcard = bizcard;
	}
	
	/**
	 * The tags set below are the position passed in, which is also the row's child index.
	 */
	private BizcardEditItem getItemView(int position){
		Field field = fieldList.get(position);
		
		BizcardEditItem editItem = new BizcardEditItem(mContext);
		
		//设置Tag
		editItem.mFieldType.setTag(position);
		editItem.mFieldValue.setTag(position);
		editItem.mFieldDelete.setTag(position);
		
		//字段类型图标
		int imgId = Field.getImageRId(field.type, false);
        if (imgId != -1) {
        	editItem.mFieldType.setImageResource(imgId);
        } else {
        	editItem.mFieldType.setImageBitmap(null);
        }
		editItem.mFieldType.setOnClickListener(mLsnOnClick);
		
		//字段内容
		editItem.mFieldValue.setText(field.value);
		editItem.mFieldValue.addTextChangedListener(mLsnTextChange);
		editItem.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
		
		//字段删除
		editItem.mFieldDelete.setOnClickListener(mLsnOnClick);
		
		return editItem;
	}
	
	/**
	 * The note row uses fixed type 36 for its icon. Its views are untagged and its delete button
	 * gets no listener.
	 */
	private BizcardEditItem getNoteView(){
		BizcardEditItem editItem = new BizcardEditItem(mContext);
		
		//字段类型图标
		int imgId = Field.getImageRId(36, false);
        if (imgId != -1) {
        	editItem.mFieldType.setImageResource(imgId);
        } else {
        	editItem.mFieldType.setImageBitmap(null);
        }
		
		//字段内容
        editItem.mFieldValue.setId(R.id.bizcard_edit_note);
		editItem.mFieldValue.setText(bizcard.note);
		editItem.mFieldValue.addTextChangedListener(mLsnTextChange);
		editItem.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
		
		return editItem;
	}
	
	/**
	 * Without data, no rows are added, not even the note. Field row i goes in at index i, and the
	 * note row comes after the last field.
	 */
	private void fillListView() {
        if (fieldList != null) {
        	int fieldSize = fieldList.size();
            for (int i = 0; i < fieldSize; i++) {
            	addView(getItemView(i), i);
            }
            addView(getNoteView());
        }
    }
	
	@SuppressWarnings("unused")
	public void addFooterView(LinearLayout mFooterView, Object object,
			boolean b) {
		// The other two arguments are ignored. The footer is added at once and is re-added after
		// each full rebuild.
		this.mFooterView = mFooterView;
		addView(this.mFooterView);
	}
	
	public boolean requestViewFocus(){
		// Focuses the first row if there is one, otherwise this view itself.
		return getChildCount() > 0 ? getChildAt(0).requestFocus() : requestFocus();
	}
	
	public void notifyDataSetChanged(){
		// removeAllViews also drops the footer, which is why it is added back after the rows.
		removeAllViews();
		fillListView();
		if(mFooterView!=null){
			addView(mFooterView);
		}
	}
	
	/**
	 * Rebuilds one field row in place. This relies on field rows filling child indices 0 to
	 * size-1, so position must be below the field count.
	 */
	public void notifyDataSetChanged(int position){
		removeViewAt(position);
	    addView(getItemView(position),position);
	}
	
	public void setListener(View.OnClickListener mLsnOnClick, 
			TextWatcher mLsnTextChange,
			OnFocusChangeListener mLsnOnFocusChange){
		this.mLsnOnClick = mLsnOnClick;
		this.mLsnTextChange = mLsnTextChange;
		this.mLsnOnFocusChange = mLsnOnFocusChange;
	}
}
