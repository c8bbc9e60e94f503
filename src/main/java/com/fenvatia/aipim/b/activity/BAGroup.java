/*
 * Shows the user's card groups in one of two modes chosen by the intent extra "type". In mode 0
 * the user creates, renames and deletes groups, and opens BABizcardMove to add cards to a group or
 * remove them. Any other mode lets the user tick rows, and save() then either writes group links
 * for the passed bizIds in the background or returns the ticked group ids. Groups load off the UI
 * thread at start and again after each delete. Dialogs go through showDialog, onCreateDialog and
 * onPrepareDialog, with the chosen row kept in group and mPosition. When something changed,
 * onDestroy posts a reload message to the app's UI handler.
 */
package com.fenvatia.aipim.b.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.vo.BBizGroup;
import com.fenvatia.aipim.b.vo.BBizcardCache;
import com.fenvatia.aipim.b.vo.BGroup;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.UmengUtil;
import com.fenvatia.aipim.m.util.Waitingdialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * 分组管理
 */
public class BAGroup extends BaseActivity {

	/**
	 * Passed to both the analytics page-start call in onResume and the page-end call in onPause,
	 * so the two calls always use the same string.
	 */
	private final String mPageName = "BAGroup";

	/** 分组列表 */
	private ArrayList<BGroup> groupList = new ArrayList<BGroup>();

	/** 分组列表ui. */
	private ListView mGroupList;

	/** 分组适配器 */
	private GroupAdapter mGroupAdapter;

	/** 添加分组 */
	private static final int DIALOG_ID_GROUP_ADD = 1;

	/** 删除分组 */
	private static final int DIALOG_ID_GROUP_DELETE = 2;

	/** 更新分组 */
	private static final int DIALOG_ID_GROUP_UPDATE = 3;

	/** 更新分组名称 */
	private static final int DIALOG_ID_GROUP_UPDATE_NAME = 4;

	/** 分组回退 */
	private ImageView b_group_back;

	/** 保存分组 */
	private Button b_groupsave;

	/** 取消保存 */
	private Button b_groupcancle;

	/** 添加分组 */
	private ImageButton b_addgroup;

	/** 取消添加分组 */
	private TextView b_group_cancle;

	/** 保存添加分组 */
	private TextView b_group_save;

	/** 取消删除分组 */
	private TextView b_deletegroup_cancle;

	/** 保存删除分组 */
	private TextView b_deletegroup_save;

	/** 删除分组名 */
	private TextView b_deletegroup_name;

	/** 添加名片到分组 */
	private TextView update_group_add_bizcar;

	/** 从分组移除名片 */
	private TextView update_group_remove_bizcar;

	/** 分组标题 */
	private TextView update_group_title;

	/** 修改分组名称 */
	private TextView update_group_name;

	/** 取消更新分组 */
	private TextView update_group_cancle;

	/** 分组名称输入 */
	private EditText update_group_name_input;

	/** 更新取消 */
	private TextView update_group_name_cancle;

	/** 更新确定 */
	private TextView b_group_sure;

	/** 编辑分组 */
	private BGroup group;

	/** 新建编辑分组 */
	private EditText b_addgroup_name;

	/** 是否修改过 */
	private boolean isModified = false;

	/** 名片ID */
	private ArrayList<String> bizIds;

	/** 分组位置 */
	private int mPosition = -1;

	/** 是否需要更新 */
	private boolean isUpdate = false;

	/** 分组导入类型 */
	private int type;

	/** 分组布局 */
	private LinearLayout group_layout;

	/** loading */
	private Waitingdialog loadingDialog;

	/**
	 * Ids of groups deleted while this screen is open; onDestroy compares them with
	 * BBizcardCache.getGroupid() to pick the reload message.
	 */
	private ArrayList<Long> gids = new ArrayList<Long>();
	
	/**
	 * The application's UI handler, fetched in onCreate and used only by onDestroy to post the
	 * reload message.
	 */
	private Handler updateHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_group_manager);

		// Views must be bound before initData, because initData toggles group_layout and its
		// loading task disables b_groupsave, b_groupcancle and b_addgroup.
		initViews();
		
		App app = (App) getApplication();
		updateHandler = app.getUiHandler();
		// 取得分组数据
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// Lowers the static flag that initData raises before each load, so BizcardManager is not
		// left with it set after this screen closes.
		BizcardManager.needBizCount = false;
		
		// isUpdate is set by saveGroup, updateGroup, deleteGroup and a successful save(); adding
		// or removing cards through BABizcardMove does not set it.
		if (isUpdate) {
			// If any deleted id matches the cached group id, DEL_RELOAD_DATA is sent, otherwise
			// FORCE_RELOAD_DATA; for example gids [5, 9] with cached id 9 gives isdel true.
			boolean isdel = false;
			for (Long id : gids) {
				if (id.longValue() == BBizcardCache.getGroupid()) {
					isdel = true;
					System.out.println("!!!" + id + "=" + BBizcardCache.getGroupid());
				}
			}
			System.out.println("!!!" + isdel);
			if (isdel) {
				updateHandler.sendEmptyMessage(BMainActivity.DEL_RELOAD_DATA);
			} else {
				updateHandler.sendEmptyMessage(BMainActivity.FORCE_RELOAD_DATA);
			}
		}
		super.onDestroy();
	}

	/**
	 * 取得分组数据
	 */
	private void initData() {

		// The extras are read again on every call, including the reload after a delete; bizIds may
		// be null, and a missing "type" defaults to 0, the management mode.
		bizIds = getIntent().getStringArrayListExtra("bizIds");
		type = getIntent().getIntExtra("type", 0);

		// 分组导入
		if (type == 0) {
			// group_layout is shown only in selection mode.
			group_layout.setVisibility(View.GONE);
		} else {
			group_layout.setVisibility(View.VISIBLE);
		}

		// A new loading dialog is built on each call.
		loadingDialog = new Waitingdialog(BAGroup.this, getString(R.string.bizcard_loading));

		// 需要更新分组名片数
		BizcardManager.needBizCount = true;
		// While the groups load, the save, cancel and add buttons stay unclickable, so save() and
		// saveGroup() cannot act on a list that is about to be replaced.
		new AsyncTask<Void, Void, ArrayList<BGroup>>() {
			@Override
			protected void onPreExecute() {
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				b_groupsave.setClickable(false);
				b_groupcancle.setClickable(false);
				b_addgroup.setClickable(false);
			}

			@Override
			protected void onPostExecute(ArrayList<BGroup> result) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A new adapter is attached because GroupAdapter reads the groupList field, which
				// now points to the loaded list.
				groupList = result;
				mGroupAdapter = new GroupAdapter(BAGroup.this);
				mGroupList.setAdapter(mGroupAdapter);
				b_groupsave.setClickable(true);
				b_groupcancle.setClickable(true);
				b_addgroup.setClickable(true);
			}

			@Override
			protected ArrayList<BGroup> doInBackground(Void... params) {
				// 取得分组列表
				return BizcardManager.get(BAGroup.this).getUserMoveGroups();
			}
		}.execute(new Void[]{null, null});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 统计
		MobclickAgent.onPageStart(mPageName); // 手动统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化ui
	 */
	private void initViews() {

		b_group_back = (ImageView) findViewById(R.id.b_group_back);
		mGroupList = (ListView)findViewById(R.id.b_manager_grouplist);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		b_groupsave = (Button) findViewById(R.id.b_groupsave);
		b_groupcancle = (Button) findViewById(R.id.b_groupcancle);
		b_addgroup = (ImageButton) findViewById(R.id.b_addgroup);

		b_group_back.setOnClickListener(mLsnOnClick);
		b_addgroup.setOnClickListener(mLsnOnClick);
		b_groupsave.setOnClickListener(mLsnOnClick);
		b_groupcancle.setOnClickListener(mLsnOnClick);

	}


	/**
	 * dialog创建
	 */
	@Override
	protected Dialog onCreateDialog(int id) {		
		// Each dialog id is built once and then cached by the activity until removeDialog is
		// called. The views found here are kept in fields so that mLsnOnClick and onPrepareDialog
		// can reach them later.
		Dialog dialog = null;

		switch (id) {
			// 添加分组
			case DIALOG_ID_GROUP_ADD:
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.b_group_add, null);
				dialog = new Dialog(this, R.style.myDialogTheme);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);

				b_addgroup_name = (EditText) view.findViewById(R.id.b_addgroup_name);
				// The name is capped by LengthFilter at 15 characters, or at 6 if the text holds
				// any multi-byte character.
				b_addgroup_name.setFilters(new LengthFilter[]{new LengthFilter(this)});
				b_group_cancle = (TextView) view.findViewById(R.id.b_group_cancle);
				b_group_save = (TextView) view.findViewById(R.id.b_group_save);

				b_group_cancle.setOnClickListener(mLsnOnClick);
				b_group_save.setOnClickListener(mLsnOnClick);
				break;

			// 删除分组
			case DIALOG_ID_GROUP_DELETE:
				LayoutInflater inflater_delete = LayoutInflater.from(this);
				View deleteView = inflater_delete.inflate(R.layout.b_group_delete, null);
				dialog = new Dialog(this, R.style.myDialogTheme);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(deleteView);

				b_deletegroup_name = (TextView) deleteView.findViewById(R.id.b_deletegroup_name);
				b_deletegroup_cancle = (TextView) deleteView.findViewById(R.id.b_deletegroup_cancle);
				b_deletegroup_save = (TextView) deleteView.findViewById(R.id.b_deletegroup_save);
				// group must already be set by the delete-button click, because its name is read
				// here.
				b_deletegroup_name.setText(getResources().getString(R.string.makesuredelete) + "“" + group.name + "”?");

				b_deletegroup_cancle.setOnClickListener(mLsnOnClick);
				b_deletegroup_save.setOnClickListener(mLsnOnClick);
				break;

			// 更新分组
			case DIALOG_ID_GROUP_UPDATE:
				LayoutInflater inflater_update = LayoutInflater.from(this);
				View updateView = inflater_update.inflate(R.layout.b_group_update, null);
				dialog = new Dialog(this, R.style.myDialogTheme);
				dialog.setContentView(updateView);
				dialog.setCanceledOnTouchOutside(true);

				update_group_title = (TextView) updateView.findViewById(R.id.b_update_group_title);
				update_group_title.setText(group.name);

				update_group_name = (TextView) updateView.findViewById(R.id.b_update_group_name);

				update_group_name.setOnClickListener(mLsnOnClick);

				update_group_add_bizcar = (TextView) updateView.findViewById(R.id.update_group_add_bizcar);
				update_group_add_bizcar.setOnClickListener(mLsnOnClick);

				update_group_remove_bizcar = (TextView) updateView.findViewById(R.id.update_group_remove_bizcar);
				update_group_remove_bizcar.setOnClickListener(mLsnOnClick);

				update_group_cancle = (TextView) updateView.findViewById(R.id.b_update_group_cancle);
				update_group_cancle.setOnClickListener(mLsnOnClick);
				break;

			// 更新分组名称
			case DIALOG_ID_GROUP_UPDATE_NAME:
				LayoutInflater inflater_update_name = LayoutInflater.from(this);
				View updateNameView = inflater_update_name.inflate(R.layout.b_group_update_name, null);
				dialog = new Dialog(this, R.style.myDialogTheme);
				dialog.setContentView(updateNameView);
				dialog.setCanceledOnTouchOutside(true);

				update_group_name_input = (EditText) updateNameView.findViewById(R.id.b_updategroup_name);
				update_group_name_input.setFilters(new LengthFilter[]{new LengthFilter(this)});
				update_group_name_cancle = (TextView) updateNameView.findViewById(R.id.b_group_update_name_cancle);
				b_group_sure = (TextView) updateNameView.findViewById(R.id.b_group_sure);

				update_group_name_cancle.setOnClickListener(mLsnOnClick);
				b_group_sure.setOnClickListener(mLsnOnClick);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// This runs on every showDialog, so text that depends on the chosen group is refreshed
		// here and not only at creation. The delete case falls through into the update case, so
		// showing the delete dialog also retitles an existing update dialog.
		switch (id) {
			case DIALOG_ID_GROUP_DELETE:
				// 分组名称
				if (b_deletegroup_name != null) {
					b_deletegroup_name.setText(getResources().getString(R.string.makesuredelete) + "“" + group.name + "”?");
				}

				// 注意没加break
			case DIALOG_ID_GROUP_UPDATE:
				if (update_group_title != null) {
					update_group_title.setText(group.name);
				}
				break;
			case DIALOG_ID_GROUP_UPDATE_NAME:
				if (update_group_name_input != null) {
					// The rename field is emptied each time the dialog opens.
					update_group_name_input.setText("");
				}
				break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * 单击事件
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The b_group_name and b_group_delete views come from list rows, and their tag holds
			// the row position set in GroupAdapter.getView.
			switch (v.getId()) {
				// 取消添加分组
				case R.id.b_group_cancle:
					// The add dialog is removed rather than dismissed, so it is rebuilt with an
					// empty name field the next time it opens.
					removeDialog(DIALOG_ID_GROUP_ADD);
					break;

				// 保存分组
				case R.id.b_group_save:
					saveGroup();
					break;

				// 取消删除分组
				case R.id.b_deletegroup_cancle:
					// The delete dialog is only dismissed, so it stays cached, and onPrepareDialog
					// refreshes its group name on the next show.
					dismissDialog(DIALOG_ID_GROUP_DELETE);
					break;

				// 确认删除分组
				case R.id.b_deletegroup_save:
					// 取消ui
					dismissDialog(DIALOG_ID_GROUP_DELETE);

					// 删除分组
					deleteGroup();
					break;

				// 返回
				case R.id.b_group_back:
					finish();
					break;

				// 添加分组
				case R.id.b_addgroup:
					showDialog(DIALOG_ID_GROUP_ADD);
					break;

				// 取消保存分组
				case R.id.b_groupcancle:
					finish();
					break;

				// 保存分组到名片
				case R.id.b_groupsave:
					save();
					break;

				// 修改分组名称
				case R.id.b_update_group_name:
					// 取消ui
					dismissDialog(DIALOG_ID_GROUP_UPDATE);

					// group stays the row chosen earlier, so the rename applies to the group whose
					// edit dialog was just closed.
					showDialog(DIALOG_ID_GROUP_UPDATE_NAME);
					break;

				// 添加名片到分组
				case R.id.update_group_add_bizcar:
					// BABizcardMove is started with request code 100 and action "add" or "delete";
					// onActivityResult applies its result to the row at mPosition.
					dismissDialog(DIALOG_ID_GROUP_UPDATE);
					Intent intentAdd = new Intent();
					intentAdd.putExtra("title", group.name);
					intentAdd.putExtra("action", "add");
					intentAdd.setClass(BAGroup.this, BABizcardMove.class);
					startActivityForResult(intentAdd, 100);
					
					UmengUtil.happenEvent(BAGroup.this, "group_manager_add_card");
					break;

				// 从分组移除名片
				case R.id.update_group_remove_bizcar:
					dismissDialog(DIALOG_ID_GROUP_UPDATE);
					Intent intentDelete = new Intent();
					intentDelete.putExtra("title", group.name);
					intentDelete.putExtra("action", "delete");
					intentDelete.setClass(BAGroup.this, BABizcardMove.class);
					startActivityForResult(intentDelete, 100);
					
					UmengUtil.happenEvent(BAGroup.this, "group_manager_remove_card");
					break;

				// 取消更新分组
				case R.id.b_update_group_cancle:
					dismissDialog(DIALOG_ID_GROUP_UPDATE);
					break;

				// 取消更新分组名称
				case R.id.b_group_update_name_cancle:
					dismissDialog(DIALOG_ID_GROUP_UPDATE_NAME);
					break;

				// 更新分组名称
				case R.id.b_group_sure:
					updateGroup();
					
					UmengUtil.happenEvent(BAGroup.this, "group_manager_update_group_name");
					break;

				// 分组名称
				case R.id.b_group_name:
					// Only mode 0 opens the edit dialog, and mPosition is set only here, so
					// onActivityResult relies on this tap having happened first.
					if (type == 0) {
						mPosition = (Integer) v.getTag();
						group = groupList.get(mPosition);
						showDialog(DIALOG_ID_GROUP_UPDATE);
					}
					break;

				// There is no mode check here, but getView hides the delete button in selection
				// mode.
				case R.id.b_group_delete:
					// 删除分组
					group = groupList.get((Integer) v.getTag());
					showDialog(DIALOG_ID_GROUP_DELETE);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 保存分组
	 */
	private void saveGroup() {
		// A name is accepted only when, after trimming, it is non-empty, has no apostrophe and
		// does not already exist; for example "  Sales " is stored as "Sales".
		String name = b_addgroup_name.getText().toString().trim();
		if (name != null && !"".equals(name)) {
			if(name.contains("'")){
				Toast.makeText(this, R.string.main_group_name_illegal, Toast.LENGTH_SHORT).show();
			} else if (BizcardManager.get(this).groupExists(name)) {
				Toast.makeText(this, R.string.main_group_name_exists, Toast.LENGTH_SHORT).show();
			}  else {
				// On success the new group starts with 0 cards, takes the id returned by addGroup,
				// and is appended to groupList locally without a reload.
				removeDialog(DIALOG_ID_GROUP_ADD);
				BGroup group = new BGroup(getBaseContext());
				group.name = name;
				group.isValid = 1;
				group.bizcount = 0;
				group.id = BizcardManager.get(this).addGroup(group);
				groupList.add(group);
				mGroupAdapter.notifyDataSetChanged();
				isModified = true;
				isUpdate = true;
			}
		} else {
			Toast.makeText(this, R.string.main_group_name_null, Toast.LENGTH_SHORT).show();
		}
		
		// The event is logged on every save tap, including taps where the name is rejected.
		UmengUtil.happenEvent(BAGroup.this, "create_group");
	}

	/**
	 * 更新分组名称
	 */
	private void updateGroup() {
		// The checks match saveGroup, and the dialog stays open on a rejected name so the user can
		// retry.
		String name = update_group_name_input.getText().toString().trim();
		if (name != null && !"".equals(name)) {
			if(name.contains("'")){
				Toast.makeText(this, R.string.main_group_name_illegal, Toast.LENGTH_SHORT).show();
			} else if (BizcardManager.get(this).groupExists(name)) {
				Toast.makeText(this, R.string.main_group_name_exists, Toast.LENGTH_SHORT).show();
			} else {
				// group is the same object that groupList holds, since it was taken by
				// groupList.get, so editing its fields changes the row once notifyDataSetChanged
				// runs.
				group.name = name;
				group.isValid = 1;

				// 最后修改时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// updateDate is stored as local time text in the pattern yyyy-MM-dd HH:mm:ss.
				long lastmodifytime = System.currentTimeMillis();
				group.updateDate = sdf.format(lastmodifytime);
				BizcardManager.get(this).updateGroup(group);
				mGroupAdapter.notifyDataSetChanged();
				isModified = true;

				dismissDialog(DIALOG_ID_GROUP_UPDATE_NAME);

				isUpdate = true;
			}
		} else {
			Toast.makeText(this, R.string.main_group_name_null, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除分组
	 */
	private void deleteGroup() {
		// The group is deleted in storage, its id is recorded for onDestroy, and initData reloads
		// the whole list. The notifyDataSetChanged before the reload redraws the old list, which
		// still holds the deleted group until loading finishes.
		BizcardManager.get(this).deleteGroup(group);
		gids.add(group.id);
		mGroupAdapter.notifyDataSetChanged();
		initData();
		isUpdate = true;
	}

	/**
	 * 保存
	 */
	@SuppressWarnings("unchecked")
	private void save() {

		// bizIds有效性验证
		if (bizIds != null && bizIds.size() > 0) {
			// One BBizGroup is made for each pair of ticked group and card id; for example 2
			// ticked groups and 3 bizIds give 6 entries. Each id goes through Long.valueOf, so it
			// must be a decimal number string.
			final ArrayList<BBizGroup> bizGroups = new ArrayList<BBizGroup>();
			for (BGroup group : groupList) {
				if (group.isChecked) {
					for (String bizId : bizIds) {
						BBizGroup bizGroup = new BBizGroup();
						bizGroup.bizId = Long.valueOf(bizId);
						bizGroup.groupId = group.id;
						bizGroups.add(bizGroup);
					}
				}
			}

			// 是否选择分组
			if (bizGroups.size() < 1) {
				// Nothing is written when no group is ticked.
				Toast.makeText(this, R.string.group_unselected, Toast.LENGTH_SHORT).show();
				return;
			}

			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					if (!loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					b_groupsave.setClickable(false);
					b_groupcancle.setClickable(false);
					b_addgroup.setClickable(false);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// 保存分组关系到名片
					return BizcardManager.get(BAGroup.this).addBizGroups(bizGroups, bizIds);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// On success the caller gets result code 106 with the same bizIds, and
					// isUpdate makes onDestroy request a reload. On failure the buttons are
					// enabled again so the user can retry.
					if (result) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Intent aGroup = new Intent(BAGroup.this, BMainActivity.class);
						aGroup.putStringArrayListExtra("bizIds", bizIds);
						BAGroup.this.setResult(106, aGroup);
						isUpdate = true;
						finish();
					} else {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						b_groupsave.setClickable(true);
						b_groupcancle.setClickable(true);
						b_addgroup.setClickable(true);
						Toast.makeText(BAGroup.this, R.string.group_set_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new Void[]{null, null});

		} else {
			// 生成分组ID
			ArrayList<String> groupIds = new ArrayList<String>();
			// Without card ids nothing is stored; the ticked group ids are returned as strings
			// under "groupIds" with code 106. For example ids 3 and 7 give ["3", "7"], and an
			// empty list is returned if none are ticked.
			for (BGroup group : groupList) {
				if (group.isChecked) {
					groupIds.add(group.id + "");
				}
			}

			Intent data = new Intent();
			data.putStringArrayListExtra("groupIds", groupIds);
			setResult(106, data);

			finish();
		}
	}

	/**
	 * 分组名片导入，移除
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, and requestCode is ignored; nothing changes unless the
		// result is RESULT_OK and carries data.
		switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					String action = data.getStringExtra("action");

					// 导入名片
					if (action.equals("add")) {
						ArrayList<String> addIds = data.getStringArrayListExtra("addbizids");

						// 更新导入后数量
						if (addIds != null) {
							// removeAll before addAll keeps the ids unique: bizids [1, 2] with
							// addIds [2, 3] becomes [1], then [1, 2, 3], so bizcount is 3.
							groupList.get(mPosition).bizids.removeAll(addIds);
							groupList.get(mPosition).bizids.addAll(addIds);
							groupList.get(mPosition).bizcount = groupList.get(mPosition).bizids.size();
						}
					} else if (action.equals("delete")) {
						ArrayList<String> adelIds = data.getStringArrayListExtra("delbizids");

						// 更新删除后数量
						if (adelIds != null) {
							// For example [1, 2, 3] minus [2] gives [1, 3] and bizcount 2; this
							// method changes the counts only in memory and makes no BizcardManager
							// call.
							groupList.get(mPosition).bizids.removeAll(adelIds);
							groupList.get(mPosition).bizcount = groupList.get(mPosition).bizids.size();
						}
					}
					mGroupAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * GroupAdapter 分组适配器
	 */
	private class GroupAdapter extends BaseAdapter {
		/** ui加载. */
		private LayoutInflater mLayoutInflater;
		/**
		 * One holder field is shared by all rows and reassigned on each getView call.
		 */
		ViewHolder holder = null;

		/**
		 * 构造方法
		 * 
		 * @param context
		 *            上下文
		 */
		public GroupAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the groupList field directly, so when initData replaces the list, a new
			// adapter is what makes the change show.
			return groupList.size();
		}

		@Override
		public BGroup getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ui获取
			BGroup gp = getItem(position);
			// A new row is inflated whenever convertView is missing or has no tag.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.b_itme_group_manager_list, null);
				holder.group_item = (LinearLayout) convertView.findViewById(R.id.group_item);
				holder.mGroup = (TextView) convertView.findViewById(R.id.b_group_name);
				holder.groupNum = (TextView) convertView.findViewById(R.id.b_bizgoup_num);
				holder.groupDelete = (ImageButton) convertView.findViewById(R.id.b_group_delete);
				holder.b_group_view = convertView.findViewById(R.id.b_group_view);
				holder.b_checkgroup = (TextView) convertView.findViewById(R.id.b_checkgroup);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 名片数
			int num = gp.bizcount;
			// Counts of zero or below are shown as "0".
			if (num > 0) {
				holder.groupNum.setText(num + "");
			} else {
				holder.groupNum.setText("0");
			}

			// 分组名称
			holder.mGroup.setText(gp.name);
			// These position tags let mLsnOnClick index groupList for rename and delete.
			holder.mGroup.setTag(position);
			holder.mGroup.setOnClickListener(mLsnOnClick);

			holder.groupDelete.setTag(position);
			holder.groupDelete.setOnClickListener(mLsnOnClick);

			// Mode 0 shows the delete button; other modes show the check mark and hide
			// b_group_view and the delete button.
			if (type == 0) {
				holder.groupDelete.setVisibility(View.VISIBLE);
			} else {
				holder.b_checkgroup.setVisibility(View.VISIBLE);
				holder.b_group_view.setVisibility(View.GONE);
				holder.groupDelete.setVisibility(View.GONE);
			}

			holder.b_checkgroup.setTag(position);

			// pos is captured for the row listener. In selection mode a row tap flips isChecked
			// and redraws the checked or no_check icon, and save() later reads those flags.
			final int pos = position;
			if (getItem(pos).isChecked) {
				holder.b_checkgroup.setBackgroundResource(R.drawable.checked);
			} else {
				holder.b_checkgroup.setBackgroundResource(R.drawable.no_check);
			}

			holder.group_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type != 0) {
						if (getItem(pos).isChecked) {
							getItem(pos).isChecked = false;
						} else {
							getItem(pos).isChecked = true;
						}
						notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private LinearLayout group_item;
			private TextView mGroup;
			private TextView groupNum;
			private ImageButton groupDelete;
			private TextView b_checkgroup;
			private View b_group_view;
		}
	}

	/**
	 * 分组名称输入长度控制
	 */
	public static class LengthFilter implements InputFilter {

		/**
		 * Recomputed on every filter call from the text being edited.
		 */
		private int mMax;
		private Context context;

		public LengthFilter(Context context) {
			this.context = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The limit is chosen from the whole of source plus the whole current text.
			String tmp = source.toString() + dest.toString();
			Debug.e("tmp = " + tmp);

			// 含多字节字符时限制更短
			if (tmp.getBytes().length > tmp.length()) {
				// getBytes uses the platform default charset, which is UTF-8 on Android, so any
				// non-ASCII character makes the byte count exceed the character count and lowers
				// the cap from 15 to 6.
				mMax = 6;
			} else {
				mMax = 15;
			}
			// keep is the number of characters still allowed once the replaced range is removed.
			// For example, typing "xyz" at the end of 14 ASCII characters gives keep = 15 - 14 =
			// 1, which is less than 3, so only "x" is kept.
			int keep = mMax - (dest.length() - (dend - dstart));
			// When no room is left, the input is rejected with a toast.
			if (keep <= 0) {
				Debug.e("return \"\"");
				Toast.makeText(context, context.getResources().getString(R.string.outrange),
						Toast.LENGTH_SHORT).show();
				return "";
			} else if (keep >= end - start) {
				Debug.e("return null");

				// Returning null accepts the input unchanged.
				return null; // keep original
			} else {
				Debug.e("source.subSequence(start, start + keep)");

				return source.subSequence(start, start + keep);
			}

		}

	}

}
