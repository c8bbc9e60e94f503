/*
 * Base activity that keeps the screen on, reports resume, pause and exit to MobileProbe, and
 * records user actions through both MobileProbe and StatisticsManage. It also times how long the
 * screen has been in front since its last resume. A flag kept across instance-state save and
 * restore makes the first-action record go to StatisticsManage only once per activity.
 */
package com.fenvatia.aipim.m.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.aipim.m.statistics.ActionTypes;
import com.fenvatia.aipim.m.statistics.StatisticsManage;

public class BaseActivity extends Activity {

	/**
	 * Reset on every onResume, so elapsed time counts from the latest resume, not from creation.
	 */
	private long entryTime = 0;
	private boolean isFirstAction = true;
	
	/** BCR OCR*/
	public static final int REQUEST_CODE_BIZ_IMAGE = 101;//名片查看
	public static final int REQUEST_CODE_BIZ_EDIT = 102;//名片编辑
	public static final int REQUEST_CODE_SETTING = 104;//setting
	public static final int REQUEST_CODE_CAMERA = 105;//摄像头
	public static final int REQUEST_CODE_GROUP = 106;
	public static final int REQUEST_CODE_FILEBROWSER_CSV = 107;//文件选择
	public static final int REQUEST_CODE_FILEBROWSER_BAK = 108;//文件选择
	public static final int REQUEST_CODE_MYCARD = 109;//mycard编辑
	public static final int REQUEST_CODE_GALLERY = 110;//相册
	public static final int REQUEST_CODE_GET_IMAGE = 111;
	public static final int REQUEST_CODE_IMAGE_CAPTURE=112;//摄像拍照的请求代码
	public static final int REQUEST_CODE_RECOG=113;
	public static final int REQUEST_CODE_SHARE_MYCARD = 114;
	public static final int REQUEST_CODE_BUY = 115;
	
	/**
	 * Result codes are a separate channel from request codes, so sharing values such as 101 and
	 * 102 does not clash.
	 */
	public static final int RESULT_DELETE = 101;
	public static final int RESULT_MODIFYED = 102;
	public static final int RESULT_RECOG_SUCCESS = 103;
	public static final int RESULT_RECOG_FAILED = 104;
	public static final int RESULT_RECOG_ENGINE_OUT_OF_DATE = 105;
	
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		// Taken before the super call, so time spent inside the resume itself counts as elapsed.
		entryTime = System.currentTimeMillis();
		super.onResume();
		// The probe is only called on API levels above 7.
		if (Build.VERSION.SDK_INT > 7) {
			MobileProbe.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(Build.VERSION.SDK_INT>7){
			MobileProbe.onPause(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the root activity of the task reports exit, so finishing a child screen does not
		// end the session.
		if (isTaskRoot()){
			MobileProbe.onExit(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Falls back to the current value when the key is absent, so a restore never turns the
		// flag back on by itself.
		isFirstAction = savedInstanceState.getBoolean("isFirstAction",isFirstAction);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFirstAction", isFirstAction);
		super.onSaveInstanceState(outState);
	}

	public void addAction(int actionType,String actionDescribe) {
		MobileProbe.onEvent(this, ActionTypes.ActionNameMap.get(actionType),1);
		// A null or empty description is replaced by the type number as text, e.g. type 5 is
		// recorded as "5".
		StatisticsManage.addAction(this, 1, (actionDescribe==null||"".equals(actionDescribe))?""+actionType:actionDescribe);
	}
	
	public void addFirstAction(String actionDescribe) {
		// The probe event is sent on every call; only the StatisticsManage record below is limited
		// to the first call.
		MobileProbe.onEvent(this, "首先使用：" + actionDescribe,1);
		if (isFirstAction) {
			StatisticsManage.addAction(this, 1010, actionDescribe);
			isFirstAction = false;
		}
	}

	public long getElapsedTime() {
		// Before any onResume, entryTime is still 0, so this returns the raw current time in
		// milliseconds.
		return System.currentTimeMillis() - entryTime;
	}
	
}
