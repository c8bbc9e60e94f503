/*
 * Drives the settings screen, linking to the login, feedback and about screens and showing the
 * current user name and a shortened version string. One shared listener dispatches clicks by view
 * id, and initView binds it to each view. onRestart refreshes the user name when the screen
 * returns to the front, e.g. after logging in.
 */
package com.fenvatia.aipim.m.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;

import scan.bcr.ch.R;

/**
 * 设置界面
 */
public class MAset extends BaseActivity {

	private final String mPageName = "MAset";

	private Button m_set_back;
	private RelativeLayout toLogin;// 跳转至个人中心的登录框点击事件
	private TextView msetLoginid;// 个人中心显示的用户ID
	private RelativeLayout mfeedback;
	private RelativeLayout tomAbout;// 跳转至关于页面的点击事件
	private static final int DIALOG_ID_CANCEL = 1;
	private TextView versionCode;

	/**
	 * One listener serves all four views; a click from a view whose id is not listed does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent aboutintent;
			Intent Loginintent;
			switch (v.getId()) {

			case R.id.m_set_back:
				finish();
				break;

			case R.id.tomAbout:
				/**
				 * 跳转至关于页面
				 */
				aboutintent = new Intent(MAset.this, MAbout.class);
				startActivity(aboutintent);
				break;

			case R.id.toLogin:
				/**
				 * 跳转至个人中心登录
				 */
				Loginintent = new Intent(MAset.this, MLogin.class);
				startActivity(Loginintent);
				break;

			case R.id.tomfeedback:
				/**
				 * 跳转至意见反馈
				 */
				Intent feedbackintent = new Intent(MAset.this, MFeedback.class);
				startActivity(feedbackintent);

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_set);
		initView();

	}

	private void initView() {

		m_set_back = (Button) this.findViewById(R.id.m_set_back);
		m_set_back.setOnClickListener(listener);

		toLogin = (RelativeLayout) findViewById(R.id.toLogin);
		toLogin.setOnClickListener(listener);
		msetLoginid = (TextView) findViewById(R.id.msetLoginid);
		// The name is otherwise set only here, which is why onRestart reads it again from
		// MSyncConfig.
		msetLoginid.setText(MSyncConfig.getUserName(this));
		// 获取版本号信息
		versionCode = (TextView) findViewById(R.id.versionCode);
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Keeps the first five characters of the version name; on a failed lookup the layout
			// text stays.
			versionCode.setText(pInfo.versionName.substring(0, 5));

		} catch (PackageManager.NameNotFoundException e) {
		}
		tomAbout = (RelativeLayout) findViewById(R.id.tomAbout);
		tomAbout.setOnClickListener(listener);
		mfeedback = (RelativeLayout) findViewById(R.id.tomfeedback);
		mfeedback.setOnClickListener(listener);

	}

	/**
	 * No dialog ids are handled here, so every request falls through to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onRestart() {
		/**
		 * 当onRestart（）启动时改变个人中心的用户ID
		 */
		msetLoginid.setText(MSyncConfig.getUserName(this));
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
