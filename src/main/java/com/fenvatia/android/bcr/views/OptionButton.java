/*
 * Wraps a transparent Button with a divider line below it, stacked vertically, so option menus can
 * show text buttons separated by lines. The id, click listener and text are all forwarded to the
 * inner button, so click handlers receive the button rather than this layout. The code-built
 * constructor fixes the width at 150 dp with margins and uses the option_divider colour. The XML
 * constructor uses wrap-content sizes and a white divider.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import scan.bcr.ch.R;

/**
 * 选项按钮
 */
public class OptionButton extends LinearLayout {
	private Button mButton;

	private View mDivider;

	public OptionButton(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
		// 150 dp is 300 pixels at density 2. The margins below are raw pixels.
		LayoutParams params = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 10, 5, 10);
		setLayoutParams(params);

		mButton = new Button(context);
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置透明背景
		mButton.setLayoutParams(params);
		mButton.setBackgroundResource(android.R.color.transparent);

		mDivider = new View(context);
		// The divider height is 2 raw pixels, not dp.
		params = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		mDivider.setLayoutParams(params);
		mDivider.setBackgroundResource(R.color.option_divider);

		addView(mButton);
		addView(mDivider);
	}

	public OptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		mButton = new Button(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 设置透明背景
		mButton.setLayoutParams(params);
		mButton.setBackgroundResource(android.R.color.transparent);

		mDivider = new View(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, 2);
		mDivider.setLayoutParams(params);
		mDivider.setBackgroundResource(android.R.color.white);

		addView(mButton);
		addView(mDivider);
	}

	@Override
	public void setId(int id) {
		mButton.setId(id);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mButton.setOnClickListener(l);
	}

	public void setText(int resid) {
		mButton.setText(resid);
	}

	/**
	 * Takes a View visibility constant, for example GONE to drop the line under the last option.
	 */
	public void setDivider(int visibility) {
		mDivider.setVisibility(visibility);
	}
}
