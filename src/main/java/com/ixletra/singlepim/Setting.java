/*
 * Holds a trial counter and a license string in static fields and persists them to bcr.cfg under
 * FileAdapter.getPath(). load reads key=value lines into those fields, and save overwrites the
 * file with both values. The state is static, so every caller shares one copy, and changes stay in
 * memory until save is called.
 */
package com.ixletra.singlepim;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Setting {
	private static final String NAME = "bcr.cfg";
	private static final String TAG_TRIAL_TIMES = "Trialtimes";
	private static final String TAG_License = "License";
	
	public static String License = "";
	public static String CONTACT_ACCOUNT_NAME = "";
	public static String CONTACT_ACCOUNT_TYPE = "";
	
	private static int TRIAL_TIMES = 0;

	@Override
	public void finalize() {
	}
	
	public static void setLicense (String license) {
		License = license;
	}
	
	public static String getLicense () {
		return License;
	}
	
	public static void setTrialTimes () {
		TRIAL_TIMES++;
	}
	
	public static int getTrialTimes () {
		return TRIAL_TIMES;
	}
	
	public static boolean load () {
		String file_name = getFilePath ();
		boolean ret = false;
		do {
			// A negative n returns false without reading. Zero writes the current in-memory values
			// through save and returns its result. Any positive n goes on to parse the file.
			int n = FileAdapter.makeSureFileExistEx(file_name);
			if (n < 0) {
				break;
			} else if (n == 0) {
				ret = save ();
				break;
			}
			try {
				File file = new File (file_name);
				FileReader fr = new FileReader (file);
				BufferedReader br = new BufferedReader (fr);
				while (true) {
					String tmpStr = br.readLine();
					if (tmpStr == null) {
						break;
					} else {
						tmpStr = tmpStr.trim();
						if (tmpStr.length() > 0) {
							// ";"之后为注释
							int i = tmpStr.indexOf (";");
							if (i != -1) {
								tmpStr = tmpStr.substring (0, i).trim();
							}
							if (tmpStr.length() > 0) {
								i = tmpStr.indexOf ("=");
								if (i != -1) {
									String tag = tmpStr.substring (0, i).trim();
									String string = tmpStr.substring (i+1).trim();
									if (tag.equals(TAG_TRIAL_TIMES)) {
										// A non-numeric value throws here, which makes load return
										// false. Values read before that line keep their effect.
										TRIAL_TIMES = Integer.parseInt(string);
									} else if (tag.equals(TAG_License)) {
										License = string;
									}
								}
							}
						}
					}
				}
				br.close ();
				fr.close ();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
		return ret;
	}
	
	public static boolean save () {
		String file_name = getFilePath ();
		boolean ret = false;
		do {
			try {
				File file = new File (file_name);
				FileWriter fw = new FileWriter (file);
				BufferedWriter bw = new BufferedWriter (fw);
				String tmpString = "";
				// Writes "Trialtimes=<n>\nLicense=<value>" with no trailing newline, replacing the
				// whole file.
				tmpString += TAG_TRIAL_TIMES + "=";
				tmpString += TRIAL_TIMES;
				tmpString += "\n" + TAG_License + "=";
				tmpString += License;
				bw.write (tmpString);
				bw.close ();
				fw.close ();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
		return ret;
	}
	
	private static String getFilePath () {
		// FileAdapter.getPath() is joined to the name with no separator added.
		return FileAdapter.getPath() + NAME;
	}
}
