/*
 * Shows one stored business card: its image, name, note, a "commonly" flag, and buttons that open
 * pick lists of phone, SMS, email, web and address entries. onCreate builds the views, then
 * initData loads the card whose id arrives in the intent and binds a FieldAdapter to each list,
 * which is shown inside a managed dialog. Export and vCard sharing run on a background thread:
 * mThreadId picks the job, run() does it and posts a message to mHandler, which reports the result
 * on the UI thread. Note and group edits are tracked by flags, saved in onPause and reported to
 * the caller through onBack.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.fenvatia.android.bcr.adapter.FieldAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.views.BizcardImageView;
import com.fenvatia.android.bcr.views.OptionButton;
import com.fenvatia.android.bcr.views.ToolBarDialog;
import com.fenvatia.android.bcr.vo.Bizcard;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * The activity is its own Runnable, so every background job is started as new Thread(this), and
 * run() decides what to do from mThreadId.
 */
public class ABizcardImage extends BaseActivity implements Runnable {

	/**
	 * Job selectors read by run(); each case resets the selector to THREAD_ID_NONE before working,
	 * and with NONE run() does nothing.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_EXPORT_CSV = 1;
	private static final int THREAD_ID_SHARE_VCARD = 2;
	private static final int THREAD_ID_EXPORT_CONTACTS = 3;

	/**
	 * Ids for managed dialogs: onCreateDialog builds each dialog once per id, and onPrepareDialog
	 * runs before every showing.
	 */
	private static final int DIALOG_ID_DELETE = 1;
	private static final int DIALOG_ID_SHARE = 2;
	private static final int DIALOG_ID_TEL = 3;
	private static final int DIALOG_ID_SMS = 4;
	private static final int DIALOG_ID_EMAIL = 5;
	private static final int DIALOG_ID_WEB = 6;
	private static final int DIALOG_ID_ADDRESS = 7;
	private static final int DIALOG_ID_EXPORT_ING = 8;
	private static final int DIALOG_ID_SHARE_VCARD = 9;
	private static final int DIALOG_ID_EXPORT = 10;

	/**
	 * Read from the intent in initData; when false, the "edit" menu item calls onBack instead of
	 * opening ABizcardEdit.
	 */
	private boolean isMain = true;
	private BizcardImageView mImageView;
	private TextView mName;
	private ImageButton mRotate;
	private ImageButton mDelete;
	private ImageButton mMore;
	private CheckBox mCommonly;
	private EditText mNote;
	private ImageButton mTel;
	private ImageButton mSms;
	private ImageButton mEmail;
	private ImageButton mWeb;
	private ImageButton mAddress;
	private OptionButton mMoreOptionEdit;
	private OptionButton mMoreOptionDelete;
	private OptionButton mMoreOptionExport;
	private OptionButton mMoreOptionShare;

	private PopupWindow mMoreOption;

	private ListView mTelListView;
	private ListView mSmsListView;
	private ListView mEmailListView;
	private ListView mWebListView;
	private ListView mAddressListView;

	private FieldAdapter mTelAdapter;
	private FieldAdapter mSmsAdapter;
	private FieldAdapter mEmailAdapter;
	private FieldAdapter mWebAdapter;
	private FieldAdapter mAddressAdapter;

	private Bizcard bizcard;
	private ArrayList<String> imagesName;

	private int mThreadId = THREAD_ID_NONE;

	/**
	 * Zero means not yet measured; onWindowFocusChanged sets it once, on the first gain of focus.
	 */
	private int baseHeight = 0;

	/**
	 * Set by the text watcher when the note differs from the stored one; onPause clears it after
	 * saving, and onBack reports it to the caller.
	 */
	private boolean isNoteModify = false;
	private boolean isGroupModify = false;

	private int bizIndex = 0;
	/**
	 * Swallows the one change callback caused by initData calling setChecked(true). A CheckBox
	 * fires no callback when its state does not change, so initData clears this flag when the card
	 * is not commonly used and there is no event to swallow.
	 */
	private boolean isInit = true;

	/**
	 * One listener serves every button, popup option and the ad layout, dispatching on the view
	 * id; most branches close the popup first so it does not stay open over a dialog.
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bizcard_image_rotate:
				dismissPopupWindow();
				// Rotation steps by 90 degrees and wraps, for example 270 + 90 = 360, which
				// becomes 0.
				int degress = bizcard.imageDegrees + 90;
				if (degress == 360) {
					degress = 0;
				}

				// The stored angle and the redraw change only when the manager reports that the
				// new angle was saved, so the display never shows an angle the database lacks.
				if (BizcardManager.get(ABizcardImage.this).setImageDegress(
						bizcard.id, degress)) {
					bizcard.imageDegrees = degress;
					mImageView.load(bizcard.imagePath, bizcard.imageDegrees,
							mImageView.getWidth(), mImageView.getHeight());
				}
				addAction(1060, null);
				break;
			case R.id.bizcard_image_delete:
				dismissPopupWindow();
				showDialog(DIALOG_ID_DELETE);
				break;
			// Toggles the popup under the more button, the same toggle the menu key performs.
			case R.id.bizcard_image_more:
				if (mMoreOption.isShowing()) {
					mMoreOption.dismiss();
				} else {
					mMoreOption.showAsDropDown(mMore);
				}
				break;
			case R.id.bizcard_image_tel:
				dismissPopupWindow();
				showDialog(DIALOG_ID_TEL);
				addAction(1055, null);
				break;
			case R.id.bizcard_image_sms:
				dismissPopupWindow();
				showDialog(DIALOG_ID_SMS);
				addAction(1056, null);
				break;
			case R.id.bizcard_image_email:
				dismissPopupWindow();
				showDialog(DIALOG_ID_EMAIL);
				addAction(1057, null);
				break;
			case R.id.bizcard_image_web:
				dismissPopupWindow();
				showDialog(DIALOG_ID_WEB);
				addAction(1058, null);
				break;
			case R.id.bizcard_image_address:
				dismissPopupWindow();
				showDialog(DIALOG_ID_ADDRESS);
				addAction(1059, null);
				break;
			case R.id.bizcard_image_note:
				dismissPopupWindow();
				// The cursor appears only after the note is tapped; onWindowFocusChanged hides it
				// again when the window loses focus.
				mNote.setCursorVisible(true);
				addAction(1067, null);
				break;
			case R.id.bizcard_image_more_edit:
				dismissPopupWindow();
				if (isMain) {
					Intent intent = new Intent(ABizcardImage.this,
							ABizcardEdit.class);
					// The id is sent as a String with request code 102; onActivityResult deletes
					// this card when the editor answers 101.
					intent.putExtra("bizId", new StringBuilder().append(bizcard.id).toString());
					intent.putExtra("isMain", false);
					startActivityForResult(intent, 102);
				} else {
					onBack();
				}
				addAction(1063, null);
				break;
			case R.id.bizcard_image_more_delete:
				dismissPopupWindow();
				showDialog(DIALOG_ID_DELETE);
				addAction(1064, null);
				break;
			case R.id.bizcard_image_more_share:
				dismissPopupWindow();
				showDialog(DIALOG_ID_SHARE);
				addAction(1066, null);
				break;
			case R.id.bizcard_image_more_export:
				dismissPopupWindow();
				showDialog(DIALOG_ID_EXPORT);
				addAction(1065, null);
				break;
			case R.id.adLayout:
			    addAction(1017, null);
			    break;
			}

		}
	};

	/**
	 * Once set, the flag stays true until onPause saves the note, even if the text is typed back
	 * to its old value.
	 */
	private TextWatcher mLsnTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!s.toString().equals(bizcard.note)) {
				isNoteModify = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The first callback after initData set the box to checked is only the load itself and
			// must not add the card to the group again.
			if (isInit) {
				isInit = false;
				return;
			}

			if (isChecked) {
				BizcardManager.get(ABizcardImage.this).addBizGroupCommonly(
						bizcard.id);
				Toast.makeText(ABizcardImage.this,
						R.string.bizcard_image_commonly_on, Toast.LENGTH_SHORT)
						.show();
				addAction(1061, null);
			} else {
				BizcardManager.get(ABizcardImage.this).deleteBizGroupCommonly(
						bizcard.id);
				Toast.makeText(ABizcardImage.this,
						R.string.bizcard_image_commonly_off, Toast.LENGTH_SHORT)
						.show();
				addAction(1062, null);
			}
			// Set after either branch and never cleared, so onBack reports a group change even if
			// the box was toggled back.
			isGroupModify = true;
		}
	};

	/**
	 * Maps the type number each FieldAdapter got in initData (1 tel, 2 SMS, 3 email, 4 web, 5
	 * address) to its dialog id, so an adapter can close the dialog that shows it.
	 */
	private FieldAdapter.DialogDismissListener mLsnDialogDismiss = new FieldAdapter.DialogDismissListener() {

		@Override
		public void doDismiss(int type) {
			switch (type) {
			case 1:
				dismissDialog(DIALOG_ID_TEL);
				break;
			case 2:
				dismissDialog(DIALOG_ID_SMS);
				break;
			case 3:
				dismissDialog(DIALOG_ID_EMAIL);
				break;
			case 4:
				dismissDialog(DIALOG_ID_WEB);
				break;
			case 5:
				dismissDialog(DIALOG_ID_ADDRESS);
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData sets adapters on the ListViews and
		// loads the image into mImageView that initViews creates or finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_bizcard_image);
		initViews();
		initData();
		if (!Setting.isUnlock()) {
			showAd();
		}
	}

	private void showAd() {
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.loadAd(new AdRequest());
		adLayout.addView(adView);
		// Clicks on the ad area reach mLsnOnClick, whose adLayout branch only records an action.
		adLayout.setOnClickListener(mLsnOnClick);
	}


	@Override
	protected void onPause() {
		// The note is written here only when it changed, and the flag is then cleared so a later
		// pause does not write it again.
		addAction(1015, new StringBuilder().append(getElapsedTime()).toString());
		super.onPause();
		if (isNoteModify) {
			BizcardManager.get(this).updateBizcardNote(bizcard.id,
					mNote.getText().toString());
			isNoteModify = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The image view is released before the superclass tears the activity down.
		mImageView.release();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The width and height saved by onSaveInstanceState are handed back to the image view
		// before the default restore runs.
		mImageView.setSize(savedInstanceState.getInt("imageViewWidth"),
				savedInstanceState.getInt("imageViewHeight"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("imageViewWidth", mImageView.getWidth());
		outState.putInt("imageViewHeight", mImageView.getHeight());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only the first focus gain with baseHeight still 0 measures it; r.top is the top edge of
		// the visible display frame.
		if (hasFocus && baseHeight == 0) {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			baseHeight = r.top;
		}

		// Losing focus hides both the note cursor and the soft keyboard, so neither lingers after
		// a dialog or another window appears.
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mNote.setCursorVisible(false);
			imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Each field dialog embeds one ListView made in initViews, so each list belongs to exactly one
	 * dialog for the life of the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_DELETE:
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
			deleteDialog.setMessage(R.string.bizcard_image_delete_msg);
			deleteDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDelete();
						}
					});
			deleteDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = deleteDialog.create();
			break;
		case DIALOG_ID_SHARE:
			AlertDialog.Builder shareDialog = new AlertDialog.Builder(this);
			shareDialog.setTitle(R.string.bizcard_image_share_title);
			shareDialog.setItems(R.array.bizcard_share_type,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 sends the card image as a JPEG file; any other item builds a
							// vCard in the background. The progress dialog is shown and mThreadId
							// set before the thread starts, so run() finds both ready.
							if (which == 0) {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/jpeg");
								Uri uri = Uri.fromFile(new File(
										bizcard.imagePath));
								share.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(share);
							} else {
								showDialog(DIALOG_ID_SHARE_VCARD);
								mThreadId = THREAD_ID_SHARE_VCARD;
								new Thread(ABizcardImage.this).start();
							}
						}
					});
			dialog = shareDialog.create();
			break;
		case DIALOG_ID_EXPORT:
			AlertDialog.Builder exportDialog = new AlertDialog.Builder(this);
			exportDialog.setTitle(R.string.bizcard_export_title);
			exportDialog.setItems(R.array.bizcard_export_type,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 inserts the card into the contacts and any other item exports
							// CSV; both share the same progress dialog, which run() dismisses.
							showDialog(DIALOG_ID_EXPORT_ING);
							if (which == 0) {
								mThreadId = THREAD_ID_EXPORT_CONTACTS;
							} else {
								mThreadId = THREAD_ID_EXPORT_CSV;
							}
							new Thread(ABizcardImage.this).start();
						}
					});
			dialog = exportDialog.create();
			break;
		case DIALOG_ID_EXPORT_ING:
			ProgressDialog exprotCSVDialog = new ProgressDialog(this);
			exprotCSVDialog.setMessage(getString(R.string.bizcard_image_export_csv));
			// Not cancelable, so only run() closes it once the job ends.
			exprotCSVDialog.setCancelable(false);
			dialog = exprotCSVDialog;
			break;
		case DIALOG_ID_SHARE_VCARD:
			ProgressDialog sharevCardDialog = new ProgressDialog(this);
			sharevCardDialog.setMessage(getString(R.string.bizcard_image_share_vcf));
			sharevCardDialog.setCancelable(false);
			dialog = sharevCardDialog;
			break;
		case DIALOG_ID_TEL:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bizcard_image_field_item_title);
			dialog.addContentView(mTelListView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_SMS:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bizcard_image_field_item_title);
			dialog.addContentView(mSmsListView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_EMAIL:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bizcard_image_field_item_title);
			dialog.addContentView(mEmailListView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_WEB:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bizcard_image_field_item_title);
			dialog.addContentView(mWebListView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_ADDRESS:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bizcard_image_field_item_title);
			dialog.addContentView(mAddressListView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Each showing of a field list resets its adapter with setEditPosition(-1), so state from an
	 * earlier showing does not carry over.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_TEL:
			mTelAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_SMS:
			mSmsAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_EMAIL:
			mEmailAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_WEB:
			mWebAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_ADDRESS:
			mAddressAdapter.setEditPosition(-1);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 102:
			// When the editor answers 101, this screen deletes the card and also finishes with
			// 101.
			if (resultCode == 101) {
				onDelete();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (mMoreOption.isShowing()) {
				mMoreOption.dismiss();
			} else {
				mMoreOption.showAsDropDown(mMore);
			}
			break;
		// Back is routed through onBack and consumed, so the result extras are always set before
		// the activity finishes.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the popup.
		dismissPopupWindow();
		return super.onTouchEvent(event);
	}

	private void initViews() {
		mName = (TextView) findViewById(R.id.bizcard_image_name);
		mRotate = (ImageButton) findViewById(R.id.bizcard_image_rotate);
		mDelete = (ImageButton) findViewById(R.id.bizcard_image_delete);
		mMore = (ImageButton) findViewById(R.id.bizcard_image_more);
		mCommonly = (CheckBox) findViewById(R.id.bizcard_image_commonly);
		mNote = (EditText) findViewById(R.id.bizcard_image_note);
		mTel = (ImageButton) findViewById(R.id.bizcard_image_tel);
		mSms = (ImageButton) findViewById(R.id.bizcard_image_sms);
		mEmail = (ImageButton) findViewById(R.id.bizcard_image_email);
		mWeb = (ImageButton) findViewById(R.id.bizcard_image_web);
		mAddress = (ImageButton) findViewById(R.id.bizcard_image_address);

		// The lists are built in code; the scrolling cache color matches the white background so
		// the list does not draw a dark fade while it scrolls.
		mTelListView = new ListView(this);
		mTelListView.setBackgroundColor(0xFFFFFFFF);
		mTelListView.setCacheColorHint(0xFFFFFFFF);
		mSmsListView = new ListView(this);
		mSmsListView.setBackgroundColor(0xFFFFFFFF);
		mSmsListView.setCacheColorHint(0xFFFFFFFF);
		mEmailListView = new ListView(this);
		mEmailListView.setBackgroundColor(0xFFFFFFFF);
		mEmailListView.setCacheColorHint(0xFFFFFFFF);
		mWebListView = new ListView(this);
		mWebListView.setBackgroundColor(0xFFFFFFFF);
		mWebListView.setCacheColorHint(0xFFFFFFFF);
		mAddressListView = new ListView(this);
		mAddressListView.setBackgroundColor(0xFFFFFFFF);
		mAddressListView.setCacheColorHint(0xFFFFFFFF);
		
		mRotate.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mMore.setOnClickListener(mLsnOnClick);
		// Listeners are attached before initData sets the checkbox and note. The note's setText
		// fires onTextChanged, but the text then equals bizcard.note, so isNoteModify stays false.
		mCommonly.setOnCheckedChangeListener(mLsnOnCheckedChange);
		mNote.addTextChangedListener(mLsnTextWatcher);
		mNote.setOnClickListener(mLsnOnClick);
		mTel.setOnClickListener(mLsnOnClick);
		mSms.setOnClickListener(mLsnOnClick);
		mEmail.setOnClickListener(mLsnOnClick);
		mWeb.setOnClickListener(mLsnOnClick);
		mAddress.setOnClickListener(mLsnOnClick);

		mImageView = (BizcardImageView) findViewById(R.id.bizcard_image_view);

		// The popup stacks four option buttons vertically; all of them share mLsnOnClick through
		// their set ids.
		LinearLayout morePopLayout = new LinearLayout(this);
		morePopLayout.setOrientation(LinearLayout.VERTICAL);
		morePopLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mMoreOptionEdit = new OptionButton(this);
		mMoreOptionEdit.setId(R.id.bizcard_image_more_edit);
		mMoreOptionEdit.setText(R.string.bizcard_image_more_edit);
		mMoreOptionEdit.setOnClickListener(mLsnOnClick);

		mMoreOptionDelete = new OptionButton(this);
		mMoreOptionDelete.setId(R.id.bizcard_image_more_delete);
		mMoreOptionDelete.setText(R.string.bizcard_image_more_delete);
		mMoreOptionDelete.setOnClickListener(mLsnOnClick);

		mMoreOptionExport = new OptionButton(this);
		mMoreOptionExport.setId(R.id.bizcard_image_more_export);
		mMoreOptionExport.setText(R.string.bizcard_image_more_export);
		mMoreOptionExport.setOnClickListener(mLsnOnClick);
		

		mMoreOptionShare = new OptionButton(this);
		mMoreOptionShare.setId(R.id.bizcard_image_more_share);
		mMoreOptionShare.setText(R.string.bizcard_image_more_share);
		mMoreOptionShare.setOnClickListener(mLsnOnClick);
		// The last option has its divider hidden, since nothing follows it.
		mMoreOptionShare.setDivider(View.GONE);

		morePopLayout.addView(mMoreOptionEdit);
		morePopLayout.addView(mMoreOptionDelete);
		morePopLayout.addView(mMoreOptionExport);
		morePopLayout.addView(mMoreOptionShare);

		mMoreOption = new PopupWindow(morePopLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mMoreOption.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bcr_more_option));
	}

	private void initData() {
		// Defaults apply when an extra is absent: isMain true and bizIndex 0.
		isMain = getIntent().getBooleanExtra("isMain", true);
		imagesName = getIntent().getStringArrayListExtra("imagesName");
		bizIndex = getIntent().getIntExtra("bizIndex", 0);

		String bizId = getIntent().getStringExtra("bizId");

		// Only the simple form of the card is loaded here; run() reloads the full card with
		// getBizcardById before a vCard or contacts export.
		bizcard = BizcardManager.get(this).getSimpleBizcardById(bizId);

		// Adapters are built only when still null, each with the type number that
		// mLsnDialogDismiss maps back to its dialog.
		if (mTelAdapter == null) {
			mTelAdapter = new FieldAdapter(this, bizcard.toolBarTel, 1);
			mTelAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mTelListView.setAdapter(mTelAdapter);
		}
		if (mSmsAdapter == null) {
			mSmsAdapter = new FieldAdapter(this, bizcard.toolBarSms, 2);
			mSmsAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mSmsListView.setAdapter(mSmsAdapter);
		}
		if (mEmailAdapter == null) {
			mEmailAdapter = new FieldAdapter(this, bizcard.toolBarEmail, 3);
			mEmailAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mEmailListView.setAdapter(mEmailAdapter);
		}
		if (mWebAdapter == null) {
			mWebAdapter = new FieldAdapter(this, bizcard.toolBarWeb, 4);
			mWebAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mWebListView.setAdapter(mWebAdapter);
		}
		if (mAddressAdapter == null) {
			mAddressAdapter = new FieldAdapter(this, bizcard.toolBarAddress, 5);
			mAddressAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mAddressListView.setAdapter(mAddressAdapter);
		}

		Debug.println("abizcardimage=======" + bizcard.imagePath);
		mImageView.load(bizcard.imagePath, bizcard.imageDegrees);

		// If the card is not commonly used, setChecked(false) fires no callback on the unchecked
		// box, so isInit is cleared here; otherwise the next genuine user toggle would be
		// swallowed.
		boolean isCommonly = BizcardManager.get(this).isCommonly(bizcard.id);
		if (!isCommonly) {
			isInit = false;
		}
		mCommonly.setChecked(isCommonly);
		mName.setText(bizcard.displayName);
		mNote.setText(bizcard.note);
		// A button is enabled only when its list has entries; for example, a card with no email
		// addresses disables the email button.
		mTel.setEnabled(bizcard.toolBarTel.size() > 0);
		mSms.setEnabled(bizcard.toolBarSms.size() > 0);
		mEmail.setEnabled(bizcard.toolBarEmail.size() > 0);
		mWeb.setEnabled(bizcard.toolBarWeb.size() > 0);
		mAddress.setEnabled(bizcard.toolBarAddress.size() > 0);
		// For cards whose type is not 0 the checkbox can be seen but not toggled.
		if (bizcard.type != 0) {
			mCommonly.setClickable(false);
		}
	}

	/**
	 * Removes the database record and the image file, then finishes with result 101; it is reached
	 * both from the delete dialog and from the editor's 101 answer.
	 */
	private void onDelete() {
		BizcardManager.get(ABizcardImage.this).deleteBizcardById(bizcard.id);
		FileUtil.deleteFile(bizcard.imagePath);
		setResult(101);
		finish();
	}

	/**
	 * Sets result 102 only if at least one condition holds, with all matching extras collected in
	 * one Intent; for example, an edited note alone gives 102 carrying isNoteModify and note. With
	 * no changes and no contact id, no result is set.
	 */
	private void onBack() {
		Intent data = new Intent();
		if (isGroupModify) {
			data.putExtra("isGroupModify", isGroupModify);
			setResult(102, data);
		}
		if (isNoteModify) {
			data.putExtra("isNoteModify", isNoteModify);
			data.putExtra("note", mNote.getText().toString());
			setResult(102, data);
		}
		if (bizcard.contactId > 0) {
			data.putExtra("contactId", bizcard.contactId);
			setResult(102, data);
		}
		finish();
	}

	private void dismissPopupWindow() {
		if (mMoreOption.isShowing()) {
			mMoreOption.dismiss();
		}
	}

	/**
	 * Each case resets mThreadId, does the slow work, closes its progress dialog and posts a
	 * message whose what (1 CSV, 2 vCard, 3 contacts) tells mHandler which result to show.
	 */
	public void run() {
		switch (mThreadId) {
		case THREAD_ID_EXPORT_CSV:
			mThreadId = THREAD_ID_NONE;
			// The string that exportCSV returns travels as the message object, and the handler
			// puts it into the success toast.
			String csv = bizcard.exportCSV();

			dismissDialog(DIALOG_ID_EXPORT_ING);

			Message exprotCsvMsg = new Message();
			exprotCsvMsg.what = 1;
			exprotCsvMsg.obj = csv;
			mHandler.sendMessage(exprotCsvMsg);
			break;
		case THREAD_ID_SHARE_VCARD:
			mThreadId = THREAD_ID_NONE;
			
			// The vCard needs the full card, so the simple card held since initData is replaced
			// here by a complete reload.
			bizcard = BizcardManager.get(ABizcardImage.this).getBizcardById(
					new StringBuilder().append(bizcard.id).toString());
			
			// exportVCard returns a file name that the handler resolves against App.getVCardDir().
			String fileName = bizcard.exportVCard();
			dismissDialog(DIALOG_ID_SHARE_VCARD);

			Message shareMsg = new Message();
			shareMsg.what = 2;
			shareMsg.obj = fileName;
			mHandler.sendMessage(shareMsg);
			break;
		case THREAD_ID_EXPORT_CONTACTS:
			mThreadId = THREAD_ID_NONE;
			// The full card is reloaded before insertContacts, as with the vCard; this message
			// carries no object.
			bizcard = BizcardManager.get(ABizcardImage.this).getBizcardById(
					new StringBuilder().append(bizcard.id).toString());
			bizcard.insertContacts(ABizcardImage.this);
			dismissDialog(DIALOG_ID_EXPORT_ING);
			Message exprotContactsMsg = new Message();
			exprotContactsMsg.what = 3;
			mHandler.sendMessage(exprotContactsMsg);
			break;
		}

	}
	
	/**
	 * The handler is created as a field during activity construction on the main thread, so it
	 * runs toasts and starts activities there for messages posted from run().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String csvName = (String) msg.obj;
				Toast.makeText(ABizcardImage.this,
						getString(R.string.bizcard_image_export_csv_success, csvName),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Sends the vCard file to a sending app; if no activity can take the intent, a
				// toast says no mail app is installed.
				try {
					String vcardName = (String) msg.obj;
					File vcard = new File(App.getVCardDir(), vcardName);
					Uri myUri = Uri.parse("mailto:");
					Uri uri = Uri.fromFile(vcard);
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setData(myUri);
					it.putExtra(Intent.EXTRA_TEXT, "");
					it.putExtra(Intent.EXTRA_STREAM, uri);
					it.setType("application/octet-stream");
					startActivity(it);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(ABizcardImage.this, R.string.not_install_mail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				Toast.makeText(ABizcardImage.this,
						getString(R.string.bizcard_image_export_contacts_success),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
