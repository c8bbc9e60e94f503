/*
 * Collects feedback text, checks it, and sends it by HTTP POST to a mail service in the
 * background. The send button validates the text, records an analytics event with the content, and
 * starts an AsyncTask. The task shows a non-cancelable progress dialog, runs commitFeedback off
 * the main thread, and then reports success or failure; a success closes the screen.
 */
package com.fenvatia.aipim.m.activity;

import com.fenvatia.aipim.m.util.UrlUtil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.m.base.BaseActivity;
import com.fenvatia.aipim.m.other.MD5;
import com.fenvatia.aipim.m.util.UmengUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import scan.bcr.ch.R;

public class MFeedback extends BaseActivity {

	private final String mPageName = "MFeedback";

	private static final int DIALOG_ID_FEEDBACK = 1;
	private Button m_feedback_back;
	private EditText m_feedback_content;
	private Button m_feedbacksend;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_feedback);

		m_feedback_back = (Button) findViewById(R.id.m_feedback_back);
		m_feedback_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		m_feedback_content = (EditText) findViewById(R.id.m_feedback_content);

		m_feedbacksend = (Button) findViewById(R.id.m_feedbacksend);
		m_feedbacksend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				content = m_feedback_content.getText().toString();

				// Empty text and text shorter than 10 characters get different messages, e.g. "too
				// slow" (8 characters) gets the too-short one; spaces count toward the length.
				if (null == content || "".equals(content)) {
					Toast.makeText(MFeedback.this,
							R.string.feedback_content_null, Toast.LENGTH_SHORT)
							.show();
				} else if (content.length() < 10) {
					Toast.makeText(MFeedback.this,
							R.string.feedback_content_less_then,
							Toast.LENGTH_SHORT).show();
				} else {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", content);
					UmengUtil.happenEvent(MFeedback.this, "feed_back", map);
					// The progress dialog is shown before and dismissed after the background work,
					// both on the main thread; it cannot be cancelled, so the user waits for the
					// result.
					new AsyncTask<String, String, Boolean>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showDialog(DIALOG_ID_FEEDBACK);
						}

						@Override
						protected Boolean doInBackground(String... params) {

							// Parameters are recipients, title and content in that order; only the
							// content matters, as commitFeedback replaces the recipient and sends
							// a fixed title.
							return commitFeedback(params[0], params[1],
									params[2]);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);

							dismissDialog(DIALOG_ID_FEEDBACK);
							if (result) {
								Toast.makeText(MFeedback.this,
										R.string.feedback_commit_success,
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(MFeedback.this,
										R.string.feedback_commit_failed,
										Toast.LENGTH_SHORT).show();
							}
						}

					}.execute(new String[] { "", "", content });

				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// showDialog builds this dialog once per activity and reuses it on later sends.
		case DIALOG_ID_FEEDBACK:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.feedback_commit_ing));
			dialog.setCancelable(false);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private boolean commitFeedback(String emails, String title, String content) {

		// 反馈固定发送到支持邮箱，忽略传入的收件人
		emails = "support@mail.example";

		String strUrl = "http://mail.example:6068/SrvEmail?action=sendEmail";
		// The millisecond timestamp is both sent as t and mixed into the signature, so the two
		// must come from this one value.
		String t = String.valueOf(new Date().getTime());

		// 签名：MD5(收件人 + 时间戳 + 盐)
		String v = new MD5().getMD5ofStr(emails + t + "SALT_PLACEHOLDER");
		HttpPost request = new HttpPost(UrlUtil.server(strUrl));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("emails", emails));
		params.add(new BasicNameValuePair("title", "feedback"));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("t", t));
		// The signature is sent in upper case.
		params.add(new BasicNameValuePair("v", v.toUpperCase()));
		params.add(new BasicNameValuePair("n", "名片识别"));

		DefaultHttpClient hc = new DefaultHttpClient();
		try {

			// Form fields are URL-encoded as UTF-8 so the non-ASCII app name and feedback text
			// survive.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = hc.execute(request);

			String result = EntityUtils.toString(response.getEntity());
			// Success is judged only by the body, which must start with <count> and end with
			// </count>; any other body, protocol error or I/O error returns false.
			if (result.startsWith("<count>") && result.endsWith("</count>")) {
				return true;
			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			// The connection manager is shut down on every path, including errors.
			hc.getConnectionManager().shutdown();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
