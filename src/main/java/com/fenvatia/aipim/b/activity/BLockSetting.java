/*
 * A four-digit PIN screen that sets, changes, clears or checks a stored PIN, depending on the
 * "PWDTYPE" extra it is started with. Keypad taps fill checkedList. When four entries are
 * collected, the item listener either compares them with firstPwd or, if firstPwd is empty, keeps
 * them as the first entry and asks for a repeat. Each outcome goes to mHandler as a message code.
 * The handler clears the input, redraws the boxes and then updates the title, saves or clears the
 * PIN through PreferencesBCR, or opens BMainActivity. In LOGINPWD mode, leaving takes two presses
 * within two seconds and then ends the process.
 */
package com.fenvatia.aipim.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.view.BMyGridView;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.util.UmengUtil;

import java.util.ArrayList;

import scan.bcr.ch.R;

public class BLockSetting extends BaseActivity {

	private TextView lockTitle;

	private String[] titles; // 键盘标题

	private ImageView lock_back_imagebtn;

	private LinearLayout checkLayout;// 密码框容器

	private BMyGridView keyboardgv;// 键盘

	private final String mPageName = "BLockSetting";

	/**
	 * Sets both the number of boxes drawn and the number of key entries that make a complete PIN.
	 */
	private static int CHECK_COUNT = 4; // 密码框数量

	/**
	 * Holds the tapped key labels in order; it never grows past CHECK_COUNT because entries are
	 * only added while the size is below it.
	 */
	private ArrayList<String> checkedList = new ArrayList<String>();// 键盘输入密码集合

	/**
	 * The reference an entry is compared against: the stored PIN in LOGINPWD, reloaded on each
	 * full entry in RESETPWD/CLEARPWD, and the first entry in SETPWD; while empty, the next full
	 * entry becomes the reference.
	 */
	private String firstPwd = "";// 初始密码

	private final int PWD_RESET_INPUT = 1, //密码输入错误
	RE_ENTER_PWD = 2, //再次输入密码
	PWD_SET_SUCCESS = 3; //设置成功

	/**
	 * Read from the intent in initView; it changes from RESETPWD to SETPWD once the old PIN has
	 * been matched.
	 */
	private String pwdType = "";

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message starts a fresh entry, so a wrong PIN or a prompt to repeat always
			// shows four empty boxes.
			checkedList.clear();
			checkViewShow();
			switch (msg.what) {

			// 密码输入错误
			case PWD_RESET_INPUT:
				lockTitle.setText(getString(R.string.lock_password_input_errors));
				break;
			// 再次输入密码
			case RE_ENTER_PWD:
				lockTitle.setText(getString(R.string.lock_enter_password_again));
				break;

			// 设置成功
			case PWD_SET_SUCCESS:
				// A match means something different per mode: clear the PIN, move on to choosing a
				// new one, save the confirmed PIN, or unlock.
				if (pwdType.equals("CLEARPWD")) {
					PreferencesBCR.setPIN(BLockSetting.this, "");
					Toast.makeText(BLockSetting.this, R.string.lock_cleared_password, Toast.LENGTH_SHORT).show();
					finish();
				} else if (pwdType.equals("RESETPWD")) {
					// Emptying firstPwd and switching to SETPWD makes the next full entry a new
					// first entry, followed by a confirmation and then a save.
					firstPwd = "";
					pwdType = "SETPWD";
					lockTitle.setText(getString(R.string.lock_enter_new_password));
				} else if (pwdType.equals("SETPWD")) {
					PreferencesBCR.setPIN(BLockSetting.this, firstPwd);
					Toast.makeText(BLockSetting.this, R.string.lock_password_set_successfully, Toast.LENGTH_SHORT).show();
					finish();
				} else if (pwdType.equals("LOGINPWD")) {
					lockTitle.setText(getString(R.string.lock_loading));
					Intent intent = new Intent(BLockSetting.this, BMainActivity.class);
					startActivity(intent);
					BLockSetting.this.finish();
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Times of the last back-button and back-key presses; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long firstime = 0;
	private long ftime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_locksetting);
		initView();
	}

	private void initView() {
		titles = getResources().getStringArray(R.array.lock_keybord_txt);
		lock_back_imagebtn = (ImageView) findViewById(R.id.lock_back_imagebtn);
		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		lockTitle = (TextView) findViewById(R.id.lockTitle);
		keyboardgv = (BMyGridView) findViewById(R.id.keyboardgv);
		// The starting intent must carry extras with a "PWDTYPE" string, or this line fails.
		pwdType = getIntent().getExtras().getString("PWDTYPE");

		if (pwdType.equals("LOGINPWD")) {
			// Loading the stored PIN makes the first full entry a comparison rather than a new
			// first entry.
			firstPwd = PreferencesBCR.getPIN(this);
			lockTitle.setText(getResources().getString(R.string.lock_enter_unlock_code));
			lock_back_imagebtn.setBackgroundResource(R.drawable.b_main_drawer_imagebtn);
		} else if (pwdType.equals("RESETPWD")) {
			lockTitle.setText(getString(R.string.lock_enter_old_password));
		}

		lock_back_imagebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				long secondtime = System.currentTimeMillis();

				if (pwdType.equals("LOGINPWD")) {
					// For example, a press at t shows the toast; a second at t+1500 ms finishes
					// and exits, while one at t+2500 ms shows the toast again and restarts the
					// window.
					if ((secondtime - firstime) > 2000) {
						Toast.makeText(BLockSetting.this, getResources().getString(R.string.m_nav_tv_back), Toast.LENGTH_SHORT).show();
						firstime = System.currentTimeMillis();
					} else {
						finish();
						System.exit(0);
					}
				} else {
					BLockSetting.this.finish();
				}
			}
		});

		// Draws CHECK_COUNT empty boxes before any input; checkViewShow redraws the same row
		// later.
		for (int i = 0; i < CHECK_COUNT; i++) {
			ImageView checkView = new ImageView(BLockSetting.this);
			checkView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.d_lockcheck));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			checkView.setLayoutParams(lp);
			checkLayout.addView(checkView);
		}

		keyboardgv.setAdapter(new GridAdapter());

		keyboardgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// 不是 数字按钮与删除按钮 按下时不做处理
				if (!(position == 9 || position == 11)) {
					// Taps after the fourth are ignored until the handler clears the list, which
					// on a mismatch or a first entry happens only after a 200 ms delay.
					if (checkedList.size() < CHECK_COUNT) {
						// The PIN is the concatenation of key labels, e.g. keys labelled 1, 2, 3,
						// 4 give "1234".
						checkedList.add(titles[position]);
						checkViewShow();
						if (checkedList.size() == CHECK_COUNT) {

							// In these modes the stored PIN is reloaded on every full entry, and
							// only if one exists.
							if (pwdType.equals("RESETPWD") || pwdType.equals("CLEARPWD")) {
								if (PreferencesBCR.isPIN(BLockSetting.this)) {
									firstPwd = PreferencesBCR.getPIN(BLockSetting.this);
								}
							}

							if (!firstPwd.equals("")) {
								String nextPwd = "";
								for (int i = 0; i < checkedList.size(); i++) {
									nextPwd += checkedList.get(i);
								}

								// A match is reported at once; a mismatch leaves the four filled
								// boxes visible for 200 ms before the handler clears them.
								if (firstPwd.equals(nextPwd)) {
									UmengUtil.happenEvent(BLockSetting.this, "password_protect");
									mHandler.sendEmptyMessage(PWD_SET_SUCCESS);
								} else {
									mHandler.sendEmptyMessageDelayed(
											PWD_RESET_INPUT, 200);
								}
							} else {
								// Saves this entry as the reference, so the next full entry is
								// checked against it before anything is stored.
								for (int i = 0; i < checkedList.size(); i++) {
									firstPwd += checkedList.get(i);
								}
								// 设置第一遍密码
								mHandler.sendEmptyMessageDelayed(RE_ENTER_PWD,
										200);
							}
						}
					}
				}

				// 删除按钮监听
				if (position == 11 && checkedList.size() > 0) {
					// Delete removes only the last entered key and is a no-op on empty input.
					checkedList.remove(checkedList.size() - 1);
					checkViewShow();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press returns true to consume the key; in the other modes the method
			// finishes and still passes the key to super.
			if (pwdType.equals("LOGINPWD")) {
				long stime = System.currentTimeMillis();
				if ((stime - ftime) > 2000) {
					Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT)
							.show();
					ftime = System.currentTimeMillis();
					return true;
				} else {
					finish();
					System.exit(0);
				}
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per label; a grid position is also the index into titles used by the click
			// listener.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call instead of reusing convertView.
			View view = LayoutInflater.from(BLockSetting.this).inflate(
					R.layout.b_lock_grid_column, null);
			TextView tvName = (TextView) view.findViewById(R.id.lock_textView1);
			tvName.setText(titles[position]);
			return view;
		}
	}

	// 重置符号框
	private void checkViewShow() {
		// Rebuilds the whole row: filled boxes for entered keys, then empty ones, so there are
		// always CHECK_COUNT; e.g. two entered gives two filled and two empty.
		checkLayout.removeAllViews();
		for (int i = 0; i < checkedList.size(); i++) {
			ImageView checkView = new ImageView(BLockSetting.this);
			checkView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.d_lockchecked));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			checkView.setLayoutParams(lp);
			checkLayout.addView(checkView);
		}
		for (int i = 0; i < (CHECK_COUNT - checkedList.size()); i++) {
			ImageView checkView = new ImageView(BLockSetting.this);
			checkView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.d_lockcheck));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			checkView.setLayoutParams(lp);
			checkLayout.addView(checkView);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking under mPageName, paired with the calls in onPause.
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
