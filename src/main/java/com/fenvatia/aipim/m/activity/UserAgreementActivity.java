/*
 * Shows the user agreement with tappable links and records the user's consent. The links are spans
 * laid over fixed character offsets in string resources. Two links in the second text open
 * PrivacyActivity and ContractActivity, and one link in the fourth text opens a mail composer.
 * Agreeing routes to the help, PIN lock or main screen depending on PreferencesBCR, then stores
 * hasAgree and finishes. Declining finishes without storing anything.
 */
package com.fenvatia.aipim.m.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.b.activity.BLockSetting;
import com.fenvatia.aipim.b.activity.BMainActivity;
import com.fenvatia.aipim.m.config.PreferencesBCR;

import scan.bcr.ch.R;

/**
 * 合同主页
 */
public class UserAgreementActivity extends Activity implements View.OnClickListener {

	private TextView tv_2;
	private TextView tv_4;
	private boolean hasAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_layout);
		initView();
		

		Intent intent  = getIntent();
		if(intent!=null)
		hasAgree  = intent.getBooleanExtra("hasAgree", false);
		
	}

	private void initView() {
		TextView tv_agree = (TextView) findViewById(R.id.tv_agree);
		TextView tv_unagree = (TextView) findViewById(R.id.tv_unagree);
		tv_2 = (TextView) findViewById(R.id.textView2);
		tv_4 = (TextView) findViewById(R.id.textView4);

		tv_agree.setOnClickListener(this);
		tv_unagree.setOnClickListener(this);

		initTv2();

		initTv4();
	}

	/**
	 * The link covers offset 17 up to, but not including, the last character. The resource must be
	 * at least 18 characters long, or setSpan throws.
	 */
	private void initTv4() {
		String str = new String(getString(R.string.contract_four));
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		UnderlineSpan underline = new UnderlineSpan();
		ClickableSpan clickableSpanOne = new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
		       try {
				// ACTION_SENDTO with a mailto: URI opens only mail apps. If none is installed,
				// startActivity throws and the catch shows a toast instead of crashing.
				Intent intent = new Intent(Intent.ACTION_SENDTO);

				// 2.设置数据
				intent.setData(Uri.parse("mailto:"+ getString(R.string.about_mail2)));
				// 3.激活系统发送邮件的调度器
				startActivity(intent);
			} catch (Exception e) {				
				e.printStackTrace();
				Toast.makeText(UserAgreementActivity.this, "邮箱开启失败，请检查手机是否有安装邮箱", Toast.LENGTH_SHORT).show();
			}
		    }
		    
		    @Override
		    public void updateDrawState(TextPaint ds) {
		    	// Overriding updateDrawState replaces the theme's default link style with a fixed
		    	// color and an underline.
		    	ds.setColor(Color.parseColor("#0070c0"));
		    	ds.setUnderlineText(true);
		    }
		  };
		  
		  builder.setSpan(clickableSpanOne, 17, str.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  tv_4.setMovementMethod(LinkMovementMethod.getInstance());
		  tv_4.setText(builder);
		
		
	}

	/**
	 * 初始化第二个TextView
	 */
	private void initTv2() {
		String str = new String(getString(R.string.contract_two));
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		UnderlineSpan underline = new UnderlineSpan();
		ClickableSpan clickableSpanOne = new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
		       Intent intent = new Intent(UserAgreementActivity.this,PrivacyActivity.class);		       
		       startActivity(intent);
		    }
		    
		    @Override
		    public void updateDrawState(TextPaint ds) {
		    	ds.setColor(Color.parseColor("#0070c0"));
		    	ds.setUnderlineText(true);
		    }
		  };
		  
		  // The two links cover offsets 60 to 74 and 75 to 87. These are hard-coded, so the
		  // contract_two text must be at least 87 characters long and the link words must sit at
		  // exactly these positions in every translation.
		  builder.setSpan(clickableSpanOne, 60, 60+14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	 
		  ClickableSpan clickableSpanTwo = new ClickableSpan() {
			    @Override
			    public void onClick(View widget) {
			       Intent intent = new Intent(UserAgreementActivity.this,ContractActivity.class);		       
			       startActivity(intent);
			    }
			    
			    @Override
			    public void updateDrawState(TextPaint ds) {
			    	ds.setColor(Color.parseColor("#0070c0"));
			    	ds.setUnderlineText(true);
			    }
			  };
			  
			  builder.setSpan(clickableSpanTwo, 75, 75+12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  tv_2.setMovementMethod(LinkMovementMethod.getInstance());
			  tv_2.setText(builder);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agree:
			Intent intent = new Intent();

			// When isFirstBoot returns false, the flag is set to true and the help screen opens,
			// so later agreements skip it. Otherwise a PIN setting sends the user to the lock
			// screen in login-password mode before the main screen.
			if (!PreferencesBCR.isFirstBoot(getBaseContext())) {
				PreferencesBCR.setFirstBoot(getBaseContext(), true);
				intent.setClass(this, MHelpActivity.class);
			} else if (PreferencesBCR.isPIN(this)) {
				intent.putExtra("PWDTYPE", "LOGINPWD");
				intent.setClass(this, BLockSetting.class);
			} else {
				intent.setClass(this, BMainActivity.class);
			}

						
			startActivity(intent);
			
			//保存已同意数据
			SharedPreferences sps = getSharedPreferences("hasAgree", MODE_PRIVATE);
			SharedPreferences.Editor editor = sps.edit();
			editor.putBoolean("hasAgree", true);
			editor.commit();
			
			finish();
			break;
		case R.id.tv_unagree:			
				// Declining does not write hasAgree.
				finish();		
			break;
		default:
			break;
		}
	}

}
