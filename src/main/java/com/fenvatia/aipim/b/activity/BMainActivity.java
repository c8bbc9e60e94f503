/*
 * Main card-list screen: it shows the business cards of the focused group in a list, with a
 * slide-out drawer for account, sync, messages and settings, a search box that filters a cached
 * copy of the list, and an edit mode for multi-select share, move, delete, import and export.
 * Background loads run in AsyncTask subclasses that replace groupList, bizcardList and
 * bizcardListCache, then push the result into the adapters on the UI thread. Long jobs such as CSV
 * and contacts export run through this activity's own run(), chosen by mThreadId, and report to
 * mHandler. Sync runs in an AsyncTask whose Timer polls progress into myhander. UpdateUiHandler is
 * registered with App so code elsewhere can ask for reloads.
 */
package com.fenvatia.aipim.b.activity;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.AccountManager;
import com.ixletra.singlepim.ContactManager;
import com.ixletra.singlepim.ContactsSync;
import com.ixletra.singlepim.FileAdapter;
import com.ixletra.singlepim.SharedPreferencesHelper;
import com.ixletra.singlepim.SyncManager;
import com.ixletra.singlepim.SyncOperater;
import com.ixletra.singlepim.SyncReturnData;
import com.ixletra.singlepim.UploadImages;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BBizcardAdapter;
import com.fenvatia.aipim.b.adapter.BGroupAdapter;
import com.fenvatia.aipim.b.adapter.BUnGroupMerberAdater;
import com.fenvatia.aipim.b.adapter.BUnderlineGroupAdapter;
import com.fenvatia.aipim.b.control.SubordinateController;
import com.fenvatia.aipim.b.other.BcrPreference;
import com.fenvatia.aipim.b.other.ListItemOnclick;
import com.fenvatia.aipim.b.sync.BGroupSyncApi;
import com.fenvatia.aipim.b.sync.BMapping;
import com.fenvatia.aipim.b.sync.BReturnData;
import com.fenvatia.aipim.b.sync.BSyncConfig;
import com.fenvatia.aipim.b.sync.HttpApi;
import com.fenvatia.aipim.b.view.BOptionButton;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BDepartment;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.m.activity.MAbout;
import com.fenvatia.aipim.m.activity.MFeedback;
import com.fenvatia.aipim.m.activity.MLogin;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.entity.VersionEntity;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.Setting;
import com.fenvatia.aipim.m.other.UpdateManager;
import com.fenvatia.aipim.m.statistics.ActionTypes;
import com.fenvatia.aipim.m.util.UmengUtil;
import com.fenvatia.aipim.m.util.Waitingdialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import scan.bcr.ch.R;

/**
 * DrawerListener keeps the header controls in step with the drawer, TextWatcher drives the search
 * filter, Runnable lets new Thread(this) run whichever job mThreadId names, and ListItemOnclick
 * receives click, long-click and drop callbacks from the card adapter.
 */
public class BMainActivity extends BaseActivity implements DrawerLayout.DrawerListener,TextWatcher,Runnable,ListItemOnclick{
	private static final String tag = "BMainActivity";
	private final String TAG = "BMainActivity";
	private final String mPageName = "BMainActivity";
	
	/**
	 * Value run() resets mThreadId to before doing a job, so a thread started without first
	 * setting a new id matches no case and does nothing.
	 */
	private static final int THREAD_ID_NONE = 0x00;
	
    /**
     * Ids passed to showDialog, dismissDialog and removeDialog; onCreateDialog builds the matching
     * dialog, so each id must be unique among dialog ids.
     */
    private static final int DIALOG_ADD = 1;
	private static final int DIALOG_ID_SET_OCR_LANG = 2;
	private static final int DIALOG_ID_SORT = 3;
	private static final int DIALOG_ID_BIZCARD_DELETE = 4;
	private static final int DIALOG_ID_BIZCARD_EXPORT = 5;
	private static final int DIALOG_ID_BIZCARD_EXPORT_ING = 6;
	private static final int DIALOG_ID_BIZCARD_IMPORT = 9;
	private static final int DIALOG_ID_BIZCARD_IMPORT_ING = 10;
	private static final int DIALOG_ID_BIZCARD_SHARE = 12;
	private static final int DIALOG_ID_SHARE_VCARD = 13;
	private static final int DIALOG_ID_CHECKUPDATE = 15;
	private static final int DIALOG_ID_CHECKUPDATE_FORCE = 16;
	
	/**
	 * Job ids written to mThreadId before starting a thread; run() switches on them and reuses the
	 * same value as Message.what for mHandler.
	 */
	private static final int THREAD_ID_BIZCARD_EXPORT_CONTACTS = 7;
	private static final int THREAD_ID_BIZCARD_EXPORT_CSV = 8;
	private static final int THREAD_ID_BIZCARD_IMPORT_CSV = 11;
	private static final int THREAD_ID_SHARE_VCARD = 14;
	/**
	 * Used as the request code when opening the card edit screen; onActivityResult handles the
	 * edited or deleted card under this code.
	 */
	public static final int RESULT_MODIFY_OK = 200;
	/**
	 * Taken from the edit screen's result extra; while true, a RELOAD_DATA message is ignored
	 * unless one of the add flags is set, and the sync completion clears it again.
	 */
	private static boolean BABIZCARDEDITMODIFY =false;
	/**
	 * True only while the subordinate department list replaces the card list; choosing a group or
	 * opening group management sets it back to false.
	 */
	public static boolean underLine = false;
	/**
	 * Set to false while the sync background work runs and back to true when it ends;
	 * onDrawerSlide only zeroes the progress bar while this is true.
	 */
	public static boolean sycnResult = true;
	/**
	 * Guards the sync entry point against a second start, stops the sync timer from posting
	 * progress once false, and changes the back-key exit message.
	 */
	public static boolean isSycning = false;
	/**
	 * Read by run() to pick the job; each caller sets it immediately before new
	 * Thread(this).start(), and run() clears it first thing.
	 */
	private int mThreadId = THREAD_ID_NONE;
	
	/**
	 * Message codes handled by UpdateUiHandler: a conditional reload, an unconditional reload, and
	 * a reload after deletion that also resets the remembered group.
	 */
	public static final int RELOAD_DATA = 99;
	public static final int FORCE_RELOAD_DATA = 999;
	public static final int DEL_RELOAD_DATA = 9999;
	private DrawerLayout mDrawerLayout;
	/**
	 * True while the drawer is closed; the drawer button opens it when true, and onDrawerOpened
	 * and onDrawerClosed keep it current.
	 */
	private boolean isDrawer = true;
	private LinearLayout mainDrawLayout = null;
	
	/**
	 * Replaced by the background loaders; its last entry is not a real group but the row that
	 * opens group management.
	 */
	private BGroupList groupList = new BGroupList(); //组列表
	private ListView mGroupList; //组列表ListView
	private BGroupAdapter mGroupAdapter; //组Adapter
	
	private ListView mBizcardList;
	
	private ListView underList;//下属部门列表
	private ListView underMerberList;//下属成员列表
	private BUnderlineGroupAdapter bUnderAdapter;//下属总Adapter
	private BUnGroupMerberAdater bUnMemberAdapter;//下属成员Adapter
	private BBizcardAdapter mBizcardAdapter; //名片Adapter
	
	/**
	 * bizcardList is what the card adapter shows, while bizcardListCache holds the full card set
	 * of the focused group; loaders point both at the same object, and searchFilter then builds a
	 * fresh bizcardList from the cache.
	 */
	private BBizcardList bizcardList = new BBizcardList();
	private BBizcardList bizcardListCache = new BBizcardList();
	private BBizcardList underBizcardList = new BBizcardList();//获取下属数据
	private boolean isSearch = false;//是否进入搜索
	/**
	 * Current sort order, 1 to 6, chosen in the sort dialog, persisted through PreferencesBCR and
	 * passed to every card query.
	 */
	private int sortType = 0;
	private EditText mSearch; //搜索框
	private RelativeLayout sync_layout;//同步
	private RelativeLayout msgLayout;
	private RelativeLayout hotSoftwareLayout;
	private TextView langue;//设置语言
	private LinearLayout mian_show;//名片图片显示
	private LinearLayout search_layout;//搜索框
	private ImageView search_del;
	private RelativeLayout b_relative_login;
    /**
     * True while the list is in multi-select mode; only setEditModel should change it so the
     * adapter and edit bars follow.
     */
    private boolean editModel = false;
	private LinearLayout b_main_bizcard_edit;
	private LinearLayout b_list_layout; //存放ListView 的LinearLayout，主页名片列表背景

	private ImageButton b_main_drawer;
	private ImageButton b_main_search;
	private LinearLayout b_main_bottom_bar;
	private ImageButton b_main_home;
	private ImageButton b_main_sort; //排序
	private View b_mian_view;
	private ImageView b_main_back;
	private TextView tvCurrentSyncRecordCount;
	private TextView tvUnReadMsg;
	private TextView b_main_allcard; //当前显示的名片组名
	private TextView b_account; //抽屉帐号名称
	private TextView b_set_login; //抽屉帐号说明
	private LinearLayout b_m_edit_layout; //编辑
	private TextView b_main_check_num;
	private TextView b_main_checkall;
	private LinearLayout b_head_group;
	private LinearLayout b_main_import_img; //头菜单--导入图片
	private LinearLayout b_main_takephoto; //头菜单--拍照
	private LinearLayout b_main_twocode;//二维扫描
	private TextView b_main_check; //头菜单--全选
	private TextView b_main_edit_share; //@TA分享
	private TextView b_main_edit_move; //@移动至
	private TextView b_main_edit_delete; //@删除
	private TextView b_main_edit_import; //@导入
	private TextView b_main_edit_export; //@导出
	private ImageView b_main_manager;

	private RelativeLayout b_set_about;
	private ImageView b_set_camera;
	private ImageView b_set_dim;
	private RelativeLayout b_set_feedback;
	private ImageView b_set_invitation;
	private RelativeLayout b_set_language;
	private ImageView b_set_share;

	/**
	 * Boxed preference values loaded by initSetData, which onResume calls; the click handlers
	 * unbox and negate them, so they must be loaded before any of those clicks.
	 */
	private Boolean setBure;
	private Boolean setCamera;
	private Boolean setInvention;
	private Boolean setShare;

	/**
	 * File name generated just before launching the system camera; onActivityResult hands it to
	 * the recognition screen when the capture succeeds.
	 */
	private String imageName;
	/**
	 * Username of the tapped subordinate, written on the UI thread and read by the worker thread
	 * in getUnderMember.
	 */
	private String userName;

	private TextView b_export_phone;
	private TextView b_export_csv;
	private TextView b_bizcard_share;
	private TextView b_bizcard_share_vcard;
	private Button import_button;

	private RelativeLayout sortlatter_order_layout;
	private RelativeLayout sortlatter_desc_layout;
	private RelativeLayout sorttime_order_layout;
	private RelativeLayout sorttime_desc_layout;
	private RelativeLayout sortcompany_order_layout;
	private RelativeLayout sortcompany_desc_layout;
	private ImageView sort_latter_order;
	private ImageView sort_latter_desc;
	private ImageView sort_time_order;
	private ImageView sort_time_desc;
	private ImageView sort_company_order;
	private ImageView sort_company_desc;

	private BOptionButton mMoreOptionSort;
	private BOptionButton mMoreOptionViewMode;

	/**
	 * Set once the first BizcardListAsync finishes; reloadData does nothing before that, so early
	 * reload messages are dropped.
	 */
	private boolean isInit = false;
	/**
	 * Set after a delete so the next getGroupDataAsync re-applies edit mode to the adapter and
	 * leaves edit mode if no cards remain.
	 */
	private boolean isCancel = false;

	/**
	 * Single click handler for every clickable view on the screen, in the popup and in the
	 * dialogs, dispatched by view id; dialog views register with it when onCreateDialog builds
	 * them.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case  R.id.sync_linear:
				Intent syncintent = new Intent();
				syncintent.setClass(BMainActivity.this, BSync.class);
				startActivity(syncintent);
				// The add dialog is closed after the sync screen is launched so it is not showing
				// when the user comes back.
				dismissDialog(DIALOG_ADD);
				break;
			case  R.id.b_add_cancle:
				dismissDialog(DIALOG_ADD);
				break;
			case R.id.b_set_language:
				showDialog(DIALOG_ID_SET_OCR_LANG);
				break;
			case R.id.b_set_about:
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(BMainActivity.this, MAbout.class);
				startActivity(aboutIntent);
				break;
			case R.id.b_set_feedback:
				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(BMainActivity.this, MFeedback.class);
				startActivity(feedbackIntent);
				break;
			case R.id.b_set_dim:
				// Each toggle saves the negation of the cached value and then reloads the cache,
				// so a second tap sees the new value and flips it back.
				BcrPreference.saveGetdim(BMainActivity.this,!setBure);
				initSetData();
				break;
			case R.id.b_set_camera:
				BcrPreference.saveGetcamera(BMainActivity.this, !setCamera);
				initSetData();
				break;
			case R.id.b_set_invitation:
				BcrPreference.saveGetinvention(BMainActivity.this, !setInvention);
				initSetData();
				break;
			case R.id.b_set_share:
				BcrPreference.saveGetshare(BMainActivity.this, !setShare);
				initSetData();
				break;
			case R.id.b_bizcard_share :
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				// Text of all checked cards is gathered once and used as the text extra in either
				// share path.
				String bfields = bizcardList.getCheckedBizcardField();
				
				// Re-read here because the share preference may have changed in another screen
				// since onResume.
				setShare = BcrPreference.getSetshare(BMainActivity.this);
				if(setShare){
					ArrayList<Uri> uris = bizcardList.getCheckedImgUri();
					// When no checked card has an image, nothing is sent and no message is shown.
					if(uris.size() > 0){
						Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
						// One image goes out as ACTION_SEND with a single stream; two or more,
						// e.g. three checked cards with images, replace nothing and go out with
						// ACTION_SEND_MULTIPLE and the whole Uri list.
						if(uris.size()==1){
							share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
							share.putExtra(Intent.EXTRA_TEXT, bfields);
						} else {
							// 有多张图片
							share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
							share.putExtra(Intent.EXTRA_TEXT, bfields);
						}
						share.setType("image/*");
						startActivity(share);
					}
				} else {
					// Text-only sharing stops without feedback when the checked cards produced no
					// text.
					if(bfields == null||"".equals(bfields)) {
						return;
					}
					Intent share = new Intent(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT, bfields);
					share.setType("text/plain");
					startActivity(share);
				}
				break;
			case R.id.b_bizcard_share_vcard :
				UmengUtil.happenEvent(BMainActivity.this, "share_card");
				dismissDialog(DIALOG_ID_BIZCARD_SHARE);
				showDialog(DIALOG_ID_SHARE_VCARD);
				// The progress dialog is shown first and the id set before the thread starts,
				// because run() reads mThreadId and dismisses that dialog when the export
				// finishes.
				mThreadId = THREAD_ID_SHARE_VCARD;
				new Thread(BMainActivity.this).start();
				break;
			case R.id.b_export_phone : 
				showDialog(DIALOG_ID_BIZCARD_EXPORT_ING);
				mThreadId = THREAD_ID_BIZCARD_EXPORT_CONTACTS;
				new Thread(BMainActivity.this).start();
				// The chooser dialog is closed only after the worker thread has been started with
				// the chosen job id.
				dismissDialog(DIALOG_ID_BIZCARD_EXPORT);
				break;
			case R.id.b_export_csv :
				showDialog(DIALOG_ID_BIZCARD_EXPORT_ING);
				mThreadId = THREAD_ID_BIZCARD_EXPORT_CSV;
				new Thread(BMainActivity.this).start();
				dismissDialog(DIALOG_ID_BIZCARD_EXPORT);
				break;
			case R.id.import_button: {
				dismissDialog(DIALOG_ID_BIZCARD_IMPORT);
				Intent aFileBrowser = new Intent(BMainActivity.this, BAFileBrowser.class);
				// The file browser receives the allowed suffixes as a string array extra; its
				// result comes back under REQUEST_CODE_FILEBROWSER_CSV.
				aFileBrowser.putExtra("suffix", new String[] {"csv", "csv"});
				startActivityForResult(aFileBrowser, REQUEST_CODE_FILEBROWSER_CSV);
				break;
			}
			case R.id.b_main_drawer:
				if (mMoreOption != null) {
					if (mMoreOption.isShowing()) {
						mMoreOption.dismiss();
					}
				}
				closeInput();
				// Passing -1 collapses whichever list item is open; onKeyDown uses the same value
				// to detect that no item is open.
				mBizcardAdapter.setIsOpen(-1);
				// isDrawer true means the drawer is closed, so this branch opens it, refreshes the
				// unread badge on a background thread and hides the header tools.
				if (isDrawer) {
					//加载未读消息数目
					new Thread(new loadUnReadMsgCount()).start();
					
					b_main_drawer.setBackgroundResource(R.drawable.b_main_drawer_imagebtn2);
					mGroupList.setVisibility(View.GONE);
					mDrawerLayout.openDrawer(Gravity.LEFT);			
					b_main_search.setVisibility(View.GONE);
					b_main_sort.setVisibility(View.GONE);
					b_main_home.setVisibility(View.GONE);
					search_layout.setVisibility(View.GONE);
					b_head_group.setVisibility(View.GONE);
					// Clearing the search text fires afterTextChanged, which runs searchFilter
					// with an empty keyword and restores the full cached list.
					b_main_search_edit.setText("");
				} else {
					b_main_drawer.setBackgroundResource(R.drawable.b_main_drawer_imagebtn);
					mGroupList.setVisibility(View.GONE);
					mDrawerLayout.closeDrawer(Gravity.LEFT);					
					b_main_search.setVisibility(View.VISIBLE);
					b_main_sort.setVisibility(View.VISIBLE);
					b_main_home.setVisibility(View.GONE);
					b_head_group.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.b_main_allcard:
				mBizcardAdapter.setIsOpen(-1);
				mBizcardAdapter.notifyDataSetChanged();
				// Toggles the group drop-down together with the b_mian_view overlay behind it;
				// tapping the overlay closes both again.
				if (mGroupList.isShown()) {
					mGroupList.setVisibility(View.GONE);
					b_mian_view.setVisibility(View.GONE);
				} else {
					mGroupList.setVisibility(View.VISIBLE);
					b_mian_view.setVisibility(View.VISIBLE);
				}
				break;
				
			case R.id.search_del:
				closeInput();
				b_main_search.setVisibility(View.VISIBLE);
				search_layout.setVisibility(View.GONE);
				b_main_sort.setVisibility(View.VISIBLE);
				b_head_group.setVisibility(View.VISIBLE);
				b_main_search_edit.setText("");
				break;
				
			case R.id.b_main_search:
				UmengUtil.happenEvent(BMainActivity.this, "card_search"); 
				b_main_search_edit.requestFocus();
				String s = getResources().getString(R.string.b_main_search);
				// The search hint is a string resource with the focused group name formatted into
				// it.
				s = String.format(s, groupList.getFocusedGroupName());
				b_main_search_edit.setHint(s);
				showInput(b_main_search_edit);

				mBizcardAdapter.setIsOpen(-1);
				// The adapter is reset to the current list before searching starts so any expanded
				// item is closed.
				mBizcardAdapter.setBbizcardList(bizcardList);
				mBizcardAdapter.notifyDataSetChanged();
				
				b_main_search.setVisibility(View.GONE);
				search_layout.setVisibility(View.VISIBLE);
				b_main_sort.setVisibility(View.INVISIBLE);
				b_head_group.setVisibility(View.GONE);
				break;
				
			case R.id.d_child_edit_tv :
				UmengUtil.happenEvent(BMainActivity.this, "card_multi_select"); 
				// Entering multi-select from the popup hides the overlay, swaps the bottom bar for
				// the edit bars and toggles edit mode.
				if (b_mian_view.getVisibility() == View.VISIBLE) {
					b_mian_view.setVisibility(View.GONE);
				}
				b_main_bizcard_edit.setVisibility(View.VISIBLE);
				b_main_bottom_bar.setVisibility(View.GONE);
				b_m_edit_layout.setVisibility(View.VISIBLE);
				b_main_manager.setVisibility(View.GONE);
				checkShow();
				setEditModel(!editModel);
				dismissPopupWindow();
				break;
			case R.id.d_child_sort_tv :
				showDialog(DIALOG_ID_SORT);
				dismissPopupWindow();
				break;
			case R.id.b_main_sort:
				mBizcardAdapter.setIsOpen(-1);
				mBizcardAdapter.notifyDataSetChanged();
				// The sort button opens the small popup holding the edit and sort entries; the
				// sort dialog itself opens from that popup.
				if (!mMoreOption.isShowing()) {
					mMoreOption.showAsDropDown(b_main_sort);
				} else {
					mMoreOption.dismiss();
					b_mian_view.setVisibility(View.GONE);
				}
				break;
			case R.id.b_main_home:
				finish();
				break;
				
			case R.id.b_main_back:
				// setEditModel(false) already clears the selection and restores the bottom bar;
				// the block below also hides the group list and edit bars if they are on screen.
				setEditModel(false);
				if (mGroupList.isShown() || b_main_bizcard_edit.isShown()) {
					mGroupList.setVisibility(View.GONE);
					b_main_bizcard_edit.setVisibility(View.GONE);
					b_m_edit_layout.setVisibility(View.GONE);
					b_main_manager.setVisibility(View.GONE);
				}
				break;
			case R.id.list_layout:
				mBizcardAdapter.setIsOpen(-1);
				mBizcardAdapter.notifyDataSetChanged();
				closeInput();
				break;
				
			case R.id.b_main_manager:
				b_main_bizcard_edit.setVisibility(View.VISIBLE);
				b_main_bottom_bar.setVisibility(View.GONE);
				b_m_edit_layout.setVisibility(View.VISIBLE);
				b_main_manager.setVisibility(View.GONE);
				checkShow();
				setEditModel(!editModel);
				break;
			case R.id.b_main_check: 
				// Select-all is a toggle on the checked count: with 5 of 5 checked it unchecks all
				// and shows 0, with 3 of 5 checked it checks all five.
				if (bizcardList.checkedNum == bizcardList.size()) {
					bizcardList.unSelectAll();
					b_main_check_num.setText(0+getResources().getString(R.string.file));
					b_main_check.setText(getResources().getString(R.string.bizcard_checkall));
				} else {
					bizcardList.selectAll();
					b_main_check_num.setText(mBizcardAdapter.getCheckNum()+getResources().getString(R.string.file));
					b_main_check.setText(getResources().getString(R.string.bizcard_uncheckall));
				}
				mBizcardAdapter.setBbizcardList(bizcardList);
				mBizcardAdapter.notifyDataSetChanged();
				break;
				
			case R.id.b_main_edit_share:
				if (mBizcardAdapter.getCheckNum() > 0) {
					UmengUtil.happenEvent(BMainActivity.this, "share_card"); 
					showDialog(DIALOG_ID_BIZCARD_SHARE);
				} else {
					Toast.makeText(BMainActivity.this, R.string.main_bizcard_unselected, Toast.LENGTH_SHORT).show();
				}
				break;
			
			case R.id.b_main_edit_move:
				// The checked ids go to the group screen with type 1; the ids it returns are
				// handled under REQUEST_CODE_GROUP in onActivityResult.
				if (mBizcardAdapter.getCheckNum() > 0) {
					Intent aGroup = new Intent(BMainActivity.this, BAGroup.class);
					aGroup.putStringArrayListExtra("bizIds", bizcardList.getCheckedBizIds());
					aGroup.putExtra("type", 1);
					startActivityForResult(aGroup, REQUEST_CODE_GROUP);
				} else {
					Toast.makeText(BMainActivity.this, R.string.main_bizcard_unselected, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.b_main_edit_delete:
				if (mBizcardAdapter.getCheckNum() > 0) {
					showDialog(DIALOG_ID_BIZCARD_DELETE);
				} else {
					Toast.makeText(BMainActivity.this, R.string.main_bizcard_unselected, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.b_main_edit_import:
				// When the CSV tip setting is on, the explanation dialog is shown first and its
				// button opens the file browser; otherwise the browser opens directly.
				if (Setting.isLoadCsvTipOn()) {
					showDialog(DIALOG_ID_BIZCARD_IMPORT);
				} else {
					Intent aFileBrowser = new Intent(BMainActivity.this, BAFileBrowser.class);
					aFileBrowser.putExtra("suffix", new String[] {"csv", "csv"});
					startActivityForResult(aFileBrowser, REQUEST_CODE_FILEBROWSER_CSV);
				}
				
				break;
			case R.id.b_main_edit_export:
				showDialog(DIALOG_ID_BIZCARD_EXPORT);
				break;
				
			case R.id.b_main_import_img:
				mBizcardAdapter.setIsOpen(-1);
				Intent importintent = new Intent();
				importintent.setClass(BMainActivity.this, BAGallery.class);
				startActivity(importintent);
				closeInput();
				break;
				
			case R.id.b_main_takephoto:
				mBizcardAdapter.setIsOpen(-1);
				// With the system-camera preference on, the photo is written to a new file in the
				// app image directory and imageName is kept for onActivityResult; otherwise the
				// in-app camera opens, told whether the focused group is the own-card group.
				if (setCamera) {
					try {
						Intent sysCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						sysCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sysCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 50);
						imageName = FileUtil.newBcrImageName();
						File imageFile = new File(App.getImagesDir(), imageName);
						Debug.println("path = " + imageName);
						Uri uri = Uri.fromFile(imageFile);
						sysCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// Size limit extra of 1920 * 1000 = 1,920,000 bytes.
						sysCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1920 * 1000);
						startActivityForResult(sysCamera, REQUEST_CODE_IMAGE_CAPTURE);
						UmengUtil.happenEvent(BMainActivity.this, "use_sys_camera_take_photo"); 
					} catch(ActivityNotFoundException e) {
						Toast.makeText(BMainActivity.this, R.string.camera_not_installed, Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(BMainActivity.this, BACamera.class);
					intent.putExtra("isMyCard", BBizcardCache.getGroupid() == BizcardManager.BCR_GROUP_ID_MYCARD);
					intent.putExtra(App.OCR_TYPE_KEY, App.OCR_TYPE_BCR);
					startActivity(intent);
				}
				closeInput();
				break;
			case R.id.b_main_twocode:
				UmengUtil.happenEvent(BMainActivity.this, "two_dimensional_code_scan"); 
				mBizcardAdapter.setIsOpen(-1);
				Intent barcodeIntent = new Intent();
				barcodeIntent.setClass(BMainActivity.this, CaptureActivity.class);
				startActivity(barcodeIntent);
				closeInput();
				break;
			case R.id.b_mian_view:
				b_mian_view.setVisibility(View.GONE);
				mGroupList.setVisibility(View.GONE);
				if (mMoreOption != null) {
					if (mMoreOption.isShowing()) {
						mMoreOption.dismiss();
					}
				}
				break;
			case R.id.first_backgrond:
				//设置为背景图片不可视
				first_backgrond.setVisibility(View.GONE);
				break;
			case R.id.web_info:
				// Any failure to open the browser, not only a missing activity, is caught and
				// reported with a toast.
				Uri uri = Uri.parse("http://www.cardsync.example");
				Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
				try {
					BMainActivity.this.startActivity(intentUri);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BMainActivity.this, 
					       getResources().getString(R.string.not_installed_browser), 
					       Toast.LENGTH_SHORT).show();
				} 
				break;
			case R.id.sync_layout:
				// A tap while a sync is running only shows a message; otherwise the flag is raised
				// before starSync, which lowers it again on missing credentials or when the sync
				// ends.
				if (isSycning) {
					Toast.makeText(BMainActivity.this, getResources().getString(R.string.is_syncing_not_operate), Toast.LENGTH_SHORT).show();
				} else {
					isSycning=true;
					if(isSycning)
						starSync();
					UmengUtil.happenEvent(BMainActivity.this, "card_synchronous"); 
				}
				break;
			case R.id.msg_layout:
				UmengUtil.happenEvent(BMainActivity.this, "msg_center"); 
				Intent mIntent = new Intent(BMainActivity.this, BMessageCenterActivity.class);
				startActivity(mIntent);
				break;
			case R.id.rl_hot_software:
				UmengUtil.happenEvent(BMainActivity.this, "hot_sfotware"); 
				Intent mIntent1 = new Intent(BMainActivity.this, BHotSoftwareActivity.class);
				startActivity(mIntent1);
				break;
			case R.id.rl_recommend_friend_layout:
				Intent aRecommend = new Intent(Intent.ACTION_SEND);
				aRecommend.setType("text/plain");
				aRecommend.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_recommend_content));
				startActivity(aRecommend);
				UmengUtil.happenEvent(BMainActivity.this, "recommend_friend"); 
				break;
			case R.id.setting_layout:
				Intent intent = new Intent(BMainActivity.this,BSettingAcitivity.class);
				startActivity(intent);
				break;
				// 排序对话框的点击事件
			case R.id.sortlatter_order_layout:
				// removeDialog, not dismissDialog, makes the platform rebuild the sort dialog next
				// time, so getCheckSort marks the newly chosen order instead of the one cached
				// with the old dialog.
				removeDialog(DIALOG_ID_SORT);
				// The six rows map to sort types 1 and 2 for name order, 4 and 3 for time order,
				// and 5 and 6 for company order; each choice is saved and the focused group
				// reloaded with it.
				sortType = 1;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "letter_sequence_a_z"); 
				break;
			case R.id.sortlatter_desc_layout:
				removeDialog(DIALOG_ID_SORT);
				sortType = 2;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "letter_sequence_z_a"); 
				break;
			case R.id.sorttime_order_layout:
				removeDialog(DIALOG_ID_SORT);
				sortType = 4;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "time_sequence_new_old"); 
				break;
			case R.id.sorttime_desc_layout:
				removeDialog(DIALOG_ID_SORT);
				sortType = 3;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "time_sequence_old_new"); 
				break;
			case R.id.sortcompany_order_layout:
				removeDialog(DIALOG_ID_SORT);
				sortType = 5;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "company_sequence_a_z"); 
				break;
			case R.id.sortcompany_desc_layout:
				removeDialog(DIALOG_ID_SORT);
				sortType = 6;
				PreferencesBCR.saveSortType(BMainActivity.this, sortType);
				new getGroupDataAsync().execute(null, null);
				UmengUtil.happenEvent(BMainActivity.this, "company_sequence_z_a"); 
				break;
				
			case R.id.update:
				// A mandatory value of "0" marks an optional update, so the buttons stay usable
				// and the dialog closes; otherwise both buttons are disabled and the dialog stays
				// up while the download runs.
				if("0".equals(versionEntity.getMandatory())) {
					noupdate.setClickable(true);
	    			update.setClickable(true);
	    			dismissDialog(DIALOG_ID_CHECKUPDATE);
				}else{
					noupdate.setClickable(false);
	    			update.setClickable(false);
				}
    			downUpdate();
				break;
			
			case R.id.noupdate:
				dismissDialog(DIALOG_ID_CHECKUPDATE);
				break;
				
			// Any other registered view, such as the search bar or edit bar container, only hides
			// the soft keyboard.
			default:
				closeInput();
			}
		}
	};

	/**
	 * Item click handler shared by the group drop-down, the subordinate department list and the
	 * department member list, told apart by the parent list id.
	 */
	private AdapterView.OnItemClickListener mLsnItemOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debug.println(";;; mLsnItemOnClick ;;;" + position);
			switch(parent.getId()) {
			case R.id.b_main_group_list:
				b_mian_view.setVisibility(View.GONE);
				// 最后一项进入名片组管理
				if (position == groupList.size() - 1) {
					underLine = false;
					mBizcardList.setVisibility(View.VISIBLE);
					underList.setVisibility(View.GONE);
					underMerberList.setVisibility(View.GONE);
					mGroupList.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(BMainActivity.this, BAGroup.class);
					startActivity(intent);
				} else {
					mGroupList.setVisibility(View.GONE);
					// Nothing changes unless setFocused accepts the position; the chosen group id
					// is then stored in BBizcardCache and selectGroupId for later reloads.
					if (groupList.setFocused(position)) {
						int groupId = groupList.getFocusedGroupId();
						BBizcardCache.setGroupid(groupId);
						selectGroupId = groupId;
						mGroupAdapter.notifyDataSetChanged();
						setListViewHeight(mGroupList);
						// Both branches start the same reload; the count written below uses the
						// list held before that load completes, and getGroupDataAsync rewrites the
						// labels when it finishes.
						switch(groupId) {
						case BizcardManager.BCR_GROUP_ID_ALL:
							underLine = false;
							mBizcardList.setVisibility(View.VISIBLE);
							new getGroupDataAsync().execute(null, null);
							break;
						default:
							underLine = false;
							mBizcardList.setVisibility(View.VISIBLE);
							new getGroupDataAsync().execute(null, null);
							break;
						}
						mBizcardAdapter.setBbizcardList(bizcardList);
						mBizcardAdapter.notifyDataSetChanged();
						allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
						b_main_allcard.setText(groupList.getFocusedGroupName());
					}
				}
				addFirstAction("切换名片组");
				break;
			case R.id.bcr_main_underline:
				underList.setVisibility(View.GONE);
				underMerberList.setVisibility(View.VISIBLE);
				// Tapping a department keeps it in departments and shows its members in place of
				// the department list.
				departments = departmentlist.get(position);
				bUnMemberAdapter = new BUnGroupMerberAdater(BMainActivity.this, departments);
				underMerberList.setAdapter(bUnMemberAdapter);
				break;
			case R.id.bcr_main_under_member:
				// Tapping a member keeps that username for getUnderMember, which loads the
				// member's cards in a worker thread.
				userName = departments.contacts.get(position).getUsername();
				getUnderMember();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Drop-down popup built in initViews holding the edit and sort entries; it is shown under the
	 * sort button and dismissed from several places.
	 */
	private PopupWindow mMoreOption;
	LinearLayout d_child_edit_tv;
	LinearLayout d_child_sort_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_main);
		// The stored first-run counter is read before anything else; a value below 1 shows the
		// overlay, and 2 is then saved so it appears only once.
		int time =  BcrPreference.getFirstMain(this);
		
		
		initViews();
		initDate();

		updateUiHandler = new UpdateUiHandler();
		App app = (App) getApplication();
    	app.setUiHandler(updateUiHandler);
    	//第一次登陆设置
    	if(time<1) {
    		//设置为可视
    		first_backgrond.setVisibility(View.VISIBLE);
    		//设置次数加1
    		BcrPreference.saveFirstMain(this, 2);
    	}
    	
    	checkUpdate();
		Log.i(TAG, "---->onCreate");
	}
	@Override
	protected void onResume() {
		//加载未读消息数目
		new Thread(new loadUnReadMsgCount()).start();
        // 页面统计接口调用
        MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1011));
        Log.d("MLogin.isCancelUser","MLogin.isCancelUser=="+MLogin.isCancelUser);  
		initSetData();
		getAccount();
        if(MLogin.isCancelUser){
        	MLogin.isCancelUser = false;
			main_drawer_sync_time.setText("");
			main_drawer_sync_count.setText("");
			main_drawer_sync_add.setText("0");
			main_drawer_sync_update.setText("0");
			main_drawer_sync_del.setText("0");
			
			initDate();
			BABizcardEdit.isAdd=false;
			BAMultiBizcardEdit.isAdd=false;
		}
		
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		Log.i(TAG, "---->onResume");
	}
	
	@Override
	protected void onPause() {
		// Only ends the analytics page and session timing opened in onResume.
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private TextView b_main_search_edit;	
	private RelativeLayout first_backgrond; //设置背景图片可视
	/**
	 * Binds all views and attaches the shared listeners; it also creates the keyboard manager, the
	 * popup and the loading dialog that later code uses without null checks.
	 */
	private void initViews() {
		this.tvCurrentSyncRecordCount = (TextView) findViewById(R.id.tv_current_records);
		this.tvUnReadMsg = (TextView) findViewById(R.id.tv_unread_count);
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //软键盘
		
		//设置背景显示默认不显示
		first_backgrond = (RelativeLayout)findViewById(R.id.first_backgrond);
		mian_show = (LinearLayout)findViewById(R.id.mian_show);//名片图片显示

	    b_main_bottom_bar = (LinearLayout)findViewById(R.id.b_main_bottom_bar);
		b_main_allcard = (TextView)findViewById(R.id.b_main_allcard);  //名片组名

		b_main_drawer = (ImageButton)findViewById(R.id.b_main_drawer); //左上角抽屉图标
		b_main_search = (ImageButton)findViewById(R.id.b_main_search); //搜索图标
		b_main_sort = (ImageButton)findViewById(R.id.b_main_sort);  //排序图标
		
		mBizcardList = (ListView)findViewById(R.id.bcr_main_list); //名片列表
		b_list_layout = (LinearLayout)findViewById(R.id.list_layout); //名片列表背景
		langue =(TextView)findViewById(R.id.b_langue);
		
		b_account = (TextView)findViewById(R.id.b_account);//加载帐号信息
		b_set_login = (TextView)findViewById(R.id.b_set_login);//切换帐号
				
		mGroupList = (ListView)findViewById(R.id.b_main_group_list);
		search_del = (ImageView)findViewById(R.id.search_del);
		search_layout = (LinearLayout)findViewById(R.id.search_layout);
		b_main_bizcard_edit = (LinearLayout)findViewById(R.id.b_main_bizcard_edit);
		b_head_group= (LinearLayout)findViewById(R.id.b_head_group);//头部布局
		b_main_home= (ImageButton)findViewById(R.id.b_main_home);//头部箭头
        b_m_edit_layout=(LinearLayout)findViewById(R.id.b_m_edit_layout); //编辑上方按钮栏
        b_main_back = (ImageView)findViewById(R.id.b_main_back);//头部布局
        b_main_check_num = (TextView)findViewById(R.id.b_main_check_num);
        b_mian_view = findViewById(R.id.b_mian_view);
        //名片绑定点击事件
        b_list_layout.setOnClickListener(listener);
        
        
        b_main_import_img = (LinearLayout)findViewById(R.id.b_main_import_img); //选择图片
        b_main_takephoto = (LinearLayout)findViewById(R.id.b_main_takephoto); //拍照
        b_main_twocode = (LinearLayout)findViewById(R.id.b_main_twocode);//二维码扫描
        b_main_check = (TextView)findViewById(R.id.b_main_check);
        b_main_edit_share = (TextView)findViewById(R.id.b_main_edit_share);
        b_main_edit_move  = (TextView)findViewById(R.id.b_main_edit_move);
        b_main_edit_delete = (TextView)findViewById(R.id.b_main_edit_delete);
        b_main_edit_import = (TextView)findViewById(R.id.b_main_edit_import);
        b_main_edit_export = (TextView)findViewById(R.id.b_main_edit_export);
        
        b_main_manager= (ImageView)findViewById(R.id.b_main_manager);
        b_main_search_edit = (EditText)findViewById(R.id.b_main_search_edit);

		underList = (ListView) findViewById(R.id.bcr_main_underline);
		underMerberList = (ListView) findViewById(R.id.bcr_main_under_member);
		recommend_friend_layout = (RelativeLayout)findViewById(R.id.rl_recommend_friend_layout);
		setting_layout = (RelativeLayout)findViewById(R.id.setting_layout);
		
		allconunt=(TextView)findViewById(R.id.allconunt);
		
		main_drawer_sync_time = (TextView)findViewById(R.id.main_drawer_sync_time);
		main_drawer_sync_count= (TextView)findViewById(R.id.main_drawer_sync_count);
		main_drawer_sync_add = (TextView)findViewById(R.id.main_drawer_sync_add);
		main_drawer_sync_update= (TextView)findViewById(R.id.main_drawer_sync_update);
		main_drawer_sync_del = (TextView)findViewById(R.id.main_drawer_sync_del);
		sync_layout = (RelativeLayout)findViewById(R.id.sync_layout);
		msgLayout = (RelativeLayout)findViewById(R.id.msg_layout);
		hotSoftwareLayout = (RelativeLayout)findViewById(R.id.rl_hot_software);
		sync_text = (TextView)findViewById(R.id.sync_text);
		sync_layout.setOnClickListener(listener);
		msgLayout.setOnClickListener(listener);
		hotSoftwareLayout.setOnClickListener(listener);
		b_sync_process = (ProgressBar)findViewById(R.id.b_sync_process);
		web_info = (TextView)findViewById(R.id.web_info);
		
        mDrawerLayout = (DrawerLayout)findViewById(R.id.b_drawer_layout);
        mDrawerLayout.setDrawerListener(this);
        // Returning false leaves every touch to the drawer's own handling.
        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
        
        mainDrawLayout = (LinearLayout)findViewById(R.id.b_main_drawer_linearlayout);
        
        //设置监听
        b_main_drawer.setOnClickListener(listener);  //抽屉图标
        b_main_allcard.setOnClickListener(listener);
        
        b_main_search.setOnClickListener(listener);//搜索
        b_m_edit_layout.setOnClickListener(listener);
        b_main_sort.setOnClickListener(listener); //排序
        search_del.setOnClickListener(listener);
        search_layout.setOnClickListener(listener);
        
        mGroupList.setOnItemClickListener(mLsnItemOnClick);
        underList.setOnItemClickListener(mLsnItemOnClick);
        underMerberList.setOnItemClickListener(mLsnItemOnClick);
        
        b_main_edit_share.setOnClickListener(listener);
        b_main_edit_move.setOnClickListener(listener);
        b_main_edit_delete.setOnClickListener(listener);
        b_main_edit_import.setOnClickListener(listener);
        b_main_edit_export.setOnClickListener(listener); 
        b_main_manager.setOnClickListener(listener);
       
        b_main_search_edit.addTextChangedListener(this);
        b_main_home.setOnClickListener(listener);
        b_main_back.setOnClickListener(listener);
        first_backgrond.setOnClickListener(listener);
        b_mian_view.setOnClickListener(listener);
        
        b_main_import_img.setOnClickListener(listener);
        b_main_takephoto.setOnClickListener(listener);
        b_main_twocode.setOnClickListener(listener);
        recommend_friend_layout.setOnClickListener(listener);
        setting_layout.setOnClickListener(listener);
        
        b_main_check.setOnClickListener(listener);
        web_info.setOnClickListener(listener);
        
        View moreOptionView = LayoutInflater.from(this).inflate(R.layout.d_child_moreoption, null);
        d_child_edit_tv = (LinearLayout)moreOptionView.findViewById(R.id.d_child_edit_tv);
        d_child_sort_tv = (LinearLayout)moreOptionView.findViewById(R.id.d_child_sort_tv);
        
        d_child_edit_tv.setOnClickListener(listener);
        d_child_sort_tv.setOnClickListener(listener);

        mMoreOption = new PopupWindow(moreOptionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMoreOption.setTouchable(true);
        // The popup gets a bitmap drawable with no bitmap as its background.
        mMoreOption.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

	    //加载提示框
	    loadingDialog = new Waitingdialog(this,getString(R.string.bizcard_loading));
	    
	    // Build.VERSION.SDK is a string, so it is parsed before comparing; both branches only
	    // write a log line.
	    if(Integer.parseInt(Build.VERSION.SDK)>11){
	    	Log.e("version","version>11");	    	
	    }else{
	    	Log.e("version","version<=11");
	    }
	}
	
	/**
	 * Fresh group and card lists and a new adapter are installed before the background load
	 * starts, so the list always has an adapter with a non-null list while loading.
	 */
	private void initDate() {
		res = getResources();
		//加载帐号信息
		getAccount();
		setCamera = BcrPreference.getSetcamera(this);
		sortType = PreferencesBCR.getSortType(BMainActivity.this);
		// Values matching the OCR language choices by index; the language dialog maps a picked row
		// to the value at the same position.
		ocrKeyValue = getResources().getIntArray(R.array.set_ocr_lang_value);
		groupList = new BGroupList();
		bizcardList = new BBizcardList();
		mBizcardAdapter = new BBizcardAdapter(this, bizcardList, editModel, this);
		mBizcardList.setAdapter(mBizcardAdapter);
		
		new BizcardListAsync().execute(null, null);
	}
	
	private TextView b_add_cancle;
	private TextView web_info;
	private LinearLayout tocamera_linear;
	private LinearLayout twocode_linear;
	private LinearLayout sync_linear;
	private LinearLayout import__linear;
	private int[] ocrKeyValue;
	
	
	private String account;
	
	
	
	private String country;
	
	private RelativeLayout setting_layout;
	private TextView noupdate;
	private TextView update;
	private TextView update_content;
	private VersionEntity versionEntity;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		//导入
		case DIALOG_ADD:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.b_add, null);
			dialog = new Dialog(this, R.style.myDialogTheme);//创建Dialog并设置样式主题
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			
			 tocamera_linear= (LinearLayout)view.findViewById(R.id.tocamera_linear);
			 twocode_linear = (LinearLayout)view.findViewById(R.id.twocode_linear);
			 import__linear = (LinearLayout)view.findViewById(R.id.import__linear);	
			 sync_linear = (LinearLayout)view.findViewById(R.id.sync_linear);	
			
			 b_add_cancle = (TextView) view.findViewById(R.id.b_add_cancle);	
			
			 tocamera_linear.setOnClickListener(listener);
			 twocode_linear.setOnClickListener(listener);
			 import__linear.setOnClickListener(listener);
			 sync_linear.setOnClickListener(listener);
			 
			 b_add_cancle.setOnClickListener(listener);
			 
			 break;
			 
		case DIALOG_ID_SET_OCR_LANG:
			AlertDialog.Builder setOcrLang = new AlertDialog.Builder(this);
			setOcrLang.setTitle(R.string.set_ocr_lang_title);
			// The current OCR language selects the initial row through getOcrLangIndex; picking a
			// row saves the matching value, sets key language 3 when the value is 21 and 1
			// otherwise, persists it and updates the label.
			setOcrLang.setSingleChoiceItems(R.array.set_ocr_lang, getOcrLangIndex(Setting.getOcrLanguage()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					Setting.setOcrLanguage(ocrKeyValue[which]);
					if(Setting.getOcrLanguage() == 21){
						Setting.setKeyLanguage(3);
					}else{
						Setting.setKeyLanguage(1);
					}
					Setting.save();
					stroge(Setting.getOcrLanguage());
					dismissDialog(DIALOG_ID_SET_OCR_LANG);
				}
	        });
			
			setOcrLang.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			dialog = setOcrLang.create();
			break;
		case DIALOG_ID_SORT :
			LayoutInflater inflaterSort = LayoutInflater.from(this);
			View viewSort = inflaterSort.inflate(R.layout.b_sort_dialog, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setCanceledOnTouchOutside(true);
			sortlatter_order_layout = (RelativeLayout)viewSort.findViewById(R.id.sortlatter_order_layout);
			sortlatter_desc_layout = (RelativeLayout)viewSort.findViewById(R.id.sortlatter_desc_layout);
			sorttime_order_layout = (RelativeLayout)viewSort.findViewById(R.id.sorttime_order_layout);
			sorttime_desc_layout = (RelativeLayout)viewSort.findViewById(R.id.sorttime_desc_layout);
			sortcompany_order_layout = (RelativeLayout)viewSort.findViewById(R.id.sortcompany_order_layout);
			sortcompany_desc_layout = (RelativeLayout)viewSort.findViewById(R.id.sortcompany_desc_layout);
			
			sort_latter_order = (ImageView)viewSort.findViewById(R.id.sort_latter_order);
			sort_latter_desc = (ImageView)viewSort.findViewById(R.id.sort_latter_desc);
			sort_time_order = (ImageView)viewSort.findViewById(R.id.sort_time_order);
			sort_time_desc = (ImageView)viewSort.findViewById(R.id.sort_time_desc);
			sort_company_order = (ImageView)viewSort.findViewById(R.id.sort_company_order);
			sort_company_desc = (ImageView)viewSort.findViewById(R.id.sort_company_desc);
			
			getCheckSort(sortType);
			
			sortlatter_order_layout.setOnClickListener(listener);
			sortlatter_desc_layout.setOnClickListener(listener);
			sorttime_order_layout.setOnClickListener(listener);
			sorttime_desc_layout.setOnClickListener(listener);
			sortcompany_order_layout.setOnClickListener(listener);
			sortcompany_desc_layout.setOnClickListener(listener);
			dialog.setContentView(viewSort);
			
			break;

			
		case DIALOG_ID_BIZCARD_DELETE:
			LayoutInflater inflaterDelete = LayoutInflater.from(this);
			View viewDelete = inflaterDelete.inflate(R.layout.b_main_edit_delete, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setContentView(viewDelete);
			dialog.setCanceledOnTouchOutside(true);
			
			TextView b_main_delete_save = (TextView)viewDelete.findViewById(R.id.b_main_delete_save);
			TextView b_main_delete_cancle = (TextView)viewDelete.findViewById(R.id.b_main_delete_cancle);

			LinearLayout b_main_dialog_msg_layout = (LinearLayout)viewDelete.findViewById(R.id.dialog_msg_layout);
			b_main_dialog_msg_layout.setVisibility(View.VISIBLE);

			TextView b_main_dialog_msg = (TextView)viewDelete.findViewById(R.id.dialog_msg);
			b_main_dialog_msg.setText(R.string.bizcard_edit_delete_msg);			
			//关闭对话框设置监听事件，并保存
			b_main_delete_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_ID_BIZCARD_DELETE);
					BizcardManager.get(BMainActivity.this).batchDelBizcard(bizcardList.getCheckedBizIds());
					
					bizcardList.removeChecked();
					mBizcardAdapter.setBbizcardList(bizcardList);
					mBizcardAdapter.notifyDataSetChanged();
					allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
					isCancel = true;
					b_main_check_num.setText(0+getResources().getString(R.string.file));
					new getGroupDataAsync().execute(null, null);
					UmengUtil.happenEvent(BMainActivity.this, "card_delete"); 
				}
			});
			b_main_delete_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_ID_BIZCARD_DELETE);
				}
			});
			break;
			
		case DIALOG_ID_BIZCARD_EXPORT:
			LayoutInflater bizcardExportDialog = LayoutInflater.from(this);
			View viewExport = bizcardExportDialog.inflate(R.layout.b_export_dialog, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setContentView(viewExport);
			dialog.setCanceledOnTouchOutside(true);
			b_export_phone = (TextView)viewExport.findViewById(R.id.b_export_phone);
			b_export_csv = (TextView)viewExport.findViewById(R.id.b_export_csv);
			b_export_phone.setOnClickListener(listener);
			b_export_csv.setOnClickListener(listener);
			break;
		case DIALOG_ID_BIZCARD_EXPORT_ING : 
			// Export and import progress dialogs cannot be cancelled; run() dismisses them when
			// its job ends.
			ProgressDialog exportIngDialog = new ProgressDialog(this);
			exportIngDialog.setMessage(getString(R.string.bizcard_export_ing_msg));
			exportIngDialog.setCancelable(false);
			dialog = exportIngDialog;
			break;
		case DIALOG_ID_BIZCARD_IMPORT:
			LayoutInflater bizcardImportDialog = LayoutInflater.from(this);
			View viewImport = bizcardImportDialog.inflate(R.layout.b_impotdialog, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setContentView(viewImport);
			dialog.setCanceledOnTouchOutside(true);
			import_button = (Button)viewImport.findViewById(R.id.import_button);
			
			import_button.setOnClickListener(listener);
			break;
		case DIALOG_ID_BIZCARD_IMPORT_ING : 
			ProgressDialog importIngDialog = new ProgressDialog(this);
			importIngDialog.setMessage(getString(R.string.bizcard_import_ing_msg));
			importIngDialog.setCancelable(false);
			dialog = importIngDialog;
			break;
			
		case DIALOG_ID_BIZCARD_SHARE:
			LayoutInflater bizcardShare = LayoutInflater.from(this);
			View viewShare = bizcardShare.inflate(R.layout.b_bizcard_share_dialog, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setContentView(viewShare);
			dialog.setCanceledOnTouchOutside(true);
			b_bizcard_share_vcard = (TextView)viewShare.findViewById(R.id.b_bizcard_share_vcard);
			b_bizcard_share = (TextView)viewShare.findViewById(R.id.b_bizcard_share);
			b_bizcard_share_vcard.setOnClickListener(listener);
			b_bizcard_share.setOnClickListener(listener);
			break;
			
		case DIALOG_ID_SHARE_VCARD:
			ProgressDialog sharevCardDialog = new ProgressDialog(this);
			sharevCardDialog.setTitle(R.string.bizcard_image_share_vcf);
			sharevCardDialog.setCancelable(false);
			dialog = sharevCardDialog;
			break;
		
			
		// Builds the update notes from versionEntity, which checkUpdate fills before showing this
		// dialog.
		case DIALOG_ID_CHECKUPDATE: 
			
			LayoutInflater inflaterUpdate = LayoutInflater.from(this);
			View viewUpdate = inflaterUpdate.inflate(R.layout.bcr_checkupdate, null);
			dialog = new Dialog(this, R.style.myDialogTheme);
			dialog.setCanceledOnTouchOutside(true);
			update = (TextView) viewUpdate.findViewById(R.id.update);
			noupdate = (TextView) viewUpdate.findViewById(R.id.noupdate);
			update_content = (TextView)viewUpdate.findViewById(R.id.update_content);
			StringBuffer sb = new StringBuffer();
			Locale l = Locale.getDefault();
			// Notes are picked by locale: zh-CN uses simplified Chinese, any English locale such
			// as en-GB uses English, zh-TW and zh-HK use traditional Chinese, and all others fall
			// back to English; each line is trimmed and ends with a newline.
			if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				for (int i = 0; i < versionEntity.getChineseSimplifiedContent().size(); i++) {
					sb.append(versionEntity.getChineseSimplifiedContent().get(i).trim()).append("\n");
				}
			} else if ("en".equals(String.format("%s", l.getLanguage()))) {
				for (int i = 0; i < versionEntity.getEnglishContent().size(); i++) {
					sb.append(versionEntity.getEnglishContent().get(i).trim()).append("\n");
				}
			} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				for (int i = 0; i < versionEntity.getChineseTraditionalContent().size(); i++) {
					sb.append(versionEntity.getChineseTraditionalContent().get(i).trim()).append("\n");
				}
			} else if ("zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				for (int i = 0; i < versionEntity.getChineseTraditionalContent().size(); i++) {
					sb.append(versionEntity.getChineseTraditionalContent().get(i).trim()).append("\n");
				}
			} else{
				for (int i = 0; i < versionEntity.getEnglishContent().size(); i++) {
					sb.append(versionEntity.getEnglishContent().get(i).trim()).append("\n");
				}
			}
			
			// An optional update can be cancelled and shows the later button; its key listener
			// finishes the activity on key code 4 and returns false so the dialog still handles
			// the key. A mandatory update hides that button and cannot be cancelled.
			if (versionEntity.getMandatory().equals("0")) {
				dialog.setCancelable(true);
				noupdate.setVisibility(View.VISIBLE);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == 4) {
							finish();
						}
						return false;
					}
				});
			} else {
				
	            noupdate.setVisibility(View.GONE);  
	            dialog.setCancelable(false);
	        }

			update_content.setText(sb.toString());
			update.setOnClickListener(listener);

			noupdate.setOnClickListener(listener);
			dialog.setContentView(viewUpdate);
			break;
			

		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Adds nothing; the dialogs are not refreshed before being shown again.
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Linear search of ocrKeyValue for the language value; an unknown value selects index 0, the
	 * first row.
	 */
	private int getOcrLangIndex(int ocrLang){ 
		for(int i=0; i<ocrKeyValue.length; i++){
			if(ocrKeyValue[i] == ocrLang)
				return i;
		}
		return 0;
	}
	
   /**
    * Stores the OCR language under key "1" in the user_info preferences, then refreshes the
    * language label from that stored value.
    */
   private void stroge(int ocrLanguage){
	    SharedPreferences userInfo = getSharedPreferences("user_info", 0);
	    userInfo.edit().putInt("1",ocrLanguage).commit();
	    strgelangue();
   }
	/**
	 * A stored value of 0 means none was chosen, so the label and OCR language follow the locale:
	 * en gives entry 0 and language 1, zh-CN entry 1 and language 2, zh-TW entry 2 and language
	 * 21; other locales change nothing.
	 */
	private void strgelangue() {
		SharedPreferences userInfo = getSharedPreferences("user_info", 0);
		int Id = userInfo.getInt("1", 0);
		if(Id==0){
			Locale l = Locale.getDefault();
			if ("en".equals(String.format("%s", l.getLanguage()))) {
				langue.setText(getResources().getStringArray(R.array.set_ui_lang)[0]);
				Setting.setOcrLanguage(1);
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				langue.setText(getResources().getStringArray(R.array.set_ui_lang)[1]);
				Setting.setOcrLanguage(2);
			} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				langue.setText(getResources().getStringArray(R.array.set_ui_lang)[2]);
				Setting.setOcrLanguage(21);
			} 
		}
			
		// With Id still 0 this hits the default case, which leaves the label set above and saves
		// country as it stands.
		showlanguage(Id);
	}
	/**
	 * Maps a stored language value to its label, from the set_ui_lang array for 1, 2, 6 and 21 and
	 * from literal text for the rest; an unknown value leaves the label and country unchanged but
	 * country is still saved.
	 */
	private void showlanguage(int i) {
		switch(i){
		case 1:
			country = getResources().getStringArray(R.array.set_ui_lang)[0];
			langue.setText(country);
			break;
		case 2:
			country = getResources().getStringArray(R.array.set_ui_lang)[2];
			langue.setText(country);
			break;
		case 3:
			country = "德文";
			langue.setText(country);
			break;
		case 4: 
			country = "俄文";
			langue.setText(country);
			break;
		case 6:
			country = getResources().getStringArray(R.array.set_ui_lang)[1];
			langue.setText(country);
			break;
			
		case 21:
			country = getResources().getStringArray(R.array.set_ui_lang)[3];
			langue.setText(country);
			break;
		case 31:
			country = "法文";
			langue.setText(country);
			break;
		case 32:
			country = "意大利文";
			langue.setText(country);
			break;
		case 34:
			country = "瑞典文";
			langue.setText(country);
			break;
		case 35:
			country = "芬兰文";
			langue.setText(country);
			break;
		case 36:
			country = "丹麦文";
			langue.setText(country);
			break;
		case 37:
			country = "葡萄牙文";
			langue.setText(country);
			break;
		case 38:
			country = "荷兰文";
			langue.setText(country);
			break;
		default:
			break;
		
		}
		PreferencesBCR.saveRcgLang(this,country);
	}
	@Override
	public void onDrawerClosed(View arg0) {
		closeInput();
		isDrawer = true;
	}
	
	@Override
	public void onDrawerOpened(View arg0) {
		closeInput();
		isDrawer = false;
		new Thread(new loadUnReadMsgCount()).start();
	}
	
	/*
	 * 开始拖动时，若不在编辑且未同步则进度清零
	 */
	@Override
	public void onDrawerSlide(View arg0, float arg1) {
			if (!editModel&&sycnResult){
				b_sync_process.setProgress(0);
			}
	}
	
	@Override
	public void onDrawerStateChanged(int arg0) {
		if (isDrawer) {
			if (b_main_search_edit !=null && b_main_search_edit.isFocused()) {
				search_layout.setVisibility(View.GONE);
				closeInput();
			}
			
			b_main_drawer.setBackgroundResource(R.drawable.b_main_drawer_imagebtn);
			b_main_search.setVisibility(View.VISIBLE);
			b_main_sort.setVisibility(View.VISIBLE);
			b_main_home.setVisibility(View.GONE);
			b_head_group.setVisibility(View.VISIBLE);
			b_main_search_edit.setText("");
		} else {
			setEditModel(false);
			b_head_group.setVisibility(View.GONE);
			b_main_drawer.setBackgroundResource(R.drawable.b_main_drawer_imagebtn2);
			b_main_search.setVisibility(View.GONE);
			b_main_sort.setVisibility(View.GONE);
			b_main_home.setVisibility(View.GONE);
			search_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		searchFilter(s.toString());
		if (s.toString().length() != 0) {
			isSearch = true;
		} else {
			isSearch = false;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}
	
	/**
	 * Time of the last no-result toast, so it shows at most once every 2000 ms while typing.
	 */
	private long preToastTime = 0;
	@SuppressLint("DefaultLocale")
	private void searchFilter(String keyWord) {
		allconunt.getText().toString();
		BBizcard bizcard;
		bizcardList = new BBizcardList();
		for(Iterator<BBizcard> it = bizcardListCache.iterator(); it.hasNext();) {
			bizcard = it.next();
			bizcard.searchInfo1 = null;
			bizcard.searchInfo2 = null;
			if(bizcard.filterString.contains(keyWord.toUpperCase())) {
				Debug.println("keyWord = " + keyWord);
				int i = 1;
				// Up to two matching field values become the card's search hints, skipping field
				// types 1, 16, 7 and 6: the first match fills searchInfo1 and makes i 2, the
				// second fills searchInfo2 and makes i 3, and the third finds no case and stops
				// the loop since 3 > 2.
				for(Iterator<BField> it2 = bizcard.fields.iterator(); it2.hasNext();) {
					BField field = it2.next();
					if((field.value.toUpperCase().contains(keyWord.toUpperCase()) || field.pinYin.toUpperCase().contains(keyWord.toUpperCase()))&&!"".equals(keyWord.trim())){
						// 这些字段类型不作为搜索提示信息
						if(field.type==1 || field.type==16 || field.type==7 || field.type==6){
							continue;
						}
						
						switch(i)
						{
						case 1: bizcard.searchInfo1 = field.value;break;
						case 2: bizcard.searchInfo2 = field.value;break;
						}
						
						if(i++ > 2)
							break;
					}
				}
				bizcardList.add(bizcard);
			}
		}
		
		// The no-result toast needs an empty result, more than 2000 ms since the last one and a
		// non-empty keyword; the timestamp advances even when the keyword is empty.
		if(bizcardList.size() == 0 && System.currentTimeMillis() - preToastTime> 2000)
		{
			preToastTime = System.currentTimeMillis();
			if(!"".equals(keyWord))
				Toast.makeText(this, R.string.main_search_no_data, Toast.LENGTH_SHORT).show();
		}
		
		try {
			mBizcardAdapter.setSearchString(keyWord);
			mBizcardAdapter.setBbizcardList(bizcardList);
			allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
			mBizcardAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			Log.e(TAG, "searchFilter", ex);
			
		}
	}
	
	private void dismissPopupWindow() {
		if (mMoreOption != null) {
			if (mMoreOption.isShowing()) {
				mMoreOption.dismiss();
			}
		}
	}
	
	/**
	 * Fetches the version info on a background thread and, when the installed versionCode is below
	 * the published one, e.g. 40 against "41", shows the update dialog on the UI thread; the
	 * dialog itself reads the mandatory flag to set its buttons.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				versionEntity = UpdateManager.getVersionEntity();
				String packageName = getPackageName();
				PackageManager manager = getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(packageName, 0);
					int version = info.versionCode;
					if (!"".equals(versionEntity) && versionEntity != null
							&& version < Integer.parseInt(versionEntity.getVersionCode())) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!versionEntity.getMandatory().equals("0")) {
									showDialog(DIALOG_ID_CHECKUPDATE);
									checkForce = true;
								} else {
									showDialog(DIALOG_ID_CHECKUPDATE);
									checkForce = false;
								}
							}
						});
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@SuppressWarnings("unused")
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * Downloads the update file to the external storage root as the package name plus ".apk" on a
	 * worker thread, reporting through broadcasts on the upgrade action that carry the file path,
	 * app name, package and id 1001.
	 */
	private void downUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName() +
						".apk");
				String downloadUrl = versionEntity.getDownloadUrl();
				HttpURLConnection urlConn = null;
				InputStream input = null;
				FileOutputStream output = null;
				long progress, apkSize;
				
				Intent notify = new Intent();
				notify.setAction("com.ixletra.bcr.ch.UPGRADE_DOWNLOAD");
				notify.putExtra("apkPath", outFile.getPath());
				notify.putExtra("appName", getString(R.string.app_name));
				notify.putExtra("packageName", getPackageName());
				notify.putExtra("id", 1001);
				
				// The first broadcast goes out before connecting and has no max extra yet; the
				// size from the content length header is added afterwards.
				sendBroadcast(notify);
				progress = apkSize = 0;
				try {
					URL url = new URL(UrlUtil.server(downloadUrl));
					urlConn = (HttpURLConnection) url.openConnection();
					String value = urlConn.getHeaderField("content-Length");
					if(value != null && value.length() != 0) {
						apkSize = Integer.valueOf(value);
					}
					Debug.println("apkSize = " + apkSize);
					notify.putExtra("max", apkSize);
					input = urlConn.getInputStream();
					int respondCode = urlConn.getResponseCode();
					Debug.println("respondCode = " + respondCode);
					output = new FileOutputStream(outFile);
					int n;
					byte[] buffer = new byte[10 * 1024];
					
					// Reads in 10 KB chunks and broadcasts the running total after each; a
					// 25,000-byte file reports totals such as 10240, 20480 and 25000, though a
					// read may return fewer bytes.
					while(true) {
						if(-1 == (n = input.read(buffer))) {
							break;
						}
						
						output.write(buffer, 0, n);
						progress += n;
						Debug.println("progress = " + progress);
						notify.putExtra("progress", progress);
						sendBroadcast(notify);
					}
					input.close();
					output.close();
					// Completion is broadcast with succeed true and the size again; a bad URL or
					// an I/O error broadcasts exit true instead, and finally releases the streams
					// and connection either way.
					notify.putExtra("succeed", true);
					notify.putExtra("max", apkSize);
					sendBroadcast(notify);
				} catch (MalformedURLException e) {
					Debug.e("upgrade", e);
					notify.putExtra("exit", true);
					sendBroadcast(notify);
				} catch (IOException e) {
					Debug.e("upgrade", e);
					notify.putExtra("exit", true);
					sendBroadcast(notify);
				} finally {
					try {
						if (input != null) input.close();
					} catch (IOException e) {
						Debug.e("upgrade", e);
					}
					try {
						if (output != null) output.close();
					} catch (IOException e) {
						Debug.e("upgrade", e);
					}
					if (urlConn != null) urlConn.disconnect();
				}
			}
		}).start();
	}
	
	
	private InputMethodManager mImm;
	/**
	 * Shows the soft keyboard for the given view.
	 */
	private void showInput(View et) {
		mImm.showSoftInput(et, 0);
	}
	
	/**
	 * getCurrentFocus can be null when nothing has focus; the resulting exception is caught and
	 * only logged.
	 */
	public void closeInput() {
		try{
			mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			Log.d("", "关闭输入法异常");
		}
	}
	
	// 按所有子项的高度设置ListView的高度
	public void setListViewHeight(ListView listView) {  
		// 获取ListView对应的Adapter  
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) {  
		    // pre-condition  
		    return;  
		}  
		int totalHeight = 0;  
		for (int i = 0; i < listAdapter.getCount(); i++) {  
		    View listItem = listAdapter.getView(i, null, listView);  
		    // measure(0, 0) passes unspecified specs, so each row reports its natural size.
		    listItem.measure(0, 0);         // 计算子项View 的宽高  
		    totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度  
		}  
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
		listView.setLayoutParams(params); 
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();			
			if (mBizcardAdapter.getIsOpen() != -1) {
				mBizcardAdapter.setIsOpen(-1);
				mBizcardAdapter.notifyDataSetChanged();
				return true;
			}

			if (editModel) {
				setEditModel(false);
				mGroupList.setVisibility(View.GONE);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				b_main_search.setVisibility(View.VISIBLE);
				b_main_sort.setVisibility(View.VISIBLE);
				b_main_home.setVisibility(View.GONE);
				b_head_group.setVisibility(View.VISIBLE);
				search_layout.setVisibility(View.GONE);
				b_main_search_edit.setText("");
				b_main_bizcard_edit.setVisibility(View.GONE);
				b_main_bottom_bar.setVisibility(View.VISIBLE);
				b_m_edit_layout.setVisibility(View.GONE);
				return true;
			}
			
			if (b_main_search_edit != null && b_main_search_edit.isFocused()) {
				mGroupList.setVisibility(View.GONE);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				b_main_search.setVisibility(View.VISIBLE);
				b_main_sort.setVisibility(View.VISIBLE);
				b_main_home.setVisibility(View.GONE);
				b_head_group.setVisibility(View.VISIBLE);
				search_layout.setVisibility(View.GONE);
				b_main_search_edit.setText("");
				return true;
			}
			
			if (mMoreOption != null) {
				if (mMoreOption.isShowing()) {
					mMoreOption.dismiss();
					return true;
				}
			}
			
			if (mGroupList.isShown() || b_main_bizcard_edit.isShown()) {
				mGroupList.setVisibility(View.GONE);
				b_main_bizcard_edit.setVisibility(View.GONE);
				b_main_bottom_bar.setVisibility(View.VISIBLE);
				b_m_edit_layout.setVisibility(View.GONE);
				b_main_manager.setVisibility(View.GONE);
				return true;
			}
			
			// Exit needs two presses within 2000 ms: a press at 10,000 ms records the time and a
			// press at 11,500 ms finishes and exits the process. While syncing, the time is not
			// recorded, so presses only show the sync message.
			if (secondtime-firstime > 2000) {
				if (isSycning) {
					Toast.makeText(this, getResources().getString(R.string.is_syncing_not_exit), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.m_nav_tv_back), Toast.LENGTH_SHORT).show();
					firstime = System.currentTimeMillis();
				}
				return true;
			} else {
				finish();
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStop() {
		Log.d("onStop", "onStop");
		BizcardManager.get(this).close();
		super.onStop();
	}
	
	/**
	 * Loading dialog created in initViews and shared by the three loaders.
	 */
	private Waitingdialog loadingDialog;
	/**
	 * Group to restore after ReLoadDataAsync; set when a group is chosen or the first load ends,
	 * and reset to 0 by DEL_RELOAD_DATA.
	 */
	private int selectGroupId;
	private Resources res;
	
	/**
	 * First load: the background step reads the groups and all cards with the current sort, and
	 * the UI step builds the group adapter, sizes the drop-down, shows the sync date and counts,
	 * marks isInit and records the focused group.
	 */
	private class BizcardListAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			allconunt.setText(getResources().getString(R.string.b_main_allcard)+"(0)");
			b_main_allcard.setText(getResources().getString(R.string.b_main_allcard));
			
			Log.i(TAG, "BizcardListAsync");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			showImage();
			mBizcardAdapter.setBbizcardList(bizcardList);
			mBizcardAdapter.notifyDataSetChanged();

			mGroupAdapter = new BGroupAdapter(BMainActivity.this, groupList);
			mGroupList.setAdapter(mGroupAdapter);
			setListViewHeight(mGroupList);
			getSyncDate();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			allconunt.setText(getResources().getString(R.string.b_main_allcard)+"("+mBizcardAdapter.getCount()+")");
			b_main_check_num.setText(mBizcardAdapter.getCheckNum()+getResources().getString(R.string.file));
			isInit=true;
			selectGroupId = groupList.getFocusedGroupId();
			BBizcardCache.setGroupid(selectGroupId);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			groupList = BizcardManager.get(BMainActivity.this).getUserGroups();
			
			// Both fields are set to the same list, so the unfiltered cache matches what is shown
			// until a search replaces bizcardList.
			bizcardList = bizcardListCache = BizcardManager.get(BMainActivity.this).getAllBizcards(sortType);
			return null;
		}
	}
	
	/**
	 * Reloads the focused group's cards with the current sort, then refreshes labels, placeholder
	 * image and select-all text and closes the drop-down.
	 */
	private class getGroupDataAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			Log.i(TAG, "---->getGroupDataAsync");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			mBizcardAdapter.setBbizcardList(bizcardList);
			// After a delete, edit mode is re-applied to the adapter and left entirely if the
			// group is now empty; isCancel is then cleared so it affects only one reload.
			if (isCancel) {
				mBizcardAdapter.seteditmodel(editModel);
				if(bizcardList.size() == 0) {
					setEditModel(false);
				}
				isCancel = false; 
			}
			mBizcardAdapter.notifyDataSetChanged();
			
			allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
			b_main_allcard.setText(groupList.getFocusedGroupName());
			showImage();

			checkShow();
			mGroupList.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getBizcardData(groupList.getFocusedGroupId(), sortType);
			return null;
		}
	} 
	
	/**
	 * Full reload after outside changes: groups and the cards of selectGroupId are read in the
	 * background, then the group with that id is focused again.
	 */
	private class ReLoadDataAsync extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			Log.i(TAG, "---->ReLoadDataAsync");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			String name = "";
			for (int i = 0; i < groupList.size(); i++) {
				if((int)groupList.get(i).id == selectGroupId) {
					groupList.setFocused(i);
					name = groupList.get(i).name;
					break;
				}
			}
			
			// When no group has the remembered id, e.g. 0 after DEL_RELOAD_DATA, the second entry
			// is focused and all cards are reread with the current sort on the UI thread.
			if("".equals(name)){
				groupList.setFocused(1);
				b_main_allcard.setText(groupList.get(1).name);
				bizcardList = bizcardListCache = BizcardManager.get(BMainActivity.this).getAllBizcards(sortType);
			}else{
				b_main_allcard.setText(name);
			}
			
			mGroupAdapter.setBGroupList(groupList);
			setListViewHeight(mGroupList);
			
			
			mBizcardAdapter.setBbizcardList(bizcardList) ;
			mBizcardAdapter.notifyDataSetChanged();
			showImage();

			checkShow();
			allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
			b_main_check_num.setText(0+getResources().getString(R.string.file));
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			groupList = BizcardManager.get(BMainActivity.this).getUserGroups();
			
			getBizcardData(selectGroupId, sortType);
			setCamera = BcrPreference.getSetcamera(BMainActivity.this);
			return null;
		}
	}
	
	
	/**
	 * Refreshes the four boxed settings read by the click handlers from BcrPreference.
	 */
	private void initSetData(){
		setBure = BcrPreference.getSetdim(BMainActivity.this);
		setCamera = BcrPreference.getSetcamera(BMainActivity.this);
		setInvention = BcrPreference.getSetinvention(BMainActivity.this);
		setShare = BcrPreference.getSetshare(BMainActivity.this);
		
		}
	
	/**
	 * Shows the stored sync username in the drawer.
	 */
	private void getAccount() {
		account = MSyncConfig.getUserName(this);
		b_account.setText(account);
	}
	
	/**
	 * A long press checks the pressed card, shows the edit bars and toggles edit mode; if edit
	 * mode was already on, the toggle turns it off and unchecks every card, including the one just
	 * checked.
	 */
	public void setItemLongClick(int pos) {
		try {
			if (mBizcardAdapter.getIsOpen() != -1) {
				mBizcardAdapter.setIsOpen(-1);
				mBizcardAdapter.notifyDataSetChanged();
			}
			b_main_bizcard_edit.setVisibility(View.VISIBLE);
			b_main_bottom_bar.setVisibility(View.GONE);
			b_m_edit_layout.setVisibility(View.VISIBLE);
			b_main_manager.setVisibility(View.GONE);
			bizcardList.setChecked(pos, true);
			b_main_check_num.setText(mBizcardAdapter.getCheckNum()+getResources().getString(R.string.file));
			UmengUtil.happenEvent(BMainActivity.this, "card_multi_select");
		} catch (Exception ex) {
			
		}
		setEditModel(!editModel);
		closeInput();
		
	}
	/**
	 * In edit mode a tap toggles the card's check mark and updates the count and select-all label;
	 * otherwise the card is placed in BBizcardCache and its edit screen opened for a result.
	 */
	public void setItemClick(int pos) {
	
	try {
		if (editModel) {
			bizcardList.setChecked(pos);
			mBizcardAdapter.notifyDataSetChanged();
			b_main_check_num.setText(mBizcardAdapter.getCheckNum()+getResources().getString(R.string.file));
			checkShow();
		} else {
			UmengUtil.happenEvent(BMainActivity.this, "view_recognize_content");
			Intent aBizcardEdit = new Intent(this, BABizcardEdit.class);
			BBizcardCache.setBizcard(bizcardList.get(pos));
			startActivityForResult(aBizcardEdit, RESULT_MODIFY_OK);
		}
		
	} catch (Exception ex) {
		Log.e(TAG, "setItemClick", ex);
		
	}
	
	}
	
	/**
	 * Picks the query for a group id: all cards, cards without a group, the common group by the
	 * fixed id 2, recent cards, own cards (with no sort order) or the cards of any other group by
	 * id.
	 */
	private void getBizcardData(int groupId, int sortType) {
		switch(groupId) {
		case BizcardManager.BCR_GROUP_ID_ALL: {
			bizcardList = bizcardListCache = BizcardManager.get(this).getAllBizcards(sortType);
			break;
		}
		case BizcardManager.BCR_GROUP_ID_NONE: {
			bizcardList = bizcardListCache = BizcardManager.get(this).getNoneGroupBizcards(sortType);
			break;
		}
		case BizcardManager.BCR_GROUP_ID_COMMONLY: {
			bizcardList = bizcardListCache = BizcardManager.get(this).getBizcardsByGroup(2L, sortType);
			break;
		}
		case BizcardManager.BCR_GROUP_ID_LATELY: {
			bizcardList = bizcardListCache = BizcardManager.get(this).getLatelyBizcards(sortType);
			break;
		}
		case BizcardManager.BCR_GROUP_ID_MYCARD:{
			bizcardList = bizcardListCache = BizcardManager.get(this).getMyCardsDisplay();
			break;
		}
		default: {
			bizcardList = bizcardListCache = BizcardManager.get(this).getBizcardsByGroup(groupId, sortType);
			break;
		}
		}
	}
	
	/**
	 * Drops reload requests until the first load has finished.
	 */
	private void reloadData() {
		if(isInit)
			new ReLoadDataAsync().execute(null, null);
	}
	
	/**
	 * Resets the adapter's index to -1 and passes the mode to it; leaving edit mode also unchecks
	 * every card, clears the search text and restores the bottom bar.
	 */
	private void setEditModel(boolean model) {
		editModel = model;
		mBizcardAdapter.setIndex(-1);
		mBizcardAdapter.seteditmodel(editModel);
		mBizcardAdapter.notifyDataSetChanged();
		
		if (!model) {
			bizcardList.unSelectAll();
			b_main_search_edit.setText("");
			b_m_edit_layout.setVisibility(View.GONE);
			b_main_bizcard_edit.setVisibility(View.GONE);
			b_main_bottom_bar.setVisibility(View.VISIBLE);
		}
	}
	
	private UpdateUiHandler updateUiHandler;
	/**
	 * Runs on the main thread; other code reaches it through App after this activity registers it
	 * in onCreate.
	 */
	class UpdateUiHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
            switch(msg.what) {
            case RELOAD_DATA:
            	Log.i("yexiaoli", "editModel="+editModel);
            	Log.i("yexiaoli", "isSearch="+isSearch);
            	Log.i("yexiaoli", "BABIZCARDEDITMODIFY="+BABIZCARDEDITMODIFY);
            	// RELOAD_DATA reloads only when not editing or searching and either no edit-screen
            	// change is pending or a card was added; e.g. after a modify result with no add,
            	// the message is ignored. The add flags are cleared when they allow a reload.
            	if (!editModel && !isSearch && (!BABIZCARDEDITMODIFY || BABizcardEdit.isAdd || BAMultiBizcardEdit.isAdd)) {
            		if(BABizcardEdit.isAdd || BAMultiBizcardEdit.isAdd) {
            			BABizcardEdit.isAdd = false;
            			BAMultiBizcardEdit.isAdd = false;
            		}
	            	reloadData();
            	}
            	break;
            case FORCE_RELOAD_DATA:
            	reloadData();
            	break;
            case DEL_RELOAD_DATA:
            	selectGroupId = 0;
            	if (!editModel && !isSearch) {
	            	reloadData();
            	}
            	break;
            }
            super.handleMessage(msg);
		}
	}
	
	/**
	 * Fetches the subordinate structure on a worker thread behind a progress dialog; not logged in
	 * opens the login screen, otherwise any departments replace the card list, and none shows a
	 * permission message.
	 */
	private void getUnderline(){
		final ProgressDialog pd = new ProgressDialog(BMainActivity.this);
		pd.setMessage(getResources().getString(R.string.main_loading));
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = SubordinateController.getInstance(BMainActivity.this)
						.getSubEmployeeList();
				if (result == HttpApi.NO_LONGIN) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							underLine = false;
							pd.dismiss();
							Intent intent = new Intent();
							intent.setClass(BMainActivity.this, MLogin.class);
							startActivity(intent);
							Toast.makeText(
									BMainActivity.this,
									getResources().getString(
											R.string.main_checkLogin),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							if (SubordinateController.getInstance(BMainActivity.this).getDepartments().size()>0) {
								underLine = true;
								departmentlist = SubordinateController
										.getInstance(BMainActivity.this)
										.getDepartments();
								mBizcardList.setVisibility(View.GONE);
								underList.setVisibility(View.VISIBLE);
								bUnderAdapter = new BUnderlineGroupAdapter(
										BMainActivity.this,
										departmentlist);
								underList.setAdapter(bUnderAdapter);
							} else {
								Toast.makeText(
										BMainActivity.this,
										getResources().getString(
												R.string.main_permission),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Fetches a subordinate's cards from the network on a worker thread, then reads them locally
	 * by username; a non-empty result gets a new adapter that replaces mBizcardAdapter, an empty
	 * one or a failed fetch shows a message.
	 */
	private void getUnderMember(){
		final ProgressDialog pd = new ProgressDialog(BMainActivity.this);
		pd.setMessage(getResources().getString(R.string.main_loading));
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = SubordinateController.getInstance(BMainActivity.this)
						.getNetUerBcrList(userName);
				if (result == HttpApi.OP_SUCCESS) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();	
							bizcardList = BizcardManager.get(BMainActivity.this).getUserBizcards(userName);
							if (bizcardList.size()>0) {
								underMerberList.setVisibility(View.GONE);
								mBizcardList.setVisibility(View.VISIBLE);
								mBizcardAdapter = new BBizcardAdapter(BMainActivity.this, bizcardList,editModel,BMainActivity.this);
								mBizcardList.setAdapter(mBizcardAdapter);
							}else {
								Toast.makeText(
										BMainActivity.this,
										getResources().getString(
												R.string.wubizcard),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(
									BMainActivity.this,
									getResources().getString(R.string.loadfail),
									Toast.LENGTH_LONG).show();
						}
					});
				} 
					
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_CODE_GROUP :
			// Moved ids are applied only when the focused group is not the all-cards group and the
			// group screen returned a non-empty id list.
			if (data != null && groupList.getFocusedGroupId() != BizcardManager.BCR_GROUP_ID_ALL) {
				UmengUtil.happenEvent(BMainActivity.this, "card_remove"); 
				ArrayList<String> bizIds = data.getStringArrayListExtra("bizIds");
				if (bizIds != null && bizIds.size() != 0) {
					mBizcardAdapter.setMoveIds(bizIds);
					allconunt.setText(groupList.getFocusedGroupName()+"("+mBizcardAdapter.getCount()+")");
					b_main_check_num.setText(0+getResources().getString(R.string.file));
				}
			}
			break;
		case REQUEST_CODE_FILEBROWSER_CSV :
			if (resultCode == Activity.RESULT_OK) {
				// The chosen path is kept in filePath, which the import job in run() reads and
				// then clears.
				filePath = data.getStringExtra("file_path");
				showDialog(DIALOG_ID_BIZCARD_IMPORT_ING);
				mThreadId = THREAD_ID_BIZCARD_IMPORT_CSV;
				new Thread(this).start();
			}
			break;
		case RESULT_MODIFY_OK:
			if (data != null) {
				String id = data.getStringExtra("bid");
				String type = data.getStringExtra("type");
				BBizcard bb = BizcardManager.get(this).getBizcardById(id);
				// A missing card is skipped unless the edit screen reported a delete, since
				// deletion is the only case where the card is expected to be gone.
				if (bb == null && (type == null || !type.equals("delete"))) {
					break;
				}
				
				if (bizcardList != null) {
					BABIZCARDEDITMODIFY = data.getBooleanExtra("BABIZCARDEDITMODIFY", false);
					// Each card whose id string matches is removed, and put back fresh at the same
					// index for "modify": id "17" at index 3 is removed and the reloaded card
					// inserted at 3; for "delete" it is only removed.
					for (int i = 0; i < bizcardList.size(); i++) {
						if (id.equals(bizcardList.get(i).id + "")) {
							bizcardList.remove(i);
							
							if (type != null && type.equals("modify")) {
								bizcardList.add(i, bb);
							}
						
							if (mBizcardAdapter != null) {
								mBizcardAdapter.notifyDataSetChanged();
								allconunt.setText(groupList.getFocusedGroupName()+"("+bizcardList.size()+")");
							}
						}
					}
				}
				
				// The cache is patched the same way so a later search shows the edited card.
				if (bizcardListCache != null) {
					for (int i = 0; i < bizcardListCache.size(); i++) {
						if (id.equals(bizcardListCache.get(i).id + "")) {
							bizcardListCache.remove(i);
							
							if (type != null && type.equals("modify")) {
								bizcardListCache.add(i, bb);
							}
						}
					}
				}
			}
			break;
		case REQUEST_CODE_IMAGE_CAPTURE: //拍照
			// A successful capture opens single-image recognition with the file name saved when
			// the camera was launched.
			if (resultCode == Activity.RESULT_OK) {
				//go to recognize activity
				Intent aRecognize = new Intent(BMainActivity.this, BARecognize.class);
				ArrayList<String> imagesName = new ArrayList<String>();
				imagesName.add(imageName);
				aRecognize.putExtra("imagesName", imagesName);
				aRecognize.putExtra("recoType", BARecognize.RECO_TYPE_SINGLE);
				startActivityForResult(aRecognize, REQUEST_CODE_RECOG);
			}
			break;
		}
		
		if(resultCode == 105) {
			showUpdateEngineDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Offers to open the app store search for this package name; cancel does nothing.
	 */
	private void showUpdateEngineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BMainActivity.this);
		builder.setTitle(getResources().getString(R.string.b_group_tishi));
		builder.setMessage(getResources().getString(R.string.reco_dialog_blur_3));
		builder.setPositiveButton(
				getResources().getString(R.string.b_group_queding),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://search?q=pname:"+ getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.bizcard_edit_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * Marks the active sort row in a freshly built sort dialog; types 1, 2, 4, 5 and 6 have their
	 * own rows, and any other value, 3 included, marks the time-descending row.
	 */
	private void getCheckSort(int sortType ){
		
		switch(sortType) {
		case 1 : 
			sort_latter_order.setVisibility(View.VISIBLE);
			break;
		case 2 : 
			sort_latter_desc.setVisibility(View.VISIBLE);
			break;
		case 4 : 
			sort_time_order.setVisibility(View.VISIBLE);
			break;
		case 5 : 
			sort_company_order.setVisibility(View.VISIBLE);
			break;
		case 6 : 
			sort_company_desc.setVisibility(View.VISIBLE);
			break;
		default :
			sort_time_desc.setVisibility(View.VISIBLE);
			break;
		}
	
	}
	
	private TextView sync_text;
	private SyncReturnData date;
	private TextView main_drawer_sync_time;
	private TextView main_drawer_sync_count;
	private TextView main_drawer_sync_add;
	private TextView main_drawer_sync_update;
	private TextView main_drawer_sync_del;
	private TextView allconunt;
	
	private SyncReturnData syncres;
	private ProgressBar b_sync_process;
	/**
	 * The empty-state picture appears only when the list is empty and the focused group is the
	 * all-cards group.
	 */
	private void showImage() {
		if (bizcardList.size() == 0 && groupList.getFocusedGroupId() == BizcardManager.BCR_GROUP_ID_ALL) {
			mian_show.setVisibility(View.VISIBLE);
		} else {
			mian_show.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Shows "check all" unless every card is checked; an empty list has 0 of 0 checked, so it
	 * shows the uncheck label.
	 */
	private void checkShow(){
		if (bizcardList.checkedNum != bizcardList.size()) {
			
			b_main_check.setText(getResources().getString(R.string.bizcard_checkall));
		} else {
			
			b_main_check.setText(getResources().getString(R.string.bizcard_uncheckall));
		}

	}
	
	private boolean checkForce=false;
	
	/**
	 * Without a stored username and password the flag is lowered and the login screen opened;
	 * otherwise the drawer counters are zeroed and the sync runs in an AsyncTask.
	 */
	private void starSync(){
			
		
		if (MSyncConfig.getPassword(this) == null||
		    "".equals(MSyncConfig.getPassword(this))||
		    MSyncConfig.getUserName(this) == null||
		    "".equals(MSyncConfig.getUserName(this)))
		{
			isSycning = false;
			Intent intent = new Intent();
			intent.setClass(this, MLogin.class);
			startActivity(intent);
		} else {
			b_sync_process.setProgress(0);
			main_drawer_sync_count.setText(String.valueOf(0)+ "/"+ String.valueOf(0));
			main_drawer_sync_add.setText(String.valueOf(0));
			main_drawer_sync_update.setText(String.valueOf(0));
			main_drawer_sync_del.setText(String.valueOf(0));
			new AsyncTask<Void, Void, SyncReturnData>() {
				@Override
				protected void onPreExecute() {
					sync_text.setText(getResources().getString(R.string.is_syncing_not_operate));
					b_sync_process.setProgress(0);
					super.onPreExecute();
				}
				@Override
				protected SyncReturnData doInBackground(Void... params) {
					
							//////分组同步
							if (manager == null) {
								manager = SyncManager.getInstance();
							}
							
							//自定义的同步类
							accounts = new Account();
							// The account carries the stored credentials together with fixed
							// database name, server addresses, port "8010" and account name.
							accounts.setDb_name("./contact");
							accounts.setPassword(MSyncConfig.getPassword(BMainActivity.this));
							accounts.setUsername(MSyncConfig.getUserName(BMainActivity.this));
							accounts.setServer_sync_address("http://www.cardsync.example");
							accounts.setServer_sync_port("8010");
							accounts.setServer_web_address("http://www.cardsync.example");
							accounts.setAccount_name("aipim");
							sycnResult = false;
							System.out.println("starSync！");
							Log.d("text", "sycnResult---doInBackground  "+sycnResult);
							
							// Group sync runs first; a null sync type returns null, which
							// onPostExecute reports as a network failure.
							BReturnData returnData = BGroupSyncApi.groupStart(BMainActivity.this);
							if(returnData.getSyncType()==null){
								return null;
							}else
							{
								ArrayList<BMapping> groupMappingList = BGroupSyncApi.groupEngine(BMainActivity.this, returnData);
								BGroupSyncApi.groupMapping(BMainActivity.this, returnData, groupMappingList);
								
								// After group mapping, the contact sync is initialised and images
								// uploaded before the contact sync itself starts.
								manager.init(true, BMainActivity.this, accounts, "0");
								
								uploadImages();
								// 同步过程中定时刷新进度
								Timer timer = new Timer(true);
								TimerTask task = new TimerTask() {
									public void run() {
										if (isSycning) {
											SyncReturnData data = null;
											data = manager.getContactsSync().getReturnData();
											
											Message msg = new Message();
											msg.obj = data;
											myhander.sendMessage(msg);
										} 
									}
								};
								// First poll after 500 ms, then every 10 ms, until the blocking
								// sync call returns and the timer is cancelled.
								timer.schedule(task, 500, 10);
								
								
								SyncReturnData result = manager.getContactsSync().sync();
								timer.cancel();
								return result;
							}
				}

				@Override
				protected void onPostExecute(SyncReturnData result) {
					sycnResult = true;
					b_sync_process.setProgress(100);
					tvCurrentSyncRecordCount.setText(getResources().getString(R.string.sync_count));
					sync_text.setText(getResources().getString(R.string.sync_to_web));
					Log.d("text", "sycnResult---onPostExecute  "+sycnResult);
					if (result != null) {
						// For result reason 17408 a failure toast is shown and only isSycning is
						// cleared; the pending-edit flag and the reload request below are skipped.
						if(result.getReason()==17408){
							Toast.makeText(BMainActivity.this, getResources().getString(R.string.netfaild), Toast.LENGTH_LONG).show();
							isSycning = false;
							return;
						}
						syncres = result;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String str = sdf.format(new Date(System.currentTimeMillis()));
						main_drawer_sync_time.setText(str);
						
						// The stored path marks an earlier sync of the same account: if it
						// contains the current username and the file exists, only client additions
						// are shown, e.g. 3 with client 3 and server 5; otherwise both are added,
						// giving 8.
						String oldPath = SharedPreferencesHelper.getStringValue(SyncOperater.mContext, "HAS_SYNC_CONTACTS_FIAL");
						AccountManager mAccountManager = new AccountManager(BMainActivity.this);
						Account account = mAccountManager.queryDefaultAccount();
						
						//判断是否为同一帐号
						if(account != null && oldPath.contains(account.getUsername())) {
							
							int flag = FileAdapter.makeSureFileExistEx(oldPath);
							if(oldPath != null && flag == 1){
								
								//断点续传的情况下只显示客户端添加的条数
								main_drawer_sync_add.setText(String.valueOf(syncres.getiClientAddNum()));
								
							}else {
								
								//第一次同步显示客户端和服务器添加的条数
								main_drawer_sync_add.setText(String.valueOf(syncres.getiClientAddNum()+syncres.getiServerAddNum()));
							}
						}else{
							
							//帐号不同情况,默认同步成功显示客户端和服务器添加的条数
							main_drawer_sync_add.setText(String.valueOf(syncres.getiClientAddNum()+syncres.getiServerAddNum()));		
						}
						// Updated and deleted counts always add the client and server figures.
						main_drawer_sync_update.setText(String.valueOf(syncres.getiClientUpdateNum()+syncres.getiServerUpdateNum()));
						Log.e("修改", "客户端："+syncres.getiClientUpdateNum());
						Log.e("修改", "服务端："+syncres.getiServerAddNum());
						
						main_drawer_sync_del.setText(String.valueOf(syncres.getiClientDelNum() + syncres.getiServerDelNum()));
						
						// The sync date is saved so getSyncDate shows it after the next load.
						BSyncConfig.saveBicardSyncDate(BMainActivity.this, str);
						Log.e("left", "result.get 错误码    "+result.getReason());
						Toast.makeText(BMainActivity.this, getResources().getString(R.string.syncfinsh), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(BMainActivity.this, getResources().getString(R.string.netfaild),Toast.LENGTH_LONG).show();
					}
					
					// Clearing the pending-edit flag lets the RELOAD_DATA sent next pass its
					// check, as long as the user is not editing or searching.
					BABIZCARDEDITMODIFY = false;
					updateUiHandler.sendEmptyMessage(RELOAD_DATA);
					isSycning = false;
					super.onPostExecute(result);
				}
			}.execute();
		}
		
	}
	
	/**
	 * Uploads every contact image with a non-null, non-empty path as a ".jpg" under its contact
	 * id, using the default account's credentials, and marks each upload that succeeds; it returns
	 * true in every case.
	 */
	public boolean uploadImages() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		ContactManager cm = new ContactManager(getContentResolver());
		map = ContactManager.getAllImagePath();
		
		AccountManager mAccountManager = new AccountManager(this);
		Account account = mAccountManager.queryDefaultAccount();
		// 获取到图片上传的对象
		UploadImages ui = new UploadImages(account.getUsername(), account.getPassword(), this);

		Iterator it = map.keySet().iterator();
		
		while (it.hasNext()) {
			Integer in = (Integer) it.next();
			Log.e("BMainActivity", "Map size:----------------->" + (map.size()) + map.get(in));
			if (!(map.get(in) == null)) {
				if (!map.get(in).equals("")) {
					String suffix = ".jpg";
					boolean rets = ui.uploadImage(String.valueOf(in), suffix, map.get(in));

					if (rets) {
						// 图片上传成功后，更新到数据库的操作
						ContactManager.updateImageSync(in);
					}

				}
			}
		}

		return true;
	}
	
	/**
	 * Marks the sync as finished and cancels the contact sync on a separate thread; any error
	 * there is only printed.
	 */
	private void stopSync(){
		sycnResult = true;
		//停止联系人同步
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if (manager==null){
						manager = SyncManager.getInstance();
						
					}
					ContactsSync contactsSync = manager.getContactsSync();
					contactsSync.cancel();
					System.out.println("stopSync！");
				}
				catch( Exception ex){
					System.out.println("stopSync ERROR！");
				}
			}
	}).start();
	}
	
	
	/**
	 * Department chosen in the subordinate list; its contacts list is indexed by the tapped member
	 * position.
	 */
	private BDepartment departments =new BDepartment();
	List<BDepartment> departmentlist = new ArrayList<BDepartment>();
	private ArrayList<String> ids = new ArrayList<String>();
	private SyncManager manager =null;
	private Account accounts=null;
	/**
	 * Shows the last saved sync date in the drawer.
	 */
	private void getSyncDate(){
		String systime=BSyncConfig.getBicardSyncDate(this);
		main_drawer_sync_time.setText(systime);
	}

	/**
	 * Path of the CSV chosen in the file browser; null means no import is pending.
	 */
	private String filePath;
	@Override
	public void onClick(View parent, View view, int position, int which) {
		
		setItemClick(position);
	}
	@Override
	public void onLongClick(View parent, View view, int position, int which) {
		
		setItemLongClick(position);
	}
	@Override
	public void onDrop(View parent, View view, int position, int which) {
		int pos = position;
		switch(which) {
		case R.id.b_bizcard_drop:
			if(pos != -1) {
				mBizcardList.post(new Runnable() {     
					public void run() {     
						mBizcardList.smoothScrollToPosition(pos);     
					}     
				});    
			}
			break;
		}
	}
	
	@Override
	public void run() {
		String csvFileName;
		Message exprotCsvMsg;
		
		switch(mThreadId) {
		case THREAD_ID_BIZCARD_EXPORT_CONTACTS:
			mThreadId = THREAD_ID_NONE;
			bizcardList.insertContacts(this,1);
			mHandler.sendEmptyMessage(THREAD_ID_BIZCARD_EXPORT_CONTACTS);
			dismissDialog(DIALOG_ID_BIZCARD_EXPORT_ING);
			break;
			
		case THREAD_ID_BIZCARD_EXPORT_CSV:
			mThreadId = THREAD_ID_NONE;
			csvFileName = bizcardList.exportCSV(this,1);
			Debug.e("csvFileName = " + csvFileName);
			exprotCsvMsg = new Message();
			exprotCsvMsg.what = THREAD_ID_BIZCARD_EXPORT_CSV;
			exprotCsvMsg.obj = csvFileName;
			mHandler.sendMessage(exprotCsvMsg);
			
			dismissDialog(DIALOG_ID_BIZCARD_EXPORT_ING);
			break;
			
		case THREAD_ID_BIZCARD_IMPORT_CSV:
			mThreadId = THREAD_ID_NONE;
			// Without a path nothing is imported, but the progress dialog is still closed.
			if(filePath!=null){
				BBizcardList tmpBizs = BBizcard.importCSV(this, filePath);
				Message csvMsg = new Message();
				csvMsg.what = THREAD_ID_BIZCARD_IMPORT_CSV;
				//批量保存
				if (tmpBizs != null && BizcardManager.get(this).batchAddBizcard(tmpBizs)) {
					csvMsg.arg1 = 1;
				} else {
					csvMsg.arg1 = -1;
				}
				mHandler.sendMessage(csvMsg);
				filePath = null;
			}
			dismissDialog(DIALOG_ID_BIZCARD_IMPORT_ING);
			break;
			
		case THREAD_ID_SHARE_VCARD:
			mThreadId = THREAD_ID_NONE;
			String filename = bizcardList.exportVCard(this, 2);
			dismissDialog(DIALOG_ID_SHARE_VCARD);
			Message shareMsg = new Message();
			shareMsg.what = THREAD_ID_SHARE_VCARD;
			shareMsg.obj = filename;
			mHandler.sendMessage(shareMsg);
			break;
		}
	}
	/**
	 * Created with the activity on the main thread, so job results from run() are shown there:
	 * toasts for exports, a reload after import and a send intent for the vCard file.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case THREAD_ID_BIZCARD_EXPORT_CONTACTS:
				Toast.makeText(BMainActivity.this, getString(R.string.bizcard_image_export_contacts_success), Toast.LENGTH_SHORT).show();
				break;
				
			case THREAD_ID_BIZCARD_EXPORT_CSV:
				Toast.makeText(BMainActivity.this, getString(R.string.bizcard_image_export_csv_success, new Object[] {msg.obj}), Toast.LENGTH_SHORT).show();
				break;
				
			case THREAD_ID_BIZCARD_IMPORT_CSV:
				reloadData();
				break;
				
			case THREAD_ID_SHARE_VCARD:
				try {
					File file = new File(App.getVCardDir(), (String)msg.obj);
					Uri data = Uri.parse("mailto:");
					Uri uri = Uri.fromFile(file);
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setData(data);
					send.putExtra(Intent.EXTRA_TEXT, "");
					send.putExtra(Intent.EXTRA_STREAM, uri);
					send.setType("application/octet-stream");
					startActivity(send);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(BMainActivity.this, R.string.not_install_mail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Turns polled sync counters into progress: 30 of 120 items gives 30 * 100 / 120 = 25 percent;
	 * with a total of 0 the bar is left unchanged.
	 */
	Handler myhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			date = (SyncReturnData) msg.obj;
			Log.d("totalNum", date.getiRecvTotalNum()+"<=====>"+date.getiSendTotalNum());
			String oldPath = SharedPreferencesHelper.getStringValue(SyncOperater.mContext, "HAS_SYNC_CONTACTS_FIAL");
			Log.d("come", "yes====================");
			int rec=date.getiRecvNum()+date.getiSendNum();
			int total=date.getiRecvTotalNum()+date.getiSendTotalNum();
			
			if(total>0){
				int s = rec*100/total;
				b_sync_process.setProgress(s);
			}

			// State 1 shows upload counts, state 2 download counts, and any other state the
			// combined counts.
			if (date.getSync_State()==1)
			{
				main_drawer_sync_count.setText(date.getiSendNum()+"/"+date.getiSendTotalNum());
				tvCurrentSyncRecordCount.setText(getResources().getString(R.string.sync_upload_count));
				
			}
			else if(date.getSync_State()==2)
			{
				main_drawer_sync_count.setText(date.getiRecvNum()+"/"+date.getiRecvTotalNum());
				tvCurrentSyncRecordCount.setText(getResources().getString(R.string.sync_download_count));
			}
			else{
				main_drawer_sync_count.setText(rec+"/"+total);
				tvCurrentSyncRecordCount.setText(getResources().getString(R.string.sync_count));
			}

		}
	};

	/**
	 * 获取未读消息数目
	 */
	private class loadUnReadMsgCount implements Runnable {

		@Override
		public void run() {
			// 未读消息数量
			final int count = NotificationController.getInstance(BMainActivity.this).getUnReadCount();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(count > 0){
						tvUnReadMsg.setVisibility(View.VISIBLE);
						tvUnReadMsg.setText(count + "");
					}else{
						tvUnReadMsg.setVisibility(View.GONE);
					}
					
				}
			});

		}

	}
	
	private RelativeLayout recommend_friend_layout;
	
	/**
	 * Time of the last back press that showed the exit message; the next press within 2000 ms
	 * exits.
	 */
	private long firstime=0;
}
