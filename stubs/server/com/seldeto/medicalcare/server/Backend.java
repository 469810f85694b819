/*
 * Stand-in for the app's backend server (utils.UrlManager.BASE_HTTP / RTK_HTTP): the logic part.
 * One in-memory store per entity, seeded from seed.json (reference data), and every action the app
 * calls: a table (action -> entity, operation, key fields) for the plain insert/find/update/delete
 * actions, plus special handlers for token, login, register, SMS code (no gateway: the code is
 * kept and printed to stdout), server time, version, joins and counts, uploads and web pages.
 * Replies: {"flag":true,"msg":…,"data":object|array}, message-only without data,
 * errors {"flag":false,"msg":…}. No payment is ever reported as made.
 */
package com.seldeto.medicalcare.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers each named app action from in-memory tables: handle asks Pages first, then the
 * registered special handlers, then the TABLE spec, whose generic runner rewrites the parameters,
 * selects records by key fields, applies one operation and shapes the reply through view. The
 * stores db, singles and smsCodes belong to one instance and are shared by every handler; handle
 * is synchronized, so requests run one at a time over them. Records are M maps compared as text
 * through str, so a seeded number 7 and a request value "7" match. view and its helpers build new
 * top-level maps, though some nested lists hold the stored records themselves, while add and
 * updates change stored records in place. Removing a parent through remove also removes the
 * children listed in CASCADE.
 */
class Backend {
    /**
     * Seed numbers are parsed as Long when they have no fraction or exponent and as Double
     * otherwise, so an id seeded as 12 reads back as "12" and not "12.0".
     */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** A stored record (or a joined copy of one). */
    static class M extends LinkedHashMap<String, Object> {
        M() {
        }

        M(Map<String, ?> m) {
            super(m);
        }

        /**
         * Returns the same map so joined copies can be built in one chained expression, as topic
         * and flv do.
         */
        M with(String k, Object v) {
            put(k, v);
            return this;
        }

        /**
         * Goes through str, so an integral Double loses its ".0" and a missing field gives null.
         */
        String s(String k) {
            return str(get(k));
        }
    }

    /** The request: merged parameters, uploaded files, base URL the client used. */
    static class Req {
        /**
         * Query and form parameters after merging; generic works on a renamed copy of this map and
         * wraps it in a new Req.
         */
        final Map<String, String> p;
        final List<StubServer.Upload> files;
        final String base;

        Req(Map<String, String> p, List<StubServer.Upload> files, String base) {
            this.p = p;
            this.files = files;
            this.base = base;
        }

        /**
         * An empty value counts as absent, so "page=" or "id=" behaves as if the parameter were
         * not sent; the key checks in generic depend on this.
         */
        String get(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    /**
     * Entity name to its records in insertion order; every lookup scans the list from the start.
     */
    private final Map<String, List<M>> db = new HashMap<>();
    /**
     * Seed entries whose value is a single object rather than a list, read through single and, for
     * "files", written out at construction.
     */
    private final Map<String, M> singles = new HashMap<>();
    /**
     * Only the latest code per phone is kept: sending again replaces it.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Path fileDir;
    private final Random random = new Random();

    /**
     * The seed must be a JSON object; each list becomes a table of records, and any other value
     * must be an object, since the cast to Map throws ClassCastException for a string or number.
     */
    Backend(String seedJson, Path fileDir) throws IOException {
        this.fileDir = fileDir;
        Map<String, Object> seed = GSON.fromJson(seedJson, new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                for (Object row : (List<?>) e.getValue()) {
                    t(e.getKey()).add(new M(cast(row)));
                }
            } else {
                singles.put(e.getKey(), new M(cast(e.getValue())));
            }
        }
        // Each entry becomes a file named by its key whose text is String.valueOf of its value in
        // UTF-8; without a "files" entry the empty M writes nothing.
        for (Map.Entry<String, Object> f : singles.getOrDefault("files", new M()).entrySet()) { // published files, e.g. the app's update
            Files.write(fileDir.resolve(f.getKey()), String.valueOf(f.getValue()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    // ------------------------------------------------------------------ store

    List<M> t(String entity) {
        // Creates and keeps an empty table on first mention, so queries on an unknown entity give
        // an empty list, never null.
        return db.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /**
     * kv alternates field name and value and must have even length; a record matches when every
     * pair is equal as text through str. A null value matches nothing, so all("account", "id",
     * null) is empty, and with no pairs the result is a copy of the whole table.
     */
    List<M> all(String entity, Object... kv) {
        List<M> out = new ArrayList<>();
        for (M r : t(entity)) {
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2) {
                ok = str(kv[i + 1]) != null && str(kv[i + 1]).equals(r.s((String) kv[i]));
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The earliest matching record in insertion order, or null.
     */
    M first(String entity, Object... kv) {
        List<M> l = all(entity, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * id, createdate and updatedate are set only when absent, so a request that sends its own id
     * keeps it. The given map itself is stored, so later changes to r change the stored record.
     */
    M add(String entity, M r) {
        r.putIfAbsent("id", UUID.randomUUID().toString().replace("-", ""));
        r.putIfAbsent("createdate", now());
        r.putIfAbsent("updatedate", now());
        t(entity).add(r);
        return r;
    }

    /**
     * List.remove uses map equality, so this removes the first record whose fields all equal r's.
     * The cascade then runs recursively: removing a topic removes its comments, and removing each
     * comment removes its replies.
     */
    void remove(String entity, M r) {
        t(entity).remove(r);
        for (String[] c : CASCADE) {
            if (c[0].equals(entity)) {
                for (M child : all(c[1], c[2], r.get("id"))) {
                    remove(c[1], child);
                }
            }
        }
    }

    /** entity, child entity, child field holding the parent id */
    private static final String[][] CASCADE = {
            {"topic", "topicComment", "topicid"}, {"topic", "topicPraise", "topicid"}, {"topic", "topicFile", "topicid"},
            {"topicComment", "topicReply", "topiccommentid"}, {"healthLog", "healthLogFile", "healthlogid"},
            {"chatGroup", "groupMember", "groupid"}, {"flvSpread", "flvMember", "flvspreadid"},
            {"flvSpread", "flvComment", "flvspreadid"}, {"docNetschedule", "slot", "netscheduleid"},
            {"authority", "authUser", "authorityid"}};

    /**
     * Turns integral Doubles into whole numbers: 3.0 gives "3", 2.5 gives "2.5", null gives null,
     * anything else its toString.
     */
    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? null : o.toString();
    }

    /**
     * Local time to the second; the fixed-width layout makes string order equal time order, which
     * newestFirst and the topic comment sort rely on.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The first ten characters of now, the yyyy-MM-dd part.
     */
    static String today() {
        return now().substring(0, 10);
    }

    /**
     * Brings a date to yyyy-MM-dd so days compare as strings: "2027-1-5" gives "2027-01-05", and
     * "2027-01-05 08:30:00" also matches and gives "2027-01-05". Text not matching the pattern is
     * cut to ten characters when longer and otherwise returned as is.
     */
    static String day(String s) {
        if (s != null && s.matches("\\d{4}-\\d{1,2}-\\d{1,2}( .*)?")) {   // the app's date pickers send 2027-1-5
            String[] p = s.split("[- ]");
            return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        }
        return s == null ? null : s.length() > 10 ? s.substring(0, 10) : s;
    }

    /**
     * Splits on commas, trims, and drops blank items: " a, ,b" gives [a, b]; null gives an empty
     * list.
     */
    static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList != null) {
            for (String s : commaList.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** The request's parameters as record fields (empty values dropped, control parameters left out). */
    static M fields(Map<String, String> p) {
        M r = new M();
        for (Map.Entry<String, String> e : p.entrySet()) {
            // Values are stored as the request's strings, so numbers sent by the client become
            // text fields.
            if (!CONTROL.contains(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                r.put(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    /**
     * Paging, date-range and client flags: never stored as fields by fields() and never written
     * into records on update.
     */
    private static final Set<String> CONTROL = new HashSet<>(Arrays.asList("token", "page", "rows", "row", "pageindex",
            "currentpage", "isFileUpload", "iosRequest", "startDate", "endDate", "picturetype"));

    // ------------------------------------------------------------------ replies

    static JsonObject ok(Object data) {
        // With null data the reply has no "data" member; otherwise GSON turns an M into an object,
        // a list into an array and a String into a JSON string.
        JsonObject o = new JsonObject();
        o.addProperty("flag", true);
        o.addProperty("msg", "success");
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o;
    }

    /**
     * Same success flag as ok but the text goes in "msg" and no data is sent.
     */
    static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", true);
        o.addProperty("msg", text);
        return o;
    }

    static JsonObject err(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", false);
        o.addProperty("msg", text);
        return o;
    }

    /** page/rows paging: page<=0 counts as 1; without a row count everything is on page 1. */
    static <T> List<T> page(List<T> l, Req q) {
        // The page number comes from page, else pageindex, else currentpage; the row count from
        // rows, else row.
        String pg = q.get("page") != null ? q.get("page") : q.get("pageindex") != null ? q.get("pageindex") : q.get("currentpage");
        String rows = q.get("rows") != null ? q.get("rows") : q.get("row");
        // A value that is not an integer throws NumberFormatException; zero or negative pages
        // become page 1.
        int page = pg == null ? 1 : Math.max(1, Integer.parseInt(pg));
        if (rows == null) {
            // Without a row count page 1 gets the whole list and every later page is empty.
            return page == 1 ? l : new ArrayList<>();
        }
        int n = Integer.parseInt(rows);
        // With 25 records and rows=10, page 3 gives subList(20, 25), five records, and page 4
        // gives subList(25, 25), empty; rows=0 always gives an empty page. The result is a view
        // backed by the given list.
        return l.subList(Math.min(l.size(), (page - 1) * n), Math.min(l.size(), page * n));
    }

    /**
     * Sorts a copy in descending string order of the field; a record lacking it compares as
     * "null", which sorts after digit-led dates, so such records come first.
     */
    static List<M> newestFirst(List<M> l, String field) {
        List<M> out = new ArrayList<>(l);
        out.sort((a, b) -> String.valueOf(b.s(field)).compareTo(String.valueOf(a.s(field))));
        return out;
    }

    // ------------------------------------------------------------------ files

    String save(StubServer.Upload u, Req q) throws IOException {
        String name = u.filename == null ? "" : u.filename;
        int dot = name.lastIndexOf('.');
        String stored = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
        Files.write(fileDir.resolve(stored), u.data);
        return q.base + "files/" + stored;
    }

    /**
     * The name is resolved and normalized; a result outside fileDir, a directory or a missing file
     * gives null instead of bytes.
     */
    byte[] file(String name) throws IOException {
        Path f = fileDir.resolve(name).normalize();
        return f.startsWith(fileDir) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    // ------------------------------------------------------------------ the generic table

    /**
     * action entity operation keys extras. operation: list | one | ins | upd | ups | del, with an
     * optional reply mode after ':' (msg | msg=field | str | list=field). keys: request fields that
     * select records (comma list; "f~" = contains). extras: "param>field" renames, "field=value" constants.
     */
    private static final String[] TABLE = {
            "findArticlecommentListByArticleId articleComment list articleid -",
            "insertArticlecomment articleComment ins - -",
            "deleteArticlecomment articleComment del id -",
            "findResArticlecategoryCustomList articleCategory list - -",
            "insertUserfavorite userFavorite ins - isCommonage>iscommonage,isDomain>isdomain,isSecrecy>issecrecy",
            "updateFavoritePermissions userFavorite upd id isCommonage>iscommonage,isDomain>isdomain,isSecrecy>issecrecy,userId>userid",
            "deleteUserfavorite userFavorite del id userId>userid",
            "findResArticleuserrssListByUserid articleRss list userid -",
            "insertTopic topic ins - -",
            "insertTopicComment topicComment ins - -",
            "insertTopicCommentReply topicReply ins - topicCommentid>topiccommentid",
            "insertTopicPraise topicPraise ins - -",
            "deleteTopic topic del id,userid -",
            "deleteTopicComment topicComment del id -",
            "deleteTopicCommentReply topicReply del id -",
            "deleteTopicPraise topicPraise del userid,topicid -",
            "findSingleChatGrqByUserid chatGrq one requestuserid,receiveuserid requestUserid>requestuserid,receiveUserid>receiveuserid",
            "insertChatGrqAboutFriend chatGrq ins - status=0",
            "updateChatGrq chatGrq upd id -",
            "updateMedicalMemberName remark ups currentuserid,memberuserid -",
            "updateFriendName friend upd currentuserid,friendid friendName>friendname",
            "updateMemorandum memo ups:msg=memorandum currentuserid,memberuserid -",
            "updateGroupUserName groupMember upd groupid,userid currentUserid>userid,groupUserName>groupusername",
            "findChatGroupMemberListBygroupid groupMember list groupid -",
            "deleteChatGroupMemberByGroupidAndMemberid groupMember del:list=groupid groupid,userid groupUserid>userid",
            "deleteChatGroup chatGroup del:msg id,groupownerid groupid>id",
            "updateChatGroup chatGroup upd id,groupownerid groupid>id",
            "findChatGroupByid chatGroup one id -",
            "findChatGroupByThrgroupid chatGroup one thrgroupid -",
            "findDoctorInfoByid account one id doctorid>id",
            "deleteSingleSqcPictureByid attachment del:msg id attachmentid>id",
            "updateDocSqc docSqc upd doctorid -",
            "insertDocPracticeplace docPlace ins - -",
            "updateDocPracticeplace docPlace upd id -",
            "deleteDocPracticeplace docPlace del:msg id -",
            "findHospitalListByAreaid hospital list areaid,name~ -",
            "findDivisionList division list - -",
            "findProvinceList province list - -",
            "findCityListByProvinceid city list provinceid -",
            "findAreaListByCityid area list cityid -",
            "findJobtitleList jobtitle list - -",
            "findDocJobtitleByDoctorid docJobtitle list doctorid -",
            "findDocClinicscheduleCustomListByDoctorid clinic list doctorid,practiceplaceid practicePlaceid>practiceplaceid",
            "findChildParameterListByParentCode parameter list parentcode code>parentcode",
            "findSchoolCustomListByProvinceid school list provinceid -",
            "findResSchoolMajorCustomList major list - -",
            "findPatientCustomById patient one id patientid>id",
            "updatePatientInfo patient ups id patientid>id",
            "insertPatientKinsfolk kinsfolk ins - name>username",
            "updatePatientKinsfolk kinsfolk upd id name>username",
            "deletePatientKinsfolk kinsfolk del id -",
            "deletePatientHealthlogByid healthLog del id -",
            "deletePatientHealthlogFileByid healthLogFile del id -",
            "insertPatientHealrecordVisitrecord visitRecord ins - -",
            "findHealthlogAthoritiedUsers authUser list objectid -",
            "findAuthorytiedUserByObjectidAndUserid authUser one objectid,userid -",
            "findSingleDocNetscheduleTimeCustomByid slot one id netscheduletimeid>id",
            "deleteDocNetscheduleTime slot del id netscheduletimeids>id",
            "insertOrUpdateDocFeeset feeset ups doctorid -",
            "findAppointmentByDoctorIdAndStatus appointment list doctorid,status -",
            "insertPatientRssappointment rssAppt ups doctorid,patientid,type -",
            "deletePatientRssappointment rssAppt del doctorid,patientid,type -",
            "findEducationExperienceByUserid education list userid -",
            "insertOrUpdateEducationExperience education ups id -",
            "deleteEducationExperience education del id -",
            "findUserInviterecordCustomList invite list inviteuserid userid>inviteuserid",
            "findResUserarticleCustomListByUserid userArticle list userid -",
            "insertResUserarticle userArticle ins - -",
            "findResUserarticleCustomByid userArticle one id articleid>id",
            "publishResUserarticle userArticle upd id articleid>id,status=1",
            "deleteResUserarticleByid userArticle del id articleid>id",
            "deleteFlvSpread flvSpread del:str id -",
            "findFlvSpreadCustom flvSpread one id -",
            "insertFlvSpreadComment flvComment ins:list=flvspreadid - -",
            "findFlvCategoryCustomList flvCategory list typeid -",
            "findFlvUserRssList flvRss list userid -",
            "findDocDrawMoneyApplyRecordListByUserId drawMoney list userid -",
            "insertUserFeedback feedback ins - -",
            "insertOrUpdatePayWeixinorder payOrder ups id ispay=0",
            "insertPayRecord payOrder ins - ispay=0",
            "insertFlvSpreadPayRecord payOrder ins - ispay=0",
    };

    /**
     * Action name to the words of its TABLE line, filled by the initializer below when a Backend
     * is built.
     */
    private final Map<String, String[]> table = new HashMap<>();

    {
        // Lines are split on single spaces into exactly five words: name, entity, operation with
        // mode, keys, extras; a repeated action name would keep the later line.
        for (String line : TABLE) {
            String[] w = line.split(" ");
            table.put(w[0], w);
        }
    }

    /**
     * Runs one TABLE line: it splits the operation into op and reply mode, applies renames and
     * constants to a copy of the parameters, selects matching records, checks that keys were
     * given, performs the operation and builds the reply in the chosen mode, by default the view
     * of the single affected record.
     */
    private Object generic(String[] spec, Req q0) {
        String entity = spec[1];
        String op = spec[2].split(":")[0];
        // "ups:msg=memorandum" gives op "ups" and mode "msg=memorandum"; a plain "list" gives mode
        // "".
        String mode = spec[2].contains(":") ? spec[2].substring(spec[2].indexOf(':') + 1) : "";
        List<String> keys = spec[3].equals("-") ? new ArrayList<>() : Arrays.asList(spec[3].split(","));
        // A copy, so the renames below never change the caller's parameter map.
        Map<String, String> p = new HashMap<>(q0.p);
        if (!spec[4].equals("-")) {
            for (String x : spec[4].split(",")) {
                // A rename moves the value only when the request sent the source parameter: for
                // findDoctorInfoByid, doctorid=42 becomes id=42.
                if (x.contains(">")) {
                    String[] ab = x.split(">");
                    if (p.containsKey(ab[0])) {
                        p.put(ab[1], p.remove(ab[0]));
                    }
                } else {
                    // A constant always overrides what the request sent, e.g. ispay=0 on the pay
                    // records or status=1 when publishing an article.
                    String[] kv = x.split("=");
                    p.put(kv[0], kv[1]);
                }
            }
        }
        // A new Req so that q.get sees the renamed and constant fields.
        Req q = new Req(p, q0.files, q0.base);
        boolean keysGiven = true;
        for (String k : keys) {
            // True only when every key field, "~" removed, has a non-empty value; with no keys it
            // stays true.
            keysGiven &= q.get(k.replace("~", "")) != null;
        }
        List<M> found = new ArrayList<>();
        for (M r : t(entity)) {
            boolean ok = true;
            for (String k : keys) {
                String f = k.replace("~", "");
                String v = q.get(f);
                // A key the request did not send does not restrict, so a list with no key values
                // returns the whole table.
                if (v == null) {
                    continue;
                }
                String have = String.valueOf(r.s(f));
                // "~" keys match by substring, e.g. name~ selects every hospital whose name
                // contains the sent text; plain keys take a comma list, so id=a,b selects records
                // with id a or b.
                ok &= k.endsWith("~") ? have.contains(v) : ids(v).contains(have);
            }
            String visit = r.s("visitdate");
            // Records that have a visitdate are kept only inside startDate..endDate, both ends
            // included and compared as normalized days; a single bound has no effect and records
            // without visitdate pass.
            if (visit != null && q.get("startDate") != null && q.get("endDate") != null) {
                ok &= day(visit).compareTo(day(q.get("startDate"))) >= 0 && day(visit).compareTo(day(q.get("endDate"))) <= 0;
            }
            if (ok) {
                found.add(r);
            }
        }
        // one, upd and del need every key, so a delete whose keys are missing returns an error
        // instead of removing every record.
        if (!op.equals("list") && !op.equals("ins") && !keysGiven && !op.equals("ups")) {
            return err("缺少参数");
        }
        M rec = null;
        switch (op) {
            case "list":
                List<M> out = new ArrayList<>();
                for (M r : page(found, q)) {
                    out.add(view(entity, r, q));
                }
                return ok(out);
            case "one":
                if (found.isEmpty()) {
                    // A missing record is a success reply with a message and no data, not an
                    // error.
                    return msg("未找到记录");
                }
                rec = found.get(0);
                break;
            case "ins":
                // The new record holds every non-control, non-empty parameter after renames and
                // constants, key fields included.
                rec = add(entity, fields(p));
                break;
            case "ups":
            case "upd":
                // ups inserts when nothing matched or a key is missing, e.g. updateMemorandum
                // creates the memo on first save; upd answers an error instead.
                if (found.isEmpty() || !keysGiven) {
                    if (op.equals("upd")) {
                        return err("记录不存在");
                    }
                    rec = add(entity, fields(p));
                    break;
                }
                rec = found.get(0);
                // Only the first match is changed, even when a comma list matched several. Every
                // non-control, non-key parameter is written, and an empty value clears the field
                // to null, unlike insert, which drops empty values.
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!CONTROL.contains(e.getKey()) && !keys.contains(e.getKey())) {
                        rec.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue());
                    }
                }
                rec.put("updatedate", now());
                break;
            case "del":
                if (found.isEmpty()) {
                    return err("记录不存在");
                }
                // Every match is removed with its cascade, so a comma list of ids deletes each;
                // the reply is built from the first removed record.
                for (M r : found) {
                    remove(entity, r);
                }
                rec = found.get(0);
                break;
        }
        if (mode.startsWith("msg")) {
            // "msg" answers "操作成功"; "msg=field" answers that field of the record: substring(4)
            // skips "msg=", an absent field gives "" and a field holding null gives "null".
            return msg(mode.contains("=") ? String.valueOf(rec.getOrDefault(mode.substring(4), "")) : "操作成功");
        }
        if (mode.equals("str")) {
            // The reply data is the record's id as a JSON string.
            return ok(rec.s("id"));
        }
        // The reply lists every record sharing the affected record's value in that field, newest
        // first: inserting a video comment returns all comments of the same flvspreadid, and after
        // a delete the removed member is already gone from the list.
        if (mode.startsWith("list=")) {
            String f = mode.substring(5);
            List<M> out = new ArrayList<>();
            for (M r : newestFirst(all(entity, f, rec.get(f)), "createdate")) {
                out.add(view(entity, r, q));
            }
            return ok(out);
        }
        return ok(view(entity, rec, q));
    }

    // ------------------------------------------------------------------ joined views

    M user(Object id) {
        // Looks the id up in the account table; a null id gives null without scanning.
        return id == null ? null : first("account", "id", id);
    }

    String nick(Object id) {
        M u = user(id);
        return u == null ? null : u.s("nickname");
    }

    String avatar(Object id) {
        M u = user(id);
        return u == null ? null : u.s("avatar");
    }

    /** The viewer's remark name for another user (medical remark, whichever way the relation runs, or friend name). */
    String remark(Object viewer, Object other) {
        // Only records whose currentuserid is the viewer are read: a remark with a remarkname
        // wins, else the friend record's friendname, else null.
        M f = first("remark", "currentuserid", viewer, "memberuserid", other);
        if (f != null && f.get("remarkname") != null) {
            return f.s("remarkname");
        }
        M fr = first("friend", "currentuserid", viewer, "friendid", other);
        return fr == null ? null : fr.s("friendname");
    }

    boolean contact(Object a, Object b) {
        // True when a follow record exists in either direction or a friend record runs from a to
        // b.
        return first("follow", "currentuserid", a, "memberuserid", b) != null || first("follow", "currentuserid", b, "memberuserid", a) != null
                || first("friend", "currentuserid", a, "friendid", b) != null;
    }

    String jobtitles(Object doctorid) {
        // Names joined with commas in docJobtitle order; an unknown jobtitleid leaves an empty
        // item, as in "A,,B", and a doctor with no titles gives "".
        return all("docJobtitle", "doctorid", doctorid).stream().map(j -> {
            M t = first("jobtitle", "id", j.get("jobtitleid"));
            return t == null ? "" : t.s("name");
        }).collect(Collectors.joining(","));
    }

    /** Account as seen by a viewer (no password). */
    M account(M a, Object viewer) {
        // A copy, so removing pwd and opencode does not touch the stored account.
        M v = new M(a);
        v.remove("pwd");
        v.remove("opencode");
        v.putIfAbsent("truename", "");
        v.put("jobtitlename", jobtitles(a.get("id")));
        v.put("docJobtitle", v.get("jobtitlename"));
        // type 0 or missing gives 普通用户, 1 gives 医生, 2 or more gives 经纪人, negatives are clamped to
        // 0; text that is not an integer throws NumberFormatException.
        v.put("usertype", new String[]{"普通用户", "医生", "经纪人"}[Math.min(2, Math.max(0, Integer.parseInt(String.valueOf(a.getOrDefault("type", "0")))))]);
        if (viewer != null) {
            Object id = a.get("id");
            boolean mine = first("follow", "currentuserid", viewer, "memberuserid", id) != null || first("friend", "currentuserid", viewer, "friendid", id) != null;
            boolean theirs = first("follow", "currentuserid", id, "memberuserid", viewer) != null || first("friend", "currentuserid", id, "friendid", viewer) != null;
            // "1" when only the viewer follows or befriends the account, "2" when only the account
            // does so towards the viewer, "3" both ways, "0" neither.
            v.put("relationtype", mine && theirs ? "3" : mine ? "1" : theirs ? "2" : "0");
            v.put("remarkname", remark(viewer, id));
            // rssAppt type "1" is the outpatient subscription and type "0" the network one.
            v.put("rssOutpatientScheduling", first("rssAppt", "doctorid", id, "patientid", viewer, "type", "1") != null ? "1" : "0");
            v.put("rssNetworkConsulting", first("rssAppt", "doctorid", id, "patientid", viewer, "type", "0") != null ? "1" : "0");
        }
        return v;
    }

    /** DoctorCustom: account plus certification state, appointment count, licence pictures. */
    M doctor(M a) {
        // Built with no viewer, so the relation and remark fields are not added.
        M v = account(a, null);
        M sqc = first("docSqc", "doctorid", a.get("id"));
        v.put("ispass", sqc == null ? "0" : sqc.s("ispass"));
        v.put("appointmentSum", all("appointment", "doctorid", a.get("id")).size());
        // The licence URLs are the attachments whose objectid is the docSqc record's id; with no
        // docSqc the list is empty and ispass is "0".
        v.put("sqcUrlList", sqc == null ? new ArrayList<>() : all("attachment", "objectid", sqc.get("id")).stream().map(x -> x.s("url")).collect(Collectors.toList()));
        return v;
    }

    M view(String entity, M r, Req q) {
        M v = new M(r);
        // The viewer is currentuserid, else userid, else null; with a null viewer every viewer
        // lookup below finds nothing, so per-viewer flags stay 0 and remarks null. Entities
        // without a case come back as a plain copy.
        String viewer = q.get("currentuserid") != null ? q.get("currentuserid") : q.get("userid");
        switch (entity) {
            case "account":
                // The viewer is not used here: accounts always come back as the doctor view.
                return doctor(r);
            case "articleComment":
                v.put("username", nick(r.get("userid")));
                v.put("avatar", avatar(r.get("userid")));
                break;
            case "article": {
                M c = first("articleCategory", "id", r.get("categoryid"));
                v.put("categorynames", c == null ? null : c.s("name"));
                v.put("categoryIconUrl", c == null ? null : c.s("iconurl"));
                // imgurls may be separated by ';' or ','; "a.jpg;b.jpg" gives [a.jpg, b.jpg].
                List<String> imgs = ids(String.valueOf(r.getOrDefault("imgurls", "")).replace(';', ','));
                v.put("imgUrlList", imgs.isEmpty() ? null : imgs); // no pictures: no list (the chat's article card reads the first one when a list comes)
                v.put("isPraise", first("articlePraise", "userid", viewer, "objectid", r.get("id")) != null ? 1 : 0);
                v.put("isCollected", first("userFavorite", "userid", viewer, "objectid", r.get("id")) != null ? 1 : 0);
                v.put("isRess", first("articleRss", "userid", viewer, "articlecategoryid", r.get("categoryid")) != null ? 1 : 0);
                // Counts favorites by all users, not only the viewer's.
                v.put("favoritecount", all("userFavorite", "objectid", r.get("id")).size());
                break;
            }
            case "userFavorite": {
                // objectid is read as an article id; when no article has it the favorite is
                // returned as a plain copy.
                M a = first("article", "id", r.get("objectid"));
                if (a != null) {
                    M av = view("article", a, q);
                    v.put("title", a.get("title"));
                    v.put("context", a.get("abstracts"));
                    v.put("imgurls", a.get("imgurls"));
                    v.put("author", a.get("source"));
                    v.put("articleCreateDate", a.get("publishdate"));
                    v.put("categorynames", av.get("categorynames"));
                    v.put("categoryiconurl", av.get("categoryIconUrl"));
                }
                break;
            }
            case "articleRss":
            case "flvRss": {
                M c = entity.equals("articleRss") ? first("articleCategory", "id", r.get("articlecategoryid")) : first("flvCategory", "id", r.get("flvcategoryid"));
                v.put("name", c == null ? null : c.s("name"));
                break;
            }
            case "topic":
                return topic(r, viewer);
            case "topicComment":
            case "topicPraise":
            case "flvComment":
                v.put("nickname", nick(r.get("userid")));
                v.put("avatar", avatar(r.get("userid")));
                v.put("praiseRemarkName", remark(viewer, r.get("userid")));
                break;
            case "topicReply": {
                // A reply carries its parent comment's author, text and time; only commentid is
                // set when the comment is gone.
                M c = first("topicComment", "id", r.get("topiccommentid"));
                v.put("commentid", r.get("topiccommentid"));
                if (c != null) {
                    v.put("commentuserid", c.get("userid"));
                    v.put("commentusernickname", nick(c.get("userid")));
                    v.put("commentcontext", c.get("context"));
                    v.put("commentupdate", c.get("updatedate"));
                }
                break;
            }
            case "chatGrq":
                // Builds requesterNickname, requesterAvatar, requesterCode from requestuserid and
                // the receiver fields from receiveuserid.
                for (String side : new String[]{"request", "receive"}) {
                    M u = user(r.get(side + "userid"));
                    String who = side.equals("request") ? "requester" : "receiver";
                    v.put(who + "Nickname", u == null ? null : u.s("nickname"));
                    v.put(who + "Avatar", u == null ? null : u.s("avatar"));
                    v.put(who + "Code", u == null ? null : u.s("code"));
                }
                break;
            case "chatGroup": {
                List<M> members = new ArrayList<>();
                for (M m : all("groupMember", "groupid", r.get("id"))) {
                    members.add(view("groupMember", m, q));
                }
                v.put("memberList", members);
                // The count is sent as a string, the size of memberList.
                v.put("groupMemberCount", String.valueOf(members.size()));
                v.put("groupOwnerNickName", nick(r.get("groupownerid")));
                break;
            }
            case "groupMember": {
                M u = user(r.get("userid"));
                if (u != null) {
                    v.put("membernickname", u.get("nickname"));
                    v.put("memberAvatar", u.get("avatar"));
                    v.put("truename", u.get("truename"));
                    v.put("type", u.s("type"));
                }
                break;
            }
            case "docSqc": {
                v.put("attachmentList", all("attachment", "objectid", r.get("id")));
                List<String> names = new ArrayList<>();
                for (String id : ids(r.s("jobtitleIds"))) {
                    M j = first("jobtitle", "id", id);
                    names.add(j == null ? id : j.s("name"));
                }
                v.put("jobtitleNames", String.join(",", names));
                M agent = user(r.get("agentid"));
                // The agent's account view without a viewer, or null when agentid names no
                // account.
                v.put("docAgentCustom", agent == null ? null : account(agent, null));
                break;
            }
            case "docPlace": {
                M h = first("hospital", "id", r.get("hospitalid"));
                M d = first("division", "id", r.get("divisionid"));
                M u = user(r.get("doctorid"));
                // Hospital and division names default to "", not null; truename falls back to
                // nickname only when the account has no truename key.
                v.put("syshospitalname", h == null ? "" : h.s("name"));
                v.put("hospitalname", v.get("syshospitalname"));
                v.put("address", h == null ? null : h.s("address"));
                v.put("sysdivisionname", d == null ? "" : d.s("name"));
                v.put("divisionname", v.get("sysdivisionname"));
                v.put("truename", u == null ? "" : String.valueOf(u.getOrDefault("truename", u.getOrDefault("nickname", ""))));
                v.put("nickname", u == null ? null : u.get("nickname"));
                v.put("avatar", u == null ? null : u.get("avatar"));
                v.put("jobtitlename", jobtitles(r.get("doctorid")));
                // 1 when any clinic schedule is stored for this practice place.
                v.put("isHavaSchedule", all("clinic", "practiceplaceid", r.get("id")).isEmpty() ? 0 : 1);
                break;
            }
            case "docJobtitle": {
                M j = first("jobtitle", "id", r.get("jobtitleid"));
                // The reply is the job title itself, so "id" is the jobtitle's id, not the link
                // record's.
                return new M().with("id", r.get("jobtitleid")).with("name", j == null ? null : j.get("name")).with("doctorid", r.get("doctorid"));
            }
            case "patient":
                v.put("patientKinsfolkList", all("kinsfolk", "patientid", r.get("id")));
                M owner = user(r.get("id"));   // the account's e-mail and home address show in the record
                if (owner != null) {
                    v.putIfAbsent("email", owner.get("email"));
                    v.putIfAbsent("address", owner.get("address"));
                }
                String born = day(v.s("birthday"));   // the age in whole years, from the birthday
                if (born != null && born.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    // Period.between gives whole years, so a birthday one day short of its 37th
                    // anniversary gives 36; a birthday that fits the pattern but is not a real
                    // date, such as month 13, makes LocalDate.parse throw.
                    v.put("age", java.time.Period.between(java.time.LocalDate.parse(born), java.time.LocalDate.now()).getYears());
                }
                break;
            case "healthLog":
                v.put("list", all("healthLogFile", "healthlogid", r.get("id")));
                break;
            case "visitRecord":
                v.put("usernickname", nick(r.get("userid")));
                v.put("userAvatar", avatar(r.get("userid")));
                v.put("patientNickname", nick(r.get("patientid")));
                v.put("patientAvatar", avatar(r.get("patientid")));
                M other = user("1".equals(q.get("type")) ? r.get("patientid") : r.get("userid"));   // the user the row shows
                // "0" when the shown user has no account.
                v.put("type", other == null ? "0" : other.s("type"));
                break;
            case "authority": {
                List<M> docs = new ArrayList<>(), friends = new ArrayList<>();
                for (M u : all("authUser", "authorityid", r.get("id"))) {
                    ("doctor".equals(u.s("kind")) ? docs : friends).add(view("authUser", u, q));
                }
                v.put("doctorList", docs);
                v.put("friendList", friends);
                v.put("doctorids", docs.stream().map(x -> x.s("userid")).collect(Collectors.joining(",")));
                v.put("friendids", friends.stream().map(x -> x.s("userid")).collect(Collectors.joining(",")));
                break;
            }
            case "authUser":
                v.put("nickname", nick(r.get("userid")));
                v.put("avatar", avatar(r.get("userid")));
                break;
            case "appointment": {
                M d = user(r.get("doctorid")), pt = user(r.get("patientid"));
                v.put("docnickname", d == null ? null : d.get("nickname"));
                v.put("doctruename", d == null ? null : d.get("truename"));
                v.put("docavatar", d == null ? null : d.get("avatar"));
                v.put("isopenbaseserver", d == null ? null : d.get("isopenbaseserver"));
                v.put("docjobtitle", jobtitles(r.get("doctorid")));
                v.put("patientnickname", pt == null ? null : pt.get("nickname"));
                v.put("patientavatar", pt == null ? null : pt.get("avatar"));
                v.put("patienttruename", pt == null ? null : pt.get("truename"));
                // Each side's remark name for the other: doctorRemarkName is the patient's name
                // for the doctor, patientRemarkName the doctor's name for the patient.
                v.put("doctorRemarkName", remark(r.get("patientid"), r.get("doctorid")));
                v.put("patientRemarkName", remark(r.get("doctorid"), r.get("patientid")));
                v.put("currentDate", now());
                break;
            }
            case "feeset":
                // A fee set without startPrice shows 0.
                v.putIfAbsent("startPrice", 0);
                break;
            case "education": {
                M s = first("school", "id", r.get("schoolid")), m = first("major", "id", r.get("majorid")), d = first("parameter", "id", r.get("parameterid"));
                M u = user(r.get("userid"));
                v.put("school", s == null ? null : s.get("name"));
                v.put("major", m == null ? null : m.get("name"));
                v.put("degree", d == null ? null : d.get("name"));
                // Falls back to nickname only when the account has no truename key.
                v.put("name", u == null ? null : u.getOrDefault("truename", u.get("nickname")));
                v.put("avatar", u == null ? null : u.get("avatar"));
                v.put("intro", u == null ? null : u.get("intro"));
                v.put("jobtitle", jobtitles(r.get("userid")));
                break;
            }
            case "invite": {
                M u = user(r.get("inviteeuserid"));
                if (u != null) {
                    for (String k : new String[]{"avatar", "nickname", "truename", "type", "code"}) {
                        v.put(k, u.get(k));
                    }
                    v.put("docJobtitle", jobtitles(u.get("id")));
                    // 1 when the inviter and the invitee are linked by follow or friend as
                    // contact() checks.
                    v.put("isRelated", contact(r.get("inviteuserid"), u.get("id")) ? 1 : 0);
                }
                break;
            }
            case "flvSpread":
                // Only currentuserid is passed here, without the userid fallback the other views
                // use.
                return flv(r, q.get("currentuserid"));
        }
        return v;
    }

    /**
     * Builds one feed item: author fields, files, praises and one flat list of comments (type 0)
     * and replies (type 1), each reply carrying its comment's author; remark names are the
     * viewer's. sharesource "0" adds the shared article's title and pictures, "1" the shared
     * video's title and cover.
     */
    M topic(M r, Object viewer) {
        M v = new M(r);
        M u = user(r.get("userid"));
        v.put("nickname", u == null ? null : u.get("nickname"));
        v.put("avatar", u == null ? null : u.get("avatar"));
        v.put("usericon", v.get("avatar"));
        v.put("userType", u == null ? null : u.s("type"));
        v.put("remarkName", remark(viewer, r.get("userid")));
        v.put("topicFileList", all("topicFile", "topicid", r.get("id")));
        List<M> praises = new ArrayList<>();
        for (M p : all("topicPraise", "topicid", r.get("id"))) {
            praises.add(new M(p).with("nickname", nick(p.get("userid"))).with("praiseRemarkName", remark(viewer, p.get("userid"))));
        }
        v.put("topicpraiseCustomList", praises);
        List<M> cs = new ArrayList<>();
        for (M c : all("topicComment", "topicid", r.get("id"))) {
            cs.add(new M().with("id", c.get("id")).with("userid", c.get("userid")).with("context", c.get("context"))
                    .with("updatedate", c.get("updatedate")).with("topicid", r.get("id")).with("topiccommentid", c.get("id"))
                    .with("type", 0).with("commentuserid", c.get("userid")).with("commentnickname", nick(c.get("userid")))
                    .with("commentRemarkName", remark(viewer, c.get("userid"))));
            for (M re : all("topicReply", "topiccommentid", c.get("id"))) {
                cs.add(new M().with("id", re.get("id")).with("userid", re.get("userid")).with("context", re.get("context"))
                        .with("updatedate", re.get("updatedate")).with("topicid", r.get("id")).with("topiccommentid", c.get("id"))
                        .with("type", 1).with("commentuserid", c.get("userid")).with("commentnickname", nick(c.get("userid")))
                        .with("replyuserid", re.get("userid")).with("replynickname", nick(re.get("userid")))
                        .with("byuserid", re.get("byuserid")).with("byusernickname", nick(re.get("byuserid")))
                        .with("replyRemarkName", remark(viewer, re.get("userid"))).with("byRemarkName", remark(viewer, re.get("byuserid"))));
            }
        }
        // Oldest first by updatedate text; List.sort is stable, so entries with equal times keep
        // their order, a comment before its replies.
        cs.sort((a, b) -> String.valueOf(a.get("updatedate")).compareTo(String.valueOf(b.get("updatedate"))));
        v.put("commentCommentreplyCustom", cs);
        if ("0".equals(r.s("sharesource"))) {
            M a = first("article", "id", r.get("shareid"));
            v.put("articleTitle", a == null ? null : a.get("title"));
            v.put("articleImgUrls", a == null ? null : a.get("imgurls"));
        } else if ("1".equals(r.s("sharesource"))) {
            M f = first("flvSpread", "id", r.get("shareid"));
            v.put("flvSpreadTitle", f == null ? null : f.get("title"));
            v.put("flvCoverUrl", f == null ? null : f.get("coverurl"));
        }
        return v;
    }

    /**
     * isPay is always 0; isMember is 1 only for the creator or a listed flvMember, and 0 with no
     * viewer. Comments are newest first, members in stored order.
     */
    M flv(M r, Object viewer) {
        M v = new M(r);
        M c = first("flvCategory", "id", r.get("flvcategoryid"));
        v.put("flvCategoryName", c == null ? null : c.get("name"));
        v.put("flvCategoryIconUrl", c == null ? null : c.get("iconurl"));
        M u = user(r.get("createuserid"));
        if (u != null) {
            v.put("nickname", u.get("nickname"));
            v.put("avatar", u.get("avatar"));
            v.put("userType", u.s("type"));
            v.put("jobTitleName", jobtitles(u.get("id")));
            v.put("userIntro", u.get("intro"));
        }
        List<M> comments = new ArrayList<>();
        for (M cm : newestFirst(all("flvComment", "flvspreadid", r.get("id")), "createdate")) {
            comments.add(new M(cm).with("nickname", nick(cm.get("userid"))).with("avatar", avatar(cm.get("userid"))));
        }
        v.put("flvSpreadCommentCustomList", comments);
        List<M> members = new ArrayList<>();
        for (M m : all("flvMember", "flvspreadid", r.get("id"))) {
            members.add(new M(m).with("memberNickName", nick(m.get("userid"))));
        }
        v.put("flvSpreadMemberList", members);
        v.put("sysAttachmentList", all("attachment", "objectid", r.get("id")));
        // The file info object exists only when the video has an origurl.
        v.put("flvSpreadfileinfo", r.get("origurl") == null ? null : new M().with("origurl", r.get("origurl")));
        v.put("isPay", 0);
        v.put("isMember", viewer != null && (viewer.equals(r.get("createuserid")) || first("flvMember", "flvspreadid", r.get("id"), "userid", viewer) != null) ? 1 : 0);
        return v;
    }

    /** VDocNetscheDocnetschetimeCustom: a slot with its day, fees and the bookings on it. */
    M slotView(M slot, String patientid) {
        List<M> appts = all("appointment", "netscheduletimeid", slot.get("id"));
        // A slot without peoplenum takes one person; it is full once bookings reach the count, so
        // peoplenum 2 with two bookings gives isFullAppoint 1, and peoplenum 0 is always full.
        int people = Integer.parseInt(String.valueOf(slot.getOrDefault("peoplenum", "1")));
        M v = new M(slot).with("netscheduletimeid", slot.get("id")).with("appointcount", appts.size())
                .with("isFullAppoint", appts.size() >= people ? 1 : 0);
        // With no patientid the slot shows as not booked and appointmentid is null.
        M mine = patientid == null ? null : first("appointment", "netscheduletimeid", slot.get("id"), "patientid", patientid);
        v.put("isAppointment", mine != null ? 1 : 0);
        v.put("isPay", 0);
        v.put("appointmentid", mine == null ? null : mine.get("id"));
        v.put("patientid", patientid);
        return v;
    }

    /** DocNetscheduleCustom for one doctor and day. */
    M dayView(String doctorid, String date) {
        // A day without a docNetschedule record gives id null, zero sums, status 0 and isVisit 0.
        M v = new M().with("doctorid", doctorid).with("visitdate", date).with("doctorNickname", nick(doctorid));
        M d = first("docNetschedule", "doctorid", doctorid, "visitdate", date);
        int people = 0, appoint = 0, open = 0;
        for (M s : d == null ? new ArrayList<M>() : all("slot", "netscheduleid", d.get("id"))) {
            // A slot without peoplenum counts 0 here, not 1 as in slotView. Slots of 3 and 2
            // people with 5 bookings give peoplenumSum 5, appointSum 5 and isFullAppoint 1; status
            // is 1 when any slot has status "1".
            people += Integer.parseInt(String.valueOf(s.getOrDefault("peoplenum", "0")));
            appoint += all("appointment", "netscheduletimeid", s.get("id")).size();
            open += "1".equals(s.s("status")) ? 1 : 0;
        }
        v.put("id", d == null ? null : d.get("id"));
        v.put("peoplenumSum", people);
        v.put("appointSum", appoint);
        // A day with no capacity is never shown as full.
        v.put("isFullAppoint", people > 0 && appoint >= people ? 1 : 0);
        v.put("status", open > 0 ? 1 : 0);
        v.put("isVisit", d != null ? 1 : 0);
        return v;
    }

    /**
     * Every day from..to inclusive, both normalized by day and compared as strings, at most 366
     * days: from the 30th of a 31-day month to the 2nd of the next gives four days. from after to
     * gives an empty list, and a null or unparsable bound also does, through the caught exception.
     */
    static List<String> dates(String from, String to) {
        List<String> out = new ArrayList<>();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(day(from)));
            for (int i = 0; i < 366 && f.format(c.getTime()).compareTo(day(to)) <= 0; i++) {
                out.add(f.format(c.getTime()));
                c.add(Calendar.DATE, 1);
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Object handle(String name, Map<String, String> params, List<StubServer.Upload> files, String base) throws IOException {
        Req q = new Req(params, files, base);
        String page = Pages.page(this, name, q);
        if (page != null) {
            return page;
        }
        Special s = SPECIAL.get(name);
        if (s != null) {
            return s.run(this, q);
        }
        String[] spec = table.get(name);
        return spec != null ? generic(spec, q) : err("未知接口: " + name);
    }

    /**
     * One handler per special action, given this backend and the request.
     */
    interface Special {
        Object run(Backend b, Req q) throws IOException;
    }

    /**
     * Filled once when the class loads, by the static block below; shared by every Backend.
     */
    private static final Map<String, Special> SPECIAL = new HashMap<>();

    static {
        Specials.register(SPECIAL);
    }

    // helpers for the special handlers
    String sms(String phone) {
        // Four digits, zero-padded: nextInt giving 7 yields "0007"; the code replaces any earlier
        // one for the same phone.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return code;
    }

    /**
     * null when no code was sent to this phone.
     */
    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * The seed object stored under that key, or null.
     */
    M single(String name) {
        return singles.get(name);
    }

    /**
     * A random 32-hex string; nothing here stores it.
     */
    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static List<M> filter(List<M> l, Predicate<M> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    static List<M> map(List<M> l, Function<M, M> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    /**
     * A reversed copy; the given list is unchanged.
     */
    static <T> List<T> reversed(List<T> l) {
        List<T> out = new ArrayList<>(l);
        Collections.reverse(out);
        return out;
    }

    /**
     * Wraps each record as its own object, giving [{"data":{…}}, {"data":{…}}].
     */
    static JsonArray rawArray(List<M> records) {
        JsonArray a = new JsonArray();
        for (M r : records) {
            JsonObject o = new JsonObject();
            o.add("data", GSON.toJsonTree(r));
            a.add(o);
        }
        return a;
    }
}
