/*
 * Lets the user step through a batch of business cards, whose ids and image names arrive in the
 * launching intent, and edit, save, delete or export each card to contacts. bizIndex picks the
 * current card, and updateBizPosition reloads it from BizcardManager and rebuilds the field list
 * and the save-in picker (contacts flag, accounts and groups). The navigation, save and delete
 * handlers first record the contacts-export choice in multiBizInfo and then, when isModified is
 * set, validate and persist the current card. Contact insertion runs on a worker thread through
 * run(), chosen by mThreadId, behind a progress dialog.
 */
package com.fenvatia.android.bcr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.views.FieldListView;
import com.fenvatia.android.bcr.views.FieldTypeView;
import com.fenvatia.android.bcr.views.SaveInSetView;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.fenvatia.android.bcr.vo.MultiBizInfo;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * 多个名片的编辑
 */
public class AMultiBizcardEdit extends BaseActivity implements Runnable {
	private static final String TAG = "AMultiBizcardEdit";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the limit dialog is removed
	 * after every use so its message is rebuilt with a fresh remaining count.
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

	/**
	 * Values of mThreadId that tell run() which background job to do; run() resets the id to
	 * THREAD_ID_NONE before working.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_THUMB = 1;
	private static final int THREAD_ID_INSERT_CONTACTS = 2;
	private static final int THREAD_ID_INSERT_CONTACTS_ALL = 3;

	/**
	 * Shows the image region of the field that has focus; it is cleared on every card change.
	 */
	private ImageView mFocusedView;

	/**
	 * Editors for the current card's fields, wired to this activity's click, text and focus
	 * listeners; the footer row holds the add-field button.
	 */
	private FieldListView mFiledList;

	private Button mSave;
	private Button mSaveAll;
	private TextView mIndicator;
	private TextView mAddField;
	private TextView mSaveIn;
	private ImageButton mPrevious;
	private ImageButton mNext;

	private ImageButton mViewImage;

	private Button mDelete;
	private Button mDeleteAll;

	/**
	 * Current card, reloaded from BizcardManager by updateBizPosition; during the export-all job
	 * it is reassigned to each card of the batch in turn.
	 */
	private Bizcard bizcard;

	/**
	 * Two pickers share one listener and are told apart by the view ids set in initViews.
	 */
	private FieldTypeView mAddFieldType;
	private FieldTypeView mChangeFieldType;
	private SaveInSetView mSaveInSetView;
	/**
	 * Written on the UI thread just before a worker thread starts, then read by run() on that
	 * thread.
	 */
	private int mThreadId = THREAD_ID_NONE;
	/**
	 * Position in both multiBizInfo and imagesName; onDelete removes from both so they stay
	 * aligned.
	 */
	private int bizIndex = 0;

	/**
	 * Loaded once and re-checked for each card with the ids in groupIdList.
	 */
	private GroupList groupList;
	private ArrayList<Long> groupIdList;
	/**
	 * Built once from the device accounts in initData; accountList and groupList form the second
	 * level of the save-in picker.
	 */
	private GroupList accountList;
	/**
	 * Its first entry is the "in contacts" flag, which the handlers read back as the current
	 * card's export choice.
	 */
	private GroupList firstArray;
	private ArrayList<GroupList> secondArray;

	/**
	 * Set by text edits, by adding, changing or deleting a field, and by loading a card whose
	 * isValid is 0; cleared once the card is persisted or the user discards changes.
	 */
	private boolean isModified = false;

	/**
	 * Per-card ids of the batch with their saved and exported flags.
	 */
	private MultiBizInfo multiBizInfo;

	/**
	 * Position of the field that last gained or lost focus, or whose type button was pressed; the
	 * change-type picker applies the new type to it.
	 */
	private int fieldIndex = -1;
	/**
	 * Set by checkingAllName: -1 when every card has a name, otherwise the index of the first card
	 * without one.
	 */
	private int noNameIndex = -1;

	private ArrayList<String> imagesName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData ends in updateBizPosition, which
		// fills those views.
		Debug.i(TAG, "ABizcardEdit-->onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_multibizcardedit);
		initViews();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Debug.i(TAG, "ABizcardEdit-->onSaveInstanceState()");
		// Keeps the batch, its image names and the position so a recreated screen returns to the
		// same card; the card itself is reloaded from BizcardManager, not from the bundle.
		outState.putStringArrayList("imagesName", imagesName);
		outState.putParcelable("multiBizList", multiBizInfo);
		outState.putInt("bizIndex", bizIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.i(TAG, "ABizcardEdit-->onRestoreInstanceState()");
		if (null != savedInstanceState) {
			imagesName = savedInstanceState.getStringArrayList("imagesName");
			multiBizInfo = savedInstanceState.getParcelable("multiBizList");
			bizIndex = savedInstanceState.getInt("bizIndex");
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
		// Refreshes the rows, for example after returning from the image screen.
		mFiledList.notifyDataSetChanged();
		super.onResume();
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
	}

	@Override
	protected void onStop() {
		Debug.i(TAG, "ABizcardEdit-->onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Debug.i(TAG, "ABizcardEdit-->onDestroy()");
		// Cleanup runs off the UI thread. It reads bizcard after the activity is gone, so bizcard
		// must not be null when the activity is destroyed.
		// A configuration change recreates the screen on the same cards, so the images stay then.
		if (!isChangingConfigurations()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Deletes the current card's field images through BizcardManager, then every
					// file in App.FIELD_DIR; File.list returns null when the folder is missing or
					// unreadable, hence the check.
					BizcardManager.get(AMultiBizcardEdit.this).deleteFieldImageByBizId(bizcard.id);
					File imgdir = new File(App.FIELD_DIR);
					String[] names = imgdir.list();
					if (names != null) {
						for (String name : names) {
							File img = new File(imgdir, name);
							if (img.exists()) {
								img.delete();
							}
						}
					}
				}
			}).start();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only shows the confirmation dialog; its buttons decide whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the key so the default Back handling does not close the activity.
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, "ABizcardEdit-->onActivityResult()");
		switch (requestCode) {
			// Request 101 is the image screen started from the image button. Result 101 passes
			// that code on and deletes the current card without a confirmation dialog; result 102
			// with isGroupModify true re-reads the card's groups and rebuilds the picker, keeping
			// the existing contacts flag in firstArray.
			case 101:
				if (resultCode == 101) {
					setResult(resultCode);
					onDelete();
				} else if (resultCode == 102) {
					boolean isModify = data.getBooleanExtra("isGroupModify", false);
					if (isModify) {
						groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
						groupList.setChecked(groupIdList);
						secondArray = new ArrayList<GroupList>();
						secondArray.add(accountList);
						secondArray.add(groupList);
						mSaveInSetView.initData(firstArray, secondArray);
						mSaveIn.setText(mSaveInSetView.getDisplayStr());
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

			case DIALOG_ID_ADD_FIELD:
				// The picker's item click dismisses this dialog and appends the new field.
				AlertDialog.Builder addFieldDialog = new AlertDialog.Builder(this);
				addFieldDialog.setTitle(R.string.bizcard_edit_add_field_title);
				addFieldDialog.setView(mAddFieldType);

				dialog = addFieldDialog.create();
				break;

			case DIALOG_ID_CHANGE_FIELD:

				AlertDialog.Builder changeDialog = new AlertDialog.Builder(this);
				changeDialog.setTitle(R.string.bizcard_edit_add_field_title);
				changeDialog.setView(mChangeFieldType);

				dialog = changeDialog.create();

				break;

			case DIALOG_ID_CANCEL_CONFIRM:

				AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
				cancelDialog.setTitle(R.string.bizcard_edit_cancel_title);
				cancelDialog.setMessage(R.string.bizcard_edit_cancel_msg);
				// Save runs onSaveAll, which can stop on a missing name or the save limit and then
				// leaves the screen open. Don't save clears isModified first, so onCancel takes
				// its onDeleteAll branch and finishes.
				cancelDialog.setPositiveButton(R.string.bizcard_edit_save, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						onSaveAll();
					}
				});
				cancelDialog.setNegativeButton(R.string.bizcard_edit_dont_save, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						setModifyStatus(false);
						onCancel();
					}
				});

				dialog = cancelDialog.create();
				break;

			case DIALOG_ID_INSERT_CONTACTS:
				// Cannot be cancelled by the user; the worker thread dismisses it when insertion
				// ends.
				ProgressDialog progDialog = new ProgressDialog(this);
				dialog = progDialog;

				progDialog.setMessage(getString(R.string.bizcard_edit_insert_contacts));
				progDialog.setCancelable(false);
				break;

			case DIALOG_ID_DELETE:
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
				deleteDialog.setTitle(R.string.bizcard_edit_delete_title);
				deleteDialog.setMessage(R.string.bizcard_edit_delete_msg);
				deleteDialog.setPositiveButton(R.string.bizcard_edit_delete, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						onDelete();
					}
				});
				deleteDialog.setNegativeButton(R.string.bizcard_edit_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

				dialog = deleteDialog.create();

				break;

			case DIALOG_ID_DELETE_ALL:
				AlertDialog.Builder deleteAllDialog = new AlertDialog.Builder(this);
				deleteAllDialog.setTitle(R.string.bizcard_edit_delete_title);
				deleteAllDialog.setMessage(R.string.bizcard_edit_delete_all_msg);
				deleteAllDialog.setPositiveButton(R.string.bizcard_edit_delete, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						onDeleteAll();
					}
				});
				deleteAllDialog.setNegativeButton(R.string.bizcard_edit_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

				dialog = deleteAllDialog.create();

				break;

			case DIALOG_ID_SAVE_IN:
				AlertDialog.Builder saveInDialog = new AlertDialog.Builder(this);
				// Not cancellable, so the picker is closed only by OK, which applies the chosen
				// groups through setBizGroup.
				saveInDialog.setCancelable(false);
				saveInDialog.setView(mSaveInSetView);
				saveInDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						setBizGroup();
					}
				});
				dialog = saveInDialog.create();

				break;

			case DIALOG_ID_LIMIT:

				AlertDialog.Builder limitDialog = new AlertDialog.Builder(this);

				// The remaining count from LimitCfg is fixed into the message when the dialog is
				// built; each button and cancel removes the dialog so the next showing reads it
				// again.
				limitDialog.setMessage(getString(R.string.bizcard_edit_save_limit_msg_multi, LimitCfg.remainCount(this)));

				limitDialog.setPositiveButton(R.string.bizcard_edit_save_limit_btn_download,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_ID_LIMIT);
								Intent download = new Intent(AMultiBizcardEdit.this, ADownloadList.class);
								startActivity(download);

								addAction(1074, null);
							}
						});

				limitDialog.setNeutralButton(R.string.bizcard_edit_save_limit_btn_buy,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_ID_LIMIT);
								Intent buy = new Intent(AMultiBizcardEdit.this, ABuy.class);
								startActivity(buy);
								addAction(1075, null);
							}
						});

				limitDialog.setNegativeButton(R.string.reg_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ID_LIMIT);
						// Runs RegTip's single-tip flow with the device id from Register.
						RegTip.setreg();
						String mDeviceId = Register.getDeviceId();
						RegTip.processSingleTip(AMultiBizcardEdit.this, mDeviceId);
					}
				});

				limitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ID_LIMIT);
					}
				});

				dialog = limitDialog.create();

				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;

	}

	/**
	 * Shows the success toast on the UI thread for the worker thread; the message's what value is
	 * not read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(AMultiBizcardEdit.this, R.string.bizcard_edit_save_success, Toast.LENGTH_SHORT).show();
		}
	};

	public void run() {

		// Only the insert jobs are started in this activity: onSave starts the single-card job and
		// onSaveAll the whole-batch job.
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
					// Inserts the current card into contacts under the account chosen in the
					// picker.
					bizcard.insertContacts(AMultiBizcardEdit.this, mSaveInSetView.getAccount());
				}

				dismissDialog(DIALOG_ID_INSERT_CONTACTS);
				mHandler.sendEmptyMessage(THREAD_ID_INSERT_CONTACTS);

				break;
			case THREAD_ID_INSERT_CONTACTS_ALL:
				mThreadId = THREAD_ID_NONE;
				// Reloads each card of the batch by id and inserts only those flagged as exported
				// and having an image path; bizcard ends on the last card, and onDestroy later
				// uses it.
				for (int i = 0; i < multiBizInfo.size(); i++) {
					bizcard = BizcardManager.get(this).getBizcardById(multiBizInfo.getId(i));
					if (null != bizcard && null != bizcard.imagePath && multiBizInfo.isExported(i)) {
						bizcard.insertContacts(AMultiBizcardEdit.this, mSaveInSetView.getAccount());
					}
				}

				dismissDialog(DIALOG_ID_INSERT_CONTACTS);
				mHandler.sendEmptyMessage(THREAD_ID_INSERT_CONTACTS_ALL);
				// Export-all always closes the screen once insertion is done.
				finish();
				break;
		}
	}

	private void initViews() {
		mPrevious = (ImageButton) findViewById(R.id.bizcard_edit_previous);
		mNext = (ImageButton) findViewById(R.id.bizcard_edit_next);
		mIndicator = (TextView) findViewById(R.id.bizcard_edit_indicator);
		mFocusedView = (ImageView) findViewById(R.id.bizcard_edit_focused_view);
		mSaveIn = (TextView) findViewById(R.id.bizcard_edit_save_in);
		mFiledList = (FieldListView) findViewById(R.id.bizcard_edit_list);
		mSave = (Button) findViewById(R.id.bizcard_edit_save);
		mSaveAll = (Button) findViewById(R.id.bizcard_edit_save_all);
		// The shared edit layout is adapted for a batch: save-all, delete and delete-all are shown
		// and cancel is hidden.
		mSaveAll.setVisibility(View.VISIBLE);
		mViewImage = (ImageButton) findViewById(R.id.bizcard_edit_image);
		findViewById(R.id.bizcard_edit_cancel).setVisibility(View.GONE);
		mDelete = (Button) findViewById(R.id.bizcard_edit_delete);
		mDelete.setVisibility(View.VISIBLE);
		mDeleteAll = (Button) findViewById(R.id.bizcard_edit_delete_all);
		mDeleteAll.setVisibility(View.VISIBLE);

		mSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mSaveAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mDeleteAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		LinearLayout footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bcr_list_item_bizcard_edit_footer, null);
		mAddField = (TextView) footerView.findViewById(R.id.bizcard_edit_add_field);

		mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);
		// The footer is added as not selectable, so the list row itself does not react to clicks;
		// only the add-field text does.
		mFiledList.addFooterView(footerView, null, false);

		// These views are created once and reused as the contents of their dialogs.
		mSaveInSetView = new SaveInSetView(this);
		mAddFieldType = new FieldTypeView(this);
		mAddFieldType.setId(R.id.bizcard_edit_field_add);
		mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		mChangeFieldType = new FieldTypeView(this);
		mChangeFieldType.setId(R.id.bizcard_edit_field_change);
		mChangeFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);

		mPrevious.setOnClickListener(mLsnOnClick);
		mNext.setOnClickListener(mLsnOnClick);
		mSaveIn.setOnClickListener(mLsnOnClick);
		mAddField.setOnClickListener(mLsnOnClick);

		mSave.setOnClickListener(mLsnOnClick);
		mSaveAll.setOnClickListener(mLsnOnClick);
		mViewImage.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mDeleteAll.setOnClickListener(mLsnOnClick);
	}

	private void initData() {
		AccountManager mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager.getAccounts();
		accountList = new GroupList();
		for (Account account : accounts) {
			// Each device account becomes a Group with id -2 whose other field holds the account
			// type; the account name is matched later against the card's contactsAccountName.
			Group group = new Group(-2, account.name);
			group.other = account.type;
			accountList.add(group);
		}

		// Card ids come from the intent extra bizIds; imagesName holds the image names in the same
		// order.
		multiBizInfo = new MultiBizInfo(getIntent().getStringArrayListExtra("bizIds"), true);
		imagesName = getIntent().getStringArrayListExtra("imagesName");
		updateBizPosition();
	}

	private void deleteBizcard() {
		BizcardManager.get(AMultiBizcardEdit.this).deleteBizcardById(bizcard.id);
	}

	private void updateBizcard() {
		BizcardManager.get(this).updateBizcard(bizcard);
	}

	private void updateBizPosition() {
		// Loads the card at bizIndex from the store, so edits to the previous card must already be
		// written back by the caller.
		bizcard = BizcardManager.get(this).getBizcardById(multiBizInfo.getId(bizIndex));
		// A card that was never validated counts as modified at once, so onSave runs the name
		// check and the save limit even if the user changed nothing.
		if (bizcard.isValid == 0) {
			setModifyStatus(true);
		}

		mFiledList.setData(bizcard);
		mIndicator.setText(getString(R.string.bizcard_edit_indicator, (bizIndex + 1), multiBizInfo.size()));

		// 查询出该名片已经保存在哪些分组里面
		groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
		// Loaded once and reused for every card; only its checked state changes per card.
		if (groupList == null) {
			groupList = BizcardManager.get(AMultiBizcardEdit.this).getBizEditGroups();
		}
		groupList.setChecked(groupIdList);

		// Clears the previous card's field image.
		mFocusedView.setImageBitmap(null);

		// Check the card's saved account, or the first account if none is set
		int accountIndex = 0;
		// If contactsAccountName is set but matches no account, no account stays checked. With
		// accounts A and B and no saved name, A is checked and B is not.
		for (Group account : accountList) {
			account.isChecked = false;
			if (bizcard.contactsAccountName != null) {
				if (account.name.equals(bizcard.contactsAccountName)) {
					account.isChecked = true;
				}
			} else {
				if (accountIndex++ == 0) {
					account.isChecked = true;
				}
			}
		}

		firstArray = new GroupList();
		// Group 0 carries this card's export flag from multiBizInfo; group -1 is always checked.
		firstArray.add(new Group(0, getString(R.string.bizcard_edit_in_contacts), multiBizInfo.isExported(bizIndex)));

		firstArray.add(new Group(-1, getString(R.string.bizcard_edit_in_bcr), true));

		secondArray = new ArrayList<GroupList>();

		secondArray.add(accountList);

		secondArray.add(groupList);

		mSaveInSetView.initData(firstArray, secondArray);
		mSaveIn.setText(mSaveInSetView.getDisplayStr());

		mFiledList.notifyDataSetChanged();
	}

	/**
	 * Reached from the Don't save button, which clears isModified first, so the else branch runs.
	 */
	private void onCancel() {
		if (isModified) {
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
		} else {
			onDeleteAll();
		}
	}

	private void onSave() {

		// Clearing focus makes the focus listener copy the edited text into bizcard.fields before
		// anything is saved.
		mFiledList.clearFocus();

		boolean isExported = ((Group) firstArray.get(0)).isChecked;
		// The export choice is recorded even when the save stops below.
		multiBizInfo.setExported(bizIndex, isExported);
		if (isModified) {
			if (!bizcard.fields.checkingName()) {
				Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a card's first save in this batch counts against LimitCfg; when no save is
			// left, the limit dialog appears and nothing is written.
			if (!multiBizInfo.isSaved(bizIndex)) {
				if (!LimitCfg.haveSave(AMultiBizcardEdit.this)) {
					showDialog(DIALOG_ID_LIMIT);
					return;
				} else {
					LimitCfg.addSaveCount(AMultiBizcardEdit.this);
				}
			}
			bizcard.contactsAccountName = mSaveInSetView.getAccountName();
			bizcard.isValid = 1;
			updateBizcard();
			setModifyStatus(false);
		} else {
			// With no edits, only the chosen account name is written, when it differs.
			if (bizcard.contactsAccountName != mSaveInSetView.getAccountName()) {
				bizcard.contactsAccountName = mSaveInSetView.getAccountName();
				BizcardManager.get(this).updateBizcard(bizcard);
			}
		}

		// Marks the card saved, so a later save does not count it again and onDelete leaves it in
		// the store.
		multiBizInfo.setSaved(bizIndex, true);
		
		// With contacts chosen, insertion runs on the worker and the success toast comes from
		// mHandler; otherwise the toast shows here.
		if (mSaveInSetView.inContacts()) {

			showDialog(DIALOG_ID_INSERT_CONTACTS);
			mThreadId = THREAD_ID_INSERT_CONTACTS;
			new Thread(this).start();

			addAction(1071, null);
			addAction(1091, null);
		} else {
			Toast.makeText(this, R.string.bizcard_edit_save_success, Toast.LENGTH_SHORT).show();
		}
	}

	private void onSaveAll() {

		mFiledList.clearFocus();
		if (isModified) {
			if (!bizcard.fields.checkingName()) {
				Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the current card is written here; the others were written when the user moved
			// away from them.
			updateBizcard();
		}
		checkingAllName();
		// For example, noNameIndex 2 makes the message show card 3.
		if (noNameIndex != -1) {
			Toast.makeText(this, getString(R.string.bizcard_edit_no_name_i, (noNameIndex + 1)), Toast.LENGTH_SHORT).show();
			return;
		}

		// The limit is checked against the number of cards not yet saved: 5 cards with 2 saved
		// need 3 saves.
		if (!LimitCfg.haveSave(AMultiBizcardEdit.this, multiBizInfo.unSavedSize())) {
			showDialog(DIALOG_ID_LIMIT);
			return;
		} else {
			LimitCfg.addSaveCount(AMultiBizcardEdit.this, multiBizInfo.unSavedSize());
		}
		// The current card's export flag must be recorded before the batch is saved and before
		// isExported() is asked for the whole batch.
		boolean isExported = ((Group) firstArray.get(0)).isChecked;
		multiBizInfo.setExported(bizIndex, isExported);
		BizcardManager.get(this).saveBizcardById(multiBizInfo);
		setModifyStatus(false);
		if (multiBizInfo.isExported()) {
			showDialog(DIALOG_ID_INSERT_CONTACTS);
			mThreadId = THREAD_ID_INSERT_CONTACTS_ALL;
			new Thread(this).start();
			addAction(1071, "" + multiBizInfo.size());
			addAction(1091, "" + multiBizInfo.size());
		} else {
			finish();
		}
	}

	private void onPrevious() {
		mFiledList.clearFocus();
		boolean isExported = ((Group) firstArray.get(0)).isChecked;
		multiBizInfo.setExported(bizIndex, isExported);
		if (isModified) {
			// The card is written unless it was saved earlier and now lacks a name; a never-saved
			// card without a name is still written.
			if (!(multiBizInfo.isSaved(bizIndex) && !bizcard.fields.checkingName())) {
				updateBizcard();
				setModifyStatus(false);
			} else {
				Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
				return;
			}

		}

		// At the first card the index stays put and the same card is reloaded.
		if (bizIndex != 0) {
			bizIndex--;
		}
		updateBizPosition();
		mFiledList.requestViewFocus();
	}

	private void onNext() {

		mFiledList.clearFocus();
		boolean isExported = ((Group) firstArray.get(0)).isChecked;
		multiBizInfo.setExported(bizIndex, isExported);
		if (isModified) {
			// Same rule as in onPrevious: a saved card must keep a name before the user can leave
			// it.
			if (!(multiBizInfo.isSaved(bizIndex) && !bizcard.fields.checkingName())) {
				updateBizcard();
				setModifyStatus(false);
			} else {
				Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// At the last card the index stays put and the same card is reloaded.
		if (bizIndex != multiBizInfo.size() - 1) {
			bizIndex++;
		}
		updateBizPosition();
		mFiledList.requestViewFocus();
	}

	private void onDelete() {

		mFiledList.clearFocus();
		// Only unsaved cards are removed from the store; saved ones just leave the batch.
		if (!multiBizInfo.isSaved(bizIndex)) {
			deleteBizcard();
		}

		multiBizInfo.remove(bizIndex);
		imagesName.remove(bizIndex);
		Toast.makeText(this, R.string.bizcard_edit_delete_success, Toast.LENGTH_SHORT).show();
		if (multiBizInfo.size() == 0) {
			finish();
		} else {
			// Keeps the index in range: with 3 cards at index 2, deleting leaves 2 cards and index
			// 1.
			if (bizIndex > multiBizInfo.size() - 1) {
				bizIndex = multiBizInfo.size() - 1;
			}
			updateBizPosition();
		}
	}

	private void onDeleteAll() {
		// Every card of the batch not saved yet is deleted; cards saved earlier stay. onCancel
		// reaches this path whenever there are no pending edits.
		BizcardManager.get(this).batchDelBizcard(multiBizInfo);

		finish();
	}

	private void setBizGroup() {
		// Builds one BizGroup per group id chosen in the picker and passes the list with the card
		// id to BizcardManager.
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

	private void checkingAllName() {
		// BizcardManager checks every card of the batch and returns the index of the first one
		// without a name, or -1 when all have one.
		noNameIndex = BizcardManager.get(this).checkingAllName(multiBizInfo);
	}

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Commits the focused field's text into bizcard before any action reads or saves the
			// card.
			mFiledList.clearFocus();

			switch (v.getId()) {
				case R.id.bizcard_edit_previous:
					onPrevious();
					break;
				case R.id.bizcard_edit_next:
					onNext();
					break;

				case R.id.bizcard_edit_save_in:
					showDialog(DIALOG_ID_SAVE_IN);
					break;
				case R.id.bizcard_edit_add_field:
					showDialog(DIALOG_ID_ADD_FIELD);

					addAction(1073, null);
					break;
				case R.id.bizcard_edit_field_type:
					showDialog(DIALOG_ID_CHANGE_FIELD);
					// The type button's tag holds the field's position; the picker opened here
					// applies the new type to it.
					fieldIndex = (Integer) v.getTag();

					addAction(1093, null);
					break;
				case R.id.bizcard_edit_field_delete:
					// The delete button's tag is the field's position; the field is marked invalid
					// and moved into delFields so the next update can remove it from the store.
					int index = (Integer) v.getTag();
					Field field = bizcard.fields.get(index);
					field.isValid = 0;
					bizcard.fields.remove(index);
					bizcard.delFields.add(field);
					mFiledList.notifyDataSetChanged();
					setModifyStatus(true);

					addAction(1072, null);
					addAction(1094, null);
					break;
				case R.id.bizcard_edit_save:
					onSave();
					break;
				case R.id.bizcard_edit_save_all:
					onSaveAll();
					break;
				case R.id.bizcard_edit_image:
					Intent bizcardImage = new Intent(AMultiBizcardEdit.this, ABizcardImage.class);
					// The image screen gets the batch's image names and the current index; its
					// result returns to onActivityResult under request 101.
					bizcardImage.putExtra("bizId", String.valueOf(bizcard.id));
					bizcardImage.putExtra("isMain", false);
					bizcardImage.putStringArrayListExtra("imagesName", imagesName);
					bizcardImage.putExtra("imageIndex", bizIndex);
					startActivityForResult(bizcardImage,101);
					break;

				case R.id.bizcard_edit_delete:
					showDialog(DIALOG_ID_DELETE);

					break;

				case R.id.bizcard_edit_delete_all:
					showDialog(DIALOG_ID_DELETE_ALL);

					break;

			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChangeClick = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};

	private TextWatcher mLsnTextChange = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke marks the card modified; the text itself is copied into the field
			// when focus leaves.
			setModifyStatus(true);
			addAction(1093, null);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {

			switch (v.getId()) {
				case R.id.bizcard_edit_note:
					// The note is copied into the card only when its editor loses focus.
					if (!hasFocus) {
						EditText mEditText = (EditText) v;
						bizcard.note = mEditText.getText().toString();
					}
					break;
				default:

					// The tag of each field editor is the field's position.
					fieldIndex = (Integer) v.getTag();

					if (!hasFocus) {
						// The position may be past the end after a field was deleted, so the copy
						// is skipped then.
						if (fieldIndex < bizcard.fields.size()) {
							EditText mEditText = (EditText) v;
							bizcard.fields.get(fieldIndex).value = mEditText.getText().toString();
						}
					} else {
						String mImagePath = bizcard.fields.get(fieldIndex).imagePath;
						// The field's image is shown only while the focused view is visible;
						// otherwise the view is cleared.
						if (mImagePath != null && mFocusedView.getVisibility() == View.VISIBLE) {
							mFocusedView.setImageURI(Uri.parse(mImagePath));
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

					// The new empty field is tied to the current card and appended at the end.
					Field field = new Field(type, "");
					field.bizId = bizcard.id;
					bizcard.fields.add(field);
					mFiledList.notifyDataSetChanged();
					setModifyStatus(true);

					break;

				case R.id.bizcard_edit_field_change:
					dismissDialog(DIALOG_ID_CHANGE_FIELD);

					bizcard.fields.get(fieldIndex).type = type;
					// The sort key is derived from the new type, and only that row is refreshed.
					bizcard.fields.get(fieldIndex).sortKey = Field.getSortKeyByType(type);

					mFiledList.notifyDataSetChanged(fieldIndex);
					setModifyStatus(true);

					break;

			}
		}
	};

}
