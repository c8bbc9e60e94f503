/*
 * A camera screen that shows a live preview, takes pictures through CameraManager and hands the
 * saved image names to ARecognize for recognition. CameraManager reports each capture to mHandler:
 * what==1 with the image name as obj means success, and any other what means failure. cameraMode,
 * toggled by the CameraMode view, picks between single shot, where each picture starts recognition
 * at once with recoType 1, and batch, where names build up until the done button sends them with
 * recoType 2. The preview surface's callbacks open, size and close the camera, and the flash
 * choice is kept in preferences. A license check with a progress dialog and a result dialog is
 * also defined.
 */
package scan.bcr.ch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.fenvatia.android.bcr.ARecognize;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.CameraManager;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.views.CameraMode;

import java.io.IOException;
import java.util.ArrayList;

public class ACamera extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "ACamera";
    private ImageButton mShutter;
    private ImageButton mFlash;
    private ImageButton mDone;
    private TextView mCountText;
    private TextView mIndicator;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private CameraManager mCameraManager;
    /**
     * Starts as auto. onCreate replaces it with the saved preference, and surfaceCreated replaces
     * it with the camera default when it is null or unsupported.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * false means single shot and true means batch; only mLsnOnChange changes it.
     */
    private boolean cameraMode = false;
    /**
     * Names of the pictures taken in this session. onResume clears it, and onDestroy sets it to
     * null through safeRelease.
     */
    private ArrayList<String> imagesName = new ArrayList<String>();
    private CameraMode mCameraMode;
    /**
     * -1 means the intent carried no contact id; the value is forwarded to ARecognize only in
     * single-shot mode.
     */
    private long contactId = -1L;
    /**
     * Set in onCreate when either of the two intent extras matches. When true, a 103 result
     * finishes this screen and passes the contact id back.
     */
    private boolean isCC = false;
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // In single shot, a success appends the name and starts ARecognize with request 113. A
            // failure shows a toast and restarts the preview.
            if (!cameraMode) {
                if (msg.what == 1) {

                    // The whole list is sent. onResume clears it whenever this screen comes back,
                    // so here it normally holds only this picture.
                    imagesName.add((String) msg.obj);

                    Intent i = new Intent(ACamera.this, ARecognize.class);
                    i.putExtra("imagesName", imagesName);
                    i.putExtra("fromCamera", true);
                    i.putExtra("recoType", 1);
                    // isMyCard is passed through from this screen's own intent.
                    i.putExtra("isMyCard", getIntent().getBooleanExtra(
                            "isMyCard", false));
                    i.putExtra("isCC", isCC);
                    i.putExtra("contactId", contactId);
                    startActivityForResult(i, 113);
                } else {
                    Toast.makeText(ACamera.this,
                            R.string.camera_take_picture_error,
                            Toast.LENGTH_SHORT).show();

                    mCameraManager.initDisplay();
                }
            } else {
                // In batch mode a success adds the name, and a failed capture only restarts the
                // preview; both re-enable the shutter below.
                if (msg.what == 1) {

                    // The first batch capture hides the mode switch and shows the done button, so
                    // the mode cannot change until done is pressed.
                    if (mCameraMode.getVisibility() == View.VISIBLE) {
                        mCameraMode.setVisibility(View.GONE);
                        mDone.setVisibility(View.VISIBLE);
                    }

                    imagesName.add((String) msg.obj);
                    mCountText.setText(imagesName.size() + "");
                    // The preview is restarted so that the next shot can be taken.
                    mCameraManager.initDisplay();
                } else {
                    mCameraManager.initDisplay();
                }
            }
            // The shutter is re-enabled for every message, undoing the disable in the shutter
            // handler, whether the capture succeeded or failed.
            mShutter.setEnabled(true);
        }
    };
    private View.OnClickListener mLsnClick = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.camera_shutter: {
                    if (!EventUtil.isDoubleClick()) {
                        // Limits a session to 10 pictures. An equality test is enough because the
                        // shutter stays disabled until each capture is reported, so the count
                        // rises by one at a time.
                        if (imagesName.size() == 10) {
                            Toast.makeText(ACamera.this,
                                    R.string.camera_images_limit,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // When the user is photographing their own card, the shot is refused
                            // once BizcardManager already holds 3 such cards.
                            if (getIntent().getBooleanExtra("isMyCard", false)
                                    && BizcardManager.get(ACamera.this)
                                    .getMyCardCount() == 3) {
                                Toast.makeText(ACamera.this,
                                        R.string.camera_mycard_limit,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (App.checkExternalMemoryAvailable()) {
                                    // The shutter stays disabled until mHandler receives the
                                    // result, so only one capture is pending at a time.
                                    mShutter.setEnabled(false);
                                    mCameraManager.requestFocuse();
                                } else {
                                    Toast.makeText(ACamera.this,
                                            R.string.camera_sdcard_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
                case R.id.camera_flash: {

                    String nextFlashMode = mCameraManager
                            .getNextFlashMode(flashMode);
                    // If getNextFlashMode returns the current mode, there is no other mode to
                    // switch to, and a toast is shown instead.
                    if (flashMode.equals(nextFlashMode)) {
                        Toast.makeText(ACamera.this,
                                R.string.camera_support_flash_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        setFlashMode(nextFlashMode);
                    }
                }
                break;
                case R.id.camera_done:
                    if (!EventUtil.isDoubleClick()) {
                        // Brings back the mode switch and hides done, reversing what the first
                        // batch capture did.
                        if (mCameraMode.getVisibility() != View.VISIBLE) {
                            mCameraMode.setVisibility(View.VISIBLE);
                            mDone.setVisibility(View.GONE);
                        }
                        // The names themselves are not cleared here; onResume clears them when
                        // this screen is shown again.
                        mCountText.setText("");
                        Intent i = new Intent(ACamera.this, ARecognize.class);
                        i.putExtra("imagesName", imagesName);
                        i.putExtra("fromCamera", true);
                        // recoType 2 marks a batch. Unlike single shot, isMyCard, isCC and
                        // contactId are not sent.
                        i.putExtra("recoType", 2);
                        startActivityForResult(i, 113);
                    }
                    break;
            }
        }
    };
    /**
     * 模式点击事件监听器
     */
    private CameraMode.OnChangedListener mLsnOnChange = new CameraMode.OnChangedListener() {

        public void OnChanged(boolean checkState) {
            cameraMode = checkState;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_camera);

        if ("self".equals(getIntent().getStringExtra("self"))
                || "hotcatd"
                .equals(getIntent().getStringExtra("hotcatd"))) {
            isCC = true;
        }

        contactId = getIntent().getLongExtra("contactId", -1L);

        mCameraManager = new CameraManager(this, mHandler);
        // The icon is not updated here; surfaceCreated checks this mode against the opened camera
        // and sets the icon.
        flashMode = PreferencesBCR.getFlashMode(this);

        initViews();
    }

    @Override
    protected void onResume() {
        // The list is cleared before the screen is shown again, so every return from ARecognize
        // starts with no pictures, including after a batch.
        imagesName.clear();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        Debug.e("ACamera.finalize()");

        // After this call imagesName is null, so nothing may touch the list later in teardown.
        safeRelease();

        mCameraMode.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 104 restarts the preview. On the device named here, the camera is first closed
        // and reopened on the same holder, and exceptions from reopening are only printed.
        if (resultCode == 104) {
            if ("tf302".equals(Build.DEVICE)) {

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

        // 103 is handled only when isCC is set. The child's contactId is returned with -1, the
        // value of Activity.RESULT_OK, but only if data is present; the screen finishes either
        // way.
        if (resultCode == 103 && isCC) {
            Intent i = new Intent();

            if (data != null) {
                i.putExtra("contactId",
                        data.getLongExtra("contactId", -1L));
                setResult(-1, i);
            }

            finish();
        }
    }

    // Placeholder: replace with your own 20 random bytes.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
    };
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final int DIALOG_ID_CHECK_LICENSING = 1;
    private static final int DIALOG_ID_CHECK_RESULT = 2;

    /**
     * DIALOG_ID_CHECK_LICENSING builds a progress dialog that cannot be cancelled.
     * DIALOG_ID_CHECK_RESULT builds a dialog that offers this package's store page or quitting,
     * and both of its buttons finish the activity.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ID_CHECK_LICENSING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.check_license);
                progressDialog.setMessage(getString(R.string.checking_license));
                progressDialog.setCancelable(false);

                dialog = progressDialog;
            }
            break;
            case DIALOG_ID_CHECK_RESULT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_body)
                        .setPositiveButton(R.string.buy_button,
                                new AlertDialog.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        Intent market = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://market.android.com/details?id="
                                                        + getPackageName()));
                                        // Limits the view intent to the store app's package.
                                        market.setPackage("com.android.vending");
                                        startActivity(market);

                                        ACamera.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.quit_button,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        // act on the failure (e.g. close the
                                        // application)
                                        ACamera.this.finish();
                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The center, camera and focus keys are consumed without action, so a picture can only be
     * taken through the shutter button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 初始化控件
     */
    private void initViews() {

        mCountText = (TextView) findViewById(R.id.camera_i);
        mIndicator = (TextView) findViewById(R.id.camera_indicator);

        mShutter = (ImageButton) findViewById(R.id.camera_shutter);
        mFlash = (ImageButton) findViewById(R.id.camera_flash);
        mDone = (ImageButton) findViewById(R.id.camera_done);

        mCameraMode = (CameraMode) findViewById(R.id.camera_mode);

        mShutter.setOnClickListener(mLsnClick);
        mFlash.setOnClickListener(mLsnClick);
        mDone.setOnClickListener(mLsnClick);
        mCameraMode.setOnChangedListener(mLsnOnChange);

        // Warns as soon as the screen opens when external storage is unavailable; the shutter
        // handler checks again for each shot.
        if (!App.checkExternalMemoryAvailable()) {
            mIndicator.setText(R.string.camera_sdcard_error);
        }

        if (getIntent().getBooleanExtra("isMyCard", false)) {
            mCameraMode.setVisibility(View.INVISIBLE);
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push-buffer surfaces are needed for a camera preview on older Android versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    /**
     * 设置闪光灯显示模式
     *
     * @param mode
     */
    private void setFlashMode(String mode) {
        // Any mode other than auto or on gets the off icon.
        if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            mFlash.setImageResource(R.drawable.bcr_camera_flash_auto);
        } else if (mode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            mFlash.setImageResource(R.drawable.bcr_camera_flash_on);
        } else {
            mFlash.setImageResource(R.drawable.bcr_camera_flash_off);
        }

        // The mode is stored, applied to the camera and saved to preferences, so the next onCreate
        // restores it.
        flashMode = mode;
        mCameraManager.setCameraFlashMode(flashMode);
        PreferencesBCR.saveFlashMode(this, flashMode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Debug.i(TAG, "surfaceCreated");

        try {
            // The camera opens when the surface is created and closes in surfaceDestroyed, so it
            // is held only while the preview surface exists.
            mCameraManager.openCamera(holder);

            // 切换到不支持的闪光灯时，将会使用默认的闪光灯
            if (flashMode == null || !mCameraManager.isSupportFlash(flashMode)) {
                flashMode = mCameraManager.getDefaultFlashMode();
            }

            // Auto has no branch here, so the icon is left unchanged for it.
            if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                mFlash.setImageResource(R.drawable.bcr_camera_flash_on);
            } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                mFlash.setImageResource(R.drawable.bcr_camera_flash_off);
            }

            mCameraManager.setCameraFlashMode(flashMode);

        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
                    .show();
            Debug.e("openCamera()", e);
        } catch (IOException e) {
            Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
                    .show();
            Debug.e("openCamera()", e);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        Debug.i(TAG, "surfaceChanged");

        // The longer side is always passed first, so a 480x800 portrait surface calls
        // setPreviewSize(800, 480).
        if (width > height) {
            mCameraManager.setPreviewSize(width, height);
        } else {
            mCameraManager.setPreviewSize(height, width);
        }

        // The display is started only after the preview size is set.
        mCameraManager.initDisplay();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Debug.i(TAG, "surfaceDestroyed");

        mCameraManager.closeCamera();
    }

    /**
     * 释放图片名列表
     */
    private void safeRelease() {
        // The null check makes a second call do nothing.
        if (imagesName != null) {
            imagesName.clear();
            imagesName = null;
        }
    }

    private void doCheckLiscense() {
        showDialog(DIALOG_ID_CHECK_LICENSING);

        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Library calls this when it's done.
        mLicenseCheckerCallback = new BCRLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);

        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

    /**
     * Each callback returns without action if the activity is finishing, so no dialog is touched
     * during teardown. allow only dismisses the progress dialog, while the two refusal paths
     * replace it with the result dialog.
     */
    private class BCRLicenseCheckerCallback implements LicenseCheckerCallback {

        public void allow() {
            if (!isFinishing()) {
                removeDialog(DIALOG_ID_CHECK_LICENSING);
            }
        }

        public void dontAllow() {
            if (!isFinishing()) {
                removeDialog(DIALOG_ID_CHECK_LICENSING);
                showDialog(DIALOG_ID_CHECK_RESULT);
            }
        }

        public void applicationError(ApplicationErrorCode errorCode) {
            if (!isFinishing()) {
                // The error code is formatted into the message only for the log.
                String result = String.format(
                        getString(R.string.application_error), errorCode);
                Debug.e(result);

                removeDialog(DIALOG_ID_CHECK_LICENSING);
                showDialog(DIALOG_ID_CHECK_RESULT);
            }
        }
    }

}
