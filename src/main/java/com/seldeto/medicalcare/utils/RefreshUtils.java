/*
 * Derives filtered contact maps and badge counts from the in-memory contact list, the
 * friend-request table and the topic table.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.db.Chat_GRQDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新联系人列表和小红点所需的数据
 */
public class RefreshUtils {

	/**
	 * 按账号类型筛选联系人：0 普通用户，1 医生，2 经纪人；已无关系（relationtype 0）的不算
	 */
	public Map<String, Account> getContactMap(int type) {
		Map<String, Account> result = new HashMap<String, Account>();
		for (Account account : HtkHelper.getInstance().getContactList().values()) {
			// Boxed equals tolerates null fields: a null type excludes the contact, while a null
			// relationtype keeps it.
			if (Integer.valueOf(type).equals(account.getType()) && !Integer.valueOf(0).equals(account.getRelationtype())) {
				result.put(account.getId(), account);
			}
		}
		return result;
	}

	/**
	 * 未处理的好友申请数
	 */
	public int getGRQUnHandleCount(Context context) {
		return new Chat_GRQDao(context).getGRQUnHandleCount();
	}

	/**
	 * 健康圈未读话题数
	 */
	public int getUnreadTopicCount() {
		// Adds the unread counts of the two topic categories keyed "1" and "0".
		return DBManager.getInstance().getUnReadTopicCount("1") + DBManager.getInstance().getUnReadTopicCount("0");
	}
}
