/*
 * Shows a two-page swipeable help screen on first use and routes the user onward from it. The
 * first page is a plain view with an image background. The second is inflated from m_load2 and
 * holds a login button, which opens MLogin flagged as coming from help, and a go button, which
 * opens BMainActivity. Either button finishes this activity, so it is not left on the back stack.
 * Page visibility is also reported to the MobclickAgent analytics library in onResume and onPause.
 */
package com.fenvatia.aipim.m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import scan.bcr.ch.R;

public class MHelpActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private List<View> listViews; // 页面组
	private TextView textView;
	private TextView[] textViews;
	private LinearLayout ll_group;
	/**
	 * This name is passed to MobclickAgent.onPageStart and onPageEnd, so both calls must use the
	 * same string to pair up.
	 */
	private final String mPageName = "MHelpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_help);
		initViews();
		// initViews must run first, because the adapter reads listViews and the pager field is
		// assigned there.
		viewPager.setAdapter(new PagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	// 用页面组填充视图
	private class PagerAdapter extends android.support.v4.view.PagerAdapter {
		/**
		 * The page count comes straight from listViews, which holds two views after initViews.
		 */
		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The same view objects are added and removed as the pager scrolls. They are never
		 * recreated, so their click listeners persist.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	private void initViews() {
		listViews = new ArrayList<View>();
		TextView tv1 = new TextView(getBaseContext());
		TextView tv2 = new TextView(getBaseContext());
		tv1.setBackgroundResource(R.drawable.m_load_1);
		tv2.setBackgroundResource(R.drawable.m_load_2);
		getLayoutInflater();
		View view = LayoutInflater.from(MHelpActivity.this).inflate(R.layout.m_load2, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.m_load_2_layout);
		Button loginButton = (Button) view.findViewById(R.id.login_btn);
		TextView goButton = (TextView) view.findViewById(R.id.go_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MHelpActivity.this, MLogin.class);
				// MLogin reads this extra. After login, or when the user backs out, it then opens
				// BMainActivity instead of just closing.
				intent.putExtra("fromHelpActivity", true);
				startActivity(intent);
				finish();
			}
		});
		goButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MHelpActivity.this, BMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Page order is the image view first, then the inflated login/go page.
		listViews.add(tv1);
		listViews.add(view);

		viewPager = (ViewPager) findViewById(R.id.help_viewPager);
		ll_group = (LinearLayout) findViewById(R.id.help_viewGroup);

		textViews = new TextView[listViews.size()];
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MHelpActivity.this,
						BMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The page-start call comes before the session resume, and onPause mirrors it in reverse
	 * order.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
