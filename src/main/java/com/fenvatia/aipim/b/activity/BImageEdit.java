/*
 * Shows a stored business card's image in full screen. The card id from the bizId Intent extra is
 * looked up through BizcardManager, and the card's image path and rotation are passed to
 * BBizcardImageView. The back button calls release and closes the screen, and onResume and onPause
 * report page start and end to MobclickAgent.
 */
package com.fenvatia.aipim.b.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.view.BBizcardImageView;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.UmengUtil;

import scan.bcr.ch.R;

public class BImageEdit extends BaseActivity {

	private final String mPageName = "BImageEdit";

	private BBizcardImageView b_bizcard_image;
	private Bitmap bitmap;
	private String bizId;
	private BBizcard bizcard;
	private ImageButton back = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 所有的输入控件，输入键盘向上弹起
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.b_image_edit);
		UmengUtil.happenEvent(this, "view_card_image");
		initView();
		// initView must run first, because initDate loads the image into b_bizcard_image.
		initDate();
	}

	/**
	 * Precondition: the Intent carries the bizId of a stored card, since the returned card is used
	 * directly.
	 */
	private void initDate() {
		bizId = getIntent().getStringExtra("bizId");
		bizcard = BizcardManager.get(this).getBizcardById(bizId);
		b_bizcard_image.load(bizcard.imagePath, bizcard.imageDegrees);
	}

	private void initView() {
		b_bizcard_image = (BBizcardImageView) findViewById(R.id.b_bizcard_image);
		back = (ImageButton) findViewById(R.id.image_edit_back_imagebtn);
		back.setOnClickListener(mLsnOnClick);
	}

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_edit_back_imagebtn:
				release();
				finish();
				break;
			}
		}
	};

	/**
	 * Recycles bitmap only when it is set and not already recycled, then clears the field so a
	 * second call does nothing.
	 */
	public void release() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		b_bizcard_image.finalize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd bracket the time this page is visible, recorded under
		// mPageName.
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
