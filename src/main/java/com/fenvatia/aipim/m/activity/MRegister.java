/*
 * Final registration step: it takes the phone and email from the Intent, lets the user enter the
 * password twice with a show/hide toggle on each field, and submits them in a signed GET request
 * on an AsyncTask. The reply is classified by its first character. On "0", the credentials are
 * stored in MSyncConfig, cards scanned before sign-up are updated for the new user, and this
 * screen plus any open MLogin and MNewRegister instances are finished. Umeng page timing starts in
 * onResume and ends in onPause under mPageName.
 */
package com.fenvatia.aipim.m.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.b.sync.HttpRequests;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.MD5;
import com.fenvatia.aipim.m.util.UrlUtil;

import java.util.UUID;

import scan.bcr.ch.R;

public class MRegister extends BaseActivity {
	private final String mPageName = "MRegister";
	private EditText mEt_passward;
	private EditText mEt_passward_again;
	private ImageView mIv_set_psw_show;
	private ImageView mIv_set_pswagain_show;
	private Button m_reg_btn;
	private Button m_reg_back;
	/**
	 * isShow and isHide track whether the first and the second password field is currently shown
	 * as plain text; each starts masked (false).
	 */
	private boolean isShow = false;
	private boolean isHide = false;
	private String username;
	private String email;
	private boolean fromHelpActivity;
	Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_register);
		res = getResources();
		fromHelpActivity = getIntent().getBooleanExtra("fromHelpActivity", false);
		// The phone number becomes the login ID sent to the server and saved as the user name.
		username = getIntent().getStringExtra("phone");
		email = getIntent().getStringExtra("email");
		initView();
	}

	private void initView() {
		m_reg_btn = (Button) findViewById(R.id.m_reg_btn);
		m_reg_btn.setOnClickListener(listener);
		m_reg_back = (Button) findViewById(R.id.m_reg_back);
		m_reg_back.setOnClickListener(listener);
		mIv_set_psw_show = (ImageView) findViewById(R.id.iv_set_psw_show);
		mIv_set_psw_show.setOnClickListener(listener);
		mIv_set_pswagain_show = (ImageView)findViewById(R.id.iv_set_pswagain_show);
		mIv_set_pswagain_show.setOnClickListener(listener);
		mEt_passward = (EditText) findViewById(R.id.et_passward);
		mEt_passward_again = (EditText) findViewById(R.id.et_passward_again);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.m_reg_back:
				MRegister.this.finish();
				break;
			case R.id.iv_set_psw_show:
							// Each tap flips between masked and plain text for its own field and
							// records the new state in the matching flag.
							if (isShow == true) {
								mEt_passward.setTransformationMethod(PasswordTransformationMethod.getInstance());
								isShow = false;
							} else {
								mEt_passward.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								isShow = true;
							}
				
				break;
			case R.id.iv_set_pswagain_show:
							if (isHide == true) {
								mEt_passward_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
								isHide = false;
							} else {
								mEt_passward_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								isHide = true;
							}
				break;
			case R.id.m_reg_btn:
				String passwordstr = mEt_passward.getText().toString();
				String confirmpwd = mEt_passward_again.getText().toString();
				// The request is only started when isNotNull passes, that is when both fields are
				// non-empty and equal.
				if (isNotNull(passwordstr, confirmpwd)) {
					MRegisterTask();
				}
				break;
			default:
				break;
			}
		}
	};

	private void MRegisterTask() {

		new AsyncTask<Void, Void, String>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				// The non-cancelable dialog blocks further taps until onPostExecute dismisses it,
				// so a second submission cannot start meanwhile.
				progressDialog = new ProgressDialog(MRegister.this);
				progressDialog.setMessage(res.getString(R.string.registere_zhong));
				progressDialog.setCancelable(false);
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String registerResultCode) {
				progressDialog.dismiss();
				// doInBackground returns "" rather than null when doGet throws. A failed request
				// therefore falls through to the final else branch, which picks the no-network or
				// the generic failure message depending on connectivity.
				if (registerResultCode == null) {
					Toast.makeText(MRegister.this,R.string.m_login_Login_failed, Toast.LENGTH_LONG).show();
				} else if (registerResultCode.startsWith("0")) {
					MSyncConfig.saveUserName(MRegister.this, username);
					// The saved password is the unhashed text from the first field.
					MSyncConfig.savePassword(MRegister.this, mEt_passward.getText().toString());
					// The duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(MRegister.this,res.getString(R.string.zhucesucess), 0).show();
					//因为注册时如果在未登录的状态扫描，所以需要更新数据库
					BizcardManager.get(MRegister.this).updateNotUserData(username);
					if (fromHelpActivity) {
						Intent intent = new Intent(MRegister.this, BMainActivity.class);
						startActivity(intent);
					}
					// The static references are checked for null because those screens may never
					// have been opened or may already have been cleared.
					if (MLogin.login != null) {
						MLogin.login.finish();
					}
					if (MNewRegister.newRegist != null) {
						MNewRegister.newRegist.finish();
					}
					MRegister.this.finish();
				} else if (registerResultCode.startsWith("1")) {
					Toast.makeText(MRegister.this,res.getString(R.string.name_registered), Toast.LENGTH_LONG).show();
				} else if (registerResultCode.startsWith("2")) {
					Toast.makeText(MRegister.this,res.getString(R.string.illegal), Toast.LENGTH_LONG).show();
				} else {
					if (!isMobileConnected(MRegister.this)) {
						Toast.makeText(MRegister.this,R.string.main_No_network, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MRegister.this,res.getString(R.string.zhucefaile), Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String pwd = mEt_passward.getText().toString();
				String pwdagain = mEt_passward_again.getText().toString();
				String action = "register.jspRegister";
				// A fresh random UUID and the current time in milliseconds make each signature
				// different.
				String rand = UUID.randomUUID().toString();
				String t = String.valueOf(System.currentTimeMillis());
				// The signature is the uppercase MD5 of action, rand, t and a secret suffix
				// concatenated in that order; the server must rebuild it with the same order and
				// suffix for the request to verify.
				String verify = new MD5().getMD5ofStr(
						action + rand + t + "YOUR_API_SECRET").toUpperCase();
				StringBuffer dataBuf = new StringBuffer();
				dataBuf.append("?action=").append(action);
				// Values typed by the user are URI-encoded so characters such as & or = cannot
				// break the query string.
				dataBuf.append("&LoginID=").append(Uri.encode(username));
				dataBuf.append("&Password=").append(Uri.encode(pwd));
				dataBuf.append("&Email=").append(Uri.encode(email));
				dataBuf.append("&Name=&Mobile=&Email=&Sex=&RegInfo=");
				dataBuf.append("&rand=").append(rand);
				dataBuf.append("&t=").append(t);
				dataBuf.append("&verify=").append(verify);

				String url = UrlUtil.REGISTER_URL + dataBuf.toString();
				// 只记录地址，不记录包含密码的参数
				Log.i("MRegister", "url=" + UrlUtil.REGISTER_URL);

				String returnStr = "";
				try {
					returnStr = HttpRequests.doGet(url);
					return returnStr;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return returnStr;
			}
		}.execute();

	}

	/**
	 * 检查网络是否可用
	 */
	private boolean isMobileConnected(Context context) {
		boolean isMobileConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				isMobileConnected = true;
			}
		}

		return isMobileConnected;
	}

	/**
	 * 检查两次输入的密码是否为空且一致
	 */
	private boolean isNotNull(String passwordstr, String confirmpwd) {
		boolean permit = false;
		if ("".equals(passwordstr) && "".equals(confirmpwd)) {
			Toast.makeText(this, R.string.m_login_pwdnull, Toast.LENGTH_SHORT).show();
		} else if ("".equals(passwordstr)) {
			Toast.makeText(this, R.string.m_login_pwdnull, Toast.LENGTH_SHORT).show();
		} else if ("".equals(confirmpwd)) {
			Toast.makeText(this, R.string.m_Reg_confirmpwd, Toast.LENGTH_SHORT).show();
		} else if(!passwordstr.equals(confirmpwd)){
			 Toast.makeText(this, R.string.m_Reg_pwd_not_match, Toast.LENGTH_SHORT).show(); 
		}else{
			permit = true;
		}
		return permit;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and only finishes this screen; any earlier screens that are still
		// open stay open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MRegister.this.finish();
			return true;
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

}
