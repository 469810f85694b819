/*
 * Stores and reads cached health news articles by passing each call to the DBManager singleton,
 * which does the database work. The constants name the "healthynews" table and its columns.
 * Articles can be saved as a list or one at a time, read back from a start position, fetched and
 * updated by article ID, and cleared with deleteResArticle. Updates take ContentValues, so callers
 * should key them with the column constants below.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;

import com.seldeto.medicalcare.domain.ResArticle;

import java.util.List;

public class MyHealthyNewsDao {
	public void saveResArticle(List<ResArticle> list)
	{
		DBManager.getInstance().SaveMyHealthyNewsList(list);
	}
	
	public List<ResArticle> getResArticleList(int startPosition)
	{
		return DBManager.getInstance().getMyHealthyNewsList(startPosition);
	}
	
	public void saveArticle(ResArticle resArticle)
	{
		DBManager.getInstance().SaveMyHealthyNews(resArticle);
	}
	
	public ResArticle getResArticle(String id)
	{
		return DBManager.getInstance().getMyHealthyNews(id);
	}
	
	/**
	 * values is an Android ContentValues map from column name to new value; it goes unchanged,
	 * with the ID, to DBManager.updateResArticle.
	 */
	public void updateResArticle(String id,ContentValues values)
	{
		DBManager.getInstance().updateResArticle(id, values);
	}
	
	/**
	 * Takes no argument or filter, so what gets removed depends entirely on
	 * DBManager.deleteResArticle.
	 */
	public void deleteResArticle()
	{
		DBManager.getInstance().deleteResArticle();
	}
	
	public static final String TABLE_NAME="healthynews";
	
	/**
	 * ID
	 */
	public static final String MYHEALTHYNEWS_ID="id";
	
	/**
	 * 标题
	 */
	public static final String MYHEALTHYNEWS_TITLE="title";
	
	public static final String MYHEALTHYNEWS_ABSTERACTS="abstracts";
	
	public static final String MYHEALTHYNEWS_TYPE="type";
	
	public static final String MYHEALTHYNEWS_SOURCE="source";
	
	public static final String MYHEALTHYNEWS_CONTEXT="context";
	
	public static final String MYHEALTHYNEWS_CATEGORYID="categoryid";
	
	public static final String MYHEALTHYNEWS_PUBLISHDATE="publishdate";
	
	public static final String MYHEALTHYNEWS_CREATEDATE="createdate";
	
	public static final String MYHEALTHYNEWS_USERID="userid";
	
	public static final String MYHEALTHYNEWS_NICKNAME="nickname";
	
	public static final String MYHEALTHYNEWS_AVATAR="avatar";
	
	public static final String MYHEALTHYNEWS_DIV="categoryname";
	
	public static final String MYHEALTHYNEWS_TRUENAME="truename";
	
	/**
	 * 图片stringurl集合
	 */
	public static final String MYHEALTHYNEWS_IMGURLS="imgurls";
	
	public static final String MYHEALTHYNEWS_AUTHOR="author";
	
	/**
	 * The values "isPraise", "isCollected" and "isRss" are mixed case, unlike most keys here.
	 */
	public static final String MYHEALTHYNEWS_ISPRAISE="isPraise";
	
	public static final String MYHEALTHYNEWS_ISCOLLECT="isCollected";
	
	public static final String MYHEALTHYNEWS_ISRECOMMEND="isrecommend";
	
	public static final String MYHEALTHYNEWS_READCOUNT="readcount";
	
	public static final String MYHEALTHYNEWS_PRAISECOUNT="praisecount";
	
	public static final String MYHEALTHYNEWS_SHARECOUNT="sharecount";
	
	public static final String MYHEALTHYNEWS_FAVOURITECOUNT="favoritecount";
	
	public static final String MYHEALTHYNEWS_OBJECTTYPE="objecttype";
	
	/**
	 * 是否是订阅
	 */
	public static final String MYHEALTHYNEWS_ISRESS="isRss";
}
