/*
 * Holds only the table name and seven column names for pushed articles, among them push date,
 * article id, title, image urls and category id; it defines no behaviour.
 */
package com.seldeto.medicalcare.db;

public class ArticlePushDao {
	public static final String TABLE_NAME = "articleARTICLE_PUSH";
	public static final String ARTICLE_PUSH_ID = "id";
	public static final String ARTICLE_PUSH_DATEID="pushdateid";
	public static final String ARTICLE_PUSH_PUSHDATE = "pushdate";
	public static final String ARTICLE_PUSH_ARTICLEID = "articleid";
	public static final String ARTICLE_PUSH_TITLE="title";
	public static final String ARTICLE_PUSH_IMG="imgurls";
	public static final String ARTICLE_PUSH_CATEGORYID="categoryid";

	
	public ArticlePushDao() {
		
	}
}
