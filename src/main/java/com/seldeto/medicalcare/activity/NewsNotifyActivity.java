/*
 * Shows and edits the notification settings: ring, vibrate, a model switch, a master switch and a
 * do-not-disturb time range. The current state lives in public flags on the HtkApplication
 * singleton, and the small setter helpers copy each change into PreferenceManager. Each toggle
 * updates its switch image and text, then sets the device ringer mode through setScence from the
 * ring and shake flags. initView must bind every view field before any click handler runs. The
 * master switch greys out and disables the lin_all container, and setOnorOff turns the master off
 * once ring, shake, model and disturb are all false.
 */
package com.seldeto.medicalcare.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.widget.ChildClickLisLinearlay;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

public class NewsNotifyActivity extends BaseActivity implements View.OnClickListener {


	private NormalTopBar topbar_request;
	private RelativeLayout rel_ring;
	private RelativeLayout rel_move;
	private RelativeLayout rel_dis_trub;
	private RelativeLayout rel_select_molde;
	private ImageView img_ring;
	private ImageView img_move;
	private ImageView img_select_molde;
	private ImageView img_contureAll;
	private TextView tx_news_all;
	private TextView tx_disturb;
	private TextView tx_model;
	private TextView tx_shake;
	private TextView tx_ring;
	private TextView tx_ring_text;
	private TextView tx_shake_text;
	private TextView tx_model_text;
	private TextView tx_distrub;
	protected AudioManager audioManager;
	private ChildClickLisLinearlay lin_all;
	/**
	 * Request code for NewsDistrubActivity; onActivityResult does not compare it and acts on any
	 * RESULT_OK.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Read once when the activity object is built; onActivityResult replaces both times with the
	 * values the disturb screen returns.
	 */
	private String time_end = PreferenceManager.getInstance().getEndT();
	private String time_start = PreferenceManager.getInstance().getStartT();
	/**
	 * list holds the three switch images greyed through their backgrounds; listV holds the four
	 * labels recoloured. setTextColor casts each listV entry to TextView, so only TextViews belong
	 * there.
	 */
	private List<View > list = new ArrayList<View>();
	private List<View > listV = new ArrayList<View>();
	private Vibrator vibrator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_news_notify);
		topbar_request = (NormalTopBar) findViewById(R.id.topbar_request);
		topbar_request.setTile(R.string.me_new_news_set);
		// Taken from the application context; setScence uses it for every ringer-mode change.
		audioManager = (AudioManager) HtkHelper.getInstance().getAppContext()
				.getSystemService(Context.AUDIO_SERVICE);

		initView();
		initEvent();
	}
	
	

	private void initView() {
		 rel_ring = (RelativeLayout) findViewById(R.id.rel_ring);
		 rel_move = (RelativeLayout) findViewById(R.id.rel_move);
		 rel_dis_trub= (RelativeLayout) findViewById(R.id.rel_dis_trub);
		 rel_dis_trub.setOnClickListener(this);
		 rel_select_molde= (RelativeLayout) findViewById(R.id.rel_select_molde);
		 lin_all= (ChildClickLisLinearlay) findViewById(R.id.lin_all);
		 img_ring= (ImageView) findViewById(R.id.img_ring);
		 img_ring.setOnClickListener(this);
		 img_move= (ImageView) findViewById(R.id.img_move);
		 img_move.setOnClickListener(this);
		 img_select_molde= (ImageView) findViewById(R.id.img_select_molde);
		 img_select_molde.setOnClickListener(this);
		 img_contureAll= (ImageView) findViewById(R.id.img_contureAll);
		 img_contureAll.setOnClickListener(this);
		 tx_ring= (TextView) findViewById(R.id.tx_ring);
		 tx_shake= (TextView) findViewById(R.id.tx_shake);
		 tx_disturb=(TextView) findViewById(R.id.tx_disturb_close);
		 tx_model= (TextView) findViewById(R.id.tx_model);
		 tx_news_all= (TextView) findViewById(R.id.tx_news_all);
		 tx_ring_text= (TextView) findViewById(R.id.tx_ring_text);
		 tx_shake_text= (TextView) findViewById(R.id.tx_shake_text);
		 tx_model_text= (TextView) findViewById(R.id.tx_model_text);
		 list.add(img_ring);
		 list.add(img_move);
		 list.add(img_select_molde);
		 listV.add(tx_ring);
		 listV.add(tx_shake);
		 listV.add(tx_disturb);
		 listV.add(tx_model);
		 tx_distrub= (TextView) findViewById(R.id.tx_distrub);
		 // Runs before the setScence calls below, so the policy settings screen may open first;
		 // those calls still run at once, and setScence ignores a refused change.
		 getDoNotDisturb();
		 
		 if(HtkApplication.getInstance().isRinging){
			 img_ring.setImageResource(R.drawable.switch_on);
			 tx_ring_text.setText(getString(R.string.ring_open));
		 }else{
			 img_ring.setImageResource(R.drawable.switch_off);
			 tx_ring_text.setText(getString(R.string.ring_close));
		 }
		 if(HtkApplication.getInstance().isShake){
			 img_move.setImageResource(R.drawable.switch_on);
			 tx_shake_text.setText(R.string.shake_open);
		 }else{
			 img_move.setImageResource(R.drawable.switch_off);
			 tx_shake_text.setText(R.string.shake_close);
		 }
		 
		 if(HtkApplication.getInstance().select_model){
			 img_select_molde.setImageResource(R.drawable.switch_on);
			 tx_model_text.setText(R.string.model_open);
		 }else{
			 img_select_molde.setImageResource(R.drawable.switch_off);
			 tx_model_text.setText(R.string.model_close);
		 }
		 if(HtkApplication.getInstance().img_contureAll){
			 img_contureAll.setImageResource(R.drawable.switch_on);
			 tx_news_all.setText(getString(R.string.news_opent));
			 // Called only while the master is on, because setOnorOff can only switch it off.
			 setOnorOff();
		 }else{
			 img_contureAll.setImageResource(R.drawable.switch_off);
			 tx_news_all.setText(getString(R.string.news_close));
		 }
		 // Runs after setOnorOff so the enabled or grey look matches the master flag as it may
		 // have just been changed.
		 setIsConture();
		 initText();
		 // Maps the ring and shake pair to a scene: both on gives 3, ring only 1, shake only 2,
		 // neither 0. For example, isRinging true and isShake false gives scene 1, which leaves
		 // the ringer in NORMAL mode.
		 if(HtkApplication.getInstance().isRinging){
			 if(HtkApplication.getInstance().isShake){
				 setScence(3);
			 }else{
				 setScence(1);
			 }
		 }else{
			 if(HtkApplication.getInstance().isShake){
				 setScence(2);
			 }else{
				 setScence(0);
			 }
		 }
		 
	}
	
	/**
	 * Changes the master flag in memory only and writes nothing to PreferenceManager; it never
	 * turns the master on.
	 */
	public void setOnorOff(){
		if(HtkApplication.getInstance().isRinging==false&&HtkApplication.getInstance().isShake==false&&
				HtkApplication.getInstance().select_model==false&&HtkApplication.getInstance().set_distrub==false){
			HtkApplication.getInstance().img_contureAll=false;
			img_contureAll.setImageResource(R.drawable.switch_off);
			tx_news_all.setText(getString(R.string.news_close));
			lin_all.setClickable(false);
			setBitmapgray(list);
			setTextColor(listV);
		}
	}
	/**
	 * With disturb on, shows "start + to + end" only when both times are non-null and hides the
	 * line otherwise. With disturb off, it shows the closed tip instead.
	 */
	private void initText(){
		   if(HtkApplication.getInstance().set_distrub){
			    if(time_end!=null&&time_start!=null){
					 tx_distrub.setVisibility(View.VISIBLE);
					 tx_distrub.setText(time_start + getString(R.string.to) + time_end);
				 }else{
					 tx_distrub.setVisibility(View.GONE);
				 }
					
		    }else{
		    	tx_distrub.setVisibility(View.VISIBLE);
		    	tx_distrub.setText(R.string.contact_news_tip_close);
			}	
		
	}

	private void initEvent() {
		topbar_request.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsNotifyActivity.this.finish();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ring:
			if (HtkApplication.getInstance().isRinging) {
				img_ring.setImageResource(R.drawable.switch_off);
				tx_ring_text.setText(getString(R.string.ring_close));
				if (HtkApplication.getInstance().isShake) {
					setScence(2);
				} else {
					setScence(0);
				}
				setRing(false);
				setOnorOff();
			} else {
				img_ring.setImageResource(R.drawable.switch_on);
				tx_ring_text.setText(getString(R.string.ring_open));
				if (HtkApplication.getInstance().isShake) {
					setScence(3);
				} else {
					setScence(1);
				}
				setRing(true);
			}
			break;
		case R.id.img_move:
			if (HtkApplication.getInstance().isShake) {
				img_move.setImageResource(R.drawable.switch_off);
				tx_shake_text.setText(R.string.shake_close);
				setShake(false);
				if (HtkApplication.getInstance().isRinging) {
					setScence(1);
				} else {
					setScence(0);
				}
				setOnorOff();
			} else {
				img_move.setImageResource(R.drawable.switch_on);
				tx_shake_text.setText(R.string.shake_open);
				setShake(true);
				if (HtkApplication.getInstance().isRinging) {
					setScence(3);
				} else {
					setScence(2);
				}
			}
			break;
		case R.id.rel_dis_trub:
			// The chosen time range and disturb state come back through onActivityResult.
			Intent intent = new Intent(NewsNotifyActivity.this, NewsDistrubActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.img_select_molde:
			if (HtkApplication.getInstance().select_model) {
				img_select_molde.setImageResource(R.drawable.switch_off);
				tx_model_text.setText(R.string.model_close);
				setModel(false);
				setOnorOff();
			} else {
				img_select_molde.setImageResource(R.drawable.switch_on);
				tx_model_text.setText(R.string.model_open);
				setModel(true);

			}
			break;
		case R.id.img_contureAll:
			// Turning the master off saves false and greys the rows. setRingAndShake(false) then
			// clears ring and shake in memory only, so their saved values stay in
			// PreferenceManager.
			if (HtkApplication.getInstance().img_contureAll) {
				img_contureAll.setImageResource(R.drawable.switch_off);
				tx_news_all.setText(getString(R.string.news_close));
				setConture(false);
				setIsConture();
				setRingAndShake(false);
			} else {
				img_contureAll.setImageResource(R.drawable.switch_on);
				tx_news_all.setText(getString(R.string.news_opent));
				setConture(true);
				setIsConture();
				// Turning the master on restores ring and shake from PreferenceManager, which
				// still holds the values saved before the master went off.
				setRingAndShake();
			}
			break;
		}

	}
	/**
	 * On API 24 and above, opens the system policy access settings when access is not granted. No
	 * result is awaited.
	 */
	private void getDoNotDisturb(){
		NotificationManager nNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 24) {
			if (!nNotificationManager.isNotificationPolicyAccessGranted()) {
				// Changing the ringer mode needs do-not-disturb access
				Intent intent = new Intent(
						android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				startActivity(intent);
			}
		}
	}

	
	/**
	 * Reloads ring and shake from PreferenceManager, redraws both switches and applies the
	 * matching scene, using the same mapping as initView.
	 */
	private void setRingAndShake(){
		HtkApplication.getInstance().isRinging = PreferenceManager.getInstance()
				.getIsNotifity() ;
		if (HtkApplication.getInstance().isRinging) {
			img_ring.setImageResource(R.drawable.switch_on);
			tx_ring_text.setText(getString(R.string.ring_open));
		} else {
			img_ring.setImageResource(R.drawable.switch_off);
			tx_ring_text.setText(getString(R.string.ring_close));
		}
		HtkApplication.getInstance().isShake = PreferenceManager.getInstance()
				.getIsShake() ;
		if (HtkApplication.getInstance().isShake) {
			img_move.setImageResource(R.drawable.switch_on);
			tx_shake_text.setText(R.string.shake_open);
		} else {
			img_move.setImageResource(R.drawable.switch_off);
			tx_shake_text.setText(R.string.shake_close);
		}
		 if(HtkApplication.getInstance().isRinging){
			 if(HtkApplication.getInstance().isShake){
				 setScence(3);
			 }else{
				 setScence(1);
			 }
		 }else{
			 if(HtkApplication.getInstance().isShake){
				 setScence(2);
			 }else{
				 setScence(0);
			 }
		 }
	}
	/**
	 * Sets both flags to the argument but always draws both switches off and applies scene 0. This
	 * class calls it only with false.
	 */
	private void setRingAndShake(boolean isRingAndShake){
		HtkApplication.getInstance().isRinging = isRingAndShake;
		img_ring.setImageResource(R.drawable.switch_off);
		tx_ring_text.setText(getString(R.string.ring_close));
		HtkApplication.getInstance().isShake = isRingAndShake;
		img_move.setImageResource(R.drawable.switch_off);
		tx_shake_text.setText(R.string.shake_close);
		setScence(0);
	}
	private void setConture(boolean isConture){
		// Keeps the in-memory flag and the saved preference in step; the master state needs both.
		HtkApplication.getInstance().img_contureAll=isConture;
		PreferenceManager.getInstance().setContureAll(isConture);
	}
	private void setModel(boolean select_model){
		HtkApplication.getInstance().select_model = select_model;
		// audio_model always receives the same value as select_model.
		HtkApplication.getInstance().audio_model = select_model;
		PreferenceManager.getInstance().setSelect_model(select_model);
	}

	private void setShake(boolean isShake){
		HtkApplication.getInstance().isShake = isShake;
		PreferenceManager.getInstance().setIsShake(isShake);
	}
	private void setRing(boolean isRing){
		HtkApplication.getInstance().isRinging = isRing;
		PreferenceManager.getInstance().setIsNotifity(isRing);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			 time_start = data.getStringExtra("time_start");
			 time_end = data.getStringExtra("time_end");
			 initText();
			boolean isTrue = data.getBooleanExtra("isTrub", false);
			if(!isTrue){
				setOnorOff();
			}
		}
	}
public void setIsConture(){
	  if(HtkApplication.getInstance().img_contureAll){
		  // The enabled branch clears the grey filters and restores black labels; the disabled
		  // branch applies them.
		  lin_all.setClickable(true);
		  canclegray(list);
		  cancleTextcolor(listV);
	  }else{
		  lin_all.setClickable(false);
		  setBitmapgray(list);
		  setTextColor(listV);
	  }
  } 
  
  private void cancleTextcolor(List<View> list){
	  for (View view : list) {
		  TextView img = (TextView) view;
		  img.setTextColor(Color.BLACK);
	  }
  }
  
  private void setTextColor(List<View> list){
	  for (View view : list) {
		  TextView img = (TextView) view;
		  img.setTextColor(Color.GRAY);
	  }
  }
/**
 * A saturation of 0.3 keeps 30% of the original colour. Each view must have a background drawable,
 * and the filter sits on that drawable, so canclegray can remove it.
 */
public void setBitmapgray(List<View> list) {
    ColorMatrix ma = new ColorMatrix();
    ma.setSaturation(0.3f);
	for (View view : list) {
	    	// A new filter object is made for each view from the same matrix.
	    	view.getBackground().setColorFilter(new ColorMatrixColorFilter(ma));
			view.setBackgroundDrawable(view.getBackground());
		}
    
}

private void canclegray(List<View> list){
	for (View view : list) {
		view.getBackground().clearColorFilter();
	}
}


  /**
   * Resulting modes: 0 silent, 1 normal, 2 vibrate, 3 normal. Cases 1 and 3 pass through an
   * intermediate mode, and only the final NORMAL call decides the outcome. Any other value changes
   * nothing. A change that Android 7+ refuses without notification policy access is skipped.
   */
  private void setScence(int scene){
	  try {
	  switch (scene) {
		case 0:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case 1:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case 2:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			break;
		case 3:
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		default:
			break;
		}
	  } catch (SecurityException e) {
	  }
  }
 
}
