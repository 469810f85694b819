/*
 * Stores app settings and current-user data as key/value pairs in one private SharedPreferences
 * file, "saveInfo", through a single shared instance. init(Context) must run before getInstance(),
 * which throws otherwise. The private constructor opens the file and creates one Editor, both kept
 * in static fields that every method uses. Each setter puts one value through that editor and
 * commits it at once; each getter reads straight from the preferences, with a fixed default when
 * the key is absent.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	/**
	 * The single instance; stays null until init runs, and getInstance checks it.
	 */
	private static PreferenceManager mPreferencemManager;
	/**
	 * Static so that the static upgrade-content methods can reach the file too; assigned only in
	 * the constructor, so it is null before init.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * One editor reused by every setter; any value put but not yet committed goes out with the
	 * next commit from any setter.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * The string values, not the field names, are the keys saved on disk; changing one leaves
	 * values saved under the old key unread.
	 */
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private static String SHARED_KEY_CURRENTUSER_NICK = "SHARED_KEY_CURRENTUSER_NICK";
	private static String SHARED_KEY_CURRENTUSER_AVATAR = "SHARED_KEY_CURRENTUSER_AVATAR";
	private static String SHARED_KEY_CURRENTUSER_USERID = "SHARED_KEY_CURRENTUSER_USERID";
	private static String SHARED_KEY_CURRENTUSER_CODE = "SHARED_KEY_CURRENTUSER_CODE";
	private static String SHARED_KEY_CURRENTUSER_IDS = "SHARED_KEY_CURRENTUSER_IDS";
	private static String SHARED_KEY_CURRENTUSER_PHONE = "SHARED_KEY_CURRENTUSER_PHONE";
	private static String SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION = "shared_key_setting_auto_accept_group_invitation";
	private static String SHARED_KEY_SETTING_GROUPS_SYNCED = "SHARED_KEY_SETTING_GROUPS_SYNCED";
	private static String SHARED_KEY_SETTING_CONTACT_SYNCED = "SHARED_KEY_SETTING_CONTACT_SYNCED";
	private static String SHARED_KEY_SETTING_BALCKLIST_SYNCED = "SHARED_KEY_SETTING_BALCKLIST_SYNCED";

	private static String SHARED_KEY_APPVERSIONISNEWST = "SHARED_KEY_APPVERSIONISNEWST";
	private static String READ_MESSAGES_LIST = "READ_MESSAGES_LIST";
	private static String SHARED_KEY_TOKEN = "SHARED_KEY_TOKEN";
	private static String SHARED_KEY_ISREAD = "SHARED_KEY_ISREAD";
	private static String SHARED_KEY_ISNOTIFITY = "SHARED_KEY_ISNOTIFITY";
	private static String SHARED_KEY_ISSHAKE = "SHARED_KEY_ISSHAKE";
	private static String SHARED_KEY_SELECT_MODEL = "SHARED_KEY_SELECT_MODEL";
	/**
	 * The field name and the stored key differ; reads and writes both go through
	 * "SHARED_KEY_APPCONTENT".
	 */
	private static String SHARED_KEY_APPUPGRADECONTENT = "SHARED_KEY_APPCONTENT";
	private static String SHARED_KEY_ISDISTRUB = "SHARED_KEY_ISDISTRUB";
	private static String SHARED_KEY_DISTRUB_START_TIME = "SHARED_KEY_DISTRUB_START_TIME";
	private static String SHARED_KEY_DISTRUB_END_TIME = "SHARED_KEY_DISTRUB_END_TIME";
	private static String SHARED_KEY_IMG_CONTUREALL = "SHARED_KEY_IMG_CONTUREALL";
	private static String SHARED_KEY_UPDATE_SET = "SHARED_KEY_UPDATE_SET";
	private static String SHARED_KEY_APPUPGRADEVERSION = "SHARED_KEY_APPUPGRADEVERSION";
	private static String SHARED_KEY_DEVICETOKEN = "SHARED_KEY_DEVICETOKEN";

	public static final String PREFERENCE_NAME = "saveInfo";

	/**
	 * The context is used only to open the file and is not stored.
	 */
	private PreferenceManager(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mSharedPreferences = context
				.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * Synchronized with a null check, so repeated calls keep the first instance and ignore later
	 * contexts.
	 */
	public static synchronized void init(Context context) {
		if (mPreferencemManager == null) {
			mPreferencemManager = new PreferenceManager(context);
		}
	}

	/**
	 * 单例模式，获取instance实例
	 */
	public synchronized static PreferenceManager getInstance() {
		// A RuntimeException here means init(Context) has not run yet.
		if (mPreferencemManager == null) {
			throw new RuntimeException("请先初始化PreferencemManager");
		}
		return mPreferencemManager;
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		// Setters call commit(), which writes to storage synchronously before returning, so a
		// getter called right after sees the new value.
		editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgNotification() {
		// Defaults to true, so message notification counts as on until it is set to false; sound,
		// vibrate and speaker follow the same rule.
		return mSharedPreferences.getBoolean(
				SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND,
				true);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE,
				true);
	}

	public void setSettingMsgSpeaker(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER,
				true);
	}

	public void setAutoAcceptGroupInvitation(boolean value) {
		editor.putBoolean(SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION,
				value);
		editor.commit();
	}

	public boolean isAutoAcceptGroupInvitation() {
		// Also true by default, unlike the three sync flags below.
		return mSharedPreferences.getBoolean(
				SHARED_KEY_SETTING_AUTO_ACCEPT_GROUP_INVITATION, true);
	}

	public void setGroupsSynced(boolean synced) {
		editor.putBoolean(SHARED_KEY_SETTING_GROUPS_SYNCED, synced);
		editor.commit();
	}

	public boolean isGroupsSynced() {
		// The sync flags default to false and read true only after their setter has stored true.
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_GROUPS_SYNCED,
				false);
	}

	public void setContactSynced(boolean synced) {
		editor.putBoolean(SHARED_KEY_SETTING_CONTACT_SYNCED, synced);
		editor.commit();
	}

	public boolean isContactSynced() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_CONTACT_SYNCED,
				false);
	}

	public void setBlacklistSynced(boolean synced) {
		editor.putBoolean(SHARED_KEY_SETTING_BALCKLIST_SYNCED, synced);
		editor.commit();
	}

	public boolean isBacklistSynced() {
		// Reads the same key that setBlacklistSynced writes.
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_BALCKLIST_SYNCED,
				false);
	}

	/**
	 * 当前用户nickname
	 */
	public void setCurrentUserNick(String nick) {
		editor.putString(SHARED_KEY_CURRENTUSER_NICK, nick);
		editor.commit();
	}

	public String getCurrentUserNick() {
		// Each current-user string getter returns null when its key was never set; for nick and
		// avatar, also after removeCurrentUserInfo.
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_NICK, null);
	}

	/**
	 * 设置当前用户的ids
	 */
	public void setCurrentUserIds(String userName) {
		editor.putString(SHARED_KEY_CURRENTUSER_IDS, userName);
		editor.commit();
	}

	public String getCurrentUserIds() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_IDS, null);
	}

	public void setCurrentUserAvatar(String avatar) {
		editor.putString(SHARED_KEY_CURRENTUSER_AVATAR, avatar);
		editor.commit();
	}

	public String getCurrentUserAvatar() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AVATAR, null);
	}

	public void setCurrentUserID(String id) {
		editor.putString(SHARED_KEY_CURRENTUSER_USERID, id);
		editor.commit();
	}

	public String getCurrentUserID() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERID, null);
	}

	/**
	 * 设置当前手机号
	 */
	public void setCurrentUserPhone(String phone) {
		editor.putString(SHARED_KEY_CURRENTUSER_PHONE, phone);
		editor.commit();
	}

	public String getCurrentUserPhone() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_PHONE, null);
	}

	/**
	 * 设置验证码
	 */
	public void setCurrentUserCode(String code) {
		editor.putString(SHARED_KEY_CURRENTUSER_CODE, code);
		editor.commit();
	}

	public String getCurrentUserCode() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_CODE, null);
	}

	public void removeCurrentUserInfo() {
		// Removes only the nick and avatar; user ID, IDs, phone, code and token stay in the file.
		editor.remove(SHARED_KEY_CURRENTUSER_NICK);
		editor.remove(SHARED_KEY_CURRENTUSER_AVATAR);
		editor.commit();
	}


	public void setAppVersionIsNews(boolean value) {
		editor.putBoolean(SHARED_KEY_APPVERSIONISNEWST, value);
		editor.commit();
	}

	public boolean getAppVersionIsNews() {
		// Defaults to true when nothing has been stored.
		return mSharedPreferences.getBoolean(SHARED_KEY_APPVERSIONISNEWST, true);
	}
	public void setMsgList(String value) {
		// Saved as one string; any list format inside it is up to the caller.
		editor.putString(READ_MESSAGES_LIST, value);
		editor.commit();
	}

	public String getMsgList() {
		return mSharedPreferences.getString(READ_MESSAGES_LIST, null);
	}

	/**
	 * 设置TOKEN
	 */
	public void setToken(String value) {
		editor.putString(SHARED_KEY_TOKEN, value);
		editor.commit();
	}

	public String getToken() {
		// Null until setToken stores a value.
		return mSharedPreferences.getString(SHARED_KEY_TOKEN, null);
	}

	/**
	 * 设置是否已读
	 */
	public void setIsRead(boolean value) {
		editor.putBoolean(SHARED_KEY_ISREAD, value);
		editor.commit();
	}

	public boolean getIsRead() {
		// Defaults to false, while notify and shake below default to true.
		return mSharedPreferences.getBoolean(SHARED_KEY_ISREAD, false);
	}

	public void setIsNotifity(boolean value) {
		editor.putBoolean(SHARED_KEY_ISNOTIFITY, value);
		editor.commit();
	}

	public boolean getIsNotifity() {
		return mSharedPreferences.getBoolean(SHARED_KEY_ISNOTIFITY, true);
	}

	public void setIsShake(boolean value) {
		editor.putBoolean(SHARED_KEY_ISSHAKE, value);
		editor.commit();
	}

	public boolean getIsShake() {
		return mSharedPreferences.getBoolean(SHARED_KEY_ISSHAKE, true);
	}

	public void setSelect_model(boolean value) {
		editor.putBoolean(SHARED_KEY_SELECT_MODEL, value);
		editor.commit();
	}

	public boolean getSelect_model() {
		// False when nothing has been stored.
		return mSharedPreferences.getBoolean(SHARED_KEY_SELECT_MODEL, false);
	}

	/**
	 * 设置升级内容
	 */
	public static void setAppUpgradeContent(String content) {
		// Static, yet it writes through the editor created by the constructor, so init(Context)
		// must run first.
		editor.putString(SHARED_KEY_APPUPGRADECONTENT, content);
		editor.commit();
	}
	
	public static String getAppUpgradeContent() {
		// Null when no upgrade content has been saved.
		return mSharedPreferences.getString(SHARED_KEY_APPUPGRADECONTENT,null);
	}

	/*
	 * 设置是否免打扰
	 */
	public void setIsDistrub(boolean value){
		editor.putBoolean(SHARED_KEY_ISDISTRUB, value);
		editor.commit();
	}
	public boolean getIsDistrub(){
		// The do-not-disturb flag defaults to false.
		return mSharedPreferences.getBoolean(SHARED_KEY_ISDISTRUB, false);
	}

	/*
	 * 设置免打扰开始时间
 	 */
	public void setStartTime(String time){
		// The time is stored as given, with no format check; getStartT reads it back.
		editor.putString(SHARED_KEY_DISTRUB_START_TIME, time);
		editor.commit();
	}
	public String getStartT(){
		return mSharedPreferences.getString(SHARED_KEY_DISTRUB_START_TIME,null);
	}
	/*
	 * 设置免打扰结束时间
	 */
	public void setEndT(String time){
		// Pairs with getEndT; null is returned when no end time is stored.
		editor.putString(SHARED_KEY_DISTRUB_END_TIME, time);
		editor.commit();
	}
	public String getEndT(){
		return mSharedPreferences.getString(SHARED_KEY_DISTRUB_END_TIME, null);
	}
	
	/*
	 * 设置图片轮廓优先
	 */
	public void setContureAll(boolean args){
		editor.putBoolean(SHARED_KEY_IMG_CONTUREALL, args);
		editor.commit();
	}
	
	public boolean getContureAll(){
		// Both this flag and the update setting below default to true.
		return mSharedPreferences.getBoolean(SHARED_KEY_IMG_CONTUREALL, true);
	}
	
	/*
	 * 设置更新设置
	 */
	public void setUpdateSet(boolean args){
		editor.putBoolean(SHARED_KEY_UPDATE_SET, args);
		editor.commit();
	}
	
	public boolean getUpdateSet(){
		return mSharedPreferences.getBoolean(SHARED_KEY_UPDATE_SET, true);
	}
	
	
	 /*
	 * 设置更新的版本号
	 */
	public void setAppUpdateVersion(String args){
		editor.putString(SHARED_KEY_APPUPGRADEVERSION, args);
		editor.commit();
	}
	
	public String getAppUpdateVersion(){
		// Null when no upgrade version has been saved.
		return mSharedPreferences.getString(SHARED_KEY_APPUPGRADEVERSION, null);
	}
	
	/*
	 * 设置devicetoken
	 */
	public void setDeviceToken(String args){
		editor.putString(SHARED_KEY_DEVICETOKEN, args);
		// Stored under its own key, separate from the token kept by setToken.
		editor.commit();
	}
	
	public String getDeviceToken(){
		return mSharedPreferences.getString(SHARED_KEY_DEVICETOKEN , null);
	}
}
