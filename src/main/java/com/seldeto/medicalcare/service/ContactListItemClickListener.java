/*
 * Callback fired when a contact-list item is tapped; it receives that item's Account.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.Account;

public interface ContactListItemClickListener {

	/**
	 * 当联系人列表中的某item被点击时回调此接口
	 * @param user
	 */
	void onListItemClicked(Account user);
}
