package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import scan.bcr.ch.R;

/**
 * 隐私政策页面
 */
public class PrivacyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_layout);

		findViewById(R.id.contract_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
