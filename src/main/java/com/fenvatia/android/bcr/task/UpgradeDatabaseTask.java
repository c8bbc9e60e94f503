/*
 * Migrates business cards from an older store into the current BizcardManager in the background
 * while a non-cancelable progress dialog is shown. If the old database path exists, cards come
 * from BizcardManagerNCD; otherwise they come from BizcardManagerOld. The hcbcr.ncd file and the
 * bcr.db database are deleted only after a successful import. onPostExecute then shows a result
 * toast and, on success, sends message 3 to the supplied handler.
 */
package com.fenvatia.android.bcr.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.deprecated.BizcardManagerNCD;
import com.fenvatia.android.bcr.deprecated.BizcardManagerOld;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.File;

import scan.bcr.ch.R;

public class UpgradeDatabaseTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog mUpgradeDialog;
	private Context mContext;
	private Handler mHandler;
	public UpgradeDatabaseTask(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		mUpgradeDialog = new ProgressDialog(mContext);
		mUpgradeDialog.setMessage(mContext
				.getString(R.string.upgrade_db_ing));
		mUpgradeDialog.setCancelable(false);
		mUpgradeDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean success = false;
		try {

			if(new File(App.getOldDatabasePath()).exists()){
				BizcardList bizcardList = BizcardManagerNCD
						.get().loadBizcards();
				BizcardManager.get(mContext).batchAddBizcard(
						bizcardList);
				success = true;
				return true;
			}
			
			BizcardList bizcardList = BizcardManagerOld.get(
					mContext).loadBizcards();
			BizcardManager.get(mContext).batchAddBizcard(
					bizcardList);
			success = true;
			return true;
		} catch (Exception e) {
			Debug.e("DatabaseUpgrade", e);
			return false;
		}finally{
			if (success) {
			File importFile = new File(App.getAppPath(),
					"hcbcr.ncd");
			if (importFile != null && importFile.exists()) {
				importFile.delete();
			}
			
			File databaseFile = mContext.getDatabasePath("bcr.db");
			if(databaseFile!=null&&databaseFile.exists()){
				databaseFile.delete();
			}
			}
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
		}
		// result comes from doInBackground, which returns false rather than null on any exception.
		if(result){
			Toast.makeText(mContext, R.string.upgrade_db_success, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(3);
		}else{
			Toast.makeText(mContext, R.string.upgrade_db_failed, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

}
