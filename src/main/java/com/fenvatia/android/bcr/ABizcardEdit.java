/*
 * Edits one business card that is loaded by the id passed in the intent. The user can add, delete
 * and retype its fields, and choose where it is saved: a contacts account, the app itself and app
 * groups. Saving writes the card through BizcardManager, may offer to share the user's own card,
 * and can insert the card into contacts on a worker thread. Shared state ties the callbacks
 * together: the bizcard being edited, the isModified flag, the field index last touched, and
 * mThreadId, which must be set before a thread is started because run() branches on it. Cancelling
 * asks for confirmation while changes are pending; an unmodified new card is deleted on cancel.
 */
package com.fenvatia.android.bcr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.other.SrvXMLAPI;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.views.AlertDialog;
import com.fenvatia.android.bcr.views.FieldListView;
import com.fenvatia.android.bcr.views.FieldTypeView;
import com.fenvatia.android.bcr.views.SaveInSetView;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

public class ABizcardEdit extends BaseActivity implements Runnable {

	/**
	 * Tag for Debug log lines from the lifecycle methods.
	 */
	private static final String TAG = "ABizcardEdit";

	/**
	 * Values 0, 1 and 2 choose the branch that run() executes; run() resets the field to none
	 * before it does the work.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_THUMB = THREAD_ID_NONE + 1;
	private static final int THREAD_ID_INSERT_CONTACTS = THREAD_ID_NONE + 2;

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_ID_ADD_FIELD = 1;
	private static final int DIALOG_ID_CHANGE_FIELD = 2;
	private static final int DIALOG_ID_CANCEL_CONFIRM = 3;
	private static final int DIALOG_ID_INSERT_CONTACTS = 4;

	private static final int DIALOG_ID_SAVE_IN = 6;
	private static final int DIALOG_ID_LIMIT = 7;
	private static final int DIALOG_ID_SHARE_MYCARD = 8;
	/** thread class */
	private int mThreadId = THREAD_ID_NONE;

	/**
	 * Shows the image of the focused field; hidden in initData unless the card is new.
	 */
	private ImageView mFocusedView;
	private TextView mAddField;
	private TextView mSaveIn;
	/**
	 * List of editable field rows. Its listeners are set in initViews, and it is refreshed after
	 * every change to bizcard.fields.
	 */
	private FieldListView mFiledList;
	private Button mSave;
	private ImageButton mViewImage;
	private Button mCancel;

	/**
	 * Built once in initViews and reused as the content of the save-in, add-field and change-field
	 * dialogs.
	 */
	private SaveInSetView mSaveInSetView;
	private FieldTypeView mAddFieldType;
	private FieldTypeView mChangeFieldType;
	/**
	 * Set true by any edit and, for new cards, from the start. It decides whether cancel asks for
	 * confirmation and whether save counts against the limit.
	 */
	private boolean isModified = false;
	/**
	 * Position in bizcard.fields of the row last focused or whose type button was clicked; the
	 * change-type dialog writes to this position.
	 */
	private int fieldIndex = -1;
	private boolean isNewBiz = false;
	/**
	 * From the intent, default true. When false, the image button just finishes this activity.
	 */
	private boolean isMain = true;
	/**
	 * True when bizcard.type is 2. It makes the save-in row unclickable, unchecks the in-app
	 * option and skips the save-limit check.
	 */
	private boolean isCC = false;
	private Bizcard bizcard;
	private String[] fieldItems;
	/**
	 * Group ids the card belongs to, used to check items in groupList.
	 */
	private ArrayList<Long> groupIdList;
	/**
	 * Top-level save-in options; secondArray holds the account and group sublists in the same
	 * order for SaveInSetView.
	 */
	private GroupList firstArray;
	private ArrayList<GroupList> secondArray;
	private GroupList accountList;
	private GroupList groupList;
	
	/**
	 * Checkbox state in the share dialog, toggled by mLsnOnCheckedChange.
	 */
	private boolean shareMycardAttachment = true;

	/**
	 * called when Activity is launched
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Debug.i(TAG, "ABizcardEdit-->onCreate()");

		super.onCreate(savedInstanceState);
		// initViews must run before initData, which fills the views it creates.
		setContentView(R.layout.bcr_bizcardedit);
		initViews();
		
		initData();
		

	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.i(TAG, "ABizcardEdit-->onRestoreInstanceState()");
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
		// Refreshes rows after returning from another screen, for example after the note changed.
		mFiledList.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onPostResume() {
		Debug.i(TAG, "ABizcardEdit-->onPostResume()");
		super.onPostResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Debug.i(TAG, "ABizcardEdit-->onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		Debug.i(TAG, "ABizcardEdit-->onPause()");
		
		// Logs action 1014 with the elapsed time as text.
		addAction(1014,getElapsedTime() + "");
		
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		Debug.i(TAG, "ABizcardEdit-->onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Debug.i(TAG, "ABizcardEdit-->onDestroy()");
		// Cleanup runs on a background thread after the activity goes away: it removes this card's
		// field images and every file in App.FIELD_DIR. File.list returns null when the directory
		// is missing, hence the early return.
		new Thread(new Runnable() {
			public void run() {
				BizcardManager.get(ABizcardEdit.this).deleteFieldImageByBizId(bizcard.id);
				File dir = new File(App.FIELD_DIR);
				String[] list = dir.list();
				if (list == null)
					return;
				for(String filename : list){
					File file = new File(dir,filename);
					if(file.exists())
						file.delete();
				}
			}
		}).start();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onCancel so pending changes get the confirm dialog; returning
		// true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * called when a started activity returns a result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, "ABizcardEdit-->onActivityResult()");
		switch (requestCode) {
		// Result of ABizcardImage, started with request 101 from the image button.
		case 101:
			if (resultCode == 101) {
				// Clearing the flag first makes onCancel finish directly, deleting the card if it
				// is new.
				setModifyStatus(false);
				onCancel();
			} else if (resultCode == 102) {
				// Group membership may have changed elsewhere, so the ids are reloaded and both
				// sublists are rebuilt into the save-in view.
				if (data.getBooleanExtra("isGroupModify", false)) {
					groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
					groupList.setChecked(groupIdList);
					secondArray = new ArrayList<GroupList>();
					secondArray.add(accountList);
					secondArray.add(groupList);
					mSaveInSetView.initData(firstArray, secondArray);
					mSaveIn.setText(mSaveInSetView.getDisplayStr());
				}
				if (data.getBooleanExtra("isNoteModify", false)) {

					bizcard.note = data.getStringExtra("note");
					mFiledList.notifyDataSetChanged();
				}
				// A returned contact id is adopted only when the card has none (-1) and the
				// returned value is positive.
				if (bizcard.contactId == -1 && data.getLongExtra("contactId", -1) > 0) {
					bizcard.contactId = data.getLongExtra("contactId", -1);
				}
			}
			break;
		// Not a real activity result: the share dialog's buttons call this directly to continue
		// the save flow, either inserting into contacts or finishing.
		case 114:
			if (mSaveInSetView.inContacts()) {
				showDialog(DIALOG_ID_INSERT_CONTACTS);
				// mThreadId must be set before start() because run() reads it on the new thread.
				mThreadId = THREAD_ID_INSERT_CONTACTS;
				new Thread(this).start();
			} else {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		// The add and change dialogs host two FieldTypeView instances; mLsnOnFieldTypeItemClick
		// tells them apart by view id.
		case DIALOG_ID_ADD_FIELD: {
			AlertDialog.Builder addFieldDialog = new AlertDialog.Builder(this);
			addFieldDialog.setTitle(R.string.bizcard_edit_add_field_title);
			addFieldDialog.setView(mAddFieldType);
			return addFieldDialog.create();
		}
		case DIALOG_ID_CHANGE_FIELD: {
			AlertDialog.Builder changeDialog = new AlertDialog.Builder(this);
			changeDialog.setTitle(R.string.bizcard_edit_add_field_title);
			changeDialog.setView(mChangeFieldType);
			return changeDialog.create();
		}
		// The positive button saves and the negative one discards. Discarding clears isModified so
		// onCancel finishes instead of showing this dialog again.
		case DIALOG_ID_CANCEL_CONFIRM: {

			AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
			cancelDialog.setTitle(R.string.bizcard_edit_cancel_title);
			cancelDialog.setMessage(R.string.bizcard_edit_cancel_msg);
			cancelDialog.setPositiveButton(R.string.bizcard_edit_save, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					onSave();
				}
			});
			cancelDialog.setNegativeButton(R.string.bizcard_edit_dont_save, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					setModifyStatus(false);
					onCancel();
				}
			});
			return cancelDialog.create();
		}

		case DIALOG_ID_INSERT_CONTACTS: {

			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.bizcard_edit_insert_contacts));
			// Not cancelable, so the dialog stays up until run() dismisses it and finishes.
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		case DIALOG_ID_SAVE_IN: {

			AlertDialog.Builder saveInDialog = new AlertDialog.Builder(this);
			// The only exit is OK, which stores the chosen groups through setBizGroup.
			saveInDialog.setCancelable(false);
			saveInDialog.setView(mSaveInSetView);
			saveInDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					setBizGroup();
				}
			});

			return saveInDialog.create();

		}
		// Shown by onSave when LimitCfg reports no saves left; its three buttons open downloads,
		// purchase or the register tip.
		case DIALOG_ID_LIMIT: {
			AlertDialog.Builder limitDialog = new AlertDialog.Builder(this);
			limitDialog.setMessage(R.string.bizcard_edit_save_limit_msg);
			limitDialog.setPositiveButton(R.string.bizcard_edit_save_limit_btn_download, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent aDownloadList = new Intent(ABizcardEdit.this, ADownloadList.class);
					startActivity(aDownloadList);
					addAction(1074,null); 					
				}
			});
			limitDialog.setNeutralButton(R.string.bizcard_edit_save_limit_btn_buy, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent aBuy = new Intent(ABizcardEdit.this, ABuy.class);
					startActivity(aBuy);
					addAction(1075,null);
				}
			});
			limitDialog.setNegativeButton(R.string.reg_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RegTip.setreg();	
					String mDeviceId = Register.getDeviceId();						
					RegTip.processSingleTip(ABizcardEdit.this, mDeviceId);
				}
			});
			return limitDialog.create();
		}
		case DIALOG_ID_SHARE_MYCARD: {
			AlertDialog.Builder shareMyCard = new AlertDialog.Builder(this);
			shareMyCard.setCancelable(false);
			shareMyCard.setTitle(R.string.dialog_tip);
			shareMyCard.setMessageCheckBox(R.string.bizcard_edit_save_share_mycard_msg, R.string.bizcard_edit_save_share_vcf,shareMycardAttachment,mLsnOnCheckedChange);
			shareMyCard.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Falls back to the first card in getMyCards when no single my-card is
							// returned. onSave only shows this dialog when getMyCardCount is above
							// zero.
							Bizcard myCard =BizcardManager.get(ABizcardEdit.this).getMyCard();
							if (myCard == null) {
								 myCard = BizcardManager.get(ABizcardEdit.this).getMyCards().get(0);
							}
							// Continues the save flow first; the upload below then sends the
							// user's vCard to the edited card's email account.
							ABizcardEdit.this.onActivityResult(114, RESULT_OK, null);
							myCard.initDisplayStr();
							
							SrvXMLAPI.doUpload( ABizcardEdit.this, bizcard.getEmailAccount(), getString(R.string.bizcard_edit_save_template), myCard.getVCardContent(), bizcard
									.getFirstValueName(), myCard.getFirstValueName(), myCard.getFirstValueCompany(), myCard.getFirstValueJobTitle());
							addAction(1078,null);
					
						}
					});
			shareMyCard.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Declining sharing still continues the save flow.
					ABizcardEdit.this.onActivityResult(114, RESULT_OK, null);
				}
			});
			return shareMyCard.create();
		}
		
		}
		return super.onCreateDialog(id);
	}

	/**
	 * thread method.
	 * <p>
	 * run different method based on the value of ThreadId.
	 */
	public void run() {
		switch (mThreadId) {
		// generate thumb
		case THREAD_ID_THUMB:
			mThreadId = THREAD_ID_NONE;
			// A thumbnail is generated only when the card has an image path.
			if(bizcard != null && bizcard.imagePath != null)
			FileUtil.generateOtherImg(bizcard.imagePath);
			break;

		case THREAD_ID_INSERT_CONTACTS:
			mThreadId = THREAD_ID_NONE;
			// Contacts insertion happens only for cards with an image path. The new contact id is
			// returned to the caller in the result intent.
			if(bizcard != null && bizcard.imagePath != null){
				long contactId = bizcard.insertContacts(ABizcardEdit.this, mSaveInSetView.getAccount());
				Intent data = new Intent();
				data.putExtra("contactId", contactId);
				setResult(RESULT_OK, data);
			}
			// dismissDialog throws IllegalArgumentException when the dialog was never shown. It is
			// caught so finish() still runs.
			try {
				dismissDialog(DIALOG_ID_INSERT_CONTACTS);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			finish();
			break;
		}
	}

	private void initViews() {

		mFocusedView = (ImageView) findViewById(R.id.bizcard_edit_focused_view);
		mSaveIn = (TextView) findViewById(R.id.bizcard_edit_save_in);
		mFiledList = (FieldListView) findViewById(R.id.bizcard_edit_list);
		mSave = (Button) findViewById(R.id.bizcard_edit_save);
		mViewImage = (ImageButton) findViewById(R.id.bizcard_edit_image);
		mCancel = (Button) findViewById(R.id.bizcard_edit_cancel);
		// The add-field row is inflated without a parent and added as a non-selectable list
		// footer.
		LinearLayout addFieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bcr_list_item_bizcard_edit_footer, null);
		mAddField = (TextView) addFieldLayout.findViewById(R.id.bizcard_edit_add_field);
		// Gives each field row the click, text and focus listeners that update bizcard and
		// isModified.
		mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);
		mFiledList.addFooterView(addFieldLayout, null, false);
		mSaveInSetView = new SaveInSetView(this);
		mAddFieldType = new FieldTypeView(this);
		mAddFieldType.setId(R.id.bizcard_edit_field_add);
		mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		mChangeFieldType = new FieldTypeView(this);
		mChangeFieldType.setId(R.id.bizcard_edit_field_change);
		mChangeFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		mSaveIn.setOnClickListener(mLsnOnClick);
		mAddField.setOnClickListener(mLsnOnClick);
		mSave.setOnClickListener(mLsnOnClick);
		mViewImage.setOnClickListener(mLsnOnClick);
		mCancel.setOnClickListener(mLsnOnClick);

	}

	private void initData() {
		fieldItems = getResources().getStringArray(R.array.field_items);
		isMain = getIntent().getBooleanExtra("isMain", true);
		isNewBiz = getIntent().getBooleanExtra("isNewBiz", false);
		String bizId = getIntent().getStringExtra("bizId");
		// The card must exist for the id given; its type is read right after.
		bizcard = BizcardManager.get(this).getBizcardById(bizId);
		isCC = (bizcard.type == 2);
		// Only new cards show the focused-field image. They start as modified, so cancelling them
		// asks first.
		if (!isNewBiz)
			mFocusedView.setVisibility(View.GONE);
		else
			setModifyStatus(true);
		mSaveIn.setClickable(!isCC);
		mFiledList.setData(bizcard);

		groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
		groupList = BizcardManager.get(this).getBizEditGroups();
		groupList.setChecked(groupIdList);
		AccountManager accountManager = AccountManager.get(this);
		// One entry per device account, with id -2. It is checked when its name equals the card's
		// stored account name; with no stored name, a new card checks only the first account,
		// since i advances only in that branch. Example: accounts A and B, new card with no name:
		// A checked, B not.
		Account[] accounts = accountManager.getAccounts();
		int i = 0;
		accountList = new GroupList();
		for (Account account : accounts) {
			Group group = new Group(-2, account.name);
			group.other = account.type;
			if (bizcard.contactsAccountName != null) {
				if (group.name.equals(bizcard.contactsAccountName)) {
					group.isChecked = true;
				}
			} else if (isNewBiz) {
				if (i++ == 0) {
					group.isChecked = true;
				}
			}
			accountList.add(group);
		}

		// 添加SaveInSetView的数据
		firstArray = new GroupList();
		// The contacts option (id 0) starts checked for new cards and for cards already tied to an
		// account; the in-app option (id -1) is checked unless the card is CC.
		if (isNewBiz || bizcard.contactsAccountName != null) {
			firstArray.add(new Group(0, getString(R.string.bizcard_edit_in_contacts), true));
		} else {
			firstArray.add(new Group(0, getString(R.string.bizcard_edit_in_contacts), false));
		}
		firstArray.add(new Group(-1, getString(R.string.bizcard_edit_in_bcr), !isCC));
		secondArray = new ArrayList<GroupList>();
		secondArray.add(accountList);
		secondArray.add(groupList);
		mSaveInSetView.initData(firstArray, secondArray);
		mSaveIn.setText(mSaveInSetView.getDisplayStr());
	}

	private void deleteBizcard() {
		BizcardManager.get(this).deleteBizcardById(bizcard.id);
	}

	private void onSave() {
		// Ignores a second tap that EventUtil treats as a double click.
		if (EventUtil.isDoubleClick()) {	
			return;
		}
		// Clearing focus fires the focus listener, which copies the edited text into
		// bizcard.fields before the name check reads it.
		mFiledList.clearFocus();
		if (!bizcard.fields.checkingName()) {
			Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
		} else {

			if (isModified) {
				// The save limit is checked only for modified, non-CC cards; the count goes up
				// before the update is written.
				if (!LimitCfg.haveSave(this) && !isCC) {
					showDialog(DIALOG_ID_LIMIT);
					return;
				}
				LimitCfg.addSaveCount(this);
				bizcard.contactsAccountName = mSaveInSetView.getAccountName();
				bizcard.isValid = 1;
				BizcardManager.get(this).updateBizcard(bizcard);
				// displayName is copied from the fields after the update is written.
				bizcard.displayName = bizcard.fields.displayName;
			} else {
				// An unmodified card is written only to store a changed account choice.
				if (bizcard.contactsAccountName != mSaveInSetView.getAccountName()) {
					bizcard.contactsAccountName = mSaveInSetView.getAccountName();
					BizcardManager.get(this).updateBizcard(bizcard);
				}
			}
			// The share prompt appears only for a new card of type 0 with invite enabled and at
			// least one my-card; otherwise this continues as the 114 case does.
			if (isNewBiz && bizcard.type == 0 && Setting.isInvite() && BizcardManager.get(this).getMyCardCount() > 0) {
				showDialog(DIALOG_ID_SHARE_MYCARD);
			} else {
				if (mSaveInSetView.inContacts()) {
					showDialog(DIALOG_ID_INSERT_CONTACTS);
					mThreadId = THREAD_ID_INSERT_CONTACTS;
					new Thread(ABizcardEdit.this).start();
					addAction(1071,null);	
					addAction(1091,null);
				} else {
					ABizcardEdit.this.finish();
				}
				
				addAction(1076,null);	
			}
		}
	}

	private void onCancel() {
		// With changes pending, the confirm dialog decides; its buttons call back into onSave or,
		// with the flag cleared, here.
		if (isModified) {
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
		} else {
			if (isNewBiz) {
				deleteBizcard();
				// An unmodified new card is deleted and the result code 101 is set instead of
				// RESULT_CANCELED.
				setResult(101);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		// Logged whichever branch ran, including when only the dialog was shown.
		addAction(1077,null);	
	}

	private void setBizGroup() {
		// Builds one BizGroup per selected group id and passes them with the card id to
		// addBizGroup.
		mSaveIn.setText(mSaveInSetView.getDisplayStr());
		BizGroupList bizGroups = new BizGroupList();
		groupIdList = mSaveInSetView.getGroupIdList();
		for (long groupId : groupIdList) {
			bizGroups.add(new BizGroup(bizcard.id, groupId));
		}
		BizcardManager.get(this).addBizGroup(bizGroups, bizcard.id);
	}

	private void setModifyStatus(boolean status) {
		isModified = status;
	}

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			// Clearing focus first commits any text being edited through the focus listener.
			mFiledList.clearFocus();
			switch (v.getId()) {
			case R.id.bizcard_edit_field_type:
				showDialog(DIALOG_ID_CHANGE_FIELD);
				// Row views carry their field index in the tag.
				fieldIndex = (Integer) v.getTag();
				addAction(1093,null);
				break;

			case R.id.bizcard_edit_field_delete:
				// The deleted field is marked isValid 0 and kept in delFields rather than dropped.
				int index = (Integer) v.getTag();
				Field field = bizcard.fields.get(index);
				field.isValid = 0;
				bizcard.fields.remove(index);
				bizcard.delFields.add(field);
				mFiledList.notifyDataSetChanged();
				setModifyStatus(true);
				addAction(1072,null);
				addAction(1094,null);				
				break;

			case R.id.bizcard_edit_save_in:
				showDialog(DIALOG_ID_SAVE_IN);
				break;

			case R.id.bizcard_edit_save:
				onSave();
				break;
			case R.id.bizcard_edit_image:
				// In main mode the card image opens only if its file exists, with isMain false and
				// request 101.
				if (isMain) {
					if (bizcard.imagePath != null && new File(bizcard.imagePath).exists()) {

						Intent aBizcardImage = new Intent(ABizcardEdit.this, ABizcardImage.class);
						aBizcardImage.putExtra("bizId", new StringBuilder(String.valueOf(bizcard.id)).toString());
						aBizcardImage.putExtra("isMain", false);
						startActivityForResult(aBizcardImage, 101);
					} else {
						Toast.makeText(ABizcardEdit.this, R.string.bizcard_image_not_exists, Toast.LENGTH_SHORT).show();
					}
				} else {
					finish();
				}

				break;
			case R.id.bizcard_edit_cancel:
				onCancel();
				break;
			case R.id.bizcard_edit_add_field:
				showDialog(DIALOG_ID_ADD_FIELD);
				addAction(1073,null);
				break;
			}
		}
	};

	private TextWatcher mLsnTextChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any keystroke in a field marks the card modified.
			setModifyStatus(true);
			addAction(1093,null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			shareMycardAttachment = isChecked;
		}};
			
		

	private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			// The note is stored only when its box loses focus.
			case R.id.bizcard_edit_note:
				if (!hasFocus) {
					EditText note = (EditText) v;
					bizcard.note = note.getText().toString();
				}
				break;
			default:
				// Every other row's tag is its field index. Focus also records it in fieldIndex
				// for the change-type dialog.
				fieldIndex = (Integer) v.getTag();
				if (!hasFocus) {
					// The bound check skips a row whose field was deleted. Example: with fields
					// 0..3, deleting index 3 leaves size 3, so a blur reporting 3 is ignored.
					if (fieldIndex < bizcard.fields.size()) {
						EditText edit = (EditText) v;
						bizcard.fields.get(fieldIndex).value = edit.getText().toString();
					}
				} else {
					String path = bizcard.fields.get(fieldIndex).imagePath;
					// The field's own image is shown only while the focused view is visible, that
					// is for new cards; otherwise the image is cleared.
					if (path != null && mFocusedView.getVisibility() == View.VISIBLE) {
						mFocusedView.setImageURI(Uri.parse(path));
					} else {
						mFocusedView.setImageBitmap(null);
					}
					mFocusedView.setBackgroundResource(R.color.bizcard_edit_field_color);
				}
				break;
			}
		}

	};

	private FieldTypeView.OnFieldTypeItemClickListener mLsnOnFieldTypeItemClick = new FieldTypeView.OnFieldTypeItemClickListener() {
		public void onItemClick(View v, int type) {
			switch (v.getId()) {
			case R.id.bizcard_edit_field_add:
				dismissDialog(DIALOG_ID_ADD_FIELD);
				// A new field starts with an empty value, is tied to this card's id and goes at
				// the end of the list.
				Field field = new Field(type, "");
				field.bizId = bizcard.id;
				bizcard.fields.add(field);
				mFiledList.notifyDataSetChanged();
				setModifyStatus(true);
				break;
			case R.id.bizcard_edit_field_change:
				dismissDialog(DIALOG_ID_CHANGE_FIELD);
				// Changing type also recomputes sortKey from the type, and only the affected row
				// is refreshed.
				bizcard.fields.get(fieldIndex).type = type;
				bizcard.fields.get(fieldIndex).sortKey = Field.getSortKeyByType(type);
				mFiledList.notifyDataSetChanged(fieldIndex);
				setModifyStatus(true);
				break;
			}
		}
	};

}
