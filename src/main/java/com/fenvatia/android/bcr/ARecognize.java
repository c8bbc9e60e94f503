/*
 * Runs OCR on one or several business-card images on a worker thread, saves each result through
 * BizcardManager and then opens an editor activity for the new record or records. onCreate reads
 * the intent extras, picks single or multi mode, sets up the progress bar and starts run() on a
 * new thread. run() drives OcrEngine and reports each outcome as a message code to mOcrHandler.
 * The handler runs on the thread that built the activity; it updates the preview and progress,
 * shows dialogs, deletes camera images and finishes with result 104. Dialogs requested while the
 * activity is not resumed are parked in mNeedShowDialogId and shown in onPostResume.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.engine.OcrEngine;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.views.RecoImageView;
import com.fenvatia.android.bcr.vo.Bizcard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import scan.bcr.ch.R;

public class ARecognize extends BaseActivity implements Runnable {

	private static final String TAG = "ARecognize";
	
	/**
	 * Mode selectors for run(): onCreate sets RECOG or RECOG_MULTI before starting the thread, and
	 * run() puts NONE back as soon as it enters a branch, so a later call of run() finds nothing
	 * to do.
	 */
	private static final int THREAD_ID_NONE         = 0x00;
	private static final int THREAD_ID_RECOG        = 0x01;
	private static final int THREAD_ID_RECOG_MULTI  = 0x02;
	
	/**
	 * Handler codes for preview and progress updates. As decimals they are 101 and 102, outside
	 * the result codes -2 to 6 that the same handler switch also receives.
	 */
	private static final int HANDLER_TYPE_UPDATE_IMAGE = 0x65;
	private static final int HANDLER_TYPE_UPDATE_PROCESS = 0x66;
	
	private ProgressBar mRecognizeBar;
	private TextView mRecogCancel;
	private RecoImageView mImageView;
	private OcrEngine mOcrEngine;
	
	private ArrayList<String> imagesName;
	private String imagePath;
	
	public static final int RECO_TYPE_SINGLE = 1;
	public static final int RECO_TYPE_MULTI  = 2;
	
	private int mRecoType;
	
	/**
	 * Static, so the value belongs to the class rather than to one activity instance.
	 */
	private static int mThreadId;
	/**
	 * Holds the id of a dialog requested while not resumed. RECO_TYPE_SINGLE (1) doubles as
	 * "nothing pending", which works because 1 is not among the dialog ids -2, 2, 4 and 5 handled
	 * in onCreateDialog.
	 */
	private int mNeedShowDialogId = RECO_TYPE_SINGLE;
	private boolean isResumed = false;
	private boolean fromCamera = false;
	private boolean isMyCard = false;
	private TextView indexText;
	/**
	 * Screen height in pixels, used to size the preview as height*4/3 by height. With integer math
	 * a height of 1280 gives 5120/3 = 1706 by 1280.
	 */
	private int height = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Debug.i(TAG, "ARecognize-->onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_recognize);
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        // The flag is set just before an editor is launched. A new instance that finds it set
        // closes at once instead of recognizing again, and onDestroy clears it.
        if(PreferencesBCR.isRecogDone(this)){
        	Debug.e("isRecoDone = true");
        	finish();
        	return;
        }
        mRecoType = getIntent().getIntExtra("recoType", RECO_TYPE_SINGLE);
        imagesName = getIntent().getStringArrayListExtra("imagesName");
        fromCamera = getIntent().getBooleanExtra("fromCamera", false);
        isMyCard = getIntent().getBooleanExtra("isMyCard", false);
        Debug.i(TAG, "ARecognize-->onCreate()-->mRecoType=" + mRecoType + ";imagesName=" + imagesName);
        mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar);
        mImageView = (RecoImageView) findViewById(R.id.reco_bizcard_image);
        indexText = (TextView) findViewById(R.id.reco_i);
        mRecogCancel = (TextView) findViewById(R.id.recog_cancel);
        // Multi mode uses the second progress bar, with its maximum equal to the image count. Each
        // UPDATE_PROCESS message sets progress to the 1-based index just done, so three images
        // step through 1, 2 and 3.
        if (mRecoType == RECO_TYPE_MULTI) {
        	mRecognizeBar = (ProgressBar) findViewById(R.id.reco_recognize_bar_h);
        	mRecognizeBar.setVisibility(View.VISIBLE);
        	mRecognizeBar.setMax(imagesName.size());
        	mRecognizeBar.setProgress(0);
        	mThreadId = THREAD_ID_RECOG_MULTI;
        } else {
        	mRecognizeBar = (ProgressBar)findViewById(R.id.reco_recognize_bar);
        	mRecognizeBar.setVisibility(View.VISIBLE);
    		mThreadId = THREAD_ID_RECOG;
    		// Single mode reads only the first name, so imagesName must hold at least one entry
    		// here.
    		imagePath = App.getImagePath(imagesName.get(0));
            mImageView.setImagePath(imagePath,height * 4/3,height);
            indexText.setText("");
        }
        // Started only after mThreadId, imagePath and the views are set, because run() reads all
        // of them.
        new Thread(this).start();
        mRecognizeBar.setVisibility(View.VISIBLE);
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
	}
	
	@Override
	protected void onPostResume() {
		isResumed = true;
		// A dialog parked while paused is shown here. onPrepareDialog then resets the pending id,
		// so each parked dialog is shown once.
		if (mNeedShowDialogId != RECO_TYPE_SINGLE) {
	         showDialog(mNeedShowDialogId);	
		}
		Debug.i(TAG, "ARecognize-->onPostResume()-->mNeedShowDialogId=" + mNeedShowDialogId 
				+ "-->isResumed=" + isResumed);
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		isResumed = false;
		Debug.i(TAG, "ARecognize-->onPause()-->isResumed=" + isResumed);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Debug.i(TAG, "ARecognize-->onStop()");	
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Debug.i(TAG, "ARecognize-->onDestroy()");			
		// Cleared here so the check in onCreate does not close the next launch.
		PreferencesBCR.setRecogDone(this, false);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Debug.i(TAG, "ARecognize-->onKeyDown()-->KeyEvent.KEYCODE_BACK");
				// Copied into a local because the worker thread sets mOcrEngine to null when it
				// finishes. Pause is cleared before stop is set and doCancel is called, so a
				// paused engine is not left waiting.
				OcrEngine engine = mOcrEngine;
				if (engine != null) {
					engine.setPause(false);
					engine.setStop(true);
					engine.doCancel();
				}
			// Sets result 104, the same code the failure paths use, and swaps the progress views
			// for the cancel label. Returning false does not finish the activity here.
			setResult(104);
			mRecogCancel.setVisibility(View.VISIBLE);
			mRecognizeBar.setVisibility(View.GONE);
			indexText.setVisibility(View.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, "ARecognize-->onActivityResult()");
		// Forwards the editor's result code, plus its data when there is any, as this activity's
		// own result, then closes.
		if (data != null) {
			setResult(resultCode,data);
		} else {
			setResult(resultCode);
		}		
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Debug.i(TAG, "ARecognize-->onCreateDialog()-->" + id);
		Dialog dialog = null;
		AlertDialog.Builder blurDialog;
		// Maps handler codes to dialogs: -2, 2 and 4 get a message with a single OK button. Code 5
		// gets a two-button dialog that cannot be cancelled.
		switch (id) {
		case -2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_fail);
			break;
		case 2:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_small);
			break;
		case 4:
			dialog = showOcrRetDialog(R.string.reco_dialog_title, R.string.reco_dialog_invalid_language);
			break;
		case 5:
			blurDialog = new AlertDialog.Builder(this);
			blurDialog.setTitle(R.string.reco_dialog_title);
			blurDialog
					.setMessage(R.string.reco_dialog_blur_msg)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.reco_dialog_blur_continue),
							new DialogInterface.OnClickListener() {
								// Both buttons clear the pause flag so the engine can go on; they
								// differ only in whether the stop flag is set.
								public void onClick(DialogInterface dialog, int id) {
									mOcrEngine.setPause(false);
									mOcrEngine.setStop(false);
								}
							})
					.setNegativeButton(getString(R.string.reco_dialog_blur_back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mOcrEngine.setPause(false);
									mOcrEngine.setStop(true);
								}
							});
			dialog = blurDialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Debug.i(TAG, "ARecognize-->onPrepareDialog()-->" + mNeedShowDialogId);
		// Marks the pending dialog as consumed, so onPostResume will not show it again.
		mNeedShowDialogId = RECO_TYPE_SINGLE;
		Debug.i(TAG, "ARecognize-->onPrepareDialog()-->" + mNeedShowDialogId);
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Wraps the message in a centered white TextView inside a full-width frame. The OK button
	 * built by dialogCreate ends the activity with result 104.
	 */
	private AlertDialog showOcrRetDialog(int title, int body) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(body);
		AlertDialog alert = dialogCreate(title);
		alert.setView(frame);
		return alert;
	}

	private AlertDialog dialogCreate(int title) {
		return new AlertDialog.Builder(this).setTitle(title).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(104);
						finish();
					}
				}).create();
	}
	
	@Override
	public void run() {
		Debug.i(TAG, "ARecognize-->run()");
		int OcrRet = 0;
		// Cleared at the start, so only a run that reaches an editor leaves the flag set.
		PreferencesBCR.setRecogDone(this, false);
		switch (mThreadId) {
		case THREAD_ID_RECOG:
			mThreadId = THREAD_ID_NONE;
			Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG");
			mOcrEngine = new OcrEngine();	
			try {
				File file = new File(imagePath);				
				byte[] imgBuffer = FileUtil.getBytesFromFile(file);				
				Bizcard bizcard = new Bizcard();
				// mOcrHandler is handed to the engine as well as used by this method.
				OcrRet = mOcrEngine.recognize(imgBuffer,
						Setting.getOcrLanguage(), Setting.getKeyLanguage(),
						Setting.isBlurDetectionOn(), bizcard, mOcrHandler,"no_need");
				
				Debug.i(TAG, "ARecognize-->OcrRet="+OcrRet);
				// A result of 1 leads to saving. Even then, a cancel recorded by the engine sends
				// -1 instead.
				if(OcrRet == 1){
					if (mOcrEngine.isCancel()) {
						mOcrHandler.sendEmptyMessage(-1);
						return;
					}
					// Type 1 when the card is the user's own, 2 when the isCC extra is set,
					// otherwise whatever Bizcard starts with.
					if (isMyCard) {
						bizcard.type = 1;
					}else if (getIntent().getBooleanExtra("isCC", false)) {
						bizcard.type = 2;
					}
					bizcard.imagePath = imagePath;
					// The stored icon comes from the image currently shown in the preview view.
					bizcard.icon = mImageView.getIconByte();
					
					// An id of -1 from addBizcard is treated as a failed save and reported as -2.
					bizcard.id = BizcardManager.get(this).addBizcard(bizcard);
					if(bizcard.id != -1){
						// Set before the editor starts, so an instance created while this flow is
						// still open finishes at once in onCreate.
						PreferencesBCR.setRecogDone(this, true);
						Intent aBizcardEdit = new Intent(this, ABizcardEdit.class);
						aBizcardEdit.putExtra("isNewBiz", true);
						aBizcardEdit.putExtra("bizId", String.valueOf(bizcard.id));
						aBizcardEdit.putExtra("isCC", getIntent().getBooleanExtra("isCC", false));
						aBizcardEdit.putExtra("contactId", getIntent().getLongExtra("contactId", -1L));
						startActivityForResult(aBizcardEdit, 102);
					}else {
						mOcrHandler.sendEmptyMessage(-2);
					}
				}else {
					
					addAction(1089, null);
					addAction(1091, null);
					// Any result other than 1 is passed on unchanged as the handler's message
					// code.
					mOcrHandler.sendEmptyMessage(OcrRet);
				}
			} catch (IOException e) {
				Debug.e("", e);
				mOcrHandler.sendEmptyMessage(-2);
			}catch(java.lang.OutOfMemoryError e){
				Debug.e("", e);
				mOcrHandler.sendEmptyMessage(-2);
			} finally {
				// Runs on every outcome. The field is nulled afterwards, so a Back press after
				// this point skips the engine calls.
				mOcrEngine.finalize();
				mOcrEngine = null;
			}
			break;
		case THREAD_ID_RECOG_MULTI: {
			mThreadId = THREAD_ID_NONE;
			Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG_MULTI");
			// With no images there is nothing to recognize, so the activity just closes.
			if (imagesName == null || imagesName.size() <= 0) {
				Debug.i(TAG, "ARecognize-->run()-->THREAD_ID_RECOG_MULTI-->imagesName is empty");
				finish();
				break;
			}
			// Ids saved during this batch, kept so a cancel, an invalid-language result or an
			// exception can delete the whole partial batch.
			ArrayList<String> bizIds = new ArrayList<String>();
			try{
				mOcrEngine = new OcrEngine();
				
				int nOcrLanguage = Setting.getOcrLanguage();
	
	            //init for multi recognize, this will only call once for recognize mutiltime
				if(mOcrEngine.startBCR(App.getAppPath()+"/ScanBcr_mob_ch.cfg", App.getAppPath(), nOcrLanguage)){
					int index = 1;
					for(String imageName:imagesName){
						imagePath = App.getImagePath(imageName);
						// Each image is announced with its path and 1-based index before
						// recognition, and its progress is posted after. For the second of three
						// images both messages carry arg1 = 2.
						Message msg = new Message();
						msg.what = HANDLER_TYPE_UPDATE_IMAGE;
						msg.obj = imagePath;
						msg.arg1 = index;
						mOcrHandler.sendMessage(msg);
		
						File file = new File(imagePath);				
						byte[] imgBuffer = FileUtil.getBytesFromFile(file);			
						Bizcard bizcard = new Bizcard();
		
						OcrRet = mOcrEngine.recognizeMulti(imgBuffer,
								nOcrLanguage, Setting.getKeyLanguage(),
								Setting.isBlurDetectionOn(), bizcard, mOcrHandler,"no_need");
						msg = new Message();
						msg.what = HANDLER_TYPE_UPDATE_PROCESS;
						msg.arg1 = index++;
		
						mOcrHandler.sendMessage(msg);
		
						// A result of -1 or 4 stops the loop and deletes every card already saved
						// in this batch.
						if(OcrRet == -1){//cancel
							if(bizIds.size() > 0)
								BizcardManager.get(this).batchDelBizcard(bizIds);
							break;
						}
						if(OcrRet == 4) {
							if(bizIds.size() > 0)
								BizcardManager.get(this).batchDelBizcard(bizIds);
							break;
						}
						
						if(OcrRet != 4) {
							// Any other result still saves the card with its image path and
							// preview icon, and records the id.
							bizcard.imagePath = imagePath;
							bizcard.icon = mImageView.getIconByte();
							long id = BizcardManager.get(this).addBizcard(bizcard);
							bizIds.add(String.valueOf(id));
						}
					}
					
					if((OcrRet != 0) || (OcrRet != -1)){
						// A cancel recorded by the engine sends -1 and releases the engine before
						// the results are handled.
						if(mOcrEngine.isCancel()){
							mOcrHandler.sendEmptyMessage(-1);
							mOcrEngine.closeBCR();
							mOcrEngine.finalize();
							mOcrEngine = null;
							break;
						}
		
						// Only the last image's result decides what happens next: 1 to 3 open the
						// multi editor with all saved ids and names, while 0, -1, -2 and 4 are
						// passed to the handler.
						switch (OcrRet) {
						case 1:
						case 2:
						case 3:
							PreferencesBCR.setRecogDone(this, true);
							Intent aMultiBizcardEdit = new Intent(this, AMultiBizcardEdit.class);
							aMultiBizcardEdit.putExtra("isNewBiz", true);
							aMultiBizcardEdit.putStringArrayListExtra("bizIds", bizIds);
							aMultiBizcardEdit.putStringArrayListExtra("imagesName", imagesName);
							startActivityForResult(aMultiBizcardEdit, 102);
							break;
						case 4:
							mOcrHandler.sendEmptyMessage(OcrRet);
							break;
						case 0:
						case -1:
						case -2:
							mOcrHandler.sendEmptyMessage(OcrRet);
							break;
						default:
							break;
						}
					}
					mOcrEngine.closeBCR();
					mOcrEngine.finalize();
					mOcrEngine = null;
				}else {
					mOcrHandler.sendEmptyMessage(-2);
				}
			}catch(Exception e){
				Debug.e("", e);	
				if(bizIds.size() > 0)
					BizcardManager.get(this).batchDelBizcard(bizIds);
				if(mOcrEngine != null){
					mOcrEngine.closeBCR();
					mOcrEngine.finalize();
					mOcrEngine = null;
				}
				mOcrHandler.sendEmptyMessage(-2);
			}
			break;
		}
		default:
			break;
		}
	}
	
    /**
     * Built with the no-argument Handler constructor during field setup, so messages from the
     * worker are handled on the thread that created the activity.
     */
    private Handler mOcrHandler = new Handler() {
        public void handleMessage(Message msg) {
        	Debug.i(TAG, "ARecognize-->handleMessage()-->OcrRet=" + msg.what);
        	Debug.i(TAG, "ARecognize-->handleMessage()-->isFinishing()=" + isFinishing() 
        			+ ";isRestricted()=" + isRestricted() 
        			+ ";isResumed=" +isResumed);
        	String path = null;
        	int angle = 0;
        	Rect rect = null;
            switch (msg.what) {
	            // A camera photo is deleted before the dialog appears. The dialog is shown at once
	            // only while resumed; otherwise it is parked for onPostResume.
	            case 4:
	            	if(fromCamera){
		            	FileUtil.deleteFile(imagePath);
	            	}
	            	if(isResumed)
	            		showDialog(4);
	            	else {
						mNeedShowDialogId = 4;
					}
	            	break;
	            case 2:
	            	if(fromCamera){
		            	FileUtil.deleteFile(imagePath);
	            	}
	            	if(isResumed)
	            		showDialog(msg.what);
	            	else
						mNeedShowDialogId = msg.what;
	            	break;
	            // Code 3 shows a toast instead of a dialog, then closes. The toast text differs
	            // depending on whether the image came from the camera.
	            case 3:
	            	if(fromCamera){
	            		FileUtil.deleteFile(imagePath);
	            		Toast.makeText(ARecognize.this, R.string.reco_dialog_blur_2, Toast.LENGTH_SHORT).show();
	            	}else {
	            		Toast.makeText(ARecognize.this, R.string.reco_dialog_blur_1, Toast.LENGTH_SHORT).show();
					}
	            	setResult(104);
					finish();
	            	break;
	            case 5:
	            	if(isResumed)
            			showDialog(msg.what);
	            	else {
						mNeedShowDialogId = msg.what;
					}
	            	break;
	            case -2:
	            	if(fromCamera){
		            	FileUtil.deleteFile(imagePath);
		            	// For camera images every file in the batch is deleted, not only the
		            	// current one.
		            	for(String imageName : imagesName){
		 					FileUtil.deleteFile(App.getImagePath(imageName));
						}
		            	Toast.makeText(ARecognize.this, R.string.reco_dialog_blur_2, Toast.LENGTH_SHORT).show();
	            	}
	            	else{
	            		Toast.makeText(ARecognize.this, R.string.reco_dialog_blur_1, Toast.LENGTH_SHORT).show();
	            	}
	            	setResult(104);
					finish();
					break;
	            case -1:
	            	if(fromCamera){
		            	FileUtil.deleteFile(imagePath);
	            	}
	            	setResult(104);
					finish();
					break;
	            case 0:
	            	if(fromCamera){
		            	FileUtil.deleteFile(imagePath);
	            	}
	            	setResult(104);
					finish();
					break;
	            // arg1 carries an angle and obj carries a Rect, which are applied to the preview
	            // image.
	            case 6:
	            	angle = msg.arg1;
	            	rect = (Rect)msg.obj;
	            	mImageView.setImageAngleCrop(angle,rect);
	            	break;
	            case HANDLER_TYPE_UPDATE_IMAGE:
	            	path = (String)msg.obj;
	            	mImageView.setImagePath(path,height * 4/3,height);
	            	// The counter text is built from the 1-based index and the batch size, for
	            	// example index 2 of 3.
	            	indexText.setText(getString(R.string.reco_i, msg.arg1, imagesName.size()));
	            	break;
	            case HANDLER_TYPE_UPDATE_PROCESS:
	            	mRecognizeBar.setProgress(msg.arg1);
	            	break;
	            default:
	            	break;
            }
            Debug.i(TAG, "ARecognize-->isFinishing()=" + isFinishing() 
            		+ ";isRestricted()=" + isRestricted() 
            		+ ";isResumed=" +isResumed
            		+ ";mNeedShowDialogId=" + mNeedShowDialogId);
            return;
        }
    };
}
