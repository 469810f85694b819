/*
 * Fills the view with a ListView of contacts and lays an alphabet Sidebar bound to that list over
 * its right edge. init builds a new ContactAdapter from the given contacts and check marks and
 * sets it on the list. getrefresh and refresh redraw the rows through that adapter.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.adapter.ContactAdapter;
import com.seldeto.medicalcare.domain.Account;

import java.util.List;

/**
 * 联系人列表：按首字母分组的 ListView，右侧是字母索引条。init 传入勾选列表时每行显示勾选框
 * (ContactAdapter 的 row_contact 布局)，勾选状态改了之后调用 getrefresh 重画。
 */
public class BaseContactList extends RelativeLayout {

	private ListView listView;
	private ContactAdapter adapter;

	public BaseContactList(Context context) {
		this(context, null);
	}

	public BaseContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setVerticalScrollBarEnabled(false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Sidebar sidebar = new Sidebar(context);
		sidebar.setListView(listView);
		// The sidebar is 24 dp wide, converted to pixels; at a density of 2 that is 48 px. Its
		// height matches the parent.
		LayoutParams params = new LayoutParams((int) (24 * context.getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(sidebar, params);
	}

	/**
	 * @param contactList 联系人，应已按首字母排序
	 * @param checkList   与 contactList 一一对应的勾选标记(0 未选，其他已选)；null 时不显示勾选框
	 */
	public void init(List<Account> contactList, List<Integer> checkList) {
		// Each call replaces the adapter. The 0 is passed through as ContactAdapter's resource
		// argument.
		adapter = new ContactAdapter(getContext(), 0, contactList, checkList);
		listView.setAdapter(adapter);
	}

	/**
	 * Does nothing until init has set an adapter.
	 */
	public void getrefresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void refresh() {
		getrefresh();
	}

	public ListView getListView() {
		return listView;
	}
}
