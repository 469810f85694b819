/*
 * Table and column name strings for the respush table; categoryName is its only mixed-case column.
 */
package com.seldeto.medicalcare.db;

public class ResPushDao {
	public static final String TABLE_NAME = "respush";
	public static final String PUSH_ID = "id";
	public static final String PUSH_TYPE= "type";
	public static final String PUSH_OBJECTID = "objectid";
	public static final String PUSH_DATE = "date";
	public static final String PUSH_CATEGORYNAME = "categoryName";
}
