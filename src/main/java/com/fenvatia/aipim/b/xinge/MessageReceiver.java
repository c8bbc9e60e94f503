/*
 * Receives callbacks from the XG push SDK. Registration, tag, unregistration and click results are
 * only logged, while a pass-through text message drives a notification. onTextMessage parses the
 * message content as JSON and hands its logoUrl to loadWebLogo, which downloads the image on a
 * background thread. Only if a bitmap arrives does dealCommand run, back on the main thread: it
 * picks the localized title and content, shows the notification through XinGeUtil and saves an
 * XGNotification record. The random UUID given to both the shown notification and the saved record
 * is what NotificationListenerReceiver later uses to find that record.
 */
package com.fenvatia.aipim.b.xinge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;
import com.fenvatia.aipim.m.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送消息接收器
 * 收到透传消息后载入logo，显示通知并保存到数据库
 */
public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";

    /**
     * Shown-notification results are ignored.
     */
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Any other action type leaves text empty, so only the custom value line carries
        // information.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // customContent is expected to be a JSON object. A "key" entry is logged, and malformed
        // JSON is only printed, not rethrown.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag,
                            "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Success and failure are both only logged; nothing is stored here.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag,
                            "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);

        // The content must be a JSON object with a logoUrl string. If that string is missing or
        // the content is not JSON, the JSONException is logged and no notification appears.
        String jsonStr = message.getContent().trim();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String logoURL = jsonObj.getString("logoUrl").trim();

            //先载入logo,载入成功后再显示通知
            loadWebLogo(logoURL, context, jsonObj);
        } catch (JSONException e) {
            Log.e(LogTag, e.getMessage());
            e.printStackTrace();
        }
    }

    private void dealCommand(JSONObject jsonObj, Context context, String logoUrl, Bitmap logoBitmap) {

        // The same UUID goes to the shown notification and to the saved record, linking a later
        // click back to this record.
        String uuid = UUID.randomUUID().toString();

        String curLan = SystemUtil.getCurrentSystemLanguage().trim();
        JSONArray titleAndContent = null;

        // The message holds one array per language code. The system language's array is tried
        // first, then "default"; if neither exists, nothing is shown or saved.
        try {
            //尝试用系统语言
            titleAndContent = jsonObj.getJSONArray(curLan);
        } catch (JSONException e) {
            try {
                //尝试用默认语言
                titleAndContent = jsonObj.getJSONArray("default");
            } catch (JSONException e1) {
                //无法分析 不加载
                Log.e(LogTag, "解析json出错");
                e1.printStackTrace();
                return;
            }
        }

        try {
            String command = jsonObj.getString("command");
            // Only the first element of the chosen array is read, for the title and content and,
            // for URL commands, httpUrl.
            String title = titleAndContent.getJSONObject(0).getString("title");
            String content = titleAndContent.getJSONObject(0).getString("content");
            // The notification id is a random number from 0 to 9999.
            NotificationBarInfo notificationBarInfo = new NotificationBarInfo(new Random().nextInt(10000), title, title, content, logoUrl);
            notificationBarInfo.setUuid(uuid);
            notificationBarInfo.setCommand(command);
            XinGeUtil.showNotification(context, notificationBarInfo, logoBitmap);

            XGNotification notific = new XGNotification();
            notific.setTitle(title);
            notific.setContent(content);
            notific.setUuid(uuid);
            // Market commands store packageName in the activity field with action type 4. URL
            // commands store the language-specific httpUrl with type 5. Any other command saves
            // the record with neither set.
            if (command.equals("command_open_market")) {
                //打开市场
                String packageName = jsonObj.getString("packageName");
                notific.setActivity(packageName);
                notific.setNotificationActionType(4);
            } else if (command.equals("command_open_url")) {
                //打开网址
                String url = titleAndContent.getJSONObject(0).getString("httpUrl");
                notific.setActivity(url);
                notific.setNotificationActionType(5);
            }

            // Two timestamps are kept: update_time as local text in yyyy-MM-dd HH:mm:ss form, and
            // generate_time as epoch milliseconds.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String nowTime = formatter.format(calendar.getTime());
            notific.setUpdate_time(nowTime);
            notific.setGenerate_time(System.currentTimeMillis());
            NotificationController.getInstance(context).save(notific);

        } catch (JSONException e) {
            Log.e(LogTag, "解析json出错");
            e.printStackTrace();
        }
    }

    private void loadWebLogo(String logoUrl, Context context, JSONObject jsonObj) {
        // A null or empty logoUrl skips loading entirely, so a message without a logo never
        // produces a notification.
        if (!TextUtils.isEmpty(logoUrl)) {
            new AsyncTask<Object, Object, Object>() {
                // Both fields are written in doInBackground and read in onPostExecute, which
                // AsyncTask runs on the main thread after the background work.
                Bitmap logoBitmap;
                boolean isDone = false;

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        logoBitmap = ImageUtil.getImage(logoUrl);
                        isDone = true;
                    } catch (Exception e) {
                        isDone = false;
                        Log.e(LogTag, "载入logo出错");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    //如果载入logo无效或者失败 就不加载
                    if (isDone && logoBitmap != null) {
                        dealCommand(jsonObj, context, logoUrl, logoBitmap);
                    }
                }
            }.execute();
        }
    }
}
