/*
 * Builds its whole layout in code and reports the answer through the callback. The OK button
 * dismisses and reports true. The cancel button and the back key go through cancel() and the
 * cancel listener, which report false. The bundle given at construction comes back unchanged in
 * every callback.
 */
package com.seldeto.medicalcare.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

/**
 * 应用自己的确认对话框：标题、内容、“确定”和可选的“取消”。
 * 结果连同构造时传入的 bundle 交给 AlertDialogUser.onResult：确定为 true，取消或返回键为 false。
 */
public class AlertDialog extends Dialog {

	/**
	 * Callback for the answer; when it is null, the dialog just closes.
	 */
	public interface AlertDialogUser {
		void onResult(boolean confirmed, Bundle bundle);
	}

	private final Bundle bundle;
	private final AlertDialogUser user;

	public AlertDialog(Context context, int titleResId, int msgResId, Bundle bundle, AlertDialogUser user, boolean showCancel) {
		super(context);
		this.bundle = bundle;
		this.user = user;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Converts 16 dp to pixels: at density 2.0 the padding is 32 px, and the bottom padding is
		// half of that.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.setPadding(padding, padding, padding, padding / 2);

		TextView title = new TextView(context);
		title.setText(titleResId);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(0xFF333333);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(title);

		TextView message = new TextView(context);
		message.setText(msgResId);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setTextColor(0xFF666666);
		message.setPadding(0, padding, 0, padding);
		root.addView(message);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		if (showCancel) {
			Button cancel = new Button(context);
			cancel.setText(R.string.widget_alert_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls cancel() rather than dismiss() so that the cancel listener fires and
					// false is reported.
					cancel();
				}
			});
			buttons.addView(cancel);
		}
		Button ok = new Button(context);
		ok.setText(R.string.widget_alert_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain dismiss does not trigger the cancel listener, so OK reports true once
				// and never also false.
				dismiss();
				if (AlertDialog.this.user != null) {
					AlertDialog.this.user.onResult(true, AlertDialog.this.bundle);
				}
			}
		});
		buttons.addView(ok);
		root.addView(buttons);
		setContentView(root);

		// Fires for the back key and the cancel button, since both cancel the dialog rather than
		// dismiss it.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (AlertDialog.this.user != null) {
					AlertDialog.this.user.onResult(false, AlertDialog.this.bundle);
				}
			}
		});
	}
}
