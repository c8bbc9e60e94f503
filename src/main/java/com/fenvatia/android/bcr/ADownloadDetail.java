/*
 * Sets up a screen around a download ListView and can build a progress dialog, which the back key
 * cannot dismiss, under DIALOG_ID_GET_APPS.
 */
package com.fenvatia.android.bcr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenvatia.android.bcr.base.BaseActivity;

import scan.bcr.ch.R;

public class ADownloadDetail extends BaseActivity {

	private static final int DIALOG_ID_GET_APPS = 1;

	private ListView mDownloadList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_download_list);

		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ID_GET_APPS:
			result = new ProgressDialog(this);
			((ProgressDialog) result).setMessage(this
					.getString(R.string.download_get_apps));
			((ProgressDialog) result).setCancelable(false);
			break;
		default:
			// Any id other than DIALOG_ID_GET_APPS falls through to the base activity's dialog
			// handling.
			result = super.onCreateDialog(id);
		}
		return result;
	}	
	
	private void initViews() {
		mDownloadList = (ListView) findViewById(R.id.download_list);
	}

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
}
