/*
 * Lists OCR language names and shows a check image next to the entry equal to ocrLanguage.
 * setOcrLanguage must be called with a non-null value before the list is drawn, because getView
 * calls equals on it.
 */
package com.fenvatia.aipim.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import scan.bcr.ch.R;

public class BOcrLanguageAdapter extends BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private String[] ocrLanguageList;
	private ViewHolder holder;
	private Context mcontext;
	/**
	 * The selected language; it is null until setOcrLanguage is called.
	 */
	private String ocrLanguage;
	public BOcrLanguageAdapter(Context context,String[] ocrLanguageList){
		mLayoutInflater = LayoutInflater.from(context);
		this.ocrLanguageList = ocrLanguageList;
		mcontext = context;
	}
	public String getOcrLanguage() {
		return ocrLanguage;
	}
	public void setOcrLanguage(String ocrLanguage) {
		this.ocrLanguage = ocrLanguage;
	}
	@Override
	public int getCount() {
		return ocrLanguageList.length;
	}
	@Override
	public String getItem(int position) {
		return ocrLanguageList[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated when there is no view to reuse or the view has no holder in its
		// tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.b_list_item_ocrlanguage, null);
			holder.ocrLanguageTextView = (TextView) convertView.findViewById(R.id.ocr_language_type);
			holder.checkImage = (ImageView)convertView.findViewById(R.id.check_image);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.ocrLanguageTextView.setText(ocrLanguageList[position]);
		// The match is exact string equality with the list entry, and only the matching row has
		// its check image made visible.
		if(ocrLanguage.equals(ocrLanguageList[position])){
			holder.checkImage.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}
	
	
	private final class ViewHolder{
		TextView ocrLanguageTextView;
		ImageView checkImage;
	}
}
