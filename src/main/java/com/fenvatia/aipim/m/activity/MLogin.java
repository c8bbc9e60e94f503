/*
 * Logs a user in to, or out of, the card service and shows which of those states the app is in. At
 * startup the layout shows either the stored account details or the login and register fields,
 * depending on whether a user name is saved in MSyncConfig. A login click validates the fields and
 * runs an AsyncTask. The task sends a signed XML request, and its reply picks a toast, with
 * success also saving the credentials and binding cards taken while logged out. Logging out clears
 * the stored credentials and sync date. The fromHelpActivity flag decides whether leaving this
 * screen opens BMainActivity. The static login field exposes the live instance to other code until
 * onDestroy.
 */
package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.sync.BSyncConfig;
import com.fenvatia.aipim.b.sync.HttpUtils;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.MD5;
import com.fenvatia.aipim.m.util.UmengUtil;
import com.fenvatia.aipim.m.util.UrlUtil;

import java.util.UUID;

import scan.bcr.ch.R;

public class MLogin extends BaseActivity {

	/**
	 * Holds the most recently created instance so other classes can reach it. onDestroy clears it
	 * only if it still points at the instance being destroyed.
	 */
	public static Activity login;
	/**
	 * Set to true on logout and never reset in this class, so it records that a logout happened at
	 * some point in the process.
	 */
	public static boolean isCancelUser = false;
	private Button m_login_back;
	private EditText mloginid;
	private EditText mloginpwd;
	private Button mloginbtn, mBtn_register, mCancellationbtn;
	private LinearLayout registLayout;
	private LinearLayout loginedLayout;
	private LinearLayout noLoginLayout;
	private TextView loginedid;
	private TextView loginedpwd;
	private TextView mTv_forgrtpwd;
	/**
	 * True when MHelpActivity started this screen. Then every way out of it opens BMainActivity,
	 * and the flag is passed on to MNewRegister.
	 */
	boolean fromHelpActivity;
	private final String mPageName = "MLogin";
	private ImageView mIvSetPswShow;
	/**
	 * True while the password field shows plain text. Each tap on the eye icon flips it.
	 */
	private boolean isHide = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_login);

		login = this;

		fromHelpActivity = getIntent().getBooleanExtra("fromHelpActivity", false);
		initView();
	}

	private void initView() {
		m_login_back = (Button) findViewById(R.id.m_login_back);
		m_login_back.setOnClickListener(listener);
		mloginid = (EditText) findViewById(R.id.mloginid);
		
		mloginpwd = (EditText) findViewById(R.id.mloginpwd);
		mloginbtn = (Button) findViewById(R.id.mloginbtn);
		mBtn_register = (Button) findViewById(R.id.btn_register);

		mloginbtn.setOnClickListener(listener);
		mBtn_register.setOnClickListener(listener);
		loginedid = (TextView) findViewById(R.id.loginedid);
		loginedpwd = (TextView) findViewById(R.id.loginedpwd);

		noLoginLayout = (LinearLayout) findViewById(R.id.noLoginLayout);
		loginedLayout = (LinearLayout) findViewById(R.id.loginedLayout);
		registLayout = (LinearLayout) findViewById(R.id.registLayout);
		mTv_forgrtpwd = (TextView) findViewById(R.id.d_register_tv_forgrtpwd);
		mTv_forgrtpwd.setOnClickListener(listener);
		mCancellationbtn = (Button) findViewById(R.id.mCancellationbtn);
		mCancellationbtn.setOnClickListener(listener);

		// An empty stored user name means no one is logged in. Any other value selects the
		// logged-in layout, which shows the stored name and password.
		if (!"".equals(MSyncConfig.getUserName(this))) {
			loginedLayout.setVisibility(View.VISIBLE);
			registLayout.setVisibility(View.GONE);
			noLoginLayout.setVisibility(View.GONE);
			loginedid.setText(MSyncConfig.getUserName(this));
			loginedpwd.setText(MSyncConfig.getPassword(this));
		} else {
			loginedLayout.setVisibility(View.GONE);
			registLayout.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.VISIBLE);
		}

		mIvSetPswShow = (ImageView) findViewById(R.id.iv_set_psw_show);
		mIvSetPswShow.setOnClickListener(listener);
	}

	/**
	 * Only exact empty strings fail. The text is not trimmed, so input of spaces alone passes and
	 * is sent. When both fields are empty, a single combined toast is shown instead of two
	 * separate ones.
	 */
	private boolean isNotNull(String accountstr, String passwordstr) {
		boolean isValid = false;
		if ("".equals(accountstr) && "".equals(passwordstr)) {
			Toast.makeText(this, R.string.m_login_acountpwdnull, Toast.LENGTH_SHORT).show();
		} else if ("".equals(accountstr)) {
			Toast.makeText(this, R.string.m_login_acountnull, Toast.LENGTH_SHORT).show();
		} else if ("".equals(passwordstr)) {
			Toast.makeText(this, R.string.m_login_pwdnull, Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;

	}

	// 登录请求
	private void LoginTask() {
		// The network call runs in doInBackground. Its reply string is handled in onPostExecute on
		// the UI thread, which is the only place the result touches the views or stored settings.
		new AsyncTask<Void, Void, String>() {

			ProgressDialog progressDialog;

			protected void onPreExecute() {
				progressDialog = new ProgressDialog(MLogin.this);
				progressDialog.setMessage(getResources().getString(R.string.m_login_Signing_in));
				// The dialog cannot be dismissed by the user, so the screen stays blocked until
				// onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
				super.onPreExecute();
			};

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// A null result from HttpUtils.uploadData is treated as a plain login failure,
				// with no network check.
				if (result == null) {
					Toast.makeText(MLogin.this, R.string.m_login_Login_failed, Toast.LENGTH_LONG).show();
				} else {
					Log.i("login", result);
					// 接口中使用的密码是md5(password).toUpperCase()
					if (result.startsWith("<root><status>OK</status></root>")) {// 登入成功
						// The credentials saved here are read again from the fields at reply time,
						// not the values sent. The stored password is the raw text, while the
						// request carried its hash.
						MSyncConfig.saveUserName(MLogin.this, mloginid.getText().toString());
						MSyncConfig.savePassword(MLogin.this, mloginpwd.getText().toString());
						MSyncConfig.saveLoginState(MLogin.this, true);
						Toast.makeText(MLogin.this, R.string.m_login_Login_successful, Toast.LENGTH_SHORT).show();
						// 绑定未登录拍过的名片
						BizcardManager.get(MLogin.this).updateNotUserData(mloginid.getText().toString());
						// 从帮助页跳转过来登录的
						if(fromHelpActivity) {
							Intent intent = new Intent(MLogin.this, BMainActivity.class);
							startActivity(intent);
						}
						finish();
						UmengUtil.happenEvent(MLogin.this, "login");
					} else if (result.startsWith("<CODE>406</CODE>")) {
						Toast.makeText(MLogin.this, R.string.aPimSetting_Account_not_exist, Toast.LENGTH_LONG).show();

					} else if (result.startsWith("<root><status>-100</status></root>")) {
						Toast.makeText(MLogin.this, R.string.m_login_Wrong_password_Account, Toast.LENGTH_LONG).show();
					} else if (isMobileConnected(MLogin.this) == false) {
						Toast.makeText(MLogin.this, R.string.main_No_network, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MLogin.this, R.string.m_login_Login_failed, Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			protected String doInBackground(Void... arg0) {
				StringBuffer dataBuf = new StringBuffer();
				String username = mloginid.getText().toString();
				String pwd = mloginpwd.getText().toString();
				String action = "namecard.login";
				// A fresh random UUID and the current time in milliseconds make each request's
				// signature differ. verify is the uppercase MD5 of action, rand, t and a fixed
				// suffix joined in that order.
				String rand = UUID.randomUUID().toString();
				String t = String.valueOf(System.currentTimeMillis());
				String verify = new MD5().getMD5ofStr(action + rand + t + "API_SECRET_PLACEHOLDER").toUpperCase();
				dataBuf.append("<action>").append(action).append("</action>");
				dataBuf.append("<rand>").append(rand).append("</rand>");
				dataBuf.append("<t>").append(t).append("</t>");
				dataBuf.append("<verify>").append(verify).append("</verify>");
				// The login id is HTML-escaped so characters such as < or & cannot break the XML
				// body. The password is sent only as its uppercase MD5 hex, which needs no
				// escaping.
				dataBuf.append("<loginid>").append(TextUtils.htmlEncode(username)).append("</loginid>");
				dataBuf.append("<password>").append(new MD5().getMD5ofStr(pwd).toUpperCase()).append("</password>");

				// The whole body is sent as the platform's default-charset bytes of the XML
				// fragments. There is no enclosing root element.
				String result = HttpUtils.uploadData(dataBuf.toString().getBytes(), UrlUtil.AIPIM_URL);
				return result;
			}
		}.execute();

	}

	/**
	 * Returns true when there is any active network that reports itself available. The network's
	 * type is not checked.
	 */
	private boolean isMobileConnected(Context context) {
		boolean isMobileConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isMobileConnected = true;
			}
		}
		return isMobileConnected;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.m_login_back:
				// Backing out opens BMainActivity first when the screen came from help, so the
				// user is not left with nothing behind it.
				if(fromHelpActivity) {
					Intent intent = new Intent(MLogin.this, BMainActivity.class);
					startActivity(intent);
				}
				finish();
				break;

			case R.id.mloginbtn:
				if (isNotNull(mloginid.getText().toString(), mloginpwd.getText().toString())) {
					LoginTask();
				}
				break;
			case R.id.btn_register:
				Intent intent = new Intent(MLogin.this, MNewRegister.class);
				// The flag is forwarded so the registration screen can route the same way when it
				// is entered from help.
				intent.putExtra("fromHelpActivity", fromHelpActivity);
				startActivity(intent);
				break;
			case R.id.d_register_tv_forgrtpwd:
				Intent intent1 = new Intent(MLogin.this, MForgetPassword.class);
				startActivity(intent1);
				break;
			case R.id.iv_set_psw_show:
				// Switching the transformation method toggles between masked dots and visible text
				// without changing the field's contents.
				if (isHide) {
					mloginpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHide = false;
				} else {
					mloginpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHide = true;
				}
				break;
			case R.id.mCancellationbtn:
				// Logout is refused while BMainActivity.isSycning is true, so stored credentials
				// are not cleared in the middle of a sync.
				if (BMainActivity.isSycning) {
					Toast.makeText(MLogin.this, R.string.is_syncing_not_cancel_user, Toast.LENGTH_SHORT).show();
				} else {
					isCancelUser = true;
					MSyncConfig.saveUserName(MLogin.this, "");
					MSyncConfig.savePassword(MLogin.this, "");
					MSyncConfig.saveLoginState(MLogin.this, false);
					// Clearing the card sync date along with the credentials means the next
					// account starts its card sync with no saved date.
					BSyncConfig.saveBicardSyncDate(MLogin.this, "");
					loginedLayout.setVisibility(View.GONE);
					noLoginLayout.setVisibility(View.VISIBLE);
					registLayout.setVisibility(View.VISIBLE);
					Toast.makeText(MLogin.this, R.string.m_login_cancel_success, Toast.LENGTH_SHORT).show();
					UmengUtil.happenEvent(MLogin.this, "logout");
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same routing as the back button. The event is still passed to
		// the superclass after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromHelpActivity) {
				Intent intent = new Intent(MLogin.this, BMainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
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
	@Override
	protected void onDestroy() {
		// A newer MLogin may already have replaced the static reference. Clearing it only when it
		// still points here keeps that newer instance reachable.
		if (login == this) {
			login = null;
		}
		super.onDestroy();
	}
}
