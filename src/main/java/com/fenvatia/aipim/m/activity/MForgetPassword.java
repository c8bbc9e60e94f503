/*
 * Lets a user ask the server to send their password, then locks the request button behind a
 * 60-second countdown. A click on the get-password button checks the entered text and network
 * state, then does two things at once. It starts a TimeCut thread that decrements TIME once a
 * second and posts label updates to the UI thread through mHandler. It also sends a
 * "user.retrivePassword" request whose callback reports the outcome. The thread and the callback
 * share the suspended flag and the mTimer reference: an error callback clears suspended to stop
 * the countdown early and restores the button itself.
 */
package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixletra.singlepim.NetworkUtil;
import com.ixletra.singlepim.StringUtil;
import com.fenvatia.aipim.m.util.HttpUtil;
import com.fenvatia.aipim.m.util.VerifyCodeUtil;

import java.util.Map;

import scan.bcr.ch.R;

public class MForgetPassword extends Activity implements View.OnClickListener {

    private Button mForgetback;
    private EditText mForget_phone;
    private Button   mBtn_getpwd;
    private Handler  mHandler  = new Handler();
    /**
     * Seconds left in the countdown. It is reset to 60 before each new timer starts and again
     * after a timer runs out. The background thread decrements it and the posted UI runnables read
     * it.
     */
    private int      TIME      = 60;
    /**
     * True while a countdown should keep running. Error callbacks set it to false, which makes the
     * timer thread return at its next check without posting the final button reset.
     */
    private boolean  suspended;
    /**
     * The thread that currently owns the countdown. It is volatile so a running TimeCut sees a
     * replacement written from the UI thread and can exit on the identity check.
     */
    private volatile Thread mTimer;
    Context          context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.m_forget_password);
        context = this;
        initView();
    }
    
    private void initView() {
    	mForgetback = (Button)findViewById(R.id.m_forget_back);
    	mForgetback.setOnClickListener(this);
    	mBtn_getpwd = (Button)findViewById(R.id.btn_getpwd);
    	mBtn_getpwd.setOnClickListener(this);
    	mForget_phone = (EditText)findViewById(R.id.forget_phone);
    }

    @Override
    public void onClick(View v) {
	switch(v.getId()){
    case R.id.m_forget_back:
    	finish();
    	break;
    	
    case R.id.btn_getpwd:
    	getPassword();
    	break;
	}
    }
    
    /**
     * 获取密码
     */
    private void getPassword(){
		// The trimmed text must pass StringUtil.isMobile before anything is sent. An invalid entry
		// gets a toast, and the button stays enabled.
		String mEmailText = mForget_phone.getText().toString().trim();
		if (!StringUtil.isMobile(mEmailText)) {
			Toast.makeText(MForgetPassword.this, getString(R.string.m_Reg_email), Toast.LENGTH_SHORT).show();
			return;
		} else
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(MForgetPassword.this, getString(R.string.main_No_network), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				// The button is disabled and the countdown started before the request goes out, so
				// repeated taps cannot send a second request while one is pending.
				mBtn_getpwd.setEnabled(false);
				suspended = true;
				TIME = 60;
				// Assigning a new thread to mTimer makes any older TimeCut still sleeping fail the
				// currentThread check when it wakes and exit. Only the newest thread goes on
				// driving the label.
				mTimer = new Thread(new TimeCut());
				mTimer.start();

				// The map from VerifyCodeUtil.getVerify carries the request fields for the
				// "user.retrivePassword" action. The entered text is added as "loginid".
				Map<String, String> map = VerifyCodeUtil.getVerify("user.retrivePassword");
				map.put("loginid", mEmailText);
				VerifyCodeUtil.sendEmail(context, map, new HttpUtil.OnHttpCallback() {
					@Override
					public void OnSuccess() {
						Toast.makeText(
								MForgetPassword.this,
								getResources().getString(
										R.string.forget_pwd_to_email),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void OnError(String errorCode) {
						// Each error branch stops the countdown by clearing suspended and
						// re-enables the button with the normal background. Branches "001", "002"
						// and the fallback also change the label to the send-again text. The
						// "-121" branch leaves the label on whatever second the countdown last
						// posted.
						if (errorCode.equals("-121")) {
							Toast.makeText(
									MForgetPassword.this,
									getResources()
											.getString(
													R.string.forget_pwd_network_busy),
									Toast.LENGTH_LONG).show();
							mBtn_getpwd.setEnabled(true);
							suspended = false;
							mBtn_getpwd
									.setBackgroundResource(R.drawable.d_register_bg);
						} else if (errorCode.equals("001")) {
							Toast.makeText(
									MForgetPassword.this,
									getResources().getString(
											R.string.forget_pwd_no_account),
									Toast.LENGTH_LONG).show();
							mBtn_getpwd.setEnabled(true);
							suspended = false;
							mBtn_getpwd
									.setBackgroundResource(R.drawable.d_register_bg);
							mBtn_getpwd.setText(getResources().getString(
									R.string.m_Reg_send_again));
						} else if (errorCode.equals("002")) {
							Toast.makeText(
									MForgetPassword.this,
									getResources()
											.getString(
													R.string.forget_pwd_account_no_email),
									Toast.LENGTH_LONG).show();
							mBtn_getpwd.setEnabled(true);
							suspended = false;
							mBtn_getpwd
									.setBackgroundResource(R.drawable.d_register_bg);
							mBtn_getpwd.setText(getResources().getString(
									R.string.m_Reg_send_again));
						} else {
							Toast.makeText(
									MForgetPassword.this,
									getResources().getString(
											R.string.m_Reg_get_code_fail),
									Toast.LENGTH_LONG).show();
							mBtn_getpwd.setEnabled(true);
							suspended = false;
							mBtn_getpwd
									.setBackgroundResource(R.drawable.d_register_bg);
							mBtn_getpwd.setText(getResources().getString(
									R.string.m_Reg_send_again));
						}
					}
				});
			}
    }

	/**
	 * 计时器
	 */
   class TimeCut implements Runnable{
		public void run() {
			// Example: TIME starts at 60. The first pass decrements it to 59 and posts "59
			// <seconds>". After 60 passes, about a minute, TIME is 0 and the loop ends.
			while(TIME > 0){
				// The loop stops early either when an error callback has cleared suspended, or
				// when a newer click has replaced mTimer with another thread.
				if(!suspended || Thread.currentThread() != mTimer){
					return;
				}
				TIME--;
				// UI widgets can only be changed on the main thread, so the label update is
				// posted. The runnable reads TIME when it runs, not when it was posted.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mBtn_getpwd.setText(TIME + " "
								+ getResources().getString(R.string.reg_second));
						mBtn_getpwd
								.setBackgroundResource(R.drawable.d_register_bg_gray);
					}
				});
				try {
					// An interrupt is only logged. The loop goes on to the next check, so it
					// cannot cut the countdown short.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// This point is reached only when TIME counts down to zero, not on an early return.
			// The button is then restored to its enabled, send-again state.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mBtn_getpwd.setEnabled(true);
					mBtn_getpwd.setBackgroundResource(R.drawable.d_register_bg);
					mBtn_getpwd.setText(getResources().getString(R.string.m_Reg_send_again));
				}
			});
			// TIME is reset here as well as in getPassword, so the counter holds the full value
			// while no countdown runs.
			TIME = 60;
		}
	}
}
