/*
 * Builds a full-screen BaseContactList inside a FrameLayout and fills it from a map of accounts
 * given by a subclass. contactList is a single list shared with the widget: setUpView hands it to
 * init once, and every refresh clears and refills that same list and then calls the widget's
 * refresh. setContactsMap must come before setUpView runs, otherwise the first display is empty.
 */
package com.seldeto.medicalcare.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.widget.BaseContactList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表基类：子类用 setContactsMap 提供数据，refresh 刷新列表
 */
public abstract class BaseContactListFra extends BaseFragment {

	/**
	 * This instance is passed to contactListLayout.init, so it is only cleared and refilled;
	 * assigning a new list would leave the widget showing the old one.
	 */
	protected List<Account> contactList = new ArrayList<Account>();
	protected ListView listView;
	protected FrameLayout contentContainer;
	protected BaseContactList contactListLayout;
	protected Account toBeProcessUser;
	protected String toBeProcessUsername;
	private Map<String, Account> contactsMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentContainer = new FrameLayout(getActivity());
		contactListLayout = new BaseContactList(getActivity(), null);
		contentContainer.addView(contactListLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return contentContainer;
	}

	@Override
	protected void initView() {
		listView = contactListLayout.getListView();
	}

	@Override
	protected void setUpView() {
		getContactList();
		contactListLayout.init(contactList, null);
	}

	/**
	 * 重新读取 contactsMap 并刷新列表
	 */
	public void refresh() {
		// Before onCreateView there is no widget, so a refresh then does nothing instead of
		// throwing.
		if (contactListLayout == null) {
			return;
		}
		getContactList();
		contactListLayout.refresh();
	}

	public void refreshLi() {
		refresh();
	}

	public void setContactsMap(Map<String, Account> contactsMap) {
		this.contactsMap = contactsMap;
	}

	/**
	 * 按首字母、昵称排序
	 */
	private void getContactList() {
		// A null map leaves the list empty.
		contactList.clear();
		if (contactsMap == null) {
			return;
		}
		contactList.addAll(contactsMap.values());
		Collections.sort(contactList, new Comparator<Account>() {
			@Override
			public int compare(Account lhs, Account rhs) {
				// Null or empty keys compare as "" and so sort first; compareTo is case-sensitive,
				// so "Z" sorts before "a". Ties on the initial letter are broken by nickname, e.g.
				// two "L" entries order by their nicknames.
				int c = key(lhs.getInitialLetter()).compareTo(key(rhs.getInitialLetter()));
				return c != 0 ? c : key(lhs.getNickname()).compareTo(key(rhs.getNickname()));
			}
		});
	}

	private static String key(String s) {
		return TextUtils.isEmpty(s) ? "" : s;
	}
}
