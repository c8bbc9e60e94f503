/*
 * Shows the values of a FieldList as rows, each either plain text or, for the single row at
 * editPosition, an edit box with an OK button. Tapping a value row launches a dialer, SMS, mail,
 * browser or map activity chosen by the adapter-wide type, after first notifying the
 * DialogDismissListener. Afterwards it stamps the card's update date through BizcardManager. A
 * long press puts that row into edit mode. When the edit box loses focus, its text is written back
 * into the Field and saved with BizcardManager.updateField. The data list and editPosition are
 * shared by getView and all listeners, which find their row through the view's position tag.
 */
package com.fenvatia.android.bcr.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;

import scan.bcr.ch.R;

public class FieldAdapter extends BaseAdapter
{
	/**
	 * Type codes passed to the constructor choose what a row tap launches, and the same code is
	 * handed to DialogDismissListener.doDismiss.
	 */
	public static final int TYPE_TEL = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_EMAIL = 3;
	public static final int TYPE_WEB = 4;
	public static final int TYPE_ADDRESS = 5;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private FieldList data;
	/**
	 * One type covers the whole list; a value outside 1 to 5 makes a tap do nothing except update
	 * the card's date.
	 */
	private int type;
	
	private DialogDismissListener mDialogDismissListener;
	
	// 编辑用
	private int editPosition = -1;
	
	public FieldAdapter(Context context, FieldList fieldList, int type)
	{
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		data = fieldList;
		this.type = type;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Field getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent)
	{
		Field field = getItem(position);
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.bcr_list_item_field, null);
			
			holder = new ViewHolder();
			holder.mView = (TextView) convertView.findViewById(R.id.field_adapter_view);
			holder.mEdit = (EditText) convertView.findViewById(R.id.field_adapter_edit);
			holder.mOK = (Button) convertView.findViewById(R.id.field_adapter_ok);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the row matching editPosition shows the EditText and OK button; -1 matches no row,
		// so all rows show plain text.
		if (editPosition == position)
		{
			holder.mView.setVisibility(android.view.View.GONE);
			holder.mEdit.setVisibility(android.view.View.VISIBLE);
			holder.mOK.setVisibility(android.view.View.VISIBLE);
		}
		else
		{
			holder.mView.setVisibility(android.view.View.VISIBLE);
			holder.mEdit.setVisibility(android.view.View.GONE);
			holder.mOK.setVisibility(android.view.View.GONE);
		}
		
		// The position tag must be reset on every bind, because a recycled view still carries the
		// tag of the row it showed before.
		holder.mView.setTag(position);
		holder.mView.setText(field.value);
		
		holder.mEdit.setTag(position);
		holder.mEdit.setText(field.value);
		
		holder.mOK.setFocusable(false);
		holder.mOK.setFocusableInTouchMode(false);
		
		// One listener instance serves all rows; it tells rows apart only by the view id and the
		// position tag.
		holder.mView.setOnClickListener(mLsnOnClick);
		holder.mView.setOnLongClickListener(mLsnLongClick);
		holder.mEdit.setOnFocusChangeListener(mLsnOnFocusChange);
		holder.mOK.setOnClickListener(mLsnOnClick);
		
		return convertView;
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void setData(FieldList fieldList)
	{
		data = fieldList;
	}
	
	/**
	 * Redraws only when the position actually changes; passing -1 leaves edit mode.
	 */
	public void setEditPosition(int position)
	{
		if (editPosition != position)
		{
			editPosition = position;
			notifyDataSetChanged();
		}
	}
	
	public void setDialogDismissListener(DialogDismissListener listener)
	{
		mDialogDismissListener = listener;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface DialogDismissListener
	{
		/**
		 * Called with the adapter's type before the external activity is started.
		 */
		public void doDismiss(int type);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// 长按
	private android.view.View.OnLongClickListener mLsnLongClick = new android.view.View.OnLongClickListener()
	{
		
		@Override
		public boolean onLongClick(android.view.View v)
		{
			Debug.e("FieldAdapter --> mLsnLongClick");
			
			// Unlike setEditPosition, this redraws even when the pressed row is already being
			// edited.
			editPosition = (Integer) v.getTag();
			notifyDataSetChanged();
			
			// Returning true consumes the long press, so no click is delivered for the same touch.
			return true;
		}
	};
	
	// 处理点击操作
	private android.view.View.OnClickListener mLsnOnClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(android.view.View v)
		{
			switch (v.getId())
			{
			case R.id.field_adapter_view:
			{
				Debug.e("FieldAdapter --> mLsnOnClick");
				
				// 取得位置
				int position = (Integer) v.getTag();
				Field field = data.get(position);
				
				try
				{
					switch (type)
					{
					case TYPE_TEL:
						// Called with no null check, so setDialogDismissListener must have been
						// called before any row is tapped.
						mDialogDismissListener.doDismiss(TYPE_TEL);
						
						try
						{
							// ACTION_CALL places the call directly instead of opening the dialer
							// with the number filled in.
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + field.value));
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(mContext, R.string.not_install_phone, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_SMS:
						mDialogDismissListener.doDismiss(TYPE_SMS);
						
						try
						{
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("smsto:" + field.value));
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(mContext, R.string.not_install_sms, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_EMAIL:
						mDialogDismissListener.doDismiss(TYPE_EMAIL);
						
						try
						{
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("mailto:" + field.value));
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(mContext, R.string.not_install_mail, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_WEB:
						mDialogDismissListener.doDismiss(TYPE_WEB);
						
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String url = field.value;
							
							if (url.startsWith("http://") || url.startsWith("https://"))
							{
								intent.setData(Uri.parse(url));
							}
							else
							{
								intent.setData(Uri.parse("http://" + url));
							}
							
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(mContext, R.string.not_install_browser, Toast.LENGTH_SHORT).show();
						}
						
						break;
					case TYPE_ADDRESS:
						mDialogDismissListener.doDismiss(TYPE_ADDRESS);
						
						try
						{
							// The address goes in as a query around 0,0 and is URI-encoded; for
							// example, "1 Main St" becomes "geo:0,0?q=1%20Main%20St".
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(field.value)));
							mContext.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(mContext, R.string.not_install_map, Toast.LENGTH_SHORT).show();
						}
						
						break;
					}
				}
				catch (ActivityNotFoundException e)
				{
					Debug.e("", e);
				}
				finally
				{
					// Runs after every tap on a value row, whether or not an activity was found.
					BizcardManager.get(mContext).updateBizcardUpdateDate(field.bizId);
				}
				
				break;
			}
			case R.id.field_adapter_ok:
				// The edited text is not saved here; it is saved by the focus listener when the
				// EditText loses focus.
				setEditPosition(-1);
				break;
			}
		}
	};
	
	// 正文域焦点变更
	private android.view.View.OnFocusChangeListener mLsnOnFocusChange = new android.view.View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(android.view.View v, boolean hasFocus)
		{
			if (!hasFocus)
			{
				// The tag holds the row position that getView set on this EditText.
				int position = (Integer) v.getTag();
				EditText edit = (EditText) v;
				String text = edit.getText().toString();
				
				// Overwrites the Field inside the shared list before persisting that same object.
				data.get(position).value = text;
				
				BizcardManager.get(mContext).updateField(data.get(position));
			}
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private class ViewHolder
	{
		private TextView mView;
		private EditText mEdit;
		private Button mOK;
	}
}
