/*
 * Shows recent sessions in a ListView beneath an error area, through an ArrayAdapter over
 * conversationList and a handler that receives connection and refresh messages. initView
 * subscribes to the SDK online status, turning LOGINED into MSG_CONNECTED and NET_BROKEN or
 * UNLOGIN into MSG_DISCONNECTED; onDestroy unsubscribes. setUpView loads the list and installs the
 * adapter, and MSG_REFRESH_LIST reloads the same list object and notifies that adapter. What goes
 * inside the error area is left to subclasses; this class only shows or hides it.
 */
package com.seldeto.medicalcare.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.ConversationUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表基类：handler 消息 0 断线、1 已连接、2 刷新列表
 */
public abstract class BaseConversationListFra extends BaseFragment {

	protected static final int MSG_DISCONNECTED = 0;
	protected static final int MSG_CONNECTED = 1;
	protected static final int MSG_REFRESH_LIST = 2;

	protected LinearLayout errorItemContainer;
	protected ConversationList conversationListView;
	protected List<RecentContact> conversationList = new ArrayList<RecentContact>();

	/**
	 * 会话列表：getItem 返回该行的 RecentContact
	 */
	public static class ConversationList extends ListView {
		public ConversationList(Context context) {
			super(context);
		}

		public RecentContact getItem(int position) {
			return (RecentContact) getItemAtPosition(position);
		}
	}

	/**
	 * The Handler binds to the looper of the thread that creates the fragment, so status events
	 * posted from the observer run there.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISCONNECTED:
				onConnectionDisconnected();
				break;
			case MSG_CONNECTED:
				onConnectionConnected();
				break;
			case MSG_REFRESH_LIST:
				// Cleared and refilled in place because the adapter holds this same list; the null
				// checks cover a refresh posted before setUpView has installed the adapter.
				conversationList.clear();
				conversationList.addAll(loadConversationList());
				if (conversationListView != null && conversationListView.getAdapter() != null) {
					((ArrayAdapter<?>) conversationListView.getAdapter()).notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private Observer<StatusCode> onlineObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode code) {
			// Other status codes are ignored, leaving the error area as it was.
			if (code == StatusCode.LOGINED) {
				handler.sendEmptyMessage(MSG_CONNECTED);
			} else if (code == StatusCode.NET_BROKEN || code == StatusCode.UNLOGIN) {
				handler.sendEmptyMessage(MSG_DISCONNECTED);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		errorItemContainer = new LinearLayout(getActivity());
		errorItemContainer.setOrientation(LinearLayout.VERTICAL);
		conversationListView = new ConversationList(getActivity());
		root.addView(errorItemContainer);
		root.addView(conversationListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	protected void initView() {
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, true);
	}

	@Override
	protected void setUpView() {
		conversationList.clear();
		conversationList.addAll(loadConversationList());
		// The ArrayAdapter inflates row_conversation and writes each item's toString into
		// R.id.name; getView below overwrites that text.
		conversationListView.setAdapter(new ArrayAdapter<RecentContact>(getActivity(),
				R.layout.row_conversation, R.id.name, conversationList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				RecentContact recent = getItem(position);
				TextView name = (TextView) view.findViewById(R.id.name);
				// Team sessions show the group name from AccountUtils, or the raw contact id when
				// that is empty; other sessions get the nickname set by account.
				if (recent.getSessionType() == SessionTypeEnum.Team) {
					String groupName = AccountUtils.getGroupName(null, recent.getContactId(), null);
					name.setText(TextUtils.isEmpty(groupName) ? recent.getContactId() : groupName);
				} else {
					AccountUtils.setNickByAccount(name, recent.getContactId());
				}
				((TextView) view.findViewById(R.id.message)).setText(recent.getContent());
				TextView unread = (TextView) view.findViewById(R.id.unread_msg_number);
				unread.setText(String.valueOf(recent.getUnreadCount()));
				// The unread badge is hidden when the count is 0.
				unread.setVisibility(recent.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
				((TextView) view.findViewById(R.id.time)).setText(
						DateFormat.format("yyyy-MM-dd HH:mm", recent.getTime()));
				return view;
			}
		});
	}

	protected List<RecentContact> loadConversationList() {
		// A null result becomes an empty list so both callers can addAll without a check.
		List<RecentContact> list = new ConversationUtils().loadConversationsWithRecentChat();
		return list != null ? list : new ArrayList<RecentContact>();
	}

	public abstract void refresh();

	protected void onConnectionDisconnected() {
		errorItemContainer.setVisibility(View.VISIBLE);
	}

	protected void onConnectionConnected() {
		errorItemContainer.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, false);
	}
}
