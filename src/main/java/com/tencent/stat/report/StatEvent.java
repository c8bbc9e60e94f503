/*
 * Base class for statistics events that are turned into JSON for reporting. The constructor
 * captures the creation time, configured app key, channel and version, lets non-empty values from
 * an optional StatSpecifyReportedInfo override them, and assigns the event index and the shared
 * device id. fillCommon writes these under short keys and then calls the subclass's fillExtra,
 * whose result it returns; toJsonString wraps that for callers.
 */
package com.tencent.stat.report;

import android.content.Context;

import com.tencent.mid.util.Util;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.UserInfoStore;
import com.tencent.stat.common.JsonUtil;
import com.tencent.stat.common.StatUtil;
import com.tencent.stat.common.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
  /**
   * Shared by every event in the process; once a valid id is held later constructors skip the
   * lookup, and "0" is stored when no local id exists.
   */
  protected static String mid = null;

  protected String appKey = null;
  protected Context context;

  protected int sequence;
  protected UserInfo telephonyInfo = null;
  protected long timestamp;
  protected int index;
  protected String customUserId = null;
  protected String installChannel = null;
  protected String appVersion = null;
  protected boolean important = false;
  private StatSpecifyReportedInfo specifyInfo = null;

  StatEvent(Context context, int sequence,
      StatSpecifyReportedInfo specifyInfo) {
    this.context = context;
    // Stored in seconds, not milliseconds, and written as "ts".
    this.timestamp = System.currentTimeMillis() / 1000L;
    this.sequence = sequence;
    this.installChannel = StatConfig.getInstallChannel(context);
    this.appVersion = StatUtil.getAppVersion(context);
    this.appKey = StatConfig.getAppKey(context);
    // Each override applies only when non-empty, so an info object with just a version keeps the
    // configured key and channel; important is copied as given.
    if (specifyInfo != null) {
      this.specifyInfo = specifyInfo;
      if (StatUtil.isNotEmpty(specifyInfo.getAppKey())) {
        this.appKey = specifyInfo.getAppKey();
      }
      if (StatUtil.isNotEmpty(specifyInfo.getInstallChannel())) {
        this.installChannel = specifyInfo.getInstallChannel();
      }
      if (StatUtil.isNotEmpty(specifyInfo.getVersion()))
      {
        this.appVersion = specifyInfo.getVersion();
      }
      this.important = specifyInfo.isImportant();
    }
    this.customUserId = StatConfig.getCustomUserId(context);
    this.telephonyInfo = UserInfoStore.getInstance(context).getUserInfo(context);
    // network detector events carry the negated event type as their index
    if (getEventType() != EventType.NETWORK_DETECTOR) {
      this.index = StatUtil.getNextEventIndex(context);
    } else {
      this.index = -EventType.NETWORK_DETECTOR.getValue();
    }
    if ((!Util.isMidValid(mid))) {
      mid = StatConfig.getLocalMidOnly(context);
      if (!StatUtil.isNotEmpty(mid)) {
        mid = "0";
      }
    }
  }

  public abstract EventType getEventType();

  public abstract boolean fillExtra(JSONObject json)
      throws JSONException;

  public boolean fillCommon(JSONObject json) {
    // i is the constant 1, used as the flag value written for "ia" and "impt" and as the network
    // type compared against.
    int i = 1;
    boolean result = false;
    try {
      JsonUtil.putString(json, "ky", this.appKey);
      json.put("et", getEventType().getValue());
      if (this.telephonyInfo != null) {
        json.put("ui", this.telephonyInfo.getUid());
        JsonUtil.putString(json, "mc", this.telephonyInfo.getMac());
        int userType = this.telephonyInfo.getUserType();
        json.put("ut", userType);
        if ((userType == 0) && (StatUtil.getNetworkType(this.context) == i)) {
          json.put("ia", i);
        }
      }
      JsonUtil.putString(json, "cui", this.customUserId);
      // Session environment events leave out "av" and "ch".
      if (getEventType() != EventType.SESSION_ENV) {
        JsonUtil.putString(json, "av", this.appVersion);
        JsonUtil.putString(json, "ch", this.installChannel);
      }
      if (this.important) {
        json.put("impt", i);
      }
      JsonUtil.putString(json, "mid", mid);
      json.put("idx", this.index);
      json.put("si", this.sequence);
      json.put("ts", this.timestamp);
      json.put("dts", StatUtil.getDeviceTimeInfo(this.context, false));
      // The return value is the subclass's; any exception from a put or from fillExtra is caught,
      // and false is returned with whatever keys were already written.
      boolean extraFilled = fillExtra(json);
      return extraFilled;
    } catch (Throwable t) {
    }
    return result;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public StatSpecifyReportedInfo getSpecifyInfo() {
    return this.specifyInfo;
  }

  public Context getContext() {
    return this.context;
  }

  public boolean isImportant() {
    return this.important;
  }

  /**
   * The JSON is produced even when fillCommon returns false, so it may hold only some of the keys;
   * "" results only if building it throws.
   */
  public String toJsonString() {
    try {
      JSONObject json = new JSONObject();
      fillCommon(json);
      return json.toString();
    } catch (Throwable t) {
    }
    return "";
  }
}
