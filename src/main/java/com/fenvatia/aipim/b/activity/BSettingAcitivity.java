/*
 * Settings screen that shows the signed-in account name, four on/off switches stored through
 * BcrPreference, the current OCR language, and entries for the PIN lock, login, about and feedback
 * screens. onCreate builds the views, wiring one shared click listener. It then loads the language
 * arrays, resolves the OCR language and paints the switches from stored values. Each switch click
 * flips the stored flag and repaints through initSetData. The language dialog writes the chosen
 * code to Setting and to both preference stores, and onResume refreshes the account name each time
 * the screen returns.
 */
package com.fenvatia.aipim.b.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BOcrLanguageAdapter;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.view.MyDialog;
import com.fenvatia.aipim.m.activity.MAbout;
import com.fenvatia.aipim.m.activity.MFeedback;
import com.fenvatia.aipim.m.activity.MLogin;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.util.UmengUtil;

import java.util.Locale;

import scan.bcr.ch.R;

public class BSettingAcitivity extends BaseActivity {
	private static final int TO_LOGIN_ACTIVITY = 5;
	private final static int DIALOG_ID_CANCEL = 0x01;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each id gets its own cached
	 * dialog instance.
	 */
	private final static int DIALOG_ID_SET_OCR_LANG = 0x03;
	private final static int DIALOG_ID_SET_PWD = 0x04;
	private RelativeLayout b_relative_login;
	private TextView b_set_login, b_langue;
	private String account, country;
	private ListView ocrLanguageListView;
	/**
	 * Cached switch states read by the click handler to work out the new value; initSetData must
	 * have run first, because unboxing a null Boolean throws NullPointerException.
	 */
	private Boolean setBure, setCamera, setInvention, setShare;
	private ImageView set_back, b_set_dim, b_set_camera, b_set_invitation,
			b_set_share;
	/**
	 * Parallel arrays loaded from resources: ocrKeyValue[i] is the stored code for the label
	 * ocrLanguageList[i], and the dialog's item click relies on both sharing the same index.
	 */
	private int[] ocrKeyValue;
	private String[] ocrLanguageList;
	private RelativeLayout b_set_language, b_set_product, b_set_about,
			b_set_feedback;
	private BOcrLanguageAdapter ocrLanguageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, or every findViewById there returns null.
		setContentView(R.layout.b_asetting);
		initView();
		// Runs after initView because strgelangue and initSetData write into b_langue and the
		// switch image views.
		initDate();
	}

	/**
	 * 得到数据
	 */
	private void initDate() {
		setCamera = BcrPreference.getSetcamera(this);
		ocrKeyValue = getResources().getIntArray(R.array.ocr_lang_type_value);
		ocrLanguageList = getResources().getStringArray(R.array.ocr_lang_type);

		// 设置OCR语言
		strgelangue();
		// 初始化设置页面
		initSetData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that coming back from the login screen shows the new account
		// name.
		getAccount();
		b_set_login.setText(account);
		// Page tracking is opened here and closed in onPause, so each visible period is reported
		// as one page view.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		b_relative_login = (RelativeLayout) findViewById(R.id.b_relative_login);
		b_set_language = (RelativeLayout) findViewById(R.id.b_set_language);
		b_set_product = (RelativeLayout) findViewById(R.id.b_set_product);
		b_set_about = (RelativeLayout) findViewById(R.id.b_set_about);
		b_set_feedback = (RelativeLayout) findViewById(R.id.b_set_feedback);
		b_set_login = (TextView) findViewById(R.id.b_set_login);
		b_langue = (TextView) findViewById(R.id.b_langue);
		set_back = (ImageView) findViewById(R.id.set_back);
		b_set_dim = (ImageView) findViewById(R.id.b_set_dim);
		b_set_camera = (ImageView) findViewById(R.id.b_set_camera);
		b_set_invitation = (ImageView) findViewById(R.id.b_set_invitation);
		b_set_share = (ImageView) findViewById(R.id.b_set_share);
		// All clickable rows and switches share one listener, which dispatches on the view id.
		b_relative_login.setOnClickListener(mlonclick);
		b_set_language.setOnClickListener(mlonclick);
		b_set_product.setOnClickListener(mlonclick);
		b_set_about.setOnClickListener(mlonclick);
		b_set_feedback.setOnClickListener(mlonclick);
		b_set_dim.setOnClickListener(mlonclick);
		b_set_camera.setOnClickListener(mlonclick);
		b_set_invitation.setOnClickListener(mlonclick);
		b_set_share.setOnClickListener(mlonclick);
		set_back.setOnClickListener(mlonclick);
	}

	/**
	 * 获取账号名
	 */
	private void getAccount() {
		account = MSyncConfig.getUserName(this);

	}

	private final String mPageName = "BSettingAcitivity";
	/**
	 * 点击事件
	 */
	private View.OnClickListener mlonclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.set_back:
				finish();
				break;
			case R.id.b_relative_login:
				intent = new Intent(BSettingAcitivity.this, MLogin.class);
				startActivity(intent);
				break;
			case R.id.b_set_language:
				showDialog(DIALOG_ID_SET_OCR_LANG);
				break;
			case R.id.b_set_product:
				// With a PIN already set, the clear/reset choice dialog is shown; otherwise the
				// lock screen opens directly in SETPWD mode to create one.
				if (PreferencesBCR.isPIN(BSettingAcitivity.this)) {
					showDialog(DIALOG_ID_SET_PWD);
				} else {
					Intent lookIntent = new Intent(BSettingAcitivity.this,
							BLockSetting.class);
					lookIntent.putExtra("PWDTYPE", "SETPWD");
					startActivity(lookIntent);
				}
				break;
			case R.id.b_set_about:
				Intent itt = new Intent();
				itt.setClass(BSettingAcitivity.this, MAbout.class);
				startActivity(itt);
				UmengUtil.happenEvent(BSettingAcitivity.this, "about");
				break;
			case R.id.b_set_feedback:
				Intent feedback = new Intent();
				feedback.setClass(BSettingAcitivity.this, MFeedback.class);
				startActivity(feedback);
				break;
			case R.id.b_set_dim:
				// Stores the opposite of the cached flag (setBure ? false : true is !setBure),
				// then initSetData re-reads all flags so the icon matches what was saved.
				BcrPreference.saveGetdim(BSettingAcitivity.this, setBure ? false
						: true);
				initSetData();
				break;
			case R.id.b_set_camera:
				BcrPreference.saveGetcamera(BSettingAcitivity.this,
						setCamera ? false : true);
				initSetData();
				break;
			case R.id.b_set_invitation:
				BcrPreference.saveGetinvention(BSettingAcitivity.this,
						setInvention ? false : true);
				initSetData();
				break;
			case R.id.b_set_share:
				BcrPreference.saveGetshare(BSettingAcitivity.this,
						setShare ? false : true);
				initSetData();
				break;
			// These three ids belong to views in the lock dialog built in onCreateDialog;
			// dismissDialog hides it but keeps it cached for the next showDialog.
			case R.id.clearpwd:
				Intent intentPwd = new Intent(BSettingAcitivity.this,
						BLockSetting.class);
				intentPwd.putExtra("PWDTYPE", "CLEARPWD");
				startActivity(intentPwd);
				dismissDialog(DIALOG_ID_SET_PWD);
				break;
			case R.id.resetpwd:
				Intent intentResetPwd = new Intent(BSettingAcitivity.this,
						BLockSetting.class);
				intentResetPwd.putExtra("PWDTYPE", "RESETPWD");
				startActivity(intentResetPwd);
				dismissDialog(DIALOG_ID_SET_PWD);
				break;
			case R.id.lock_cancel:
				dismissDialog(DIALOG_ID_SET_PWD);
				break;
			}
		}
	};

	/**
	 * 进行设置数据初始化
	 */
	private void initSetData() {
		// All four flags come fresh from preferences, so the icons always show stored state rather
		// than the last click.
		setBure = BcrPreference.getSetdim(this);
		setCamera = BcrPreference.getSetcamera(this);
		setInvention = BcrPreference.getSetinvention(this);
		setShare = BcrPreference.getSetshare(this);

		if (setBure) {
			b_set_dim.setBackgroundResource(R.drawable.b_set_on);
		} else {
			b_set_dim.setBackgroundResource(R.drawable.b_set_off);
		}

		if (setCamera) {
			b_set_camera.setBackgroundResource(R.drawable.b_set_on);
		} else {
			b_set_camera.setBackgroundResource(R.drawable.b_set_off);
		}

		if (setInvention) {
			b_set_invitation.setBackgroundResource(R.drawable.b_set_on);
		} else {
			b_set_invitation.setBackgroundResource(R.drawable.b_set_off);
		}

		if (setShare) {
			b_set_share.setBackgroundResource(R.drawable.b_set_on);
		} else {
			b_set_share.setBackgroundResource(R.drawable.b_set_off);
		}

	}

	/**
	 * 设置语言
	 */
	private void strgelangue() {
		// A stored code of 0 means no language has been chosen yet, so one is derived from the
		// device locale and saved. For example, locale zh_TW formats as "zh-TW", which shows label
		// index 2 and saves code 21. Any locale matching no branch leaves the code at 0 and the
		// label at its layout text, so the check repeats on the next launch.
		int Id = BcrPreference.getOcrLang(this);
		if (Id == 0) {
			Locale l = Locale.getDefault();
			// Only the language part is compared here, so any English locale, such as en-GB,
			// selects label index 0 and code 1.
			if ("en".equals(String.format("%s", l.getLanguage()))) {
				b_langue.setText(getResources().getStringArray(
						R.array.ocr_lang_type)[0]);
				BcrPreference.saveOcrLang(this, 1);
				Setting.setOcrLanguage(1);
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				b_langue.setText(getResources().getStringArray(
						R.array.ocr_lang_type)[1]);
				Setting.setOcrLanguage(2);
				BcrPreference.saveOcrLang(this, 2);
			} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				b_langue.setText(getResources().getStringArray(
						R.array.ocr_lang_type)[2]);
				Setting.setOcrLanguage(21);
				BcrPreference.saveOcrLang(this, 21);

			} else if ("zh-HK".equals(String.format("%s-%s", l.getLanguage(),
					l.getCountry()))) {
				b_langue.setText(getResources().getStringArray(
						R.array.ocr_lang_type)[2]);
				Setting.setOcrLanguage(21);
				BcrPreference.saveOcrLang(this, 21);

			}
		} else {
			showlanguage(Id);
		}

	}

	/**
	 * 显示选中的语言
	 * 
	 * @param ocrLang
	 */
	private void showlanguage(int ocrLang) {
		// Maps a stored code to its label index in ocr_lang_type, e.g. code 31 shows index 4 and
		// code 38 shows index 11.
		switch (ocrLang) {
		case 1:
			country = getResources().getStringArray(R.array.ocr_lang_type)[0];
			b_langue.setText(country);
			break;
		case 2:
			country = getResources().getStringArray(R.array.ocr_lang_type)[1];
			b_langue.setText(country);
			break;
		case 21:
			country = getResources().getStringArray(R.array.ocr_lang_type)[2];
			b_langue.setText(country);
			break;
		case 3:
			country = getResources().getStringArray(R.array.ocr_lang_type)[3];
			b_langue.setText(country);
			break;
		case 31:
			country = getResources().getStringArray(R.array.ocr_lang_type)[4];
			b_langue.setText(country);
			break;
		case 32:
			country = getResources().getStringArray(R.array.ocr_lang_type)[5];
			b_langue.setText(country);
			break;
		case 33:
			country = getResources().getStringArray(R.array.ocr_lang_type)[6];
			b_langue.setText(country);
			break;
		case 34:
			country = getResources().getStringArray(R.array.ocr_lang_type)[7];
			b_langue.setText(country);
			break;
		case 35:
			country = getResources().getStringArray(R.array.ocr_lang_type)[8];
			b_langue.setText(country);
			break;
		case 36:
			country = getResources().getStringArray(R.array.ocr_lang_type)[9];
			b_langue.setText(country);
			break;
		case 37:
			country = getResources().getStringArray(R.array.ocr_lang_type)[10];
			b_langue.setText(country);
			break;
		case 38:
			country = getResources().getStringArray(R.array.ocr_lang_type)[11];
			b_langue.setText(country);
			break;
		default:
			break;
		}
		// Stores the label shown as the recognition language name, keeping it in step with the
		// numeric code.
		PreferencesBCR.saveRcgLang(BSettingAcitivity.this, country);
	}

	/**
	 * 创建语言选择和密码设置的dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by the managed-dialog API; the result is cached until removeDialog
		// discards it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_SET_OCR_LANG:
			dialog = new MyDialog(this, R.style.myDialogTheme);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View regLanguageView = inflater.inflate(
					R.layout.b_reglanguage_dialog, null);
			ocrLanguageListView = (ListView) regLanguageView
					.findViewById(R.id.b_ocr_language_listview);
			ocrLanguageAdapter = new BOcrLanguageAdapter(this, ocrLanguageList);
			ocrLanguageListView.setAdapter(ocrLanguageAdapter);
			// The adapter is given the label currently shown, so it can mark the matching row as
			// selected.
			ocrLanguageAdapter.setOcrLanguage(b_langue.getText().toString());
			ocrLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.d("language==", ocrLanguageList[arg2]);
					// arg2 is the tapped row position, used to index both parallel arrays. Code 21
					// sets key language 3; every other code sets 1.
					Setting.setOcrLanguage(ocrKeyValue[arg2]);
					if (Setting.getOcrLanguage() == 21)
						Setting.setKeyLanguage(3);
					else
						Setting.setKeyLanguage(1);
					b_langue.setText(ocrLanguageList[arg2]);
					PreferencesBCR.saveRcgLang(BSettingAcitivity.this,
							ocrLanguageList[arg2]);
					// Setting.save stores the Setting values, and stroge also writes the code to
					// BcrPreference, so strgelangue finds a non-zero code next time and skips the
					// locale guess.
					Setting.save();
					stroge(Setting.getOcrLanguage());
					// removeDialog rather than dismissDialog, so the next open rebuilds the list
					// and marks the newly chosen language.
					removeDialog(DIALOG_ID_SET_OCR_LANG);

					UmengUtil.happenEvent(BSettingAcitivity.this,
							"setting_language");
				}
			});

			// 取消
			RelativeLayout cancel_btn = (RelativeLayout) regLanguageView
					.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					BSettingAcitivity.this
							.removeDialog(DIALOG_ID_SET_OCR_LANG);
				}
			}); // 取消的事件

			// Tapping outside closes the dialog without changing the language.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(regLanguageView);
			break;
		case DIALOG_ID_SET_PWD:
			LayoutInflater inflaters = LayoutInflater.from(this);
			View viewLock = inflaters.inflate(R.layout.b_lock_dialog, null);
			Dialog lockdialog = new MyDialog(this, R.style.myDialogTheme);
			TextView clearpwd = (TextView) viewLock.findViewById(R.id.clearpwd);
			TextView resetpwd = (TextView) viewLock.findViewById(R.id.resetpwd);
			TextView lock_cancel = (TextView) viewLock
					.findViewById(R.id.lock_cancel);
			// These views reuse mlonclick, whose clearpwd, resetpwd and lock_cancel cases start
			// the lock screen or close this dialog.
			clearpwd.setOnClickListener(mlonclick);
			resetpwd.setOnClickListener(mlonclick);
			lock_cancel.setOnClickListener(mlonclick);
			lockdialog.setContentView(viewLock);
			dialog = lockdialog;
			break;

		default:
			// Ids not handled here fall through to the platform's default handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Persists the chosen OCR code in BcrPreference, where strgelangue reads it on the next start.
	 */
	private void stroge(int ocrLanguage) {
		BcrPreference.saveOcrLang(BSettingAcitivity.this, ocrLanguage);
	}

	private int getOcrLangIndex(int ocrLang) {
		for (int i = 0; i < ocrKeyValue.length; i++) {
			if (ocrKeyValue[i] == ocrLang)
				return i;
		}
		return 0;
	}

}
