/*
 * Builds one horizontal editing row for a card field: a fixed-size icon, a single-line text box
 * that takes the leftover width, and a small delete button on the right. Sizes are converted from
 * dp with the screen's display metrics, so the row keeps its proportions across screen densities.
 * The three child views are public fields so that the code creating a row can tag them and attach
 * listeners. Only the one-argument constructor builds the children.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import scan.bcr.ch.R;

public class BizcardEditItem extends LinearLayout {
	public ImageView mFieldType;

	public EditText mFieldValue;

	public Button mFieldDelete;

	/**
	 * The XML constructor skips initParams and initView, so the three fields stay null and the row
	 * has no children.
	 */
	public BizcardEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BizcardEditItem(Context context) {
		super(context);
		initParams();
		initView(context);
	}

	private void initParams() {
		// Gravity CENTER vertically lines up the icon, box and button, which have different
		// heights.
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
	}

	private void initView(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params;
		// 添加字段类型
		mFieldType = new ImageView(context);
		mFieldType.setId(R.id.bizcard_edit_field_type);

		// The icon is 35 by 20 dp; at density 2.0 that is 70 by 40 pixels, and the int cast drops
		// any fraction.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				35, metrics);
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, metrics);
		params = new LinearLayout.LayoutParams(w, h);
		mFieldType.setLayoutParams(params);
		mFieldType.setBackgroundResource(android.R.color.transparent);
		// 添加字段编辑框
		mFieldValue = new EditText(context);
		mFieldValue.setId(R.id.bizcard_edit_field_value);
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				metrics);
		// A width of 0 with weight 1 gives the text box all the width left after the icon and the
		// delete button are measured.
		params = new LinearLayout.LayoutParams(0, h, 1);
		int dp3 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
		params.setMargins(dp3, dp3, dp3, dp3);
		mFieldValue.setLayoutParams(params);
		mFieldValue.setGravity(Gravity.LEFT);
		mFieldValue.setHint("");
		mFieldValue.setSingleLine(true);
		mFieldValue.setTextColor(getResources().getColor(R.color.black));
		// Text size is in sp, so it also follows the user's font scale, unlike the dp sizes of the
		// other views.
		mFieldValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		// 添加删除按钮
		mFieldDelete = new Button(context);
		mFieldDelete.setId(R.id.bizcard_edit_field_delete);
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				metrics);
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				metrics);
		params = new LinearLayout.LayoutParams(w, h);
		int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				metrics);
		// The 5 dp right margin keeps the delete button off the row's edge.
		params.setMargins(0, 0, r, 0);
		mFieldDelete.setLayoutParams(params);
		mFieldDelete.setBackgroundResource(R.drawable.bcr_bizcard_edit_field_delete);

		// The order of addView sets the left-to-right order: icon, text box, delete button.
		addView(mFieldType);
		addView(mFieldValue);
		addView(mFieldDelete);
	}
}
