/*
 * Runs business-card OCR on one or several images on a worker thread and turns the outcome into
 * stored cards plus an edit screen, or into a failure result. onCreate reads the intent extras,
 * binds the views and picks the layout; for multi mode, the layout methods are what set mThreadId.
 * Only then does it start a Thread on this activity. run() dispatches on mThreadId, drives a
 * BOcrEngine and reports progress and outcome codes as Messages to mOcrHandler on the main thread.
 * The handler deletes temporary images, shows toasts or dialogs and finishes with a result code.
 * Dialogs that arrive while the activity is paused are parked in mNeedShowDialogId until
 * onPostResume.
 */
package com.fenvatia.aipim.b.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.engine.BOcrEngine;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.engine.OcrEngineConstant;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.util.UmengUtil;
import com.fenvatia.aipim.m.views.RecoImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import scan.bcr.ch.R;

/**
 * Implements Runnable so onCreate can hand the activity itself to a new Thread. run() is the OCR
 * worker and reports back mostly through integer Message codes posted to mOcrHandler.
 */
public class BARecognize extends BaseActivity implements Runnable {

    private static final String TAG = "BARecognize";

    /**
     * Value of the "recoType" intent extra; any value other than RECO_TYPE_MULTI takes the
     * single-image branches in onCreate and in the layout methods.
     */
    public static final int RECO_TYPE_SINGLE = 1;
    public static final int RECO_TYPE_MULTI = 2;

    /**
     * Message what codes for UI updates, distinct from the outcome codes (-2, -1, 0, 2 to 6, 100,
     * 200) that the handler also switches on.
     */
    private static final int HANDLER_TYPE_UPDATE_IMAGE = 101;
    private static final int HANDLER_TYPE_UPDATE_PROCESS = 102;
    /**
     * Selects the work run() does. THREAD_ID_NONE makes run() a no-op, and run() sets it before
     * doing any work.
     */
    private static final int THREAD_ID_NONE = 0;
    private static final int THREAD_ID_RECOG = 1;
    private static final int THREAD_ID_RECOG_MULTI = 2;

    private final String mPageName = "BARecognize";

    /**
     * Static, so it is shared by every instance of this activity; a later onCreate overwrites
     * whatever an earlier instance left.
     */
    private static int mThreadId;

    private LinearLayout recognize_bar_layout;
    private TextView reco_txt;
    private TextView mulit_layout_tv;
    private ProgressBar mRecognizeBar;
    private RecoImageView mImageView;
    private TextView imageIndexText;
    private LinearLayout mulit_layout;

    private int mRecoType;
    private String imagePath;
    private String srcimgPath = "";
    private ArrayList<String> imagesName;
    private ArrayList<String> SrcimagesName;

    /*
     * OCR有关
     */
    private BOcrEngine mOcrEngine;

    private OcrEngineConstant mOcrEngineConstant;

    /**
     * Id of a dialog waiting to be shown once the activity is resumed; 1 means none pending.
     * onPrepareDialog resets it to 1 after the dialog is shown.
     */
    private int mNeedShowDialogId = 1;

    /**
     * True only between onPostResume and onPause; the handler checks it before calling showDialog.
     */
    private boolean isResumed = false;
    /**
     * Starts from the "fromCamera" extra and is also forced true in single mode when there is no
     * source path. When true, failure paths delete the image files.
     */
    private boolean fromCamera = false;
    private boolean isMyCard = false;

    // 屏幕高度
    private int height = 0;
    /**
     * Overwritten in onCreate by Bundle.getInt, which yields 0 when the extra is missing, so a
     * missing extra selects the horizontal layout. Any non-zero value selects the vertical one.
     */
    private int ScreenChangetype = -1;
    /**
     * Copied into the stored card only in single mode.
     */
    private int imageDegrees = 0;

    private int count = 0;

    /**
     * Created in a field initializer with no Looper argument, so it binds to the thread that
     * builds the activity. The worker thread, and the engine it is given, post to it so the views
     * are updated from the main thread.
     */
    private Handler mOcrHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 is the count of images finished so far; the multi bar's max is the image
                // count.
                case HANDLER_TYPE_UPDATE_PROCESS:
                    mRecognizeBar.setProgress(msg.arg1);
                    break;
                case HANDLER_TYPE_UPDATE_IMAGE:
                    Debug.i(TAG, "before:HANDLER_TYPE_UPDATE_IMAGE");
                    String path = (String) msg.obj;
                    // arg1 is the 1-based index of the image about to be recognized. With 5 images
                    // the text is formatted with (2, 5) while the second one runs.
                    mImageView.setImagePath(path, height * 4 / 3, height);
                    imageIndexText.setText(getString(R.string.reco_i, msg.arg1, imagesName.size()));
                    Debug.i(TAG, "after:HANDLER_TYPE_UPDATE_IMAGE");
                    break;
                // Storing a recognized card failed, or reading the image or memory failed. Camera
                // captures delete the main image and every named image, then the activity finishes
                // with RESULT_RECOG_FAILED.
                case -2:
                    if (fromCamera) {
                        FileUtil.deleteFile(imagePath);
                        for (String imageName : imagesName) {
                            FileUtil.deleteFile(App.getImagePath(imageName));
                        }
                        Toast.makeText(BARecognize.this, R.string.bizcard_reco_dialog_blur_2, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BARecognize.this, R.string.bizcard_reco_dialog_blur_1, Toast.LENGTH_SHORT).show();
                    }
                    // 退出裁切 识别界面
                    setResult(RESULT_RECOG_FAILED);
                    finish();
                    break;
                // Posted when the engine reports cancellation. Only the current imagePath is
                // deleted, not the other named images.
                case -1:
                    // 退出裁切识别界面
                    if (fromCamera)
                        FileUtil.deleteFile(imagePath);
                    setResult(RESULT_RECOG_FAILED);
                    finish();
                    break;
                case 0:
                    if (fromCamera)
                        FileUtil.deleteFile(imagePath);
                    setResult(RESULT_RECOG_FAILED);
                    finish();
                    break;
                // arg1 carries a rotation angle and obj a crop Rect; both are applied to the
                // displayed image. The activity stays open.
                case 6:
                    int angle=msg.arg1;
                	Rect r=(Rect)msg.obj;
                	mImageView.setImageAngleCrop(angle, r);
                    break;
                // The file checks guard against images that are already gone. The activity
                // finishes with result code 105, not RESULT_RECOG_FAILED.
                case 100:
                    if (fromCamera && imagePath != null) {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            FileUtil.deleteFile(imagePath);
                        }
                        for (String imageName : imagesName) {
                            File file1 = new File(App.getImagePath(imageName));
                            if (file1.exists()) {
                                FileUtil.deleteFile(App.getImagePath(imageName));
                            }
                        }
                    }
                    setResult(105);
                    finish();
                    break;
                // Same cleanup as code 100 without the existence checks, plus a long toast;
                // finishes with result code 104.
                case 200:
                    if (fromCamera) {
                        FileUtil.deleteFile(imagePath);
                        for (String imageName : imagesName) {
                            FileUtil.deleteFile(App.getImagePath(imageName));
                        }
                    }
                    Toast.makeText(BARecognize.this, R.string.reco_dialog_blur_4, Toast.LENGTH_LONG).show();
                    setResult(104);
                    finish();
                    break;
                // Unlike -2, only imagePath is deleted here.
                case 3:
                    if (fromCamera) {
                        FileUtil.deleteFile(imagePath);
                        Toast.makeText(BARecognize.this, R.string.bizcard_reco_dialog_blur_2, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BARecognize.this, R.string.bizcard_reco_dialog_blur_1, Toast.LENGTH_SHORT).show();
                    }
                    setResult(RESULT_RECOG_FAILED);
                    finish();
                    break;
                // Posted for engine code 4, and by the multi branch when checkOcrLanguage rejects
                // the language. The dialog it shows finishes the activity when OK is pressed.
                case 4:
                    if (fromCamera && imagePath != null)
                        FileUtil.deleteFile(imagePath);
                    if (isResumed) {
                        showDialog(4);
                    } else {
                        mNeedShowDialogId = 4;
                    }
                    break;
                // If the activity is paused, the id is saved and onPostResume shows the dialog
                // later, so the outcome is not lost.
                case 2:
                    if (fromCamera)
                        FileUtil.deleteFile(imagePath);
                    if (isResumed) {
                        showDialog(2);
                    } else {
                        mNeedShowDialogId = 2;
                    }
                    break;
        		// Asks whether to continue; the dialog's buttons clear the engine's pause and set
        		// or clear its stop flag. No files are deleted on this path.
        		case 5:
        			if(isResumed){			
        			showDialog(5);
        			}else{
        			mNeedShowDialogId = 5;
        			}
        			break;
                default:
                    break;
            }
        }
    };

    /**
     * The worker thread is started last because run() reads mThreadId, imagePath and srcimgPath.
     * Those are set above, and in multi mode by RecognizeBarHorizontal or RecognizeBarVertical.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Debug.i(TAG, "ARecognize-->onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_recognize);

        Display display = this.getWindowManager().getDefaultDisplay();
        height = display.getHeight();

        /*
         * 取得从上一个Activity当中传递过来的参数
         */
        Intent intent = getIntent();
        /*
         * Intent的ExtraData当中带有参数recoType,表示启动本Activity的目的。
         * 参数 Key： recoType, Value：可能取值的含义1 单张,2 多张
         */
        mRecoType = intent.getIntExtra("recoType", RECO_TYPE_SINGLE);

        /*
         * Intent的ExtraData当中带有参数imagesName,这个是一个ArrayList<String>的对象
         * 它表示保存在本地的一系列图片的文件名
         */
        imagesName = intent.getStringArrayListExtra("imagesName");
        // Optional list of source image paths, parallel to imagesName; it may be null.
        SrcimagesName = intent.getStringArrayListExtra("imagesPath");
        fromCamera = intent.getBooleanExtra("fromCamera", false);
        isMyCard = intent.getBooleanExtra("isMyCard", false);
        imageDegrees = intent.getIntExtra("imageDegrees", 0);
        Debug.i(TAG, "ARecognize-->onCreate()-->" + "mRecoType=" + mRecoType + ";imagesName=" + imagesName);

        /*
         * 取得本Activity布局中的控件,为后面将要更新动态内容做准备
         */
        // 显示正在识别的
        recognize_bar_layout = (LinearLayout) findViewById(R.id.recognize_bar_layout);
        reco_txt = (TextView) findViewById(R.id.rec_txt);
        mulit_layout_tv = (TextView) findViewById(R.id.mulit_layout_tv);
        // 进度条
        mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar);
        // 显示名片图片
        mImageView = (RecoImageView) findViewById(R.id.reco_bizcard_image);
        // 显示多名片OCR进度
        imageIndexText = (TextView) findViewById(R.id.reco_i);
        mulit_layout = (LinearLayout) findViewById(R.id.mulit_layout);
        Bundle b = getIntent().getExtras();
        ScreenChangetype = b.getInt("ScreenChangetype");
        // In multi mode mThreadId and the progress bar are set later, in the layout method.
        if (mRecoType == RECO_TYPE_MULTI) {
            recognize_bar_layout.setVisibility(View.GONE);
            mulit_layout.setVisibility(View.VISIBLE);
        } else {
            // Single mode needs at least one entry in imagesName; get(0) throws on an empty list.
            mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar);
            mRecognizeBar.setVisibility(View.VISIBLE);
            mThreadId = THREAD_ID_RECOG;
            imagePath = App.getImagePath(imagesName.get(0));

            if (SrcimagesName != null) {
                // Only the first source path is used. Without one, srcimgPath stays "", which
                // run() treats as a camera capture to read from imagePath.
                srcimgPath = SrcimagesName.get(0);
            }

            mImageView.setImagePath(imagePath, height * 4 / 3, height);
            imageIndexText.setText("");
        }
        if (ScreenChangetype == 0) {
            RecognizeBarHorizontal();
        } else {
            RecognizeBarVertical();
        }
        // Runs after the layout method, which in multi mode has swapped mRecognizeBar to the
        // horizontal bar.
        mRecognizeBar.setVisibility(View.VISIBLE);
        // The same setting is passed to the engine as its blur-check flag in single mode.
        if (BcrPreference.getSetdim(this)) {
            UmengUtil.happenEvent(this,"fuzzy_judge");
        }

        Thread t = new Thread(this);
        t.start();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Debug.i(TAG, "ARecognize-->onPostCreate()");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        Debug.i(TAG, "ARecognize-->onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Debug.i(TAG, "ARecognize-->onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Debug.i(TAG, "ARecognize-->onResume()-->isResumed=" + isResumed);
        super.onResume();

        // Analytics page tracking; paired with the calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPostResume() {
        // Set before the pending dialog is shown, so messages handled from here on call showDialog
        // directly.
        isResumed = true;

        if (mNeedShowDialogId != 1) {
            showDialog(mNeedShowDialogId);
        }

        Debug.i(TAG, "ARecognize-->onPostResume()-->mNeedShowDialogId=" + mNeedShowDialogId + "-->isResumed=" + isResumed);
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else, so outcome messages handled while paused are deferred
        // rather than shown.
        isResumed = false;
        Debug.i(TAG, "ARecognize-->onPause()-->isResumed=" + isResumed);
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        Debug.i(TAG, "ARecognize-->onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Debug.i(TAG, "ARecognize-->onDestroy()");
        // Clears the flag that run() sets true once a card is stored.
        PreferencesBCR.setRecogDone(BARecognize.this, false);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.i(TAG, "ARecognize-->onSaveInstanceState()");
        Debug.i(TAG, "ARecognize-->onSaveInstanceState()-->mThreadId=" + mThreadId + "-->mNeedShowDialogId=" + mNeedShowDialogId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Debug.i(TAG, "ARecognize-->onRestoreInstanceState()");
        Debug.i(TAG, "ARecognize-->onRestoreInstanceState()-->mThreadId=" + mThreadId + "-->mNeedShowDialogId=" + mNeedShowDialogId);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Back does not finish the activity here and does not call the superclass. It changes the
     * status text and, 500 ms later, tells the running engine to stop. Other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Debug.i(TAG, "ARecognize-->onKeyDown()-->KeyEvent.KEYCODE_BACK");
                mulit_layout_tv.setText(getResources().getText(R.string.recog_stop_recognizing));
                reco_txt.setText(getResources().getText(R.string.recog_stop_recognizing));
                imageIndexText.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read once into a local because the worker thread sets mOcrEngine to null
                        // when it finishes. The pause flag is cleared so an engine waiting on the
                        // blur dialog can see the stop request.
                        BOcrEngine engine = mOcrEngine;
                        if (engine != null) {
                            engine.setPause(false);
                            engine.setStop(true);
                            engine.doCancel();
                        }
                        setResult(RESULT_RECOG_FAILED);
                    }
                }, 500);

                ret = false;
            }
            break;
            default: {
                ret = super.onKeyDown(keyCode, event);
            }
            break;
        }

        return ret;
    }

    /**
     * The result and data from the started screen become this activity's result, and the activity
     * always finishes. A successful REQUEST_CODE_BIZ_EDIT overrides that with a bare RESULT_OK
     * that carries no data.
     */
    @Override
    /**
     * 功能：启动的Activity返回值给本Activity时触发的回调函数，把结果转给上一页面并关闭本页面;
     * 输入：requestCode：启动时的requestCode;
     *resultCode:结果代码
     *data：返回的数据
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Debug.i(TAG, "ARecognize-->onActivityResult()");
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        if (requestCode == REQUEST_CODE_BIZ_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Debug.i(TAG, "ARecognize-->onCreateDialog()-->" + id);

        Dialog ret = null;

        // Ids match the handler's outcome codes. Each dialog except 5 has a single OK button that
        // finishes with RESULT_RECOG_FAILED.
        switch (id) {
            case -2:
                ret = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_fail);
                break;
            case 2:
                ret = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_small);
                break;
            case 4:
                ret = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_invalid_language);
                break;
            case 5:
                AlertDialog.Builder builder = new AlertDialog.Builder(BARecognize.this);
                builder.setTitle(R.string.reco_dialog_title);
                // Not cancelable, so the user must choose. "Continue" clears both the pause and
                // stop flags; "back" clears pause and sets stop.
                builder.setMessage(R.string.reco_dialog_blur_msg)
            	        .setCancelable(false)
            	        .setPositiveButton(BARecognize.this.getString(R.string.reco_dialog_blur_continue), new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog, int id) {
            	            	mOcrEngine.setPause(false);
         	                   mOcrEngine.setStop(false);
            	            }
            	        })
            	        .setNegativeButton(BARecognize.this.getString(R.string.reco_dialog_blur_back), new DialogInterface.OnClickListener() { 
            	            public void onClick(DialogInterface dialog, int id) {
            	            	mOcrEngine.setPause(false);
         	                   mOcrEngine.setStop(true);
            	            }
            	        });
               	AlertDialog alert = builder.create();
               	ret = alert;
                break;
            default:
                ret = super.onCreateDialog(id);
                break;
        }

        return ret;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        Debug.i(TAG, "ARecognize-->onPrepareDialog()-->" + mNeedShowDialogId);

        // Clearing the pending id here stops onPostResume from showing the same dialog again after
        // a later resume.
        mNeedShowDialogId = 1;

        Debug.i(TAG, "ARecognize-->onPrepareDialog()-->" + mNeedShowDialogId);
        super.onPrepareDialog(id, dialog);
    }

    /**
     *功能：建立提示用户识别结果的对话框;
     *输入：标题id和消息id
     *输出：用户识别结果的对话框;
     */
    private Dialog showOcrRetDialog(int titleId, int textId) {
        // Builds white, centered message text inside a full-width frame, used as the dialog's
        // custom view.
        TextView t = new TextView(this);
        t.setTextColor(Color.WHITE);
        t.setGravity(Gravity.CENTER);
        FrameLayout l = new FrameLayout(this);
        l.addView(t, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        t.setText(textId);
        AlertDialog alert = dialogCreate(titleId);
        alert.setView(l);
        return alert;
    }

    /**
     *功能：建立提示用户识别结果的对话框,窗口与监听器;
     *输入：标题id
     *输出：用户识别结果的对话框;
     */
    private AlertDialog dialogCreate(int titleId) {
        // The OK button is the only way out of these dialogs, and it ends the activity as a failed
        // recognition.
        return new AlertDialog.Builder(this).setTitle(titleId).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setResult(RESULT_RECOG_FAILED);
                finish();
            }
        }).create();
    }

    /**
     * Runs on the worker thread started in onCreate. The single branch recognizes one image; the
     * multi branch opens the engine once and loops over all images.
     */
    @Override
    public void run() {
        Debug.i(TAG, "ARecognize-->run()");

        //取当前语言环境
        PreferencesBCR.setRecogDone(BARecognize.this, false);
        // 0 means no OCR language has been saved yet. It is derived from the default locale and
        // persisted: any "en" locale gives 1, zh-CN gives 2, zh-TW gives 21. Other locales leave 0
        // and save nothing.
        int language = BcrPreference.getOcrLang(this);
        if (language == 0) {
            Locale locale = Locale.getDefault();
            if ("en".equals(String.format("%s", locale.getLanguage()))) {
                Setting.setOcrLanguage(1);
                BcrPreference.saveOcrLang(this, 1);
                language = 1;
            } else if ("zh-CN".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
                Setting.setOcrLanguage(2);
                BcrPreference.saveOcrLang(this, 2);
                language = 2;
            } else if ("zh-TW".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry()))) {
                Setting.setOcrLanguage(21);
                BcrPreference.saveOcrLang(this, 21);
                language = 21;
            }
        }
        // The dictionary language is read separately and passed unchanged to every recognize call.
        int dicLew = BcrPreference.getKeyLang(this);

        System.out.println("ocrLanguage!!!!=" + language);
        System.out.println("keyLanguage!!!!=" + dicLew);

        int OcrRet = 0;

        switch (mThreadId) {
            case THREAD_ID_RECOG:
                // Reset first, so this instance's work runs once.
                mThreadId = THREAD_ID_NONE;
                Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG");
                // A fresh engine is used for this run; the finally block below releases it and
                // nulls the field on every exit path.
                mOcrEngine = new BOcrEngine(getBaseContext());
                try {
                    BBizcard bizcard = new BBizcard(this);
                    // With no source path the image bytes are read from imagePath and the image
                    // counts as a camera capture, so failure paths delete it.
                    if ((imagePath != null) && (srcimgPath.equals("")))
                        fromCamera = true;
                    if (fromCamera) {
                        byte[] buffer = FileUtil.getBytesFromFile(new File(imagePath));
                        OcrRet = mOcrEngine.recognize(buffer, language, dicLew, (BcrPreference.getSetdim(this)), bizcard, mOcrHandler, "no_need", imagePath);
                    } else {
                        OcrRet = mOcrEngine.recognize(language, dicLew, (BcrPreference.getSetdim(this)), bizcard, mOcrHandler, "no_need", srcimgPath);
                    }
                    Debug.i(TAG, "ARecognize-->OcrRet=" + OcrRet);
                    // 100 and 200 go straight to the handler. The break leaves the switch, but the
                    // finally block still releases the engine.
                    if (100 == OcrRet) {
                        mOcrHandler.sendEmptyMessage(100);
                        break;
                    }
                    if (200 == OcrRet) {
                        mOcrHandler.sendEmptyMessage(200);
                        break;
                    }
                    // Only 1 counts as success here, and a cancelled engine is checked first so a
                    // cancelled run is not stored.
                    if (OcrRet == 1) {
                        if (mOcrEngine.isCancel()) {
                            mOcrHandler.sendEmptyMessage(-1);
                            break;
                        }
                        // Type 1 marks the user's own card and 2 the "isCC" case; otherwise the
                        // type keeps whatever BBizcard set.
                        if (isMyCard)
                            bizcard.type = 1;
                        else if (getIntent().getBooleanExtra("isCC", false))
                            bizcard.type = 2;
                        // The card image comes from the engine's static ocrImagePath, not from
                        // imagePath, and the thumbnail is built from that file.
                        bizcard.imagePath = (BOcrEngine.ocrImagePath);
                        bizcard.icon = mImageView.getIconByte(bizcard.imagePath);
                        bizcard.imageDegrees = imageDegrees;
                        bizcard.fields.size();
                        // addBizcard returns the new row id; -1 means the insert failed and is
                        // reported as -2.
                        bizcard.id = BizcardManager.get(this).addBizcard(bizcard);
                        if (bizcard.id != -1) {//数据库插入成功
                            PreferencesBCR.setRecogDone(this, true);// 识别成功
                            // Reloads the stored card by id in doInBackground. onPostExecute
                            // passes it to the edit screen through the static BBizcardCache rather
                            // than as an extra; the edit result comes back in onActivityResult.
                            new AsyncTask<Void, Void, Void>() {
                                private BBizcard card = null;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    card = BizcardManager.get(BARecognize.this).getBizcardById(bizcard.id + "");
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    Intent aBizcardEdit = new Intent(BARecognize.this, BABizcardEdit.class);
                                    BBizcardCache.setBizcard(card);
                                    aBizcardEdit.putExtra("isNewBiz", true);
                                    aBizcardEdit.putExtra("isCC", getIntent().getBooleanExtra("isCC", false));
                                    aBizcardEdit.putExtra("contactId", getIntent().getLongExtra("contactId", -1));
                                    startActivityForResult(aBizcardEdit, REQUEST_CODE_BIZ_EDIT);
                                }
                            }.execute(null, null);

                        } else {
                            mOcrHandler.sendEmptyMessage(-2);
                        }
                    } else {
                        // Any other code is recorded with addAction and forwarded as is; the
                        // handler maps 0, 2, 3, 4 and 5, and ignores codes it has no case for.
                        addAction(1091, null);
                        mOcrHandler.sendEmptyMessage(OcrRet);
                    }
                } catch (IOException e) {
                    Debug.e("", e);
                    mOcrHandler.sendEmptyMessage(-2);
                }catch (OutOfMemoryError e) {
                    Debug.e("", e);
                    mOcrHandler.sendEmptyMessage(-2);
                } finally {
                    mOcrEngine.finalize();
                    mOcrEngine = null;
                }
                break;
            case THREAD_ID_RECOG_MULTI:
                mThreadId = THREAD_ID_NONE;
                Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG_MULTI");
                int rtn = 0;
                // With nothing to recognize the activity just finishes, with no message and no
                // result set.
                if (imagesName == null || imagesName.size() <= 0) {
                    Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG_MULTI-->imagesName is empty");
                    finish();
                    return;
                }
                ArrayList<String> bizIds = new ArrayList<String>();
                mOcrEngine = new BOcrEngine(getBaseContext());

                // Collapses language ranges for the multi engine: 30 to 39 becomes 3 and 20 to 29
                // becomes 2. For example, 21 (zh-TW) becomes 2, and 1 and 2 pass through.
                if (language > 29 && language < 40) {
                    language = 3;
                }
                if (language > 19 && language < 30) {
                    language = 2;
                }
                if (mOcrEngine.checkOcrLanguage(language)) {
                    // 引擎启动结果与后面每张名片的识别结果共用同一个返回值
                    rtn = mOcrEngine.startBCR(new StringBuilder(String.valueOf(App.getAppLibPath())).append("/ScanBcr_mob.cfg").
                            toString(), App.getAppLibPath(), language);

                    // The engine is closed before forwarding 100 or 200, since the shared close at
                    // the end is skipped by the break.
                    if (100 == rtn) {
                        mOcrEngine.closeBCR();
                        mOcrEngine.finalize();
                        mOcrEngine = null;
                        mOcrHandler.sendEmptyMessage(100);
                        break;
                    }
                    if (200 == rtn) {
                        mOcrEngine.closeBCR();//关释放资源
                        mOcrEngine.finalize();
                        mOcrEngine = null;
                        mOcrHandler.sendEmptyMessage(200);
                        break;
                    }
                    // Each image first posts its path and 1-based index, then after recognition
                    // posts the finished count. With 3 images the bar goes 1, 2, 3.
                    if (rtn == 1) {//成功
                        int index = 1;
                        for (int i = 0; i < imagesName.size(); i++) {
                            imagePath = App.getImagePath(imagesName.get(i));
                            // When the source list is present it must be at least as long as
                            // imagesName. When it is null, srcimgPath keeps its earlier value (""
                            // by default), so bytes are read from imagePath.
                            if (SrcimagesName != null && SrcimagesName.size() > 0)
                                srcimgPath = SrcimagesName.get(i);
                            Message msg = new Message();
                            msg.what = HANDLER_TYPE_UPDATE_IMAGE;
                            msg.obj = imagePath;
                            msg.arg1 = index;
                            mOcrHandler.sendMessage(msg);
                            Debug.i(TAG, "##############HANDLER_TYPE_UPDATE_IMAGE=" + HANDLER_TYPE_UPDATE_IMAGE);
                            BBizcard bizcard = new BBizcard(this);
                            if ((imagePath != null) && (srcimgPath.equals(""))) {
                                File f = new File(imagePath);
                                byte[] buffer;
                                try {
                                    buffer = FileUtil.getBytesFromFile(f);
                                    rtn = mOcrEngine.recognizeMultiple(buffer, language, dicLew, false, bizcard, mOcrHandler, "no_need", imagePath);
                                } catch (IOException e) {
                                    rtn = -2;
                                }
                            } else {
                                rtn = mOcrEngine.recognizeMultiple(language, dicLew, false, bizcard, mOcrHandler, "no_need", srcimgPath);
                            }
                            Message m = new Message();
                            m.what = HANDLER_TYPE_UPDATE_PROCESS;
                            index++;
                            m.arg1 = index - 1;
                            mOcrHandler.sendMessage(m);
                            Debug.i(TAG, "##############ret=" + rtn);
                            // -1 and 4 abort the batch: every card stored so far in this loop is
                            // deleted before leaving the loop.
                            if (rtn == -1) {
                                if (bizIds.size() > 0) {
                                    BizcardManager.get(BARecognize.this).batchDelBizcard(bizIds);
                                }
                                break;
                            }
                            if (rtn == 4) {
                                if (bizIds.size() > 0) {
                                    BizcardManager.get(BARecognize.this).batchDelBizcard(bizIds);
                                }
                                break;
                            }
                            // Only codes 1, 2 and 3 store a card; any other code skips this image.
                            if (rtn != 1 && rtn != 2 && rtn != 3) {
                                continue;
                            }
                            bizcard.imagePath = (BOcrEngine.ocrImagePath);
                            bizcard.icon = mImageView.getIconByte(bizcard.imagePath);
                            // Ids are kept as strings so they can be batch-deleted or passed to
                            // the multi edit screen.
                            long id = BizcardManager.get(BARecognize.this).addBizcard(bizcard);
                            bizIds.add(id + "");
                        }
                    }
                    if (rtn != 0 || rtn != -1) {
                        // A cancelled engine ends with -1 whatever the last code was, and the
                        // stored cards are not deleted on this path.
                        if (mOcrEngine.isCancel()) {
                            mOcrHandler.sendEmptyMessage(-1);
                            break;
                        }
                        // The outcome is decided by the code of the last image processed. For
                        // example, [1, 1, -2] deletes the two stored cards and posts -2, while
                        // [-2, -2, 1] opens the edit screen with one card.
                        switch (rtn) {
                            case -2:
                                addAction(1091, null);
                                if (bizIds.size() > 0) {
                                    BizcardManager.get(BARecognize.this).batchDelBizcard(bizIds);
                                }
                                mOcrHandler.sendEmptyMessage(-2);
                                break;
                            case 1:
                            case 2:
                            case 3:
                                // On success the ids and image names go to the multi edit screen,
                                // whose result returns through onActivityResult.
                                PreferencesBCR.setRecogDone(this, true);
                                Intent aMultiBizcardEdit = new Intent(this, BAMultiBizcardEdit.class);
                                aMultiBizcardEdit.putExtra("isNewBiz", true);
                                aMultiBizcardEdit.putStringArrayListExtra("bizIds", bizIds);
                                aMultiBizcardEdit.putStringArrayListExtra("imagesName", imagesName);
                                startActivityForResult(aMultiBizcardEdit, REQUEST_CODE_BIZ_EDIT);
                                break;
                            case 4:
                                mOcrHandler.sendEmptyMessage(4);
                                break;
                            default:
                                break;
                        }
                    }
                    // Closes and releases the engine after the outcome has been dispatched, so
                    // later engine calls in this branch would find mOcrEngine null.
                    mOcrEngine.closeBCR();
                    mOcrEngine.finalize();
                    mOcrEngine = null;
                } else {
                    // startBCR was never called on this path, so only finalize is needed before
                    // reporting code 4.
                    mOcrEngine.finalize();
                    mOcrEngine = null;
                    mOcrHandler.sendEmptyMessage(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image, writes it as a JPEG at quality 50 under images_ocr with a new name ending
     * "_2", and returns that path. The path is returned even when writing failed, and the decoded
     * bitmap is recycled either way.
     */
    public String CompressionJpg(String imagePath) {
        String path = null;
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        String basePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/";

        String imageName = FileUtil.newImageName();
        imageName = imageName + "_2";

        path = basePath + imageName;

        File f = new File(basePath);

        if (!f.exists())

            f.mkdirs();

        OutputStream outStream = null;

        try {

            outStream = new FileOutputStream(path);

            // 以JPEG格式、50%的质量压缩保存
            bm.compress(Bitmap.CompressFormat.JPEG, 50, outStream);

            outStream.flush();

            outStream.close();

        } catch (FileNotFoundException e) {
            Debug.e("bitmap", e);
        } catch (IOException e) {
            Debug.e("bitmap", e);
        } finally {
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();//释放原图
            }
        }
        return path;

    }

    /**
     * Single mode rotates the bar layout from 0 to -90 degrees about its center over 3 ms; hiding
     * and then re-showing the views applies the animation. Multi mode switches to the horizontal
     * bar with max set to the image count and sets mThreadId, which run() needs before the thread
     * starts.
     */
    public void RecognizeBarVertical() {
        if (mRecoType == RECO_TYPE_SINGLE) {
            recognize_bar_layout.setVisibility(View.GONE);
            mRecognizeBar.setVisibility(View.GONE);
            RotateAnimation rAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rAnimation.setDuration(3);// 动画的执行时间
            rAnimation.setFillAfter(true);// 如果不加，动画结束后控件就会自动回到原来的位置
            // 启动动画
            recognize_bar_layout.setAnimation(rAnimation);
            rAnimation.startNow();
            recognize_bar_layout.setVisibility(View.VISIBLE);
            mRecognizeBar.setVisibility(View.VISIBLE);
        } else {
            mulit_layout.setVisibility(View.VISIBLE);
            mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar_h);
            mRecognizeBar.setVisibility(View.VISIBLE);
            mRecognizeBar.setMax(imagesName.size());
            mRecognizeBar.setProgress(0);
            mThreadId = THREAD_ID_RECOG_MULTI;
            mulit_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of RecognizeBarVertical: single mode rotates from -90 back to 0 and also animates the
     * bar itself. Multi mode prepares the horizontal bar and selects the multi worker in the same
     * way.
     */
    public void RecognizeBarHorizontal() {
        if (mRecoType == RECO_TYPE_SINGLE) {
            recognize_bar_layout.setVisibility(View.GONE);
            mRecognizeBar.setVisibility(View.GONE);
            RotateAnimation rAnimation = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rAnimation.setDuration(3);// 动画的执行时间
            rAnimation.setFillAfter(true);// 如果不加，动画结束后控件就会自动回到原来的位置
            // 启动动画
            recognize_bar_layout.setAnimation(rAnimation);
            mRecognizeBar.setAnimation(rAnimation);
            rAnimation.startNow();
            recognize_bar_layout.setVisibility(View.VISIBLE);
            mRecognizeBar.setVisibility(View.VISIBLE);
        } else {
            mulit_layout.setVisibility(View.VISIBLE);
            mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar_h);
            mRecognizeBar.setVisibility(View.VISIBLE);
            mRecognizeBar.setMax(imagesName.size());
            mRecognizeBar.setProgress(0);
            mThreadId = THREAD_ID_RECOG_MULTI;
            mulit_layout.setVisibility(View.VISIBLE);
        }
    }

}
