/*
 * Shows a card's fields of one type in a dialog list. Tapping a value dismisses the dialog and
 * hands the value to the matching system app through an intent. Long-pressing a row turns it into
 * an editor, and the text is saved when the editor loses focus. The type given to the constructor
 * picks the action for every row. editPosition marks the single row in edit mode: listeners change
 * it and call notifyDataSetChanged, and getView reads it to swap which views are visible. Saved
 * edits go through BizcardManager and are reported to DataChangeListener.
 */
package com.fenvatia.aipim.b.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.b.vo.BBizcard;
import com.fenvatia.aipim.b.vo.BField;
import com.fenvatia.aipim.b.vo.BFieldList;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.UmengUtil;

import scan.bcr.ch.R;

public class BFieldAdapter extends BaseAdapter {
	/**
	 * Values for the constructor's type argument; each one picks the action taken when a row is
	 * tapped.
	 */
	public static final int TYPE_TEL = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_EMAIL = 3;
	public static final int TYPE_WEB = 4;
	public static final int TYPE_ADDRESS = 5;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * The row shown with the editor, or -1 when no row is being edited, so at most one row is
	 * edited at a time.
	 */
	private int editPosition = -1;
	private int type;
	private BFieldList data;
	private Dialog dialog;
	private DialogDismissListener mDialogDismissListener;
	private DataChangeListener mDataChangeListener;
	public interface DialogDismissListener{
		void doDismiss(int resultCode);
	}
	public interface DataChangeListener{
		public void onChange(BBizcard bizcard, int fieldType);
	}
	private OnLongClickListener mLsnLongClick = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Debug.e("FieldAdapter --> mLsnLongClick");
			// The tag holds the row's position, set in getView; the redraw then shows the editor
			// on that row.
			editPosition = (Integer)v.getTag();
			notifyDataSetChanged();
			return true;
		}
	};
	private OnClickListener mLsnOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.field_adapter_view:
				Debug.e("FieldAdapter --> mLsnOnClick");
				int position = (Integer)v.getTag();
				BField field = data.get(position);
				try {
					// Each branch dismisses the dialog before starting an app, and if no app can
					// handle the intent it shows a toast naming the missing kind of app.
					switch(type){
					case TYPE_TEL:
						dialog.dismiss();
						try{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + field.value));
							mContext.startActivity(callIntent);
							
							UmengUtil.happenEvent(mContext, "short_cut_call_the_cantact");
							
						}catch(ActivityNotFoundException e){
							Toast.makeText(mContext, R.string.not_install_phone, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_SMS:
						dialog.dismiss();
						try{
							Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
							smsIntent.setData(Uri.parse("smsto:" + field.value));
							mContext.startActivity(smsIntent);
							
							UmengUtil.happenEvent(mContext, "short_cut_send_sms");
							
						}catch(ActivityNotFoundException e){
							Toast.makeText(mContext, R.string.not_install_sms, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_EMAIL:
						dialog.dismiss();
						try{
							Intent localIntent = new Intent(Intent.ACTION_SENDTO);
							localIntent.setData(Uri.parse("mailto:" + field.value));
							mContext.startActivity(localIntent);
							
							UmengUtil.happenEvent(mContext, "short_cut_send_email");
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, R.string.not_install_mail, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_WEB:
						dialog.dismiss();
						try{
						
							Intent webIntent = new Intent(Intent.ACTION_VIEW);
							String url = field.value;
							if(url.startsWith("http://") || url.startsWith("https://")){
								webIntent.setData(Uri.parse(url));
							}else{
								webIntent.setData(Uri.parse("http://" + url));
							}
							
							mContext.startActivity(webIntent);
							UmengUtil.happenEvent(mContext, "short_cut_send_website");
						}catch(ActivityNotFoundException e){
							Toast.makeText(mContext, R.string.not_install_browser, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_ADDRESS:
						dialog.dismiss();
						try{
							// The address is URI-encoded into the geo query so spaces and commas
							// survive; for example "1 Main St" becomes q=1%20Main%20St.
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(field.value)));
							mContext.startActivity(mapIntent);
							
							UmengUtil.happenEvent(mContext, "short_cut_send_addr");
							
						}catch(ActivityNotFoundException e){
							Toast.makeText(mContext, R.string.not_install_map, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (ActivityNotFoundException e) {
					Debug.e("", e);
				}finally{
					// This runs for every tap on a value, whatever the type and whether or not an
					// app was found, and updates the card's update date.
					BizcardManager.get(mContext).updateBizcardUpdateDate(field.bizId);
				}
				
				break;
			case R.id.field_adapter_ok:
				// The OK button only ends edit mode; the text itself is saved by the focus
				// listener when the editor loses focus.
				setEditPosition(-1);
				break;
			}
		}
	};
	
	private OnFocusChangeListener mLsnOnFocusChange = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Saving waits until focus leaves the editor, and an unchanged value writes nothing.
			if(!hasFocus){
				int position = (Integer)v.getTag();
				EditText edit = (EditText)v;
				String newValue = edit.getText().toString();
				if(!newValue.equals(data.get(position).value)){
					data.get(position).value = newValue;
					BizcardManager.get(mContext).updateField(data.get(position));
					// The card is loaded again by its id and updated after the field change, then
					// passed to the listener along with the field's type.
					BBizcard bizcard = BizcardManager.get(mContext).getSimpleBizcardById(data.get(position).bizId + "");
					BizcardManager.get(mContext).updateBizcard(bizcard);
					if(mDataChangeListener != null){
						mDataChangeListener.onChange(bizcard, data.get(position).type);
					}
				}
			}
		}
	};

	public BFieldAdapter(Context context, BFieldList fieldList, int type, Dialog dialog){
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		data = fieldList;
		this.type = type;
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BField getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BField field = getItem(position);
		ViewHolder holder;
		// Rows are inflated once and then recycled through the holder, so every view state below
		// must be set again for each position.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b_list_item_field, null);
			holder = new ViewHolder();
			holder.mView = (TextView)convertView.findViewById(R.id.field_adapter_view);
			holder.mEdit = (EditText)convertView.findViewById(R.id.field_adapter_edit);
			holder.mOK = (Button)convertView.findViewById(R.id.field_adapter_ok);
			holder.b_field_layout = (LinearLayout)convertView.findViewById(R.id.b_field_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the row at editPosition shows the editor, the OK button and its layout; every other
		// row shows the plain text view.
		if (editPosition == position) {
			holder.mView.setVisibility(View.GONE);
			holder.mEdit.setVisibility(View.VISIBLE);
			holder.mOK.setVisibility(View.VISIBLE);
			holder.b_field_layout.setVisibility(View.VISIBLE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			holder.mEdit.setVisibility(View.GONE);
			holder.mOK.setVisibility(View.GONE);
			holder.b_field_layout.setVisibility(View.GONE);
		}
		holder.mView.setTag(position);
		holder.mView.setText(field.value);
		holder.mEdit.setTag(position);
		holder.mEdit.setText(field.value);
		holder.mOK.setFocusable(false);
		holder.mOK.setFocusableInTouchMode(false);
		holder.mView.setOnClickListener(mLsnOnClick);
		holder.mView.setOnLongClickListener(mLsnLongClick);
		holder.mEdit.setOnFocusChangeListener(mLsnOnFocusChange);
		holder.mOK.setOnClickListener(mLsnOnClick);
		return convertView;
	}
	
	public void setData(BFieldList fieldList){
		// Does not redraw; the caller must call notifyDataSetChanged for the new list to show.
		data = fieldList;
	}
	
	public void setEditPosition(int position){
		// Any value other than the current one sets editPosition to -1 and redraws; the OK button
		// calls it with -1, which leaves edit mode when a row is being edited and does nothing
		// otherwise.
		if(editPosition != position){
			editPosition = -1;
			notifyDataSetChanged();
		}
		
	}
	
	public void setDialogDismissListener(DialogDismissListener dialogDismissListener){
		mDialogDismissListener = dialogDismissListener;
	}
	
	public void setDataChangeListener(DataChangeListener dataChangeListener){
		mDataChangeListener = dataChangeListener;
	}
	
	private class ViewHolder{
		private TextView mView;
		private EditText mEdit;
		private Button mOK;
		private LinearLayout b_field_layout;
	}

}
