/*
 * Collects a phone number, a verification code and an email address, and asks the server through
 * VerifyCodeUtil first to generate a code for the phone and then to check the entered code. When
 * the check succeeds, it opens MRegister with the phone, the email and the fromHelpActivity flag,
 * then finishes. Requesting a code disables the button and starts a TimeCut thread that counts
 * TIME down once a second, posting button updates to the UI thread through mHandler. The volatile
 * fields suspended, TIME and mTimeThread are shared between the UI thread and that countdown
 * thread.
 */
package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixletra.singlepim.NetworkUtil;
import com.ixletra.singlepim.StringUtil;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.util.HttpUtil;
import com.fenvatia.aipim.m.util.VerifyCodeUtil;

import java.util.Map;

import scan.bcr.ch.R;

public class MNewRegister extends BaseActivity implements View.OnClickListener {

	private EditText mEt_phone;
	private EditText mEt_code;
	private EditText mEt_email;
	private Button mBt_verify;
	private Button mBt_next;
	private Button m_reg_back;
	private Handler mHandler = new Handler();
	Resources res;
	Context context;
	/**
	 * Static handle to the live instance, so MRegister can finish this screen after a successful
	 * registration; it is set in onCreate.
	 */
	public static Activity newRegist;
	/**
	 * Gate for the countdown thread: the network callbacks set it to false to stop the countdown
	 * at its next loop check.
	 */
	private volatile boolean suspended ;
	/**
	 * Seconds left before the code can be requested again. getCode resets it to 60, and so does
	 * TimeCut when it finishes normally.
	 */
	private volatile int TIME = 60;  //重新发送验证码的倒计时秒数
	/**
	 * Identifies the one countdown allowed to run: a TimeCut whose thread no longer matches this
	 * field exits, so a new request retires any older countdown.
	 */
	private volatile Thread mTimeThread;
	private boolean fromHelpActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_new_register);
		res = getResources();
		context = this;
		//是否是从引导页跳转过来 
		fromHelpActivity = getIntent().getBooleanExtra("fromHelpActivity", false);
		newRegist = MNewRegister.this;
		
		initView();
	}

	private void initView() {

		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mEt_code = (EditText) findViewById(R.id.et_code);
		mBt_verify = (Button) findViewById(R.id.bt_verify);
		mBt_verify.setOnClickListener(this);
		mBt_next = (Button) findViewById(R.id.bt_next);
		mBt_next.setOnClickListener(this);
		mEt_email = (EditText) findViewById(R.id.et_email);
		m_reg_back = (Button) findViewById(R.id.m_reg_back);
		m_reg_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.m_reg_back:
				  this.finish();
			break;
			case R.id.bt_verify:
				getCode();
				
			break;
			case R.id.bt_next:
				getVerifyCode();
			break;
			default:
			break;
		}
	}

	/**
	 * Validates in a fixed order (phone, code, network, email) and shows a toast for the first
	 * check that fails. Only when all four pass does it send the phone and code for server-side
	 * checking; the email is not sent here and is only forwarded to MRegister.
	 */
	private void getVerifyCode() {

		String phone_number = mEt_phone.getText().toString().trim();
		String code = mEt_code.getText().toString().trim();
		String email = mEt_email.getText().toString().trim();
		if (!StringUtil.isMobile(phone_number)) {// 判断输入手机号是否合法
			Toast.makeText(this,getString(R.string.reg_activity_account_wrong), Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(code)) {// 判断验证码是否为空
			Toast.makeText(this,getString(R.string.m_Reg_code), Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {// 判断网络是否连接
			Toast.makeText(this,getString(R.string.main_No_network),Toast.LENGTH_SHORT).show();
		}else if (!StringUtil.isEmail(email)) {// 检查邮箱是否合法
			Toast.makeText(this,getString(R.string.m_Reg_email),Toast.LENGTH_SHORT).show();
		} else {
			// Builds the common request map for the check action, and the phone and entered code
			// are added to it.
			Map<String, String> requestParams = VerifyCodeUtil.getVerify("ent.checkValidateNum");
			requestParams.put("phoneNum", phone_number);
			requestParams.put("validateNum", code);
			VerifyCodeUtil.comitCode(context,requestParams, new HttpUtil.OnHttpCallback() {
				
				@Override
				public void OnSuccess() {
					Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_success) , Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MNewRegister.this, MRegister.class);
					intent.putExtra("phone", mEt_phone.getText().toString().trim());
                    intent.putExtra("email", mEt_email.getText().toString().trim());
                    intent.putExtra("fromHelpActivity", fromHelpActivity);
					startActivity(intent);
					MNewRegister.this.finish();
				}

				@Override
				public void OnError(String errorCode) {
				
					// Codes -996 and -999 each get their own message and -997 gets its own; -998
					// and any unrecognised code share the same message.
					if(errorCode.equals("-996")){
						     Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_today_threetimes) , Toast.LENGTH_LONG).show();			      
					}else if(errorCode.equals("-997")){//验证码过期
						     Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_expired) , Toast.LENGTH_LONG).show();	
					}else if(errorCode.equals("-998")){// 验证码错误
					         Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_error) , Toast.LENGTH_LONG).show();						
					}else if(errorCode.equals("-999")){
					         Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_nvalid) , Toast.LENGTH_LONG).show();
					}else{
					         Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_error) , Toast.LENGTH_LONG).show();	
					}
				
				}
			});
		}	
	}
	
	/**
	 * Requests a new code only when the phone number is valid and a network is available;
	 * otherwise it shows a toast and leaves the button untouched.
	 */
	private void getCode(){

		String phone_number = mEt_phone.getText().toString().trim();
		if (!StringUtil.isMobile(phone_number)) {
			Toast.makeText(this,getString(R.string.reg_activity_account_wrong),Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,getString(R.string.main_No_network),Toast.LENGTH_SHORT).show();
		} else {
				// The button is disabled and the countdown starts before the request goes out, so
				// repeated taps cannot send duplicate requests while one is pending.
				mBt_verify.setEnabled(false);
				suspended = true;
				TIME = 60;
				mTimeThread = new Thread(new TimeCut());
				mTimeThread.start(); // 等待发送验证码的时间
				Map<String, String> requestParams = VerifyCodeUtil.getVerify("ent.GenrateValidateNum");
				requestParams.put("phoneNum", phone_number);
				// The request tags its source with fromType 3.
				requestParams.put("fromType", String.valueOf(3));
				VerifyCodeUtil.getVerifyCode(context,requestParams, new HttpUtil.OnHttpCallback() {
					
					@Override
					public void OnSuccess() {
						  Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_has_sent), Toast.LENGTH_LONG).show();
					}

					@Override
					public void OnError(String errorCode) {
						// For -996 the button stays disabled for good: clearing suspended makes
						// TimeCut return early, which skips its final post that re-enables the
						// button.
						if(errorCode.equals("-996")){								
							Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_today_threetimes), Toast.LENGTH_LONG).show();
							mBt_verify.setEnabled(false);
							suspended = false;
							mBt_verify.setBackgroundResource(R.drawable.d_register_send_again);
							mBt_verify.setText(getResources().getString(R.string.m_Reg_get_code_have_threetimes));
						}else{
							Toast.makeText(MNewRegister.this,getResources().getString(R.string.m_Reg_get_code_fail), Toast.LENGTH_LONG).show();
							// For any other error, the countdown is stopped and the button is
							// restored right away, so the user can ask again without waiting.
							mBt_verify.setEnabled(true);
							suspended = false;
							mBt_verify.setBackgroundResource(R.drawable.d_register_get_verify_code);
							mBt_verify.setText(getResources().getString(R.string.m_Reg_send_again));
						}
						
					}
				});

		}
	}
	
	/**
	 * Runs on its own thread. Each second it decrements TIME and posts the new label; after
	 * reaching 0 (60 ticks from a fresh start) it posts the re-enabled "send again" state.
	 */
	class TimeCut implements Runnable {
		@Override
		public void run() {
			while (TIME > 0) {
				
				// If the thread returns here, the closing post at the end of run is skipped, so
				// whoever cleared suspended or replaced mTimeThread is responsible for the
				// button's state.
				if(!suspended || mTimeThread != Thread.currentThread()){
					return;
				}
				
				TIME--;
				// View changes must run on the UI thread, so they are posted. The runnable reads
				// TIME when it runs, not when it was posted.
				MNewRegister.this.mHandler.post(new Runnable() {
					public void run() {
						mBt_verify.setText(TIME + " "+getResources().getString(R.string.reg_second)); 
						mBt_verify.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					Thread.sleep(1000); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			MNewRegister.this.mHandler.post(new Runnable() {
				public void run() {
					mBt_verify.setEnabled(true);
					mBt_verify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					mBt_verify.setText(getResources().getString(R.string.m_Reg_send_again));
				}
			});
			// Puts TIME back to the full 60 seconds for the next request.
			TIME = 60;
		}
	}

	
}
