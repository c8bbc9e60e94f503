/*
 * Keeps a check flag on each card in the list and a running checkedNum count. It exports cards to
 * a GBK CSV file or a vCard file, or inserts them into phone contacts, loading each card's fields
 * from BizcardManager first. In the export methods, exportType 1 means every card and 2 means only
 * checked ones.
 */
package com.fenvatia.android.bcr.vo;

import android.content.Context;
import android.net.Uri;

import au.com.bytecode.opencsv.CSVWriter;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 名片夹列表类
 *
 */
public class BizcardList extends ArrayList<Bizcard> {
	private static final long serialVersionUID = -6951101413687693627L;
	
	public int bizcardPosition = -1;
	/**
	 * Only setChecked, selectAll, unSelectAll and removeChecked change this count; clearChecked
	 * leaves it as is.
	 */
	public int checkedNum = 0;//选中个数

	/**
	 * 获取选中的名片的id
	 */
	public ArrayList<String> getCheckedBizIds() {
		ArrayList<String> bizcardIds = new ArrayList<String>();
		for (Bizcard bizcard : this) {
			if (bizcard.isChecked) {
				bizcardIds.add(bizcard.id + "");
			}
		}
		return bizcardIds;
	}

	/**
	 * 根据索引设置是否选中
	 */
	public void setChecked(int position, boolean isChecked) {
		// Positions at or past size are ignored. The count moves on every call even if the flag
		// already had that value.
		if(size() > position){
			this.get(position).isChecked = isChecked;
			if (isChecked) {
				checkedNum++;
			} else {
				if(checkedNum > 0)
					checkedNum--;
			}
		}
	}

	/**
	 * 清空所有选中状态
	 */
	public void clearChecked() {
		for (Bizcard bizcard : this) {
			bizcard.isChecked = false;
		}
	}
	
	/**
	 * 全选
	 */
	public void selectAll(){
		for (Bizcard bizcard : this) {
			bizcard.isChecked = true;
		}
		checkedNum = this.size();
	}
	
	/**
	 * 全不选
	 */
	public void unSelectAll(){
		clearChecked();
		checkedNum = 0;
	}
	
	/**
	 * 根据index判断名片是否被选中
	 */
	public boolean isChecked(int position){
		return this.get(position).isChecked;
	}
	
	/**
	 * 移除所有选中
	 *
	 */
	public void removeChecked() {
		int size = this.size();
		// Walks from the end so removing index i does not shift cards still to be visited.
		for(int i = size - 1;i>=0;i--){
			if(this.get(i).isChecked){
				this.remove(i);		
				checkedNum--;
			}
		}
	}

	/**
	 * 导出名片为csv
	 */
	public String exportCSV(Context context,int exportType) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		// The 12-digit timestamp is per second, so two exports in the same second write to the
		// same name and the second replaces the first.
		String exportFileName = "contacts"+sdf.format(new Date())+".csv";
		try {
			String[] title = new String[] { "姓名", "单位", "职位", "手机", "办公电话", "办公电话1", "电子邮件", "传真", "网址", "地址", "即时通讯", "其他", "备注", "生日", "直拨电话", "分组" };
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(App.SDCARD_ROOT_PATH + "/" + exportFileName), Charset.forName("GBK"));
			CSVWriter writer = new CSVWriter(osw);
			List<String[]> data = new ArrayList<String[]>();
			data.add(title);
			for(Bizcard bc:this){
				if (exportType==1||(exportType==2&&bc.isChecked)) {
					// Replaces whatever fields the card held with a fresh load by its id.
					bc.fields = BizcardManager.get(context).getFieldsByBizId(bc.id);
					bc.exportCSV(data);
				}
			}
			writer.writeAll(data, false);
			writer.close();
			return exportFileName;
		} catch (IOException e) {
			Debug.e("",e);
		}

		return null;
	}

	/**
	 * 导出名片为vcard
	 */
	public String exportVCard(Context context,int exportType) {
		File file = new File(App.getVCardDir());
		// mkdir creates only the last directory level.
		if(!file.exists())file.mkdir();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String exportFileName = "ScanCard"+sdf.format(new Date())+".vcf";
		try {
			FileOutputStream fos = new FileOutputStream(App.getVCardDir() + "/" + exportFileName);
			for(Bizcard bc:this){
				if (exportType==1||(exportType==2&&bc.isChecked)) {
					bc.fields = BizcardManager.get(context).getFieldsByBizId(bc.id);
					bc.exportVCard(fos);
				}
			}
			fos.flush();
			fos.close();
			return exportFileName;
		} catch (UnsupportedEncodingException e) {
			Debug.e("exportVCard", e);
		} catch (IOException e) {
			Debug.e("exportVCard", e);
		}

		return null;
	}

	/**
	 * 导入到手机联系人
	 */
	public void insertContacts(Context context,int exportType) {
		for(Bizcard bc:this){
			if (exportType==1||(exportType==2&&bc.isChecked)) {
				bc.fields = BizcardManager.get(context).getFieldsByBizId(bc.id);
				bc.insertContacts(context);
			}
		}
	}
	
	/**
	 * 获取选中的图片的URI
	 */
	public ArrayList<Uri> getCheckedImgUri(){
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(Bizcard bc:this){
			// Cards with no image path, or whose file no longer exists, are skipped.
			if(bc.isChecked && null != bc.imagePath){
				File file = new File(bc.imagePath);
				if(file.exists()){
					uris.add(Uri.fromFile(file));
				}
			}
		}
		return uris;
	}
}
