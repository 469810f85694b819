/*
 * Hosts one conversation: it adds a ChatFra, built from the launching intent's extras, to the
 * container and keeps a static handle to the live instance. An intent for another userId replaces
 * this screen, and back hands control to the fragment and then opens MainActivity.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.base.BaseChatFra;
import com.seldeto.medicalcare.fragment.ChatFra;

public class ChatActivity extends BaseActivity {
	public static ChatActivity activityInstance;
	private BaseChatFra chatFra;
	String userId;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_chat);
		ChatActivity.activityInstance = this;
		userId = getIntent().getExtras().getString("userId");
		chatFra = new ChatFra();
		chatFra.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFra).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points here, so a newer instance's handle survives this
		// one's destruction.
		if (ChatActivity.activityInstance == this)
			ChatActivity.activityInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String newChatUserNmae = intent.getStringExtra("userId");
		if (userId.equals(newChatUserNmae))
			super.onNewIntent(intent);
		else {
			// A different user gets a fresh screen started from the new intent, and this one
			// closes.
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		chatFra.onBackPressed();

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public String getToChatUsername() {
		return userId;
	}

}
