/*
 * Base activity that keeps the screen on and reapplies the saved UI language when created, records
 * the time of each resume so getElapsedTime can report how long the activity has been in front,
 * and forwards user actions to StatisticsManage.
 */
package com.fenvatia.android.bcr.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenvatia.android.bcr.statistics.StatisticsManage;

public class BaseActivity extends Activity {
    public static final int REQUEST_CODE_BIZ_IMAGE      = 101;
    public static final int REQUEST_CODE_BIZ_EDIT       = 102;
    public static final int REQUEST_CODE_SETTING        = 104;
    public static final int REQUEST_CODE_CAMERA         = 105;
    public static final int REQUEST_CODE_GROUP          = 106;
    // file browser
    public static final int REQUEST_CODE_FILEBROWSER_CSV     = 107;
    public static final int REQUEST_CODE_FILEBROWSER_BAK      = 108;
    public static final int REQUEST_CODE_MYCARD         = 109;
    
    public static final int REQUEST_CODE_GALLERY      = 110;
    public static final int REQUEST_CODE_GET_IMAGE    = 111;
    public static final int REQUEST_CODE_IMAGE_CAPTURE= 112;
    public static final int REQUEST_CODE_RECOG       = 113;
    public static final int REQUEST_CODE_SHARE_MYCARD       = 114;
    
    /**
     * These result codes reuse the numbers 101 to 104 of the request codes above; they stay
     * distinct because Android passes request and result codes to onActivityResult as separate
     * arguments.
     */
    public static final int RESULT_DELETE = 101;
    public static final int RESULT_MODIFYED = 102;
    public static final int RESULT_RECOG_SUCCESS = 103;
    public static final int RESULT_RECOG_FAILED = 104;
    
    private long entryTime = 0;
    private boolean isFirstAction = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.updateUiLang(getBaseContext());
    }
    
    @Override
    protected void onResume() {
        // Set before super.onResume, so the timer restarts on every resume rather than once per
        // creation.
        entryTime = System.currentTimeMillis();
        super.onResume();
    }
    
    /**
     * A null or empty description is replaced by the id as text, e.g. addAction(7, "") records
     * "7".
     */
    public void addAction(int actionId, String actionDesc) {
        StatisticsManage.addAction(this, actionId, 
                actionDesc == null || "".equals(actionDesc) ? 
                        actionId + "" : actionDesc);
    }
    
    /**
     * Records action 1010 with the tag at most once per instance; the flag lives only in memory,
     * so a recreated activity records it again.
     */
    public void addFirstAction(String tag) {
        if (isFirstAction) {
            StatisticsManage.addAction(this, 1010, tag);
            isFirstAction = false;
        }
    }
    
    /**
     * Before the first onResume entryTime is still 0, so the result is the whole current epoch
     * time in milliseconds.
     */
    public long getElapsedTime() {
        long elapsed = System.currentTimeMillis() - entryTime;
        return elapsed;
    }
}
