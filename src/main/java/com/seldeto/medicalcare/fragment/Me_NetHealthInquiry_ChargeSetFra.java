/*
 * Lets a doctor view and edit consultation fees and switch a base service on or off. Each action
 * first obtains a token through findToken, which posts its optType to mHandler: 0 loads the fee
 * settings (from initView), 1 saves them (save button), and 2 flips the switch (click on the
 * switch image). The switch state lives in ischeck. It is seeded from the locally stored account
 * in onCreateView and kept in step with the local user record after each server reply.
 */
package com.seldeto.medicalcare.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocFeesetCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Me_NetHealthInquiry_ChargeSetFra extends BaseFragment implements View.OnClickListener {
	private TextView txtStartPrice;
	private LineEditText edtOverTimeCharge;
	private LineEditText edtOverTimeChargeFee;
	private LineEditText edtOnetimeChargeFee;
	private Button btnSave;
	private ImageView stbnOPenBaseChattext;
	/**
	 * Mirrors the switch image: true shows switch_on and means the service is open
	 * (isopenbaseserver 1).
	 */
	private boolean ischeck = true;
	/**
	 * Dispatches on the optType code posted from findToken and runs the request on the thread that
	 * created the fragment.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getData(msg.getData().getString("token"));
				break;
			case 1:
				postData(msg.getData().getString("token"));
				break;
			case 2:
				operateBaseServer(msg.getData().getString("token"));
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_me_nethealthinquiry_chargeset, container,false);
		txtStartPrice = (TextView) view.findViewById(R.id.txt_startprice);
		edtOverTimeCharge = (LineEditText) view.findViewById(R.id.edt_over_time_charge);
		edtOnetimeChargeFee = (LineEditText) view.findViewById(R.id.edt_onetime_charge_fee);
		btnSave = (Button) view.findViewById(R.id.btn_save);
		edtOverTimeChargeFee = (LineEditText) view.findViewById(R.id.edt_over_time_charge_fee);
		stbnOPenBaseChattext = (ImageView) view.findViewById(R.id.sbtn_server_set_openbase_chattext);
		stbnOPenBaseChattext.setOnClickListener(this);
		// The switch reflects the locally cached account, not the server, until a toggle reply
		// updates the cache.
		Account person =new AccountDao(getActivity()).getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		stbnOPenBaseChattext.setBackgroundResource(person.getIsopenbaseserver() == 1 ? R.drawable.switch_on :  R.drawable.switch_off);
		ischeck = person.getIsopenbaseserver() == 1;
		return view;
	}
	
	@Override
	protected void initView() {
		findToken(0);
	}
	
	@Override
	protected void setUpView() {
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				findToken(1);
			}
		});
	}

	private void getData(String token) {
		final ProgressDialogUtils dialogUtils = new ProgressDialogUtils(getActivity());
		dialogUtils.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("doctorid",HtkHelper.getInstance().getCurrentUsernID());
		params.put("token",token);
		GetDataFromServer dataFromServer = new GetDataFromServer();
		dataFromServer.getSingle(params, UrlManager.FIND_DOCFEESETCUSTOM_BY_DOCTORID, new ObjectCallBack<DocFeesetCustom>() {

			@Override
			public void onSuccess(DocFeesetCustom t) {
				// The start price goes to a read-only text view and is never sent back; the other
				// three values fill the editable fields that postData submits.
				txtStartPrice.setText(String.valueOf(t.getStartPrice()));
				edtOverTimeCharge.setText(String.valueOf(t.getFeeminute()));
				edtOverTimeChargeFee.setText(String.valueOf(t.getOvertimeoneminutefee()));
				edtOnetimeChargeFee.setText(String.valueOf(t.getOnetimefee()));
				dialogUtils.dismiss();
			}

			@Override
			public void onSuccess(List<DocFeesetCustom> tList) {

			}

			@Override
			public void onError(int idr, String msg) {
				dialogUtils.dismiss();
				ToastUtil.show(getActivity(), R.string.comm_getdata_error);
			}

			@Override
			public void onSuccessMsg(String msg) {
				dialogUtils.dismiss();
			}
		});
	}

	private void postData(String token) {
		// Validation happens after the token has already been fetched; with an empty field no
		// dialog is shown and nothing is posted.
		if(!cheackUI()){
			return;
		}
		final ProgressDialogUtils dialogUtils = new ProgressDialogUtils(getActivity());
		dialogUtils.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("doctorid",HtkHelper.getInstance().getCurrentUsernID());
		// Field mapping: edtOverTimeCharge sends feeminute, edtOnetimeChargeFee sends onetimefee
		// and edtOverTimeChargeFee sends overtimeoneminutefee, matching how getData filled them.
		params.put("feeminute", edtOverTimeCharge.getText());
		params.put("onetimefee", edtOnetimeChargeFee.getText());
		params.put("overtimeoneminutefee", edtOverTimeChargeFee.getText());
		params.put("token",token);
		GetDataFromServer dataFromServer = new GetDataFromServer();
		dataFromServer.postData(params, UrlManager.INSERT_OR_UPDATE_DOCFEESET, new ObjectCallBack<DocFeesetCustom>() {

			@Override
			public void onSuccess(DocFeesetCustom t) {
				dialogUtils.dismiss();
				ToastUtil.show(getActivity(), R.string.comm_success);
			}

			@Override
			public void onSuccess(List<DocFeesetCustom> tList) {
			}

			@Override
			public void onError(int idr, String msg) {
				dialogUtils.dismiss();
				ToastUtil.show(getActivity(), R.string.comm_fail);
			}

			@Override
			public void onSuccessMsg(String msg) {
				dialogUtils.dismiss();
				ToastUtil.show(getActivity(), R.string.comm_success);
			}
		});
	}

	private boolean cheackUI() {
		// All three fee fields must be non-empty; their content is not checked for being numeric
		// here.
		if (TextUtils.isEmpty(edtOnetimeChargeFee.getText()) || TextUtils.isEmpty(edtOverTimeCharge.getText()) || TextUtils.isEmpty(edtOverTimeChargeFee.getText())) {
			ToastUtil.show(getActivity(), R.string.comm_hava_empty);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sbtn_server_set_openbase_chattext:
			findToken(2);
			break;
		}
	}

	private void operateBaseServer( String token) {
		// The switch flips before the request so the user sees the change at once, and onError
		// flips it back. For example, with ischeck true the image turns to switch_off, ischeck
		// becomes false and the request sends isopenbaseserver 0.
		if (ischeck) {
			stbnOPenBaseChattext.setBackgroundResource(R.drawable.switch_off);
			ischeck = false;
		} else {
			stbnOPenBaseChattext.setBackgroundResource(R.drawable.switch_on);
			ischeck = true;
		}
		final ProgressDialogUtils dialogUtils = new ProgressDialogUtils(getActivity());
		dialogUtils.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("curUserid",HtkHelper.getInstance().getCurrentUsernID());
		params.put("isopenbaseserver", ischeck ? 1 : 0);
		params.put("type",1);
		params.put("token",token);
		GetDataFromServer dataFromServer = new GetDataFromServer();
		dataFromServer.postData(params, UrlManager.UPDATE_ACCOUNT_BASEINFO, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account t) {
				// On an object reply, the server's own value is stored in the local user record
				// and broadcast through SendCMDMessage, so the local cache follows the server
				// rather than ischeck.
				ContentValues cv = new ContentValues();
				cv.put("isopenbaseserver", t.getIsopenbaseserver());
				HtkHelper.getInstance().updateCurrentUserInfo(t.getId(), cv);
				dialogUtils.dismiss();
				SendCMDMessage.sendCMDMessageIsOpenBaseServer(HtkHelper.getInstance().getCurrentUsernID(),String.valueOf(t.getIsopenbaseserver()));
			}

			@Override
			public void onSuccess(List<Account> tList) {
			}

			@Override
			public void onError(int idr, String msg) {
				// Restores the state from before the click, for example false after a failed
				// attempt to switch on, and redraws the image to match.
				ischeck = !ischeck;
				stbnOPenBaseChattext.setBackgroundResource(ischeck ? R.drawable.switch_on : R.drawable.switch_off);
				dialogUtils.dismiss();
			}

			@Override
			public void onSuccessMsg(String msg) {
				// A plain message reply carries no account, so the locally toggled ischeck is
				// written as 1 or 0 instead, and no command message is sent.
				ContentValues cv = new ContentValues();
				cv.put("isopenbaseserver", ischeck ? 1 : 0);
				HtkHelper.getInstance().updateCurrentUserInfo(HtkHelper.getInstance().getCurrentUsernID(), cv);
				dialogUtils.dismiss();
			}
		});
	}
	
	/**
	 * Fetches a token and posts optType with it to mHandler. A failed fetch posts nothing, so the
	 * chosen action does not run, and no dialog has been opened here that would need closing.
	 */
	private void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {

				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", info.getToken());
				mHandler.sendMessage(msg);
				
			}
			
			@Override
			public void onError(int errorCode, String error) {
			}

			@Override
			public void onError(String msg) {
			}
		});
		
	}
}
