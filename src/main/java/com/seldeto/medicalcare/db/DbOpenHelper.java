/*
 * Opens a separate SQLite file for each signed-in user and defines every local table the app
 * keeps, from friends and chat groups to health records and appointments. getInstance shares one
 * helper whose file name comes from the current user id, and replaces it when that id changes. The
 * platform helper then calls onCreate on a new file, or onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade replays version steps, and its later steps add columns through
 * addName and isFieldExist only when the stored table definition lacks them. closeDB closes the
 * file and clears the shared helper, and tableNotExistCreate adds a table on demand.
 */
package com.seldeto.medicalcare.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.seldeto.medicalcare.HtkHelper;

/**
 * Helper shared by the whole app through getInstance; the constructor is private, so callers never
 * build one directly.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Stored in the database file; when a file carries a lower number, onUpgrade runs with that
	 * number as oldVersion. A new schema step needs this raised and a matching branch added to
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 20;
	/**
	 * Shared helper for the current user's file, read and replaced only inside the class lock in
	 * getInstance and cleared by closeDB.
	 */
	private static DbOpenHelper instance;

	// 创建好友消息请求表
	public static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE Chat_GRQ (id TEXT, receiveuserid TEXT, receiverNickname TEXT, requestuserid TEXT, requesterNickname TEXT, createdate TEXT, reason TEXT, status INTEGER, receiverCode TEXT, requesterCode TEXT, receiverAvatar TEXT, requesterAvatar TEXT, unreadMsgCount INTEGER);";

	// 创建好友表
	public static final String USERNAME_TABLE_CREATE = "CREATE TABLE users (id TEXT PRIMARY KEY, truename TEXT, nickname TEXT, remarkname TEXT, sex TEXT, mobile TEXT, province TEXT, city TEXT, address TEXT, email TEXT, avatar TEXT, code TEXT, type INTEGER, usertype TEXT, jobtitlename TEXT, itro TEXT, goodat TEXT, relationtype INTEGER, isopenbaseserver INTEGER, identification INTEGER, rssNetworkConsulting TEXT, rssoutpatientscheduling TEXT );";

	// 黑名单列表
	public static final String CREATE_PREF_TABLE = "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";

	// 创建 robots 表
	public static final String ROBOT_TABLE_CREATE = "CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);";

	// 创建文件下载处理表
	public static String CREATE_FILEDOWNLOG_TABLE = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";

	// 删除文件下载处理表
	public static String DROP_FILEDOWNLOG_TABLE = "DROP TABLE IF EXISTS filedownlog";

	// 创建用户表
	public static final String ACCOUNT_TABLE_CREATE = "CREATE TABLE account (truename TEXT, nickname TEXT, sex TEXT, mobile TEXT, province TEXT, city TEXT, address TEXT, email TEXT, avatar TEXT, code TEXT, practicenum TEXT, usertype TEXT, birthday TEXT, type INTEGER, status INTEGER, itro TEXT, good TEXT, auditremark TEXT, postcode INTEGER, hzlog TEXT, idcard TEXT, trueavatar TEXT, wbcode TEXT, wxcode TEXT, qqcode TEXT, token TEXT, isopenbaseserver INTEGER, jobtitlename TEXT, id TEXT PRIMARY KEY);";

	// 我的收藏表
	public static final String CREATE_MYCOLLECT_TABLE = "CREATE TABLE mycollect (id TEXT PRIMARY KEY, objectID TEXT, title TEXT, categoryname TEXT, avatar TEXT, imgurls TEXT, power INTEGER, Createdate TEXT);";

	// 聊天群组表
	public static final String CREATE_GROUP_TABLE = "CREATE TABLE Chat_Group (id TEXT, groupownerid TEXT, groupname TEXT, avatarurl TEXT, groupdescription TEXT, maxuserscount TEXT, createdate TEXT, groupownernickname TEXT, thrgroupid TEXT);";

	// 聊天群组成员表
	public static final String CREATE_GROUPMEMBER_TABLE = "CREATE TABLE Chat_GroupMember (id TEXT, groupid TEXT, userid TEXT, groupusername TEXT, createdate TEXT, memberavatar TEXT, membertype TEXT, membernickname TEXT);";

	// 健康资讯内容表
	public static final String MYHEALTHYNEWS_TABLE_CREATE = "CREATE TABLE healthynews (author TEXT, avatar TEXT, context TEXT, createdate TEXT, categoryname TEXT, source TEXT, imgurls TEXT, title TEXT, type TEXT, favoritecount INTEGER, userid TEXT, nickname TEXT, publishdate TEXT, objecttype TEXT, truename TEXT, categoryid TEXT, isrecommend INTEGER, abstracts TEXT, isPraise INTEGER, isCollected INTEGER, praisecount INTEGER, readcount INTEGER, sharecount INTEGER, isRss INTEGER, id TEXT PRIMARY KEY);";

	// 创建我的栏目模版表
	public static final String CREATE_ARTICLECATEGORY_TABLE = "CREATE TABLE ArticleCategory (id TEXT PRIMARY KEY, parentid TEXT, name TEXT, ckeck TEXT, userid TEXT, createdate TEXT);";

	// 创建推送表
	public static final String PUSH_TABLE_CREATE = "CREATE TABLE respush (id TEXT PRIMARY KEY, date TEXT, objectid TEXT, categoryName TEXT, type INTEGER);";

	// 创建推送文章表
	public static final String ARTICLE_PUSH_TABLE_CREATE = "CREATE TABLE articleARTICLE_PUSH (id TEXT PRIMARY KEY, categoryid TEXT, articleid TEXT, pushdateid TEXT, imgurls TEXT, title TEXT, pushdate TEXT);";

	// 创建健康话题表
	public static final String HEALTHY_TOPIC_TABLE_CREATE = "CREATE TABLE healthytopics (topicID TEXT PRIMARY KEY, userID TEXT, avatar TEXT, usertype TEXT, context TEXT, file TEXT, shareid TEXT, sharetitle TEXT, shareurl TEXT, videothimbimgurl TEXT, id TEXT, time TEXT, remarkName TEXT, name TEXT);";

	// 健康详情评论表
	public static final String TOPIC_COMMECT_TABLE_CREATE = "CREATE TABLE healthytopiccomment (id TEXT PRIMARY KEY, commentnickname TEXT, context TEXT, replyuserid TEXT, replynickname TEXT, replyremarkname TEXT, topiccommentid TEXT, topicid TEXT, commentuserid TEXT, updatedate TEXT, byuserid TEXT, byusernickname TEXT, type INTEGER, commentremarkname TEXT, byremarkname TEXT, userid TEXT);";

	// 健康详情点赞表
	public static final String TOPIC_PRAISE_TABLE_CREATE = "CREATE TABLE healthytopicpraise (id TEXT PRIMARY KEY, topicid TEXT, userid TEXT, createdate TEXT, praiseremarkname TEXT, nickname TEXT);";

	// 创建未读消息表
	public static final String UNREADMSG_TABLE_CREATE = "CREATE TABLE unreadmsg (id TEXT PRIMARY KEY, objectid TEXT, type TEXT, userid TEXT, friendid TEXT, updatedate TEXT);";

	// 创建亲友收藏表
	public static final String CREATE_FRIENDCOLLECT_TABLE = "CREATE TABLE friendcollect (id TEXT PRIMARY KEY, userid TEXT, objectID TEXT, title TEXT, categoryname TEXT, avatar TEXT, imgurls TEXT, power TEXT, Createdate TEXT);";

	// 创建健康保存日志表
	public static final String RECORDLOG_TABLE_CREATE = "CREATE TABLE healthyrecordlog (id TEXT PRIMARY KEY, context TEXT, createdate TEXT, fileid TEXT, url TEXT, videothimbimgurl TEXT, voicetime INTEGER, isauthorityalldoctor INTEGER, isauthorityallfriend INTEGER, isprivary INTEGER, ispartauthoritydoctor INTEGER, ispartauthorityfriend INTEGER, urlupdatedate TEXT, patientid TEXT);";

	// 创建问诊提醒消息表
	public static final String VISITPUSH_TABLE_CREATE = "CREATE TABLE visitpush (netscheduletimeid TEXT, chargetype INTEGER, endtime TEXT, starttime TEXT, feeminute INTEGER, ischattext INTEGER, isphotograph INTEGER, isselectsendimg INTEGER, issendfile INTEGER, issendlocation INTEGER, issendvideofile INTEGER, isvideocall INTEGER, isvoicecall INTEGER, status INTEGER, oneminutefee DOUBLE, onetimefee DOUBLE, peoplenum INTEGER, type INTEGER, doctorid TEXT, patientid TEXT, appointmentid TEXT, appointcount INTEGER, patientnickname TEXT, patienttruename TEXT, handlestatus INTEGER, isfullappoint INTEGER, startprice DOUBLE, visitdate TEXT);";

	// 创建问诊预约表
	public static final String APPOINTMENT_TABLE_CREATE = "CREATE TABLE appointment (id TEXT, netscheduletimeid TEXT, netscheduleid TEXT, starttime TEXT, endtime TEXT, visitdate TEXT, createdate TEXT, patientid TEXT, peoplenum INTEGER, status INTEGER, chargetype INTEGER, feeminute INTEGER, ischattext INTEGER, isphotograph INTEGER, isselectsendimg INTEGER, issendlocation INTEGER, issendfile INTEGER, issendvideofile INTEGER, isvoicecall INTEGER, isvideocall INTEGER, isopenbaseserver INTEGER, onetimefee DOUBLE, paytype INTEGER, ispay INTEGER, total DOUBLE, oneminutefee DOUBLE, startprice DOUBLE, currentdate TEXT, doctruename TEXT, overtime INTEGER, docnickname TEXT, docjobtitle TEXT, doctorid TEXT, patienttruename TEXT, docavatar TEXT);";

	// 认证医生表
	public static final String RZ_DOCTOR_TABLE_CREATE = "CREATE TABLE identificationdoctor (address TEXT, appointmentSum INTEGER, avatar TEXT, birthday TEXT, code TEXT, createdate TEXT, email TEXT, good TEXT, id TEXT, itro TEXT, jobtitlename TEXT, loginname TEXT, mobile TEXT, nickname TEXT, password TEXT, sex TEXT, sqcDate TEXT, sqcUrlList TEXT, truename TEXT);";

	// 创建授权设置表
	public static final String EMPOWER_TABLE_CREATE = "CREATE TABLE empowerset (id TEXT PRIMARY KEY, userid TEXT, type TEXT, startdate TEXT, enddate TEXT, healthyid TEXT);";

	// 创建授权详情表
	public static final String EMPOWERDETAILS_TABLE_CREATE = "CREATE TABLE empowerdetails (id TEXT PRIMARY KEY, isauthorityalldoctor INTEGER, isauthorityallfriend INTEGER, ispartauthoritydoctor INTEGER, ispartauthorityfriend INTEGER, isprivary INTEGER, recordtype INTEGER, doctorstartdate TEXT, friendstartdate TEXT, doctorenddate TEXT, friendenddate TEXT, paintid TEXT, objectid TEXT);";

	// 创建患者备注表
	public static final String BQ_TABLE_CREATE = "CREATE TABLE note (patientid TEXT, context TEXT);";

	// 教育经历表
	public static final String EDUCATION_TABLE_CREATE = "CREATE TABLE education (id TEXT PRIMARY KEY, degree TEXT, enroldate TEXT, graduatedate TEXT, major TEXT, majorid TEXT, parameterid TEXT, school TEXT, schoolid TEXT, userid TEXT);";

	// 医生申请电子签名表
	public static final String DOCSQC_TABLE_CREATE = "CREATE TABLE docsqc (id TEXT PRIMARY KEY, ac TEXT, attachmentList TEXT, attachmentid TEXT, context TEXT, docname TEXT, docagentid TEXT, jobtitleids TEXT, jobtitlename TEXT, docagentnickname TEXT, practicenum TEXT, docagenttruename TEXT, updatedate TEXT, ispass INTEGER);";

	// 创建默认授权表
	public static final String APPOINTMENT_DEFAULTPOWER_TABLE_CREATE = "CREATE TABLE default_power (id TEXT PRIMARY KEY, isempower TEXT, starttime TEXT, endtime TEXT);";

	// 创建健康数据查阅记录表
	public static final String RECORDVISIT_TABLE_CREATE = "CREATE TABLE recordvisit (id TEXT PRIMARY KEY, jobtitles TEXT, patientAvatar TEXT, patientid TEXT, patientname TEXT, patientnickname TEXT, type TEXT, useravatar TEXT, userid TEXT, username TEXT, usernickname TEXT, visitdate TEXT, objecttype INTEGER);";

	/**
	 * The file name is fixed when the helper is built, so the helper stays bound to the user who
	 * was current at that moment; the platform opens the file lazily on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private DbOpenHelper(Context context) {
		// A null cursor factory makes the platform use its default cursor.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}
	
	public static DbOpenHelper getInstance(Context context){
		// A new helper is built when none exists, or when a user id is set and the current file
		// name is not that user's file name. For example, with user "u1" the file is "u1_medicalcare.db",
		// and switching to user "u2" opens "u2_medicalcare.db".
		synchronized (DbOpenHelper.class) {
			// When the current user id is empty, an existing helper is kept whatever its file
			// name, so signing out does not switch files until a new id is set.
			if(instance==null || (!TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUsernID())
					&& !instance.getDatabaseName().equals(getUserDatabaseName()))){
				instance= new DbOpenHelper(context);
			}
			return instance;
		}
	}
	
	/**
	 * 用户登录账号改变，创建对应的数据库
	 */
	private static String getUserDatabaseName(){
		// Java string concatenation turns a null id into the text "null", so with no user set the
		// file is "null_medicalcare.db".
		return HtkHelper.getInstance().getCurrentUsernID() + "_medicalcare.db";
	}

	/**
	 * Runs only for a brand-new file and builds every table at the latest schema, so onUpgrade
	 * never runs on such a file. The CREATE constants must already hold each column that onUpgrade
	 * adds, or fresh installs and upgraded installs end up with different tables. Only the
	 * filedownlog statement uses IF NOT EXISTS; any other statement fails if its table already
	 * exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建好友表
		db.execSQL(USERNAME_TABLE_CREATE);

		// 创建好友消息请求表
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);

		// 创建黑名单表
		db.execSQL(CREATE_PREF_TABLE);

		// 创建 robots 表
		db.execSQL(ROBOT_TABLE_CREATE);

		// 创建文件下载处理表
		db.execSQL(CREATE_FILEDOWNLOG_TABLE);

		// 创建当前用户数据表
		db.execSQL(ACCOUNT_TABLE_CREATE);

		// 创建收藏表
		db.execSQL(CREATE_MYCOLLECT_TABLE);

		// 创建聊天组表
		db.execSQL(CREATE_GROUP_TABLE);

		// 创建聊天组成员表
		db.execSQL(CREATE_GROUPMEMBER_TABLE);

		// 创建健康资讯表
		db.execSQL(MYHEALTHYNEWS_TABLE_CREATE);

		// 创建栏目属性表
		db.execSQL(CREATE_ARTICLECATEGORY_TABLE);

		// 创建推送表
		db.execSQL(PUSH_TABLE_CREATE);

		// 创建推送文章表
		db.execSQL(ARTICLE_PUSH_TABLE_CREATE);

		// 创建健康话题表
		db.execSQL(HEALTHY_TOPIC_TABLE_CREATE);

		// 创建健康详情点赞表
		db.execSQL(TOPIC_PRAISE_TABLE_CREATE);

		// 创建健康详情评论表
		db.execSQL(TOPIC_COMMECT_TABLE_CREATE);

		// 创建未读信息表
		db.execSQL(UNREADMSG_TABLE_CREATE);

		// 创建亲友收藏表
		db.execSQL(CREATE_FRIENDCOLLECT_TABLE);

		// 创建健康保存日志表
		db.execSQL(RECORDLOG_TABLE_CREATE);

		// 创建问诊推送消息表
		db.execSQL(VISITPUSH_TABLE_CREATE);

		// 创建预约表
		db.execSQL(APPOINTMENT_TABLE_CREATE);

		// 创建认证医生表
		db.execSQL(RZ_DOCTOR_TABLE_CREATE);

		// 创建授权设置表
		db.execSQL(EMPOWER_TABLE_CREATE);

		// 创建授权详情表
		db.execSQL(EMPOWERDETAILS_TABLE_CREATE);

		// 创建患者备注表
		db.execSQL(BQ_TABLE_CREATE);

		// 创建教育经历表
		db.execSQL(EDUCATION_TABLE_CREATE);

		// 创建医生申请电子签名表
		db.execSQL(DOCSQC_TABLE_CREATE);

		// 创建默认授权表
		db.execSQL(APPOINTMENT_DEFAULTPOWER_TABLE_CREATE);
		
		// 创建健康数据查阅记录表
		db.execSQL(RECORDVISIT_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The branches are not exclusive: every step above the stored version runs, oldest first.
		// For example, oldVersion 18 runs only the branches for 19 and 20, then the filedownlog
		// rebuild at the end, while oldVersion 1 runs every branch.
		if (oldVersion < 2) {
			// This ALTER and the others before version 14 are not preceded by a column check, so
			// each runs only on files whose version is below the step that first adds the column.
			db.execSQL("ALTER TABLE users ADD COLUMN avatar TEXT ;");
		}
		// Tables added in a step are created with today's full statement, so later column steps
		// for them go through addName, which skips a column the statement already holds.
		if (oldVersion < 3) {
			// 创建黑名单表
			db.execSQL(CREATE_PREF_TABLE);
		}
		if (oldVersion < 4) {
			// 创建 robots 表
			db.execSQL(ROBOT_TABLE_CREATE);
		}
		if (oldVersion < 5) {
			// Chat_GRQ already exists on any file that reaches this step, since onCreate has
			// always created it, so the ALTER has a table to change.
			db.execSQL("ALTER TABLE Chat_GRQ ADD COLUMN unreadMsgCount INTEGER ;");
		}
		if (oldVersion < 6) {
			// 创建收藏 健康资讯 栏目属性 推送 推送文章 表
			db.execSQL(CREATE_MYCOLLECT_TABLE);

			db.execSQL(MYHEALTHYNEWS_TABLE_CREATE);

			db.execSQL(CREATE_ARTICLECATEGORY_TABLE);

			db.execSQL(PUSH_TABLE_CREATE);

			db.execSQL(ARTICLE_PUSH_TABLE_CREATE);
		}
		if (oldVersion < 7) {

			// 创建健康话题 点赞 评论 表
			db.execSQL(HEALTHY_TOPIC_TABLE_CREATE);

			db.execSQL(TOPIC_PRAISE_TABLE_CREATE);

			db.execSQL(TOPIC_COMMECT_TABLE_CREATE);

		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE users ADD COLUMN jobtitlename TEXT ;");

			db.execSQL("ALTER TABLE users ADD COLUMN isopenbaseserver INTEGER ;");

			// The account table gets the same column as users so both copies of a profile can
			// store a job title.
			db.execSQL("ALTER TABLE account ADD COLUMN jobtitlename TEXT ;");

		}
		if (oldVersion < 9) {
			db.execSQL(UNREADMSG_TABLE_CREATE);

			db.execSQL(CREATE_FRIENDCOLLECT_TABLE);

		}
		if (oldVersion < 10) {
			db.execSQL(RECORDLOG_TABLE_CREATE);

		}
		if (oldVersion < 11) {
			db.execSQL(VISITPUSH_TABLE_CREATE);

			db.execSQL(APPOINTMENT_TABLE_CREATE);

		}
		if (oldVersion < 12) {
			db.execSQL(RZ_DOCTOR_TABLE_CREATE);

			db.execSQL(EMPOWER_TABLE_CREATE);

			db.execSQL(EMPOWERDETAILS_TABLE_CREATE);

		}
		if (oldVersion < 13) {
			db.execSQL(BQ_TABLE_CREATE);

			db.execSQL(EDUCATION_TABLE_CREATE);

			db.execSQL(DOCSQC_TABLE_CREATE);

			db.execSQL(APPOINTMENT_DEFAULTPOWER_TABLE_CREATE);

			db.execSQL(RECORDVISIT_TABLE_CREATE);
			
		}
		// From here on, columns are added through addName, which first reads the table's stored
		// definition, so re-running a step after a column is present adds nothing.
		if (oldVersion < 14) {
			addName(db, "users", "relationtype", "INTEGER");
		}
		if (oldVersion < 15) {
			addName(db, "users", "identification", "INTEGER");

			addName(db, "healthytopics", "remarkName", "TEXT");
			addName(db, "healthytopics", "usertype", "TEXT");

			addName(db, "healthytopiccomment", "byremarkname", "TEXT");
			addName(db, "healthytopiccomment", "commentremarkname", "TEXT");
			addName(db, "healthytopiccomment", "replyuserid", "TEXT");
			addName(db, "healthytopiccomment", "replyremarkname", "TEXT");

			addName(db, "healthytopicpraise", "praiseremarkname", "TEXT");

		}
		// There is no branch for version 16, so a file stored at 15 goes straight to the version
		// 17 step.
		if(oldVersion < 17){
			addName(db, "Chat_GRQ", "receiverCode", "TEXT");
			addName(db, "Chat_GRQ", "requesterCode", "TEXT");
			addName(db, "Chat_GRQ", "receiverAvatar", "TEXT");
			addName(db, "Chat_GRQ", "requesterAvatar", "TEXT");
		}
		if (oldVersion < 18) {
			addName(db, "users", "rssNetworkConsulting", "TEXT");
			addName(db, "users", "rssoutpatientscheduling", "TEXT");
		}
		if (oldVersion < 19) {
			addName(db, "healthynews", "isRss", "INTEGER");
		}
		if (oldVersion < 20) {
			addName(db, "healthyrecordlog", "videothimbimgurl", "TEXT");
			addName(db, "healthytopics", "videothimbimgurl", "TEXT");
		}

		// Runs after every upgrade whatever the old version, dropping the download log and
		// creating it empty again, so saved download progress rows are lost on each upgrade.
		db.execSQL(DROP_FILEDOWNLOG_TABLE);
		db.execSQL(CREATE_FILEDOWNLOG_TABLE);
	}

	/**
	 * Adds a column only when isFieldExist reports it absent; otherwise it does nothing.
	 */
	private void addName(SQLiteDatabase sqLiteDatabase, String table,
			String key, String type) {
		if (!isFieldExist(sqLiteDatabase, table, key)) {
			// SQLite's ADD COLUMN appends the column at the end of the table, and existing rows
			// read NULL for it because no default is given.
			sqLiteDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key
					+ " " + type);
		}
	}

	/**
	 * Closes the shared helper's file rather than only this object's, since it works through the
	 * static instance.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase opens the file first if it is not open yet, and can create
				// or upgrade it, before it is closed.
				SQLiteDatabase db =  instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				// A failure while opening or closing is printed and then ignored, so the instance
				// is still cleared.
				e.printStackTrace();
			}
			// Clearing the instance makes the next getInstance call build a fresh helper for the
			// current user's file.
			instance = null;
		}
	}

	/**
	 * 根据表名判断是否存在该表，如果不存在该表则创建该表
	 */
	public void tableNotExistCreate(String tableName, String sql) {
		// An empty or null table name is ignored, and nothing is created.
		if (TextUtils.isEmpty(tableName)) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// Used as a probe only: SQLite reports an error when the table is missing, and that
			// error leads to the create statement below. The count itself is read and discarded.
			String sql0 = "select count(0) from " + tableName;
			Cursor cursor1 = db.rawQuery(sql0, null);
			if (cursor1.moveToNext()) {
				cursor1.getInt(0);
			}
			cursor1.close();
		} catch (Exception e) {
			// Any exception from the probe runs the caller's statement, whatever its cause, so the
			// statement must create the named table.
			db.execSQL(sql);
		}
	}
	/**
	 * 判断某张表中是否存在某字段
	 */
	private boolean isFieldExist(SQLiteDatabase sqLiteDatabase,String tableName,String fieldName){
		boolean isExist =false;
		Cursor cursor=null;
		// The table name is put into the query as a quoted literal by String.format, for example
		// name = 'users'.
		String sql ="select sql from sqlite_master where type = 'table' and name = '%s'";
		try {
			cursor =  sqLiteDatabase.rawQuery(String.format(sql,tableName), null);
			String creatSql=null;
		    // sqlite_master holds one row per table with its CREATE text, so a missing table gives
		    // no row and creatSql stays null.
		    if(cursor!=null && cursor.moveToFirst()){
		    	creatSql = cursor.getString(cursor.getColumnIndex("sql"));
		    }
		    // The check is a substring test on the whole CREATE text, so the field name counts as
		    // present if that text contains it anywhere, not only as a full column name.
		    if(creatSql!=null && creatSql.contains(fieldName)){
		    	isExist = true;
		    }
		    cursor.close();
		} catch (Exception e) {
			// An error while reading the schema is not reported; the method just returns false,
			// and addName then goes on to try the ALTER.
			cursor.close();
		}
		return isExist;
	}
}
