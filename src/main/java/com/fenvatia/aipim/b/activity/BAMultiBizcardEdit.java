/*
 * Lets the user page through a batch of business cards, whose ids arrive in the launching intent,
 * and edit one card's fields at a time before saving, grouping, sharing or deleting them.
 * multiBizInfo holds the batch and bizIndex the shown position. updateBizPosition loads that card
 * from BizcardManager into bizcard and refreshes the field list, group label, counter and image.
 * Edited text reaches bizcard's fields when a row loses focus, and onPrevious, onNext and
 * onSaveAll write the card back through updateBizcard. A single click listener dispatches by view
 * id, and slow jobs run on a worker thread chosen by mThreadId, which hands results to handlers on
 * the UI thread.
 */
package com.fenvatia.aipim.b.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BEditGroupAdapter;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.view.FieldListView;
import com.fenvatia.aipim.b.view.FieldTypeView;
import com.fenvatia.aipim.b.view.SaveInSetView;
import com.fenvatia.aipim.b.vo.BBizGroup;
import com.fenvatia.aipim.b.vo.BBizGroupList;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.b.vo.BMultiBizInfo;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import scan.bcr.ch.R;

/**
 * Implements Runnable so background jobs can start as new Thread(this); run() picks the job from
 * mThreadId, which the caller must set before start().
 */
public class BAMultiBizcardEdit extends BaseActivity implements Runnable {
    /**
     * Page name passed to MobclickAgent in both onResume and onPause, so the page start and page
     * end calls pair up.
     */
    private final String mPageName = "BAMultiBizcardEdit";
    private static final String TAG = "AMultiBizcardEdit";
    /**
     * Job codes stored in mThreadId and read by run(). Each case resets mThreadId to
     * THREAD_ID_NONE before working, so a second thread started without a new code does nothing.
     * THREAD_ID_SHARE_VCARD is also the message what sent to mhandler.
     */
    private static final int THREAD_ID_NONE = 0;
    private static final int THREAD_ID_THUMB = 1;
    private static final int THREAD_ID_INSERT_CONTACTS = 2;
    private static final int THREAD_ID_INSERT_CONTACTS_ALL = 3;
    private static final int THREAD_ID_SHARE_VCARD = 14;

    /**
     * Ids for showDialog, dismissDialog and removeDialog, built in onCreateDialog; the activity
     * keeps each dialog by id until removeDialog is called for it.
     */
    private static final int DIALOG_ID_ADD_FIELD = 1;
    private static final int DIALOG_ID_CHANGE_FIELD = 2;
    private static final int DIALOG_ID_CANCEL_CONFIRM = 3;
    private static final int DIALOG_ID_INSERT_CONTACTS = 4;
    private static final int DIALOG_ID_DELETE = 5;
    private static final int DIALOG_ID_DELETE_ALL = 6;
    private static final int DIALOG_ID_GROUP = 7;
    private static final int DIALOG_ID_SAVE_IN = 8;
    private static final int DIALOG_ID_LIMIT = 9;
    private static final int DIALOG_ID_GROUP_SHOW = 10;
    private static final int DIALOG_ID_BIZCARD_SHARE = 12;
    private static final int DIALOG_ID_SHARE_VCARD = 13;
    /**
     * One BGroup per device account, built in initData; updateBizPosition decides which entry is
     * checked as the default for the current card.
     */
    private BGroupList accountList;
    private TextView back;
    private TextView b_num;
    private TextView b_name;
    private TextView b_tiname;
    private TextView b_save;
    private ImageView b_picture;
    private TextView b_delete;
    private TextView b_save_all;
    private TextView b_delete_all;
    private ImageView b_share;
    private ImageView b_edit_common;
    private RelativeLayout muliCheckGroup;
    private RelativeLayout checkgroup;
    private TextView b_group;
    private ImageView b_left, b_right;
    private ImageView b_list_field_check;
    private Button b_muli_share_imgbtn, b_muli_transfer_imgbtn,
            b_muli_del_imgbtn;
    
    /**
     * Message what on mGroupHandler; its obj is the BGroupList edited in the group dialog.
     */
    private static final int HANDLER_ID_GROUP = 30;
    
    /**
     * Id of the card that was current when text last changed, set in afterTextChanged. The focus
     * listener copies an edit into a field only when this matches the current card, and it starts
     * at 0.
     */
    private long check_bizcard_id;

    /**
     * Written on the UI thread just before a worker thread starts, and read first in run().
     */
    private int mThreadId;
    /**
     * Handler held by App; onSaveAll sends it BMainActivity.RELOAD_DATA so the main list reloads
     * after a save.
     */
    private Handler updateHandler;
    private TextView finish_muli;
    private Button b_muli_edit_imgbtn;
    // 关联变量
    /** 名片 */
    private BBizcard bizcard;
    /**
     * Holds only the card being shared. The share button fills it, and both the share dialog
     * actions and the vCard export read it.
     */
    private BBizcardList bizcardList = new BBizcardList();
    private LinearLayout mAddField;
    /** 上一、下一的序号 */
    private int bizIndex = 0;
    /** 是否修改状态 */
    private boolean isModified = false;
    /**
     * Group read from BBizcardCache at start. updateBizcard and onSaveAll use it to set each
     * card's type and to choose the group that cards join on save.
     */
    private int groupid;
    /**
     * Public static flag that onSaveAll sets to true on entry, readable by other code through the
     * class.
     */
    public static boolean isAdd = false;
    /** 添加字段的序号 */
    private int fieldIndex = -1;
    /** 没有姓名的序号 */
    private int noNameIndex = -1;
    private SaveInSetView mSaveInSetView;
    private boolean storeLocation = true;
    /**
     * Group list with check states delivered through mGroupHandler; saveEditGroup reads it.
     */
    private BGroupList mgroupLists;
    /**
     * Groups from getUserMoveGroups, shown by the group dialog's adapter; when it is empty, the
     * group dialog is not opened.
     */
    private BGroupList groupLists;
    private ArrayList<Long> groupIdList;
    /**
     * Image names from the intent, kept aligned by index with multiBizInfo: onDelete removes the
     * same position from both, and both survive recreation through the saved state.
     */
    private ArrayList<String> imagesName;
    /** UI用 */
    private FieldTypeView mAddFieldType, mChangeFieldType;
    private FieldListView mFiledList;
    /**
     * Group ids of the current card, reloaded from BizcardManager whenever the card or its groups
     * change, and handed to the group dialog's adapter.
     */
    private ArrayList<Long> groupIds = new ArrayList<Long>();
    private ArrayList<String> bizIds = new ArrayList<String>();
    /**
     * Ids of cards whose groups were saved through the group dialog; onSaveAll leaves these out of
     * the default group assignment.
     */
    private ArrayList<String> bizIdList;
    
    /** 分享 */
    private TextView b_bizcard_share_vcard;
    private TextView b_bizcard_share;

    private int imgViewWidth;
    /**
     * The batch of card ids being edited, built from the intent's "bizIds" or taken from the saved
     * state; bizIndex indexes into it.
     */
    private BMultiBizInfo multiBizInfo;

    private float imgViewHeight;

    private Boolean setShare;

    private boolean isinit = false;
    
    /**
     * Created on the UI thread, so the vCard worker posts here and the mail intent starts on the
     * main thread. msg.obj is the file name returned by exportVCard, resolved inside
     * App.getVCardDir().
     */
    Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case THREAD_ID_SHARE_VCARD:
				// 分享vCard
				try {
					File vCardFile = new File(App.getVCardDir(), (String)msg.obj);
					Uri uri = Uri.parse("mailto:");
					// 附件文件地址
					Uri u = Uri.fromFile(vCardFile);
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setData(uri);
					it.putExtra(android.content.Intent.EXTRA_TEXT, "");
					it.putExtra(Intent.EXTRA_STREAM, u);
					it.setType("application/octet-stream");
					startActivity(it);
				} catch (final ActivityNotFoundException e) {
					Toast.makeText(BAMultiBizcardEdit.this,
							R.string.not_install_mail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Receives the group list from BEditGroupAdapter, which the group dialog builds with this
	 * handler.
	 */
	Handler mGroupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_ID_GROUP:
					// Until a message arrives, mgroupLists is null; saveEditGroup's loop then
					// throws, and its catch shows the failure toast.
					mgroupLists = (BGroupList) msg.obj;
					break;
			}
		}
	};
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	Debug.i(TAG, "ABizcardEdit-->onCreate()");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_muli_bizcardedit);
		App app = (App)getApplication();
		updateHandler = app.getUiHandler();
		
		// initViews must run first: initData sets b_list_field_check's icon, and updateBizPosition
		// fills the views found there.
		initViews();
		initData();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Debug.i(TAG, "ABizcardEdit-->onSaveInstanceState()");
        // Saves the batch, its image names and the position, so onRestoreInstanceState can show
        // the same card after the activity is recreated.
        outState.putStringArrayList("imagesName", imagesName);
        outState.putParcelable("multiBizList", multiBizInfo);
        outState.putInt("bizIndex", bizIndex);

        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	Debug.i(TAG, "ABizcardEdit-->onRestoreInstanceState()");
        if (savedInstanceState != null) {
            imagesName = savedInstanceState.getStringArrayList("imagesName");
            multiBizInfo = (BMultiBizInfo) savedInstanceState
                    .getParcelable("multiBizList");
            bizIndex = savedInstanceState.getInt("bizIndex");
            // initData in onCreate already showed a card from the intent; this reloads the card at
            // the restored index over it.
            updateBizPosition();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	Debug.i(TAG, "ABizcardEdit-->onPostCreate()");
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    protected void onStart() {
    	Debug.i(TAG, "ABizcardEdit-->onStart()");
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
    	Debug.i(TAG, "ABizcardEdit-->onRestart()");
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	Debug.i(TAG, "ABizcardEdit-->onResume()");
        // Redraws the field rows from bizcard each time the screen returns, such as after
        // BImageEdit closes.
        mFiledList.notifyDataSetChanged();
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPostResume() {
    	Debug.i(TAG, "ABizcardEdit-->onPostResume()");
        super.onPostResume();
    }
    
    @Override
    protected void onPause() {
    	Debug.i(TAG, "ABizcardEdit-->onPause()");
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); 
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop() {
    	Debug.i(TAG, "ABizcardEdit-->onStop()");
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	Debug.i(TAG, "ABizcardEdit-->onDestroy()");
        // 另开线程删除其它图片
        // A configuration change recreates the screen on the same cards, so the images stay then.
        if (!isChangingConfigurations()) {
            // At run time the thread reads whichever card bizcard holds. It removes that card's
            // field images through BizcardManager, then every file in App.FIELD_DIR. dir.list()
            // returns null when the path is not a readable directory, and then nothing further is
            // deleted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BizcardManager.get(BAMultiBizcardEdit.this).deleteFieldImageByBizId(bizcard.id);
                    File dir = new File(App.FIELD_DIR);
                    String[] names = dir.list();
                    if (names != null) {
                        for (String filename : names) {
                            File file = new File(dir, filename);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }).start();
        }

        super.onDestroy();
    }
    
    /**
     * Finds every view and routes all clicks to mLsnOnClick, which branches on the view id. The
     * field list also gets the text and focus listeners that its rows use.
     */
    private void initViews() {
        back = (TextView) findViewById(R.id.muli_back);
        b_tiname = (TextView) findViewById(R.id.b_muli_tiname);
        b_name = (TextView) findViewById(R.id.b_muli_name);
        b_save = (TextView) findViewById(R.id.b_muli_save_bizcard);
        b_delete = (TextView) findViewById(R.id.b_muli_delete_bizcard);
        b_group = (TextView) findViewById(R.id.b_muli_group);
        b_share = (ImageView) findViewById(R.id.b_muli_share);
        b_picture = (ImageView) findViewById(R.id.b_picture);
        b_edit_common = (ImageView) findViewById(R.id.b_muli_edit_common);
        muliCheckGroup = (RelativeLayout) findViewById(R.id.muli_check_group);
        b_num = (TextView) findViewById(R.id.b_num);
        b_save_all = (TextView) findViewById(R.id.b_muli_save_all);

        b_delete_all = (TextView) findViewById(R.id.b_muli_delete_all);
        // The footer holds the add-field row, the group row and the store switch, and it scrolls
        // with the field rows.
        LinearLayout addFieldLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.b_list_item_bizcard_footer, null);
        mAddField = (LinearLayout) addFieldLayout
                .findViewById(R.id.bizcard_edit_add_field);
        checkgroup = (RelativeLayout) addFieldLayout
                .findViewById(R.id.checkgroup);
        // Reassigns b_group to the footer's group label, so the later setText calls in
        // updateBizPosition and getSetGroupName update this label.
        b_group = (TextView) addFieldLayout.findViewById(R.id.b_group_value);
        b_list_field_check = (ImageView) addFieldLayout
                .findViewById(R.id.b_list_field_check);
        mFiledList = (FieldListView) findViewById(R.id.b_bizcard_list);
        mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);
        // isSelectable is false, so the footer is not treated as a selectable list item.
        mFiledList.addFooterView(addFieldLayout, null, false);

        // Created once here and attached to the add-field dialog in onCreateDialog; its item
        // clicks reach mLsnOnFieldTypeItemClick, which checks this id.
        mAddFieldType = new FieldTypeView(this);
        mAddFieldType.setId(R.id.bizcard_edit_field_add);
        mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);

        b_left = (ImageView) findViewById(R.id.b_left);
        b_right = (ImageView) findViewById(R.id.b_right);
        finish_muli = (TextView) findViewById(R.id.finish_muli);
        b_muli_edit_imgbtn = (Button) findViewById(R.id.b_muli_edit_imgbtn);
        b_muli_share_imgbtn = (Button) findViewById(R.id.b_muli_share_imgbtn);
        b_muli_transfer_imgbtn = (Button) findViewById(R.id.b_muli_transfer_imgbtn);
        b_muli_del_imgbtn = (Button) findViewById(R.id.b_muli_del_imgbtn);
        back.setOnClickListener(mLsnOnClick);
        b_save.setOnClickListener(mLsnOnClick);
        back.setOnClickListener(mLsnOnClick);
        b_delete.setOnClickListener(mLsnOnClick);
        b_share.setOnClickListener(mLsnOnClick);
        b_picture.setOnClickListener(mLsnOnClick);
        b_edit_common.setOnClickListener(mLsnOnClick);
        muliCheckGroup.setOnClickListener(mLsnOnClick);
        b_left.setOnClickListener(mLsnOnClick);
        b_right.setOnClickListener(mLsnOnClick);
        b_save_all.setOnClickListener(mLsnOnClick);
        b_delete_all.setOnClickListener(mLsnOnClick);
        checkgroup.setOnClickListener(mLsnOnClick);
        mAddField.setOnClickListener(mLsnOnClick);
        b_list_field_check.setOnClickListener(mLsnOnClick);
        finish_muli.setOnClickListener(mLsnOnClick);
        b_muli_edit_imgbtn.setOnClickListener(mLsnOnClick);
        b_muli_share_imgbtn.setOnClickListener(mLsnOnClick);
        b_muli_transfer_imgbtn.setOnClickListener(mLsnOnClick);
        b_muli_del_imgbtn.setOnClickListener(mLsnOnClick);

    }
    
    /**
     * Reads preferences, accounts and groups, builds the batch from the intent, then shows the
     * first card.
     */
    private void initData() {

        bizIdList = new ArrayList<String>();

        // Group that the batch was opened for, shared through BBizcardCache.
        groupid = BBizcardCache.getGroupid();
        /** 本地存储属性 */
        storeLocation = BcrPreference.getEditStore(this);
        // Sets the store switch icon from the saved preference.
        getStroeLocation();

        // 获取账号
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();
        accountList = new BGroupList();
        // Each account becomes a BGroup with id -2 and the account name, with the account type
        // stored in other.
        for (Account account : accounts) {
            BGroup group = new BGroup(this, -2,
                    account.name);
            group.other = account.type;
            accountList.add(group);
        }

        BizcardManager.needBizCount = false;
        groupLists = BizcardManager.get(this).getUserMoveGroups();

        // The batch comes from the intent's "bizIds" list; the same list is also kept in bizIds.
        multiBizInfo = new BMultiBizInfo(
                getIntent().getStringArrayListExtra("bizIds"), true);
        bizIds = getIntent().getStringArrayListExtra("bizIds");

        imagesName = getIntent().getStringArrayListExtra("imagesName");
        // bizIndex starts at 0, so the first card in the batch is shown.
        updateBizPosition();
        loadImageIcon();
    }

    /**
     * Runs on a worker thread started through new Thread(this). Each case clears mThreadId first,
     * does its work, then closes its progress dialog and signals a handler.
     */
    @Override
    public void run() {
        switch (mThreadId) {
        case THREAD_ID_THUMB:
            mThreadId = THREAD_ID_NONE;
            if (bizcard != null && bizcard.imagePath != null) {
                FileUtil.generateOtherImg(bizcard.imagePath);
            }
            break;
        case THREAD_ID_INSERT_CONTACTS:
            mThreadId = THREAD_ID_NONE;
            if (bizcard != null && bizcard.imagePath != null) {
                // Inserts only the current card into contacts, under the account chosen in
                // mSaveInSetView.
                bizcard.insertContacts(this, mSaveInSetView.getAccount());
            }
            dismissDialog(DIALOG_ID_INSERT_CONTACTS);
            // mHandler shows the save-success toast for any message, so 2 and 3 only tell which
            // job ended.
            mHandler.sendEmptyMessage(2);
            break;
        case THREAD_ID_INSERT_CONTACTS_ALL:
            mThreadId = THREAD_ID_NONE;
            // Walks the batch by position and loads each card into the shared bizcard field, so
            // after the loop bizcard holds the last card loaded. Only entries flagged isExported
            // are inserted, and the activity finishes afterwards.
            for (int i = 0; i < multiBizInfo.size(); i++) {
                bizcard = BizcardManager.get(this).getBizcardById(
                        multiBizInfo.getId(i));
                if (bizcard != null && bizcard.imagePath != null) {
                    if (multiBizInfo.isExported(i)) {
                        bizcard.insertContacts(this,
                                mSaveInSetView.getAccount());
                    }
                }
            }
            dismissDialog(DIALOG_ID_INSERT_CONTACTS);
            mHandler.sendEmptyMessage(3);
            finish();
            break;
            
        case THREAD_ID_SHARE_VCARD:
			mThreadId = THREAD_ID_NONE;
			// Exports the cards in bizcardList, filled by the share click, to a vCard file
			// (passing 2) and gets back the file name.
			String filename = bizcardList.exportVCard(BAMultiBizcardEdit.this, 2);
			dismissDialog(DIALOG_ID_SHARE_VCARD);
			// The name goes to mhandler so the mail intent starts on the UI thread, not on this
			// worker.
			Message shareMsg = new Message();
			shareMsg.what = THREAD_ID_SHARE_VCARD;
			shareMsg.obj = filename;
			mhandler.sendMessage(shareMsg);
			break;
        }
    }

    /**
     * Shows the save-success toast for every message that run() sends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(BAMultiBizcardEdit.this,
                    R.string.bizcard_edit_save_success, Toast.LENGTH_SHORT)
                    .show();
        }

    };

    /**
     * showDialog calls this once per id and then reuses the dialog until removeDialog, so views
     * captured here, such as the share buttons, stay bound to that one instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ID_ADD_FIELD:
            LayoutInflater inflaterField = LayoutInflater.from(this);
            View viewField = inflaterField.inflate(
                    R.layout.b_list_field_dialog, null);
            Dialog dialogField = new Dialog(this, R.style.myDialogTheme);
            dialogField.setCanceledOnTouchOutside(true);
            LinearLayout alloyout = (LinearLayout) viewField
                    .findViewById(R.id.alloyout);
            // Runs only when the dialog is first built, so mAddFieldType gets a parent only once.
            alloyout.addView(mAddFieldType);
            dialogField.setContentView(viewField);
            dialog = dialogField;
            break;
        case DIALOG_ID_CHANGE_FIELD:
            AlertDialog.Builder changeDialog = new AlertDialog.Builder(this);
            changeDialog.setTitle(R.string.bizcard_edit_add_field_title);
            changeDialog.setView(mChangeFieldType);
            dialog = changeDialog.create();
            break;
        case DIALOG_ID_CANCEL_CONFIRM:
            LayoutInflater inflaterConfirm = LayoutInflater.from(this);
            View viewDeleteConfirm = inflaterConfirm.inflate(
                    R.layout.b_main_edit_delete, null);
            final Dialog dialogCancel = new Dialog(this, R.style.myDialogTheme);
            dialogCancel.setContentView(viewDeleteConfirm);
            dialogCancel.setCanceledOnTouchOutside(true);
            TextView b_main_dialog_title = (TextView) viewDeleteConfirm
                    .findViewById(R.id.dialog_title);
            b_main_dialog_title.setText(R.string.bizcard_edit_cancel_title);
            LinearLayout b_main_dialog_msg_layout = (LinearLayout) viewDeleteConfirm
                    .findViewById(R.id.dialog_msg_layout);
            b_main_dialog_msg_layout.setVisibility(View.VISIBLE);

            TextView b_main_dialog_msg = (TextView) viewDeleteConfirm
                    .findViewById(R.id.dialog_msg);
            b_main_dialog_msg.setText(R.string.bizcard_edit_cancel_msg);
            TextView b_main_delete_confirm_save = (TextView) viewDeleteConfirm
                    .findViewById(R.id.b_main_delete_save);
            TextView b_main_delete_confirm_cancle = (TextView) viewDeleteConfirm
                    .findViewById(R.id.b_main_delete_cancle);
            // onSaveAll either finishes the activity or shows a toast and returns when a card
            // lacks a name; in that case the user stays on the screen after this dismiss.
            b_main_delete_confirm_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveAll();
                    dismissDialog(DIALOG_ID_CANCEL_CONFIRM);
                }
            });
            b_main_delete_confirm_cancle
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When nothing is modified, onCancel deletes the whole batch through
                            // onDeleteAll. When isModified is set, it only asks showDialog for
                            // this same dialog, which the next line dismisses, so the screen
                            // closes with the cards kept.
                            onCancel();
                            dismissDialog(DIALOG_ID_CANCEL_CONFIRM);
                            finish();
                        }
                    });
            dialog = dialogCancel;
            break;
        case DIALOG_ID_INSERT_CONTACTS:
            // Not cancelable; the worker in run() dismisses it when contacts insertion ends.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.bizcard_edit_insert_contacts));
            progressDialog.setCancelable(false);
            dialog = progressDialog;
            break;
        case DIALOG_ID_DELETE:
            LayoutInflater inflaterDelete = LayoutInflater.from(this);
            View viewDelete = inflaterDelete.inflate(
                    R.layout.b_main_edit_delete, null);
            final Dialog dialogDelete = new Dialog(this, R.style.myDialogTheme);
            dialogDelete.setContentView(viewDelete);
            dialogDelete.setCanceledOnTouchOutside(true);
            LinearLayout b_main_dialog_delete_msg_layout = (LinearLayout) viewDelete
                    .findViewById(R.id.dialog_msg_layout);
            b_main_dialog_delete_msg_layout.setVisibility(View.VISIBLE);
            TextView b_main_dialog_delete_msg = (TextView) viewDelete
                    .findViewById(R.id.dialog_msg);
            b_main_dialog_delete_msg.setText(R.string.bizcard_edit_delete_msg);
            TextView b_main_delete_save = (TextView) viewDelete
                    .findViewById(R.id.b_main_delete_save);
            TextView b_main_delete_cancle = (TextView) viewDelete
                    .findViewById(R.id.b_main_delete_cancle);
            b_main_delete_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the current card from the batch, and from storage if it was never
                    // saved, then shows the next one.
                    onDelete();
                    dismissDialog(DIALOG_ID_DELETE);
                }
            });
            b_main_delete_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(DIALOG_ID_DELETE);
                }
            });
            dialog = dialogDelete;
            break;
        case DIALOG_ID_DELETE_ALL:
            LayoutInflater inflaterDeleteAll = LayoutInflater.from(this);
            View viewDeleteAll = inflaterDeleteAll.inflate(
                    R.layout.b_main_edit_delete, null);
            final Dialog dialogDeleteAll = new Dialog(this,
                    R.style.myDialogTheme);
            dialogDeleteAll.setContentView(viewDeleteAll);
            dialogDeleteAll.setCanceledOnTouchOutside(true);
            TextView b_main_dialog_dl_title = (TextView) viewDeleteAll
                    .findViewById(R.id.dialog_title);
            b_main_dialog_dl_title.setText(R.string.bizcard_edit_delete_title);
            LinearLayout b_main_dialog_deleteall_msg_layout = (LinearLayout) viewDeleteAll
                    .findViewById(R.id.dialog_msg_layout);
            b_main_dialog_deleteall_msg_layout.setVisibility(View.VISIBLE);
            TextView b_main_dialog_deleteall_msg = (TextView) viewDeleteAll
                    .findViewById(R.id.dialog_msg);
            b_main_dialog_deleteall_msg
                    .setText(R.string.bizcard_edit_delete_all_msg);
            TextView b_main_delete_all_save = (TextView) viewDeleteAll
                    .findViewById(R.id.b_main_delete_save);
            TextView b_main_delete_all_cancle = (TextView) viewDeleteAll
                    .findViewById(R.id.b_main_delete_cancle);
            b_main_delete_all_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes every card in the batch; onDeleteAll also finishes the activity.
                    onDeleteAll();
                    dismissDialog(DIALOG_ID_DELETE_ALL);
                }
            });
            b_main_delete_all_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(DIALOG_ID_DELETE_ALL);
                }
            });
            dialog = dialogDeleteAll;
            break;
        // Both buttons call removeDialog, so this dialog is rebuilt on each open and the adapter
        // always gets the current groupLists and groupIds.
        case DIALOG_ID_GROUP_SHOW:
            LayoutInflater inflater = LayoutInflater.from(this);
            View view1 = inflater.inflate(R.layout.b_edit_group_dialog, null);
            Dialog dialog1 = new Dialog(this, R.style.myDialogTheme);
            dialog1.setCanceledOnTouchOutside(true);
            Button b_edit_group_cancle = (Button) view1
                    .findViewById(R.id.b_edit_group_cancle);
            Button b_edit_group_save = (Button) view1
                    .findViewById(R.id.b_edit_group_save);
            ListView b_edit_group_list = (ListView) view1
                    .findViewById(R.id.b_edit_group_list);
            b_edit_group_cancle.setOnClickListener(mLsnOnClick);
            b_edit_group_save.setOnClickListener(mLsnOnClick);
            BEditGroupAdapter mGroupAdapter = new BEditGroupAdapter(this,
                    groupLists, mGroupHandler, groupIds);
            b_edit_group_list.setAdapter(mGroupAdapter);
            dialog1.setContentView(view1);
            dialog = dialog1;
            break;
            
        case DIALOG_ID_BIZCARD_SHARE:
			LayoutInflater bizcardShare = LayoutInflater.from(this);
			View viewShare = bizcardShare.inflate(R.layout.b_bizcard_share_dialog, null);
			final Dialog dialogShare = new Dialog(this, R.style.myDialogTheme);
			dialogShare.setContentView(viewShare);
			dialogShare.setCanceledOnTouchOutside(true);
			// These fields are set when the share dialog is built, and their clicks reach
			// mLsnOnClick's share cases.
			b_bizcard_share_vcard = (TextView) viewShare.findViewById(R.id.b_bizcard_share_vcard);
			b_bizcard_share = (TextView) viewShare.findViewById(R.id.b_bizcard_share);

			b_bizcard_share_vcard.setOnClickListener(mLsnOnClick);
			b_bizcard_share.setOnClickListener(mLsnOnClick);

			dialog = dialogShare;
			break;
        case DIALOG_ID_SHARE_VCARD:
            // Not cancelable; the vCard worker dismisses it before it posts the file name.
            ProgressDialog shareProgressDialog = new ProgressDialog(this);
            shareProgressDialog.setCancelable(false);
            dialog = shareProgressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * Builds one BBizGroup link per group id chosen in mSaveInSetView and passes them, with the
     * card id, to addBizGroup.
     */
    private void setBizGroup() {
        BBizGroupList bizGroups = new BBizGroupList();
        groupIdList = mSaveInSetView.getGroupIdList();
        for (long groupId : groupIdList) {
            bizGroups.add(new BBizGroup(bizcard.id, groupId));
        }
        BizcardManager.get(this).addBizGroup(bizGroups, bizcard.id);
    }
    
    private void setModifyStatus(boolean status) {
        isModified = status;
    }

    private void deleteBizcard() {
        BizcardManager.get(this).deleteBizcardById(bizcard.id);
    }

    /**
     * Writes bizcard to storage with type 1 when the screen's group is BCR_GROUP_ID_MYCARD and 0
     * otherwise, so any type set in saveEditGroup is replaced here.
     */
    private void updateBizcard() {
        if (Long.valueOf(groupid) == BizcardManager.BCR_GROUP_ID_MYCARD) {
            BizcardManager.get(this).getMyCardsDisplay();
            bizcard.type = 1;
        } else {
            bizcard.type = 0;
        }
        BizcardManager.get(this).updateBizcard(bizcard);
    }

    /**
     * clearFocus makes the focused row's focus listener copy its text into bizcard before the
     * check. If the card is modified and already saved, it must still have a name, or a toast
     * shows and the position stays.
     */
    private void onPrevious() {
        mFiledList.clearFocus();
        if (isModified) {
            if (multiBizInfo.isSaved(bizIndex)) {
                if (!bizcard.fields.checkingName()) {
                    Toast.makeText(BAMultiBizcardEdit.this,
                            R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            updateBizcard();
            setModifyStatus(false);
        }

        // Stops at the first card and does not wrap; at index 0 the same card reloads.
        if (bizIndex != 0) {
            bizIndex--;
        }
        // updateBizPosition already calls loadImageIcon, so the image is decoded again by the next
        // line.
        updateBizPosition();
        loadImageIcon();

    }

    /**
     * Mirrors onPrevious, with the same flush, name check and write-back, but moves forward.
     */
    private void onNext() {
        mFiledList.clearFocus();
        if (isModified) {
            if (multiBizInfo.isSaved(bizIndex)) {
                if (!bizcard.fields.checkingName()) {
                    Toast.makeText(BAMultiBizcardEdit.this,
                            R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            updateBizcard();
            setModifyStatus(false);
        }

        // With 3 cards and bizIndex 2, the index stays 2 and the last card reloads.
        if (bizIndex != multiBizInfo.size() - 1) {
                bizIndex++;
        }

        updateBizPosition();
        loadImageIcon();
    }

    /**
     * 删除当前名片
     */
    private void onDelete() {
        mFiledList.clearFocus();
        // A card that was never saved is deleted from storage; a saved card is only dropped from
        // this batch.
        if (!multiBizInfo.isSaved(bizIndex)) {
            deleteBizcard();
        }

        // Removes every copy of the card's id from bizIdList, so onSaveAll no longer treats the
        // card as grouped by hand.
        Iterator<String> sListIterator = bizIdList.iterator();
        while (sListIterator.hasNext()) {
            String e = sListIterator.next();
            if (e.equals(multiBizInfo.getBizIdList().get(bizIndex))) {
                sListIterator.remove();
            }
        }

        // Removing the same position from both lists keeps imagesName aligned with multiBizInfo.
        multiBizInfo.remove(bizIndex);
        imagesName.remove(bizIndex);
        Toast.makeText(this, R.string.bizcard_edit_delete_success,
                Toast.LENGTH_SHORT).show();

        if (multiBizInfo.size() == 0) {
            finish();
        } else {
            // With 3 cards, deleting at index 2 leaves 2 cards and bizIndex becomes 1; deleting at
            // index 0 keeps 0, which now shows the former second card.
            if (bizIndex > multiBizInfo.size() - 1) {
                bizIndex = multiBizInfo.size() - 1;
            }
            updateBizPosition();
        }
    }

    /**
     * 只删除多名片
     */
    private void onDeleteAll() {
        // Passes the whole batch to BizcardManager for deletion, then closes the screen.
        BizcardManager.get(this).batchDelBizcard(multiBizInfo);
        finish();
    }

    /**
     * Makes the card at bizIndex current and refreshes every view that depends on it. It runs on
     * start, on restore, after navigation and after a delete.
     */
    private void updateBizPosition() {

        // Loads a fresh copy from storage, so edits held in the previous bizcard object are kept
        // only if updateBizcard already wrote them.
        bizcard = BizcardManager.get(this).getBizcardById(
                multiBizInfo.getId(bizIndex));

        boolean isCommonly = BizcardManager.get(this).isCommonly(bizcard.id);
        b_edit_common
                .setBackgroundResource(isCommonly ? R.drawable.b_common
                        : R.drawable.b_common_change);

        String groupName;
        StringBuilder sb = new StringBuilder();
        groupIds = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
       Log.e("cao","groupIds  "+groupIds.size());
        // Group names are joined with commas: groups "A" and "B" give "A,B,", and the trailing
        // comma is cut below, leaving "A,B".
        for (Long groupId : groupIds) {
           groupName = BizcardManager.get(this).getGroupNamesById(groupId);
            sb.append(groupName);
            sb.append(",");
        }

        // The empty case is handled first, because substring(0, -1) on an empty builder would
        // throw.
        if (groupIds.size() == 0) {
            b_group.setText(getResources().getString(R.string.b_sql_Ungrouped));
        } else {
            String s = sb.substring(0, sb.length() - 1);
            b_group.setText(s);
        }

        // A card with isValid 0 counts as modified as soon as it is shown, so leaving it through
        // onPrevious or onNext writes it back.
        if (bizcard.isValid == 0) {
            setModifyStatus(true);
        }

        mFiledList.setData(bizcard, true);
        b_tiname.setText(bizcard.displayName);
        b_name.setText(bizcard.displayName);
        // One-based counter: bizIndex 0 in a batch of 3 shows "1/3".
        b_num.setText(new StringBuilder(String.valueOf(bizIndex + 1)).append(
                "/").append(multiBizInfo.size()).toString());

        groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
        if (groupLists == null) {
            groupLists = BizcardManager.get(this).getUserMoveGroups();
        }
        // Passes the card's group ids and groupid to groupLists.setChecked before the group dialog
        // displays the list.
        groupLists.setChecked(groupIdList, Long.valueOf(groupid));

        // 设置默认“同步本地联系人”的账号
        int i = 0;
        // If the card remembers a contacts account, only accounts with that name are checked.
        // Otherwise only the first account is checked, since i++ == 0 holds on the first pass
        // alone.
        for (BGroup group : accountList) {
            group.isChecked = false;

            // 下次选取过的显示为默认
            if (bizcard.contactsAccountName != null) {
                if (group.name.equals(bizcard.contactsAccountName)) {
                    group.isChecked = true;
                }
            } else {
                if (i++ == 0) {
                    group.isChecked = true;
                }
            }
        }

        mFiledList.notifyDataSetChanged();

        loadImageIcon();
    }
    
    /**
     * Applies the group dialog's choices to the current card: groups checked in mgroupLists become
     * links, and unchecked ones are removed.
     */
    private void saveEditGroup() {
        BBizGroup bizGroup;
        // On the my-card screen, the card first leaves that group and is stored with type 0.
        if (groupid == BizcardManager.BCR_GROUP_ID_MYCARD) {
            bizcard.type = 0;
            BizcardManager.get(this).deleteBizGroupById(groupid, bizcard.id);
            BizcardManager.get(this).updateBizcard(bizcard);
        }
        ArrayList<BBizGroup> bizGroups = new ArrayList<BBizGroup>();
        ArrayList<BBizGroup> delbizGroups = new ArrayList<BBizGroup>();
        try {
            for (BGroup group : mgroupLists) {
                if (group.isChecked) {
                    bizGroup = new BBizGroup();
                    bizGroup.bizId = Long.valueOf(bizcard.id);
                    // type ends up following the last checked group in list order, so MYCARD
                    // followed by another checked group leaves 0. This is set only in memory here.
                    if (group.id == BizcardManager.BCR_GROUP_ID_MYCARD) {
                        bizcard.type = 1;
                    } else {
                        bizcard.type = 0;
                    }
                    bizGroup.groupId = group.id;
                    bizGroups.add(bizGroup);
                    groupIds = BizcardManager.get(BAMultiBizcardEdit.this)
                            .getGroupIdsByBizId(bizcard.id);
                } else {
                    bizGroup = new BBizGroup();
                    bizGroup.bizId = Long.valueOf(bizcard.id);
                    bizGroup.groupId = group.id;
                    delbizGroups.add(bizGroup);
                }
            }
            ArrayList<String> bizId = new ArrayList<String>();
            bizId.add(bizcard.id + "");
            // With nothing checked, the method returns before any link is deleted, so the card
            // keeps its current groups.
            if (bizGroups.size() < 1) {
                Toast.makeText(BAMultiBizcardEdit.this,
                        R.string.group_unselected, Toast.LENGTH_SHORT).show();
                return;
            }
            for (BBizGroup delGroup : delbizGroups) {
                BizcardManager.get(this).deleteBizGroupById(delGroup.groupId,
                        delGroup.bizId);
            }
            groupIds = BizcardManager.get(BAMultiBizcardEdit.this)
                    .getGroupIdsByBizId(bizcard.id);
            if (BizcardManager.get(BAMultiBizcardEdit.this).addBizGroups(
                    bizGroups, bizId)) {
                // Records the card as grouped by hand, so onSaveAll does not also put it in
                // groupid.
                bizIdList.add(bizId.get(0));
                setResult(RESULT_OK);
            } else {
                Toast.makeText(BAMultiBizcardEdit.this,
                        R.string.group_set_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEditGroup failed", e);
            Toast.makeText(BAMultiBizcardEdit.this,
                    R.string.group_set_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 载入缩略图
     */
    private void loadImageIcon() {
        // 引入矩阵对图片进行缩放以便获得最佳结果，
        Matrix matrix = new Matrix();
        // Rotation is added first and scaling second, so postScale acts on the already rotated
        // image.
        matrix.reset();
        matrix.postRotate(bizcard.imageDegrees);

        // 获取图片的实际大小
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass: only outWidth and outHeight are filled in, and no pixels are decoded.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(bizcard.imagePath, opts);

        // 计算图片缩放比例
        int w = opts.outWidth;
        int h = opts.outHeight;
        // Images wider than 1000 or taller than 2000 are decoded at half size in each direction:
        // 3264 by 2448 becomes 1632 by 1224.
        if (w > 1000 || h > 2000) {
            opts.inSampleSize = 2;
        }
        opts.inJustDecodeBounds = false;

        // 载入图片
        bitmap = BitmapFactory.decodeFile(bizcard.imagePath, opts);
        if (bitmap != null) {
            // 获得实际手机屏幕的宽高
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int swidth = dm.widthPixels;
            // The target box is the full screen width by 35 percent of the screen height: a 1080
            // by 1920 screen gives 1080 by 672.
            imgViewHeight = dm.heightPixels * 0.35f;
            imgViewWidth = swidth;

            // Width and height are scaled separately, so the image fills the box without keeping
            // its aspect ratio: 1632 by 1224 gives factors of about 0.662 and 0.549.
            float scaleWidth = ((float) imgViewWidth / bitmap.getWidth());
            float scaleHeight = imgViewHeight / bitmap.getHeight();

            // 对图片高宽不同比例缩放
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            Log.i("abc",
                    new StringBuilder(String.valueOf(bitmap.getWidth()))
                            .append(",").append(bitmap.getHeight()).toString());
        } else {
            // When no bitmap decodes, for example because the file is absent, the b_editimg
            // drawable is shown instead.
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.b_editimg);
        }

        b_picture.setImageBitmap(bitmap);
    }
    
    /**
     * 取消保存名片
     */
    private void onCancel() {
        // With unsaved changes it asks first; otherwise the whole batch is deleted and the screen
        // closes.
        if (isModified) {
            showDialog(DIALOG_ID_CANCEL_CONFIRM);
        } else {
            onDeleteAll();
        }
    }

    /** 保存全部 */
    private void onSaveAll() {
        // Set before any check, so it is true even when the save stops on a missing name.
        isAdd = true;
        // Flushes the focused row's text into bizcard before the name check.
        mFiledList.clearFocus();
        if (isModified) {
            if (!bizcard.fields.checkingName()) {
                Toast.makeText(this, R.string.bizcard_edit_no_name,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            updateBizcard();
        }
        // Checks every card in the batch, not only the current one.
        checkingAllName();
        if (noNameIndex != -1) {
            // noNameIndex is 0-based, so a value of 1 names card 2 in the toast.
            Toast.makeText(
                    this,
                    getString(R.string.bizcard_edit_no_name_i, noNameIndex + 1),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Saves every card in the batch by id.
            BizcardManager.get(this).saveBizcardById(multiBizInfo.getBizIdList());
            if (groupid != BizcardManager.BCR_GROUP_ID_NONE) {
                BBizGroup bizGroup;
                ArrayList<BBizGroup> bizGroups = new ArrayList<BBizGroup>();
                ArrayList<String> Ids = multiBizInfo.getBizIdList();
                // Keeps first occurrences in order: ["5","7","5"] becomes ["5","7"].
                bizIdList = removeDuplicateWithOrder(bizIdList);
                if (bizIdList != null && bizIdList.size() > 0) {
                    // Cards grouped by hand keep their own groups; only the remaining ids are
                    // linked to groupid.
                    Ids.removeAll(bizIdList);
                }
                ArrayList<BBizcard> bizlist = new ArrayList<BBizcard>();
                for (String id : Ids) {
                    bizGroup = new BBizGroup();
                    bizGroup.bizId = Long.valueOf(id);
                    bizGroup.groupId = groupid;
                    bizGroups.add(bizGroup);
                    // Called on every pass, with all links built so far and the whole Ids list.
                    BizcardManager.get(this).addBizGroups(bizGroups, Ids);
                    BBizcard card = BizcardManager.get(this).getBizcardById(id);
                    // Each remaining card's type follows groupid, the same rule updateBizcard
                    // uses.
                    if (Long.valueOf(groupid) == BizcardManager.BCR_GROUP_ID_MYCARD) {
                        card.type = 1;
                    } else {
                        card.type = 0;
                    }
                    bizlist.add(card);
                }

                // 移动到“我的名片”列表中
                if (Long.valueOf(groupid) == BizcardManager.BCR_GROUP_ID_MYCARD) {
                    for (String id : bizIdList) {
                        BizcardManager.get(this).deleteBizGroupById(
                                Long.valueOf(groupid), Long.valueOf(id));
                        groupIds = BizcardManager.get(BAMultiBizcardEdit.this)
                                .getGroupIdsByBizId(Long.valueOf(id));
                    }
                    BizcardManager.get(this).moveMyBizcardById(bizIdList);
                    BizcardManager.get(this).updateBizcardList(bizlist);
                }
            }

            setModifyStatus(false);
            setResult(RESULT_OK);
            // 需要通知ListView
            if (updateHandler != null) {
                // Tells the main list to reload now that the batch is stored.
                updateHandler.sendEmptyMessage(BMainActivity.RELOAD_DATA);
            }
            finish();
        }
    }

    /**
     * BizcardManager checks every card in multiBizInfo and returns -1 or a 0-based position.
     */
    private void checkingAllName() {
        noNameIndex = BizcardManager.get(this).checkingAllName(multiBizInfo);
    }

    /**
     * Handles every clickable view, plus the group and share dialog buttons, by switching on the
     * view id.
     */
    private OnClickListener mLsnOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs first, so any pending text edit reaches bizcard before a save, navigation or
            // delete.
            mFiledList.clearFocus();
            switch (v.getId()) {
            case R.id.bizcard_edit_field_delete:
                // 删除字段，至少保留一个姓名
                int index = (Integer) v.getTag();
                BField field = bizcard.fields.get(index);
                int count = 0;
                if (field.type == 1) {
                    for (BField bf : bizcard.fields) {
                        if (bf.type == 1) {
                            count++;
                        }
                    }
                    // For example, with fields [name, phone], deleting the name finds count 1, so
                    // it is refused.
                    if (count <= 1) {
                        Toast.makeText(BAMultiBizcardEdit.this,
                                R.string.bizcard_edit_no_name,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The field is marked invalid and kept in delFields rather than simply dropped,
                // then the list redraws without it.
                field.isValid = 0;
                bizcard.fields.remove(index);
                bizcard.delFields.add(field);
                mFiledList.notifyDataSetChanged();
                setModifyStatus(true);
                break;
            case R.id.bizcard_edit_add_field:
                showDialog(DIALOG_ID_ADD_FIELD);
                break;
            case R.id.muli_check_group:
                if (groupLists.size() > 0) {
                    showDialog(DIALOG_ID_GROUP_SHOW);
                } else {
                    Toast.makeText(BAMultiBizcardEdit.this, "没有分组可以选择",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.b_muli_save_bizcard:
            	onSaveAll();
                break;
            case R.id.b_muli_save_all:
                onSaveAll();
                break;
            case R.id.b_muli_delete_bizcard:
                showDialog(DIALOG_ID_DELETE);
                break;
            case R.id.b_muli_delete_all:
                showDialog(DIALOG_ID_DELETE_ALL);
                break;
            case R.id.b_muli_edit_common:
                // Reads the current favourite state from storage, then flips both the icon and the
                // stored membership.
                boolean isCommonly = BizcardManager.get(BAMultiBizcardEdit.this).isCommonly(
                        bizcard.id);
                if (!isCommonly) {
                    b_edit_common.setBackgroundResource(R.drawable.b_common);
                    BizcardManager.get(BAMultiBizcardEdit.this)
                            .addBizGroupCommonly(bizcard.id);
                    Toast.makeText(BAMultiBizcardEdit.this,
                            R.string.bizcard_image_favorites_on,
                            Toast.LENGTH_SHORT).show();
                } else {
                    b_edit_common.setBackgroundResource(R.drawable.b_common_change);
                    BizcardManager.get(BAMultiBizcardEdit.this)
                            .deleteBizGroupCommonly(bizcard.id);
                    Toast.makeText(BAMultiBizcardEdit.this,
                            R.string.bizcard_image_favorites_off,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.b_right:
                onNext();
                break;
            case R.id.b_left:
                onPrevious();
                break;
            case R.id.b_edit_group_cancle:
                removeDialog(DIALOG_ID_GROUP_SHOW);
                break;
            case R.id.b_edit_group_save:
                // removeDialog runs first so the next open rebuilds the dialog. The card is marked
                // modified, its groups are saved, and the footer label is refreshed.
                removeDialog(DIALOG_ID_GROUP_SHOW);
                setModifyStatus(true);
                saveEditGroup();
                getSetGroupName();
                break;
            case R.id.muli_back:
                showDialog(DIALOG_ID_CANCEL_CONFIRM);
                break;
            case R.id.finish_muli:
                onSaveAll();
                break;
            case R.id.b_list_field_check:
                // Reads the stored value fresh, saves its inverse, and shows the icon for the new
                // value: on becomes off. storeLocation keeps the value from before the toggle.
                storeLocation = BcrPreference.getEditStore(BAMultiBizcardEdit.this);
                if (storeLocation) {
                    b_list_field_check
                            .setBackgroundResource(R.drawable.b_set_off);
                    BcrPreference.saveStore(BAMultiBizcardEdit.this,
                            !storeLocation);
                } else {
                    b_list_field_check
                            .setBackgroundResource(R.drawable.b_set_on);
                    BcrPreference.saveStore(BAMultiBizcardEdit.this,
                            !storeLocation);
                }
                break;
            case R.id.checkgroup:
                if (groupLists.size() > 0) {
                    showDialog(DIALOG_ID_GROUP_SHOW);
                } else {
                    Toast.makeText(BAMultiBizcardEdit.this,
                            getResources().getString(R.string.nogroupcheck),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.b_picture:
                // Both checks are needed: "".equals(null) is false, so only the null check catches
                // an absent path.
                if (!"".equals(bizcard.imagePath)
                        && bizcard.imagePath != null) {
                    Intent intent = new Intent();
                    intent.setClass(BAMultiBizcardEdit.this, BImageEdit.class);
                    intent.putExtra("bizId", new StringBuilder(String.valueOf(bizcard.id)).toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(BAMultiBizcardEdit.this,
                            R.string.b_picture_noexit, Toast.LENGTH_LONG)
                            .show();
                }

                break;
            case R.id.b_muli_transfer_imgbtn:
                if (groupLists.size() > 0) {
                    showDialog(DIALOG_ID_GROUP_SHOW);
                } else {
                    Toast.makeText(BAMultiBizcardEdit.this,
                            getResources().getString(R.string.nogroupcheck),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.b_muli_share_imgbtn:
                showDialog(DIALOG_ID_BIZCARD_SHARE);
                // bizcardList is filled after showDialog; the dialog reads it only when one of its
                // buttons is tapped later.
                bizcardList.clear();
				bizcardList.add(bizcard);
				bizcardList.setChecked(0, true);
                break;
            case R.id.b_muli_del_imgbtn:
                showDialog(DIALOG_ID_DELETE);
                break;
            case R.id.b_bizcard_share_vcard:
				// 分享vCard
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				showDialog(DIALOG_ID_SHARE_VCARD);
				// mThreadId must be set before start(), because run() reads it first.
				mThreadId = THREAD_ID_SHARE_VCARD;
				new Thread(BAMultiBizcardEdit.this).start();

				break;
			case R.id.b_bizcard_share:
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				
				// Text built from the fields of the checked cards in bizcardList; it goes with the
				// images or stands alone.
				String bfields = bizcardList.getCheckedBizcardField();
				
				setShare = BcrPreference.getSetshare(BAMultiBizcardEdit.this);
				// The stored share preference chooses between sending images with text and sending
				// text only.
				if (setShare) {
					ArrayList<Uri> uris = bizcardList.getCheckedImgUri();
					
					if (uris.size() > 0) {
						Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

						// One image goes as a single EXTRA_STREAM with ACTION_SEND, several go as
						// a list with ACTION_SEND_MULTIPLE, and with no images nothing is sent.
						if (uris.size() == 1) {
							intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
							intent.putExtra(android.content.Intent.EXTRA_TEXT, bfields);
						}else {
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
							intent.putExtra(android.content.Intent.EXTRA_TEXT, bfields);
						}
						intent.setType("image/*");
						startActivity(intent);
					}
				}else {
					// Text-only sharing is skipped when the text is null or empty.
					if (bfields != null && !"".equals(bfields)) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(android.content.Intent.EXTRA_TEXT, bfields);
						intent.setType("text/plain");
						startActivity(intent);
					}
				}
				break;
            }

        }
    };
    
    /**
     * Copies a row's text into bizcard when the row loses focus; this is why the other handlers
     * call clearFocus before reading bizcard.
     */
    private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            // The note box writes bizcard.note on blur, without the card id check used for fields.
            case R.id.bizcard_edit_note:
                if (!hasFocus) {
                    EditText note = (EditText) v;
                    bizcard.note = note.getText().toString();
                }
                break;
            default:
                // Other rows carry their field index in the tag; the bounds check covers a row
                // whose field was removed after it was bound.
                fieldIndex = (Integer) v.getTag();
                if (!hasFocus && fieldIndex < bizcard.fields.size()) {
                    EditText edit = (EditText) v;
                    // Copies only if the last text change happened while this card was current.
                    if (bizcard.id == check_bizcard_id) {
                        bizcard.fields.get(fieldIndex).value = edit.getText()
                                .toString();
                    }
                }
                break;
            }
            
        }
    };
    
    /**
     * 添加字段时的选择类别
     */
    private FieldTypeView.OnFieldTypeItemClickListener mLsnOnFieldTypeItemClick = new FieldTypeView.OnFieldTypeItemClickListener() {
        @Override
        public void onItemClick(View v, int type) {
            switch (v.getId()) {
            case R.id.bizcard_edit_field_add:
                // The chosen type arrives as type; a new field with an empty value is created for
                // the current card.
                dismissDialog(DIALOG_ID_ADD_FIELD);
                BField field = new BField(type, "");
                field.bizId = bizcard.id;
                // Name fields go at the top of the list and other fields at the end.
                if (type == 1) {
                    bizcard.fields.add(0, field);
                } else {
                    bizcard.fields.add(field);
                }
                mFiledList.notifyDataSetChanged();
                if (type == 1) {
                    // getChildAt counts visible rows, so 0 is the first visible row. For other
                    // types, the row at that position may not be on screen, hence the null check.
                    mFiledList.getChildAt(0).requestFocus();
                } else {
                    View child = mFiledList.getChildAt(bizcard.fields.size() - 1);
                    if (child != null) {
                        child.requestFocus();
                    }
                }

                setModifyStatus(true);
                break;
            }
            
        }
    };
    
    /**
     * Attached to every field row through setListener; any typing marks the card modified.
     */
    private TextWatcher mLsnTextChange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            setModifyStatus(true);
            addAction(1093, null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Records which card the text change belongs to, for the focus listener's check.
            check_bizcard_id = bizcard.id;
        }

    };

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the save-or-discard dialog instead of closing the screen, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_ID_CANCEL_CONFIRM);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the footer switch icon to match storeLocation.
     */
    private void getStroeLocation() {
        if (storeLocation) {
            b_list_field_check.setBackgroundResource(R.drawable.b_set_on);
        } else {
            b_list_field_check.setBackgroundResource(R.drawable.b_set_off);
        }
    }

    /**
     * Rebuilds the footer group label from storage with the same comma join as updateBizPosition.
     */
    private void getSetGroupName() {

        String groupName;
        StringBuilder sb = new StringBuilder();
        groupIds = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
        for (Long groupId : groupIds) {
            groupName = BizcardManager.get(this).getGroupNamesById(groupId);
            sb.append(groupName);
            sb.append(",");
        }
        if (groupIds.size() == 0) {
            b_group.setText(getResources().getString(R.string.b_sql_Ungrouped));
        } else {
            String s = sb.substring(0, sb.length() - 1);
            b_group.setText(s);
        }
    }
    
    /**
     * A HashSet tracks ids already seen; add returns false for a repeat, so only the first
     * occurrence of each id is kept, in its original order.
     */
    private ArrayList<String> removeDuplicateWithOrder(ArrayList<String> list) {
        Set<String> set = new HashSet<String>();
        ArrayList<String> newList = new ArrayList<String>();
        Iterator<String> iter = list.iterator();
        Object element;
        while (iter.hasNext()) {
            element = iter.next();
            if (set.add((String) element))
                newList.add((String) element);
        }
        return newList;
    }

}
