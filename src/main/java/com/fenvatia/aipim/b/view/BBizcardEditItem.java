/*
 * Builds one row for a business-card field: a label, a text box that takes the remaining width,
 * phone and SMS icons that start hidden, and a delete icon. Sizes are given in dp or sp and
 * converted with the display density, so the row scales across screens. The children are public so
 * the owning list can set their text, tags, listeners and visibility after construction. isEdit
 * must be passed in because the value box's focusability is fixed when the row is built.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import scan.bcr.ch.R;

public class BBizcardEditItem extends LinearLayout{
	
	public ImageView  mFieldDelete;
	public ImageView  mFieldPhone;
	public TextView   mFieldType;
	public EditText   mFieldValue;
	public ImageView  mFieldSms;
	/**
	 * Copy of the constructor flag; assigning it later does not change the row that is already
	 * built.
	 */
	public boolean    isEdit;

	public BBizcardEditItem(Context context,boolean isedit) {
		super(context);
		this.isEdit = isedit;
		// initView reads isEdit, so the flag must be stored before this call.
		initParams();
		initView(context);
	}

	
	private void initParams(){
		// Fills the parent's width. The row keeps LinearLayout's default horizontal orientation,
		// so its children line up left to right in the order they are added.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		super.setLayoutParams(viewParams);	
		super.setGravity(Gravity.CENTER);
	}
	
	private void initView(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();  
		
		mFieldType = new TextView(context);
		// Every row reuses the same child ids, so a lookup by id inside a row finds that row's own
		// child, while the list tells rows apart by their tags.
		mFieldType.setId(R.id.bizcard_edit_field_type);
		// applyDimension with dp multiplies by the density, and the cast truncates. At density 1.5
		// the label becomes 52 by 30 pixels.
		int typeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, metrics);
		int typeHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(
				typeWidth, typeHeight);
		int margin1 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
		typeParams.setMargins(margin1, margin1, margin1, margin1);
		mFieldType.setLayoutParams(typeParams);
		mFieldType.setBackgroundResource(android.R.color.transparent);
		mFieldType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Placeholder label that the owning list overwrites with the field's type name.
		mFieldType.setText("姓名");
		
		
		mFieldValue = new EditText(context);
		mFieldValue.setId(R.id.bizcard_edit_field_value);
		int valueHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
		// Zero width with weight 1 lets the value box take whatever width the fixed-size label and
		// icons leave.
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				0, valueHeight, 1);
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
		valueParams.setMargins(margin, margin, margin, margin);
		mFieldValue.setLayoutParams(valueParams);
		mFieldValue.setGravity(Gravity.LEFT);
		mFieldValue.setHint("");
		// A non-focusable value box cannot receive keyboard input, which keeps read-only rows from
		// being edited.
		if (isEdit) {
			mFieldValue.setFocusable(true);
		}else {
			mFieldValue.setFocusable(false);
		}
		mFieldValue.setSingleLine(true);
		mFieldValue.setTextColor(this.getResources().getColor(R.color.black));
		mFieldValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mFieldValue.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.edit_background));
		
		
		mFieldDelete = new ImageView(context);
		mFieldDelete.setId(R.id.bizcard_edit_field_delete);
		int deleteWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		int deleteHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
				deleteWidth, deleteHeight);
		int marginRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		deleteParams.setMargins(0, 0, marginRight, 0);
		mFieldDelete.setLayoutParams(deleteParams);
		mFieldDelete.setBackgroundResource(R.drawable.edit_delete);
		mFieldDelete.setVisibility(View.VISIBLE);
	
		
		mFieldPhone = new ImageView(context);
		mFieldPhone.setId(R.id.bizcard_edit_photo);
		int PhotoWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
		int PhotoHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
		LinearLayout.LayoutParams PhotoParams = new LinearLayout.LayoutParams(
				PhotoWidth, PhotoHeight);
		int PhotomarginRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		PhotoParams.setMargins(0, 0, PhotomarginRight, 0);
		mFieldPhone.setLayoutParams(PhotoParams);
		mFieldPhone.setBackgroundResource(R.drawable.b_main_photo);
		// Hidden by default; the owning list shows the phone and SMS icons only for certain field
		// labels outside edit mode.
		mFieldPhone.setVisibility(View.GONE);
		
		
		mFieldSms = new ImageView(context);
		mFieldSms.setId(R.id.bizcard_edit_sms);
		int SmsWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
		int SmsHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, metrics);
		LinearLayout.LayoutParams SmsParams = new LinearLayout.LayoutParams(
				SmsWidth, SmsHeight);
		int SmsmarginRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		SmsParams.setMargins(SmsmarginRight, 0, SmsmarginRight, 0);
		mFieldSms.setLayoutParams(SmsParams);
		mFieldSms.setBackgroundResource(R.drawable.b_main_sms);
		mFieldSms.setVisibility(View.GONE);
		
		// 绑定子view
		addView(mFieldType);
		addView(mFieldValue);	
		addView(mFieldPhone);
		addView(mFieldSms);
		addView(mFieldDelete);
	}

}
