/*
 * Shows a non-cancelable progress dialog with a message, but only when NetUtils reports a network;
 * otherwise it shows a toast and closes any dialog already open. Each show call dismisses the
 * previous dialog and builds a new one, so this object keeps at most one open.
 */
package com.seldeto.medicalcare.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

public class ProgressDialogUtils {
	private Context context;
	private Dialog dialog;
	public ProgressDialogUtils(Context context){
		this.context=context;
	}
	public void show(String text){
		// Without a network no dialog is built, so a later dismiss() acts only on an earlier
		// dialog.
		if(!NetUtils.hasNetwork(context)){
			ToastUtil.show(context, R.string.comm_no_netconnect);
			dismiss();
		}else {
			if(dialog!=null){
				dialog.dismiss();
			}
			dialog=new Dialog(context,R.style.MyDialogStyle);
			View Parentview=LayoutInflater.from(context).inflate(R.layout.progress_dialog_view, null);
			dialog.setCanceledOnTouchOutside(true);
			((TextView)Parentview.findViewById(R.id.tv_progress_msg)).setText(text);
			// This later false overrides the true set above, so touching outside does not close
			// the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Parentview);
			dialog.show();
		}
	}
	/**
	 * Same steps as show(String), with the text looked up from a string resource id.
	 */
	public void show(int id){
		if(!NetUtils.hasNetwork(context)){
			ToastUtil.show(context, R.string.comm_no_netconnect);
			dismiss();
		}else {
			if(dialog!=null){
				dialog.dismiss();
			}
			dialog=new Dialog(context,R.style.MyDialogStyle);
			View Parentview=LayoutInflater.from(context).inflate(R.layout.progress_dialog_view, null);
			dialog.setCanceledOnTouchOutside(true);
			((TextView)Parentview.findViewById(R.id.tv_progress_msg)).setText(context.getString(id));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Parentview);
			dialog.show();
		}
	}
	public void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
