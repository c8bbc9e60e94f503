package com.ixletra.singlepim;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsSync {

    // 服务器繁忙
    public final static int RESULT_SERVER_BUSY = -117;

    // 服务器保存失败
    public final static int RESULT_SERVER_SAVE_FAIL = -111;

    // 帐号或密码错误 或电话号码无效
    public final static int RESULT_PHONE_OR_PASSWORD_ERROR = -118;
    // 备份ID 不存在 无法恢复
    public final static int RESULT__BACKUPID_NOT_EXIST = -112;
    // 用户信息错误
    public final static int RESULT_USERINFO_ERROR = -100;
    // 超时
    public final static int RESULT_TIMER_OUT = -98;
    // 上传失败
    public final static int RESULT_UPLOAD_FAIL = -101;
    // 没有备份数据
    public final static int RESULT_NOT_BACKUPINFO = -113;
    // md5 校验错误
    public final static int RESULT_MD5_ERROR = -99;
    // 成功
    public final static int RESULT_OK = 1;
    // 失败
    public final static int RESULT_FAIL = -2;

    /** 每包上传条数 **/
    private static final int UPLOAD_SMS_MAX_COUNT = 50;

    private SmsProvider smsProvider;
    private String url;
    private Account account;
    private int errorCode;
    private Context context;

    public SmsSync(Context context, Account account) {
        this.smsProvider = new SmsProvider(context.getContentResolver());
        this.account = account;
        this.url = SyncManager.SERVER_SYNC_PORT;
        this.context = context;
    }

    public void setAccount(Account account) {
        this.account = account;
        this.url = SyncManager.SERVER_SYNC_PORT;
    }

    public int backup() {
        int errCode = RESULT_FAIL;
        try {
            SyncManager.getInstance().uploadUserLoginInfo("14", "1",
                    "\u77ed\u4fe1\u5907\u4efd\u4f7f\u7528\u9891\u7387");
            List<Sms> smslist = this.smsProvider.queryAllMsg();
            if (smslist == null || smslist.size() == 0)
                return RESULT_NOT_BACKUPINFO;
            int sendCount = smslist.size() % UPLOAD_SMS_MAX_COUNT == 0 ? smslist.size() / UPLOAD_SMS_MAX_COUNT : smslist.size()
                    / UPLOAD_SMS_MAX_COUNT + 1;
            String istrXml = null, backupId = null;
            Pattern istrXMLPattern = Pattern.compile("^.*<backupid>(.*)</backupid>.*$");
            Matcher istrXMLMatcher = null;
            for (int count = 0; count < sendCount; count++) {
                List<Sms> tempList = null;
                tempList = smslist.subList(count * UPLOAD_SMS_MAX_COUNT, (count + 1 == sendCount) ? smslist.size() : (count + 1)
                        * UPLOAD_SMS_MAX_COUNT);
                try {
                    istrXml = HttpApi.backupSms(tempList, backupId, account.getUsername(), account.getPassword(), url);
                    if (istrXml.contains("<data>")) {
                        if ((istrXMLMatcher = istrXMLPattern.matcher(istrXml)).matches()) {
                            backupId = istrXMLMatcher.group(1);
                        } else {
                            return RESULT_FAIL;
                        }
                    } else {
                        return Integer.valueOf(istrXml);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return RESULT_FAIL;
                }
            }
            errCode = RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errCode;
    }

    public int recover(final int backupId) {
        String lastkey = null;
        boolean isSmsDel = false;
        try {
            SyncManager.getInstance().uploadUserLoginInfo("15", "1",
                    "\u77ed\u4fe1\u6062\u590d\u4f7f\u7528\u9891\u7387");
            Pattern lastKeyPattern = Pattern.compile("^.*<lastKey>(.*)</lastKey>.*$", Pattern.DOTALL);
            Pattern afterLastKeyPattern = Pattern.compile("^.*</lastKey>(.*)$", Pattern.DOTALL);
            Matcher matcher = null;
            final Map<String, Sms> smsAddress = new HashMap<String, Sms>();
            final Map<String, Long> threadMap = new HashMap<String, Long>();
            do {
                final String temp = HttpApi.restoreSms(backupId, lastkey, account.getUsername(), account.getPassword(), url);
                if ((StringUtil.isEmpty(temp) || temp.contains("<data>")) == false) {
                    return Integer.valueOf(temp); // 比方说错误码
                }
                matcher = lastKeyPattern.matcher(temp);
                if (!matcher.matches())
                    return RESULT_FAIL;
                lastkey = matcher.group(1);
                matcher = afterLastKeyPattern.matcher(temp);
                if (!matcher.matches())
                    return RESULT_FAIL;
                final String stxml = matcher.group(1);
                List<Sms> smss = SaxSmsService.getSms("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>" + stxml);
                if (smss == null)
                    break;
                // 删除短信
                if (isSmsDel == false) {
                    this.smsProvider.delMsg();
                    isSmsDel = true;
                }
                final List<Sms> sms = smss;

                synchronized (SyncOperater.class) {
                    SyncOperater.asynchronous_operater_contacts_Count++;
                }

                SyncOperater.threadPoolExecutor.execute(new Runnable() {

                    public void run() {
                        if (sms.size() > 0) {
                            for (int i = 0; i < sms.size(); i++) {
                                Sms tempSms = sms.get(i);
                                if (StringUtil.isEmpty(tempSms.address)) {
                                    Log.w("number is null", "!!!");
                                    sms.remove(i);
                                    i--;
                                    continue;
                                }
                                if (threadMap.containsKey(tempSms.address) == false) {
                                    Log.w("sms address", tempSms.address);
                                    threadMap.put(tempSms.address, smsProvider.querySmsThreadIdByAddress(getAddress(tempSms)));
                                }
                                tempSms.threadId = threadMap.get(tempSms.address);
                                if (smsAddress.containsKey(tempSms.address) == false) {
                                    smsAddress.put(tempSms.address, tempSms);
                                }
                            }
                            smsProvider.addMsgHaveThreadId(sms);
                        }
                        synchronized (SyncOperater.class) {
                            SyncOperater.asynchronous_operater_contacts_Count--;
                        }
                    }
                });

                while (SyncOperater.asynchronous_operater_contacts_Count > 1) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ;
                }
            } while (Integer.valueOf(lastkey) != -1);

            while (SyncOperater.asynchronous_operater_contacts_Count != 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (Sms sms : smsAddress.values()) {
                smsProvider.fastAddMsgAndDel(sms);
            }

            return RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_FAIL;
        }
    }

    private List<String> getAddress(Sms sms) {
        List<String> addressList = new ArrayList<String>();
        for (String address : sms.address.split(",")) {
            addressList.add(address);
        }

        return addressList;
    }

    public List<BackupInfo> getBackupLog() {
        List<BackupInfo> list = null;
        String istrXml;
        errorCode = RESULT_FAIL;
        istrXml = HttpApi.getBackupList(account.getUsername(), account.getPassword(), url);
        try {
            if (istrXml.contains("<data>") == false) {
                errorCode = Integer.valueOf(istrXml);
                return null;
            }
            istrXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + istrXml;
            ByteArrayInputStream in = new ByteArrayInputStream(istrXml.getBytes());
            list = SaxBackupInfoService.getBackupInfos(in);
            errorCode = RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
