/*
 * Runs as the splash screen: it registers for push, uploads stored statistics, then after two
 * seconds moves on to the next screen and finishes itself. The target is chosen once in onCreate
 * from the hasAgree preference and the PIN setting, and the delayed runnable reads it from the
 * intent field.
 */
package com.fenvatia.aipim.m.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.activity.BLockSetting;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.xinge.XinGeUtil;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.statistics.StatisticsManage;

import scan.bcr.ch.R;

public class MAguide extends BaseActivity{
	private String TAG="LoadActivity";
	private final String mPageName = "MAguide";
	private Intent intent;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//STATISTICS
		MobclickAgent.setDebugMode(false);

		/** 开启推送 */  
		XinGeUtil.register(MAguide.this); 
		StatisticsManage.uploadActions(MAguide.this);
		setContentView(R.layout.b_guide);

		/**判断本地是否记录已经同意免责协议*/
		SharedPreferences share=getSharedPreferences("hasAgree",MODE_PRIVATE);
		// A missing preference counts as not agreed, so a fresh install always goes to the
		// agreement screen.
		boolean hasAgree=share.getBoolean("hasAgree", false);

		if(hasAgree == false){
			//免责声明页面
			intent=new Intent(this, UserAgreementActivity.class);
			intent.putExtra("hasAgree", hasAgree);
		}else{
			/* 直接名片扫描页面 */
			intent=new Intent(this,BMainActivity.class);
			// When a PIN is set, the same intent is redirected to BLockSetting with PWDTYPE
			// LOGINPWD instead of the main screen.
			if (PreferencesBCR.isPIN(this)) {
				intent.putExtra("PWDTYPE", "LOGINPWD");
				intent.setClass(this, BLockSetting.class);
			}
		}

		/**设置延迟2秒跳转至下一页面*/
		Handler handler=new Handler();
		// The Handler is created on the main thread, so the runnable runs there 2000 ms later; it
		// applies the fade and removes the splash from the back stack.
		handler.postDelayed(new Runnable() { 
			@Override
			public void run() { 
				startActivity(intent);
				/**设置页面加载时的动画渐变效果*/
				overridePendingTransition(android.R.anim.fade_in,  
						android.R.anim.fade_out);
				finish();
			}
		}, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The probe SDK is only called above API level 7.
		if (Build.VERSION.SDK_INT > 7)
		{
			MobileProbe.onResume( this );
		}
		//统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT > 7)
		{
			MobileProbe.onPause( this );
		}
		//统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
