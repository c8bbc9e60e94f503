/*
 * Keeps one shared sync session: the signed-in account, the server url, a Timer that runs a
 * MessageTask, and the contacts, SMS and schedule sync objects. init must succeed first, because
 * account and url are set there and the query methods read them. The query methods then send
 * HttpApi requests with the account's credentials. Any XML answer is prefixed with an XML
 * declaration and parsed with the SAX helper services.
 */
package com.ixletra.singlepim;

import android.content.Context;

import com.fenvatia.aipim.m.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SyncManager {
	
	public static final int APP_ID = 1010;
	
	public static final String USER_ACTION1 = "1";
	
	
	public static final String USER_ACTION11 = "11";
	public static final String USER_ACTION12 = "12";
	public static final String USER_ACTION13 = "13";
	public static final String USER_ACTION14 = "14";
	public static final String USER_ACTION15 = "15";
	public static final String USER_ACTION16 = "16";
	public static final String USER_ACTION17 = "17";
	public static final String USER_ACTION18 = "18";
	public static final String USER_ACTION19 = "19";
	
	public static final String USER_ACTION2 = "2";
	public static final String USER_ACTION3 = "3";
	


    /**
     * Put in front of each server answer before SAX parsing, so the parser gets a whole XML
     * document with a UTF-8 declaration.
     */
    private static final String XML_DECLARE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public static final String SERVER_SYNC_PORT = UrlUtil.AIPIM_URL;

	private SyncManager(){
	}
    private static SyncManager syncManager = null;
    /**
     * Synchronized so that two threads calling this for the first time still share one instance.
     */
    public static synchronized SyncManager getInstance(){
    	if(syncManager == null){
    		syncManager = new SyncManager();
    	}
    	return syncManager;
    }
    /**
     * Set by initAccount. A null value makes getBusinessInfo and getLikelyFriendsInfo return null
     * and makes deleteUser return -1.
     */
    private Account account = null;
    
    private Timer timer;
    /**
     * Set only by the five-argument init. Every HttpApi call below that takes a url is given this
     * value.
     */
    private String url = null;
    private ContactsSync contactsSync;
    private SmsSync smsSync;
    private ScheduleSync scheduleSync;
    private MessageListenerDistributor messageListenerDistributor;
    
	/**
	 * 初始化
	 * @param isDebug
	 * @param context
	 * @param account
	 * @param type
	 * @param delayTime   消息任务的执行周期
	 */
    public boolean init(boolean isDebug,Context context,Account account,String type,long delayTime) {
    	// Returns false, and starts nothing, when any argument is null or type is not one of "0"
    	// to "5" or "11". LogUtils.debug is still set once the null check passes.
    	boolean isSuccess = false;
		if(context!=null&&account!=null&&type!=null){
			LogUtils.debug = isDebug;
			if("0".equals(type)||
				"1".equals(type)||
				"2".equals(type)||
				"3".equals(type)||
				"4".equals(type)||
				"5".equals(type)||
				"11".equals(type)){
				// Must be set before setContentResolver and before the sync objects below, because
				// their constructors are given SyncOperater.mContext.
				SyncOperater.mContext = context;
				if (messageListenerDistributor == null) {
					messageListenerDistributor = new MessageListenerDistributor();
				}
				// The account is stored even if the native step below fails, so a false result can
				// still leave account set.
				initAccount(account,type);
				url = SERVER_SYNC_PORT;
				int isDebugInt = isDebug?1:0;
				// The first call into SyncOperater loads its native library. A missing library or
				// symbol shows up here as UnsatisfiedLinkError, and the method returns false
				// before any timer starts.
				try {
					SyncOperater.setContentResolver(isDebugInt);
				} catch (UnsatisfiedLinkError e1) {
					e1.printStackTrace();
					return isSuccess;
				}
				// Cancelling the old Timer stops a repeated init from leaving two MessageTasks
				// running.
				if(timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				messageTask = new MessageTask(messageListenerDistributor,this.account.getUsername(),this.account.getPassword(),url);
				// The first run is 10000 ms after scheduling, then every delayTime ms.
				// Timer.schedule rejects a delayTime of zero or less with
				// IllegalArgumentException. The task is given the username and password as they
				// are at this point.
				timer.schedule(messageTask, 10000, delayTime);		
				
				// Existing sync objects are kept and only given the new account, so anything
				// holding them through the getters sees the switch.
				if(contactsSync == null) {
					contactsSync = new ContactsSync(SyncOperater.mContext,account);
				} else {
					contactsSync.setAccount(account);
				}
				if(smsSync == null) {
					smsSync = new SmsSync(SyncOperater.mContext,account);
				} else {
					smsSync.setAccount(account);
				}
				if(scheduleSync == null) {
					scheduleSync = new ScheduleSync(SyncOperater.mContext,account);
				} else {
					scheduleSync.setAccount(account);
				}
				
				uploadUserLoginInfo(USER_ACTION1,"1","登录数");//登录同步通知

				//正常操作衣后可以进入登录通知
				loginInit();
				isSuccess = true;
			}
		}
		return isSuccess;
    }
    
	/**
	 * 初始化
	 * @param isDebug
	 * @param context
	 * @param account
	 * @param type
	 */
    public boolean init(boolean isDebug,Context context,Account account,String type) {
    	// A lighter set-up: same type and native checks, but no timer, no message distributor, no
    	// url and only the contacts sync object.
    	boolean isSuccess = false;
		if(context!=null&&account!=null&&type!=null){
			LogUtils.debug = isDebug;
			if("0".equals(type)||
				"1".equals(type)||
				"2".equals(type)||
				"3".equals(type)||
				"4".equals(type)||
				"5".equals(type)||
				"11".equals(type)){
				SyncOperater.mContext = context;
				initAccount(account,type);
				int isDebugInt = isDebug?1:0;
				try {
					SyncOperater.setContentResolver(isDebugInt);
				} catch (UnsatisfiedLinkError e1) {
					e1.printStackTrace();
					return isSuccess;
				}
				if(contactsSync == null) {
					contactsSync = new ContactsSync(SyncOperater.mContext,account);
				} else {
					contactsSync.setAccount(account);
				}
				isSuccess = true;
			}
		}
		return isSuccess;
    }
    /**
     * 初始化账户
     * @param account
     * @param type
     */
    private void initAccount(Account account,String type){
		// Passes the sync type and account to an AccountManager; this class also keeps the account
		// for its own requests.
		AccountManager am = new AccountManager();
		//初始化并存储帐号
		this.account = account;
    	am.setSyncType(type);
		am.setAccount(this.account);
    }

    public void uploadUserLoginInfo(final String userAction,final String num,final String desc) {
    }

	public ContactsSync getContactsSync() {
		return contactsSync;
	}


	public SmsSync getSmsSync() {
		return smsSync;
	}


	public ScheduleSync getScheduleSync() {
		return scheduleSync;
	}



	/**
	 * Created on demand, so this getter and init share the same distributor, which init also hands
	 * to MessageTask.
	 */
	public MessageListenerDistributor getMessageListenerDistributor() {
		if (messageListenerDistributor == null) {
			messageListenerDistributor = new MessageListenerDistributor();
		}
		return messageListenerDistributor;
	}
	
	/**
	 * 注册帐号
	 * @param userName
	 * @param password
	 * @param mobilePhone
	 * @param email
	 * @param serverSyncAddressSimple
	 * @param userNick
	 * @return  服务器返回的结果码，失败时为-1
	 */
	public int registerAccount(String userName,String password,String mobilePhone,
			String email,String serverSyncAddressSimple,String userNick) {
		// Returns -1 when serverSyncAddressSimple is empty, when the request throws, or when the
		// answer is not an integer. Otherwise it returns the server's code.
		int isSuccess = -1;
		if(!StringUtil.isEmpty(serverSyncAddressSimple)){
			try {
				// The request goes to SERVER_SYNC_PORT; serverSyncAddressSimple is only tested for
				// emptiness.
				String reultCode = HttpApi.registerUser(userName, password, mobilePhone, email, "1", SERVER_SYNC_PORT, userNick);
				try {
					// A null or non-numeric answer throws NumberFormatException here, and the
					// result becomes -1.
					isSuccess = Integer.valueOf(reultCode);
				} catch (Exception e) {
					isSuccess = -1;
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	
	public List<BusinessInfo> getBusinessInfo(String mPhone) throws Exception {
		List<BusinessInfo> businessInfos = null;
		// Returns null without any request when there is no account or mPhone is empty. Otherwise
		// it returns a list, possibly empty, holding the results of both queries.
		if(account != null && !StringUtil.isEmpty(mPhone)) {
			// Strips separators, for example "138-0000 1111" becomes "13800001111". Numbers stay
			// joined by "|" for the first query.
			mPhone = mPhone.replaceAll(" ", "");
			mPhone = mPhone.replaceAll("-", "");
			businessInfos = new ArrayList<BusinessInfo>();
			String tempResult = HttpApi.queryTianZhouBusiness(mPhone);
			// A blank answer or one without "<body>" is thrown as an Exception whose message is
			// the raw answer.
			if (StringUtil.isEmpty(tempResult) || !tempResult.contains("<body>")) {
				throw new Exception(tempResult);
			}
			String resultXml = XML_DECLARE + tempResult;
			List<BusinessInfo> temp = SaxBusinessInfoService.getBusinessInfos(new ByteArrayInputStream(resultXml.getBytes()));
			if(temp != null && temp.size() > 0) {
				businessInfos.addAll(temp);
			}
			// The second query wants commas, so "a|b" becomes "a,b". The replacement string is an
			// escaped literal comma.
			String allPhones = mPhone.replaceAll("\\|","\\,");
			tempResult = HttpApi.checkPimUser(account.getUsername(), account.getPassword(), allPhones,url);
			// The second answer must contain "<data>", otherwise it is thrown like the first one.
			if (StringUtil.isEmpty(tempResult) || !tempResult.contains("<data>")) {
				throw new Exception(tempResult);
			}
			resultXml = XML_DECLARE + tempResult;
			temp = SaxBusinessInfoService.getBusinessInfos(new ByteArrayInputStream(resultXml.getBytes()));
			if(temp != null && temp.size() > 0) {
				businessInfos.addAll(temp);
			}
		}
		return businessInfos;
	}


	public List<MaybePeopleInfo> getLikelyFriendsInfo(String userPhone) throws Exception {
		List<MaybePeopleInfo> likelyFriendList = null;
		// Without an account the method returns null and makes no request.
		if(account == null) {
			//not login
		} else {
			uploadUserLoginInfo(SyncManager.USER_ACTION18,"1","智能匹配使用频率");
			// An empty phone falls back to the account username, so the query is for the signed-in
			// user.
			if(StringUtil.isEmpty(userPhone)) {
				userPhone = account.getUsername();
			}
			String tempResult = HttpApi.queryLikelyFriend(account.getUsername(), account.getPassword(), userPhone , url);
			// A blank answer or one without "<data>" is thrown with the raw answer as its message.
			if (StringUtil.isEmpty(tempResult) || !tempResult.contains("<data>")) {
				throw new Exception(tempResult);
			}
			String resultXml = XML_DECLARE + tempResult;
			likelyFriendList = SaxLikelyFriendService.getLikelyFriend(new ByteArrayInputStream(resultXml.getBytes()));
		}
		return likelyFriendList;
	}


	/**
	 * Returns -1 without a request when no account is set. Otherwise it returns
	 * HttpApi.deleteUser's result.
	 */
	public int deleteUser(String userName, String pws,String targetPhone) {
		if(account == null) {
			return -1;
		} else {
			// Arguments that StringUtil.isEmpty reports empty are sent as "".
			if(StringUtil.isEmpty(userName)) {
				userName = "";
			}
			if(StringUtil.isEmpty(pws)) {
				pws = "";
			}
			if(StringUtil.isEmpty(targetPhone)) {
				targetPhone = "";
			}
			return HttpApi.deleteUser(userName, pws, targetPhone, "1", url);
		}
	}
	
	private MessageTask messageTask;
	
	/**
	 * 登陆连接初始化
	 */
	private void loginInit(){
		// Runs on its own thread so that init does not block on the network. Failures are only
		// printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The password is sent as an upper-case MD5 hash, not in plain text.
					if(account!=null)
					HttpApi.loginInit(account.getUsername(), MD5.getMD5ToUpperCase(account.getPassword()), url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
