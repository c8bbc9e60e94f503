/*
 * Shows one business card taken from BBizcardCache and lets the user edit it, file it into groups,
 * mark it as a favourite or as the user's own card, share it, or delete it. onCreate builds the
 * views, loads the card on the UI thread, then starts initDataAsync, which loads groups, favourite
 * state and phone accounts in the background and sets initFinish when done. The text watcher and
 * the field add and delete actions set isModified. onSave then writes the card, its group and, if
 * enabled, a contacts entry from an AsyncTask. Contact insert and vCard export run on a Thread
 * over this Runnable, chosen by mThreadId, and mhandler carries results back to the main thread.
 * onDestroy tells the app's UI handler to reload and deletes the cached field images.
 */
package com.fenvatia.aipim.b.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BEditGroupAdapter;
import com.fenvatia.aipim.b.other.BSrvXMLAPI;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.view.AlertDialog;
import com.fenvatia.aipim.b.view.FieldListView;
import com.fenvatia.aipim.b.view.FieldTypeView;
import com.fenvatia.aipim.b.view.SaveInSetView;
import com.fenvatia.aipim.b.vo.BBizGroup;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BBizcardVO;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.EventUtil;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.statistics.ActionTypes;
import com.fenvatia.aipim.m.util.UmengUtil;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * Implements Runnable so that background jobs can be started with new Thread(this), with mThreadId
 * choosing what run() does.
 */
public class BABizcardEdit extends BaseActivity implements Runnable{
	private final String mPageName = "BABizcardEdit";

	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_THUMB = 1;
	private static final int THREAD_ID_INSERT_CONTACTS = 2;
	private static final int THREAD_ID_SHARE_VCARD = 14;
	/**
	 * Must be set before each new Thread(this) is started. run() reads it under the activity's
	 * lock and resets it to THREAD_ID_NONE before doing the work.
	 */
	private int mThreadId = THREAD_ID_NONE;

	/**
	 * Dialog ids used with showDialog and onCreateDialog. The Activity caches each created dialog
	 * until removeDialog is called for its id.
	 */
	private static final int DIALOG_ID_ADD_FIELD = 1;
	private static final int DIALOG_ID_CHANGE_FIELD = 2;
	private static final int DIALOG_ID_CANCEL_CONFIRM = 3;
	private static final int DIALOG_ID_INSERT_CONTACTS = 4;
	private static final int DIALOG_ID_SAVE_IN = 6;
	private static final int DIALOG_ID_LIMIT = 7;
	private static final int	DIALOG_ID_SHARE_MYCARD		= 8;
	/**
	 * The group dialog is removed with the literal 9, which equals this id, so that each time it
	 * is shown again it is rebuilt with the current group ids.
	 */
	private static final int DIALOG_ID_GROUP_SHOW =9;
	private static final int DIALOG_ID_DELETE = 10;
	private final static int DIALOG_ID_BIZCARD_SHARE = 12;
	private static final int DIALOG_ID_SHARE_VCARD = 13;

	/**
	 * A message with this what carries a BGroupList in obj, which mhandler stores in mgroupLists
	 * for the group save to read. mhandler is passed to BEditGroupAdapter.
	 */
	private static final int HANDLER_ID_GROUP = 30;

	/**
	 * Set only through setModifyStatus. It decides whether onSave writes the card, whether cancel
	 * asks for confirmation, and whether onDestroy posts MSG_UPDATE_BIZCARDS.
	 */
	private boolean isModified = false;
	private String[] fieldItems;
	/**
	 * Index into bizcard.fields of the EditText that last changed focus, taken from the view's
	 * tag.
	 */
	private int fieldIndex = -1;
	/**
	 * Read from the intent in initView. initView runs before getBizcardInfo, so the value is
	 * already in place when getBizcardInfo reads it.
	 */
	private boolean isNewBiz = false;;
	private boolean isMain = true;
	/**
	 * True when the card's type is 2. It clears the checked state of the second store-location
	 * entry.
	 */
	private boolean isCC = false;
	private ImageView back;// 编辑页面返回按钮
	private TextView b_tiname;// 编辑界面标题
	private TextView b_name;
	private TextView b_save;// 编辑页面保存按钮
	private TextView b_delete;// 编辑页面删除按钮
	/**
	 * Static, so it outlives this activity. onSave sets it to true each time it runs, and it is
	 * never reset in this class.
	 */
	public static boolean isAdd = false;
	private TextView b_group;//第一个模块分组
	private ImageView b_share;// 分享
	private ImageView b_picture;// 名图片
	private ImageView b_edit_common; // 是否收藏
	private LinearLayout addFieldLayout;
	private LinearLayout mAddField;
	private ImageView b_list_field_check;//是否保存存储位置
	private RelativeLayout checkgroup; //第一个模块选择框
	private Button b_bottombar_edit_imgbtn; //中间位置编辑按钮
	private Button b_bottombar_share_imgbtn; //中间位置分享按钮
	private Button b_bottombar_transfer_imgbtn; //中间位置转分能按钮
	private Button b_bottombar_del_imgbtn; //中间位置删除按钮
	private FieldListView mFiledList;
	private BEditGroupAdapter mGroupAdapter;
	private FieldTypeView mAddFieldType;
	private FieldTypeView mChangeFieldType;
	private SaveInSetView mSaveInSetView;
	private BBizcardVO bBizcardVO;
	private Button b_edit_group_cancle;
	private Button b_edit_group_save;
	private ListView b_edit_group_list;
	private LinearLayout back_layout;
	private LinearLayout finish_layout;
	private TextView finish;
	private Handler updateHandler;
	private BBizcard bizcard;
	private String bizId;
	private BGroup group;
	private BGroupList groupList;
	private BGroupList accountList;
	private BGroupList firstArray;
	/**
	 * Groups the card can be moved to. initData replaces this list in the background, and the
	 * group dialog opens only when it is non-empty.
	 */
	private BGroupList groupLists = new BGroupList();
	private ArrayList< BGroupList>secondArray;
	/**
	 * Holds only the current card's id as a string. It is handed to addBizGroups when groups are
	 * saved from the dialog.
	 */
	private ArrayList<String> bizIds =new ArrayList<String>();
	/**
	 * Ids of the groups the card belongs to. It is refreshed from the database after each group
	 * change and passed to the group adapter.
	 */
	private ArrayList<Long> groupIds = new ArrayList<Long>();
	private boolean isCommonly = false;
	/**
	 * Mirrors the edit-store preference. When that preference is on, onSave also inserts the card
	 * into the phone's contacts.
	 */
	private boolean storeLocation = true;
	/**
	 * Gate for saving groups from the dialog. It goes false when group 30001 is checked while more
	 * than two cards are already in it, and back to true once 30001 is seen unchecked.
	 */
	private boolean myCard = true;
	private Boolean setShare;
	private boolean shareMycardAttachment = true;
	/**
	 * Group id from BBizcardCache. The value 30001 is tested in several places: a card placed
	 * there gets type 1, otherwise type 0.
	 */
	private int groupid;
	/**
	 * Set only by mhandler, so it stays null until the first HANDLER_ID_GROUP message. Both loops
	 * that read it sit inside try blocks that catch Exception.
	 */
	private BGroupList mgroupLists;
	/**
	 * False while initDataAsync is loading. The transfer button refuses to open the group dialog
	 * until it turns true.
	 */
	private boolean initFinish;
	private float imgViewHeight;
	private int imgViewWidth;
	private TextView b_bizcard_share;// 底部分享
	private TextView b_bizcard_share_vcard;// 分享vCard
	
	/**
	 * A one-element list holding this card, checked at index 0. List-wide helpers such as
	 * exportVCard and getCheckedBizcardField therefore act on this card only.
	 */
	private BBizcardList bizcardList = new BBizcardList();
	/**
	 * Filled by initData as "name," per group, trimmed and then set to null by
	 * initDataAsync.onPostExecute.
	 */
	private StringBuilder groupName = new StringBuilder();
	/**
	 * Set after a successful save from the group dialog, so onSave does not add the default cached
	 * group again.
	 */
	private boolean isSaveGroup = false;
	private boolean isMyCardChange = false;
	/**
	 * Owner name of the card, passed to getUnderBizcardById when BMainActivity.underLine is set.
	 */
	private String useName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.b_bizcardedit);

		// initView must run first: getBizcardInfo uses mFiledList, the title views and isNewBiz,
		// which initView sets.
		initView();// 初始化控件
		App app = (App)this.getApplication();
		updateHandler = app.getUiHandler();
		getBizcardInfo();// 初始化数据
		// Started last because initData reads the card that getBizcardInfo has just loaded.
		if (bizcard != null) {
			new  initDataAsync().execute(null, null);
		}
	}

	/**
	 * 初始化数据
	 */
	private void getBizcardInfo() {
		fieldItems = getResources().getStringArray(R.array.field_items);
		isMain = getIntent().getBooleanExtra("isMain", true);
		groupid = BBizcardCache.getGroupid();
		// The card is handed over through the static cache, not the intent, so the caller must
		// fill BBizcardCache before starting this activity.
		bizcard = BBizcardCache.getBizcard();
		
		if(bizcard == null){
			// With no card there is only a toast: the views stay empty, bizId stays null and
			// initData does not run.
			Toast.makeText(this, this.getString(R.string.reco_dialog_fail), Toast.LENGTH_SHORT).show();
		}else{
			bizId = bizcard.id + "";
			useName = bizcard.pimUser;
			isCC = bizcard.type == 2;
			
			// The single-card list is set up here so that export and share act on this card.
			bizIds.add(bizId +"");
			bizcardList.add(bizcard);
			bizcardList.setChecked(0, true);
			// A new card starts as modified, so backing out leads to the confirm dialog rather
			// than the silent delete for unedited new cards.
			if(isNewBiz){
				setModifyStatus(true);
			}
			mFiledList.setData(bizcard, isNewBiz);
			setMycard();
			b_tiname.setText(bizcard.displayName);
			b_name.setText(bizcard.displayName);
			
			firstArray = new BGroupList();
			// First entry (id 0, in contacts) is checked unless this is an existing card with no
			// contacts account. Second entry (id -1, in the app) is checked unless the card is of
			// type 2.
			if(isNewBiz == false && bizcard.contactsAccountName == null){
				firstArray.add(new BGroup(BABizcardEdit.this, 0, getString(R.string.bizcard_edit_in_contacts), false));				
			} else{
				firstArray.add(new BGroup(BABizcardEdit.this, 0, getString(R.string.bizcard_edit_in_contacts), true));
			}
			firstArray.add(new BGroup(BABizcardEdit.this, -1, getString(R.string.bizcard_edit_in_bcr), !isCC));
			mFiledList.clearFocus();
			mFiledList.notifyDataSetChanged();
			// Needs bizcard.imagePath, so it can only run after the card is known.
			loadImageIcon();
			b_name.requestFocus();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		b_tiname = (TextView) findViewById(R.id.b_tiname);
		b_name = (TextView) findViewById(R.id.b_name);
		b_save = (TextView) findViewById(R.id.b_save_bizcard);
		b_delete = (TextView) findViewById(R.id.b_delete_bizcard);
		b_share = (ImageView) findViewById(R.id.b_share);
		b_picture = (ImageView) findViewById(R.id.b_picture);
		b_edit_common = (ImageView) findViewById(R.id.b_edit_common);
		// The footer holding the group row, the store toggle and the add-field button is inflated
		// on its own and added to the list, so it scrolls with the fields.
		addFieldLayout = (LinearLayout)LayoutInflater.from(this).inflate( R.layout.b_list_item_bizcard_footer, null);
		mAddField = (LinearLayout) addFieldLayout.findViewById(R.id.bizcard_edit_add_field);
		checkgroup = (RelativeLayout)addFieldLayout.findViewById(R.id.checkgroup);
		b_group = (TextView) addFieldLayout.findViewById(R.id.b_group_value);
		b_list_field_check = (ImageView)addFieldLayout.findViewById(R.id.b_list_field_check);
		b_bottombar_edit_imgbtn = (Button)findViewById(R.id.b_bottombar_edit_imgbtn);
		b_bottombar_share_imgbtn = (Button)findViewById(R.id.b_bottombar_share_imgbtn);
		b_bottombar_transfer_imgbtn = (Button)findViewById(R.id.b_bottombar_transfer_imgbtn);
		b_bottombar_del_imgbtn = (Button)findViewById(R.id.b_bottombar_del_imgbtn);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		finish_layout = (LinearLayout) findViewById(R.id.finish_layout);
		finish = (TextView) findViewById(R.id.finish);
		
		mFiledList = (FieldListView) findViewById(R.id.b_bizcard_list);
		mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);
		// Added with isSelectable false, so tapping the footer row itself does not select a list
		// item. Its child views handle clicks.
		mFiledList.addFooterView(addFieldLayout, null, false);
		mAddFieldType = new FieldTypeView(this);
		// This id is what mLsnOnFieldTypeItemClick switches on, so the add-field picker must keep
		// it.
		mAddFieldType.setId(R.id.bizcard_edit_field_add);
		mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		
		isNewBiz = getIntent().getBooleanExtra("isNewBiz", false);
		// 如果是新名片可以编辑
		if(isNewBiz == true){
			b_list_field_check.setEnabled(true);
			mAddField.setEnabled(true);
			finish_layout.setVisibility(View.VISIBLE);
			back_layout.setVisibility(View.GONE);
			addFieldLayout.setVisibility(View.VISIBLE);
		}
		else {//否则不可编辑
			b_list_field_check.setEnabled(false);
			mAddField.setEnabled(false);
			finish_layout.setVisibility(View.GONE);
			back_layout.setVisibility(View.VISIBLE);
			addFieldLayout.setVisibility(View.GONE);
		}
		
		// Every clickable view, including the dialog buttons wired in later, shares mLsnOnClick,
		// which tells them apart by view id.
		b_save.setOnClickListener(mLsnOnClick);
		back.setOnClickListener(mLsnOnClick);
		b_delete.setOnClickListener(mLsnOnClick);
		b_share.setOnClickListener(mLsnOnClick);
		b_picture.setOnClickListener(mLsnOnClick);
		b_edit_common.setOnClickListener(mLsnOnClick);
		checkgroup.setOnClickListener(mLsnOnClick);
		mAddField.setOnClickListener(mLsnOnClick);
		b_list_field_check.setOnClickListener(mLsnOnClick);
		
		b_bottombar_edit_imgbtn.setOnClickListener(mLsnOnClick);
		b_bottombar_share_imgbtn.setOnClickListener(mLsnOnClick);
		b_bottombar_transfer_imgbtn.setOnClickListener(mLsnOnClick);
		b_bottombar_del_imgbtn.setOnClickListener(mLsnOnClick);

		finish.setOnClickListener(mLsnOnClick);
	}

	@Override
	public synchronized void run() {
		switch (mThreadId) {
		case THREAD_ID_THUMB:
			// Reset first, so a later start of a thread with no new id does nothing.
			mThreadId = THREAD_ID_NONE;

			if (bizcard != null && bizcard.imagePath != null) {
				FileUtil.generateOtherImg(bizcard.imagePath);
			}
			break;

			case THREAD_ID_INSERT_CONTACTS:
				mThreadId = THREAD_ID_NONE;
	            // Contacts are written only when the card has an image path. The new contact id is
	            // returned to the caller through the result intent with RESULT_OK.
	            if (bizcard != null && bizcard.imagePath != null) {
	                long contactId = bizcard.insertContacts(this, null);
	                Intent data = new Intent();
	                data.putExtra("contactId", contactId);
	                setResult(RESULT_OK, data);
	            }
	            break;
	            
			case THREAD_ID_SHARE_VCARD:
			{
				mThreadId = THREAD_ID_NONE;
				// Exports the one checked card in bizcardList and gets back a file name inside
				// App.getVCardDir().
				String filename = bizcardList.exportVCard(this, 2);
				dismissDialog(DIALOG_ID_SHARE_VCARD);
				
				// The send activity is started by mhandler on the main thread. The message carries
				// only the file name.
				Message shareMsg = new Message();
				shareMsg.what = THREAD_ID_SHARE_VCARD;
				shareMsg.obj = filename;
				mhandler.sendMessage(shareMsg);
			}
				break;
		}
	}
	/**
	 * 保存按钮监听器
	 */
	private void onSave() {
		// Set on every attempt, including ones that stop at the limit check or the name check
		// below.
		isAdd = true;
		// 存名片先将listview焦点清除掉
		mFiledList.clearFocus();
		// 判断该名片夹和通讯录里是否有三张以上名片
		if (Long.valueOf(BBizcardCache.getGroupid()).longValue()==BizcardManager.BCR_GROUP_ID_MYCARD) {
			BBizcardList bList=BizcardManager.get(this).getMyCardsDisplay();
			if (bList!=null) {
				if (bList.size()>=3&&isNewBiz) {
					Toast.makeText(this, R.string.save_three, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
		}
		// Ignores a second tap that EventUtil counts as a double click, so the card is not saved
		// twice.
		if (!EventUtil.isDoubleClick()) {
			// At least one valid name field is required, otherwise the save stops with a toast.
			boolean checkingName = bizcard.fields.checkingName();
			if (!checkingName) {
				Toast.makeText(this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
			} else {
				// Passing false redraws the list in display mode before the background save
				// starts.
				mFiledList.setData(bizcard, false);
				mFiledList.notifyDataSetChanged();
				b_list_field_check.setEnabled(false);
				mAddField.setEnabled(false);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPostExecute(Void result) {
						// 更换状态
						back_layout.setVisibility(View.VISIBLE);
						finish_layout.setVisibility(View.GONE);
						// Existing cards return result 200 with the card id and type "modify" so
						// the caller can refresh that entry.
						if (!isNewBiz) {
							Intent mIntent = new Intent(BABizcardEdit.this,BMainActivity.class);
							mIntent.putExtra("bid",new StringBuilder(String.valueOf(bizcard.id)).toString());
							mIntent.putExtra("type", "modify"); 
							mIntent.putExtra("BABIZCARDEDITMODIFY", true); 
							setResult(200, mIntent);
						}
						final BBizcard mybizcard = BizcardManager.get(BABizcardEdit.this).getMyCard();
						// Offers to send the user's own card only for new type-0 cards, when the
						// invitation preference is on and an own card exists. Otherwise the
						// activity finishes.
						if (isNewBiz && bizcard.type == 0 && BcrPreference.getSetinvention(BABizcardEdit.this) && mybizcard != null) {
							showDialog(DIALOG_ID_SHARE_MYCARD);
							UmengUtil.happenEvent(BABizcardEdit.this, "show_invite_box");
						}else {
							finish();
						}
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						// Only new cards not already filed through the group dialog get the cached
						// group. A cached group id of 1 adds no group row.
						if (!isSaveGroup&&isNewBiz) {
							if (groupid==BizcardManager.BCR_GROUP_ID_NONE) {
							}else {
								System.out.println("groupid="+groupid);
								bizGroups = new ArrayList<BBizGroup>();
								BBizGroup bizGroup = new BBizGroup();
								bizGroup.bizId = Long.valueOf(bizId);
								// The type follows the target group: 30001 gives type 1 (the
								// my-card kind tested by setMycard), any other group gives type 0.
								if (Long.valueOf(groupid)==BizcardManager.BCR_GROUP_ID_MYCARD) {
									bizcard.type=1;
								}else {
									bizcard.type =0;
								}
								bizGroup.groupId = groupid;
								bizGroups.add(bizGroup);
								ArrayList<String> bizId = new ArrayList<String>();
								bizId.add(bizcard.id + "");
								BizcardManager.get(BABizcardEdit.this).addBizGroups(bizGroups, bizId);
							}
						}
						
						// The card is written only when something changed. displayName is then
						// refreshed from the edited fields.
						if (isModified) {
							bizcard.isValid = 1;
							BizcardManager.get(BABizcardEdit.this).updateBizcard(bizcard);
							bizcard.displayName = bizcard.fields.displayName;
						}
						
						// The contacts insert runs on its own thread and is not awaited, so
						// onPostExecute may finish the activity before it completes.
						if (BcrPreference.getEditStore(BABizcardEdit.this)) {
							mThreadId = THREAD_ID_INSERT_CONTACTS;
							new Thread(BABizcardEdit.this).start();
						}
						// Runs on every save whether or not the card changed.
						BizcardManager.get(BABizcardEdit.this).saveBizcardById(bizcard.id + "");

						return null;
					}
				}.execute(null, null);
			}
			
		}
	}

	/**
	 * 取消按钮监听器
	 */
	private void onCancel() {
		//添加如果记录没有被编辑 直接返回
		if(isModified == false){
			// An unedited new card is discarded: deleteBizcard removes it and finishes, and the
			// caller gets result code 101.
			if (isNewBiz) {
				deleteBizcard();
				setResult(RESULT_DELETE);
			}else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}else{
			// With edits pending, the confirm dialog decides: its save button runs onSave, and its
			// other button finishes without saving.
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
		}
	}

	/**
	 * 删除当前名片
	 */
	
	private void deleteBizcard() {
		// Deletes in the background, then finishes. Existing cards report result 200 with type
		// "delete" and their id.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				if (!isNewBiz) {
					Intent mIntent = new Intent(BABizcardEdit.this,	BMainActivity.class);
					mIntent.putExtra("bid",	new StringBuilder(String.valueOf(bizcard.id)).toString());
					mIntent.putExtra("type", "delete");
					setResult(200, mIntent);
				}
				
				finish();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (bizcard != null) {
					BizcardManager.get(BABizcardEdit.this).deleteBizcardById(bizcard.id);
				}
				return null;
			}
		}.execute(null, null);
	}
	/**
	 * Runs on initDataAsync's background thread. Everything it loads is used only after
	 * onPostExecute sets initFinish.
	 */
	private void initData(){
		//初始化是否存储位置
		storeLocation = BcrPreference.getEditStore(this);
		BizcardManager.needBizCount = false;
		//初始化可以分组项目名
		groupLists = BizcardManager.get(BABizcardEdit.this).getUserMoveGroups();
		//设置名片VO
		bBizcardVO = new BBizcardVO();
		bBizcardVO.setBizId(bizcard.id);
		bBizcardVO.setBizJob(bizcard.displayName);
		bBizcardVO.setBizCompany(bizcard.displayCompany);
		//判断该名片属于哪个分组
		groupIds = BizcardManager.get(BABizcardEdit.this).getGroupIdsByBizId(bizcard.id);
		// Builds a comma-joined name list with a trailing comma, e.g. "Work,Friends,", which
		// onPostExecute trims.
		for (Long groupId : groupIds) {
			String name = BizcardManager.get(BABizcardEdit.this).getGroupNamesById(groupId);
			groupName.append(name);
			groupName.append(",");
		}
		// 设置收藏
		isCommonly = BizcardManager.get(BABizcardEdit.this).isCommonly(bizcard.id);
		
		// 初始化分组(包括ungroup, 收藏)
		groupList = BizcardManager.get(this).getBizEditGroups();
		//设置分组选择框选中项目
		groupList.setChecked(groupIds, Long.valueOf(groupid));
		
		// 初始化账户
		Account[] accounts = AccountManager.get(this).getAccounts();
		accountList = new BGroupList();

		// Counts accounts for a new card with no contacts account, so only the first one (i == 0)
		// starts checked. Example: accounts a and b give a checked and b unchecked.
		int i = 0;
		for (Account account : accounts) {
			// Each phone account becomes a BGroup with id -2 and its account type kept in other. A
			// card with a known account checks only the account whose name matches.
			BGroup group = new BGroup(this, -2, account.name);
			group.other = account.type;
			if(bizcard.contactsAccountName != null){
				if (group.name.equals(bizcard.contactsAccountName)) {
					group.isChecked = true;
				}
			} else{
				if (isNewBiz) {
					if (i == 0) {
						group.isChecked = true;
					}
					i++;
				}
			}
			accountList.add(group);
		}
	}
	
	private void setModifyStatus(boolean status){
		isModified = status;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Redraws the fields on return, for example from BImageEdit.
		mFiledList.notifyDataSetChanged();
		// Starts the page-timing event that onPause ends with the same ActionTypes name.
		MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1014));
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1014));
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		
		// Closes the manager's resources each time the activity leaves the screen. Later code
		// calls BizcardManager.get(this) again.
		BizcardManager.get(this).close();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Tells other screens through the app's UI handler to reload the card list, but only when
		// the card or its my-card state changed.
		if ((isModified || isMyCardChange) && updateHandler != null) {
			updateHandler.sendEmptyMessage(MSG_UPDATE_BIZCARDS);
		}
		// Cleanup runs on a thread that may outlive the activity: it removes this card's field
		// images, then every file in App.FIELD_DIR. A configuration change recreates the screen on
		// the same card, so the images stay then.
		if (!isChangingConfigurations()) {
			new Thread(new Runnable(){

				@Override
				public void run() {
					if (bizcard != null) {
						BizcardManager.get(BABizcardEdit.this).deleteFieldImageByBizId(bizcard.id);
					}
				
					// 删除文件夹下所有缓存图像
					File dir = new File(App.FIELD_DIR);
					final String[] children = dir.list();
					if (children != null) {
						for (String filename : children) {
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
	 * Message what sent to the app's UI handler when cards need reloading.
	 */
	protected final static int	MSG_UPDATE_BIZCARDS			= 99;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Created once and cached by the Activity, so the single mAddFieldType view is added to
		// this dialog's layout only once.
		case DIALOG_ID_ADD_FIELD: {
			LayoutInflater inflaterField = LayoutInflater.from(this);
			View viewField = inflaterField.inflate(R.layout.b_list_field_dialog, null);
			Dialog dialogField = new Dialog(this, R.style.myDialogTheme);
			dialogField.setCanceledOnTouchOutside(true);
			final LinearLayout alloyout = (LinearLayout) viewField.findViewById(R.id.alloyout);
			alloyout.addView(mAddFieldType);
			dialogField.setContentView(viewField);
			return dialogField;
		}
		case DIALOG_ID_CANCEL_CONFIRM: {
			LayoutInflater inflaterConfirm = LayoutInflater.from(this);
			View viewDeleteConfirm = inflaterConfirm.inflate(R.layout.b_main_edit_delete, null);
			Dialog dialogConfirm = new Dialog(this, R.style.myDialogTheme);
			dialogConfirm.setContentView(viewDeleteConfirm);
			dialogConfirm.setCanceledOnTouchOutside(true);
			TextView b_main_dialog_title = (TextView)viewDeleteConfirm.findViewById(R.id.dialog_title);
			b_main_dialog_title.setText(R.string.bizcard_edit_cancel_title);
			LinearLayout b_main_dialog_msg_layout = (LinearLayout)viewDeleteConfirm.findViewById(R.id.dialog_msg_layout);
			b_main_dialog_msg_layout.setVisibility(View.VISIBLE);
			TextView b_main_dialog_msg = (TextView)viewDeleteConfirm.findViewById(R.id.dialog_msg);
			b_main_dialog_msg.setText(R.string.bizcard_edit_cancel_msg);
			TextView b_main_delete_confirm_save = (TextView) viewDeleteConfirm.findViewById(R.id.b_main_delete_save);
			TextView b_main_delete_confirm_cancle = (TextView) viewDeleteConfirm.findViewById(R.id.b_main_delete_cancle);
			
			// Save here runs onSave, which finishes the activity itself when it completes.
			b_main_delete_confirm_save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onSave();
					dismissDialog(DIALOG_ID_CANCEL_CONFIRM);
				}
			});
			
			b_main_delete_confirm_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_ID_CANCEL_CONFIRM);
					finish();
				}
			});
			return dialogConfirm;
		}
		case DIALOG_ID_SHARE_MYCARD:
			// Not cancellable, so the user must pick yes or no, and either choice finishes the
			// activity.
			AlertDialog.Builder shareMyCard = new AlertDialog.Builder(this);
			shareMyCard.setCancelable(false);//不可取消
			shareMyCard.setTitle(R.string.dialog_tip);
			// The checkbox starts from shareMycardAttachment, and mLsnOnCheckedChange keeps that
			// field in step with it.
			shareMyCard.setMessageCheckBox(R.string.bizcard_edit_save_share_mycard_msg, R.string.b_edit_save_share_vcf, shareMycardAttachment, mLsnOnCheckedChange);
			shareMyCard.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DIALOG_ID_SHARE_MYCARD);
					BBizcard myCard = BizcardManager.get(BABizcardEdit.this).getMyCard();
					//若为名片夹我的名片，则默认取出名片夹我的名片的第一张进行发送
					if (myCard==null) {
						myCard=BizcardManager.get(BABizcardEdit.this).getMyCards().get(0);
					}
					myCard.initDisplayStr();
					// The email comes from the card just saved, and the user's own card is
					// uploaded to that address. With no email there is only a toast.
					final String email = bizcard.getEmailAccount();
					if(email!= null && email.length() > 0){
						BSrvXMLAPI.doUpload(BABizcardEdit.this, email, BABizcardEdit.this.getString(R.string.bizcard_edit_save_template),
								myCard.getVCardContent(), bizcard.getFirstValueName(), myCard.getFirstValueName(), myCard.getFirstValueCompany(), myCard.getFirstValueJobTitle());
					}else{
						Toast.makeText(BABizcardEdit.this, BABizcardEdit.this.getString(R.string.bizcard_edit_share_faile), Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			});
			shareMyCard.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DIALOG_ID_SHARE_MYCARD);
					finish();
				}
			});
			return shareMyCard.create();
		case DIALOG_ID_GROUP_SHOW:{
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.b_edit_group_dialog, null);
			Dialog dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setCanceledOnTouchOutside(true);
			b_edit_group_cancle = (Button)view.findViewById(R.id.b_edit_group_cancle);
			b_edit_group_save = (Button)view.findViewById(R.id.b_edit_group_save);
			b_edit_group_list = (ListView)view.findViewById(R.id.b_edit_group_list);
			b_edit_group_cancle.setOnClickListener(mLsnOnClick);
			b_edit_group_save.setOnClickListener(mLsnOnClick);
			// A new adapter is built on each creation with the current groupIds and mhandler. This
			// is why the dialog is removed rather than dismissed after use.
			mGroupAdapter = new BEditGroupAdapter(this, groupLists,mhandler,groupIds);
			b_edit_group_list.setAdapter(mGroupAdapter);
			dialog.setContentView(view);
			return dialog;
		}
		case DIALOG_ID_DELETE:{
    		LayoutInflater inflaterDelete = LayoutInflater.from(this);
    		View viewDelete = inflaterDelete.inflate(R.layout.b_main_edit_delete, null);
    		Dialog dialogConfirm = new Dialog(this, R.style.myDialogTheme);
    		dialogConfirm.setContentView(viewDelete);
    		dialogConfirm.setCanceledOnTouchOutside(true);
    		LinearLayout b_main_dialog_deleteall_msg_layout = (LinearLayout)viewDelete.findViewById(R.id.dialog_msg_layout);
    		b_main_dialog_deleteall_msg_layout.setVisibility(View.VISIBLE);
    		TextView b_main_dialog_deleteall_msg = (TextView)viewDelete.findViewById(R.id.dialog_msg);
    		b_main_dialog_deleteall_msg.setText(R.string.bizcard_edit_delete_msg);
    		TextView b_main_delete_save = (TextView) viewDelete.findViewById(R.id.b_main_delete_save);
    		TextView b_main_delete_cancle = (TextView) viewDelete.findViewById(R.id.b_main_delete_cancle);
    		b_main_delete_save.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				deleteBizcard();
    				dismissDialog(DIALOG_ID_DELETE);
    				UmengUtil.happenEvent(BABizcardEdit.this,"card_delete");
    			}
    		});
    		
    		b_main_delete_cancle.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismissDialog(DIALOG_ID_DELETE);
    			}
    		});
    		return dialogConfirm;
    	}
    	case DIALOG_ID_BIZCARD_SHARE:{
    		LayoutInflater bizcardShare = LayoutInflater.from(this);
			View viewShare = bizcardShare.inflate( R.layout.b_bizcard_share_dialog, null);
			Dialog dialogShare = new Dialog(this, R.style.myDialogTheme);
			dialogShare.setContentView(viewShare);
			dialogShare.setCanceledOnTouchOutside(true);
			// These fields are assigned here, so the two share buttons exist only after this
			// dialog has been created once.
			b_bizcard_share_vcard = (TextView)viewShare.findViewById(R.id.b_bizcard_share_vcard);
			b_bizcard_share = (TextView)viewShare.findViewById(R.id.b_bizcard_share);
			b_bizcard_share_vcard.setOnClickListener(mLsnOnClick);
			b_bizcard_share.setOnClickListener(mLsnOnClick);
			return dialogShare;
    	}
		case DIALOG_ID_SHARE_VCARD:
		{
			// Not cancellable. The SHARE_VCARD branch of run() dismisses it after the export.
			ProgressDialog sharevCardDialog = new ProgressDialog(this);
			sharevCardDialog.setTitle(R.string.bizcard_image_share_vcf);
			sharevCardDialog.setCancelable(false);
			return sharevCardDialog;
		}
		default:
			return super.onCreateDialog(id);
		}
		
	}
	private ArrayList<BBizGroup> bizGroups;
	/**
	 * Saves the choice from the group dialog: each checked group in mgroupLists becomes a row to
	 * add, and each unchecked group is deleted from the database once one group is checked.
	 */
	private void saveEditGroup() {
		bizGroups = new ArrayList<BBizGroup>();
		ArrayList<BBizGroup> delbizGroups = new ArrayList<BBizGroup>();
		try {
			for (BGroup group : mgroupLists) {
				if (group.isChecked) {
					BBizGroup bizGroup = new BBizGroup();
					bizGroup.bizId = Long.valueOf(bizcard.id);
					// Each checked group overwrites bizcard.type, so the last checked group in
					// list order decides. Example: checked 30001 then 5 gives type 1, then 0.
					if (group.id==BizcardManager.BCR_GROUP_ID_MYCARD) {
						bizcard.type=1;
					}else {
						bizcard.type =0;
					}
					bizGroup.groupId = group.id;
					bizGroups.add(bizGroup);
					groupIds = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);

				}else {
					BBizGroup delbizGroup = new BBizGroup();
					delbizGroup.bizId = Long.valueOf(bizcard.id);
					delbizGroup.groupId = group.id;
					delbizGroups.add(delbizGroup);
				}
			}
			// With nothing checked the save stops with a toast, before any group is deleted.
			if (bizGroups.size()<1) {
				Toast.makeText(this, R.string.group_unselected, Toast.LENGTH_SHORT).show();
				return;
			}
			for (BBizGroup delbizGroup : delbizGroups) {
				BizcardManager.get(this).deleteBizGroupById(delbizGroup.groupId,delbizGroup.bizId);
			}
			groupIds = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
			// On success the group dialog (id 9) is removed, so the next open rebuilds it, and
			// isSaveGroup stops onSave from adding the cached group.
			if (BizcardManager.get(this).addBizGroups(bizGroups, bizIds)) {
				isSaveGroup = true;
				setResult(RESULT_OK);
				removeDialog(9);
			}else {
				Toast.makeText(this, R.string.group_set_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("saveEditGroup", "saveEditGroup failed", e);
			Toast.makeText(this, R.string.group_set_failed, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Created on the main thread as a field, so handleMessage runs there and may start activities
	 * and touch views.
	 */
	Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case THREAD_ID_SHARE_VCARD:
			{
				try
				{
					// Reads the vCard file named by the worker thread from the vCard directory and
					// offers it through ACTION_SEND.
					File file = new File(App.getVCardDir(), (String)msg.obj);
					Uri data = Uri.parse("mailto:");
					Uri uri = Uri.fromFile(file);
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setData(data);
					send.putExtra(Intent.EXTRA_TEXT, "");
					send.putExtra(Intent.EXTRA_STREAM, uri);
					send.setType("application/octet-stream");
					startActivity(send);
				}
				catch (ActivityNotFoundException e)
				{
					// Without any app to handle the send intent, the user sees a toast instead of
					// a crash.
					Toast.makeText(BABizcardEdit.this, R.string.not_install_mail, Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			case HANDLER_ID_GROUP:
				mgroupLists = (BGroupList)msg.obj;
				break;

			default:
				break;
			}
		};
	}; 
	
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing focus first lets the focus listener copy the current edit into bizcard
			// before any action below reads the fields.
			mFiledList.clearFocus();
			switch (v.getId()) {
			case R.id.bizcard_edit_field_delete: {
				// The tag holds the field's index in bizcard.fields.
				int index = (Integer) v.getTag();
				BField field = bizcard.fields.get(index);
				// 姓名栏目至少保留一个
				if (field.type == 1) {
					int count = 0;
					for (BField bf : bizcard.fields) {
						if (bf.type == 1) {
							count++;
						}
					}
					if (count <= 1) {
						Toast.makeText(BABizcardEdit.this, R.string.bizcard_edit_no_name, Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// The removed field is marked invalid and kept in delFields, so the saved card can
				// drop it from storage.
				field.isValid = 0;
				bizcard.fields.remove(index);
				bizcard.delFields.add(field);
				mFiledList.notifyDataSetChanged();
				setModifyStatus(true);
				break;
			}
			case R.id.bizcard_edit_sms: {
				int smsindex = (Integer) v.getTag();
				BField fieldSms = bizcard.fields.get(smsindex);
				Intent sms = new Intent(Intent.ACTION_SENDTO);
				sms.setData(Uri.parse("smsto:" + fieldSms.value));
				startActivity(sms);
				break;
			}
			case R.id.bizcard_edit_photo: {
				int telindex = (Integer) v.getTag();
				BField fieldPhoto = bizcard.fields.get(telindex);
				// Dials the field value directly with ACTION_CALL rather than opening the dialer.
				Intent tel = new Intent(Intent.ACTION_CALL);
				tel.setData(Uri.parse("tel:" + fieldPhoto.value));
				startActivity(tel);
				Log.e("fieldPhoto", "fieldPhoto  " + fieldPhoto.value);
				break;
			}
			case R.id.back:
				onCancel();
				break;
			case R.id.finish:
				onSave();
				break;
			case R.id.b_share:
			{
				BcrPreference.getSetshare(BABizcardEdit.this).booleanValue();
			}
			break;
			case R.id.b_bizcard_share_vcard:
			{
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				showDialog(DIALOG_ID_SHARE_VCARD);
				mThreadId = THREAD_ID_SHARE_VCARD;
				//友盟统计
				UmengUtil.happenEvent(BABizcardEdit.this,"share_vcf_card");
				new Thread(BABizcardEdit.this).start();
			}
				break;
			
			case R.id.b_bizcard_share: {
				UmengUtil.happenEvent(BABizcardEdit.this,"share_card");
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				// The share text is the checked card's fields joined with no separator.
				String bfields = bizcardList.getCheckedBizcardField();
				boolean setShare = BcrPreference.getSetshare(BABizcardEdit.this);
				// With image sharing on, one image goes as ACTION_SEND with a single stream,
				// several go as ACTION_SEND_MULTIPLE, and none falls back to plain text.
				if (setShare) {
					ArrayList<Uri> uris = bizcardList.getCheckedImgUri();
					if (uris.size() > 0) {
						Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
						if (uris.size() == 1) {
							share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
							share.putExtra(Intent.EXTRA_TEXT, bfields);
						} else {
							share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
							share.putExtra(Intent.EXTRA_TEXT, bfields);
						}
						share.setType("image/*");
						startActivity(share);
					} else {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_TEXT, bfields);
						share.setType("text/plain");
						startActivity(share);
					}

				} else {
					// With image sharing off and no text, nothing is shared and the method returns
					// early.
					if (bfields == null || "".equals(bfields)) {
						return;
					} else {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_TEXT, bfields);
						share.setType("text/plain");
						startActivity(share);
					}
				}
				break;
			}
			case R.id.b_edit_common:
				//需要每次判断是否是收藏
				if (bizcard.type == 0) {
					isCommonly = BizcardManager.get(BABizcardEdit.this).isCommonly(bizcard.id);
					// 根据收藏状态设置UI icon状态
					if (isCommonly) {
						b_edit_common.setBackgroundResource(R.drawable.b_common);
						
						// 删除收藏
						BizcardManager.get(BABizcardEdit.this).deleteBizGroupCommonly(bizcard.id);
						Toast.makeText(BABizcardEdit.this, R.string.bizcard_image_favorites_off, Toast.LENGTH_SHORT).show();
					} else {
						UmengUtil.happenEvent(BABizcardEdit.this,"card_collect");
						b_edit_common.setBackgroundResource(R.drawable.b_common_change);
						
						// 添加收藏
						BizcardManager.get(BABizcardEdit.this).addBizGroupCommonly(bizcard.id);
						Toast.makeText(BABizcardEdit.this, R.string.bizcard_image_favorites_on, Toast.LENGTH_SHORT).show();
					}
					getSetGroupName();
				}
				else {
					// Other card types toggle display between 0 and 1, read from the stored card so
					// that the unsaved edits stay. Passing -1L to setMyCardMainDisplay clears the
					// main own card.
					BBizcard stored;
					if (BMainActivity.underLine) {
						stored = BizcardManager.get(BABizcardEdit.this).getUnderBizcardById(bizId, useName);
					}else {
						stored = BizcardManager.get(BABizcardEdit.this).getBizcardById(bizId);
					}
					if (stored.display==0) {
						b_edit_common.setBackgroundResource(R.drawable.b_common_change);
						//设置为我本人,即display设为1
						BizcardManager.get(BABizcardEdit.this).setMyCardMainDisplay(bizcard.id);
						bizcard.display = 1;
						Toast.makeText(BABizcardEdit.this, R.string.b_mycard_set, Toast.LENGTH_SHORT).show();
					}else {
						b_edit_common.setBackgroundResource(R.drawable.b_common);
						//取消设置为我本人
						BizcardManager.get(BABizcardEdit.this).setMyCardMainDisplay(-1L);
						bizcard.display = 0;
						Toast.makeText(BABizcardEdit.this, R.string.b_mycard_set_cancle, Toast.LENGTH_SHORT).show();
					}
				}
				isMyCardChange = true;
				break;
			case R.id.b_picture:
			{
				//判断图像是否存在
				if("".equals(bizcard.imagePath) || bizcard.imagePath == null){
					Toast.makeText(BABizcardEdit.this, R.string.b_picture_noexit, Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(BABizcardEdit.this, BImageEdit.class);
					intent.putExtra("bizId", bizId);
					startActivity(intent);
				}
			}
				break;
			case R.id.b_save_bizcard:
				onSave();
				break;
			case R.id.b_delete_bizcard:
				showDialog(DIALOG_ID_DELETE);
				break;
			case R.id.b_bottombar_edit_imgbtn:
				UmengUtil.happenEvent(BABizcardEdit.this, "recognize_content_edit");
				//添加更新数据
				mFiledList.setData(bizcard, true);
				mFiledList.notifyDataSetChanged();
				back_layout.setVisibility(View.GONE);
				finish_layout.setVisibility(View.VISIBLE);
				b_list_field_check.setEnabled(true);
				mAddField.setEnabled(true);
				addFieldLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.b_bottombar_share_imgbtn:
				UmengUtil.happenEvent(BABizcardEdit.this, "share_card");
				showDialog(DIALOG_ID_BIZCARD_SHARE);
				break;
	        case R.id.b_bottombar_transfer_imgbtn:
	        	// groupLists is filled in the background, so the group dialog waits for
	        	// initFinish.
	        	if (!initFinish) {
	        		Toast.makeText(BABizcardEdit.this, getResources().getString(R.string.bizcard_loading), Toast.LENGTH_LONG).show();
	        		return;
				}
				if (groupLists.size()>0) {
					showDialog(DIALOG_ID_GROUP_SHOW);
				}else {
					Toast.makeText(BABizcardEdit.this, getResources().getString(R.string.nogroupcheck), Toast.LENGTH_LONG).show();
				}
				break;
	        case R.id.b_bottombar_del_imgbtn:
				showDialog(DIALOG_ID_DELETE);
				break;
	        case R.id.b_edit_group_cancle:
	        	removeDialog(9);
				break;
	        case R.id.b_edit_group_save:
	        	// Example: with 3 cards in group 30001 and 30001 checked, 3 > 2 sets myCard false
	        	// and blocks the save. The analytics event below is sent either way.
	        	int myCardNum = BizcardManager.get(BABizcardEdit.this).getMyCardCount();
				try {
					for (BGroup group : mgroupLists) {
						if (group.isChecked&&group.id==BizcardManager.BCR_GROUP_ID_MYCARD&&myCardNum>2) {
							myCard = false;
							Toast.makeText(BABizcardEdit.this, getResources().getString(R.string.save_three), Toast.LENGTH_LONG).show();
						}
						if (!group.isChecked&&group.id==BizcardManager.BCR_GROUP_ID_MYCARD) {
							myCard=true;
						}
					}
				} catch (Exception e) {
				}
				if (myCard) {
					setModifyStatus(true);
					saveEditGroup();
					getSetGroupName();
				}
				UmengUtil.happenEvent(BABizcardEdit.this, "card_remove");
				break;
			case R.id.checkgroup:
				if (groupLists.size()>0) {
					showDialog(DIALOG_ID_GROUP_SHOW);
				}else {
					Toast.makeText(BABizcardEdit.this, getResources().getString(R.string.nogroupcheck), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.b_list_field_check:
				// Flips the stored preference and shows the new state. onSave reads the
				// preference, not this field, when deciding to write contacts.
				storeLocation = BcrPreference.getEditStore(BABizcardEdit.this);
				if (storeLocation) {
					b_list_field_check.setBackgroundResource(R.drawable.b_set_off);
					BcrPreference.saveStore(BABizcardEdit.this, !storeLocation);
				} else {
					b_list_field_check.setBackgroundResource(R.drawable.b_set_on);
					BcrPreference.saveStore(BABizcardEdit.this, !storeLocation);
				}
				break;
			case R.id.bizcard_edit_add_field:
				showDialog(DIALOG_ID_ADD_FIELD);
				break;
			}
		}
	};

	/**
	 * Counts the fields of the given type and returns true while there are fewer than max.
	 * Example: max 3 with two phone fields gives 2 < 3, true; a third field gives false.
	 */
	private boolean CheckCurrentItemMaxCount(int max, int type) {
		int count = 0;
		for(int i = 0; i< bizcard.fields.size(); i++){
			if(bizcard.fields.get(i).type == type){
				count++;
			}
		}
		return count < max;
	}
	
	private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			
			// The note is copied into the card only when its box loses focus.
			case R.id.bizcard_edit_note:
				if (!hasFocus) {
					EditText note = (EditText) v;
					bizcard.note = note.getText().toString();
					UmengUtil.happenEvent(BABizcardEdit.this,"card_memo");
				}
				break;
			default: {
				// fieldIndex is updated on both gaining and losing focus. The size check skips a
				// field already removed from the list.
				fieldIndex = (Integer) v.getTag();
				if (!hasFocus && fieldIndex < bizcard.fields.size()) {
					EditText edit = (EditText) v;
					bizcard.fields.get(fieldIndex).value = edit.getText().toString();
				}
			}

			break;
			}
		}
	};

	private FieldTypeView.OnFieldTypeItemClickListener mLsnOnFieldTypeItemClick = new FieldTypeView.OnFieldTypeItemClickListener() 
	{
		@Override
		public void onItemClick(View v, int type) {
			switch (v.getId()) {
			case R.id.bizcard_edit_field_add:
				dismissDialog(DIALOG_ID_ADD_FIELD);
				// Each field type is capped at three entries.
				if(CheckCurrentItemMaxCount(3, type) == false){
					Toast.makeText(BABizcardEdit.this, "相同栏目最多3个", Toast.LENGTH_SHORT).show();
					return;
				}
				BField field = new BField(type, "");
				field.bizId = bizcard.id ;
				if (type == 1 && mFiledList.getChildCount() != 0) {
				    mFiledList.getChildAt(0).requestFocus();
                }
				// Name fields go to the front so they show at position 0. Other fields are
				// appended and take the focus at the end.
				if(type == 1) {
					bizcard.fields.add(0, field);
				} else {
					bizcard.fields.add(field);
				}
				mFiledList.notifyDataSetChanged();
				if (type == 1) {
					mFiledList.setNameFieldValue();
				}
				
				if (type == 1) {
					mFiledList.getChildAt(0).requestFocus();
				} else {
				    View child = mFiledList.getChildAt(bizcard.fields.size() - 1);
				    if (child != null) {
				        child.requestFocus();
				    }
				}
				setModifyStatus(true);
				default:break;
			}			
		}
	};	
	
	private TextWatcher mLsnTextChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit to a watched field marks the card as modified.
			setModifyStatus(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	private void loadImageIcon() {
		Matrix matrix = new Matrix();
		matrix.reset();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode reads only the image size into opts and returns no bitmap.
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(bizcard.imagePath, opts);
		// Images wider than 1000 or taller than 2000 pixels are decoded at half size in each
		// dimension.
		if (opts.outWidth > 1000 || opts.outHeight > 2000) {
			opts.inSampleSize = 2;
		}
		opts.inJustDecodeBounds = false;
		Log.d("bizcard.imagePath", "bizcard.imagePath<====>" + bizcard.imagePath);
		bm = BitmapFactory.decodeFile(bizcard.imagePath, opts);
        if (bm != null) {
            // 获取屏幕分辨率
            DisplayMetrics dm=new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;
            // The thumbnail fills the screen width and 35% of the screen height.
            imgViewHeight = screenHeigh * 0.35f;
    		imgViewWidth = screenWidth ;
            Log.i("screen", screenHeigh+","+screenWidth);
            // 计算缩放比例
    		Log.i("abc", bm.getWidth()+","+bm.getHeight());
    		// Width and height are scaled on their own, so the aspect ratio is not kept. Example:
    		// a 1080x1920 screen and an 800x500 image give scales 1.35 and 1.344.
    		float scaleWidth = (float) imgViewWidth / bm.getWidth();
    		float scaleHeight = imgViewHeight / bm.getHeight();
    		matrix.postScale(scaleWidth, scaleHeight); 
    		// 得到新的图片
    		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
    				matrix, true);
    		Log.i("abc", bm.getWidth()+","+bm.getHeight());
        } else {
            // When no image can be decoded, the bundled placeholder is shown.
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.b_editimg);
        }
		b_picture.setImageBitmap(bm);
	}
	
	/**
	 * Returns a list with one file Uri when the card's image path is non-empty and the file
	 * exists, and an empty list otherwise.
	 */
	public ArrayList<Uri> getCheckedImgUri() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (bizcard.imagePath != null && !"".equals(bizcard.imagePath)) {
			File file = new File(bizcard.imagePath);
			if (file.exists()) {
				uris.add(Uri.fromFile(file));
			}
		}
		return uris;
	}

	public String getCheckedBizcardField() {
		String bfield = "";
		if (bizcard.fields != null || !"".equals(bizcard.fields)) {
			for (BField field : bizcard.fields) {
				String value = BABizcardEdit.getValueByType(field);
				bfield = bfield + value;
			}
		} else {
			return bfield;
		}
		return bfield;
	}

	/**
	 * Returns the raw value for the listed field type codes and null for every other type.
	 */
	public static String getValueByType(BField field) {
		String value = null;
		switch (field.type) {
		case 1:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
		case 16:
		case 18:
		case 20:
		case 21:
		case 36:
			value = field.value;
			break;
		default:
			value = null;
			break;
		}
		return value;
	}
	//是否保存在手机的判定
	private void getStroeLocation() {
		// Shows the store toggle as on or off from storeLocation.
		if (storeLocation) {
			b_list_field_check.setBackgroundResource(R.drawable.b_set_on);
		} else {
			b_list_field_check.setBackgroundResource(R.drawable.b_set_off);
		}
	}
	
	/**
	 * initData runs off the main thread. Views are updated only in onPostExecute, after which
	 * initFinish opens the group dialog.
	 */
	private class initDataAsync extends AsyncTask<Void, Void, Void>{ 
		@Override
		protected void onPostExecute(Void result) {
			//第一个模块
			if(groupIds.size()==0){
				b_group.setText(getResources().getString(R.string.b_sql_Ungrouped));
			}else if (groupName != null) {
				// Drops the trailing comma, e.g. "Work,Friends," becomes "Work,Friends". The
				// builder is then set to null, and later labels come from getSetGroupName.
				String names = groupName.substring(0, groupName.length()-1);
				b_group.setText(names);
				groupName = null;
			}
			//设置收藏
			if (groupid!= BizcardManager.BCR_GROUP_ID_MYCARD) {
				if (isCommonly) {
					b_edit_common.setBackgroundResource(R.drawable.b_common_change);
				}else {
					b_edit_common.setBackgroundResource(R.drawable.b_common);
				}
			}
			getStroeLocation();
			//第二个模块
			secondArray= new ArrayList< BGroupList>();
			secondArray.add(accountList);
			secondArray.add(groupList);
			initFinish = true;
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			initFinish = false;
			initData();
			return null;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 0x72 is handled here. Every result is still passed to super
		// afterwards.
		case 0x72:
			if (BcrPreference.getEditStore(this)) {
				showDialog(DIALOG_ID_INSERT_CONTACTS);
				mThreadId = THREAD_ID_SHARE_VCARD;
				new Thread(this).start();
			} else {
				finish();
			}
			break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Keeps the share dialog's checkbox state in shareMycardAttachment.
	 */
	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			shareMycardAttachment = isChecked;
		}
	};
	
	/**
	 * 设置分组名称显示
	 */
	private void getSetGroupName() {
		// Re-reads group ids from the database, refreshes groupIds and rebuilds the group label;
		// no groups gives the ungrouped text.
		StringBuilder groupName = new StringBuilder();
		groupIds = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
		for (Long groupId : groupIds) {
			String name = BizcardManager.get(this).getGroupNamesById(groupId);
			groupName.append(name);
			groupName.append(",");
		}
		if(groupIds.size()==0){
			b_group.setText(getResources().getString(R.string.b_sql_Ungrouped));
		}else {
			String names = groupName.substring(0, groupName.length()-1);
			b_group.setText(names);
		}
	}
	/**
	 * 设置为'我'时界面显示
	 */
	private void setMycard(){
		// Only type-1 cards use this icon for the display flag. Other cards get their icon from
		// favourite state in initDataAsync.
		if (bizcard.type==1) {
			if (bizcard.display==1) {
				b_edit_common.setBackgroundResource(R.drawable.b_common_change);
			}else {
				b_edit_common.setBackgroundResource(R.drawable.b_common);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through onCancel, which may delete a new card or open the confirm dialog.
			onCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
