/*
 * Names the ArticleCategory table's columns and hands the saving and reading of category lists to
 * the shared DBManager, which does all the storage work.
 */
package com.seldeto.medicalcare.db;

import com.seldeto.medicalcare.domain.ResArticleCategory;

import java.util.List;

public class ArticleCategoryDao {
	public static final String TABLE_NAME = "ArticleCategory";
	public static final String ArticleCategoryDao_ID="id";
	public static final String ArticleCategoryDao_NAME="name";
	public static final String ArticleCategoryDao_PARENTID="parentid";
	public static final String ArticleCategoryDao_CREATEDATE="createdate";
	public static final String ArticleCategoryDao_USERID="userid";
	public static final String ArticleCategoryDao_CHECK="ckeck";

	public ArticleCategoryDao() {

    }
	
	public void saveResArticle(List<ResArticleCategory> resList) {
		DBManager.getInstance().SaveArticleCategoryList(resList);
	}

	public List<ResArticleCategory> getResArticleList(){
		return DBManager.getInstance().getArticleCategoryList();
	}
	
	/**
	 * Only the id of one category is passed; how that category's check column gets set is left to
	 * DBManager.
	 */
	public void saveResArticleCheck(String id) {
		DBManager.getInstance().SaveArticleCategoryIsCheck(id);
	}
}
