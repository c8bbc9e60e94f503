/*
 * Uploads, in the background, every plain file except today's in the app files directory. Each
 * file is read in ten-line chunks, each chunk is sent wrapped in an m element, and the file is
 * deleted. Chunks the server refused are written back as error_ files. A failure on one file is
 * printed and the loop moves on.
 */
package com.fenvatia.android.bcr.statistics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvatia.android.bcr.other.SrvOperate;

import java.io.File;
import java.util.ArrayList;

class UploadActionsTask extends AsyncTask<Context, Void, Void> {

	private final String today;

	UploadActionsTask(String today) {
		this.today = today;
	}

	@Override
	protected Void doInBackground(Context... params) {
		Context mContext = params[0];
		File files[] = mContext.getFilesDir().listFiles(
				new OtherDayFileFilter(today));
		for (File f : files) {
			try {
				ArrayList<String> recordsArray = new ArrayList<String>();
				ArrayList<String> result = StatisticsManage.read(mContext,
						f.getName());
				for (String r : result) {
					boolean state = SrvOperate.uploadActions(mContext, "<m>"
							+ r + "</m>");
					if (!state) {
						recordsArray.add(r);
					}
				}
				while (!mContext.deleteFile(f.getName())) {
					// do nothing
				}
				StatisticsManage.wirteActionError(mContext, recordsArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
