/*
 * Runs the business-card sync screen: it shows card and group counts and the last sync's add,
 * update and delete figures, and starts or cancels a sync. A sync runs in an AsyncTask in a fixed
 * order: group start, group engine, group mapping, then the SyncManager contact sync. The static
 * flag sycnResult is false while that task is running. The button handler and a polling timer both
 * read it. While the contact sync runs, the timer sends progress snapshots through a Handler to
 * the percent label and the progress bar. When the task finishes, the result counts and a
 * timestamp are saved to BSyncConfig and the screen is reloaded from there.
 */
package com.fenvatia.aipim.b.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.singlepim.Account;
import com.ixletra.singlepim.AccountManager;
import com.ixletra.singlepim.ContactManager;
import com.ixletra.singlepim.ContactsSync;
import com.ixletra.singlepim.SyncManager;
import com.ixletra.singlepim.SyncReturnData;
import com.ixletra.singlepim.UploadImages;
import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.b.sync.BGroupSyncApi;
import com.fenvatia.aipim.b.sync.BMapping;
import com.fenvatia.aipim.b.sync.BReturnData;
import com.fenvatia.aipim.b.sync.BSyncConfig;
import com.fenvatia.aipim.b.vo.BBizcardList;
import com.fenvatia.aipim.b.vo.BGroupList;
import com.fenvatia.aipim.m.activity.MLogin;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.config.MSyncConfig;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import scan.bcr.ch.R;

/**
 * B模式同步
 */
public class BSync extends BaseActivity {

	/**
	 * Key passed to the analytics page start and end calls in onResume and onPause, so that both
	 * calls report the same page.
	 */
	private final String mPageName = "BSync";

	private TextView b_sync_bizcard_num, b_sync_group_num, sync_back,
			process_value, b_sync_tv_web_add, b_sync_tv_client_add,
			b_sync_tv_web_update, b_sync_tv_client_update,
			b_sync_tv_web_delete, b_sync_tv_client_delete, b_sync_tv_date;
	private Button b_syncbtn;
	private BBizcardList bizcardList = new BBizcardList();
	private BGroupList groups = new BGroupList();

	private ImageView sync_icon;

	private ProgressBar b_sync_process;

	/**
	 * Passed to getAllBizcardsNumber. Only the size of the returned list is shown, so this value
	 * does not change the displayed count.
	 */
	private int sortType = 0;

	private SyncManager manager = null;

	private Account account = null;

	/**
	 * Final result of the last completed sync, whose counts are copied into BSyncConfig in
	 * onPostExecute.
	 */
	private SyncReturnData syncres;
	/**
	 * Latest progress snapshot, written by the handler on the UI thread each time the timer posts
	 * a message.
	 */
	private SyncReturnData date;
	/**
	 * True means idle. doInBackground sets it false and onPostExecute sets it back to true.
	 * Because it is static, its value is shared by every instance of this screen.
	 */
	public static boolean sycnResult = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_sync);

		initView();
		initDate();
	}

	private OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.sync_back:

				finish();

				break;

			case R.id.b_syncbtn:
				Log.e("text", "sycnResult  " + sycnResult);

				// The button's label acts as its state. A finish label closes the screen;
				// otherwise an idle flag starts a sync and a running flag cancels it.
				if (getResources().getString(R.string.syncfinsh).equals(
						b_syncbtn.getText())) {
					finish();
				} else if (sycnResult) {
					Log.e("text", "starSync--------");

					starSync();

				} else {
					Log.e("text", "stopSync-----------");

					// Cancel is called off the UI thread. The label change is posted back with
					// runOnUiThread because views may only be touched on the UI thread.
					new Thread(new Runnable() {

						public void run() {
							manager.getContactsSync().cancel();

							runOnUiThread(new Runnable() {

								public void run() {
									b_syncbtn.setText(getResources().getString(
											R.string.syncfinsh));
								}
							});
						}
					}).start();

				}

				break;

			}
		}
	};

	private void initView() {
		b_sync_bizcard_num = (TextView) findViewById(R.id.b_sync_bizcard_num);
		b_sync_group_num = (TextView) findViewById(R.id.b_sync_group_num);
		sync_back = (TextView) findViewById(R.id.sync_back);
		b_syncbtn = (Button) findViewById(R.id.b_syncbtn);

		process_value = (TextView) findViewById(R.id.process_value);
		b_sync_tv_date = (TextView) findViewById(R.id.b_sync_tv_date);

		b_sync_process = (ProgressBar) findViewById(R.id.b_sync_process);
		b_sync_tv_web_add = (TextView) findViewById(R.id.b_sync_tv_web_add);
		b_sync_tv_client_add = (TextView) findViewById(R.id.b_sync_tv_client_add);
		b_sync_tv_web_update = (TextView) findViewById(R.id.b_sync_tv_web_update);
		b_sync_tv_client_update = (TextView) findViewById(R.id.b_sync_tv_client_update);
		b_sync_tv_web_delete = (TextView) findViewById(R.id.b_sync_tv_web_delete);
		b_sync_tv_client_delete = (TextView) findViewById(R.id.b_sync_tv_client_delete);
		sync_icon = (ImageView) findViewById(R.id.sync_icon);

		sync_back.setOnClickListener(listener);
		b_syncbtn.setOnClickListener(listener);
		sync_icon.setOnClickListener(listener);

	}

	/**
	 * Reloads every statistics label from BSyncConfig. The two counts come later, because
	 * getValues fills them in from a worker thread.
	 */
	private void initDate() {

		getValues();
		b_sync_tv_web_add.setText(BSyncConfig.getBicardSyncServerAdd(BSync.this));
		b_sync_tv_client_add.setText(BSyncConfig
				.getBicardSyncClientAdd(BSync.this));
		b_sync_tv_web_update.setText(BSyncConfig
				.getBicardSyncServerUpdate(BSync.this));
		b_sync_tv_client_update.setText(BSyncConfig
				.getBicardSyncClientUpdate(BSync.this));
		b_sync_tv_web_delete.setText(BSyncConfig
				.getBicardSyncServerDelete(BSync.this));
		b_sync_tv_client_delete.setText(BSyncConfig
				.getBicardSyncClientDelete(BSync.this));
		b_sync_tv_date.setText(BSyncConfig.getBicardSyncDate(BSync.this));

	}

	/*
	 * 开启同步线程
	 */
	private void starSync() {

		// The SyncManager singleton is fetched once and reused on later syncs.
		if (manager == null) {
			manager = SyncManager.getInstance();
		}

		account = new Account();

		account.setDb_name("./contact");

		// A non-empty password and user name must both be stored, or the login screen is opened
		// instead of starting a sync.
		if (MSyncConfig.getPassword(BSync.this) != null && !"".equals(MSyncConfig.getPassword(BSync.this)) &&  MSyncConfig.getUserName(BSync.this) != null && !"".equals(MSyncConfig.getUserName(BSync.this))) {
			
			account.setPassword(MSyncConfig.getPassword(BSync.this));
			account.setUsername(MSyncConfig.getUserName(BSync.this));
			account.setServer_sync_address("http://sync.server.example");
			account.setServer_sync_port("8010");
			account.setServer_web_address("http://sync.server.example");
			account.setAccount_name("contactsync");

			new AsyncTask<Void, Void, SyncReturnData>() {
				ProgressDialog progressDialog;

				// This Handler is built when the AsyncTask is created inside starSync on the UI
				// thread, so handleMessage runs there. Example: received 3 plus sent 2 gives 5;
				// totals of 10 and 10 give 20; 5*100/20 shows 25%. The total > 0 check avoids
				// dividing by zero, and integer division truncates the result.
				Handler myhander = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						date = (SyncReturnData) msg.obj;
						int send = date.getiRecvNum() + date.getiSendNum();
						int total = date.getiRecvTotalNum()
								+ date.getiSendTotalNum();
						if (total > 0) {
							process_value.setText(send * 100 / total + "%");
						}

						// The handler is already on the UI thread, so runOnUiThread runs this
						// block at once, using the same date snapshot.
						runOnUiThread(new Runnable() {

							public void run() {

								int send = date.getiRecvNum()
										+ date.getiSendNum();
								int total = date.getiRecvTotalNum()
										+ date.getiSendTotalNum();
								if (total > 0) {
									b_sync_process
											.setProgress(send * 100 / total);
								}

							}
						});

					}
				};

				// Polls only while sycnResult is false. Each tick copies the sync's current return
				// data into a new Message for the handler.
				TimerTask task = new TimerTask() {
					public void run() {
						if (!sycnResult) {
							SyncReturnData date = manager.getContactsSync()
									.getReturnData();

							Message msg = new Message();
							msg.obj = date;
							myhander.sendMessage(msg);

						}
					}
				};

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(SyncReturnData result) {
					// Runs on the UI thread. Resetting the flag makes the next click start a sync
					// rather than cancel one, but the label set just below makes that click close
					// the screen.
					sycnResult = true;

					Log.d("text", "sycnResult---onPostExecute  " + sycnResult);

					b_syncbtn.setText(getResources().getString(
							R.string.syncfinsh));
					if (result != null) {
						// A reason of 0x4400 shows the netfaild toast, but the counts and time
						// below are still saved.
						if (result.getReason() == 0x4400) {
							Toast.makeText(
									BSync.this,
									getResources().getString(
											R.string.netfaild),
									Toast.LENGTH_LONG).show();
						}

						syncres = result;
						// The time is saved at minute precision and shown the next time initDate
						// runs.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						String syncTime = format.format(new Date(System
								.currentTimeMillis()));

						BSyncConfig.saveBicardSyncClientAdd(BSync.this,
								syncres.getiClientAddNum() + "");
						BSyncConfig.saveBicardSyncServerAdd(BSync.this,
								syncres.getiServerAddNum() + "");
						BSyncConfig.saveBicardSyncClientUpdate(BSync.this,
								syncres.getiClientUpdateNum() + "");
						BSyncConfig.saveBicardSyncServerUpdate(BSync.this,
								syncres.getiServerUpdateNum() + "");
						BSyncConfig.saveBicardSyncClientDelete(BSync.this,
								syncres.getiClientDelNum() + "");
						BSyncConfig.saveBicardSyncServerDelete(BSync.this,
								syncres.getiServerDelNum() + "");
						BSyncConfig.saveBicardSyncDate(BSync.this, syncTime);

						// 刷新界面数据
						initDate();
						Log.e("left", "result.get 错误码    " + result.getReason());

					} else {
						// A null result shows the netfaild toast. One way this happens is when
						// groupStart returns no sync type.
						Toast.makeText(BSync.this,
								getResources().getString(R.string.netfaild),
								Toast.LENGTH_LONG).show();

					}

					super.onPostExecute(result);
				}

				@Override
				protected SyncReturnData doInBackground(Void... params) {
					// Set on the background thread before any work. The timer reads this flag to
					// decide whether to poll.
					sycnResult = false;
					Log.d("text", "sycnResult---doInBackground  " + sycnResult);

					runOnUiThread(new Runnable() {

						public void run() {
							b_syncbtn.setText(getResources().getString(
									R.string.canclesync));
						}
					});

					// B模式同步第一步
					BReturnData re = BGroupSyncApi.groupStart(BSync.this);
					// With no sync type from the first step, the later group steps and the contact
					// sync are all skipped.
					if (re.getSyncType() == null) {
						return null;
					} else {
						// B模式同步第二步
						ArrayList<BMapping> listmp = BGroupSyncApi.groupEngine(
								BSync.this, re);
						// B模式同步第三步
						BGroupSyncApi.groupMapping(BSync.this, re, listmp);
						// The account built in starSync is handed to the manager only after the
						// group mapping step, just before the contact sync starts.
						manager.init(false, BSync.this, account, "0");

						// A daemon timer starts polling 500 ms after scheduling and repeats every
						// 10 ms. The finally block cancels it even if sync throws, so polling
						// never outlives the sync call.
						Timer timer = new Timer(true);
						// 延时500ms 间隔10ms
						timer.schedule(task, 500, 10);

						try {
							return manager.getContactsSync().sync();
						} finally {
							timer.cancel();
						}

					}
				}
			}.execute();

		} else {
			Intent intent = new Intent();
			intent.setClass(BSync.this, MLogin.class);
			startActivity(intent);
		}

	}

	/**
	 * 上传更新后的名片头像
	 * 
	 * @return 总是返回true
	 */
	public boolean uploadImages() {
		// This empty map is replaced at once by the result of getAllImagePath.
		Map<Integer, String> map = new HashMap<Integer, String>();
		ContactManager cm = new ContactManager(getContentResolver());

		map = ContactManager.getAllImagePath();

		AccountManager mAccountManager = new AccountManager(this);
		com.ixletra.singlepim.Account account = mAccountManager
				.queryDefaultAccount();
		UploadImages ui = new UploadImages(account.getUsername(),
				account.getPassword(), this);

		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer i = (Integer) it.next();

			// Entries with a null or empty path are skipped. For "photo.jpg" the suffix is ".jpg",
			// taken from the last dot to the end of the path.
			if (map.get(i) != null && !map.get(i).equals("")) {
				String suffix = map.get(i).substring(map.get(i).lastIndexOf("."),
						map.get(i).length());
				boolean rets = ui.uploadImage(String.valueOf(i), suffix,
						map.get(i));

				// Only uploads that succeed are marked synced in the contact store; failed ones
				// keep their unsynced state.
				if (rets) {
					cm.updateImageSync(i);
				}
			}
		}
		// Returns true whatever the result of each upload.
		return true;
	}

	/*
	 * 中断同步线程
	 */
	private void stopSync() {

		// If manager is still null, the call throws a NullPointerException. The catch block then
		// shows the finish label instead of letting the exception escape.
		try {
			Log.e("text", "stopSync----结束-------");

			ContactsSync contactsSync = manager.getContactsSync();

			Log.e("text", "stopSync----contactsSync-------   " + contactsSync);

			manager.getContactsSync().cancel();

		} catch (Exception e) {
			b_syncbtn.setText(getResources().getString(R.string.syncfinsh));
		}
	}

	/**
	 * The counts are read on a worker thread and applied with runOnUiThread, because views may
	 * only be touched on the UI thread.
	 */
	private void getValues() {
		new Thread(new Runnable() {
			public void run() {

				final ArrayList<String> ids = BizcardManager.get(BSync.this)
						.getAllBizcardsNumber(sortType);

				final ArrayList<String> length = BizcardManager.get(BSync.this)
						.getGroupsNumbers();

				runOnUiThread(new Runnable() {
					public void run() {
						b_sync_bizcard_num.setText(ids.size()
								+ getResources().getString(R.string.zhang));

						b_sync_group_num.setText(length.size()
								+ getResources().getString(R.string.fengzu));
					}
				});

			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each page start and resume here is paired with the page end and pause calls in onPause.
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
