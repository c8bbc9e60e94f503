package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import scan.bcr.ch.R;

/**
 * 服务协议页面
 */
public class ContractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_layout);

		findViewById(R.id.contract_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
