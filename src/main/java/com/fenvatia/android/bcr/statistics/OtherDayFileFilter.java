/*
 * Accepts every non-directory entry except the one named exactly as the given today string, so the
 * current day's log is skipped.
 */
package com.fenvatia.android.bcr.statistics;

import java.io.File;
import java.io.FileFilter;

class OtherDayFileFilter implements FileFilter {

	private final String today;

	OtherDayFileFilter(String today) {
		this.today = today;
	}

	@Override
	public boolean accept(File pathname) {
		return !pathname.isDirectory() && !today.equals(pathname.getName());
	}
}
