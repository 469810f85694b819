/*
 * Wraps three appointment and doctor requests to the server, each built as RequestParams, sent
 * through a new GetDataFromServer to a UrlManager endpoint and answered through the caller's
 * ValueCallBack. Errors are forwarded with their code and message unchanged, while message-only
 * replies count as success with a null value, so callers must treat null as a valid outcome.
 * Loading a doctor also writes that doctor's isopenbaseserver flag into the local contact store
 * through UserDao.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AsyncAppointment {
	/**
	 * 更新预约状态
	 * @param appointmentIds
	 * @param status
	 * @param token			令牌
	 * @param valueCallBack
	 */
	public static void updateAppointmentStatus(String appointmentIds, String status, String token, final ValueCallBack<DocAppointmentCustom> valueCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("appointmentIds", appointmentIds);
		// The status argument is sent under the request key type; appointmentIds goes out as the
		// single string the caller passed.
		requestParams.put("type", status);
		requestParams.put("token", token);
		
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		// Sent with postListData rather than getSingle; a list reply and a bare message both reach
		// the caller as onSuccess(null), and only a single-object reply carries data.
		getDataFromServer.postListData(requestParams, UrlManager.UPDATE_APPOINTMENT_STATUS, new ObjectCallBack<DocAppointmentCustom>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				valueCallBack.onError(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(DocAppointmentCustom data) {
				valueCallBack.onSuccess(data);
			}

			@Override
			public void onSuccess(List<DocAppointmentCustom> dataList) {
				valueCallBack.onSuccess(null);
			}

			@Override
			public void onSuccessMsg(String msg) {
				valueCallBack.onSuccess(null);
			}});
	}
	
	/**
	 * 查询出诊医生和患者之间的预约关系
	 * @param doctorId
	 * @param patientId
	 */
	public static void getAppointmentByDoctorIdPatientId(String doctorId, String patientId, String token, final ValueCallBack<DocAppointmentCustom> valueCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("doctorid", doctorId);
		requestParams.put("patientid", patientId);
		// The status filter is fixed at 2 for every call; callers cannot choose another value.
		requestParams.put("status", 2);
		requestParams.put("token", token);
		
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getSingle(requestParams, UrlManager.FIND_APPOINTMENT_BY_VISITDATE_DOCTORID_PATIENTID, new ObjectCallBack<DocAppointmentCustom>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				valueCallBack.onError(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(DocAppointmentCustom data) {
				valueCallBack.onSuccess(data);
			}

			@Override
			public void onSuccess(List<DocAppointmentCustom> dataList) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				valueCallBack.onSuccess(null);
			}});
	}
	
	/**
	 * 查询医生的信息
	 * @param doctorId	医生ID
	 * @param token		令牌
	 * @param valueCallBack
	 */
	public static void getDoctorByID(final String doctorId, String token, final ValueCallBack<DoctorCustom> valueCallBack){
		RequestParams params=new RequestParams();
		params.put("doctorid",doctorId);
		params.put("token", token);
		
	    GetDataFromServer getDataFromServer = new GetDataFromServer();
	    getDataFromServer.getSingle(params, UrlManager.FIND_DOCTORINFOBYID, new ObjectCallBack<DoctorCustom>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				valueCallBack.onError(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(DoctorCustom data) {
				// The caller is notified before the local update runs, so its code may see the
				// doctor before the contact row for doctorId holds the new isopenbaseserver value.
				valueCallBack.onSuccess(data);
				UserDao userDao= new UserDao(HtkHelper.getInstance().getAppContext());
				ContentValues value= new ContentValues();
				// Only this one column is written; its key matches the isopenbaseserver column
				// name also declared in AccountDao.
				value.put("isopenbaseserver", data.getIsopenbaseserver());
				userDao.updateContact(doctorId, value);
			}

			@Override
			public void onSuccess(List<DoctorCustom> dataList) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				valueCallBack.onSuccess(null);
			}});
	}
}
