/*
 * Feedback screen that checks and posts a user message, with an option to upload a diagnostic log.
 * The click listener checks email, phone and content, then runs an AsyncTask that calls
 * commitFeedback off the main thread and closes the screen on success. The report button opens a
 * confirm dialog, and its OK button starts a second AsyncTask that posts LogCollector's report.
 * Both tasks show a non-cancelable progress dialog by ID in onPreExecute and dismiss it in
 * onPostExecute, so onCreateDialog must build every ID they use. A TextWatcher keeps a tip showing
 * how many characters remain out of 140.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.other.LogCollector;
import com.fenvatia.android.bcr.other.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import scan.bcr.ch.R;

public class AFeedback extends BaseActivity {
	private final static int DIALOG_ID_FEEDBACK = 1;
	private final static int DIALOG_ID_REPORT_LOG_ALERT = 2;
	private final static int DIALOG_ID_REPORT_LOG_ING = 3;
	/**
	 * Only feeds the remaining-count tip; no code here blocks content longer than this.
	 */
	private final static int maxLength = 140;
	private TextView mContentTip;
	private EditText mContent;
	private EditText mPhone;
	private EditText mEmail;
	private Button mCommit;
	private Button mCancel;
	private Button mReportLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_feedback);
		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_ID_FEEDBACK:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.feedback_commit_ing));
			((ProgressDialog) dialog).setCancelable(false);
			break;
		case DIALOG_ID_REPORT_LOG_ALERT:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.about_dialog_log_title);
			builder.setMessage(R.string.about_dialog_log_msg);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The upload is created on OK, so cancelling the confirm dialog sends nothing.
					new AsyncTask<String, String, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							showDialog(DIALOG_ID_REPORT_LOG_ING);
						}

						@Override
						protected Boolean doInBackground(String... params) {
							String mLog = LogCollector.getReportLog(AFeedback.this);
							// Tabs are removed first, then spaces and newlines become the literal
							// text %20 before the whole value is form-encoded as the "log" field.
							mLog = mLog.replaceAll("\t", "");
							mLog = mLog.replaceAll(" ", "%20");
							mLog = mLog.replaceAll("\n", "%20");
							mLog = mLog.replaceAll("\t", "%20");
							Debug.i("scan.bcr", mLog);
							String url = "http://log.example/LogApi";
							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpRequest = new HttpPost(url);
							List<NameValuePair> params2 = new ArrayList<NameValuePair>();
							params2.add(new BasicNameValuePair("type", "1"));
							params2.add(new BasicNameValuePair("log", mLog));
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
								HttpResponse httpResponse = httpClient.execute(httpRequest);
								// Success requires both an HTTP 200 status and a body that is
								// exactly "true"; any other status or body returns false.
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									String result = EntityUtils.toString(httpResponse.getEntity());
									if (!"true".equals(result)) {
										return false;
									}
								} else {
									return false;
								}
								return true;
							} catch (IOException e) {
							} finally {
								// Runs on every exit path, including the early returns, so the
								// client's connections are always released.
								httpClient.getConnectionManager().shutdown();
							}
							// Reached only after an IOException, which is swallowed and reported
							// to the user as a failed upload.
							return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// The progress dialog is dismissed before the toast whatever the
							// result, so the screen is never left blocked.
							dismissDialog(DIALOG_ID_REPORT_LOG_ING);
							if (result) {
								Toast.makeText(AFeedback.this, R.string.about_log_upload_done, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(AFeedback.this, R.string.about_log_upload_failed, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}.execute();
				}
			});
			// The button does nothing extra; the dialog closes itself when it is pressed.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ID_REPORT_LOG_ING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle(R.string.dialog_tip);
			((ProgressDialog) dialog).setMessage(getString(R.string.about_log_uploading));
			((ProgressDialog) dialog).setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void initViews() {
		mContentTip = (TextView) findViewById(R.id.feedback_content_tip);
		mContent = (EditText) findViewById(R.id.feedback_content);
		mPhone = (EditText) findViewById(R.id.feedback_phone);
		mEmail = (EditText) findViewById(R.id.feedback_email);
		mCommit = (Button) findViewById(R.id.feedback_commit);
		mCancel = (Button) findViewById(R.id.feedback_cancel);
		mReportLog = (Button) findViewById(R.id.feedback_report_log);

		// The tip starts by showing the full 140, before any text has been typed.
		mContentTip.setText(getString(R.string.feedback_content_tip, maxLength));
		mContent.addTextChangedListener(mLsnTextChanged);
		mCommit.setOnClickListener(mLsnOnClick);
		mCancel.setOnClickListener(mLsnOnClick);
		mReportLog.setOnClickListener(mLsnOnClick);
	}

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (EventUtil.isDoubleClick()) {
				return;
			}

			String email;
			String phone;
			String content;
			switch (v.getId()) {
			case R.id.feedback_report_log:
				AFeedback.this.showDialog(DIALOG_ID_REPORT_LOG_ALERT);
				break;
			case R.id.feedback_commit:
				addAction(1088, null);
				// The checks run in the order email, phone, content, and the first empty field
				// shows its own toast and stops the submit.
				email = mEmail.getText().toString();
				if (email == null || "".equals(email)) {
					Toast.makeText(AFeedback.this, R.string.feedback_email_null, Toast.LENGTH_SHORT).show();
					return;
				}
				phone = mPhone.getText().toString();
				if (phone == null || "".equals(phone)) {
					Toast.makeText(AFeedback.this, R.string.feedback_phone_null, Toast.LENGTH_SHORT).show();
					return;
				}

				content = mContent.getText().toString();
				if (content == null || "".equals(content)) {
					Toast.makeText(AFeedback.this, R.string.feedback_content_null, Toast.LENGTH_SHORT).show();
					return;
				}

				// The minimum length is checked after the empty check, so a 9-character message is
				// rejected here while a 10-character one passes.
				if (content.length() < 10) {
					Toast.makeText(AFeedback.this, R.string.feedback_content_less_then, Toast.LENGTH_SHORT).show();
					return;
				}

				AsyncTask<String, String, Boolean> mTask = new AsyncTask<String, String, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showDialog(DIALOG_ID_FEEDBACK);
					}

					@Override
					protected Boolean doInBackground(String... params) {
						// The arguments arrive as email, phone, content, so the phone number is
						// sent in commitFeedback's title parameter.
						return commitFeedback(params[0], params[1], params[2]);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissDialog(DIALOG_ID_FEEDBACK);
						if (result) {
							// A successful send closes the screen; a failure leaves the typed text
							// in place for another try.
							finish();
						} else {
							Toast.makeText(AFeedback.this, R.string.feedback_commit_failed, Toast.LENGTH_SHORT).show();
						}
					}
				};
				mTask.execute(email, phone, content);
				break;
			case R.id.feedback_cancel:
				finish();
				break;
			}
		}
	};

	private TextWatcher mLsnTextChanged = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = s.length();
			// The count can go below zero: with 150 characters typed, the tip shows 140 - 150 =
			// -10.
			len = maxLength - len;
			mContentTip.setText(getString(R.string.feedback_content_tip, len));
		}
	};

	/**
	 * Posts the feedback as a signed form and returns true only when the response body begins with
	 * "<count>" and ends with "</count>". A protocol or I/O error is logged and gives false. The
	 * timestamp is sent as "t" and also goes into the signature, so the two values must come from
	 * the same tStr.
	 */
	private boolean commitFeedback(String emails, String title, String content) {
		String emailUrl = "http://mail.example:6068/SrvEmail?action=sendEmail";

		long mTimeStamp = new Date().getTime();
		String tStr = String.valueOf(mTimeStamp);
		// request signature: MD5 of address, timestamp and a shared salt
		String v = new MD5().getMD5ofStr(emails + tStr + "SIGN_SALT_PLACEHOLDER");

		HttpPost request = new HttpPost(emailUrl);
		HttpClient hc = new DefaultHttpClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("emails", emails));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("t", tStr));
		// The hex digest is upper-cased before it is sent, so the server receives the signature in
		// upper case.
		params.add(new BasicNameValuePair("v", v.toUpperCase()));
		// A fixed label identifying the sending app is sent as field "n".
		params.add(new BasicNameValuePair("n", "名片识别"));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse rsp = hc.execute(request);
			String responseStr = EntityUtils.toString(rsp.getEntity());
			if (responseStr.startsWith("<count>") && responseStr.endsWith("</count>")) {
				return true;
			}
		} catch (ClientProtocolException e) {
			Debug.e("commitFeedback", e);
		} catch (IOException e) {
			Debug.e("commitFeedback", e);
		} finally {
			// The connection manager is shut down whether the post succeeds, fails the body check,
			// or throws.
			hc.getConnectionManager().shutdown();
		}

		return false;
	}

}
