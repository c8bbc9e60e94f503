/*
 * Packs chosen files into a flat zip under the SD-card root, unpacks a zip into a bcr_tmp folder
 * there, and clears that folder afterwards. An instance collects existing files with addFile and
 * writes them in one zipFile call. Unpacking and cleanup are static and share UNZIP_TMP_DIR.
 * zipFile stores each file under its bare name, and upZipFile creates no subfolders.
 */
package com.fenvatia.android.bcr.other;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip文件压缩解压缩工具类
 * 
 */
public class ZipUtil {
	public static final String BAK_FILE_DIR = App.SDCARD_ROOT_PATH;
	public static final String UNZIP_TMP_DIR = App.SDCARD_ROOT_PATH + File.separator + "bcr_tmp";

	public static final int BUFFER = 1024;

	/** 压缩文件路径 */
	private ArrayList<File> fileList = null;
	/** 备份文件名称 */
	private String mBakFileName;

	/**
	 * 构造函数
	 * 
	 * @param outFile
	 */
	public ZipUtil(File outFile) {
		fileList = new ArrayList<File>();
	}

	public ZipUtil(String bakFileName) {
		mBakFileName = bakFileName;
		fileList = new ArrayList<File>();
	}

	/**
	 * 添加压缩文件
	 * 
	 * @param file
	 */
	public void addFile(File file) {
		// Missing files are dropped without notice, so the archive can hold fewer files than were
		// added.
		if (file.exists()) {
			fileList.add(file);
		}
	}

	/**
	 * 添加压缩文件名
	 * 
	 * @param filePath
	 */
	public void addFile(String filePath) {
		File file = new File(filePath);
		addFile(file);
	}

	/**
	 * 压缩文件
	 * 
	 * @return
	 */
	public boolean zipFile() {
		try {
			// Output is BAK_FILE_DIR joined with the name given to the String constructor; an
			// existing file of that name is overwritten.
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(BAK_FILE_DIR + File.separator + mBakFileName));
			byte[] buf = new byte[BUFFER];

			for (File file : fileList) {
				// Only the bare name is kept, so two added files with the same name make
				// putNextEntry throw a ZipException, an IOException, and zipFile returns false.
				ZipEntry zipEntry = new ZipEntry(file.getName());
				zipEntry.setSize(file.length());
				zipEntry.setTime(file.lastModified());
				zipOut.putNextEntry(zipEntry);
				InputStream is = new BufferedInputStream(new FileInputStream(file));

				int readLen = 0;
				while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
					zipOut.write(buf, 0, readLen);
				}
				is.close();
			}
			zipOut.close();
		} catch (FileNotFoundException e) {
			Debug.e("", e);
			return false;
		} catch (IOException e) {
			Debug.e("", e);
			return false;
		}
		return true;
	}

	/**
	 * 解压文件
	 * 
	 * @param zipFile
	 */
	public static void upZipFile(File zipFile) {
		if (zipFile.exists()) {
			File tmpDir = new File(UNZIP_TMP_DIR);
			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}

			// One try wraps the whole loop, so the first failing entry, such as one inside a
			// subfolder whose parent was never created, stops extraction of all later entries.
			try {
				ZipFile zfile = new ZipFile(zipFile);
				Enumeration<? extends ZipEntry> zList = zfile.entries();
				ZipEntry ze = null;
				byte[] buf = new byte[BUFFER];
				while (zList.hasMoreElements()) {
					ze = zList.nextElement();
					// 输出文件路径信息
					File outFile = new File(UNZIP_TMP_DIR, ze.getName());
					// skip entries whose path would leave the temp directory
					if (!outFile.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator)) {
						// An entry named "../x" resolves outside tmpDir and is skipped; the
						// trailing separator also rejects sibling folders such as bcr_tmp2.
						continue;
					}
					OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
					InputStream is = new BufferedInputStream(zfile.getInputStream(ze));

					int readLen = 0;
					while ((readLen = is.read(buf, 0, BUFFER)) != -1) {
						os.write(buf, 0, readLen);
					}
					is.close();
					os.close();
				}
				zfile.close();
			} catch (FileNotFoundException e) {
				Debug.e("", e);
			} catch (IOException e) {
				Debug.e("", e);
			}
		}
	}

	public static void upZipFile(String zipPath) {
		upZipFile(new File(zipPath));
	}

	/**
	 * 删除解压缩文件
	 */
	public static void deleteTmp() {
		File tmpFile = new File(UNZIP_TMP_DIR);
		if (tmpFile.exists()) {
			File[] listFile = tmpFile.listFiles();
			// Only direct children are deleted; a subfolder that still holds files stays, and the
			// tmp folder itself then cannot be removed because it is not empty.
			for (File f : listFile) {
				f.delete();
			}
			tmpFile.delete();
		}
	}
}
