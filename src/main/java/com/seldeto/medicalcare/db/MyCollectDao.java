/*
 * Gives the favourites list a thin access layer in which every method passes straight through to
 * the DBManager singleton, which does the storage work. The constants name the "mycollect" table
 * and its columns. Instances keep no state.
 */
package com.seldeto.medicalcare.db;

import android.content.Context;

import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;

import java.util.List;

public class MyCollectDao {
	public MyCollectDao(Context ctx) {
	}
	
	public void saveMyCollectList(List<ResUserfavoriteCustom> list)
	{
		DBManager.getInstance().saveMyCollectList(list);
	}
	
	/**
	 * startPosition goes unchanged to DBManager.getMyCollectList, which decides which stored rows
	 * to return.
	 */
	public List<ResUserfavoriteCustom> getMyCollectList(int startPosition)
	{
		return DBManager.getInstance().getMyCollectList(startPosition);
	}
	
	/**
	 * whereClause is passed as given to DBManager.deleteMyCollect, so its format is whatever that
	 * method expects.
	 */
	public void deleteMyCollect(String whereClause)
	{
		DBManager.getInstance().deleteMyCollect(whereClause);
	}
	
	public void saveMyCollect(ResUserfavoriteCustom resArticle)
	{
		DBManager.getInstance().saveMyCollect(resArticle);
	}
	
	public static final String TABLE_NAME="mycollect";
	
	/**
	 * ID
	 */
	public static final String COLLECT_ID="id";
	
	public static final String COLLECT_TITLE="title";
	
	public static final String COLLECT_OBJECTID="objectID";
	
	public static final String COLLECT_POWER="power";
	
	public static final String COLLECT_AVATAR="avatar";
	
	public static final String COLLECT_DIV="categoryname";
	
	public static final String COLLECT_IMGURLS="imgurls";
	
	public static final String COLLECT_CREATEDATE="Createdate";
	
}
