/*
 * Appends user-action records to a private file per day, reads such files back in ten-line chunks,
 * and rewrites chunks that failed to upload into error_ files. addAction writes under the current
 * yyyyMMdd name. uploadActions starts two background tasks: one sends every file but today's, and
 * one resends error_ files. The ON_OFF constant gates both public entry points.
 */
package com.fenvatia.android.bcr.statistics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatisticsManage {

	private static final boolean ON_OFF = true;

	/**
	 * Write failures are swallowed, so a caller never learns that a record was lost.
	 */
	public static void addAction(Context mContext, int action, String desc) {
		if (!ON_OFF) {
			return;
		}
		try {
			wirteAction(mContext, action, desc);
		} catch (IOException e) {
		}
	}

	/**
	 * Produces an eight-digit yyyyMMdd name from the current local date, so all records of one
	 * calendar day share a file.
	 */
	private static String getFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String fileName = format.format(new Date());
		return fileName;
	}

	private static String getFileNameError() {
		return "error_" + System.currentTimeMillis();
	}

	private static void wirteAction(Context mContext, int action, String desc)
			throws IOException {
		FileOutputStream fos = mContext.openFileOutput(getFileName(),
				Context.MODE_APPEND);
		// Each record is one line of tagged fields: the action code, the description, an empty c
		// field and the write time in epoch milliseconds.
		String result = "<o><s>" + action + "</s><d>" + desc + "</d><c></c><t>"
				+ System.currentTimeMillis() + "</t></o>\n";
		fos.write(result.getBytes());
		fos.close();
	}

	static void wirteActionError(Context mContext,
			ArrayList<String> recordsArray) throws IOException {
		for (String s : recordsArray) {
			// Each record gets its own error_ name from the current millisecond, but records
			// written within the same millisecond land in one file because of append mode.
			FileOutputStream fos = mContext.openFileOutput(
					getFileNameError(), Context.MODE_APPEND);
			fos.write(s.getBytes());
			fos.close();
		}
	}

	static ArrayList<String> read(Context mContext, String name)
			throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		FileInputStream fis = mContext.openFileInput(name);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			// Joins lines without separators into groups of ten. count starts at 1 and reaches 10
			// after the tenth line, and resetting it to 0 before the increment restarts the next
			// group at 1. Reading stops at end of file or at the first empty line; for 23 lines
			// the result holds three strings of 10, 10 and 3 lines.
			int count = 1;
			line = br.readLine();
			while (line != null && !"".equals(line)) {
				sb.append(line);
				if (count == 10) {
					count = 0;
					result.add(sb.toString());
					sb = new StringBuffer();
				}
				line = br.readLine();
				count++;
			}
			if (sb.length() > 0) {
				result.add(sb.toString());
			}
		} finally {
			fis.close();
			br.close();
		}
		return result;
	}

	/**
	 * Chunks a file exactly as read does.
	 */
	static ArrayList<String> readError(Context mContext, String name)
			throws Exception {
		ArrayList<String> result = new ArrayList<String>();
		FileInputStream fis = mContext.openFileInput(name);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		try {
		StringBuffer sb = new StringBuffer();
		String line;
		int count = 1;
		line = br.readLine();
		while (line != null && !"".equals(line)) {
			sb.append(line);
			if (count == 10) {
				count = 0;
				result.add(sb.toString());
				sb = new StringBuffer();
			}
			line = br.readLine();
			count++;
		}
		if (sb.length() > 0) {
			result.add(sb.toString());
		}
		} finally {
		fis.close();
		br.close();
		}
		return result;
	}

	public static void uploadActions(Context mContext) {
		if (!ON_OFF) {
			return;
		}
		String today = getFileName();
		new UploadActionsTask(today).execute(mContext);
		new UploadErrorActionsTask().execute(mContext);
	}
}
