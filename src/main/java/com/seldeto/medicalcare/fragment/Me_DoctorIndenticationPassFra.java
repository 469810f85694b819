/*
 * Shows the current doctor's certification record: profile fields from the locally stored account,
 * and the status, unit, check time, explanation, broker and attachment images from a DocSqcCustom.
 * onCreateView uses the locally cached record directly only when it has an id and ispass equals 1.
 * Otherwise findToken(0) obtains a token, mHandler routes it to getDocSqc, and getDocSqc downloads
 * the record, fills the image grid, calls setView and saves the record locally. When the network
 * is available, initViews likewise calls findToken(1), which leads to showJobName refreshing the
 * job titles and writing them back to the account table. The url list is shared by the grid
 * adapter and onItemClick, which opens an image pager at the tapped image.
 */
package com.seldeto.medicalcare.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.SysAttachment;
import com.seldeto.medicalcare.domain.SysJobtitleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-医生认证-认证信息-通过
 * 
 * 
 */
public class Me_DoctorIndenticationPassFra extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * True once onCreateView has finished building the view; the backing field is volatile, so a
	 * read from another thread sees the latest write.
	 */
	public boolean isGetfragment() {
		return getfragment;
	}

	/**
	 * me_objjobid is the placeholder tip and tv_objjobid shows the practice number; initViews
	 * makes exactly one of them visible.
	 */
	private TextView me_objjobid, tv_objjobid;

	/**
	 * Shows the certification context text; the explain tip is shown in its place when that text
	 * is empty.
	 */
	private TextView tv_explain;

	/** 菜单条 */
	private NormalTopBar normalTopBar;

	/** 医生认证实体类 */
	private DocSqcCustom dsc;

	/** 单位名称 */
	private TextView unit;

	/**
	 * Local account row of the current user, loaded in onCreateView before initViews, which reads
	 * it without checking for null.
	 */
	private Account account;

	/**
	 * Filled by setView from updatedate through DateUtils.SwitchDate, and cleared when ispass is
	 * 3.
	 */
	private TextView checktime;

	private TextView explain;

	/**
	 * Starts with the agent's nickname and is overwritten by the contact nickname when
	 * AccountUtils returns a non-empty one.
	 */
	private TextView broker;

	/**
	 * setView sets this from ispass 1, 2 or 3; any other value leaves the layout's text unchanged.
	 */
	private TextView me_details_statu;

	private TextView me_details_id;

	private TextView me_details_jobname;

	private TextView me_details_name;

	/** 医生头像 */
	private ImageView icon_avatar;

	/** 图片url的集合 */
	List<String> url = new ArrayList<String>();

	/** 进度加载 */
	private ProgressDialogUtils progress;

	/** 认证图片网格 */
	private ExpandGridView dgv;

	/** 认证图片网格的适配器 */
	private GridAdapter adapter;
	/**
	 * Set only at the end of onCreateView.
	 */
	private volatile boolean getfragment = false;

	@Override
	protected void initView() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.me_details_doctor_attestation,
				container, false);
		normalTopBar = (NormalTopBar) v
				.findViewById(R.id.topbar_me_mydoctor_detail);
		progress = new ProgressDialogUtils(getActivity());
		// Must run before initViews, which reads account fields straight away.
		account = DBManager.getInstance().getAccountById(
				HtkHelper.getInstance().getCurrentUsernID());
		normalTopBar.setTile(R.string.fra_me_doctor_btn);
		dgv = (ExpandGridView) v.findViewById(R.id.vgv);
		dgv.setOnItemClickListener(this);
		// initViews may already post findToken(1) here, so the job title can arrive before or
		// after the certification record.
		initViews(v);
		initEvent();
		dsc = DBManager.getInstance().getDocSqc();
		// A cached record whose ispass is 2 or 3, or one with no id, is not shown as is;
		// findToken(0) fetches the server copy instead.
		if (dsc != null && !TextUtils.isEmpty(dsc.getId())) {
			if (dsc.getIspass() == 1) {
				if (dsc.getAttachmentList() != null
						&& dsc.getAttachmentList().size() != 0) {
					dgv.setVisibility(View.VISIBLE);
					// Cleared first so a repeated load replaces the URLs instead of appending
					// duplicates.
					url.clear();
					for (int i = 0; i < dsc.getAttachmentList().size(); i++) {
						url.add(((SysAttachment) dsc.getAttachmentList().get(i)).getUrl());
					}
					// getView inflates act_imageview itself and never reads the stored resource
					// value, so this argument does not choose the row layout.
					adapter = new GridAdapter(getActivity(), 1, url);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					dgv.setVisibility(View.GONE);
				}
				setView();
			} else {
				findToken(0);
			}
		} else {
			findToken(0);
		}
		getfragment = true;
		return v;
	}

	@Override
	public void onDestroy() {
		// Destroying this fragment also finishes the hosting activity.
		getActivity().finish();
		super.onDestroy();
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Reads the status string saved by an earlier setView call, so the edit button can appear
		// before the new record is loaded.
		if ("2".equals(HtkHelper.getInstance().getCurrentUserIds())) {
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.health_edit);
			normalTopBar.setOnSendListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replaces the content of me_details_identi_view and adds the step to the back
					// stack, so Back returns to this screen.
					Fragment newFragment = new Me_DoctorIndenticationFra();
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.me_details_identi_view,
							newFragment);
					transaction.addToBackStack(null);
					// Commit the transaction
					transaction.commit();
				}
			});
		}
	}

	private void initViews(View v) {
		me_objjobid = (TextView) v.findViewById(R.id.me_details_objjobid_tips);
		tv_objjobid = (TextView) v.findViewById(R.id.tv_objjobid);
		// The practice number is shown only when it is non-empty; otherwise the placeholder tip
		// stays visible.
		if (!TextUtils.isEmpty(account.getPracticenum())) {
			tv_objjobid.setVisibility(View.VISIBLE);
			me_objjobid.setVisibility(View.GONE);
			tv_objjobid.setText(account.getPracticenum());
		} else {
			tv_objjobid.setVisibility(View.GONE);
			me_objjobid.setVisibility(View.VISIBLE);
		}
		tv_explain = (TextView) v.findViewById(R.id.tv_explain);
		icon_avatar = (ImageView) v.findViewById(R.id.icon_avatar);
		// Falls back to the bundled doctor drawable when no shrunk avatar URL is stored.
		if (!TextUtils.isEmpty(account.getShrinkavatar())) {
			ImageLoader.getInstance().displayImage(account.getShrinkavatar(),
					icon_avatar);
		} else {
			icon_avatar.setBackgroundResource(R.drawable.doctor);
		}
		me_details_name = (TextView) v.findViewById(R.id.me_details_name);
		me_details_name.setText(AccountUtils.getContactNickName(false, null,
				account.getId()));
		me_details_jobname = (TextView) v
				.findViewById(R.id.me_details_jobname);
		// Online, the job title comes from the server through token type 1; offline, the cached
		// jobtitlename or the "not set" text is shown.
		if (NetUtils.hasNetwork(getActivity())) {
			findToken(1);
		} else {
			if (!TextUtils.isEmpty(account.getJobtitlename())) {
				me_details_jobname.setText(getString(R.string.fra_me_job_jbname)
						+ ":" + account.getJobtitlename());
			} else {
				me_details_jobname.setText(getString(R.string.fra_me_job_jbname)
						+ ":"
						+ getString(R.string.fra_me_job_noset));
			}
		}
		me_details_id = (TextView) v.findViewById(R.id.me_details_id);
		// Null and empty codes both fall back to the "not set" text.
		if (account.getCode() != null && !account.getCode().equals("")) {
			me_details_id.setText(getString(R.string.far_me_code) + ":"
					+ account.getCode());
		} else {

			me_details_id.setText(getString(R.string.far_me_code)
					+ ":"
					+ getString(R.string.fra_me_job_noset));
		}
		me_details_statu = (TextView) v.findViewById(R.id.me_details_statu);
		unit = (TextView) v.findViewById(R.id.me_details_unit_tips);
		checktime = (TextView) v.findViewById(R.id.me_details_checktime_tips);
		explain = (TextView) v.findViewById(R.id.me_details_explain_tips);
		broker = (TextView) v.findViewById(R.id.me_details_relevance_tips);
	}

	/**
	 * 显示医生职称
	 */
	private void showJobName(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("doctorid",
				HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("token", token);
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getList(requestParams,
				UrlManager.FIND_DOCJOBTITLE_BY_DOCTORID,
				new ObjectCallBack<SysJobtitleCustom>() {
					@Override
					public void onSuccess(SysJobtitleCustom t) {
					}

					@Override
					public void onSuccess(List<SysJobtitleCustom> list) {
						// Each name is joined with a leading space, for example names A and B give
						// " A B"; an empty list gives "" and that empty value is still stored.
						String jobName = "";
						for (int i = 0; i < list.size(); i++) {
							jobName = jobName + " " + list.get(i).getName();
						}
						ContentValues values = new ContentValues();
						values.put("jobtitlename", jobName);
						// Persisting the titles lets the offline branch of initViews show them
						// later.
						DBManager.getInstance().updateAccount(
								HtkHelper.getInstance().getCurrentUsernID(),
								values);
						me_details_jobname.setText(getString(R.string.fra_me_job_jbname)
								+ ":" + jobName);
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("获取医生职称成功信息：", msg);
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取医生职称列表错误信息：", strMsg);
						// The cached title is shown without the label prefix used on the success
						// path.
						if (account.getJobtitlename() != null
								&& !account.getJobtitlename().equals("")) {
							me_details_jobname.setText(account
									.getJobtitlename());
						}
					}
				});
	}

	/**
	 * 获取认证资料详情
	 * */
	private void getDocSqc(String token) {
		// onSuccess(DocSqcCustom), onSuccessMsg and onError each dismiss this dialog.
		progress.show(getString(R.string.comm_loading));
		RequestParams requestParams = new RequestParams();
		requestParams.put("doctorid",
				HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("token", token);
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getSingle(requestParams,
				UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID,
				new ObjectCallBack<DocSqcCustom>() {
					@Override
					public void onSuccess(DocSqcCustom t) {
						// Assigned before setView, which reads the field rather than the
						// parameter.
						dsc = t;
						progress.dismiss();
						if (t.getAttachmentList() != null
								&& t.getAttachmentList().size() != 0) {
							dgv.setVisibility(View.VISIBLE);
							url.clear();
							for (int i = 0; i < t.getAttachmentList().size(); i++) {
								// Fills the same url list that onItemClick passes to the pager.
								url.add(((SysAttachment) t.getAttachmentList().get(i)).getUrl());
							}
							adapter = new GridAdapter(getActivity(), 1, url);
							dgv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							dgv.setVisibility(View.GONE);
						}
						setView();
						// Saved so the next onCreateView can show it without a request when ispass
						// is 1.
						DBManager.getInstance().saveDocSqc(t);
					}

					@Override
					public void onSuccess(List<DocSqcCustom> list) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
						progress.dismiss();
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("查询认证信息错误信息：", strMsg);
						// With a connection the server's message is shown; without one, a generic
						// no-network text.
						if (NetUtils.hasNetwork(getActivity())) {
							ToastUtil.show(getActivity(), strMsg);
						} else {
							ToastUtil.show(getActivity(),
									getString(R.string.comm_no_netconnect));
						}
						progress.dismiss();
					}
				});

	}

	/**
	 * 设置控件
	 */
	protected void setView() {
		if (dsc != null) {
			// Stores ispass as a string, which initEvent compares with "2" the next time this
			// screen is built.
			HtkHelper.getInstance().setCurrentUserIds(
					String.valueOf(dsc.getIspass()));
			// The edit button is hidden for every status except 2 and is shown again further down
			// when ispass is 2.
			if (dsc.getIspass() != 2) {
				normalTopBar.setSendVisibility(false);
			}
			if (dsc.getIspass() == 1) {
				me_details_statu
						.setText(getString(R.string.fra_me_details_identication_ispass));
			}
			if (dsc.getIspass() == 2) {
				me_details_statu
						.setText(getString(R.string.fra_me_details_identication_nopass));
			}
			if (dsc.getIspass() == 3) {
				me_details_statu
						.setText(getString(R.string.fra_me_details_identication_gopass));
			}
			// For status 3 the unit, time and explanation are blanked; for other statuses only
			// non-empty fields are written, so empty ones keep the layout's default text.
			if (dsc.getIspass() != 3) {
				if (!TextUtils.isEmpty(dsc.getAc())) {
					unit.setText(dsc.getAc());
				}
				if (!TextUtils.isEmpty(dsc.getUpdatedate())) {
					if (dsc.getIspass() != 3) {
						checktime.setText(DateUtils.SwitchDate(dsc
								.getUpdatedate()));
					}
				}
				if (!TextUtils.isEmpty(dsc.getContext())) {
					tv_explain.setText(dsc.getContext());
					tv_explain.setVisibility(View.VISIBLE);
					explain.setVisibility(View.GONE);
				} else {
					tv_explain.setVisibility(View.GONE);
					explain.setVisibility(View.VISIBLE);
				}
			} else {
				unit.setText("");
				checktime.setText("");
				explain.setText("");
			}
			// The agent's nickname is written first, so it remains when no contact nickname is
			// found.
			if (dsc.getDocAgentCustom() != null) {
				broker.setText(dsc.getDocAgentCustom()
						.getNickname());
				String name = AccountUtils.getContactNickName(false, null, dsc
						.getDocAgentCustom().getId());
				if (!TextUtils.isEmpty(name)) {
					broker.setText(name);
				}
			}

			if (dsc.getIspass() == 2) {
				normalTopBar.setSendVisibility(true);
				normalTopBar.setSendName(R.string.health_edit);
				normalTopBar.setOnSendListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Fragment newFragment = new Me_DoctorIndenticationFra();
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.me_details_identi_view,
								newFragment);
						transaction.addToBackStack(null);
						// Commit the transaction
						transaction.commit();
					}
				});
			}
		}
	}

	/**
	 * 获取令牌
	 */
	private void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {

				// 得到令牌以后交给Handler按操作类型处理
				Message msg = new Message();
				// msg.what carries the operation type that mHandler switches on; the token travels
				// in the message bundle.
				msg.what = optType;
				msg.getData().putString("token", t.getToken());
				mHandler.sendMessage(msg);

			}

			@Override
			public void onError(String errMsg) {

			}

			@Override
			public void onError(int errCode, String errMsg) {

			}
		});
	}

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * fragment, and getDocSqc and showJobName run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Type 0 loads the certification record, type 1 the job titles; any other type is
			// ignored.
			switch (msg.what) {
			case 0:
				// 获取认证详细信息
				getDocSqc(msg.getData().getString("token"));
				break;
			case 1:
				showJobName(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setUpView() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The cast works because url is created as an ArrayList; the position is sent as a String,
		// together with the type value 1.
		intent.putStringArrayListExtra("list", (ArrayList<String>) url);
		intent.putExtra("position", String.valueOf(position));
		intent.putExtra("type", 1);
		intent.setClass(getActivity(), ImagePagerActivity.class);
		startActivity(intent);
	}

	/**
	 * @功能描述:自适应GridVIew
	 */
	public class GridAdapter extends ArrayAdapter<String> {
		/**
		 * Used only to get the LayoutInflater in getView.
		 */
		private Context context;
		/**
		 * The same list object as the fragment's url field, so clearing and refilling url changes
		 * what the grid shows.
		 */
		private List<String> list;
		private int res;

		public GridAdapter(Context context, int resource, List<String> list) {
			super(context, resource, list);
			this.context = context;
			this.list = list;
			this.res = resource;
		}

		/**
		 * Reuses convertView and its tagged holder when one is given, so findViewById runs only
		 * for newly inflated rows; ImageLoader then loads the URL at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_imageview, parent, false);
				holder = new viewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.me_details_img);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			ImageLoader.getInstance()
					.displayImage(list.get(position), holder.iv);
			return convertView;
		}

		/**
		 * Caches the row's ImageView so a recycled row does not look it up again.
		 */
		class viewHolder {
			ImageView iv;
		}
	}
}
