/*
 * Wraps a Button with a thin divider line under it in a vertical layout, so a stack of these reads
 * as a menu of options. The id, click listener and text setters all forward to the inner button,
 * so callers can treat the container as though it were the button.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import scan.bcr.ch.R;

/**
 * 选项按钮
 */
public class BOptionButton extends LinearLayout{

	private Button   mButton;
	private View     mDivider;
	
	/**
	 * The container is fixed at 150 dp wide with no bottom margin. The last option leaves out the
	 * divider so the stack has no trailing line.
	 */
	public BOptionButton(Context context,boolean islast) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);			
		LayoutParams params = new LayoutParams(
				(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics())),
				LayoutParams.WRAP_CONTENT);
		params.setMargins(5,5,5,0);
		this.setLayoutParams(params);
		//设置Button
		mButton = new Button(context);
		LayoutParams mButtonLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mButtonLayoutParams.setMargins(0, 0, 0, 0);
		mButton.setLayoutParams(mButtonLayoutParams);
		mButton.setTextSize(17f);
		mButton.setBackgroundResource(android.R.color.transparent);
		
		//设置分隔线
		mDivider = new View(context);
		// The divider is 2 raw pixels high and is not scaled by density.
		mDivider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
		mDivider.setBackgroundResource(R.color.option_divider);
		
		addView(mButton);
		if( ! islast){
			addView(mDivider);
		}

	}

	/**
	 * Used when the view is inflated from XML; here the divider is always added and is colored
	 * white.
	 */
	public BOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);	
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
		//设置Button
		mButton = new Button(context);
		mButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mButton.setBackgroundResource(android.R.color.transparent);		
		//设置分隔线
		mDivider = new View(context);
		mDivider.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 2));
		mDivider.setBackgroundResource(android.R.color.white);
		
		addView(mButton);
		addView(mDivider);
		
	}
	
	/**
	 * Sets the id on the inner button only and leaves the container's own id unchanged, so a
	 * lookup by that id returns the button.
	 */
	@Override
	public void setId(int id) {
		mButton.setId(id);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mButton.setOnClickListener(l);
	}

	public void setText(int resid){
		mButton.setText(resid);
	}
	
	/**
	 * Takes a color value, as Button.setTextColor(int) does, not a resource id.
	 */
	public void setTextColor(int resid){
		mButton.setTextColor(resid);
	}
	
	public void setText(String s){
		mButton.setText(s);
	}
	
	/**
	 * Expects a View visibility constant such as VISIBLE or GONE.
	 */
	public void setDivider(int visibility){
		mDivider.setVisibility(visibility);
	}
}
