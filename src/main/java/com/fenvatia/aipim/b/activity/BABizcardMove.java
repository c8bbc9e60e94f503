/*
 * Lets the user pick business cards to add to, or remove from, a named group, chosen by the
 * "action" intent extra. onCreate binds the views, then initData resolves the group id from the
 * "title" extra and loads either every card or only the group's cards into both bizcardList and
 * bizcardListCache. Typing in the search box rebuilds bizcardList from the cache and hands it to
 * the adapter, while taps on list rows toggle checks and update the count on the confirm button.
 * Confirming writes the group membership changes through BizcardManager and returns the affected
 * ids to the caller with RESULT_OK.
 */
package com.fenvatia.aipim.b.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.adapter.BBizcardAdapter;
import com.fenvatia.aipim.b.other.ListItemOnclick;
import com.fenvatia.aipim.b.vo.BBizGroup;
import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * 名片移动，添加
 */
public class BABizcardMove extends BaseActivity implements TextWatcher, ListItemOnclick {

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "BABizcardMove";

	/**
	 * bizcardList is the list currently shown and checked; bizcardListCache keeps the full loaded
	 * set so each search can filter from it again.
	 */
	private BBizcardList bizcardList, bizcardListCache;// 名片数据
	private BBizcardAdapter bizcardAdapter;// 适配器

	private ListView mBizcardListView;// 滑动列表
	private TextView btnSure;// 确定按钮
	private LinearLayout btnBack;// 返回按钮
	private ImageButton btnSearch, btnSelectAll;// 搜索按钮

	private TextView title, tip;
	private LinearLayout search_layout;
	private EditText search_keyword;
	private ImageView search_del;

	/**
	 * Either "add" or "delete", read from the intent; initData and the confirm button call equals
	 * on it, so the extra must be present.
	 */
	private String action; // 添加还是移除
	private int groupId;
	private ArrayList<String> bizIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把标题栏去掉
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature request has to come before setContentView, and initViews must run
		// before initData, which writes into title, tip and the list view.
		setContentView(R.layout.b_move_bizcar);
		initViews();
		initData();
	}

	private void initViews() {
		btnBack = (LinearLayout) findViewById(R.id.b_move_bizcard_back);
		btnBack.setOnClickListener(mLsnOnClick);

		btnSearch = (ImageButton) findViewById(R.id.b_move_bizcard_search);
		btnSearch.setOnClickListener(mLsnOnClick);

		
		// 向左箭头
		TextView b_main_drawer_back = (TextView) findViewById(R.id.b_main_drawer_back);

		Drawable db_main = b_main_drawer_back.getResources().getDrawable(
				R.drawable.b_main_back_imagebtn);
		// The drawable gets fixed 30x30 bounds because setCompoundDrawables draws nothing for a
		// drawable without bounds.
		db_main.setBounds(0, 0, 30, 30);
		b_main_drawer_back.setCompoundDrawables(db_main, null, null, null);
		
		title = (TextView) findViewById(R.id.b_move_bizcard_title);

		search_layout = (LinearLayout) findViewById(R.id.b_move_bizcard_search_layout);

		search_keyword = (EditText) findViewById(R.id.b_move_bizcard_search_edit);
		search_keyword.addTextChangedListener(this);

		search_del = (ImageView) findViewById(R.id.b_move_bizcard_search_del);
		search_del.setOnClickListener(mLsnOnClick);

		btnSelectAll = (ImageButton) findViewById(R.id.b_move_bizcard_select_all);
		btnSelectAll.setOnClickListener(mLsnOnClick);

		tip = (TextView) findViewById(R.id.b_move_bizcard_tip);

		mBizcardListView = (ListView) findViewById(R.id.b_move_bizcard_list);

		btnSure = (TextView) findViewById(R.id.b_move_bizcard_sure);
		btnSure.setOnClickListener(mLsnOnClick);

	}

	private void initData() {
		String titleName = getIntent().getStringExtra("title");
		action = getIntent().getStringExtra("action");
		// The group id comes back as a string from a lookup by the title text and is parsed here;
		// a non-numeric result throws NumberFormatException.
		groupId = Integer.parseInt(BizcardManager.get(this).getGroupIdByname(
				titleName));

		if (action.equals("add")) {
			title.setText(titleName + getResources().getString(R.string.b_group_add_bizcard));// 本地标题
			// Both fields start out pointing to the same list object; only searchFilter later
			// replaces bizcardList.
			bizcardList = bizcardListCache = BizcardManager.get(this).getAllBizcards(0);

		} else if (action.equals("delete")) {
			title.setText(titleName + getResources().getString(R.string.delete_bizcard));// 本地标题
			bizcardList = bizcardListCache = BizcardManager.get(this).getBizcardsByGroup(
					groupId, 0);
		}

		// With no cards the list is hidden and the tip shown, and bizcardAdapter stays null, which
		// the select-all and search paths check for.
		if (bizcardList != null && bizcardList.size() > 0) {
			bizcardAdapter = new BBizcardAdapter(this, bizcardList, true, this);
			mBizcardListView.setAdapter(bizcardAdapter);
		} else {
			tip.setVisibility(View.VISIBLE);
			mBizcardListView.setVisibility(View.GONE);
		}
	}

	View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_move_bizcard_back:
				finish();
				break;

			// Closing search clears the keyword, which fires onTextChanged and refilters with an
			// empty string, bringing back every cached card.
			case R.id.b_move_bizcard_search_del:
				btnSearch.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);

				search_keyword.setText("");
				search_layout.setVisibility(View.GONE);
				break;

			case R.id.b_move_bizcard_search:
				btnSearch.setVisibility(View.GONE);
				title.setVisibility(View.GONE);

				search_layout.setVisibility(View.VISIBLE);
				break;

			case R.id.b_move_bizcard_select_all:

				if (bizcardList != null) {
					// Toggles: if not every listed card is checked, all get checked; e.g. 3 of 5
					// checked becomes 5 of 5, and a second tap with 5 of 5 unchecks all.
					if (bizcardList.checkedNum != bizcardList.size()) {
						bizcardList.selectAll();
					} else {
						bizcardList.unSelectAll();
					}

					if (bizcardAdapter != null) {
						bizcardAdapter.notifyDataSetChanged();
					}
					btnSure.setText(getResources().getString(R.string.b_sure)
							+ "(" + bizcardList.checkedNum + ")");
				}
				break;

			case R.id.b_move_bizcard_sure:
				// Nothing happens below unless at least one card is checked; the activity then
				// stays open.
				bizIds = bizcardList.getCheckedBizIds();

				if(action.equals("add")){// 添加名片
					if (bizIds != null && bizIds.size()>0) {
						
						// Each checked id becomes one BBizGroup pairing that card with this group,
						// and the batch is saved in a single addBizGroups call.
						ArrayList<BBizGroup> bizGroups = new ArrayList<BBizGroup>();
						for(String bizId:bizIds){
							BBizGroup bizGroup = new BBizGroup();
							bizGroup.bizId = Long.valueOf(bizId);
							bizGroup.groupId = groupId;
							bizGroups.add(bizGroup);
						}
						
						if (BizcardManager.get(BABizcardMove.this).addBizGroups(bizGroups, bizIds)) {
							Toast.makeText(BABizcardMove.this,
									getResources().getString(R.string.add_sucess),
									Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent(BABizcardMove.this, BAGroup.class);
							intent.putExtra("action", "add");
							// The caller receives the checked ids as a string list extra, under
							// "addbizids" here and "delbizids" for removals.
							intent.putExtra("addbizids", bizIds);
							setResult(RESULT_OK, intent);
							
							finish();
						} else {
							Toast.makeText(BABizcardMove.this,
									getResources().getString(R.string.add_faile),
									Toast.LENGTH_SHORT).show();
						}
					}
				}else if (action.equals("delete")) {
					if (bizIds != null && bizIds.size()>0) {
						// Removal issues one deleteBizGroupById call per checked id before the
						// toast and result are sent.
						for(String bizId:bizIds){
							BizcardManager.get(BABizcardMove.this).deleteBizGroupById(groupId, Integer.parseInt(bizId));
						}
						
						Toast.makeText(BABizcardMove.this,
								getResources().getString(R.string.yi_yichu),
								Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(BABizcardMove.this, BAGroup.class);
						intent.putExtra("action", "delete");
						intent.putExtra("delbizids", bizIds);
						setResult(RESULT_OK, intent);
						
						finish();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Toggles the check on the tapped row via the adapter and shows the new checked count after
	 * the confirm label, e.g. "(2)"; an exception, such as from a null adapter when no cards were
	 * loaded, is caught and ignored.
	 */
	private void setItemClick(int position) {
		try {
			bizcardAdapter.setChecked(position);
			btnSure.setText(getResources().getString(R.string.b_sure) + "("
					+ bizcardList.checkedNum + ")");
		} catch (Exception e) {

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the whole current text from the field and refilters on every keystroke.
		searchFilter(search_keyword.getText().toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Time of the last no-results toast check, used to show that toast at most once every 2000 ms.
	 */
	private long preToastTime = 0;

	/**
	 * 搜索过滤器
	 * 
	 * @param keyWord
	 */
	private void searchFilter(String keyWord) {

		// A fresh list is built each time from the full cache, so narrowing or widening the
		// keyword always starts from every loaded card.
		bizcardList = new BBizcardList();
		for (BBizcard bizcard : bizcardListCache) {
			// Clears the match snippets left by the previous keyword before this card is tested
			// again.
			bizcard.searchInfo1 = null;
			bizcard.searchInfo2 = null;

			// An empty keyword keeps every card, since any string contains the empty string; the
			// trim check below then leaves the snippets null.
			if (bizcard.filterString.contains(keyWord.toUpperCase())) {
				Debug.println("keyWord = " + keyWord);
				int count = 1;
				for (BField field : bizcard.fields) {

					if (field.value.toUpperCase().contains(keyWord.toUpperCase())
							|| (field.pinYin.toUpperCase().contains(keyWord.toUpperCase()))) {
						if (!"".equals(keyWord.trim())) {
							// Matches in fields of type 1, 16, 7 or 6 keep the card but never
							// become a snippet.
							if (field.type != 1
									&& field.type != 16
									&& field.type != 7
									&& field.type != 6) {
								switch (count) {
								case 1:
									bizcard.searchInfo1 = field.value;
									break;
								case 2:
									bizcard.searchInfo2 = field.value;
									break;
								}
								// count picks the snippet slot: the first qualifying match fills
								// searchInfo1 and moves count to 2, the second fills searchInfo2
								// and moves it to 3, and a third hits no case and ends the field
								// loop since 3 > 2.
								if (count++ > 2) {
									break;
								}
							}
						}
					}
				}
				bizcardList.add(bizcard);
			}
		}
		// The toast needs an empty result, a non-empty keyword and at least 2000 ms since the last
		// check passed; the timestamp is updated even when the keyword is empty.
		if (bizcardList.size() == 0 && ((System.currentTimeMillis() - preToastTime) > 2000)) {
			preToastTime = System.currentTimeMillis();
			if (!"".equals(keyWord))
				Toast.makeText(this, R.string.main_search_no_data,
						Toast.LENGTH_SHORT).show();
		}

		// The adapter also receives the keyword along with the filtered list; with no adapter the
		// new list is kept but nothing is redrawn.
		if (bizcardAdapter != null) {
			bizcardAdapter.setBbizcardList(bizcardList);
			bizcardAdapter.setSearchString(keyWord);
			bizcardAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View parent, View view, int postion, int which) {
		// Row taps from the adapter's callback all go to setItemClick; long clicks and drops do
		// nothing here.
		setItemClick(postion);
	}

	@Override
	public void onLongClick(View parent, View view, int postion, int which) {

	}

	@Override
	public void onDrop(View parent, View view, int postion, int which) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: start and resume here, end and pause in onPause, under the same
		// page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
