/*
 * Forwards a chat message to a contact picked from the inherited contact list. The message arrives
 * as a serializable intent extra. Tapping a contact opens a confirmation dialog that names the
 * contact. Confirming closes any open chat screen, opens ChatActivity for that contact with the
 * message attached, and closes this picker. Cancelling only closes the dialog.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {

	private Account selectUser;
	private IMMessage msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message is read from the same extra key that ChatActivity receives it under below.
		this.msg = (IMMessage) getIntent().getSerializableExtra("forward_msg_id");
	}
	
	@Override
	protected void onListItemClick(int position) {
		// The selection is stored in a field, so the dialog's confirm handler reads the contact
		// chosen most recently.
		selectUser = contactAdapter.getItem(position);
		final Dialog d = new Dialog(ForwardMessageActivity.this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(ForwardMessageActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
		d.setCanceledOnTouchOutside(true);
		((TextView) view.findViewById(R.id.chat_msg_context)).setText(getString(R.string.confirm_forward_to, AccountUtils.getContactNickName(false, null, selectUser.getId())));
		((Button) view.findViewById(R.id.chat_msg_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectUser == null){
					return;
				}
				try {
					// Closes the chat screen held in ChatActivity's static field before a new one
					// opens. Any exception, for example when no instance is set, is ignored.
					ChatActivity.activityInstance.finish();
				} catch (Exception e) {
				}
				
				Intent intent = new Intent(ForwardMessageActivity.this,
						ChatActivity.class);
				intent.putExtra("userId", selectUser.getId());
				// Passes the message on under the same key, so the new chat screen gets it to
				// forward.
				intent.putExtra("forward_msg_id", msg);
				startActivity(intent);
				d.dismiss();
				finish();
			}
		});
		((Button) view.findViewById(R.id.chat_msg_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.setCanceledOnTouchOutside(true);
		d.setContentView(view);
		d.show();
	}
}
