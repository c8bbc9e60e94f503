/*
 * Runs the card-scanning camera screen. It shows a live preview on a SurfaceView and lets the user
 * cycle flash modes and tap to focus. Pressing the shutter asks CameraManager to focus, and the
 * capture result comes back through mHandler: what == 1 carries the saved image name, and any
 * other value means the capture failed. In single mode each capture opens BARecognize at once. In
 * zoom-in mode names build up in the shared imagesName list until Done sends the whole batch. The
 * list is cleared on every resume and on destroy, and a license-check path drives a progress
 * dialog and an unlicensed dialog.
 */
package com.fenvatia.aipim.b.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.fenvatia.aipim.b.other.CameraManager;
import com.fenvatia.aipim.b.other.Rotatable;
import com.fenvatia.aipim.b.view.FocusArea;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.EventUtil;

import java.io.IOException;
import java.util.ArrayList;

import scan.bcr.ch.R;

public class BACamera extends BaseActivity implements SurfaceHolder.Callback, Rotatable {

	private static final String TAG = "BACamera";
	private static final int DIALOG_ID_CHECK_LICENSING = 1;
	private static final int DIALOG_ID_UNLICENSED = 2;
	
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private TextView mImageCount;
	private TextView mIndicator;
	private View mCameraMode;
	private ImageButton mSingle;
	private ImageButton mMuli;
	private ImageButton mFlash;
	private ImageButton mShutter;
	private ImageButton mDone;
	private FocusArea mFocusArea;
	private OrientationEventListener mOrientationListener;
	
	/**
	 * Starts as auto, is replaced by the saved preference in onCreate, and surfaceCreated swaps it
	 * for the camera's default when it is null or the opened camera does not support it.
	 */
	private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
	/**
	 * false: Single Mode;
	 * true: Zoom In Mode;
	 */
	private boolean cameraMode = false;
	/**
	 * Set only after the camera opens successfully; the touch listener uses it to decide whether
	 * tap-to-focus requests are sent.
	 */
	private boolean isSupportFocusArea = false;
	/**
	 * The rotation that makes a shot upright (0 while the device is held in the screen's
	 * landscape) and, from it, BARecognize's ScreenChangetype: 0 landscape, 1 portrait.
	 */
	private int imageDegrees = 0;
	private int screenChangetype = 0;
	
	/**
	 * Holds the names of images captured since the last resume and is passed whole to BARecognize;
	 * the shutter refuses new captures once it holds 10.
	 */
	private ArrayList<String> imagesName = new ArrayList<String>();
	
	private CameraManager mCameraManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.b_acamera);
		// The manager gets mHandler so it can report each capture back through handleMessage
		// below.
		mCameraManager = new CameraManager(this, mHandler);
		flashMode = PreferencesBCR.getFlashModeBcr(this);
		
		initViews();
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation != ORIENTATION_UNKNOWN) {
					// The screen stays in landscape, where the device reads 270; a shot taken at
					// another angle needs this clockwise rotation to stand upright.
					setOrientation(((orientation + 45) / 90 * 90 + 90) % 360);
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		// Clearing here means that coming back from BARecognize starts a fresh batch instead of
		// resending earlier images.
		imagesName.clear();
		super.onResume();
		mOrientationListener.enable();
	}

	@Override
	protected void onPause() {
		mOrientationListener.disable();
		super.onPause();
	}

	/** Rotatable: takes the rotation of a shot and turns the focus frame with the card. */
	public void setOrientation(int orientation) {
		imageDegrees = orientation;
		int type = orientation % 180 == 0 ? 0 : 1;
		if (type != screenChangetype) {
			screenChangetype = type;
			// Only a drawn frame is turned; FocusArea draws it on its surface once touched.
			if (mFocusArea.getFocusRect() != null) {
				mFocusArea.orientationChange(type);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Debug.e("BACamera.finalize()");
		safeRelease();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 104 triggers the reopen and initDisplay path, and the request code is
		// not checked; any other result leaves the preview as it is.
		if (resultCode == RESULT_RECOG_FAILED) {
			// This device needs the camera reopened before the preview restarts
			if("tf302".equals(Build.DEVICE)) {
				mCameraManager.closeCamera(); 
				try {
					mCameraManager.openCamera(mSurfaceHolder);
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mCameraManager.initDisplay();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ID_CHECK_LICENSING:
			result = new ProgressDialog(this);
			((ProgressDialog) result).setTitle(R.string.dialog_tip);
			((ProgressDialog) result).setMessage(this
					.getString(R.string.main_loading));
			((ProgressDialog) result).setCancelable(false);
			break;
		case DIALOG_ID_UNLICENSED:
			AlertDialog.Builder unliceDialog = new AlertDialog.Builder(this);
			unliceDialog.setTitle(R.string.unlicensed_dialog_title);
			unliceDialog.setMessage(R.string.unlicensed_dialog_body);
			unliceDialog.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Opens this package's store details page and pins the intent to
								// the store package; if no activity can handle it, a toast is
								// shown, and the activity finishes either way.
								Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+ getPackageName()));
								buyIntent.setPackage("com.android.vending");
								startActivity(buyIntent);
							} catch (ActivityNotFoundException anfe) {
								Toast.makeText(BACamera.this, R.string.not_install_market,Toast.LENGTH_SHORT).show();
							}
							finish();
						};
					});
			unliceDialog.setNegativeButton(R.string.quit_button,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						};
					});
			// Not cancelable, so back cannot dismiss it; the user must choose buy or quit, and
			// both finish the activity.
			unliceDialog.setCancelable(false);
			result = unliceDialog.create();
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Focus, camera and D-pad center keys are consumed by returning true without doing
		// anything; every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void initViews() {
		mImageCount = (TextView) findViewById(R.id.b_camera_tip_tv);
		mIndicator = (TextView) findViewById(R.id.camera_indicator);
		mShutter = (ImageButton) findViewById(R.id.b_camera_shutter);
		mFlash = (ImageButton) findViewById(R.id.flash_img);
		mDone = (ImageButton) findViewById(R.id.b_done);
		mCameraMode = findViewById(R.id.type_layout);
		mSingle = (ImageButton) findViewById(R.id.b_single);
		mMuli = (ImageButton) findViewById(R.id.b_muli);
		mFocusArea = (FocusArea) findViewById(R.id.focus_area);
		mShutter.setOnClickListener(mLsnClick);
		mDone.setOnClickListener(mLsnClick);
		mFlash.setOnClickListener(mLsnClick);
		mSingle.setOnClickListener(mLsnClick);
		mMuli.setOnClickListener(mLsnClick);
		findViewById(R.id.camera_back).setOnClickListener(mLsnClick);
		
		// This only sets the indicator text when the screen opens; the shutter checks storage
		// again on each press.
		if (!App.checkExternalMemoryAvailable()) {
			mIndicator.setText(R.string.camera_sdcard_error);
		}
		
		// Hiding the mode switch keeps the mode listener from firing, so a my-card capture stays
		// in single mode.
		if (this.getIntent().getBooleanExtra("isMyCard", false)) {
			mCameraMode.setVisibility(View.INVISIBLE);
		}
		
		mSurfaceView = (SurfaceView)  findViewById(R.id.b_camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on older Android releases; newer releases set
		// this type themselves.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.setOnTouchListener(mLsnOnTouch);
	}
	
	/**
	 * Updates the icon, the field, the live camera and the saved preference, in that order. Any
	 * mode other than auto or on shows the off icon.
	 */
	private void setFlashMode(String mode) {
		if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			mFlash.setImageResource(R.drawable.m_camera_flash_auto);
		} else if (mode.equals(Camera.Parameters.FLASH_MODE_ON)) {
			mFlash.setImageResource(R.drawable.m_camera_flash_on);
		} else {
			mFlash.setImageResource(R.drawable.m_camera_flash_off);
		}
		this.flashMode = mode;
		mCameraManager.setCameraFlashMode(flashMode);
		PreferencesBCR.saveFlashModeBcr(this, flashMode);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Debug.i(TAG, "surfaceCreated");
		try {
			mCameraManager.openCamera(holder);
			// The saved preference may be null or unsupported by this camera, so the manager's
			// default is used before the mode is applied.
			if (flashMode == null || !mCameraManager.isSupportFlash(flashMode)) {
				flashMode = mCameraManager.getDefaultFlashMode();
			}
			// There is no auto branch, so in auto mode the button keeps whatever image it already
			// has.
			if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
				mFlash.setImageResource(R.drawable.m_camera_flash_on);
			} else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
				mFlash.setImageResource(R.drawable.m_camera_flash_off);
			}
			mCameraManager.setCameraFlashMode(flashMode);
			isSupportFocusArea = mCameraManager.isSupportFocusArea();
		} catch (java.lang.RuntimeException e) {
			Toast.makeText(BACamera.this, R.string.camera_open_error, 0).show();
			Debug.e("openCamera()", e);
		} catch (IOException e) {
			Toast.makeText(BACamera.this, R.string.camera_open_error, 0).show();
			Debug.e("openCamera()", e);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Debug.i(TAG, "surfaceChanged");
		// The preview size is always passed in landscape order
		if (width > height) {
			// For example, a 480x800 portrait surface reaches the else branch below and becomes
			// setPreviewSize(800, 480).
			mCameraManager.setPreviewSize(width, height);
		} else {
			mCameraManager.setPreviewSize(height, width);
		}
		mCameraManager.initDisplay();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Debug.i(TAG, "surfaceDestroyed");
		// The camera is released whenever the surface goes away; surfaceCreated opens it again.
		mCameraManager.closeCamera();
	}
	
	/**
	 * Receives the license check result; each method returns early if the activity is finishing,
	 * so no dialog is touched during teardown.
	 */
	private class BCRLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			removeDialog(DIALOG_ID_CHECK_LICENSING);
		}

		public void dontAllow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			removeDialog(DIALOG_ID_CHECK_LICENSING);
			showDialog(DIALOG_ID_UNLICENSED);
		}

		/**
		 * An error is handled like a denial: the code is formatted into a log message and the
		 * unlicensed dialog is shown.
		 */
		public void applicationError(ApplicationErrorCode errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			String result = "applicationError: " + errorCode;
			Debug.e(result);
			removeDialog(DIALOG_ID_CHECK_LICENSING);
			showDialog(DIALOG_ID_UNLICENSED);
		}
	}

	private void safeRelease() {
		if (imagesName != null) {
			imagesName.clear();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On what == 1, msg.obj is the saved image name; any other value is treated as a
			// failed capture.
			if (!cameraMode) { // Single Mode				
				if (msg.what == 1) {
					// Because the list is cleared on resume, a single-mode batch normally holds
					// just this one name; it is sent with recoType 1 under request code 113.
					imagesName.add((String) msg.obj);
					Intent intent = new Intent(BACamera.this, BARecognize.class);
					intent.putExtra("imagesName", imagesName);
					intent.putExtra("fromCamera", true);
					intent.putExtra("recoType", BARecognize.RECO_TYPE_SINGLE);
					intent.putExtra("isMyCard", 
							getIntent().getBooleanExtra("isMyCard", false));
					intent.putExtra("imageDegrees", imageDegrees);
					intent.putExtra("ScreenChangetype", screenChangetype);
					startActivityForResult(intent, REQUEST_CODE_RECOG);
				} else {
					Toast.makeText(BACamera.this,
							R.string.camera_take_picture_error,
							Toast.LENGTH_SHORT).show();
					mCameraManager.initDisplay();
				}

			} else { // Zoom In Mode
				if (msg.what == 1) {
					// The first zoom-in capture hides the mode switch and shows Done, so the mode
					// cannot change in the middle of a batch.
					if (mCameraMode.getVisibility() == View.VISIBLE) {
						mCameraMode.setVisibility(View.GONE);
						mDone.setVisibility(View.VISIBLE);
					}
					
					imagesName.add((String) msg.obj);
					// The counter shows the batch size, for example "3" after the third capture.
					mImageCount.setText(imagesName.size() + "");
					
					mCameraManager.initDisplay();
				} else {
					Toast.makeText(BACamera.this,
							R.string.camera_take_picture_error,
							Toast.LENGTH_SHORT).show();
					mCameraManager.initDisplay();
				}
			}
			// Re-enables the shutter on every outcome, undoing the disable done before focusing,
			// so only one capture is ever in flight.
			mShutter.setEnabled(true);
		};
	};

	private View.OnClickListener mLsnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_done:
				if (!EventUtil.isDoubleClick()) {
					// Reverses the swap made on the first zoom-in capture, bringing back the mode
					// switch and hiding Done.
					if (mCameraMode.getVisibility() != View.VISIBLE) {
						mCameraMode.setVisibility(View.VISIBLE);
						mDone.setVisibility(View.GONE);
					}
				
					mImageCount.setText("");
					
					Intent intent = new Intent(BACamera.this, BARecognize.class);
					intent.putExtra("imagesName", imagesName);
					intent.putExtra("fromCamera", true);
					// The batch is sent with recoType 2, and the isMyCard extra is not forwarded
					// here.
					intent.putExtra("recoType", BARecognize.RECO_TYPE_MULTI);
					intent.putExtra("imageDegrees", imageDegrees);
					intent.putExtra("ScreenChangetype", screenChangetype);
					
					startActivityForResult(intent, REQUEST_CODE_RECOG);
				}
				break;
			case R.id.b_camera_shutter:
				if (!EventUtil.isDoubleClick()) {
					// Because the shutter stays disabled until the handler runs, at most one
					// capture is pending, so the list cannot grow past 10.
					if (imagesName.size() == 10) {
						Toast.makeText(BACamera.this, R.string.camera_images_limit, Toast.LENGTH_SHORT).show();
					} else if (getIntent().getBooleanExtra("isMyCard", false)
							&& BizcardManager.get(BACamera.this).getMyCardCount() == 3) {
						Toast.makeText(BACamera.this, R.string.camera_mycard_limit, Toast.LENGTH_SHORT).show();
					} else if (App.checkExternalMemoryAvailable() == true) {
						mShutter.setEnabled(false);
						// Focusing starts the capture, and its result arrives later through
						// mHandler.
						mCameraManager.requestFocuse();
					} else {
						Toast.makeText(BACamera.this, R.string.camera_sdcard_error, Toast.LENGTH_SHORT).show();
					}
					// Action 1090 is recorded on every click that passes the double-click check,
					// even when a toast refuses the capture.
					addAction(1090, null);
				}
				break;
			case R.id.flash_img:
				String next = mCameraManager.getNextFlashMode(flashMode);
				// A null result, or the same mode coming back, means the camera offers nothing
				// else to switch to.
				if (next == null || flashMode.equals(next)) {
					Toast.makeText(BACamera.this, R.string.camera_support_flash_error, Toast.LENGTH_SHORT).show();
				} else {
					setFlashMode(next);
				}
				// Unlike the other buttons, the flash button has no double-click check.
				addAction(1070, null);
				break;
			case R.id.b_single:
			case R.id.b_muli:
				// Switches between single and zoom-in mode: b_muli means zoom-in mode.
				cameraMode = v.getId() == R.id.b_muli;
				mSingle.setImageResource(cameraMode ? R.drawable.b_single_up : R.drawable.b_single_down);
				mMuli.setImageResource(cameraMode ? R.drawable.b_mulit_down : R.drawable.b_mulit_up);
				if (cameraMode) {
					addAction(1068, null);
				} else { // Single Mode
					addAction(1069, null);
				}
				break;
			case R.id.camera_back:
				finish();
				break;
			}
		}
	};
	
	/** Focuses on the touched area when the camera supports it. */
	private View.OnTouchListener mLsnOnTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN triggers a focus request; returning false leaves the touch event
			// unconsumed for the view.
			if (!EventUtil.isDoubleClick() && 
					isSupportFocusArea && 
					event.getAction() == MotionEvent.ACTION_DOWN) {
				mCameraManager.requestFocusArea(event, mSurfaceView);
			}
			return false;
		}
	};
	
	private void doCheckLiscense() {

		/**
		 * Display the progress dialog.
		 */
		showDialog(DIALOG_ID_CHECK_LICENSING);

		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Construct the LicenseChecker with a Policy.
		mLicenseCheckerCallback = new BCRLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
}
