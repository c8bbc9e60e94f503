/*
 * Renders a business card's fields as a vertical stack of edit rows, followed by a note row and an
 * optional footer. setData stores the card and the mode, and setListener supplies the shared
 * handlers. Both must run before notifyDataSetChanged rebuilds the rows, because each row takes
 * the mode and the listeners only when it is created. Runs of more than three consecutive fields
 * of one type are cut to three, and toViewIndex repeats that rule to find which child shows a
 * given field. Each child view is tagged with its field index so the shared listeners can tell
 * rows apart.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BFieldList;

import scan.bcr.ch.R;

public class FieldListView extends LinearLayout{
	
	private Context            mContext;	
	private View               mFooterView;
	private OnClickListener    mLsnOnClick;
	private TextWatcher        mLsnTextChange;
	private OnFocusChangeListener mLsnOnFocusChange;
	//定义是否可编辑
	private boolean isEdit = false;
	private BFieldList fieldList;
	/**
	 * Refers only to the most recently built field row.
	 */
	private BBizcardEditItem itemView;
    private BBizcard bizcard; 
    					
	public FieldListView(Context context) {
		super(context);	
		mContext = context;
		}

	public FieldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	
	/**
	 * set display 设置展现数据 单个展现
	 */
	public void setData(BBizcard bizcard ,boolean isedit) {
		// When no name field of type 1 exists, a blank one is inserted at the front of the card's
		// own list, so the caller's card changes too.
		boolean result = this.checkIsExitName(bizcard);
		if(!result){
			BField field = new BField(1, "");
			bizcard.fields.add(0,field);
			field.bizId = bizcard.id;	
		}
    	// Only stores the data; no views change until notifyDataSetChanged is called.
    	fieldList = bizcard.fields;
        this.bizcard = bizcard;
    	isEdit = isedit;
    	}
	
	/**
	 * Returns true at the first field of type 1. An empty field list gives false.
	 */
	private boolean checkIsExitName(BBizcard bizcard){
		 boolean isexist = false;
		 for(BField bfield : bizcard.fields){
			 if(bfield.type == 1){
				 isexist = true;
				 return isexist;
			 }
		 } 
		 return isexist;
	}
	
	/**
	 * Replaces child 0 with a fresh row for field 0 whose value box is empty. The value stored in
	 * the field is left untouched.
	 */
	public void setNameFieldValue(){
		removeViewAt(0);
		addView(getItemView(0,true), 0);	
	}
	
	/**
	 * Builds the row for the field at index. With isnull true the value box starts empty instead
	 * of showing the field's value. Each child is tagged with the index, so a single click
	 * listener can find both the field and the part that was tapped.
	 */
	public BBizcardEditItem getItemView(int index,boolean isnull) {
		itemView = new BBizcardEditItem(mContext,isEdit);
		BField field = fieldList.get(index);
		itemView.mFieldType.setTag(index);
		itemView.mFieldValue.setTag(index);
		itemView.mFieldDelete.setTag(index);
		itemView.mFieldPhone.setTag(index);
		itemView.mFieldSms.setTag(index);
		
		String types = this.setViewText(field.type);

		// The icons depend on the label shown. The edit_phone label gets both the phone and SMS
		// icons, while the edit_bangong and edit_familiy labels get the phone icon only. This
		// applies only outside edit mode.
		if(types.equals(mContext.getResources().getString(R.string.edit_phone)) && !isEdit){
			itemView.mFieldPhone.setVisibility(View.VISIBLE);
			itemView.mFieldSms.setVisibility(View.VISIBLE);
		}
		if(types.equals(mContext.getResources().getString(R.string.edit_bangong)) && !isEdit){
			itemView.mFieldPhone.setVisibility(View.VISIBLE);
		}
		if (types.equals(mContext.getResources().getString(R.string.edit_familiy)) && !isEdit) {
			itemView.mFieldPhone.setVisibility(View.VISIBLE);
		}
					
		// In edit mode, each new row also requests focus for the first child and hides the phone
		// and SMS icons again. Outside edit mode, the delete icon is hidden and disabled.
		if(isEdit){
			itemView.mFieldDelete.setClickable(true);
			this.requestViewFocus();
			itemView.mFieldPhone.setVisibility(View.GONE);
			itemView.mFieldSms.setVisibility(View.GONE);
			itemView.mFieldDelete.setVisibility(View.VISIBLE);
		}else {
			itemView.mFieldDelete.setClickable(false);
			itemView.mFieldDelete.setEnabled(false);
			itemView.mFieldDelete.setVisibility(View.GONE);
		}
		
		itemView.mFieldType.setText(types);
		itemView.mFieldType.setOnClickListener(mLsnOnClick);
		if (isnull) {
			itemView.mFieldValue.setText("");
		}else {
             itemView.mFieldValue.setText(field.value);
        }
		// These handlers are read at build time, so setListener must run before the rows are
		// built.
		itemView.mFieldValue.addTextChangedListener(mLsnTextChange);
		itemView.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
		itemView.mFieldDelete.setOnClickListener(mLsnOnClick);
		itemView.mFieldPhone.setOnClickListener(mLsnOnClick);
		itemView.mFieldSms.setOnClickListener(mLsnOnClick);

		return itemView;

	}
	
	
	/**
	 * Builds the note row from the card's note, labeled with type 36's name. Its value box is
	 * disabled unless in edit mode, and its delete icon is always hidden.
	 */
	private BBizcardEditItem getNoteView(){
		BBizcardEditItem itemView = new BBizcardEditItem(mContext,isEdit);  
		BField.getImageRId(36, false);
		String types = this.setViewText(36);	
		itemView.mFieldType.setText(types);	
		itemView.mFieldValue.setId(R.id.bizcard_edit_note);
		itemView.mFieldValue.setText(bizcard.note);
		itemView.mFieldValue.setEnabled(false);
		itemView.mFieldValue.setClickable(false);
		itemView.mFieldDelete.setClickable(false);
		itemView.mFieldValue.clearFocus();
		itemView.setFocusable(false);
		if(isEdit){
			itemView.mFieldDelete.setClickable(true);
			itemView.mFieldPhone.setVisibility(View.GONE);
			itemView.mFieldSms.setVisibility(View.GONE);
			itemView.mFieldValue.setEnabled(true);
		}
		itemView.mFieldValue.addTextChangedListener(mLsnTextChange);
		itemView.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
		itemView.mFieldDelete.setVisibility(View.GONE);
		return itemView;
	}
	
	private void fillListView() {
		if(null != fieldList){
			// Starting at -1 makes the first field begin a new run unless its type is -1.
			int lastType = -1;
			int typecount = 0;
			int count = fieldList.size();
			// 同一类型的字段最多显示 3 个
			for(int pos = 0, viewIndex = 0; pos < count; pos++){				
				if(fieldList.get(pos).type == lastType){
					typecount ++;
				}else{
					typecount = 1;
					lastType = fieldList.get(pos).type;
				}
				if(typecount <= 3){
					addView(getItemView(pos,false), viewIndex);	
					viewIndex++;
				}
			}
		    // The note row goes after all field rows and before the footer.
		    addView(getNoteView());	
			}	
	}
	
	/**
	 * Keeps the footer so notifyDataSetChanged can append it again after clearing all children.
	 */
	public void addFooterView(LinearLayout view, Object object, boolean b){
		mFooterView = view;
		addView(mFooterView);
	}	
	
	public boolean requestViewFocus() {
		return (getChildCount() > 0) ? getChildAt(0).requestFocus() : this.requestFocus();
	}
	
	/**
	 * Rebuilds everything: all children are removed, the rows and the note are recreated from
	 * fieldList, and the footer is added last. Without a prior setData, fieldList is null and only
	 * the footer is added.
	 */
	public void notifyDataSetChanged(){
		this.removeAllViews();		
		fillListView();
		if(null != mFooterView){
			addView(mFooterView);
		}
	}
	
	/**
	 * Rebuilds one field's row in place. A field hidden by the three-per-type limit has no row, so
	 * nothing happens.
	 */
	public void notifyDataSetChanged(int index){
		int viewIndex = toViewIndex(index);
		if(viewIndex < 0){
			return;
		}
		removeViewAt(viewIndex);
		addView(getItemView(index, false), viewIndex);
	}
	
	/**
	 * Replays fillListView's counting up to index. With types 1,16,16,16,16,20, index 5 maps to
	 * view 4 and index 4 maps to -1. index must be below the size of fieldList.
	 */
	private int toViewIndex(int index){
		int lastType = -1;
		int typecount = 0;
		int viewIndex = -1;
		for(int pos = 0; pos <= index; pos++){
			if(fieldList.get(pos).type == lastType){
				typecount ++;
			}else{
				typecount = 1;
				lastType = fieldList.get(pos).type;
			}
			if(typecount <= 3){
				viewIndex++;
			}
		}
		return (typecount <= 3) ? viewIndex : -1;
	}
	
	public void setListener(OnClickListener onClickListener, TextWatcher textChangeListener, OnFocusChangeListener onFocusChangeListener){
		mLsnOnClick = onClickListener;
		mLsnTextChange = textChangeListener;
		mLsnOnFocusChange =	onFocusChangeListener;
	}
	
	/**
	 * Maps a field type code to its label string. Types 4 and 5 share one label, and unknown codes
	 * fall back to the edit_memo label, the same as 36.
	 */
	private String setViewText(int type){	
		String name = null;
		switch (type) {
		case 1:
			name = mContext.getResources().getString(R.string.edit_name);
			break;
		case 7:
			name = mContext.getResources().getString(R.string.edit_comany);
			break;
		case 4:
			name = mContext.getResources().getString(R.string.edit_desgition);
			break;
		case 5:
			name = mContext.getResources().getString(R.string.edit_desgition);
			break;
		case 6:
			name = mContext.getResources().getString(R.string.edit_department);
			break;
		case 8:
			name = mContext.getResources().getString(R.string.edit_address);
			break;
		case 9:
			name = mContext.getResources().getString(R.string.edit_post_code);
			break;

		case 16:
			name = mContext.getResources().getString(R.string.edit_phone);
			break;
		case 14:
			name = mContext.getResources().getString(R.string.edit_bangong);
			break;
		case 15:
			name = mContext.getResources().getString(R.string.edit_familiy);
			break;

		case 18:
			name = mContext.getResources().getString(R.string.edit_fax);
			break;
		case 20:
			name = mContext.getResources().getString(R.string.edit_email);
			break;
		
		case 17:
			name = mContext.getResources().getString(R.string.edit_zhibo);
			break;
		case 21:
			name = mContext.getResources().getString(R.string.edit_network);
			break;
		case 39:
			name = mContext.getResources().getString(R.string.edit_weibo);
			break;
		case 28:
			name = mContext.getResources().getString(R.string.edit_icq);
			break;
		case 38:
			name = mContext.getResources().getString(R.string.edit_wechat);
			break;
		case 36:
			name = mContext.getResources().getString(R.string.edit_memo);
			break;
		default:
			name = mContext.getResources().getString(R.string.edit_memo);
			break;
			}		
		return name;
	}  
       
}
