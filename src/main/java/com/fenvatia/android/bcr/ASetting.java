/*
 * Runs the settings screen: initViews looks up each control and wires it to two shared listeners,
 * and initData fills the checkboxes from Setting. Tapping a row flips its checkbox, and the change
 * listener writes that value to Setting and saves it. The OCR language choice, backup and restore
 * each go through managed dialogs keyed by the int IDs below. A restore starts in the file
 * browser, comes back through onActivityResult and then runs doRestore on a background task. On
 * back, the activity returns flags telling the caller whether the UI language changed or a backup
 * was imported.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.Backup;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.unlock.ChooseLockPattern;

import scan.bcr.ch.R;

public class ASetting extends BaseActivity {
    //是否改变了界面语言
    private boolean isModifyUiLang = false;
    //是否导入了备份文件
    private boolean isRestored = false;
    
    /**
     * Managed dialog IDs for showDialog and dismissDialog. onCreateDialog maps 20 and 21 to the
     * progress dialogs built by Backup, so they must stay distinct from DIALOG_ID_SET_OCR_LANG
     * (1).
     */
    private static final int DIALOG_ID_BACKUP_ING = 20;
    
    private static final int DIALOG_ID_RESTORE_ING = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.bcr_setting);
        // initViews must run first because initData calls setChecked on the CheckBox fields it
        // assigns. Listeners are already attached by then, so any initial setChecked that changes
        // the state also fires mLsnOnCheckedChange.
        initViews();
        initData();
        // The banner is added only while Setting reports the app as not unlocked.
        if (!Setting.isUnlock()) {
        	showAd();
        }
    }
    
    @Override
	protected void onPause() {
		// Logs action 1012 with BaseActivity's elapsed time each time the screen pauses, before
		// the superclass pause.
		addAction(1012, String.valueOf(getElapsedTime()));
		super.onPause();
	}

	private void showAd() {
    	LinearLayout layout = (LinearLayout)this.findViewById(R.id.adLayout);
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        adView.loadAd(new AdRequest());
        layout.addView(adView);
        // The ad container routes its clicks to mLsnOnClick, whose adLayout case only logs action
        // 1017.
        layout.setOnClickListener(mLsnOnClick);
    }

    private static final int DIALOG_ID_SET_OCR_LANG = 1;
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	case DIALOG_ID_SET_OCR_LANG:
            AlertDialog.Builder setOcrLang = new AlertDialog.Builder(ASetting.this);
            setOcrLang.setTitle(R.string.set_ocr_lang_title);
            
        	// The preselected row is the index of the stored OCR code in ocrKeyValue. The labels
        	// in R.array.set_ocr_lang and the codes in set_ocr_lang_value must therefore be in the
        	// same order.
        	setOcrLang.setSingleChoiceItems(R.array.set_ocr_lang, getOcrLangIndex(Setting.getOcrLanguage()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, mapped to its stored code; picking row 2 stores
                    // ocrKeyValue[2].
                    Setting.setOcrLanguage(ocrKeyValue[which]);
                    
                    // The key language follows the OCR language: code 21 gives key language 3 and
                    // any other code gives 1. Both values are then written by a single
                    // Setting.save.
                    if(Setting.getOcrLanguage()==21)
                    {
                    	Setting.setKeyLanguage(3);
                    }
                    else
                    {
                    	Setting.setKeyLanguage(1);
                    }
                    Setting.save();
                    // showDialog reuses the dialog built here on later opens, because
                    // onCreateDialog runs once per ID.
                    dismissDialog(DIALOG_ID_SET_OCR_LANG);
                }
            });

            
            // Cancel only closes the dialog and saves nothing.
            setOcrLang.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	      		public void onClick(DialogInterface dialog, int whichButton) {
	      			
	      		}
        	});
        	dialog=setOcrLang.create();
        	break;
    	case DIALOG_ID_BACKUP_ING:
    		dialog=Backup.createBackupDialog(this);
    		break;
    	case DIALOG_ID_RESTORE_ING:
    		dialog=Backup.createRestoreDialog(this);
    		break;
    	default:
    		// Unknown IDs fall back to the Activity's default handling.
    		dialog=super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            	Intent data = new Intent();
                // One result Intent carries whichever flags apply. RESULT_OK is set only when at
                // least one flag is true; otherwise the caller gets the default result.
                if (isModifyUiLang) {
                	data.putExtra("updateUiLang", true);
                	setResult(RESULT_OK, data);
                }
                if (isRestored) {
                	data.putExtra("isRestored", true);
                	setResult(RESULT_OK, data);
                }   
                finish();
                result = false;
            } break;
            default: {
                // Keys other than back get the default handling.
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }
    
    private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
            case R.id.set_ocr_lang_icon: 
            case R.id.set_ocr_lang: {
                showDialog(DIALOG_ID_SET_OCR_LANG);
            } break;
            case R.id.set_sys_camera_area: {
                // A row tap only flips the checkbox; saving happens in mLsnOnCheckedChange, which
                // setChecked triggers when the state changes.
                mSysCamera.setChecked( mSysCamera.isChecked() ? false : true );
            } break;
            case R.id.set_ocr_blur_area: {
            	mBlurDetection.setChecked( mBlurDetection.isChecked() ? false : true );
            } break;
            case R.id.set_invite: {
            	mSetInviteCheck.setChecked( mSetInviteCheck.isChecked() ? false : true );
            } break;
            case R.id.set_password: {
            	setPassword();
            	addAction(1019, null);
            }break;
            case R.id.set_backup: {
            	doBackup();
            	addAction(1020, null);
            }break;
            case R.id.set_restore: {
            	// Opens the file browser limited to .bak and .BAK files. The chosen path comes
            	// back in onActivityResult under request code 108.
            	Intent aFileBrowser = new Intent(ASetting.this, AFileBrowser.class);
            	aFileBrowser.putExtra("suffix", new String[]{"bak","BAK"});
            	startActivityForResult(aFileBrowser, 108);
            	addAction(1021, null);
            }break;
            case R.id.set_buy_code: {
            	Intent aBuy = new Intent(ASetting.this, ABuy.class);
        		startActivity(aBuy);
            }break;
            case R.id.adLayout: {
        		/**系统分析 */
        		ASetting.this.addAction(1017, null);
        	} break;
        	case R.id.set_unlock: {
        		// Builds the tip from the device ID, and also passes the stored license when the
        		// app is already unlocked.
        		RegTip.setreg();
        		String id = Register.getDeviceId();
        		if(Setting.isUnlock()) {
        			RegTip.processSingleTip(ASetting.this, id, Setting.getLicense());
        			
        		}else {
        			RegTip.processSingleTip(ASetting.this, id);
        			
        		}
        		addAction(1023, null);
        	} break;
        }
			
		}
    	
    };

    private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each checkbox writes its own Setting field and saves at once. Action 1018 is logged
            // after the switch for every change these listeners receive.
            switch(buttonView.getId()) {
                case R.id.set_sys_camera: {
                    Setting.setSysCamera(isChecked);
                    Setting.save();
                } break;
                case R.id.set_ocr_blur: {
                	Setting.setBlurDetection(isChecked);
                	Setting.save();
                } break;
                case R.id.set_invite_check: {
                	Setting.setIsInvite(isChecked);
                	Setting.save();
                	break;
                }
            }
            /**系统分析 */
            addAction(1018, null);
        }
    };

    private RelativeLayout mSetOcrLang; // 识别语言
    private RelativeLayout mSysCameraArea; // 系统照相机区块
    private CheckBox mSysCamera; // 系统照相机
    private RelativeLayout mBlurDetectionArea;
    private CheckBox mBlurDetection;
    private TextView mSetPassword;//设置密码
    private TextView mBackup;//备份
    private TextView mRestore;//恢复
    private TextView mBuyCode;//购买注册码
    private TextView mUnlock;//解锁注册
    private RelativeLayout mSetInvite;//输入邀请码
    private CheckBox mSetInviteCheck;//输入邀请码选项
    /**
     * A tap on a row container and a tap on its checkbox both end in mLsnOnCheckedChange, because
     * rows get click listeners and checkboxes get change listeners.
     */
    private void initViews() {
        mSetOcrLang = (RelativeLayout) findViewById(R.id.set_ocr_lang);
        mSysCameraArea = (RelativeLayout) findViewById(R.id.set_sys_camera_area);
        mSysCamera = (CheckBox)findViewById(R.id.set_sys_camera);
        mBlurDetectionArea = (RelativeLayout)findViewById(R.id.set_ocr_blur_area);
        mBlurDetection = (CheckBox)findViewById(R.id.set_ocr_blur);
        mSetPassword = (TextView)findViewById(R.id.set_password);//设置密码
        mBackup = (TextView)findViewById(R.id.set_backup);      //备份
        mRestore = (TextView)findViewById(R.id.set_restore);    //恢复
        mBuyCode = (TextView)findViewById(R.id.set_buy_code);
        mUnlock = (TextView)findViewById(R.id.set_unlock);
        mSetInvite = (RelativeLayout) findViewById(R.id.set_invite);
        mSetInviteCheck = (CheckBox) findViewById(R.id.set_invite_check);

        findViewById(R.id.set_ocr_lang_icon).setOnClickListener(mLsnOnClick);
        mSetOcrLang.setOnClickListener(mLsnOnClick);
        mSysCameraArea.setOnClickListener(mLsnOnClick);
        mSysCamera.setOnCheckedChangeListener(mLsnOnCheckedChange);
        mBlurDetectionArea.setOnClickListener(mLsnOnClick);
        mBlurDetection.setOnCheckedChangeListener(mLsnOnCheckedChange);
        mSetPassword.setOnClickListener(mLsnOnClick);
        mBackup.setOnClickListener(mLsnOnClick);
        mRestore.setOnClickListener(mLsnOnClick);
        mBuyCode.setOnClickListener(mLsnOnClick);
        mUnlock.setOnClickListener(mLsnOnClick);
        mSetInvite.setOnClickListener(mLsnOnClick);
        mSetInviteCheck.setOnCheckedChangeListener(mLsnOnCheckedChange);

    }
    
    private int[] ocrKeyValue;
    private void initData() {
    	// ocrKeyValue must be loaded before the OCR language dialog is built, because
    	// getOcrLangIndex and the choice handler both index into it.
    	ocrKeyValue=getResources().getIntArray(R.array.set_ocr_lang_value);
        mSysCamera.setChecked(Setting.isSysCamera());
        mBlurDetection.setChecked(Setting.isBlurDetectionOn());
        mSetInviteCheck.setChecked(Setting.isInvite());
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Only request 108, the restore file pick, is handled. A cancelled pick does nothing,
            // and a successful one carries the path in the file_path extra.
            case 108: {
                if (resultCode == RESULT_OK) {
                    String filePath = data.getStringExtra("file_path");
                    doRestore(filePath);
                }
            } break;
            default: {
                ;
            }
        }
    }
    
    private void setPassword() {
    	// Without a PIN, ChooseLockPattern opens with action 2. With one, a list is shown where
    	// item 0 opens it with action 4 and any other item with action 3.
    	boolean isPIN = PreferencesBCR.isPIN(this);
    	if (!isPIN) {
 			Intent aChooseLockPattern = new Intent(this, ChooseLockPattern.class);
 			aChooseLockPattern.putExtra("action", 2);
        	startActivity(aChooseLockPattern);
    	 }
    	 else {
    	   AlertDialog.Builder passworddialog = new AlertDialog.Builder(ASetting.this);
    	   passworddialog.setTitle(getResources().getString(R.string.set_password));
    	   passworddialog.setItems(getResources().getStringArray(R.array.set_password), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					 Intent aChooseLockPattern = new Intent(ASetting.this, ChooseLockPattern.class);
					 aChooseLockPattern.putExtra("action", 4);
					 startActivity(aChooseLockPattern);
				}
				else {
					 Intent aChooseLockPattern = new Intent(ASetting.this, ChooseLockPattern.class);
					 aChooseLockPattern.putExtra("action", 3);
					 startActivity(aChooseLockPattern);
				}
			}
    	   });
    	   passworddialog.setNegativeButton(getResources().getString(R.string.cancel), 
    			   new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
    	   passworddialog.create().show();
    	 }
    } 
    
    private void doBackup() {
    	// The export runs off the UI thread, between a progress dialog shown in onPreExecute and
    	// dismissed in onPostExecute. Success means Backup.doExport returned a non-null backup
    	// name.
    	new AsyncTask<Void, Void, Boolean>() {
    		// Written on the worker thread and read in onPostExecute, which AsyncTask runs after
    		// doInBackground has finished.
    		String bakName;
			
			@Override
			protected void onPreExecute() {
				showDialog(DIALOG_ID_BACKUP_ING);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				bakName=Backup.doExport(ASetting.this);
				return bakName!=null ? true : false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The returned backup name is passed to the success tip.
					Backup.showExportSuccessTip(ASetting.this, bakName);
				}
				else {
					Backup.showExportFailTip(ASetting.this);
				}
				dismissDialog(DIALOG_ID_BACKUP_ING);
				super.onPostExecute(result);
			}
    	}.execute();
    }
    
    private void doRestore(String filePath) {
    	AsyncTask<String, Void, Boolean> task=new AsyncTask<String, Void, Boolean>() {
			@Override
    		protected void onPreExecute() {
				showDialog(DIALOG_ID_RESTORE_ING);
    			super.onPreExecute();
    		}
    		
    		@Override
    		protected Boolean doInBackground(String... params) {
    			String filePath=params[0];
    			// Because && short-circuits, doImport runs only if checkBakFile accepts the path.
    			// doImport itself receives only the activity, not the path.
    			return (Backup.checkBakFile(filePath) && Backup.doImport(ASetting.this)) ? true : false;
    		}
    		
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			
    			if (result) {
    				// The flag is set only on success, so the back key reports isRestored to the
    				// caller only after a successful import.
    				isRestored = true; 
    				Backup.showImportSuccessTip( ASetting.this );
    			}
    			else {
    				Backup.showImportFailTip( ASetting.this );
    			}
    			// The progress dialog is dismissed after the result tip is shown, on both the
    			// success and the failure path.
    			dismissDialog(DIALOG_ID_RESTORE_ING);
    			super.onPostExecute(result);
    		};
		};
		task.execute(filePath);
    }
    
    /**
     * Linear search that returns the first index whose code equals ocrLang, or 0 when none
     * matches. With codes {5, 21, 7}, an input of 21 gives 1 and an input of 9 gives 0.
     */
    private int getOcrLangIndex(int ocrLang) {
    	int r=0;
    	for (int i=0; i<ocrKeyValue.length; ++i) {
    		if (ocrKeyValue[i]==ocrLang) {
    			r=i;
    			break;
    		}
    	}
    	return r;
    }
}
