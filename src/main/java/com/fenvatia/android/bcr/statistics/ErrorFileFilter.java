/*
 * Accepts only regular files whose names start with "error_", the prefix StatisticsManage gives to
 * failed-upload files.
 */
package com.fenvatia.android.bcr.statistics;

import java.io.File;
import java.io.FileFilter;

class ErrorFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return pathname.isFile()
				&& pathname.getName().startsWith("error_");
	}
}
