/*
 * Collects table and column name strings for contacts, robots and disabled lists, and offers
 * instance methods that each forward straight to the object returned by DBManager.getInstance().
 * No method adds its own checks or caching, so null lists, unknown ids and duplicates are handled
 * however that manager handles them. The class keeps no instance fields, so any number of UserDao
 * objects can be created without holding state of their own.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.content.Context;

import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.RobotUser;

import java.util.List;
import java.util.Map;

public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String PREF_TABLE_NAME = "pref";
	public static final String ROBOT_TABLE_NAME = "robots";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";

	/**
	 * Some constant names differ from their stored strings, for example COLUMN_NAME_OBJECTTYPE
	 * maps to relationtype and COLUMN_NAME_NICK to nickname, so refer to columns through the
	 * constants.
	 */
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_NICK = "nickname";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_CODE = "code";
	public static final String COLUMN_NAME_SEX = "sex";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_PROVINCE = "province";
	public static final String COLUMN_NAME_CITY = "city";
	public static final String COLUMN_NAME_GOODAT = "goodat";
	public static final String COLUMN_NAME_ITRO = "itro";
	public static final String COLUMN_NAME_TRUENAME = "truename";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_MOBILE= "mobile";
	public static final String COLUMN_NAME_USERTYPE= "usertype";
	public static final String COLUMN_NAME_IDENTIFICATION = "identification";
	public static final String COLUMN_NAME_JOBTITLENAME = "jobtitlename";
	public static final String COLUMN_NAME_OBJECTTYPE = "relationtype";
	public static final String COLUMN_NAME_REMARKNAME = "remarkname";
	public static final String COLUMN_NAME_ISOPENBASESERVER = "isopenbaseserver";
	public static final String COLUMN_NAME_RSSOUTPATIENTSCHEDULING = "rssoutpatientscheduling";
	public static final String COLUMN_NAME_RSSNETWORKCONSULTING= "rssNetworkConsulting";

	// robot column
	public static final String ROBOT_COLUMN_NAME_ID = "username";
	/**
	 * Together with ROBOT_COLUMN_NAME_ID above, which stores a robot's id under the username
	 * column, these name the robot columns.
	 */
	public static final String ROBOT_COLUMN_NAME_NICK = "nick";
	public static final String ROBOT_COLUMN_NAME_AVATAR = "avatar";

	public UserDao(Context context) {
	}

	/**
	 * 保存好友list
	 *
	 * @param contactList
	 */
	public void saveContactList(List<Account> contactList) {
		DBManager.getInstance().saveContactList(contactList);
	}
	/**
	 * This overload hands a whole Account to the manager; the ContentValues overload further down
	 * passes only chosen values.
	 */
	public void updateContact(String failFrid, Account user ){
		DBManager.getInstance().updateContact(failFrid,user);
	}
	public List<Account> getContactList(){
		return DBManager.getInstance().getContactList();
	}
	public Account getContactById(String failFrid){
		return DBManager.getInstance().getContactById(failFrid);
	}
	public void deleteContact(String failFrid){
		DBManager.getInstance().deleteContact(failFrid);
	}
	public void saveContact(Account user){
		DBManager.getInstance().saveContact(user);
	}
	/**
	 * Takes the same failFrid as the Account overload, but the changes arrive as a ContentValues
	 * map rather than an Account.
	 */
	public void updateContact(String failFrid, ContentValues values){
		DBManager.getInstance().updateContact(failFrid,values);
	}
	/**
	 * 保存屏蔽群组list
	 *
	 * @param groupList
	 */
	public void setDisabledGroups(List<String> groupList) {
		DBManager.getInstance().setDisabledGroups(groupList);
	}
	/**
	 * 获取屏蔽群组list
	 */
	public List<String> getDisabledGroups() {
		return DBManager.getInstance().getDisabledGroups();
	}
	/**
	 * 保存屏蔽userid list
	 *
	 * @param ids
	 */
	public void setDisabledIds(List<String> ids) {
		DBManager.getInstance().setDisabledIds(ids);
	}

	/**
	 * 获取屏蔽userid list
	 */
	public List<String> getDisabledIds() {
		return DBManager.getInstance().getDisabledIds();
	}

	/**
	 * The method names here, getRobotUser and saveRobotUser, differ from the manager calls
	 * getRobotList and saveRobotList that they forward to.
	 */
	public Map<String, RobotUser> getRobotUser(){
		return DBManager.getInstance().getRobotList();
	}

	public void saveRobotUser(List<RobotUser> robotList){
		DBManager.getInstance().saveRobotList(robotList);
	}
}
