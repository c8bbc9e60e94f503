/*
 * Modal waiting dialog that replaces the ProgressDialog content with its own layout, showing an
 * optional message and a spinning image. onCreate runs on the first show. It fills in the text,
 * blocks cancelling by the back key and by outside touches, sets the dim level, and registers a
 * show listener that starts the rotation.
 */
package com.fenvatia.aipim.m.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import scan.bcr.ch.R;

public class Waitingdialog extends ProgressDialog{
	
	  /**
	   * Set only by the String constructor; with the other constructors the text stays as the
	   * layout defines it.
	   */
	  private String msg;
	  private TextView content;

	public Waitingdialog(Context context, int theme) {
		super(context, theme);
	}
	public Waitingdialog(Context context, String msg) {
		super(context);
		this.msg= msg;
	}
	public Waitingdialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting_dialog);
		content = (TextView)findViewById(R.id.progress_text);
		// msg is read only here, so it must be given before the dialog is first shown.
		if(msg!=null){
			content.setText(msg);
		}
		setCancelable(false);//不能退出
		setCanceledOnTouchOutside(false);
		setScreenBrightness();//设置背景变暗程度
		// setOnShowListener replaces any show listener a caller set before the first show.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ImageView ivmage=(ImageView)findViewById(R.id.loading);
				// Turns the image a full circle around its own center once every 1000 ms, forever,
				// at constant speed.
				Animation anim = new RotateAnimation   //动画
						(0f, 360f,    //动画的开始角度-0F，结束角度-360
						Animation.RELATIVE_TO_SELF, 0.5f,   //中心点相对自己
						Animation.RELATIVE_TO_SELF, 0.5f	//中心点相对自己
						);
				anim.setRepeatCount(Animation.INFINITE);//无限循环
				anim.setDuration(1000);//时间
				LinearInterpolator ll =new LinearInterpolator();//匀速
				anim.setInterpolator(ll);
				ivmage.startAnimation(anim);//开始动画
			}
		});
	}
	private void setScreenBrightness() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Sets dimAmount on the window's attributes object, where 0 means no dimming and 1 full
		// dimming behind the dialog.
		params.dimAmount = 0.4f;
	} 
	
	
	
}
