/*
 * Builds the contacts screen from child fragments placed in R.id.friend_fragment. A user for whom
 * isDocAgent is true gets only a FriendFra with no tab bar. Any other user gets a two-tab top bar
 * whose labels depend on isDoctor. The left tab always shows MedicalFra and the right tab always
 * shows FriendFra. initView must run before setUpView, because init uses the mainTopBar that
 * initView looks up.
 */
package com.seldeto.medicalcare.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseContactListFra;
import com.seldeto.medicalcare.widget.MainTopBar;

/**
 * 通讯录
 * 
 */
public class ContactFra extends BaseContactListFra {

	/**
	 * Created on first use and reused on later tab switches; onDestroy reads it to unregister its
	 * refresh receiver.
	 */
	private FriendFra friendFra;
	/**
	 * Cached only by the left-tab listener; the MedicalFra shown first in init is a separate
	 * instance that is not stored here.
	 */
	private MedicalFra medicalFra;
	private MainTopBar mainTopBar;
	private View mBaseView;
	private static final String TAG = "ContactFra";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fra_contact, container, false);
		return mBaseView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		
		// Agent users get the friend list directly, and mainTopBar is left untouched in this
		// branch.
		if (HtkHelper.getInstance().isDocAgent()) { //文员注册
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			friendFra = new FriendFra();
			ft.replace(R.id.friend_fragment, friendFra);
			ft.addToBackStack(null);
			ft.commit();
		} else {
			// Only the labels change by role (patient: medical then friends; doctor: patient then
			// medical); the fragments behind the tabs are the same for both roles.
			mainTopBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
			mainTopBar.setBtnRightOnclickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
			
				}
			});
			
			if(!HtkHelper.getInstance().isDoctor()){ //病人注册
				mainTopBar.setTitleLeft(R.string.main_medical);
				mainTopBar.setTitleRight(R.string.top_title_friends);
			}else{ // 医生
				mainTopBar.setTitleLeft(R.string.regist_patient);
				mainTopBar.setTitleRight(R.string.main_medical);
			}
			
			// The enabled flag marks the tab that is not on screen: the showing tab is disabled,
			// so tapping it again does nothing. The left tab starts disabled because MedicalFra is
			// loaded next.
			mainTopBar.getTitleLeft().setEnabled(false);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.friend_fragment, new MedicalFra());
			ft.addToBackStack(null);
			ft.commit();
			
		
			mainTopBar.getTitleLeft().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Swaps the enabled states before switching, so the left tab becomes inert and
					// the right tab becomes tappable.
					if(mainTopBar.getTitleLeft().isEnabled()){
						mainTopBar.getTitleLeft().setEnabled(false);
						mainTopBar.getTitleRight().setEnabled(true);
						
						FragmentTransaction ft = getChildFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right,R.anim.slide_out_to_left);
						// Reusing the cached instance means repeated switches do not create new
						// fragments; the animations slide in from the left to match the tab's
						// side.
						if (medicalFra == null) {
							medicalFra = new MedicalFra();
						}
						ft.replace(R.id.friend_fragment, medicalFra);
						ft.addToBackStack(null);
						ft.commit();
					}

				}
			});
			mainTopBar.getTitleRight().setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					if(mainTopBar.getTitleRight().isEnabled()){
						mainTopBar.getTitleLeft().setEnabled(true);
						mainTopBar.getTitleRight().setEnabled(false);
						
						FragmentTransaction ft = getChildFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,R.anim.slide_out_to_right );
						
						
						// Same pattern as the left tab, with the slide directions mirrored.
						if (friendFra == null) {
							friendFra = new FriendFra();
						}
						
						ft.replace(R.id.friend_fragment, friendFra);
						ft.addToBackStack(null);
						ft.commit();
					}
				};
			});
			
		}
		
	}

	@Override
	protected void initView() {
		mainTopBar = (MainTopBar) mBaseView.findViewById(R.id.bar_comm_title);
	}

	@Override
	protected void setUpView() {
		init();
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a FriendFra created by this fragment is handled. Any exception is swallowed, for
		// example when that receiver was never registered with the activity.
		try {
			if(friendFra!=null){
				getActivity().unregisterReceiver(friendFra.mRefreshBroadcastReceiver);
			}
		} catch (Exception e) {
		}
	}

}
