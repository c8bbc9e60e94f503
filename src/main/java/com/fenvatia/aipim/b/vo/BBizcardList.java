/*
 * Holds a list of business cards, each with an isChecked flag, and a running checkedNum counter,
 * and runs batch actions over them. The setChecked variants, selectAll, unSelectAll and
 * removeChecked update both the flags and the counter, while clearChecked resets only the flags.
 * The export and contacts methods take a flag, where 1 means every card and 2 means only checked
 * cards. For each chosen card they reload its fields through BizcardManager, then have the card
 * write itself to a CSV file, a vCard file or the contacts. getCheckedImgUri copies the checked
 * cards' images into a share folder and returns Uris for those copies.
 */
package com.fenvatia.aipim.b.vo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 名片列表管理和名片操作
 */
public class BBizcardList extends ArrayList<BBizcard> {
	private static final long serialVersionUID = -6951101413687693627L;

	// 当前选中的名片
	public int bizcardPosition = -1;
	// 选中的名片数目
	public int checkedNum = 0;

	/**
	 * 获取已选择的名片ID（批量操作使用）
	 * 
	 * @return gbizIdList
	 */
	public ArrayList<String> getCheckedBizIds() {
		ArrayList<String> gbizIdList = new ArrayList<String>();
		for (BBizcard bizcard : this) {
			if (bizcard.isChecked)
				gbizIdList.add("" + bizcard.id);
		}
		return gbizIdList;
	}

	/**
	 * 选中或取消选中
	 * 
	 * @param position
	 * @param checked
	 */
	public void setChecked(int position, boolean checked) {
		// A position at or past size() is ignored, while a negative one reaches get() and throws.
		// The counter follows the checked argument and is never taken below zero.
		if (this.size() > position) {
			get(position).isChecked = checked;
			if (checked)
				checkedNum++;
			else if (checkedNum > 0)
				checkedNum--;
		}
	}

	/**
	 * 选中或取消选中
	 * 
	 * @param position
	 */
	public void setChecked(int position) {
		// Flips the card's current flag, so two calls restore it, and checkedNum moves in the same
		// direction, never below zero.
		if (this.size() > position) {
			if (get(position).isChecked) {
				get(position).isChecked = false;
				if (checkedNum > 0)
					checkedNum--;
			} else {
				get(position).isChecked = true;
				checkedNum++;
			}
		}
	}

	/**
	 * 清空已选
	 */
	public void clearChecked() {
		// Leaves checkedNum as it is; unSelectAll pairs this with resetting the counter to zero.
		for (BBizcard bizcard : this) {
			bizcard.isChecked = false;
		}
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		for (BBizcard bizcard : this) {
			bizcard.isChecked = true;
		}
		checkedNum = this.size();
	}

	/**
	 * 全不选
	 */
	public void unSelectAll() {
		clearChecked();
		checkedNum = 0;
	}

	/**
	 * 获取已选
	 * 
	 * @param position
	 * @return checked
	 */
	public boolean isChecked(int position) {
		return get(position).isChecked;
	}

	/**
	 * 移除已选的名片
	 */
	public void removeChecked() {
		// Walks from the end so that removing index i does not shift indices still to be visited.
		// For example, with checked cards at 1 and 2 of 4, index 2 goes first, then 1.
		int len = size();
		for (int i = len - 1; i >= 0; i--) {
			if (get(i).isChecked) {
				remove(i);
				checkedNum--;
			}
		}
	}

	/**
	 * 导出CSV文件(支持单个和批量导出)
	 * 
	 * @param mcontext
	 * @return filename
	 */
	public String exportCSV(Context mcontext, int flag) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		// The yyMMddHHmmss timestamp gives each export a new name under App.SDCARD_ROOT_PATH,
		// unless two exports run within the same second.
		String filename = "contacts" + sdf.format(new Date()) + ".csv";
		OutputStreamWriter outputStreamWriter = null;
		try {
			String[] csvfieldnames = new String[] { "姓名", "单位", "职位", "手机",
					"办公电话", "办公电话1", "电子邮件", "传真", "网址", "地址", "即时通讯", "其他",
					"备注", "生日", "直拨电话", "分组" };
			// Written in GBK, so the Chinese header and the field values are encoded in that
			// charset rather than UTF-8.
			outputStreamWriter = new OutputStreamWriter(
					new FileOutputStream(App.SDCARD_ROOT_PATH + "/" + filename),
					Charset.forName("GBK"));
			CSVWriter csvw = new CSVWriter(outputStreamWriter);
			List<String[]> csvlist = new ArrayList<String[]>();
			// The header row goes first; each chosen card then appends its own rows via
			// BBizcard.exportCSV, and the whole list is written in one call.
			csvlist.add(csvfieldnames);
			for (BBizcard bizcard : this) {
				// 1: 全部导出, 2: 只导出已选
				if (flag == 1
						|| (flag == 2 && bizcard.isChecked)) {
					// Replaces whatever fields the card held with a fresh load, so the export
					// reflects stored data.
					bizcard.fields = BizcardManager.get(mcontext)
							.getFieldsByBizId(bizcard.id);
					bizcard.exportCSV(csvlist);
				}
			}
			csvw.writeAll(csvlist, false);
			csvw.close();
		} catch (IOException e) {
			Debug.e("", e);
			// On any I/O failure the method returns null instead of a file name, so callers must
			// check for null.
			filename = null;
		} finally {
			// Runs on every path, so the underlying writer is closed even when building or writing
			// rows throws.
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					Debug.e("", e);
				}
			}
		}
		return filename;
	}

	/**
	 * 导出VCARD文件(支持单个和批量导出)
	 * 
	 * @param mcontext
	 * @return filename
	 */
	public String exportVCard(Context mcontext, int flag) {
		String filename = null;
		File dir = new File(App.getVCardDir());
		if (!dir.exists()) {
			// mkdir creates only the final directory level, not missing parents.
			dir.mkdir();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		filename = "ScanCard" + sdf.format(new Date()) + ".vcf";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(App.getVCardDir() + "/"
					+ filename);
			for (BBizcard bizcard : this) {
				if (flag == 1
						|| (flag == 2 && bizcard.isChecked)) {
					bizcard.fields = BizcardManager.get(mcontext)
							.getFieldsByBizId(bizcard.id);
					// Every chosen card appends to the same stream, so one .vcf file holds all the
					// exported cards.
					bizcard.exportVCard(fos);
				}
			}
			fos.flush();
			fos.close();
		} catch (UnsupportedEncodingException e) {
			Debug.e("exportVCard", e);
			// Both exception branches end in a null return, as in exportCSV.
			filename = null;
		} catch (IOException e) {
			Debug.e("exportVCard", e);
			filename = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Debug.e("exportVCard", e);
				}
			}
		}
		return filename;
	}

	public void insertContacts(BaseActivity mContext, int flag) {
		// Uses the same 1/2 flag as the exports; each chosen card reloads its fields, then inserts
		// itself into the contacts through the activity.
		for (BBizcard bizcard : this) {
			if (flag == 1
					|| (flag == 2 && bizcard.isChecked)) {
				bizcard.fields = BizcardManager.get(mContext).getFieldsByBizId(
						bizcard.id);
				bizcard.insertContacts(mContext);
			}
		}
	}

	/**
	 * Copies oldPath to newPath in 2048-byte chunks, overwriting newPath. Note that the
	 * destination comes first. Any exception, such as a missing source, returns false.
	 */
	public boolean copyFile(String newPath, String oldPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(oldPath));
			os = new BufferedOutputStream(new FileOutputStream(newPath));
			byte[] data = new byte[2048];
			int read = 0;
			while ((read = is.read(data)) != -1) {
				os.write(data, 0, read);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有已选中名片的图片
	 */
	public ArrayList<Uri> getCheckedImgUri() {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		for (BBizcard b : this) {
			// Cards with no image path or a missing image file are skipped, so the result can hold
			// fewer Uris than checkedNum.
			if (b.isChecked && b.imagePath != null) {
				File file = new File(b.imagePath);
				if (file.exists()) {
					// Takes the text after the last slash. For example, /x/y/card1 gives card1,
					// which is copied as shareImage/card1.jpg.
					String svae_file_name = b.imagePath.substring(b.imagePath
							.lastIndexOf("/") + 1);
					Log.d("imageName", b.imagePath + "<==>" + svae_file_name);
					File f = new File(App.getImagesDir() + "/shareImage");
					if (!f.exists()) {
						f.mkdir();
					}
					String imgPath = f + File.separator + svae_file_name
							+ ".jpg";
					Log.d("shareImagePath", imgPath);
					// Only copies that succeed are added, so each Uri points to a file in the
					// share folder, not to the original image.
					if (copyFile(imgPath, b.imagePath)) {
						uriList.add(Uri.fromFile(new File(imgPath)));
					}
				}
			}
		}

		return uriList;
	}

	/**
	 * 获取所有已选中名片的字段信息
	 */
	public String getCheckedBizcardField() {
		String result = "";
		for (BBizcard b : this) {
			// Only checked cards whose fields are already loaded contribute, and their values are
			// concatenated with no separator.
			if (b.isChecked && b.fields != null) {
				for (BField f : b.fields) {
					result += getValueByType(f);
				}
			}
		}
		return result;
	}

	/**
	 * 根据type获取值
	 * 
	 * @param f
	 */
	public static String getValueByType(BField f) {
		// Returns f.value for the listed types and an empty string for any other type; for
		// example, type 5 gives f.value and type 2 gives an empty string. The listed cases are the
		// same as in BData.getSortKeyByType.
		String value = "";
		switch (f.type) {
		case 1:
			value = f.value;
			break;
		case 4:
		case 5:
			value = f.value;
			break;
		case 6:
			value = f.value;
			break;
		case 7:
			value = f.value;
			break;
		case 8:
			value = f.value;
			break;
		case 9:
			value = f.value;
			break;
		case 14:
			value = f.value;
			break;
		case 15:
			value = f.value;
			break;
		case 16:
			value = f.value;
			break;
		case 18:
			value = f.value;
			break;
		case 20:
			value = f.value;
			break;
		case 21:
			value = f.value;
			break;
		case 36:
			value = f.value;
			break;
		default:
			break;
		}
		return value;
	}

}
