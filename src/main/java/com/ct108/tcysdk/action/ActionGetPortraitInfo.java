/*
 * Fetches the current user's portrait info and caches it in GlobalData. getPortraitInfo routes the
 * reply through onCompleted, while getPortraitInfoByUserID passes the caller's callback straight
 * to Requests, so its result is not cached here.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;

import java.util.HashMap;

public class ActionGetPortraitInfo implements MCallBack{

	private MCallBack callBack;

	public void getPortraitInfo(MCallBack callback){
		// The caller's callback is kept and called after the cache update, on success or failure,
		// with the same result and data.
		callBack = callback;
		Requests.getPortraitInfo(this);
	}

	public void getPortraitInfoByUserID(int[] userids, MCallBack callback){

		Requests.getPortraitInfoByUserID(userids, callback);
	}

	@Override
	public void onCompleted(int cmdResult, String msg,
			HashMap<String, Object> data) {
		if (cmdResult == 0) {

			// The unboxing cast needs an Integer under PendingAuditShow in every successful reply.
			GlobalData.getInstance().PendingAuditShow = (Integer) data.get("PendingAuditShow");
			GlobalData.getInstance().myPortraitData = (PortraitData) data.get("UserPortraitInfo");
			GlobalData.getInstance().isgotpotraitinfo = true;

			TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.GET_MYPORTRAITINFO_SUCCEED, null, null);
		}

		if(callBack != null){
			callBack.onCompleted(cmdResult, msg, data);
		}
	}

}
