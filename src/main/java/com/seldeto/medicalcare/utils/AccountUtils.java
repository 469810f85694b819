/*
 * Decides how a user or group is shown, using names and avatars from the local database. Lookups
 * try the contact table first, then the account table, and fall back to the raw id or a default
 * image. Group names fall back to a comma-joined list of member nicknames. getMyContact filters
 * the in-memory contact list from HtkHelper by user type.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人昵称、头像显示工具
 */
public class AccountUtils {

	/**
	 * 先查联系人，再查本地账号表
	 */
	private static Account findAccount(String id) {
		// Empty or null ids skip both lookups and return null.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		Account account = DBManager.getInstance().getContactById(id);
		return account != null ? account : DBManager.getInstance().getAccountById(id);
	}

	/**
	 * 本地联系人的显示名：群聊时取群名片，否则备注优先于昵称；不是本地联系人时返回空字符串
	 */
	public static String getContactNickName(boolean isGroup, String groupId, String id) {
		if (isGroup) {
			// In a group the member's group card name wins over the member nickname; a missing
			// member gives an empty string.
			ChatGroupMemberCustom member = DBManager.getInstance().getChatGroupMemberCustomByGroupIdAndUserId(groupId, id);
			if (member == null) {
				return "";
			}
			return !TextUtils.isEmpty(member.getGroupusername()) ? member.getGroupusername()
					: (member.getMembernickname() == null ? "" : member.getMembernickname());
		}
		Account contact = TextUtils.isEmpty(id) ? null : DBManager.getInstance().getContactById(id);
		if (contact == null) {
			return "";
		}
		if (!TextUtils.isEmpty(contact.getRemarkname())) {
			return contact.getRemarkname();
		}
		return contact.getNickname() == null ? "" : contact.getNickname();
	}

	/**
	 * 显示名为空时用账号自己的昵称
	 */
	public static void setAccountNick(boolean isGroup, String id, TextView textView, String groupId) {
		String name = getContactNickName(isGroup, groupId, id);
		if (TextUtils.isEmpty(name)) {
			Account account = findAccount(id);
			// When neither a contact nor an account is found, the id itself is shown.
			name = account == null ? id : account.getNickname();
		}
		textView.setText(name);
	}

	public static void setNickByAccount(TextView textView, String id) {
		setAccountNick(false, id, textView, null);
	}

	public static void setAccountAvatar(Context context, String id, ImageView imageView) {
		Account account = findAccount(id);
		String avatar = account == null ? null : account.getShrinkavatar();
		// With no account or no small avatar URL, the default image is set directly; otherwise
		// Glide also shows it while loading and on error.
		if (TextUtils.isEmpty(avatar)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			Glide.with(context).load(avatar).placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(imageView);
		}
	}

	public static void setAvatarByAccount(ImageView imageView, String id) {
		setAccountAvatar(imageView.getContext(), id, imageView);
	}

	/**
	 * 群名称为空时用群成员昵称拼接
	 */
	public static String getGroupName(String groupId, String thrGroupId, ChatGroupCustom group) {
		if (group == null) {
			group = DBManager.getInstance().getGroupByThrGroupIdOrGroupId(thrGroupId, groupId);
		}
		if (group == null) {
			return "";
		}
		// A non-empty name is returned as is; with no member list there is nothing to build from,
		// so the possibly empty name is returned.
		if (!TextUtils.isEmpty(group.getGroupname()) || group.getMemberList() == null) {
			return group.getGroupname() == null ? "" : group.getGroupname();
		}
		StringBuilder name = new StringBuilder();
		for (ChatGroupMemberCustom member : group.getMemberList()) {
			if (!TextUtils.isEmpty(member.getMembernickname())) {
				// Commas go only between names, and members without a nickname are skipped, so
				// nicknames A, empty and B give "A,B".
				name.append(name.length() == 0 ? "" : ",").append(member.getMembernickname());
			}
		}
		return name.toString();
	}

	/**
	 * 指定用户类型（如Types.患者）的联系人
	 */
	public static Map<String, Account> getMyContact(String usertype) {
		Map<String, Account> result = new HashMap<String, Account>();
		for (Account account : HtkHelper.getInstance().getContactList().values()) {
			// usertype must not be null. The result map is keyed by account id.
			if (usertype.equals(account.getUsertype())) {
				result.put(account.getId(), account);
			}
		}
		return result;
	}

	public static Account getMyContactsInfo(String id) {
		return findAccount(id);
	}
}
