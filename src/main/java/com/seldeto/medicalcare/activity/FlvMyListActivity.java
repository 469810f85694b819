/*
 * Lists the current user's FlvSpreadCustom items, opens FlvCreateActivity to create one or edit a
 * tapped one, and deletes one on confirmed long press. Every server call first fetches a token in
 * findToken, which posts a Message to handler with what 1 to load the list through getData or what
 * 0 to delete through deleteMyLived, carrying token, id and pos in its Bundle. findToken shows the
 * progress dialog and the callback that ends each request dismisses it. A receiver for the "fresh"
 * action reloads the list; it is registered in onCreate and unregistered in onDestroy.
 */
package com.seldeto.medicalcare.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.MyFlvSpreadCustomAdapter;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FlvMyListActivity extends PermissionActivity {

	private NormalTopBar normal;
	private ListView list_view;
	private List<FlvSpreadCustom> flvSpreadCustomsList = new ArrayList<FlvSpreadCustom>();
	private LinearLayout llay_noData;
	private ProgressDialogUtils progressDialogUtils;
	private MyFlvSpreadCustomAdapter adapte;
	private FreshBrocast brocast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_mylist);
		iniView();
		iniEvent();
		// The dialog helper must exist before findToken, which calls show on it straight away.
		progressDialogUtils = new ProgressDialogUtils(this);
		// Without a network only the empty layout and a toast appear, but the receiver is still
		// registered, so a later "fresh" broadcast can load the list.
		if (NetUtils.hasNetwork(this)) {
			findToken(1, null, 0);
		} else {
			list_view.setVisibility(View.GONE);
			llay_noData.setVisibility(View.VISIBLE);
			ToastUtil.show(this, R.string.connect_failuer_toast);
		}
		brocast = new FreshBrocast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("fresh");
		// Registration here pairs with unregisterReceiver in onDestroy; unregistering a receiver
		// that was never registered throws.
		registerReceiver(brocast, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(brocast);
		super.onDestroy();
	}

	/**
	 * Builds a fresh adapter over the current list each time and switches between the list and the
	 * empty layout by list size.
	 */
	private void initData() {
		if (flvSpreadCustomsList != null && flvSpreadCustomsList.size() > 0) {
			adapte = new MyFlvSpreadCustomAdapter(this, flvSpreadCustomsList);
			list_view.setAdapter(adapte);
			list_view.setVisibility(View.VISIBLE);
			llay_noData.setVisibility(View.GONE);
		} else {
			list_view.setVisibility(View.GONE);
			llay_noData.setVisibility(View.VISIBLE);
		}

	}

	private void iniView() {
		llay_noData = (LinearLayout) findViewById(R.id.llay_nodata);
		normal = (NormalTopBar) findViewById(R.id.normal);
		normal.setTile(R.string.my_live_radio);
		normal.setSendVisibility(true);
		normal.setSendName(R.string.me_collect_creat_video);
		list_view = (ListView) findViewById(R.id.list_view);
	}

	private void iniEvent() {
		normal.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		normal.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Creating needs storage, camera and audio permissions; only onGranted opens
				// FlvCreateActivity, with no extras, and a denial shows a toast.
				requestRuntimePermission(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO }, new PermissionListener() {

					@Override
					public void onGranted() {
						startActivity(new Intent(FlvMyListActivity.this, FlvCreateActivity.class));
					}

					@Override
					public void onDenied(List<String> deniedPermission) {
						ToastUtil.show(FlvMyListActivity.this, "请选打开相关权限");
					}
				});

			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// A tap opens the same screen in edit mode, passing isEdit and the item's id.
				String id = flvSpreadCustomsList.get(pos).getId();
				startActivity(new Intent(FlvMyListActivity.this, FlvCreateActivity.class)
											.putExtra("isEdit", true)
											.putExtra("id", id));
			}
		});
		list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
				// id and pos are captured now and used after the confirmation and token round
				// trip; only a true answer starts the delete, and returning true consumes the long
				// click so the tap handler does not also fire.
				final String id = flvSpreadCustomsList.get(pos).getId();
				DialogUtils.showDialog(FlvMyListActivity.this, R.string.prompt, R.string.my_delter_living, null, false,
						new ValueCallBack<Boolean>() {

							@Override
							public void onSuccess(Boolean value) {
								if (value) {
									findToken(0, id, pos);
								}
							}

							@Override
							public void onError(int errorCode, String errorMsg) {

							}

							@Override
							public void onError(String msg) {

							}
						});
				return true;

			}

		});
	}

	/**
	 * Posts the id and token to the delete endpoint; on success it drops the row locally instead
	 * of reloading, and errors show the server message.
	 */
	private void deleteMyLived(String id, final int pos, String token) {
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_FLVSPREAD, new ObjectCallBack<String>() {

			@Override
			public void onSuccess(List<String> values) {

			}

			@Override
			public void onSuccessMsg(String msg) {
				ToastUtil.show(FlvMyListActivity.this, msg);
			}

			@Override
			public void onSuccess(String value) {
				// The row can only be long-pressed after initData built adapte over a non-empty
				// list, so adapte is set here.
				flvSpreadCustomsList.remove(pos);
				adapte.notifyDataSetChanged();
				progressDialogUtils.dismiss();

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				ToastUtil.show(FlvMyListActivity.this, errorMsg);
				progressDialogUtils.dismiss();
			}
		});
	}

	/**
	 * Asks only for page 1, with the current user id sent as both creator and current user, so the
	 * list holds that user's own items.
	 */
	public void getData(String token) {
		RequestParams params = new RequestParams();
		params.add("pageindex", "1");
		params.add("createuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.add("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.add("token", token);
		GetDataFromServer data = new GetDataFromServer();
		data.getList(params, UrlManager.FIND_FLVSPREADCUSTOMLIST, new ObjectCallBack<FlvSpreadCustom>() {

			@Override
			public void onSuccess(List<FlvSpreadCustom> flvSpreadCustoms) {
				progressDialogUtils.dismiss();
				flvSpreadCustomsList.clear();
				if (flvSpreadCustoms != null && flvSpreadCustoms.size() > 0) {
					// The field is replaced with the returned list, and initData builds the
					// adapter over it, so item clicks index the same list the adapter shows.
					flvSpreadCustomsList = flvSpreadCustoms;
					initData();
				} else {
					list_view.setVisibility(View.GONE);
					llay_noData.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				progressDialogUtils.dismiss();
				ToastUtil.show(FlvMyListActivity.this, errorMsg);
			}

			@Override
			public void onSuccessMsg(String msg) {
			}

			@Override
			public void onSuccess(FlvSpreadCustom value) {

			}
		});

	}

	public class FreshBrocast extends BroadcastReceiver {

		public FreshBrocast() {
		}

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Reloads through findToken with type 1, so a refresh also gets a new token and shows
			// the dialog.
			if (intent.getAction().equals("fresh")) {
				findToken(1, null, 0);
			}
		}
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the activity,
	 * so getData and deleteMyLived run there whatever thread delivers the token.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				deleteMyLived(msg.getData().getString("id"), msg.getData().getInt("pos"),
						msg.getData().getString("token"));
				break;
			case 1:
				getData(msg.getData().getString("token"));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * optType picks the handler case (0 delete, 1 load); id and pos matter only for delete, and
	 * load callers pass null and 0. Token errors only dismiss the dialog.
	 */
	private void findToken(final int optType, final String id, final int pos) {
		progressDialogUtils.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo value) {
				// Message.getData creates the Bundle when absent, so the puts below need no
				// setData.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", value.getToken());
				msg.getData().putString("id", id);
				msg.getData().putInt("pos", pos);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				progressDialogUtils.dismiss();

			}

			@Override
			public void onError(String msg) {
				progressDialogUtils.dismiss();

			}
		});
	}
}
