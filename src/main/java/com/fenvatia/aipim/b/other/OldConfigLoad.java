/*
 * Reads an INI-style "bcr.cfg" file from a "hotcard" folder on external storage and copies the
 * settings it recognises into BcrPreference and Setting. Each line is trimmed, text after ';' is
 * dropped, and lines without '=' are skipped; the rest are split at the first '=' into a tag and a
 * value. Camera and blur flags are collected in static fields and saved after the file branch,
 * whether or not it ran. OCR language and invite values are saved as soon as their lines are read.
 * For a repeated tag, the last line wins.
 */
package com.fenvatia.aipim.b.other;

import android.content.Context;
import android.os.Environment;

import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class OldConfigLoad {

	/**
	 * Public and not final, so other code can change the file name before load is called.
	 */
	public static String CONFIG_NAME = "bcr.cfg";
	
	private static final String TAG_SYS_CAMERA = "SysCamera";
	/**
	 * Static, so a value persists between load calls: a later load whose file lacks a SysCamera
	 * line keeps the earlier result.
	 */
	private static boolean mSysCamera = false;  //default is not the system camera
	private static final String TAG_BLUR_DETECTION = "BlurDet";
	private static boolean mBlurDetectionOn = false; // default is turn OFF blur detection
	private static final String TAG_OCR_LANGUAGE = "OcrLan";
	private static final String TAG_INVITE = "INVITE";
	
	public static void load(Context context) {

    	String sdcardConfig = Environment.getExternalStorageDirectory().getPath()
    			+ "/hotcard/"
    			+ CONFIG_NAME;
    	// The file is parsed only when this returns a positive status.
    	int status = FileUtil.makeSureFileExistEx(sdcardConfig);

        if (status > 0) {
            try {
                File file = new File(sdcardConfig);
                FileReader fr = new FileReader(file);
                BufferedReader bf = new BufferedReader(fr);
                String aLine;
				while ((aLine = bf.readLine()) != null) {
                    // filter comments
                    String row = aLine.trim();
					if (row.length() <= 0) {
						continue;
					}
					// For example, "OcrLan = 2 ; note" is cut to "OcrLan = 2", giving tag "OcrLan"
					// and value "2".
					int idx = row.indexOf(";");
					if (idx != -1) {
						// strip the line comment
						row = row.substring(0, idx).trim();
					}
					// A line that held only a comment is empty at this point and is skipped.
					if (row.length() <= 0) {
						continue;
					}

					idx = row.indexOf("=");
					if (idx == -1) {
						continue;
					}
					String tag = row.substring(0, idx).trim();
					String val = row.substring(idx+1).trim();
					if (tag.equals(TAG_SYS_CAMERA)) {
						// Only the exact text "1" selects the system camera; "true" or "01" leave
						// it off.
						if (val.equals("1")) {
							mSysCamera = true;  //system camera
						} else {
							mSysCamera = false;
						}
                    } else if (tag.equals(TAG_BLUR_DETECTION)) {
						// The opposite rule applies here: only the exact text "0" turns blur
						// detection off, and any other value, even an empty one, turns it on.
						if (val.equals("0")) {
							mBlurDetectionOn = false;  //not using blur detection
						} else {
							mBlurDetectionOn = true;   //using blur detection
						}
					} else if (tag.equals(TAG_OCR_LANGUAGE)) {
						// Only the listed codes are accepted; an unknown value such as "4" leaves
						// the stored language unchanged. Each accepted code also resets the key
						// language through saveOcrLang.
						if (val.equals("1")) {
                            BcrPreference.saveOcrLang(context, 1);
                            Setting.setOcrLanguage(1);
						} else if (val.equals("2")) {
                            BcrPreference.saveOcrLang(context, 2);
                            Setting.setOcrLanguage(2);
                        } else if (val.equals("21")) {
                            BcrPreference.saveOcrLang(context, 21);
                            Setting.setOcrLanguage(21);
                        } else if (val.equals("3")) {
                            BcrPreference.saveOcrLang(context, 3);
                            Setting.setOcrLanguage(3);
                        } else if (val.equals("31")) {
                            BcrPreference.saveOcrLang(context, 31);
                            Setting.setOcrLanguage(31);
                        } else if(val.equals("32")) {
                            BcrPreference.saveOcrLang(context, 32);
                            Setting.setOcrLanguage(32);
                        } else if(val.equals("33")) {
                            BcrPreference.saveOcrLang(context, 33);
                            Setting.setOcrLanguage(33);
                        } else if(val.equals("34")) {
                            BcrPreference.saveOcrLang(context, 34);
                            Setting.setOcrLanguage(34);
                        } else if(val.equals("35")) {
                            BcrPreference.saveOcrLang(context, 35);
                            Setting.setOcrLanguage(35);
                        } else if(val.equals("36")) {
                            BcrPreference.saveOcrLang(context, 36);
                            Setting.setOcrLanguage(36);
                        } else if(val.equals("37")) {
                            BcrPreference.saveOcrLang(context, 37);
                            Setting.setOcrLanguage(37);
                        } else if(val.equals("38")) {
                            BcrPreference.saveOcrLang(context, 38);
                            Setting.setOcrLanguage(38);
                        }
					} else if (tag.equals(TAG_INVITE)) {
                        if (val.equals("1")) {
                            // Only the exact value "1" turns the invite flag on; any other value
                            // stores false.
                            BcrPreference.saveGetinvention(context, true);
                        } else {
                            BcrPreference.saveGetinvention(context, false);
                        }
                    }
                }
                bf.close();
                fr.close();
            } catch (Exception e) {
            }
        }

        // This runs after a parse error too, because the catch above ignores exceptions. When the
        // file is not read, it writes the static values: false unless an earlier load changed
        // them.
        BcrPreference.saveGetcamera(context, mSysCamera);
        BcrPreference.saveGetdim(context, mBlurDetectionOn);
    }
}
