package com.fenvatia.aipim.m.other;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 识别设置，保存在SD卡应用目录(App.getBaseDir())下名为CONFIG_NAME的文件中（每行 标签=值，";"之后为注释），首次读取时载入
 */
public class Setting {
	public static String CONFIG_NAME = "bcr.cfg";

	private static final String TAG_OCR_LANGUAGE = "OcrLan";
	private static final String TAG_KEY_LANGUAGE = "KeyLan";
	private static final String TAG_86_DETECTION = "86Det";
	private static final String TAG_LOAD_CSV_TIP = "LoadCsvTip";

	private static boolean mLoaded = false;
	private static int mOcrLanguage = 0;
	private static int mKeyLanguage = 1;
	private static boolean m86DetectionOn = false;
	private static boolean mLoadCsvTipOn = true;

	private static String getFilePath() {
		return App.getBaseDir() + "/" + CONFIG_NAME;
	}

	private static synchronized void load() {
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		File file = new File(getFilePath());
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				int idx = line.indexOf(";");
				if (idx != -1) {
					line = line.substring(0, idx);
				}
				idx = line.indexOf("=");
				if (idx == -1) {
					continue;
				}
				String tag = line.substring(0, idx).trim();
				String val = line.substring(idx + 1).trim();
				if (tag.equals(TAG_OCR_LANGUAGE)) {
					mOcrLanguage = Integer.parseInt(val);
				} else if (tag.equals(TAG_KEY_LANGUAGE)) {
					mKeyLanguage = Integer.parseInt(val);
				} else if (tag.equals(TAG_86_DETECTION)) {
					m86DetectionOn = val.equals("1");
				} else if (tag.equals(TAG_LOAD_CSV_TIP)) {
					mLoadCsvTipOn = val.equals("1");
				}
			}
			br.close();
		} catch (Exception e) {
			Debug.e("Setting.load", e);
		}
	}

	public static synchronized boolean save() {
		load();
		try {
			FileUtil.makeSureDirExist(App.getBaseDir());
			FileWriter fw = new FileWriter(getFilePath());
			fw.write(TAG_OCR_LANGUAGE + "=" + mOcrLanguage + "\n"
					+ TAG_KEY_LANGUAGE + "=" + mKeyLanguage + "\n"
					+ TAG_86_DETECTION + "=" + (m86DetectionOn ? 1 : 0) + "\n"
					+ TAG_LOAD_CSV_TIP + "=" + (mLoadCsvTipOn ? 1 : 0) + "\n");
			fw.close();
			return true;
		} catch (Exception e) {
			Debug.e("Setting.save", e);
			return false;
		}
	}

	public static int getOcrLanguage() {
		load();
		return mOcrLanguage;
	}

	public static void setOcrLanguage(int ocrLanguage) {
		load();
		mOcrLanguage = ocrLanguage;
	}

	public static void setKeyLanguage(int keyLanguage) {
		load();
		mKeyLanguage = keyLanguage;
	}

	public static boolean is86DetectionOn() {
		load();
		return m86DetectionOn;
	}

	public static boolean isLoadCsvTipOn() {
		load();
		return mLoadCsvTipOn;
	}
}
