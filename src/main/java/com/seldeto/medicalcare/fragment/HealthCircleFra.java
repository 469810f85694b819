package com.seldeto.medicalcare.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.FlvSpreadListActivity;
import com.seldeto.medicalcare.activity.HealthNewsActivity;
import com.seldeto.medicalcare.activity.HealthTopicCircleActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.MainTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 此为健康圈的fragment界面,主要是显示健康圈首页.
 * 
 * 
 */
public class HealthCircleFra extends BaseFragment implements View.OnClickListener {
	private TextView txtHealthCircle, txtHealthNews, txt_health_live;
	int newsType = 2;
	private RelativeLayout btn_hea_news,btn_hea,btn_healtynews_live;
	private ImageView iv_usericon;
	private RelativeLayout rl_msg_tips;
	private RelativeLayout rl_usericon_view;
	private TextView tv_msg_tips;
	private MainTopBar mainTopBar;
	private MyHealthyBroadcastReceiver broadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_healthycircle, container,
				false);
		rl_usericon_view = (RelativeLayout) view.findViewById(R.id.rl_usericon_view);
		iv_usericon = (ImageView) view.findViewById(R.id.iv_usericon);
		rl_msg_tips=(RelativeLayout) view.findViewById(R.id.rl_msg_tips);
		tv_msg_tips = (TextView) view.findViewById(R.id.tv_msg_tips);
		rl_usericon_view.setVisibility(View.GONE);
		rl_msg_tips.setVisibility(View.GONE);
		mainTopBar = (MainTopBar)view.findViewById(R.id.fra_healthycircle_bar);
		btn_hea_news = (RelativeLayout) view.findViewById(R.id.btn_healtynews);
		btn_healtynews_live = (RelativeLayout) view.findViewById(R.id.btn_healtynews_live);
		txt_health_live = (TextView)view.findViewById(R.id.txt_health_live);
		txtHealthCircle = (TextView) view.findViewById(R.id.txt_health_circle);
		txtHealthNews = (TextView) view.findViewById(R.id.txt_health_news);
		btn_hea_news.setOnClickListener(this);
		btn_hea = (RelativeLayout) view.findViewById(R.id.btn_healthcli);
		btn_hea.setOnClickListener(this);
		btn_healtynews_live.setOnClickListener(this);
		registerBoradcastReceiver();
		if (HtkHelper.getInstance().isLoggedIn()) {
			showIcon();
		}
		return view;
	}

	private void registerBoradcastReceiver() {
		broadcastReceiver = new MyHealthyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("action_topicicon");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setUpView() {

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_healthcli:
			// 如果没有登录，则提示。
			if (!HtkHelper.getInstance().isLoggedIn()) {
				ToastUtil.show(getActivity(), R.string.no_loadin);
				startActivity(new Intent(getActivity(), Me_LogInActivity.class));
				return;
			}
			rl_usericon_view.setVisibility(View.GONE);
			Intent it = new Intent();
			it.setClass(getActivity(), HealthTopicCircleActivity.class);
			startActivity(it);
			break;
		case R.id.btn_healtynews:
			Intent newsIntent = new Intent();
			newsIntent.setClass(getActivity(), HealthNewsActivity.class);
			startActivity(newsIntent);
			break;
		case R.id.btn_healtynews_live:
			Intent liveIntent = new Intent(getActivity(),FlvSpreadListActivity.class);
			startActivity(liveIntent);
			break;

		default:
			break;
		}
	}
	public class MyHealthyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (act.equals("action_topicicon")) {
				showIcon();
			}
		}

	}

	@Override
	public void onResume() {
		if (HtkHelper.getInstance().isLoggedIn()) {
			showIcon();
		}
		boolean enterNews = HtkHelper.getInstance().isPatient() ? true
				: (TextUtils.isEmpty(HtkHelper.getInstance()
						.getCurrentUsernID()) ? true : false);
		if (HtkHelper.getInstance().isLoggedIn() && !enterNews) {
			Account account = DBManager.getInstance().getAccountById(
					HtkHelper.getInstance().getCurrentUsernID());
			if (account != null) {
				txtHealthCircle
						.setText(account.getType() == 2 ? R.string.health_medical_drugs_circle
								: R.string.health_medical_circle);
				txtHealthNews
						.setText(account.getType() == 2 ? R.string.health_medical_drugs_news
								: R.string.health_medical_news);
				txt_health_live.setText(account.getType() == 2 ? R.string.health_medical_live
								: R.string.health_dcotor_live);
				
			}
		} else {
			txtHealthCircle.setText(R.string.health_circle);
			txtHealthNews.setText(R.string.health_news);
			txt_health_live.setText(R.string.health_live);
			
		}
		super.onResume();
	}

	public void showIcon() {
		int patientTopicUnRead = DBManager.getInstance().getUnReadTopicCount(
				"1");
		if (patientTopicUnRead > 0) {
			rl_msg_tips.setVisibility(View.VISIBLE);
			tv_msg_tips.setText(String.valueOf(patientTopicUnRead));
			rl_usericon_view.setVisibility(View.GONE);
		} else {
			rl_msg_tips.setVisibility(View.GONE);
			int otherTopicUnRead = DBManager.getInstance().getUnReadTopicCount(
					"0");
			if (otherTopicUnRead > 0) {
				String newstopic = DBManager.getInstance().getNewsUnReadTopicObj("0");
				String userId = DBManager.getInstance().getHealthyTopic(newstopic);// 拿到健康圈里面的人的ID
				UserDao dao = new UserDao(getActivity());
				Account account = dao.getContactById(userId);
				rl_usericon_view.setVisibility(View.VISIBLE);
				if (account != null) {
					if (!TextUtils.isEmpty(account.getShrinkavatar())) {
						ImageLoader.getInstance().displayImage(
								account.getShrinkavatar(), iv_usericon);
					} else {
						if (account.getType() == 1) {
							iv_usericon.setBackgroundResource(R.drawable.doctor);// 医生
						} else if (account.getType() == 2) {
							iv_usericon.setBackgroundResource(R.drawable.jingjiren);// 经纪人
						} else {
							iv_usericon.setBackgroundResource(R.drawable.dazong);// 患者
						}
					}

				}
			} else {
				rl_usericon_view.setVisibility(View.GONE);
			}
		}
	}
	
}
