/*
 * Shows an About screen whose tappable rows open help, feedback, a share sheet and store pages,
 * and start background jobs that check for updates, download an APK, or upload a log. The field
 * mThreadId tells the shared run() which job to do. Each click or dialog button sets it and then
 * starts a new Thread on this activity, and run() resets it before working. Results come back
 * through mHandler, which dismisses the progress dialog and shows the upgrade prompt or a toast.
 * The download reports its state by broadcasting one reused intent many times, and dialogs are
 * built lazily by onCreateDialog from the DIALOG_ID constants.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.LogCollector;
import com.fenvatia.android.bcr.other.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import scan.bcr.ch.R;

/**
 * Implements Runnable so each background job can be started as new Thread(this), all sharing the
 * single run() method.
 */
public class AAbout extends BaseActivity implements Runnable {

    /**
     * These values also serve as the Message.what codes that run() posts to mHandler, so the
     * CHECK_UPDATE and REPORT_LOG values must stay distinct.
     */
    private static final int THREAD_ID_NONE = 0;
    private static final int THREAD_ID_CHECK_UPDATE = 0x01;
    private static final int THREAD_ID_UPGRADE = 0x02;
    private static final int THREAD_ID_REPORT_LOG = 0x03;

    /**
     * Ids passed to showDialog and dismissDialog; onCreateDialog maps each one to its dialog.
     */
    private static final int DIALOG_ID_CHECK_UPDATE = 0x01;
    private static final int DIALOG_ID_UPGRADE = 0x02;
    private static final int DIALOG_ID_REPORT_LOG_ALERT = 0x03;
    private static final int DIALOG_ID_REPORT_LOG_ING = 0x04;

    private TextView mIntroduction;
    private TextView mRate;
    private TextView mFeedback;
    private TextView mRecommend;
    private TextView mUpgrade;
    private TextView mVersion;
    private TextView mApp1;
    private TextView mApp2;
    private TextView mApp3;
    private TextView mApp4;
    private TextView mApp5;

    /**
     * run() reads this once in its switch and clears it at the start of the chosen branch, so a
     * started thread performs one job; THREAD_ID_NONE makes run() do nothing.
     */
    private int mThreadId = THREAD_ID_NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_about);
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ID_CHECK_UPDATE:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.about_dialog_check_update));
                pd.setCancelable(false);
                break;
            case DIALOG_ID_UPGRADE:
                AlertDialog.Builder upgrade = new AlertDialog.Builder(this);
                upgrade.setTitle(R.string.about_dialog_upgrade_title);
                upgrade.setMessage("更新内容。。。。");
                // Confirming starts the download job on a new thread; the dialog closes by itself
                // after the click.
                upgrade.setPositiveButton(R.string.about_dialog_upgrade_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mThreadId = THREAD_ID_UPGRADE;
                                new Thread(AAbout.this).start();
                            }
                        });
                // The empty listener means the button only closes the dialog.
                upgrade.setNegativeButton(R.string.about_dialog_upgrade_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog = upgrade.create();
                break;
            case DIALOG_ID_REPORT_LOG_ALERT:
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
                dialog1.setIcon(android.R.drawable.ic_dialog_alert);
                dialog1.setTitle(R.string.about_dialog_log_title);
                dialog1.setMessage(R.string.about_dialog_log_msg);
                // The uploading dialog is shown before the thread starts; run() dismisses it in
                // its finally block whatever the upload outcome.
                dialog1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialog(DIALOG_ID_REPORT_LOG_ING);
                        mThreadId = THREAD_ID_REPORT_LOG;
                        new Thread(AAbout.this).start();
                    }
                });
                dialog1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = dialog1.create();
                break;
            case DIALOG_ID_REPORT_LOG_ING:
                ProgressDialog pd1 = new ProgressDialog(this);
                dialog = pd1;
                pd1.setTitle(R.string.dialog_tip);
                pd1.setMessage(getString(R.string.about_log_uploading));
                pd1.setCancelable(false);
                break;
            // Ids not handled here are passed to the superclass.
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Looks up the rows, routes taps on every row except the version text through one listener,
     * and fills in the version line.
     */
    private void initViews() {
        mIntroduction = (TextView) findViewById(R.id.about_introduction);
        mRate = (TextView) findViewById(R.id.about_rate);
        mFeedback = (TextView) findViewById(R.id.about_feedback);
        mRecommend = (TextView) findViewById(R.id.about_recommend);
        mUpgrade = (TextView) findViewById(R.id.about_upgrade);
        mVersion = (TextView) findViewById(R.id.about_version);

        mApp1 = (TextView) findViewById(R.id.about_app_1);
        mApp2 = (TextView) findViewById(R.id.about_app_2);
        mApp3 = (TextView) findViewById(R.id.about_app_3);
        mApp4 = (TextView) findViewById(R.id.about_app_4);
        mApp5 = (TextView) findViewById(R.id.about_app_5);

        mIntroduction.setOnClickListener(mLsnOnClick);
        mRate.setOnClickListener(mLsnOnClick);
        mFeedback.setOnClickListener(mLsnOnClick);
        mRecommend.setOnClickListener(mLsnOnClick);
        mUpgrade.setOnClickListener(mLsnOnClick);
        mApp1.setOnClickListener(mLsnOnClick);
        mApp2.setOnClickListener(mLsnOnClick);
        mApp3.setOnClickListener(mLsnOnClick);
        mApp4.setOnClickListener(mLsnOnClick);
        mApp5.setOnClickListener(mLsnOnClick);

        // If the package lookup fails, the version string is formatted with an empty name, so the
        // label still appears.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            mVersion.setText(getString(R.string.about_version, ""));
        }
    }

    /**
     * A single listener for all rows, chosen by view id. Every branch except the fifth app row
     * also records an action number through addAction.
     */
    private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_introduction:
                    Intent aIntroduction = new Intent(AAbout.this, AHelp.class);
                    startActivity(aIntroduction);
                    addAction(1079, null);
                    break;

                // The intent is pinned to the market app package, so without that app
                // startActivity throws ActivityNotFoundException and a toast is shown instead; the
                // action is recorded in both cases.
                case R.id.about_rate:
                    try {
                        Intent aRate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + getPackageName()));
                        aRate.setPackage("com.android.vending");
                        startActivity(aRate);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market_can_not_rate,
                                Toast.LENGTH_SHORT).show();
                    }
                    addAction(1080, null);
                    break;

                case R.id.about_feedback:
                    Intent aFeedback = new Intent(AAbout.this, AFeedback.class);
                    startActivity(aFeedback);
                    addAction(1081, null);
                    break;

                case R.id.about_recommend:
                    // Hands plain text to any app that accepts ACTION_SEND; the text comes from a
                    // string resource.
                    Intent aRecommend = new Intent(Intent.ACTION_SEND);
                    aRecommend.setType("text/plain");
                    aRecommend.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.about_recommend_content));
                    startActivity(aRecommend);
                    addAction(1082, null);
                    break;

                case R.id.about_upgrade:
                    // The progress dialog is shown before the thread starts; the handler dismisses
                    // it when the check result arrives.
                    showDialog(DIALOG_ID_CHECK_UPDATE);
                    mThreadId = THREAD_ID_CHECK_UPDATE;
                    new Thread(AAbout.this).start();

                    addAction(1083, null);
                    break;

                case R.id.about_app_1:
                    // Each app row opens a market details page by package id; if no app can handle
                    // it, a toast is shown.
                    try {
                        Intent aApp = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=cn.fenvatia.cclauncher"));
                        startActivity(aApp);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market,
                                Toast.LENGTH_SHORT).show();
                    }
                    addAction(1084, null);
                    break;
                case R.id.about_app_2:
                    try {
                        Intent aApp = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.ixletra.android.society"));
                        startActivity(aApp);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market,
                                Toast.LENGTH_SHORT).show();
                    }
                    addAction(1085, null);
                    break;
                case R.id.about_app_3:
                    try {
                        Intent aApp = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=scan.bcr.ch"));
                        startActivity(aApp);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market,
                                Toast.LENGTH_SHORT).show();
                    }
                    addAction(1086, null);
                    break;
                case R.id.about_app_4:
                    try {
                        Intent aApp = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=hotcard.doc.reader"));
                        startActivity(aApp);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market,
                                Toast.LENGTH_SHORT).show();
                    }
                    addAction(1087, null);
                    break;
                case R.id.about_app_5:
                    try {
                        Intent aApp = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=hotcard.net"));
                        startActivity(aApp);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AAbout.this, R.string.about_no_install_market,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Created as a field of the activity, so it handles messages on the UI thread; dialog and
     * toast calls for worker results happen here. msg.what is the job's THREAD_ID, and for the
     * update check arg1 equal to 1 means an update is available.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THREAD_ID_CHECK_UPDATE:
                    dismissDialog(DIALOG_ID_CHECK_UPDATE);
                    if (msg.arg1 == 1) {
                        showDialog(DIALOG_ID_UPGRADE);
                    } else {
                        Toast.makeText(AAbout.this, R.string.about_upgrade_latest_version, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                // run() posts this code only when the upload fails, so this case always shows the
                // failure toast.
                case THREAD_ID_REPORT_LOG:
                    Toast.makeText(AAbout.this, R.string.about_log_upload_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reads the package name and signatures from the downloaded APK without installing it. Returns
     * true only when the package name equals this app's and the signature arrays are equal element
     * by element, in the same order. A missing archive, no signatures, or a different package
     * returns false.
     */
    private boolean isSignedLikeInstalled(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && Arrays.equals(archive.signatures, own);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void run() {
        switch (mThreadId) {
            case THREAD_ID_CHECK_UPDATE:
                mThreadId = THREAD_ID_NONE;
                
                // arg1 carries the boolean result as 1 or 0 for the handler to read.
                Message checkUpdateMsg = new Message();
                checkUpdateMsg.what = THREAD_ID_CHECK_UPDATE;
                if (UpdateManager.checkUpdate(this)) {
                    checkUpdateMsg.arg1 = 1;
                } else {
                    checkUpdateMsg.arg1 = 0;
                }
                mHandler.sendMessage(checkUpdateMsg);
                break;

            case THREAD_ID_UPGRADE:
                mThreadId = THREAD_ID_NONE;
                // The target file sits in the app cache dir and is named after the package, as
                // <package>.apk; the download URL uses the same name.
                File outFile = new File(getCacheDir(), getPackageName() + ".apk");
                String downUrl = "http://www.server.example/publicfiles/" + getPackageName()
                        + ".apk";
                // One intent is reused for every broadcast and gains extras over time. Receivers
                // always get apkPath, appName, packageName and id, then progress and max as they
                // are added, and exit when the job stops on failure.
                Intent notify = new Intent();
                notify.setAction("com.fenvatia.android.bcr.ch.UPGRADE_DOWNLOAD");
                notify.putExtra("apkPath", outFile.getPath());
                notify.putExtra("appName", getString(R.string.app_name));
                notify.putExtra("packageName", getPackageName());
                notify.putExtra("id", 1001);

                // This first broadcast, sent before connecting, announces the download.
                sendBroadcast(notify);
                
                try {
                    URL url = new URL(downUrl);
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    String contentLength = httpConnection.getHeaderField("content-Length");
                    // apkSize stays 0 when the Content-Length header is missing or empty.
                    int apkSize = 0;
                    if (null != contentLength && contentLength.length() != 0) {
                        apkSize = Integer.valueOf(contentLength);
                    }

                    Debug.println("apkSize = " + apkSize);

                    // The max extra goes out with the next broadcast, which is the first progress
                    // update.
                    notify.putExtra("max", apkSize);

                    InputStream is = httpConnection.getInputStream();
                    
                    int respondCode = httpConnection.getResponseCode();

                    Debug.println("respondCode = " + respondCode);

                    FileOutputStream fos = new FileOutputStream(outFile);
                    // Copies in chunks of 10240 bytes. progress is the running byte count, so
                    // after three full reads it is 30720, and each chunk sends one broadcast.
                    byte[] buffer = new byte[1024 * 10];
                    int length;
                    int progress = 0;
                    while (-1 != (length = is.read(buffer))) {
                        fos.write(buffer, 0, length);
                        
                        progress += length;
                        
                        Debug.println("progress = " + progress);
                        
                        notify.putExtra("progress", progress);
                        sendBroadcast(notify);
                    }
                    is.close();
                    fos.close();

                    // The signature is checked after both streams are closed. On a mismatch the
                    // file is deleted and an exit broadcast ends the job before chmod runs.
                    if (!isSignedLikeInstalled(outFile)) {
                        Debug.println("upgrade: signature mismatch");
                        outFile.delete();
                        notify.putExtra("exit", true);
                        sendBroadcast(notify);
                        break;
                    }

                    // make the downloaded apk in the cache dir readable for other apps
                    Process p = Runtime.getRuntime().exec("chmod 604 " + outFile.getPath());
                    // waitFor blocks until chmod finishes; an interrupt lands in the
                    // InterruptedException branch.
                    p.waitFor();

                } catch (MalformedURLException e) {
                    // Each failure branch logs the exception and broadcasts the same intent with
                    // exit set to true.
                    Debug.e("upgrade", e);
                    notify.putExtra("exit", true);
                    sendBroadcast(notify);
                } catch (IOException e) {
                    Debug.e("upgrade", e);
                    notify.putExtra("exit", true);
                    sendBroadcast(notify);
                } catch (InterruptedException e) {
                    Debug.e("upgrade", e);
                    notify.putExtra("exit", true);
                    sendBroadcast(notify);
                }
                break;

            case THREAD_ID_REPORT_LOG:
                mThreadId = THREAD_ID_NONE;
                String log = LogCollector.getReportLog(this);
                // Before posting, tabs are removed and spaces and newlines become %20, so "a b\nc"
                // becomes "a%20b%20c". Form encoding then turns each % into %25, so a space is
                // sent as %2520.
                log = log.replaceAll("\t", "");
                log = log.replaceAll(" ", "%20");
                log = log.replaceAll("\n", "%20");
                log = log.replaceAll("\t", "%20");
                Debug.i("scan.bcr", log);
                String uri = "http://www.server.example/LogApi";
                HttpPost httpRequest = new HttpPost(uri);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The body is a UTF-8 form with the fields type=1 and log.
                params.add(new BasicNameValuePair("type", "1"));
                params.add(new BasicNameValuePair("log", log));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // Success means status 200 and a body that is exactly "true". Any other body
                    // on a 200, or an IOException, posts the failure message; other status codes
                    // post nothing.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(httpResponse.getEntity());
                        if (!"true".equals(strResult)) {
                            mHandler.sendEmptyMessage(THREAD_ID_REPORT_LOG);
                        }
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(THREAD_ID_REPORT_LOG);
                } finally {
                    // Runs on both success and failure paths: it shuts down the client's
                    // connections and dismisses the uploading dialog.
                    httpClient.getConnectionManager().shutdown();
                    dismissDialog(DIALOG_ID_REPORT_LOG_ING);
                }
                break;
        }
    }
}
