/*
 * Runs one HTTP exchange through HttpRequests and returns the response body, or null when the
 * request does not end with result 0. The status is passed back through strs, and the time spent
 * is added to the net time in SyncOperater.returnData.
 */
package com.ixletra.singlepim;

import java.util.HashMap;
import java.util.Map;

public class HttpAdapter {
	private static final String tag="HTTP";
	public byte[] doHttpMethod(String urlPath, byte[] sendBody,
			String sendBodyLen, String[] cparams, String[] strs) {
		LogUtils.printWithSystemOut("Java doHttpMethod");
		LogUtils.printWithSystemOut("urlPath:"+urlPath+"\n sendBody:"+sendBody+"\n sendBodyLen:"+sendBodyLen);
		for(int i = 0;i < cparams.length;i++){
			if(cparams[i] != null){
				LogUtils.printWithSystemOut(i +"  :  "+cparams[i]);
			}
		}
		Map<String,String> params = new HashMap<String, String>();
		// cparams is a flat list of name and value pairs; a null name skips its pair, and a
		// non-null name must have a slot after it.
		for(int i = 0;i < cparams.length;i+=2){
			if(cparams[i] != null){
				params.put(cparams[i], cparams[i+1]);
			}
		}
		HttpRequests httpRequests = new HttpRequests(urlPath, sendBody, sendBodyLen, params);
		int dohttp_result = -1;	
		long start = System.currentTimeMillis();	
		try {
			dohttp_result = httpRequests.doHttpMethod();			
		} catch (Exception e) {
			LogUtils.printWithLogCat(tag, "doHttpMethod Exception");
			e.printStackTrace();
		}
		 SyncReturnData returnData = SyncOperater.returnData;
			// The elapsed time is added whether or not the request succeeded.
			returnData.setNetTime((returnData.getNetTime() + System.currentTimeMillis() -start));
		byte[] recvData = null;	
		if(dohttp_result != 0){
			// strs needs at least three slots: body length, response code and new URL; a failure
			// reports code 500 with an empty length and URL.
			strs[0] = "";
			strs[1] = "500";
			strs[2] = "";						
		}else
		{
			LogUtils.printWithLogCat(tag,"doHttpMethod 1");
			strs[0] = httpRequests.getRecvBodyLen();
			strs[1] = httpRequests.getResponeCode();
			strs[2] = httpRequests.getNewUrl();
			LogUtils.printWithLogCat(tag,"doHttpMethod 3");
			if (!strs[1].equals("200")) {
				LogUtils.printWithSystemOut("response code:"+strs[1]);
			}
			recvData = httpRequests.getRecvBody();
		}		
		return recvData;	
	}
}
