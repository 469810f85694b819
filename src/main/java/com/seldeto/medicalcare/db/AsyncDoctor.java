/*
 * Requests the list of doctors tied to an agent whose ispass value is fixed at 3, and passes the
 * server's list to the caller's ValueCallBack.
 */
package com.seldeto.medicalcare.db;

import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AsyncDoctor {
	public static void getWaitApproveDoctorList(String myUserId, String token, final ValueCallBack<List<DoctorCustom>> valueCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.put("agentid", myUserId);
		requestParams.put("ispass", 3);
		requestParams.put("token", token);
		
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		// Unlike the single-object lookups, this uses getList. A lone object reply is reported as
		// onSuccess(null), so callers receive either a list or null, while errors arrive with
		// their code and message unchanged.
		getDataFromServer.getList(requestParams, UrlManager.FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS, new ObjectCallBack<DoctorCustom>() {
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			
			@Override
			public void onSuccess(List<DoctorCustom> dataList) {
				valueCallBack.onSuccess(dataList);
			}
			
			@Override
			public void onSuccess(DoctorCustom data) {
				valueCallBack.onSuccess(null);
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				valueCallBack.onError(errorCode, errorMsg);
			}
		});
		
	}
}
