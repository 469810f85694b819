/*
 * Names the friend favourites table and its columns: title, object ID, user ID, power, avatar,
 * category name, image URLs and creation date.
 */
package com.seldeto.medicalcare.db;

/**
 *收藏表
 */
public class FriendCollectDao {
	public static final String TABLE_NAME="friendcollect";

	
	/**
	 * ID
	 */
	public static final String FRIEND_COLLECT_ID="id";
	
	public static final String FRIEND_COLLECT_TITLE="title";
	
	public static final String FRIEND_COLLECT_OBJECTID="objectID";
	
	public static final String FRIEND_COLLECT_USERID="userid";
	
	public static final String FRIEND_COLLECT_POWER="power";
	
	public static final String FRIEND_COLLECT_AVATAR="avatar";
	
	public static final String FRIEND_COLLECT_DIV="categoryname";
	
	public static final String FRIEND_COLLECT_IMGURLS="imgurls";
	
	/**
	 * This value starts with an uppercase letter, unlike the other keys here, so keep that exact
	 * spelling wherever it is matched.
	 */
	public static final String FRIEND_COLLECT_CREATEDATE="Createdate";
	
}
