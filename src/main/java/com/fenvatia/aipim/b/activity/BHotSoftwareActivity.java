/*
 * Shows a list of recommended apps read from a remote config. loadData picks the Chinese or
 * English config address from the system language and loads it on a worker thread through
 * CacheController. It then posts the result to the UI thread, which fills the ListView or shows
 * the empty view. Tapping a row opens a confirm dialog whose positive button calls download.
 * download streams the APK into the cache directory on another thread, reports progress through
 * repeated broadcasts of one Intent, and then starts the package installer. The adapter loads each
 * row's logo on its own thread and uses the ImageView tag to drop results for rows that have since
 * been rebound.
 */
package com.fenvatia.aipim.b.activity;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.pusheachother.CacheController;
import com.fenvatia.aipim.b.pusheachother.model.App;
import com.fenvatia.aipim.b.pusheachother.model.PushEachOtherConfig;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.util.SystemUtil;
import com.fenvatia.aipim.m.util.Waitingdialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import scan.bcr.ch.R;

/**
 * 网名片互推Activity
 */
public class BHotSoftwareActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "BHotSoftwareActivity";

	/**
	 * Config address used only when the system language is exactly "zh_CN"; any other value,
	 * including other Chinese locales, gets the English address below.
	 */
	private final String zhConfigFileUrl = "http://config-host.example/app/xinge/HotSoftware/ScanCard/zh/config.xml";
	private final String enConfigFileUrl = "http://config-host.example/app/xinge/HotSoftware/ScanCard/en/config.xml";

	private ListView lvHotSoftware;
	private Waitingdialog loadingDialog;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_hot_software);
		initUI(); // 初始化UI
		loadData();
	}

	/**
	 * Does the network load off the UI thread. Each of the three outcomes (config loaded, null
	 * config, exception) dismisses the loading dialog on the UI thread before choosing between the
	 * list and the empty view.
	 */
	private void loadData() {
		// loadingDialog is created in initUI, which onCreate calls first; the isShowing check
		// keeps show from being called on a dialog already on screen.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String configXmlUrl;
					if ("zh_CN".equals(SystemUtil.getCurrentSystemLanguage())) {
						// 中文
						configXmlUrl = zhConfigFileUrl;
					} else {
						// 英文
						configXmlUrl = enConfigFileUrl;
					}

					// A null config is handled like a failed load: the empty view is shown and an
					// error is logged.
					PushEachOtherConfig pushEachOtherConfig = CacheController
							.getInstance().loadConfigXML(configXmlUrl);
					if (pushEachOtherConfig != null) {
						// Declared final so the UI-thread Runnable below can capture it.
						final List<App> list = pushEachOtherConfig
								.getPushApp();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// An empty app list shows the no-content image instead of
								// attaching an empty adapter.
								if (list.size() != 0) {
									lvHotSoftware.setVisibility(View.VISIBLE);
									findViewById(R.id.iv_no_content_view)
											.setVisibility(View.GONE);
									lvHotSoftware
											.setAdapter(new HotSoftwareAdapter(
													list,
													BHotSoftwareActivity.this));
									// The listener reads the adapter back from lvHotSoftware, so
									// it is attached only together with a HotSoftwareAdapter.
									lvHotSoftware
											.setOnItemClickListener(onItemClickListener);
								} else {
									lvHotSoftware.setVisibility(View.GONE);
									findViewById(R.id.iv_no_content_view)
											.setVisibility(View.VISIBLE);
								}

							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								lvHotSoftware.setVisibility(View.GONE);
								findViewById(R.id.iv_no_content_view)
										.setVisibility(View.VISIBLE);

							}
						});
						Log.e(TAG, "载入互推配置文件出错");
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							lvHotSoftware.setVisibility(View.GONE);
							findViewById(R.id.iv_no_content_view)
									.setVisibility(View.VISIBLE);

						}
					});
					Log.e(TAG, "载入互推配置文件出错");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Item被点击
	 */
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast holds because loadData only ever sets a HotSoftwareAdapter on this list.
			HotSoftwareAdapter adapter = (HotSoftwareAdapter) lvHotSoftware
					.getAdapter();
			final App app = (App) adapter.getItem(position);
			showConfirmDialog(app);
		}
	};

	/**
	 * 下载名片识别软件的对话框
	 * 
	 * @param app
	 */
	public void showConfirmDialog(final App app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.reco_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.hot_sure_to_download));
		builder.setPositiveButton(
				getResources().getString(R.string.b_group_queding),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(app);
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.bizcard_edit_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * 下载APK，并且显式进度条通知
	 */
	private void download(final App app) {
		String apkUrl = app.getApkUrl();
		if (TextUtils.isEmpty(apkUrl)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A random UUID file name keeps repeated downloads of the same app from
				// overwriting each other in the cache directory.
				File outFile = new File(getCacheDir(), UUID.randomUUID()
						.toString() + ".apk");

				// One Intent is reused for every broadcast. Extras such as max, progress, succeed
				// and exit are added as the download moves on, so each later broadcast still
				// carries all extras set before it.
				Intent notification = new Intent();
				notification.setAction("com.ixletra.bcr.ch.HOT_SOFTWARE_DOWNLOAD");
				notification.putExtra("apkPath", outFile.getPath());
				notification.putExtra("appName", app.getName());
				notification.putExtra("packageName", getPackageName());
				// Random id below 10000, drawn once, so every broadcast of this one download
				// carries the same value.
				notification.putExtra("id", new Random().nextInt(10000));

				// This first broadcast carries only path, name, package and id, and is sent before
				// any connection is made.
				sendBroadcast(notification);

				HttpURLConnection urlConn = null;
				InputStream input = null;
				FileOutputStream output = null;
				try {
					urlConn = (HttpURLConnection) new URL(
							UrlUtil.server(app.getApkUrl())).openConnection();
					// A missing or empty Content-Length gives apkSize 0. In that case the apkSize
					// == progress check below never matches once bytes arrive, so progress
					// broadcasts follow only the timer.
					String temp = urlConn.getHeaderField("content-Length");
					final long apkSize = (temp == null || temp.length() == 0 ? 0
							: Integer.valueOf(temp));
					Debug.println("apkSize = " + apkSize);

					// 显示已下载大小,总大小
					notification.putExtra("max", apkSize);

					input = urlConn.getInputStream();

					final int respondCode = urlConn.getResponseCode();
					Debug.println("respondCode = " + respondCode);

					output = new FileOutputStream(outFile);
					byte[] buffer = new byte[128];
					int read; // 本次读取的字节数
					long progress = 0;
					long startTime = System.currentTimeMillis();
					// Reads at most 128 bytes per pass until the stream ends. For example, a
					// 1000-byte file with full reads takes 7 reads of 128 bytes and one of 104.
					while (-1 != (read = input.read(buffer))) {
						output.write(buffer, 0, read);
						progress += read;
						Debug.println("progress = " + progress);
						notification.putExtra("progress", progress);
						long temp2 = System.currentTimeMillis();
						// Throttles progress broadcasts to about one per 500 ms, plus one when
						// progress reaches the reported size. For example, with apkSize 1000,
						// reaching progress 1000 broadcasts at once even if only 100 ms have
						// passed.
						if (temp2 - startTime > 500 || apkSize == progress) {
							sendBroadcast(notification);
							startTime = temp2;
						}
					}

					// The streams are closed before the succeed broadcast, so the file is complete
					// when it is sent; closeQuietly in finally closes them again.
					output.flush();
					input.close();
					output.close();
					notification.putExtra("succeed", true);
					sendBroadcast(notification);

					// Runs chmod on the saved file and waits for it to finish; the exit status is
					// only logged, and the install starts either way.
					int status = Runtime.getRuntime()
							.exec("chmod 604 " + outFile.getPath()).waitFor();
					Log.e("love", "status-------------   " + status);

					// Opens the package installer for the downloaded file through a file URI with
					// the APK MIME type.
					Intent install = new Intent();
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setAction(Intent.ACTION_VIEW);
					install.setDataAndType(
							Uri.parse("file://" + outFile.getAbsolutePath()),
							"application/vnd.android.package-archive");
					startActivity(install);

				} catch (MalformedURLException e) {
					Debug.e("upgrade", e);
					notification.putExtra("exit", true);
					sendBroadcast(notification);
				} catch (IOException e) {
					Debug.e("upgrade", e);
					notification.putExtra("exit", true);
					sendBroadcast(notification);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					closeQuietly(input);
					closeQuietly(output);
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Closes c when it is non-null and drops any IOException, so cleanup in finally cannot replace
	 * an exception already thrown.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Opens a GET connection with a 5-second connect timeout to the address mapped by
	 * UrlUtil.server and returns the response stream, which the caller must close.
	 */
	private InputStream loadConfigInputStream(String address) throws Exception {
		URL url = new URL(UrlUtil.server(address));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);

		InputStream is = conn.getInputStream();
		return is;
	}

	/**
	 * 初始化通UI
	 */
	private void initUI() {
		ImageView b_group_back = (ImageView) findViewById(R.id.b_group_back);
		b_group_back.setOnClickListener(this);
		lvHotSoftware = (ListView) findViewById(R.id.lv_hot_software);
		loadingDialog = new Waitingdialog(this, getString(R.string.bizcard_loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_group_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 信息列表的适配器
	 */
	class HotSoftwareAdapter extends BaseAdapter {

		private List<App> appList;
		private LayoutInflater mInflater;

		public HotSoftwareAdapter(List<App> appList, Context context) {
			mInflater = LayoutInflater.from(context);
			this.appList = appList;
		}

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates the row and caches its child views in a ViewHolder only when no recycled
			// row is given; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.b_hotsoftware_list_item, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.ivLogo = (ImageView) convertView
						.findViewById(R.id.iv_msg_logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final App app = (App) getItem(position);
			holder.tvTitle.setText(app.getName());
			holder.tvContent.setText(app.getDescription());
			holder.tvTime.setVisibility(View.GONE);
			// Resets the logo to the placeholder and clears any old bitmap, since a recycled row
			// may still show the previous app's logo.
			holder.ivLogo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unloaded));
			holder.ivLogo.setImageBitmap(null);
			// Tagging the ImageView with this App lets the loader thread check later whether the
			// row still shows it.
			holder.ivLogo.setTag(app);

			final ViewHolder tempHolder = holder;
			// Starts a new thread on every getView call, so each rebind of a row triggers another
			// logo load through CacheController.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String logoUrl = app.getLogoUrl();
						final Bitmap bitmap = CacheController.getInstance()
								.loadLogoBitmap(logoUrl);
						if (bitmap != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Compares references: if the row was rebound to another app
									// during the load, this stale bitmap is dropped.
									if (tempHolder.ivLogo.getTag() != app) {
										return;
									}
									tempHolder.ivLogo
											.setBackgroundDrawable(null);
									tempHolder.ivLogo.setImageBitmap(bitmap);
								}
							});
						}
					} catch (Exception e) {
						Log.e(TAG, "载入logo出错");
						e.printStackTrace();
					}
				}
			}).start();

			return convertView;
		}

		private final class ViewHolder {
			public ImageView ivLogo;
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvContent;
		}
	};
}
