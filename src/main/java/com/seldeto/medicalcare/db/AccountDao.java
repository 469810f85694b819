/*
 * Names the columns of the account table and forwards account saves, lookups by id and partial
 * updates to the shared DBManager instance, so callers never hold a database handle themselves.
 * The constants are the keys a caller uses when filling the ContentValues passed to updateAccount.
 * The class keeps no state of its own; each call goes to whatever DBManager.getInstance() returns
 * at that moment.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.content.Context;

import com.seldeto.medicalcare.domain.Account;

public class AccountDao {
	public static final String TABLE_NAME = "account";
	public static final String COLUMN_NAME_ID="id";
	public static final String COLUMN_NAME_NICK  = "nickname";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_TRUEAVATAR="trueavatar";
	public static final String COLUMN_NAME_SEX = "sex";
	public static final String COLUMN_NAME_TRUENAME = "truename";
	public static final String COLUMN_NAME_IDCARD = "idcard";
	public static final String COLUMN_NAME_PROVINCE="province";
	public static final String COLUMN_NAME_CITY="city";
	public static final String COLUMN_NAME_ADDRESS="address";
	public static final String COLUMN_NAME_POSTCODE="postcode";
	public static final String COLUMN_NAME_MOBILE="mobile";
	public static final String COLUMN_NAME_EMAIL="email";
	public static final String COLUMN_NAME_QQCODE="qqcode";
	public static final String COLUMN_NAME_WXCODE="wxcode";
	public static final String COLUMN_NAME_WBCODE="wbcode";
	public static final String COLUMN_NAME_CODE="code";
	public static final String COLUMN_NAME_BIRTH="birthday";
	public static final String COLUMN_NAME_USERTYPE="usertype";
	public static final String COLUMN_NAME_STATUS="status";
	public static final String COLUMN_NAME_ISOPENBASESERVER="isopenbaseserver";
	public static final String COLUMN_NAME_AUDITREMARK="auditremark";
	public static final String COLUMN_NAME_JOBTITLENAME="jobtitlename";
	public static final String COLUMN_NAME_ITRO="itro";
	public static final String COLUMN_NAME_PRACTICENUM="practicenum";
	public static final String COLUMN_NAME_GOODAT="good";
	public static final String COLUMN_NAME_TOKEN="token";
	public static final String COLUMN_NAME_HZLOG="hzlog";
	public static final String COLUMN_NAME_TYPE="type";


	/**
	 * The context argument is neither stored nor used, so every instance behaves the same.
	 */
	public AccountDao(Context context) {

	}

	public void saveAccount(Account account){
		DBManager.getInstance().saveAccount(account);
	}

	public Account getAccountById(String id){
	    return DBManager.getInstance().getAccountById(id);
	}

	/**
	 * id selects the row and value is passed on unchanged to DBManager.updateAccount; its keys are
	 * column names, so they should come from the constants above, e.g. COLUMN_NAME_STATUS.
	 */
	public void updateAccount(String id, ContentValues value){
		DBManager.getInstance().updateAccount(id,value);
	}
}
