/*
 * Constant table and column names for notes: a patientid column and a context column.
 */
package com.seldeto.medicalcare.db;

public class NoteDao {
	public static final String TABLE_NAME = "note"; // 留言表名

	// 注释row
	public static final String BIANQIAN_ID = "patientid"; // 患者Id
	public static final String BIANQIAN_CONTEXT = "context"; // 注释内容

}
