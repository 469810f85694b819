/*
 * Callback fired when a conversation-list item is tapped; it receives that item's RecentContact.
 */
package com.seldeto.medicalcare.service;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface ConversationListItemClickListener {
	
	/**
	 * 当会话列表中的某一项被点击时回调此接口
	 * @param recentContact
	 */
	void onListItemClicked(RecentContact recentContact);

}
