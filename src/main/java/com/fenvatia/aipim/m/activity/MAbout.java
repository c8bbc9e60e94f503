/*
 * Shows the about screen: the app version, two web addresses opened in a browser, a back button,
 * and a privacy line split into links to the contract and privacy screens. onCreate wires the
 * views and listeners, and initTvYinsi builds the linked text. onResume and onPause report this
 * page to the analytics agent in matching start and end pairs.
 */
package com.fenvatia.aipim.m.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.m.base.BaseActivity;

import scan.bcr.ch.R;

public class MAbout extends BaseActivity {

	private final String mPageName = "MAbout";

	private final String COMPANY_WEB = "http://www.vendor.example";
	private final String AIPIM_WEB = "http://www.product.example";
	private TextView versionCode;

	// 网址
	private TextView aipimWeb;
	private TextView companyWeb;

	private Button m_about_back;
	/** 隐私 */
	private TextView tv_yinsi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_about);

		versionCode = (TextView) findViewById(R.id.versionCode);
		aipimWeb = (TextView) findViewById(R.id.aipim_web);
		companyWeb = (TextView) findViewById(R.id.company_web);

		m_about_back = (Button) findViewById(R.id.m_about_back);

		aipimWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoWeb(AIPIM_WEB);
			}
		});

		companyWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoWeb(COMPANY_WEB);

			}
		});

		m_about_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 获取版本号信息
		try {
			// The version name is cut to its first 11 characters; if the package lookup fails, the
			// field keeps its layout text.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode
					.setText(pInfo.versionName.substring(0, 11));

		} catch (PackageManager.NameNotFoundException e) {
		}

		tv_yinsi = (TextView) findViewById(R.id.tv_yinsi);
		initTvYinsi();
	}

	/**
	 * 初始化隐私TextView
	 */
	private void initTvYinsi() {

		String str = new String(getString(R.string.about_yinsi));
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
				str);
		UnderlineSpan underlineSpan = new UnderlineSpan();

		ClickableSpan clickableSpanOne = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(MAbout.this, ContractActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Both spans paint the same blue with an underline, replacing the theme's link
				// colour.
				ds.setColor(Color.parseColor("#33b5e5"));
				ds.setUnderlineText(true);
			}
		};
		// Spans are end-exclusive: characters 0 to 3 open ContractActivity and characters 5 to the
		// end open PrivacyActivity, leaving character 4 unlinked.
		spannableBuilder.setSpan(clickableSpanOne, 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan clickableSpanTwo = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(MAbout.this, PrivacyActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#33b5e5"));
				ds.setUnderlineText(true);
			}
		};
		spannableBuilder.setSpan(clickableSpanTwo, 5, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
		// the links would not respond.
		tv_yinsi.setMovementMethod(LinkMovementMethod.getInstance());
		tv_yinsi.setText(spannableBuilder);
	}

	// 跳转至浏览器显示网页
	private void gotoWeb(String url) {

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app can handle the URL, the exception is printed and a toast says no browser is
		// installed.
		try {
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					this,
					getResources().getString(R.string.not_installed_browser),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause calls must stay paired for the analytics session to be
		// measured.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
