package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthrecordAuthorityCustom;
import com.seldeto.medicalcare.domain.PatientRecordauthorityuserCustom;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.domain.ResArticleCategory;
import com.seldeto.medicalcare.domain.ResPushdateCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.RobotUser;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地数据库访问单例，库文件按当前用户由 DbOpenHelper 打开。
 * 表列与实体属性按名称（不区分大小写）对应，名称不同的列见 ALIAS；列表等复杂属性以 JSON 保存。
 */
public class DBManager {

	/**
	 * Rows per page in query: page n covers rows (n-1)*10 to n*10-1, and page 0 or less means no
	 * limit.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Created when the class loads, so getInstance only returns it.
	 */
	private static DBManager dbMgr = new DBManager();

	/**
	 * 表名.列名 -> 实体属性名
	 */
	private static final Map<String, String> ALIAS = new HashMap<String, String>();

	static {
		// Each entry reads "table.column=property". Example: healthytopics column topicID maps to
		// property id, so TopicCustom's getId and setId fill it. Values such as topicFileList are
		// lowercased later by property.
		String[] pairs = { "users.avatar=shrinkavatar", "users.itro=intro", "account.avatar=shrinkavatar",
				"account.itro=intro", "account.good=goodat", "identificationdoctor.itro=intro",
				"identificationdoctor.good=goodat", "healthytopics.topicid=id", "healthytopics.time=updatedate",
				"healthytopics.name=nickname", "healthytopics.file=topicFileList",
				"healthytopics.sharetitle=articleTitle", "healthyrecordlog.url=list", "chat_groupmember.membertype=type" };
		for (String pair : pairs) {
			// Each entry holds exactly one "=", giving a key and a value.
			String[] kv = pair.split("=");
			ALIAS.put(kv[0], kv[1]);
		}
	}

	/**
	 * Column names per table, keyed by database path plus table name, so a database opened at
	 * another path gets its own entry. Entries are filled on first use and never removed.
	 */
	private final Map<String, String[]> columns = new HashMap<String, String[]>();

	private DBManager() {
	}

	public static synchronized DBManager getInstance() {
		return dbMgr;
	}

	// ---------------- 通用读写 ----------------

	private SQLiteDatabase db() {
		// Asks DbOpenHelper for the writable database on every call; no handle is kept in this
		// class.
		return DbOpenHelper.getInstance(HtkHelper.getInstance().getAppContext()).getWritableDatabase();
	}

	private String[] columnsOf(SQLiteDatabase db, String table) {
		String key = db.getPath() + "/" + table;
		String[] cols = columns.get(key);
		if (cols == null) {
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			List<String> list = new ArrayList<String>();
			while (c.moveToNext()) {
				list.add(c.getString(c.getColumnIndex("name")));
			}
			c.close();
			cols = list.toArray(new String[list.size()]);
			columns.put(key, cols);
		}
		return cols;
	}

	private static String property(String table, String column) {
		// Lowercases table and column, looks up an alias and lowercases the result. Example:
		// ("Account", "good") gives "goodat"; ("users", "nick") has no alias and gives "nick".
		String alias = ALIAS.get(table.toLowerCase(Locale.US) + "." + column.toLowerCase(Locale.US));
		return (alias != null ? alias : column).toLowerCase(Locale.US);
	}

	/**
	 * Compares lowercased method names with prop, which is already lowercase. A setter is
	 * one-parameter set+prop; a getter is no-parameter get+prop or is+prop. The first match in
	 * getMethods order is returned, or null.
	 */
	private static Method accessor(Class<?> cls, String prop, boolean setter) {
		for (Method m : cls.getMethods()) {
			String name = m.getName().toLowerCase(Locale.US);
			if (setter ? (m.getParameterTypes().length == 1 && name.equals("set" + prop))
					: (m.getParameterTypes().length == 0 && (name.equals("get" + prop) || name.equals("is" + prop)))) {
				return m;
			}
		}
		return null;
	}

	private ContentValues values(SQLiteDatabase db, String table, Object bean) {
		ContentValues values = new ContentValues();
		for (String column : columnsOf(db, table)) {
			// Columns without a getter, or whose getter throws, are left out of values: insert
			// then uses the column default and update leaves them unchanged.
			Method getter = accessor(bean.getClass(), property(table, column), false);
			if (getter == null) {
				continue;
			}
			Object value;
			try {
				value = getter.invoke(bean);
			} catch (Exception e) {
				continue;
			}
			// null becomes SQL NULL, so an update clears the column. Booleans become 1 or 0;
			// Double, Float and BigDecimal become REAL via doubleValue; other numbers become
			// integers via longValue; anything else, such as a List, becomes JSON text.
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				values.put(column, JSON.toJSONString(value));
			}
		}
		return values;
	}

	private <T> T read(Cursor c, String table, Class<T> cls) {
		T bean;
		try {
			// Each entity class needs a public no-argument constructor; otherwise reading throws a
			// RuntimeException.
			bean = cls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (int i = 0; i < c.getColumnCount(); i++) {
			Method setter = accessor(cls, property(table, c.getColumnName(i)), true);
			// SQL NULL and columns with no matching setter keep whatever the constructor set.
			if (setter == null || c.isNull(i)) {
				continue;
			}
			Class<?> p = setter.getParameterTypes()[0];
			Type type = setter.getGenericParameterTypes()[0];
			try {
				Object value;
				// The conversion follows the setter's parameter type. Any type not listed is
				// parsed from JSON using the generic parameter type, so a List of some entity gets
				// elements of that entity class, e.g. healthyrecordlog.url filling the list
				// property.
				if (p == String.class) {
					value = c.getString(i);
				} else if (p == Integer.class || p == int.class) {
					value = c.getInt(i);
				} else if (p == Long.class || p == long.class) {
					value = c.getLong(i);
				} else if (p == Double.class || p == double.class) {
					value = c.getDouble(i);
				} else if (p == Float.class || p == float.class) {
					value = c.getFloat(i);
				} else if (p == Boolean.class || p == boolean.class) {
					value = c.getInt(i) != 0;
				} else if (p == BigDecimal.class) {
					value = new BigDecimal(c.getString(i));
				} else {
					value = JSON.parseObject(c.getString(i), type);
				}
				setter.invoke(bean, value);
			} catch (Exception e) {
				// 无法转换的列保持默认值
			}
		}
		return bean;
	}

	/**
	 * 先按 key 列删除旧行再插入，返回新行的 rowid
	 */
	private long save(String table, String key, Object bean) {
		// A null bean returns -1, the same value insert gives on failure.
		if (bean == null) {
			return -1;
		}
		SQLiteDatabase db = db();
		ContentValues values = values(db, table, bean);
		// The key is read back from values, so the delete uses the value as it will be stored. A
		// bean whose key is null deletes nothing and just adds a row.
		if (key != null && values.getAsString(key) != null) {
			db.delete(table, key + " = ?", new String[] { values.getAsString(key) });
		}
		return db.insert(table, null, values);
	}

	private void saveList(String table, String key, List<?> list) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = db();
		// All rows commit together; if any save throws, endTransaction runs without the success
		// mark and nothing is kept.
		db.beginTransaction();
		try {
			for (Object bean : list) {
				save(table, key, bean);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private <T> List<T> query(Class<T> cls, String table, String where, String[] args, String orderBy, int page) {
		// Builds the SQLite "offset,count" limit. Example: page 3 gives "20,10", skipping 20 rows
		// and taking 10.
		String limit = page > 0 ? ((page - 1) * PAGE_SIZE) + "," + PAGE_SIZE : null;
		Cursor c = db().query(table, null, where, args, null, null, orderBy, limit);
		List<T> list = new ArrayList<T>();
		while (c.moveToNext()) {
			list.add(read(c, table, cls));
		}
		c.close();
		return list;
	}

	private <T> T queryOne(Class<T> cls, String table, String where, String... args) {
		// Page 0 applies no limit, so every matching row is read and the first is kept.
		List<T> list = query(cls, table, where, args, null, 0);
		return list.isEmpty() ? null : list.get(0);
	}

	private String queryString(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		// Returns the first column of the first row, or null when there is no row.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private int count(String table, String where, String... args) {
		// Appends the WHERE clause only when where is non-null, e.g. "SELECT COUNT(*) FROM
		// Chat_GRQ WHERE status = 0".
		String value = queryString("SELECT COUNT(*) FROM " + table + (where != null ? " WHERE " + where : ""), args);
		return value == null ? 0 : Integer.parseInt(value);
	}

	private void delete(String table, String where, String... args) {
		db().delete(table, where, args);
	}

	private void update(String table, String where, ContentValues values, String... args) {
		// Null or empty values skip the update, since Android's update refuses an empty set of
		// columns.
		if (values != null && values.size() > 0) {
			db().update(table, values, where, args);
		}
	}

	// ---------------- users 好友 ----------------

	public Account getContactById(String id) {
		// A null id returns null without a query.
		return id == null ? null : queryOne(Account.class, UserDao.TABLE_NAME, "id = ?", id);
	}

	public List<Account> getContactList() {
		return query(Account.class, UserDao.TABLE_NAME, null, null, null, 0);
	}

	public void saveContact(Account account) {
		save(UserDao.TABLE_NAME, "id", account);
	}

	public void saveContactList(List<Account> contactList) {
		saveList(UserDao.TABLE_NAME, "id", contactList);
	}

	public void deleteContact(String id) {
		delete(UserDao.TABLE_NAME, "id = ?", id);
	}

	public void updateContact(String id, ContentValues values) {
		update(UserDao.TABLE_NAME, "id = ?", values, id);
	}

	public void updateContact(String id, Account account) {
		SQLiteDatabase db = db();
		// Only columns with a getter are written, and null properties are written as NULL over
		// what was stored.
		update(UserDao.TABLE_NAME, "id = ?", values(db, UserDao.TABLE_NAME, account), id);
	}

	/**
	 * type 0 取认证状态 identification，1 取 isopenbaseserver
	 */
	public int getContactData(String userId, int type) {
		// type 0 reads identification and any other type isopenbaseserver; no row or an empty
		// value gives 0.
		String value = queryString("SELECT " + (type == 0 ? "identification" : "isopenbaseserver")
				+ " FROM users WHERE id = ?", userId);
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	public String getRemarksById(String userId) {
		return queryString("SELECT remarkname FROM users WHERE id = ?", userId);
	}

	// ---------------- pref / robots ----------------

	public void setDisabledGroups(List<String> groups) {
		setPref(UserDao.COLUMN_NAME_DISABLED_GROUPS, groups);
	}

	public List<String> getDisabledGroups() {
		return getPref(UserDao.COLUMN_NAME_DISABLED_GROUPS);
	}

	public void setDisabledIds(List<String> ids) {
		setPref(UserDao.COLUMN_NAME_DISABLED_IDS, ids);
	}

	public List<String> getDisabledIds() {
		return getPref(UserDao.COLUMN_NAME_DISABLED_IDS);
	}

	private void setPref(String column, List<String> list) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		// The list is kept as one string joined by "$", e.g. ["a","b"] stored as "a$b" and split
		// back on "$" by getPref.
		values.put(column, TextUtils.join("$", list));
		// The pref table keeps a single row: insert when it is empty, otherwise update every row.
		if (count(UserDao.PREF_TABLE_NAME, null) == 0) {
			db.insert(UserDao.PREF_TABLE_NAME, null, values);
		} else {
			db.update(UserDao.PREF_TABLE_NAME, values, null, null);
		}
	}

	private List<String> getPref(String column) {
		String value = queryString("SELECT " + column + " FROM " + UserDao.PREF_TABLE_NAME);
		// An absent or empty value yields null, not an empty list.
		return TextUtils.isEmpty(value) ? null : new ArrayList<String>(Arrays.asList(value.split("\\$")));
	}

	public Map<String, RobotUser> getRobotList() {
		Map<String, RobotUser> robots = new Hashtable<String, RobotUser>();
		// Columns are read by position in the select order: username as the map key and id, then
		// nick and avatar.
		Cursor c = db().rawQuery("SELECT username, nick, avatar FROM " + UserDao.ROBOT_TABLE_NAME, null);
		while (c.moveToNext()) {
			RobotUser robot = new RobotUser(c.getString(0));
			robot.setNickname(c.getString(1));
			robot.setShrinkavatar(c.getString(2));
			robots.put(c.getString(0), robot);
		}
		c.close();
		return robots;
	}

	public void saveRobotList(List<RobotUser> robotList) {
		SQLiteDatabase db = db();
		// A full replace: the table is emptied and each robot inserted, without a transaction.
		db.delete(UserDao.ROBOT_TABLE_NAME, null, null);
		for (RobotUser robot : robotList) {
			ContentValues values = new ContentValues();
			values.put(UserDao.ROBOT_COLUMN_NAME_ID, robot.getId());
			values.put(UserDao.ROBOT_COLUMN_NAME_NICK, robot.getNickname());
			values.put(UserDao.ROBOT_COLUMN_NAME_AVATAR, robot.getShrinkavatar());
			db.insert(UserDao.ROBOT_TABLE_NAME, null, values);
		}
	}

	// ---------------- account 当前用户 ----------------

	public Account getAccountById(String id) {
		return id == null ? null : queryOne(Account.class, "account", "id = ?", id);
	}

	public void saveAccount(Account account) {
		save("account", "id", account);
	}

	public void updateAccount(String id, ContentValues values) {
		update("account", "id = ?", values, id);
	}

	// ---------------- Chat_GRQ 好友申请 ----------------

	public Integer saveGRQ(Chat_GRQ grq) {
		// The new rowid is narrowed to int; -1 means nothing was inserted.
		return (int) save("Chat_GRQ", "id", grq);
	}

	public void saveMessageList(List<Chat_GRQ> list) {
		saveList("Chat_GRQ", "id", list);
	}

	public void updateGRQ(String id, ContentValues values) {
		update("Chat_GRQ", "id = ?", values, id);
	}

	public List<Chat_GRQ> getGRQList(int page) {
		return query(Chat_GRQ.class, "Chat_GRQ", null, null, "createdate DESC", page);
	}

	public int getGRQUnHandleCount() {
		return count("Chat_GRQ", "status = 0");
	}

	/**
	 * 按申请 id 或对方用户 id 删除
	 */
	public void deleteGRQ(String id) {
		// Removes the request with this id plus every request where the same value appears as
		// requester or receiver.
		delete("Chat_GRQ", "id = ? OR requestuserid = ? OR receiveuserid = ?", id, id, id);
	}

	// ---------------- Chat_Group / Chat_GroupMember 群组 ----------------

	public ChatGroupCustom getGroupByThrGroupIdOrGroupId(String thrGroupId, String groupId) {
		// String.valueOf turns a null argument into the text "null", so that side of the OR
		// matches only a row holding that text.
		return queryOne(ChatGroupCustom.class, "Chat_Group", "thrgroupid = ? OR id = ?", String.valueOf(thrGroupId),
				String.valueOf(groupId));
	}

	public ChatGroupCustom getGroupByGroupId(String groupId) {
		return queryOne(ChatGroupCustom.class, "Chat_Group", "id = ?", groupId);
	}

	public void saveGroup(ChatGroupCustom group) {
		save("Chat_Group", "id", group);
	}

	public void saveGroupList(List<ChatGroupCustom> groups) {
		saveList("Chat_Group", "id", groups);
	}

	public void deleteGroup(String groupId) {
		delete("Chat_Group", "id = ?", groupId);
	}

	/** 用户（调用方传当前用户id）所在的群 */
	public List<ChatGroupCustom> getChatGroupCustomList(String userId) {
		if (TextUtils.isEmpty(userId)) {
			// An empty userId lists every cached group; otherwise only groups with a member row
			// for that user. Both are newest first.
			return query(ChatGroupCustom.class, "Chat_Group", null, null, "createdate DESC", 0);
		}
		return query(ChatGroupCustom.class, "Chat_Group", "id IN (SELECT groupid FROM Chat_GroupMember WHERE userid = ?)",
				new String[] { userId }, "createdate DESC", 0);
	}

	public void updateGroup(String groupId, ContentValues values) {
		update("Chat_Group", "id = ?", values, groupId);
	}

	public void saveChatGroupMember(ChatGroupMemberCustom member) {
		save("Chat_GroupMember", "id", member);
	}

	/**
	 * 替换群的成员；filterByGroup 为 true 时列表含多个群的成员，只保存属于该群的
	 */
	public void saveChatGroupMemberList(boolean filterByGroup, ChatGroupCustom group, List<ChatGroupMemberCustom> members) {
		List<ChatGroupMemberCustom> own = new ArrayList<ChatGroupMemberCustom>();
		for (ChatGroupMemberCustom member : members) {
			// With filterByGroup false every member in the list is saved, whatever its groupid.
			// The group's stored members are deleted first in both cases.
			if (!filterByGroup || group.getId().equals(member.getGroupid())) {
				own.add(member);
			}
		}
		saveChatGroupMemberListByGroupId(group.getId(), own);
	}

	public void saveChatGroupMemberListByGroupId(String groupId, List<ChatGroupMemberCustom> members) {
		// Delete then insert makes this a full replace of the group's members; the delete runs
		// outside saveList's transaction.
		deleteChatGroupMemberByGroupId(groupId);
		saveList("Chat_GroupMember", "id", members);
	}

	private Map<String, ChatGroupMemberCustom> memberMap(List<ChatGroupMemberCustom> list) {
		Map<String, ChatGroupMemberCustom> map = new HashMap<String, ChatGroupMemberCustom>();
		for (ChatGroupMemberCustom member : list) {
			// Keyed by userid, so if one user appears twice the later row in createdate order
			// wins.
			map.put(member.getUserid(), member);
		}
		return map;
	}

	public Map<String, ChatGroupMemberCustom> getChatGroupMemberCustomList(String groupId) {
		return memberMap(query(ChatGroupMemberCustom.class, "Chat_GroupMember", "groupid = ?", new String[] { groupId },
				"createdate", 0));
	}

	public Map<String, ChatGroupMemberCustom> getChatGroupMemberCustomListByThrGroupId(String thrGroupId) {
		return memberMap(query(ChatGroupMemberCustom.class, "Chat_GroupMember",
				"groupid IN (SELECT id FROM Chat_Group WHERE thrgroupid = ?)", new String[] { thrGroupId }, "createdate", 0));
	}

	public ChatGroupMemberCustom getChatGroupMemberCustomByGroupIdAndUserId(String groupId, String userId) {
		return queryOne(ChatGroupMemberCustom.class, "Chat_GroupMember", "groupid = ? AND userid = ?", groupId, userId);
	}

	public ChatGroupMemberCustom getChatGroupMemberCustomById(String id) {
		return queryOne(ChatGroupMemberCustom.class, "Chat_GroupMember", "id = ?", id);
	}

	public ChatGroupMemberCustom getChatGroupMemberCustomByUserid(String userId) {
		// Not limited to a group: returns the first membership row found for the user in any
		// group.
		return queryOne(ChatGroupMemberCustom.class, "Chat_GroupMember", "userid = ?", userId);
	}

	public void deleteChatGroupMember(String id) {
		delete("Chat_GroupMember", "id = ?", id);
	}

	public void deleteChatGroupMember(String[] ids) {
		for (String id : ids) {
			deleteChatGroupMember(id);
		}
	}

	public void deleteGroupMemberCustomByGroupIdAndUserId(String groupId, String userId) {
		delete("Chat_GroupMember", "groupid = ? AND userid = ?", groupId, userId);
	}

	public void deleteChatGroupMemberByGroupId(String groupId) {
		delete("Chat_GroupMember", "groupid = ?", groupId);
	}

	public void updateChatGroupMember(String id, ContentValues values) {
		update("Chat_GroupMember", "id = ?", values, id);
	}

	public void updateChatGroupMemberName(String groupId, String userId, String name) {
		ContentValues values = new ContentValues();
		// Changes only groupusername for that member in that group.
		values.put("groupusername", name);
		update("Chat_GroupMember", "groupid = ? AND userid = ?", values, groupId, userId);
	}

	// ---------------- mycollect / friendcollect 收藏 ----------------

	public void saveMyCollect(ResUserfavoriteCustom collect) {
		save("mycollect", "id", collect);
	}

	public void saveMyCollectList(List<ResUserfavoriteCustom> list) {
		saveList("mycollect", "id", list);
	}

	public List<ResUserfavoriteCustom> getMyCollectList(int page) {
		// SQLite column names ignore case, so "Createdate" orders by createdate.
		return query(ResUserfavoriteCustom.class, "mycollect", null, null, "Createdate DESC", page);
	}

	public void deleteMyCollect(String id) {
		delete("mycollect", "id = ?", id);
	}

	public void saveFriendCollect(ResUserfavoriteCustom collect) {
		save("friendcollect", "id", collect);
	}

	public void saveFriendCollectList(List<ResUserfavoriteCustom> list) {
		saveList("friendcollect", "id", list);
	}

	public List<ResUserfavoriteCustom> getFriendCollectList(int page, String userId) {
		return query(ResUserfavoriteCustom.class, "friendcollect", "userid = ?", new String[] { userId },
				"Createdate DESC", page);
	}

	public void deleteFriendCollect(String id) {
		delete("friendcollect", "id = ?", id);
	}

	// ---------------- healthynews / ArticleCategory / respush 资讯 ----------------

	public void SaveMyHealthyNews(ResArticle article) {
		save("healthynews", "id", article);
	}

	public void SaveMyHealthyNewsList(List<ResArticle> list) {
		saveList("healthynews", "id", list);
	}

	public List<ResArticle> getMyHealthyNewsList(int page) {
		return query(ResArticle.class, "healthynews", null, null, "publishdate DESC", page);
	}

	/** An article not cached yet comes back empty (BaseChatRowText then fetches it). */
	public ResArticle getMyHealthyNews(String id) {
		ResArticle article = queryOne(ResArticle.class, "healthynews", "id = ?", id);
		return article != null ? article : new ResArticle();
	}

	public void updateResArticle(String id, ContentValues values) {
		update("healthynews", "id = ?", values, id);
	}

	public void deleteResArticle() {
		// A null where clause empties the whole table.
		delete("healthynews", null);
	}

	public void deleteCategoryArticle(String categoryId) {
		delete("healthynews", "categoryid = ?", categoryId);
	}

	public void SaveArticleCategoryList(List<ResArticleCategory> list) {
		saveList("ArticleCategory", "id", list);
	}

	public List<ResArticleCategory> getArticleCategoryList() {
		return query(ResArticleCategory.class, "ArticleCategory", null, null, "createdate", 0);
	}

	public void SaveArticleCategoryIsCheck(String id) {
		setCategoryCheck(id, "1");
	}

	public void DeleteArticleCategoryIsCheck(String id) {
		setCategoryCheck(id, "0");
	}

	private void setCategoryCheck(String id, String check) {
		ContentValues values = new ContentValues();
		// The check flag is stored as the text "1" or "0" in column ckeck.
		values.put("ckeck", check);
		update("ArticleCategory", "id = ?", values, id);
	}

	public List<ResPushdateCustom> getPushList(String categoryId, int page) {
		return query(ResPushdateCustom.class, "respush", "objectid = ?", new String[] { categoryId }, "date DESC", page);
	}

	// ---------------- healthytopics / praise / comment 健康圈 ----------------

	public void saveHealthyTopic(TopicCustom topic) {
		// Topics are keyed by topicID, which ALIAS ties to the entity's id property.
		save("healthytopics", "topicID", topic);
	}

	public void saveHealthyTopicList(List<TopicCustom> list) {
		saveList("healthytopics", "topicID", list);
	}

	public List<TopicCustom> getHealthyTopicList(String userId, int page) {
		return query(TopicCustom.class, "healthytopics", null, null, "time DESC", page);
	}

	public List<TopicCustom> getHealthyTopicListByID(String userId, int page) {
		return query(TopicCustom.class, "healthytopics", "userID = ?", new String[] { userId }, "time DESC", page);
	}

	/**
	 * 返回话题发布人的 id
	 */
	public String getHealthyTopic(String topicId) {
		// Returns the poster's userID, or null when the topic is not cached.
		return queryString("SELECT userID FROM healthytopics WHERE topicID = ?", String.valueOf(topicId));
	}

	public void deleteHealthyTopic(String topicId) {
		delete("healthytopics", "topicID = ?", topicId);
	}

	public void saveHealthyTopicPraise(TopicpraiseCustom praise) {
		save("healthytopicpraise", "id", praise);
	}

	public List<TopicpraiseCustom> getHealthyTopicPraiseList(String topicId) {
		return query(TopicpraiseCustom.class, "healthytopicpraise", "topicid = ?", new String[] { topicId }, "createdate", 0);
	}

	public void deleteHealthyTopicPraise(String topicId, String userId) {
		delete("healthytopicpraise", "topicid = ? AND userid = ?", topicId, userId);
	}

	public void deleteHealthyAllTopicPraise(String topicId) {
		delete("healthytopicpraise", "topicid = ?", topicId);
	}

	public void deleteTopicPraiseById(String id) {
		delete("healthytopicpraise", "id = ?", id);
	}

	public void saveHealthyTopicCommect(VCommentCommentreplyCustom comment) {
		save("healthytopiccomment", "id", comment);
	}

	public List<VCommentCommentreplyCustom> getHealthyTopicCommectList(String topicId) {
		return query(VCommentCommentreplyCustom.class, "healthytopiccomment", "topicid = ?", new String[] { topicId },
				"updatedate", 0);
	}

	public void deleteHealthyTopicCommect(String id) {
		delete("healthytopiccomment", "id = ?", id);
	}

	public void deleteHealthyTopicCommectByTopicid(String topicId) {
		delete("healthytopiccomment", "topicid = ?", topicId);
	}

	/**
	 * 删除评论及其回复
	 */
	public void deleteTopicCommectAndReply(String id) {
		// Removes the comment and every row whose topiccommentid equals its id.
		delete("healthytopiccomment", "id = ? OR topiccommentid = ?", id, id);
	}

	// ---------------- unreadmsg 未读话题 ----------------

	public void saveUnReadTopic(String userId, String type, String topicId, String date, String icon) {
		ContentValues values = new ContentValues();
		// The row id joins type, topic and user, e.g. type "1", topic "55", user "u9" give
		// "1_55_u9". CONFLICT_REPLACE swaps out a row that clashes on a unique column instead of
		// failing. icon goes into the friendid column.
		values.put(UnReadMsgDao.UNREADMSG_ID, type + "_" + topicId + "_" + userId);
		values.put(UnReadMsgDao.UNREADMSG_USERID, userId);
		values.put(UnReadMsgDao.UNREADMSG_TYPE, type);
		values.put(UnReadMsgDao.UNREADMSG_OBJECTID, topicId);
		values.put(UnReadMsgDao.UNREADMSG_UPDATEDATE, date);
		values.put(UnReadMsgDao.UNREADMSG_FRIENDID, icon);
		db().insertWithOnConflict(UnReadMsgDao.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int getUnReadTopicCount(String type) {
		return count(UnReadMsgDao.TABLE_NAME, "type = ?", type);
	}

	/**
	 * 最新一条未读的发送人 id
	 */
	public String getNewsUnReadTopic(String type) {
		// queryString keeps the first row, which after the descending sort is the newest unread
		// entry of that type.
		return queryString("SELECT userid FROM unreadmsg WHERE type = ? ORDER BY updatedate DESC", type);
	}

	/**
	 * 最新一条未读的话题 id
	 */
	public String getNewsUnReadTopicObj(String type) {
		return queryString("SELECT objectid FROM unreadmsg WHERE type = ? ORDER BY updatedate DESC", type);
	}

	public List<TopicCustom> getUnReadHealthyTopicList() {
		// Any topic with an unread entry qualifies, whatever the entry's type.
		return query(TopicCustom.class, "healthytopics", "topicID IN (SELECT objectid FROM unreadmsg)", null,
				"time DESC", 0);
	}

	public void deleteUnReadTopic(String type) {
		delete(UnReadMsgDao.TABLE_NAME, "type = ?", type);
	}

	public void deleteUserUnReadTopic(String userId) {
		delete(UnReadMsgDao.TABLE_NAME, "userid = ?", userId);
	}

	// ---------------- healthyrecordlog 健康记录 ----------------

	public void saveHealthyRecord(PatientHealthlogCustom log) {
		save("healthyrecordlog", "id", log);
	}

	public void saveHealthyRecordList(List<PatientHealthlogCustom> list) {
		saveList("healthyrecordlog", "id", list);
	}

	public List<PatientHealthlogCustom> getHealthyRecordList(int page) {
		return query(PatientHealthlogCustom.class, "healthyrecordlog", null, null, "createdate DESC", page);
	}

	public void deleteHealthyRecord(String id) {
		delete("healthyrecordlog", "id = ?", id);
	}

	public void deleteAllHealthyRecord() {
		delete("healthyrecordlog", null);
	}

	// ---------------- visitpush / appointment 问诊排班与预约 ----------------

	public List<VDocNetscheDocnetschetimeCustom> getVisitPushList(String date, String doctorId) {
		return query(VDocNetscheDocnetschetimeCustom.class, "visitpush", "visitdate = ? AND doctorid = ?",
				new String[] { date, doctorId }, "starttime", 0);
	}

	public void saveVisitPush(VDocNetscheDocnetschetimeCustom visit) {
		// Schedule slots are keyed by netscheduletimeid, so saving a slot again replaces it.
		save("visitpush", "netscheduletimeid", visit);
	}

	public void saveVisitPushList(List<VDocNetscheDocnetschetimeCustom> list) {
		saveList("visitpush", "netscheduletimeid", list);
	}

	public void deleteVisitPush(String netscheduletimeid) {
		delete("visitpush", "netscheduletimeid = ?", netscheduletimeid);
	}

	public void deleteVisitPushList(String date) {
		delete("visitpush", "visitdate = ?", date);
	}

	/**
	 * 本机是否已预约该时段
	 */
	public boolean isVisit(String netscheduletimeid) {
		// True when any appointment row holds this slot id.
		return count("appointment", "netscheduletimeid = ?", netscheduletimeid) > 0;
	}

	public void savePatientVisitPush(DocAppointmentCustom appointment) {
		save("appointment", "id", appointment);
	}

	public void saveAppointmentList(List<DocAppointmentCustom> list) {
		saveList("appointment", "id", list);
	}

	/**
	 * flag 0 为 date 当天及以后的预约，1 为之前的预约
	 */
	public List<DocAppointmentCustom> getPatientVisitPushList(String date, int flag, int page) {
		// visitdate is compared as text, which orders correctly for zero-padded yyyy-MM-dd values.
		// Upcoming visits sort ascending by date and start time, past ones descending.
		return query(DocAppointmentCustom.class, "appointment", flag == 0 ? "visitdate >= ?" : "visitdate < ?",
				new String[] { date }, flag == 0 ? "visitdate, starttime" : "visitdate DESC, starttime DESC", page);
	}

	/**
	 * now 为 "yyyy-MM-dd HH:mm"：患者与医生在此刻是否处在一个预约时段内
	 */
	public boolean isAppointment(String patientId, String now, String doctorId) {
		// Example: "yyyy-MM-dd 14:30" splits into the date and "14:30"; a row matches when
		// starttime <= "14:30" <= endtime on that date, both ends inclusive and compared as text.
		// Without a space the time is "".
		String[] parts = now.split(" ");
		String time = parts.length > 1 ? parts[1] : "";
		return count("appointment", "patientid = ? AND doctorid = ? AND visitdate = ? AND starttime <= ? AND endtime >= ?",
				patientId, doctorId, parts[0], time, time) > 0;
	}

	public String getAppointmentId(String netscheduletimeid) {
		return queryString("SELECT id FROM appointment WHERE netscheduletimeid = ?", netscheduletimeid);
	}

	public int getAppointmentPayById(String netscheduletimeid) {
		String value = queryString("SELECT ispay FROM appointment WHERE netscheduletimeid = ?", netscheduletimeid);
		// No row or an empty ispay gives 0.
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	public void updateAppointmentPay(String appointmentId, ContentValues values) {
		update("appointment", "id = ?", values, appointmentId);
	}

	// ---------------- identificationdoctor 认证医生 ----------------

	/**
	 * 整体替换缓存的认证医生
	 */
	public void saveIdentificationDoctorList(List<DoctorCustom> list) {
		// The table is cleared first, so doctors missing from the new list are dropped.
		delete("identificationdoctor", null);
		saveList("identificationdoctor", "id", list);
	}

	public List<DoctorCustom> getIdentificationDoctorList() {
		return query(DoctorCustom.class, "identificationdoctor", null, null, "createdate DESC", 0);
	}

	public DoctorCustom getIdentificationDoctor(String id) {
		return queryOne(DoctorCustom.class, "identificationdoctor", "id = ?", id);
	}

	public int getIdentificationDoctorCount() {
		return count("identificationdoctor", null);
	}

	public String getIdentificationDoctorIcon() {
		// Avatar of the most recently created doctor, or null when none is cached.
		return queryString("SELECT avatar FROM identificationdoctor ORDER BY createdate DESC");
	}

	public void deleteIdentificationDoctors(String id) {
		delete("identificationdoctor", "id = ?", id);
	}

	// ---------------- empowerset / empowerdetails / default_power 授权 ----------------

	public void saveEmPowerList(List<PatientRecordauthorityuserCustom> list, String type) {
		if (list == null) {
			return;
		}
		for (PatientRecordauthorityuserCustom user : list) {
			// Same delete-then-insert as save, but type is added after reflection, so saving an id
			// under another type replaces its earlier row.
			SQLiteDatabase db = db();
			ContentValues values = values(db, "empowerset", user);
			values.put("type", type);
			if (values.getAsString("id") != null) {
				db.delete("empowerset", "id = ?", new String[] { values.getAsString("id") });
			}
			db.insert("empowerset", null, values);
		}
	}

	public List<PatientRecordauthorityuserCustom> getEmPowerList(String type, String healthyId) {
		return query(PatientRecordauthorityuserCustom.class, "empowerset", "type = ? AND healthyid = ?",
				new String[] { type, healthyId }, null, 0);
	}

	public void deleteEmPowerUser() {
		delete("empowerset", null);
	}

	public void deleteEmPowerUserByID(String userId) {
		delete("empowerset", "userid = ?", userId);
	}

	public void deleteEmPowerUserByID(String userId, String type) {
		delete("empowerset", "userid = ? AND type = ?", userId, type);
	}

	public void saveEmPowerDetails(PatientHealthrecordAuthorityCustom details) {
		save("empowerdetails", "id", details);
	}

	public void saveEmPowerDetailsList(List<PatientHealthrecordAuthorityCustom> list) {
		saveList("empowerdetails", "id", list);
	}

	public PatientHealthrecordAuthorityCustom getEmPowerDetails(int recordType, String objectId) {
		return queryOne(PatientHealthrecordAuthorityCustom.class, "empowerdetails", "recordtype = ? AND objectid = ?",
				String.valueOf(recordType), objectId);
	}

	public List<PatientHealthrecordAuthorityCustom> getEmPowerDetailsList(int recordType) {
		return query(PatientHealthrecordAuthorityCustom.class, "empowerdetails", "recordtype = ?",
				new String[] { String.valueOf(recordType) }, null, 0);
	}

	public void saveDoctorEmPower(List<PatientRecordauthorityuserCustom> list) {
		saveList("default_power", "id", list);
	}

	public PatientRecordauthorityuserCustom getDoctorEmPower(String userId, String id) {
		// Looks up the per-doctor row by id.
		return queryOne(PatientRecordauthorityuserCustom.class, "default_power", "id = ?", id);
	}

	/**
	 * 默认授权（开关与起止日期）一人一行，行 id 为该用户 id，与 saveDoctorEmPower 的逐个医生授权分开
	 */
	public void saveDefaultPower(String userId, String isEmpower, String startTime, String endTime) {
		ContentValues values = new ContentValues();
		values.put("id", userId);
		values.put("isempower", isEmpower);
		values.put("starttime", startTime);
		values.put("endtime", endTime);
		// One row per user, since id is the userId; a clashing row is replaced.
		db().insertWithOnConflict("default_power", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 返回 { isempower, starttime, endtime }，未保存过时为 null
	 */
	public String[] getDefaultPower(String userId) {
		Cursor c = db().rawQuery("SELECT isempower, starttime, endtime FROM default_power WHERE id = ?",
				new String[] { userId });
		// Three strings in column order, or null when the user has no row.
		String[] power = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		c.close();
		return power;
	}

	// ---------------- note / education / docsqc / recordvisit ----------------

	public void saveBianQian(String patientId, String context) {
		// One note per patient: the old row is deleted, then the new text inserted.
		delete("note", "patientid = ?", patientId);
		ContentValues values = new ContentValues();
		values.put("patientid", patientId);
		values.put("context", context);
		db().insert("note", null, values);
	}

	public String getBianQian(String patientId) {
		return queryString("SELECT context FROM note WHERE patientid = ?", patientId);
	}

	public void saveEducation(UserEducationExperienceCustom education) {
		save("education", "id", education);
	}

	public void saveEducationList(List<UserEducationExperienceCustom> list) {
		saveList("education", "id", list);
	}

	public List<UserEducationExperienceCustom> getEducationList() {
		return query(UserEducationExperienceCustom.class, "education", null, null, "enroldate DESC", 0);
	}

	public void deleteEducation(String id) {
		delete("education", "id = ?", id);
	}

	public void saveDocSqc(DocSqcCustom sqc) {
		save("docsqc", "id", sqc);
	}

	public DocSqcCustom getDocSqc() {
		// The newest record by updatedate, or null when the table is empty.
		List<DocSqcCustom> list = query(DocSqcCustom.class, "docsqc", null, null, "updatedate DESC", 0);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * objectType 0 为别人查看我的记录，1 为我查看别人的记录
	 */
	public void SaveRecordVisit(PatientHealrecordVisitrecordCustom visit, int objectType) {
		SQLiteDatabase db = db();
		ContentValues values = values(db, "recordvisit", visit);
		// objecttype is set after reflection, overriding any value a getter supplied for that
		// column.
		values.put("objecttype", objectType);
		if (values.getAsString("id") != null) {
			db.delete("recordvisit", "id = ?", new String[] { values.getAsString("id") });
		}
		db.insert("recordvisit", null, values);
	}

	public void SaveRecordVisitList(List<PatientHealrecordVisitrecordCustom> list, int objectType) {
		// Each visit is saved on its own, with no shared transaction.
		for (PatientHealrecordVisitrecordCustom visit : list) {
			SaveRecordVisit(visit, objectType);
		}
	}

	public List<PatientHealrecordVisitrecordCustom> getRecordVisitList(int page, int objectType) {
		return query(PatientHealrecordVisitrecordCustom.class, "recordvisit", "objecttype = ?",
				new String[] { String.valueOf(objectType) }, "visitdate DESC", page);
	}
}
