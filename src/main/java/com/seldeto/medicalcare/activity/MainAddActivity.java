/*
 * Offers the ways to add contacts, chosen by the current user's account type, and sends each tap
 * to the matching screen. onCreate loads the account, initView finds the views and shows or hides
 * entries by type 0, 1 or 2, and initEvent then registers this activity as their click listener.
 * onClick compares the tapped view with the fields and starts an activity, often with a type extra
 * that selects the search mode.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.qrcode.CaptureActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class MainAddActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar mNormalTopBar;
    private LinearLayout edtSearch; // 关键词查询
    private LinearLayout rlScanView;
    private Account account;
    private LinearLayout ll_add_friend,doctor_add_scan;
    private TextView tv_search;
    private LinearLayout rl_find_colleague,rl_find_classman;
    private LinearLayout rl_invite_friend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mainadd);
		// initView and onClick read account.getType(). If the current user's account is not in the
		// local database, account is null and matches none of the type checks.
		account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
        // initView must run first, because initEvent sets listeners on the views that initView
        // looks up.
        initView();
        initEvent();

	}
    
    @Override
    public void onClick(View v) {
        if (v == mNormalTopBar.getBackView()) {
            finish();
        } else if (v == rlScanView) {
            startActivity(new Intent(this, CaptureActivity.class));
        } else if (v == edtSearch|| v == ll_add_friend) {
        	// Only type 0 searches with mode 1; doctors, agents and a missing account all get mode
        	// 4.
        	if(account!=null && account.getType()==0) {//普通用户
        		startActivity(new Intent(this, SearchContactActivity.class).putExtra("type", 1));
        	}else {
        		startActivity(new Intent(this, SearchContactActivity.class).putExtra("type", 4));
        	}
        }else if(v == doctor_add_scan) {
        		// initView hides this entry for types 1 and 2, so only type 0 or a missing account
        		// reaches it.
        		startActivity(new Intent(this, SearchContactActivity.class).putExtra("type", 3));
        }else if(v == rl_invite_friend) {
        	startActivity(new Intent(this, InviteFriendActivity.class));
        } else if(v == rl_find_classman) {
        	startActivity(new Intent(this, FindClassManActivity.class));
        }else if(v == rl_find_colleague) {
        	startActivity(new Intent(this, FindFriendActivity.class).putExtra("type", 3));
        }
    }
    private void initView() {
    	ll_add_friend=(LinearLayout) findViewById(R.id.ll_add_friend);
    	// The only listener set in initView; initEvent registers the others.
    	ll_add_friend.setOnClickListener(this);
    	tv_search=(TextView) findViewById(R.id.tv_search);
    	rl_find_colleague=(LinearLayout) findViewById(R.id.rl_find_colleague);
    	rl_find_classman=(LinearLayout) findViewById(R.id.rl_find_classman);
    	rl_invite_friend=(LinearLayout) findViewById(R.id.rl_invite_friend);
        mNormalTopBar = (NormalTopBar) findViewById(R.id.bar_main_top_add);
        edtSearch = (LinearLayout) findViewById(R.id.friend_add_et_search);
        rlScanView = (LinearLayout) findViewById(R.id.friend_add_scan);
        doctor_add_scan=(LinearLayout) findViewById(R.id.doctor_add_scan);
        // Types 1 and 2 lose the doctor search entry and get a different search hint.
        if(account!=null && (account.getType()==1||account.getType()==2)) {//医生和经纪人不显示
        	doctor_add_scan.setVisibility(View.GONE);
        	tv_search.setText(getString(R.string.contact_add_hint));
        }
         // Colleague and classmate search appear only for type 1.
         if(account!=null && account.getType()==1) {
        	 rl_find_classman.setVisibility(View.VISIBLE);
         	 rl_find_colleague.setVisibility(View.VISIBLE);
         }else {
        	 rl_find_classman.setVisibility(View.GONE);
         	 rl_find_colleague.setVisibility(View.GONE);
         }
        // Type 0 trades the search box for the add-friend entry; onClick sends both to the same
        // search.
        if(account!=null && account.getType()==0) {//普通用户显示添加好友入口，隐藏搜索框
        	ll_add_friend.setVisibility(View.VISIBLE);
        	edtSearch.setVisibility(View.GONE);
        }
        mNormalTopBar.setTile(R.string.contact_add_user);
    }

    private void initEvent() {
    	rl_find_colleague.setOnClickListener(this);
    	rl_find_classman.setOnClickListener(this);
    	rl_invite_friend.setOnClickListener(this);
        mNormalTopBar.setOnBackListener(this);
        rlScanView.setOnClickListener(this);
        edtSearch.setOnClickListener(this);
        doctor_add_scan.setOnClickListener(this);
    }

}
