/*
 * Shows a fixed list of thirteen apps and lets the user download or install each one. initViews
 * fills appInfoList and attaches the inner AppsAdapter, which builds one row per entry and stores
 * the row's index on its button. A single shared click listener reads that index back. It then
 * either opens the package installer on an apk already in the cache directory, or records the
 * package with LimitCfg and starts a DownloadTask. The adapter constructor sets the activity's
 * mLayoutInflater, so the adapter must exist before any row is built.
 */
package com.fenvatia.android.bcr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.task.DownloadTask;
import com.fenvatia.android.bcr.vo.AppInfo;

import java.io.File;
import java.util.ArrayList;

import scan.bcr.ch.R;

public class ADownloadList extends BaseActivity {
	private static final int DIALOG_ID_GET_APPS = 1;
	public static ArrayList<String> downloadingApp = new ArrayList<String>();
	/**
	 * Entries in display order; a row's position here is the same Integer stored as its button's
	 * tag.
	 */
	private ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
	private LayoutInflater mLayoutInflater;
	private ListView mDownloadList;
	private AppsAdapter mAppsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_download_list);

		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// The progress message is built once for this ID and cannot be cancelled; any other ID
		// falls through to the base class.
		case DIALOG_ID_GET_APPS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.download_get_apps));
			((ProgressDialog) dialog).setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void initViews() {
		mDownloadList = (ListView) findViewById(R.id.download_list);
		// The null guard keeps one adapter instance if initViews runs again, so the inflater it
		// set stays in place.
		if (mAppsAdapter == null)
			mAppsAdapter = new AppsAdapter(this);
		mDownloadList.setAdapter(mAppsAdapter);

		appInfoList.add(new AppInfo(R.drawable.download_icon_com_meilishuo, "美丽说", "com.meilishuo", "1497770121"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_dsclient, "龙印", "com.DSClient", "1994287990"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_dp_android_elong, "艺龙无线", "com.dp.android.elong", "4239701253"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_taobao_taobao, "淘宝", "com.taobao.taobao", "1331408329"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_viva_reader, "viva手机杂志", "viva.reader", "2779660521"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_mobisystems_editor_office_with_reg, "office办公软件", "com.mobisystems.editor.office_with_reg", "2010655616"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_cn_opda_a_phonoalbumshoushou, "安卓优化大师", "cn.opda.a.phonoalbumshoushou", "3530710168"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_asrazpaid, "解压缩文件专家", "com.asrazpaid", "2476825779"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_rechild_advancedtaskkillerpro, "进程杀手", "com.rechild.advancedtaskkillerpro", "3528256780"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_hexin_plat_android, "同花顺手机炒股票软件", "com.hexin.plat.android", "3558300816"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_wacai365, "挖财记账理财", "com.wacai365", "3726071630"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_ctrip_android_view, "携程无线", "ctrip.android.view", "2992599241"));
		appInfoList.add(new AppInfo(R.drawable.download_icon_com_skymobi_appstore, "冒泡堂", "com.skymobi.appstore", "2100342659"));

		// The adapter is attached while the list is still empty, so it must be told to refresh
		// once the entries are added.
		mAppsAdapter.notifyDataSetChanged();
	}

	private class AppsAdapter extends BaseAdapter {

		public AppsAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appInfoList.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return appInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo appItem = getItem(position);
			// A new row is inflated on every call; the passed convertView is not reused.
			View item = mLayoutInflater.inflate(R.layout.bcr_list_item_download, null);
			ImageView mIcon = (ImageView) item.findViewById(R.id.download_list_icon);
			TextView mName = (TextView) item.findViewById(R.id.download_list_name);
			Button mAction = (Button) item.findViewById(R.id.download_list_action);

			mIcon.setImageResource(appItem.rId);
			mName.setText(appItem.name);

			// Storing the position lets one listener serve every row: a tap on the third row's
			// button yields tag 2 and so getItem(2).
			mAction.setTag(Integer.valueOf(position));
			mAction.setOnClickListener(mLsnOnClick);
			return item;
		}

		private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EventUtil.isDoubleClick()) {
					return;
				}

				int position = (Integer) v.getTag();

				AppInfo appInfo = getItem(position);

				// a cached apk is installed directly, otherwise it is downloaded first
				File file = new File(getCacheDir(), appInfo.pageageName + ".apk");
				// The cached file name is the package name plus ".apk", so "com.wacai365" maps to
				// com.wacai365.apk in getCacheDir().
				if (file.exists()) {
					// If the apk is present but LimitCfg does not report the app as done, the tap
					// does nothing.
					if (LimitCfg.isAppDone(ADownloadList.this, appInfo.pageageName)) {
						Intent mIntent = new Intent();
						// NEW_TASK is added and the apk MIME type is set so the system installer
						// opens the file.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.setAction(Intent.ACTION_VIEW);
						Debug.println("apkPath = " + file.getPath());
						mIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(mIntent);
					}
				} else {
					// The package is recorded with LimitCfg before the download starts, which is
					// the state later checked by isAppDone.
					LimitCfg.addApp(ADownloadList.this, appInfo.pageageName);
					DownloadTask mTask = new DownloadTask(ADownloadList.this);
					// The resource id is turned into text so that all four task arguments are
					// strings.
					mTask.execute(appInfo.name, appInfo.pageageName, appInfo.rId + "", appInfo.cNum);
				}
			}
		};

	}

}
