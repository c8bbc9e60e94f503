/*
 * Shows stored push notifications in a list. They are loaded on a background thread on each resume
 * and sorted by generation time, oldest first. An empty result shows the no-content text.
 * Otherwise a new MessageListAdapter and the item click listener are installed. In normal mode a
 * tap marks the item read through NotificationController and may open a link or market page; after
 * the delete-mode button is pressed, taps instead toggle per-row check marks in the adapter.
 */
package com.fenvatia.aipim.b.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.b.xinge.XinGeUtil;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;
import com.fenvatia.aipim.m.base.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import scan.bcr.ch.R;

public class BMessageCenterActivity extends BaseActivity implements View.OnClickListener {
	// 推送的广播消息列表
	private ListView lvMsg;

	private ImageButton ivDeleteMode;

	private TextView ivNoContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b_msg_center);

		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; a non-empty load installs a new adapter, which starts with delete
		// mode off and no rows checked.
		loadData();
	}

	private void loadData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Loaded off the main thread; all view changes are posted back through
				// runOnUiThread.
				final List<XGNotification> result = XinGeUtil.getAllNotification(BMessageCenterActivity.this);

				// Ascending by generation time, e.g. times 300, 100, 200 are listed as 100, 200,
				// 300.
				Collections.sort(result, new Comparator<XGNotification>() {

					@Override
					public int compare(XGNotification lhs, XGNotification rhs) {
						return Long.compare(lhs.getGenerate_time(), rhs.getGenerate_time());
					}
				});
				final List<XGNotification> temp = result;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null == temp || temp.size() == 0) {
							ivNoContent.setVisibility(View.VISIBLE);
							lvMsg.setVisibility(View.GONE);
						} else {
							ivNoContent.setVisibility(View.GONE);
							lvMsg.setVisibility(View.VISIBLE);
							lvMsg.setAdapter(new MessageListAdapter(BMessageCenterActivity.this, temp));
							// The delete button is only made visible once there is data to show.
							ivDeleteMode.setVisibility(View.VISIBLE);
							lvMsg.setOnItemClickListener(onItemClickListener);
						}
					}
				});
			}
		}).start();
	}

	private void initUI() {
		ImageView b_group_back = (ImageView) this.findViewById(R.id.b_group_back);
		b_group_back.setOnClickListener(this);

		ivDeleteMode = (ImageButton) findViewById(R.id.ib_delete_mode);
		ivDeleteMode.setOnClickListener(this);
		lvMsg = (ListView) findViewById(R.id.lv_msg);
		ivNoContent = (TextView) findViewById(R.id.iv_no_content_view);
		// The list stays hidden until loadData finds at least one notification.
		ivNoContent.setVisibility(View.VISIBLE);
		lvMsg.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_group_back:
			this.finish();
			break;

		case R.id.ib_delete_mode:
			// The adapter is null until the first non-empty load.
			MessageListAdapter adapter = (MessageListAdapter) lvMsg.getAdapter();
			// 列表为空时尚未设置适配器
			if (adapter == null) {
				break;
			}
			// Turns on check marks for every row; from now on, item taps toggle selection instead
			// of opening the message.
			adapter.deleteMode = true;
			adapter.notifyDataSetChanged();
			ivDeleteMode.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageListAdapter adapter = (MessageListAdapter) lvMsg.getAdapter();
			if (adapter.deleteMode) {
				if (adapter.isChecked(position)) {
					adapter.unChecked(position);
				} else {
					adapter.checked(position);
				}

				adapter.notifyDataSetChanged();
			} else {
				XGNotification item = (XGNotification) adapter.getItem(position);
				int type = item.getNotificationActionType();
				NotificationController controller = NotificationController.getInstance(BMessageCenterActivity.this);
				// The stored record is looked up by UUID; if none is found, nothing is marked
				// read, but the action below still runs.
				XGNotification notification = controller.findByUUId(item.getUuid());
				if (null != notification) {
					notification.setRead(true);
					controller.update(notification);
				}

				try {
					// Type 5 treats getActivity() as a URI to view and type 4 as a package name
					// for a market page; any other type only marks the item read.
					if (type == 5) {
						String url = item.getActivity().trim();
						Uri uri = Uri.parse(url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else if (type == 4) {
						Uri uri = Uri.parse("market://details?id=" + item.getActivity().trim());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
				} catch (ActivityNotFoundException e) {
					// Raised when no installed app can handle the URI; it is logged and the tap
					// does nothing more.
					Log.e("BMessageCenterActivity", "no activity to open the message", e);
				}
			}

		}
	};

	class MessageListAdapter extends BaseAdapter {

		private List<XGNotification> msgList;

		private LayoutInflater mInflater;

		public boolean deleteMode = false;

		/**
		 * One flag per row, sized to the list at construction; rows are addressed by list
		 * position.
		 */
		private boolean[] checked;

		public MessageListAdapter(Context context, List<XGNotification> list) {
			msgList = list;
			mInflater = LayoutInflater.from(context);
			int size = msgList.size();
			checked = new boolean[size];
		}

		public void checked(int position) {
			int len = msgList.size();
			// Positions at or beyond the list size are ignored rather than indexing past the
			// array.
			if (position < len) {
				checked[position] = true;
			}
		}

		public boolean isChecked(int position) {
			int len = msgList.size();
			return position < len ? checked[position] : false;
		}

		public void unChecked(int position) {
			int len = msgList.size();
			if (position < len) {
				checked[position] = false;
			}
		}

		public void resetChecked() {
			int len = msgList.size();
			for (int i = 0; i < len; i++) {
				checked[i] = false;
			}
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids change when the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
			// row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.b_msg_center_list_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (deleteMode) {
				holder.ivCheck.setVisibility(View.VISIBLE);
				if (checked[position]) {
					holder.ivCheck.setBackgroundResource(R.drawable.b_bizcard_check2);
				} else {
					holder.ivCheck.setBackgroundResource(R.drawable.b_bizcard_check);
				}
			} else {
				holder.ivCheck.setVisibility(View.GONE);
			}
			XGNotification notification = (XGNotification) getItem(position);
			holder.tvTitle.setText(notification.getTitle());
			holder.tvContent.setText(notification.getContent());
			String timeStr = notification.getUpdate_time();
			boolean isRead = notification.isRead();
			// Read messages get a gray title and unread ones black, reflecting the flag as loaded.
			if (isRead) {
				holder.tvTitle.setTextColor(getResources().getColor(R.color.gray_bizcard));
			} else {
				holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
			}

			if (null != timeStr) {
				// Shows only the text before the first space, e.g. "day time" is shown as "day"; a
				// null time shows nothing.
				String[] str = timeStr.split(" ");
				holder.tvTime.setText(str[0]);
			} else {
				holder.tvTime.setText("");
			}
			return convertView;
		}

		private final class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvContent;
			public ImageView ivCheck;
		}
	}
}
