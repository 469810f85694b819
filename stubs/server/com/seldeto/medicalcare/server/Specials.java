/*
 * Stand-in for the app's backend server: the actions that need more than the generic table of
 * Backend (token, accounts, login, register, SMS code, relations, groups, topic feed, uploads,
 * authorisation, schedules and appointments, counts, purse, version, server time).
 */
package com.seldeto.medicalcare.server;

import com.seldeto.medicalcare.server.Backend.M;
import com.seldeto.medicalcare.server.Backend.Req;
import com.seldeto.medicalcare.server.Backend.Special;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.seldeto.medicalcare.server.Backend.err;
import static com.seldeto.medicalcare.server.Backend.fields;
import static com.seldeto.medicalcare.server.Backend.filter;
import static com.seldeto.medicalcare.server.Backend.ids;
import static com.seldeto.medicalcare.server.Backend.msg;
import static com.seldeto.medicalcare.server.Backend.newestFirst;
import static com.seldeto.medicalcare.server.Backend.now;
import static com.seldeto.medicalcare.server.Backend.ok;
import static com.seldeto.medicalcare.server.Backend.page;
import static com.seldeto.medicalcare.server.Backend.today;

class Specials {
    static void register(Map<String, Special> s) {
        // ---- the live-video cloud's demo room service (Me_liveRadioActivity): {"code":200,"ret":{…}}, errors {"code":…,"msg":…}
        s.put("appdemo/room/create", (b, q) -> {
            if (q.get("sid") == null || q.get("deviceid") == null) {
                return Backend.GSON.toJsonTree(new M().with("code", 400).with("msg", "缺少sid或deviceid"));
            }
            M room = b.add("liveRoom", new M().with("roomid", b.t("liveRoom").size() + 1).with("sid", q.get("sid")).with("deviceid", q.get("deviceid")));
            String host = q.base.substring("http://".length(), q.base.length() - "/app/".length()), cid = room.s("id");
            return Backend.GSON.toJsonTree(new M().with("code", 200).with("ret", new M().with("roomid", room.get("roomid")).with("cid", cid)
                    .with("pushUrl", "rtmp://" + host + "/live/" + cid).with("rtmpPullUrl", "rtmp://" + host + "/live/" + cid)
                    .with("hlsPullUrl", "http://" + host + "/live/" + cid + "/playlist.m3u8").with("httpPullUrl", "http://" + host + "/live/" + cid + ".flv")));
        });
        // ---- token, accounts, SMS
        s.put("findToken", (b, q) -> ok(new M().with("token", b.token())));
        s.put("returnServerTime", (b, q) -> ok(new M().with("time", now()).with("millis", System.currentTimeMillis())));
        s.put("findAndroidAppVsersion", (b, q) -> ok(new M(b.single("appInfo")).with("url", q.base + b.single("appInfo").s("url"))));
        s.put("sendPhoneVerificationCode", (b, q) -> {
            String phone = q.get("phone"), opt = String.valueOf(q.get("optType"));
            if (phone == null) {
                return err("3");
            }
            M known = b.first("account", "mobile", phone, "type", q.get("userType") == null ? "0" : q.get("userType"));
            if (opt.equals("0") && known != null) {
                return err("0");
            }
            if ((opt.equals("1") || opt.equals("2")) && known == null || opt.equals("3") && b.first("account", "mobile", phone) != null) {
                return err("2");
            }
            System.out.println("[server] SMS verification code for " + phone + ": " + b.sms(phone));
            return ok(new M().with("mobile", phone));
        });
        s.put("validatePhoneVerificationCode", (b, q) -> q.get("verificationCode") != null && q.get("verificationCode").equals(b.smsCode(q.get("mobile")))
                ? msg("验证通过") : err("验证码错误"));
        s.put("appregist", (b, q) -> {
            String type = q.get("type") == null ? "0" : q.get("type"), obj = q.get("objectType") == null ? "0" : q.get("objectType");
            M a = new M().with("type", type).with("objectType", obj).with("nickname", q.get("nickname")).with("avatar", q.get("avatar"))
                    .with("shrinkavatar", q.get("avatar")).with("status", "0").with("isopenbaseserver", "0");
            if (obj.equals("0")) {
                String mobile = q.get("mobile");
                if (mobile == null || q.get("verificationCode") == null || !q.get("verificationCode").equals(b.smsCode(mobile))) {
                    return err("验证码错误");
                }
                if (b.first("account", "mobile", mobile, "type", type) != null) {
                    return err("该手机号已注册");
                }
                a.with("mobile", mobile).with("pwd", q.get("pwd"));
            } else {
                if (q.get("code") == null || b.first("account", "objectType", obj, "opencode", q.get("code"), "type", type) != null) {
                    return err("该用户已注册");
                }
                a.with("opencode", q.get("code"));
            }
            a.with("code", String.valueOf(100000 + b.t("account").size() + 1)).with("token", b.token());
            b.add("account", a);
            imName(a);
            if (type.equals("0")) {
                b.add("patient", new M().with("id", a.get("id")).with("mobile", a.get("mobile")));
            } else if (type.equals("1") && !b.t("hospital").isEmpty()) {
                // a doctor has a practice place from the start (the work-log screen needs one)
                b.add("docPlace", new M().with("doctorid", a.get("id")).with("hospitalid", b.t("hospital").get(0).get("id"))
                        .with("divisionid", b.t("division").isEmpty() ? null : b.t("division").get(0).get("id")).with("isselfwork", "1").with("ishide", "0"));
            }
            return ok(b.account(a, null));
        });
        s.put("applogin", (b, q) -> {
            String type = q.get("type") == null ? "0" : q.get("type"), obj = q.get("objectType") == null ? "0" : q.get("objectType");
            M a;
            if (obj.equals("0")) {
                String user = q.get("mobile") != null ? q.get("mobile") : q.get("nickname") != null ? q.get("nickname") : q.get("email");
                List<M> l = filter(b.all("account", "type", type), x -> user != null && (user.equals(x.s("mobile")) || user.equals(x.s("nickname")) || user.equals(x.s("email"))));
                if (l.isEmpty()) {
                    return err("用户不存在");
                }
                a = l.get(0);
                if (q.get("pwd") == null || !q.get("pwd").equals(a.s("pwd"))) {
                    return err("密码错误");
                }
            } else {
                a = b.first("account", "objectType", obj, "opencode", q.get("code"), "type", type);
                if (a == null) {
                    return err("用户不存在");
                }
            }
            a.put("deviceToken", q.get("deviceToken"));
            return ok(b.account(a, null));
        });
        s.put("applogout", (b, q) -> {
            M a = b.user(q.get("currentUserid"));
            if (a != null) {
                a.remove("deviceToken");
            }
            return msg("注销成功");
        });
        s.put("updateAccountPassword", (b, q) -> {
            M a = b.first("account", "mobile", q.get("phone"), "type", q.get("userType") == null ? "0" : q.get("userType"));
            if (a == null || q.get("newPassword") == null) {
                return err("用户不存在");
            }
            a.put("pwd", q.get("newPassword"));
            return ok(b.doctor(a));
        });
        s.put("updateAccountBaseInfo", (b, q) -> {
            M a = b.user(q.get("curUserid"));
            if (a == null) {
                return err("用户不存在");
            }
            M f = fields(q.p);
            f.remove("curUserid");
            if ("1".equals(f.remove("isApply"))) {
                f.put("status", "1");
            }
            a.putAll(f);
            for (StubServer.Upload u : q.files) {
                String url = b.save(u, q);
                if ("1".equals(q.get("picturetype"))) {
                    a.put("photourl", url);
                } else {
                    a.put("avatar", url);
                    a.put("shrinkavatar", url);
                }
            }
            a.put("updatedate", now());
            imName(a);
            return ok(b.doctor(a));
        });
        s.put("findAccountInfoById", (b, q) -> {
            M a = b.user(q.get("frienduserid"));
            return a == null ? err("用户不存在") : ok(b.account(a, q.get("currentuserid")));
        });
        s.put("findAccountList", (b, q) -> {
            String text = q.get("parameter") == null ? "" : q.get("parameter");
            String st = String.valueOf(q.get("searchType"));
            List<M> l = filter(b.t("account"), a -> !a.s("id").equals(q.get("currentuserid")) && matches(a, text)
                    && (st.equals("1") ? "1".equals(a.s("type")) : !st.equals("2") || !"0".equals(a.s("type"))));
            return ok(Backend.map(page(l, q), a -> b.account(a, q.get("currentuserid"))));
        });
        s.put("findDocAgentMulticonditionList", (b, q) -> {
            String text = q.get("multicondition") == null ? "" : q.get("multicondition");
            return ok(Backend.map(page(filter(b.all("account", "type", "2"), a -> matches(a, text)), q), a -> b.account(a, null)));
        });
        // ---- relations
        s.put("insertChatContactMedical", (b, q) -> {
            String me = q.get("currentuserid"), other = q.get("memberuserid");
            M o = b.user(other);
            if (o == null || me == null) {
                return err("用户不存在");
            }
            if (b.first("follow", "currentuserid", me, "memberuserid", other) != null) {
                return err("你已经关注对方");
            }
            b.add("follow", new M().with("currentuserid", me).with("memberuserid", other).with("membername", o.get("nickname")));
            return ok(b.account(o, me).with("currentuserid", me).with("memberuserid", other).with("membername", o.get("nickname")));
        });
        s.put("deleteChatContactMedical", (b, q) -> {
            for (M f : b.all("follow", "currentuserid", q.get("currentUserid"), "memberuserid", q.get("memberUserid"))) {
                b.remove("follow", f);
            }
            M o = b.user(q.get("memberUserid"));
            return o == null ? err("用户不存在") : ok(b.account(o, q.get("currentUserid")));
        });
        s.put("deleteChatContactFriends", (b, q) -> {
            String me = q.get("currentUserid"), other = q.get("friendid");
            for (String kind : new String[]{"friend", "follow"}) {   // the relation between the two, friend or follow, both ways
                String key = kind.equals("friend") ? "friendid" : "memberuserid";
                List<M> rows = b.all(kind, "currentuserid", me, key, other);
                rows.addAll(b.all(kind, "currentuserid", other, key, me));
                rows.forEach(r -> b.remove(kind, r));
            }
            M o = b.user(other);
            return o == null ? err("用户不存在") : ok(b.account(o, me));
        });
        s.put("findAllChatContactListByCurrentUserId", (b, q) -> {
            // the signed-in user's contacts, split by relation (1 I follow, 2 follows me, 3 both or friends)
            Map<String, List<M>> lists = new HashMap<>();
            for (M a : b.t("account")) {
                M v = b.account(a, q.get("currentuserid"));
                if (!a.s("id").equals(q.get("currentuserid")) && !v.s("relationtype").equals("0")) {
                    lists.computeIfAbsent(v.s("relationtype"), k -> new ArrayList<>()).add(v);
                }
            }
            return ok(new M().with("selfConcernUserList", lists.getOrDefault("1", new ArrayList<>()))
                    .with("othersConcernUserList", lists.getOrDefault("2", new ArrayList<>()))
                    .with("eachotherConcernUserList", lists.getOrDefault("3", new ArrayList<>())));
        });
        s.put("insertChatContactFriends", (b, q) -> {
            String me = q.get("currentuserid"), other = q.get("friendid");
            M o = b.user(other);
            if (o == null || me == null) {
                return err("用户不存在");
            }
            for (String[] pair : new String[][]{{me, other}, {other, me}}) {
                if (b.first("friend", "currentuserid", pair[0], "friendid", pair[1]) == null) {
                    b.add("friend", new M().with("currentuserid", pair[0]).with("friendid", pair[1]).with("friendname", b.nick(pair[1])));
                }
            }
            M grq = b.first("chatGrq", "id", q.get("grqid"));
            if (grq != null) {
                grq.put("status", "1");
            }
            return ok(b.account(o, me));
        });
        s.put("findChatGrqByCurrentUserid", (b, q) -> {
            String me = q.get("currentUserid");
            List<M> l = newestFirst(filter(b.t("chatGrq"), g -> me != null && (me.equals(g.s("requestuserid")) || me.equals(g.s("receiveuserid")))), "createdate");
            return ok(Backend.map(page(l, q), g -> b.view("chatGrq", g, q)));
        });
        s.put("findMemorandum", (b, q) -> {
            M m = b.first("memo", "currentuserid", q.get("currentuserid"), "memberuserid", q.get("memberuserid"));
            return msg(m == null || m.get("memorandum") == null ? "" : m.s("memorandum"));
        });
        // ---- groups
        s.put("insertChatGroup", (b, q) -> {
            M g = b.add("chatGroup", new M().with("groupownerid", q.get("groupownerid")).with("groupname", q.get("groupname")).with("thrgroupid", q.get("thrgroupid")));
            Set<String> members = new LinkedHashSet<>();
            members.add(q.get("groupownerid"));
            members.addAll(ids(q.get("groupMemberidList")));
            for (String id : members) {
                b.add("groupMember", new M().with("groupid", g.get("id")).with("userid", id).with("groupusername", b.nick(id)));
            }
            return ok(b.view("chatGroup", g, q));
        });
        s.put("insertGroupMember", (b, q) -> {
            M g = b.first("chatGroup", "id", q.get("groupid"));
            if (g == null) {
                return err("群组不存在");
            }
            for (String id : ids(q.get("menberList"))) {
                if (b.first("groupMember", "groupid", g.get("id"), "userid", id) == null) {
                    b.add("groupMember", new M().with("groupid", g.get("id")).with("userid", id).with("groupusername", b.nick(id)));
                }
            }
            return ok(Backend.map(b.all("groupMember", "groupid", g.get("id")), m -> b.view("groupMember", m, q)));
        });
        s.put("findChatGroupCustomByMemberUserId", (b, q) -> {
            List<M> out = new ArrayList<>();
            for (M m : b.all("groupMember", "userid", q.get("groupMemberUserId"))) {
                M g = b.first("chatGroup", "id", m.get("groupid"));
                if (g != null) {
                    out.add(b.view("chatGroup", g, q).with("groupMemberUserId", q.get("groupMemberUserId")));
                }
            }
            return ok(out);
        });
        // ---- articles
        s.put("queryarticlebyid", (b, q) -> {
            M a = b.first("article", "id", q.get("id"));
            return a == null ? err("文章不存在") : ok(b.view("article", a, q));
        });
        s.put("findArticleList", (b, q) -> {
            List<M> l = newestFirst(q.get("code") == null ? b.t("article") : filter(b.t("article"), a -> ids(a.s("code")).contains(q.get("code"))), "publishdate");
            return ok(Backend.map(page(l, q), a -> b.view("article", a, q)));
        });
        s.put("insertUserOperateRecord", (b, q) -> {
            String kind = b.first("article", "id", q.get("objectid")) != null ? "article" : "userArticle";   // news or a user's corpus article
            M a = b.first(kind, "id", q.get("objectid"));
            if (a == null) {
                return err("文章不存在");
            }
            boolean praise = "1".equals(q.get("operatetype"));
            if (praise && b.first("articlePraise", "userid", q.get("userid"), "objectid", a.get("id")) != null) {
                return err("已经赞过");
            }
            String counter = praise ? "praisecount" : "readcount";
            a.put(counter, Long.parseLong(String.valueOf(Backend.str(a.getOrDefault(counter, 0)))) + 1);
            if (praise) {
                b.add("articlePraise", new M().with("userid", q.get("userid")).with("objectid", a.get("id")));
            }
            return ok(b.view(kind, a, q));
        });
        s.put("findUserfavoriteListByUserId", (b, q) -> {
            boolean other = "1".equals(q.get("operatetype"));
            String flag = "1".equals(q.get("usertype")) ? "isdomain" : "iscommonage";
            List<M> l = newestFirst(filter(b.all("userFavorite", "userid", q.get("userid")),
                    f -> !other || !"1".equals(f.s("issecrecy")) && "1".equals(f.s(flag))), "createdate");
            return ok(Backend.map(page(l, q), f -> b.view("userFavorite", f, q)));
        });
        s.put("insertResArticleuserrss", (b, q) -> {
            String user = q.get("userid");
            List<String> cats = ids(q.get("articlecategoryid"));
            String op = q.get("operatetype");
            for (M r : b.all("articleRss", "userid", user)) {
                if (op == null || "1".equals(op) && cats.contains(r.s("articlecategoryid"))) {
                    b.remove("articleRss", r);
                }
            }
            if (!"1".equals(op)) {
                for (String c : cats) {
                    if (b.first("articleRss", "userid", user, "articlecategoryid", c) == null) {
                        b.add("articleRss", new M().with("userid", user).with("articlecategoryid", c));
                    }
                }
            }
            return ok(Backend.map(b.all("articleRss", "userid", user), r -> b.view("articleRss", r, q)));
        });
        s.put("findResPushdateByUserId", (b, q) -> {
            List<String> cats = new ArrayList<>();
            b.all("articleRss", "userid", q.get("userid")).forEach(r -> cats.add(r.s("articlecategoryid")));
            return ok(page(newestFirst(filter(b.t("pushDate"), p -> cats.contains(p.s("objectid"))), "pushdate"), q));
        });
        // ---- topics
        s.put("findTopicListByMyAndFreindid", (b, q) -> {
            String me = q.get("currentuserid"), op = String.valueOf(q.get("operatetype"));
            M viewer = b.user(me);
            String flag = viewer != null && "1".equals(viewer.s("type")) ? "isdomain" : "iscommonage";
            List<M> l = filter(b.t("topic"), t -> {
                String author = t.s("userid");
                if (author == null || me == null) {
                    return false;
                }
                boolean visible = author.equals(me) || !"1".equals(t.s("issecrecy"))
                        && (t.get("isdomain") == null && t.get("iscommonage") == null || "1".equals(t.s(flag)));
                switch (op) {
                    case "1":
                        return author.equals(me);
                    case "2":
                        return author.equals(q.get("contactid")) && visible;
                    default:
                        return visible && (author.equals(me) || b.contact(me, author));
                }
            });
            return ok(Backend.map(page(newestFirst(l, "createdate"), q), t -> b.topic(t, me)));
        });
        s.put("insertTopicFile", (b, q) -> {
            M t = b.first("topic", "id", q.get("id"));
            if (t == null) {
                return err("话题不存在");
            }
            t.put("context", q.get("context"));
            t.put("iscommonage", q.get("isCommonage"));
            t.put("isdomain", q.get("isDomain"));
            t.put("issecrecy", q.get("isSecrecy"));
            for (StubServer.Upload u : q.files) {
                videoFrame(b, b.add("topicFile", new M().with("topicid", t.get("id")).with("url", b.save(u, q))), u, q);
            }
            return ok(b.topic(t, q.get("userid")));
        });
        s.put("shareSourceToTopic", (b, q) -> ok(b.topic(b.add("topic", new M().with("userid", q.get("userid")).with("context", q.get("context"))
                .with("shareid", q.get("shareid")).with("sharesource", q.get("shareSource")).with("iscommonage", q.get("isCommonage"))
                .with("isdomain", q.get("isDomain")).with("issecrecy", q.get("isSecrecy"))), q.get("userid"))));
        // ---- doctors
        s.put("findDocSqcCustomByDoctorid", (b, q) -> {
            M sqc = b.first("docSqc", "doctorid", q.get("doctorid"));
            return ok(sqc == null ? new M().with("doctorid", q.get("doctorid")).with("ispass", "0").with("attachmentList", new ArrayList<>()) : b.view("docSqc", sqc, q));
        });
        s.put("insertOrUpdateDocSqc", (b, q) -> {
            M sqc = b.first("docSqc", "doctorid", q.get("doctorid"));
            if (sqc == null) {
                sqc = b.add("docSqc", new M().with("doctorid", q.get("doctorid")));
            }
            sqc.with("practiceNum", q.get("practiceNum")).with("docName", q.get("docName")).with("ispass", "3").with("updatedate", now())
                    .with("jobtitleIds", String.join(",", ids(q.get("docJobTitleIds"))));
            if (q.get("agentid") != null) {
                sqc.put("agentid", q.get("agentid"));
            }
            M a = b.user(q.get("doctorid"));
            if (a != null) {
                a.put("practicenum", q.get("practiceNum"));
            }
            for (StubServer.Upload u : q.files) {
                b.add("attachment", new M().with("objectid", sqc.get("id")).with("url", b.save(u, q)).with("name", u.filename));
            }
            return ok(b.view("docSqc", sqc, q));
        });
        s.put("findDoctorCustomListByAgentidAndIspass", (b, q) -> {
            String ispass = q.get("ispass") == null ? "1" : q.get("ispass");
            List<M> out = new ArrayList<>();
            for (M sqc : b.all("docSqc", "agentid", q.get("agentid"), "ispass", ispass)) {
                M a = b.user(sqc.get("doctorid"));
                if (a != null) {
                    out.add(b.doctor(a));
                }
            }
            return ok(out);
        });
        s.put("findDocColleagueList", (b, q) -> {
            Set<String> hospitals = new LinkedHashSet<>();
            b.all("docPlace", "doctorid", q.get("doctorid")).forEach(p -> hospitals.add(p.s("hospitalid")));
            Set<String> doctors = new LinkedHashSet<>();
            filter(b.t("docPlace"), p -> hospitals.contains(p.s("hospitalid")) && !p.s("doctorid").equals(q.get("doctorid"))).forEach(p -> doctors.add(p.s("doctorid")));
            List<M> out = new ArrayList<>();
            doctors.forEach(id -> {
                if (b.user(id) != null) {
                    out.add(b.doctor(b.user(id)));
                }
            });
            return ok(page(out, q));
        });
        s.put("findDocPracticeplaceCustomListByDocid", (b, q) -> {
            List<M> l = Backend.map(b.all("docPlace", "doctorid", q.get("doctorid")), p -> b.view("docPlace", p, q));
            // the work-log screen reads a top-level array of {"data": record} (server.md 1.5, option a)
            return q.get("status") != null ? Backend.rawArray(l) : ok(page(l, q));
        });
        s.put("insertDocJobtitle", (b, q) -> {
            b.all("docJobtitle", "doctorid", q.get("doctorid")).forEach(j -> b.remove("docJobtitle", j));
            for (String id : ids(q.get("jobtitleidList"))) {
                b.add("docJobtitle", new M().with("doctorid", q.get("doctorid")).with("jobtitleid", id));
            }
            return ok(Backend.map(b.all("docJobtitle", "doctorid", q.get("doctorid")), j -> b.view("docJobtitle", j, q)));
        });
        s.put("insertOrUpdateDocClinicschedule", (b, q) -> {
            List<String> days = Arrays.asList(String.valueOf(q.get("visitdates")).split(",")), am = Arrays.asList(String.valueOf(q.get("ams")).split(",")),
                    pm = Arrays.asList(String.valueOf(q.get("pms")).split(",")), night = Arrays.asList(String.valueOf(q.get("nights")).split(","));
            List<M> out = new ArrayList<>();
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).trim().isEmpty() || days.get(i).equals("null")) {
                    continue;
                }
                M c = b.first("clinic", "doctorid", q.get("doctorid"), "practiceplaceid", q.get("practiceplaceid"), "visitdate", days.get(i));
                if (c == null) {
                    c = b.add("clinic", new M().with("doctorid", q.get("doctorid")).with("practiceplaceid", q.get("practiceplaceid")).with("visitdate", days.get(i)));
                }
                c.with("am", i < am.size() ? am.get(i) : "0").with("pm", i < pm.size() ? pm.get(i) : "0").with("night", i < night.size() ? night.get(i) : "0");
                out.add(c);
            }
            return ok(out);
        });
        // ---- patient record, health log, authorisation
        s.put("findHealthlogListByPatientid", (b, q) -> ok(Backend.map(page(newestFirst(b.all("healthLog", "patientid", q.get("patientid")), "createdate"), q),
                l -> b.view("healthLog", l, q))));
        s.put("insertPatientHealthlog", (b, q) -> {
            M log = b.add("healthLog", new M().with("patientid", q.get("userid")).with("context", q.get("context")).with("isprivary", 0)
                    .with("isauthorityalldoctor", 0).with("ispartauthoritydoctor", 0).with("isauthorityallfriend", 0).with("ispartauthorityfriend", 0));
            return ok(b.view("healthLog", addLogFiles(b, log, q), q));
        });
        s.put("updatePatientHealthlogByid", (b, q) -> {
            M log = b.first("healthLog", "id", q.get("id"));
            if (log == null) {
                return err("记录不存在");
            }
            log.put("context", q.get("context"));
            log.put("updatedate", now());
            if (!q.files.isEmpty()) {   // the app sends the kept files again with the new ones: they replace the old
                b.all("healthLogFile", "healthlogid", log.get("id")).forEach(f -> b.remove("healthLogFile", f));
            }
            return ok(b.view("healthLog", addLogFiles(b, log, q), q));
        });
        s.put("insertOrUpdateHealthrecordAuthority", (b, q) -> {
            List<M> out = new ArrayList<>();
            String type = q.get("recordtype") == null ? "0" : q.get("recordtype");
            List<String> objects = "1".equals(q.get("isAllAuthority")) && type.equals("1") ? new ArrayList<>() : ids(q.get("objectid") == null ? q.get("patientid") : q.get("objectid"));
            if (objects.isEmpty()) {
                b.all("healthLog", "patientid", q.get("patientid")).forEach(l -> objects.add(l.s("id")));
            }
            for (String obj : objects) {
                M a = authority(b, q.get("patientid"), obj, type);
                for (String k : new String[]{"isauthorityalldoctor", "ispartauthoritydoctor", "isauthorityallfriend", "ispartauthorityfriend", "isprivary"}) {
                    if (q.get(k) != null) {
                        a.put(k, q.get(k));
                    }
                }
                a.with("docstartdate", q.get("doctorstartdate")).with("docenddate", q.get("doctorenddate"))
                        .with("patstartdate", q.get("friendstartdate")).with("patenddate", q.get("friendenddate")).with("updatedate", now());
                M log = b.first("healthLog", "id", obj);
                if (log != null && type.equals("1")) {
                    for (String k : new String[]{"isauthorityalldoctor", "ispartauthoritydoctor", "isauthorityallfriend", "ispartauthorityfriend", "isprivary"}) {
                        log.put(k, a.get(k));
                    }
                }
                for (String kind : new String[]{"doctor", "friend"}) {
                    String unchanged = kind.equals("doctor") ? "isNoDoctorChange" : "isNoFriendChange";
                    if ("1".equals(q.get(unchanged))) {
                        continue;
                    }
                    b.all("authUser", "authorityid", a.get("id"), "kind", kind).forEach(u -> b.remove("authUser", u));
                    for (String user : ids(q.get(kind + "ids"))) {
                        b.add("authUser", new M().with("authorityid", a.get("id")).with("objectid", obj).with("userid", user).with("kind", kind)
                                .with("startdate", a.get(kind.equals("doctor") ? "docstartdate" : "patstartdate"))
                                .with("enddate", a.get(kind.equals("doctor") ? "docenddate" : "patenddate")));
                    }
                }
                out.add(b.view("authority", a, q));
            }
            return ok(out);
        });
        s.put("insertOrUpdateHealthrecordAuthority_appointment", (b, q) -> {
            String type = q.get("recordtype") == null ? "0" : q.get("recordtype");
            List<M> out = new ArrayList<>();
            for (String obj : ids(q.get("objectid") == null ? q.get("patientid") : q.get("objectid"))) {
                M a = authority(b, q.get("patientid"), obj, type).with("ispartauthoritydoctor", "1");
                M u = b.first("authUser", "authorityid", a.get("id"), "userid", q.get("doctorid"), "kind", "doctor");
                if (u == null) {
                    u = b.add("authUser", new M().with("authorityid", a.get("id")).with("objectid", obj).with("userid", q.get("doctorid")).with("kind", "doctor"));
                }
                u.with("startdate", q.get("startdate")).with("enddate", q.get("enddate"));
                out.add(b.view("authority", a, q));
            }
            return ok(out);
        });
        s.put("findHealthrecordAuthority", (b, q) -> {   // a record or log entry has its permission row from the start, all off
            String obj = q.get("objectid");
            M log = b.first("healthLog", "id", obj);
            if (log == null && b.first("patient", "id", obj) == null) {
                return err("记录不存在");
            }
            return ok(b.view("authority", authority(b, log == null ? obj : log.s("patientid"), obj, log == null ? "0" : "1"), q));
        });
        s.put("findPatientHealthrecordAuthorityInfo", (b, q) -> {
            String viewer = q.get("currentUserid"), patient = q.get("patientid");
            if ("1".equals(q.get("recordtype"))) {
                List<M> logs = filter(b.all("healthLog", "patientid", patient), l -> allowed(b, viewer, patient, b.first("authority", "objectid", l.get("id"), "recordtype", "1")));
                return ok(Backend.map(page(newestFirst(logs, "createdate"), q), l -> b.view("healthLog", l, q)));
            }
            M p = b.first("patient", "id", patient);
            return p != null && allowed(b, viewer, patient, b.first("authority", "patientid", patient, "recordtype", "0")) ? ok(b.view("patient", p, q)) : err("无权限查看");
        });
        s.put("findPatientHealrecordVisitrecordList", (b, q) -> {
            List<M> l = "1".equals(q.get("type")) ? b.all("visitRecord", "userid", q.get("userid")) : b.all("visitRecord", "patientid", q.get("userid"));
            return ok(Backend.map(page(newestFirst(l, "createdate"), q), r -> b.view("visitRecord", r, q)));
        });
        // ---- schedules and appointments
        s.put("insertDocNetscheduleTime", (b, q) -> {
            M day = b.first("docNetschedule", "doctorid", q.get("doctorid"), "visitdate", Backend.day(q.get("visitdate")));
            if (day == null) {
                day = b.add("docNetschedule", new M().with("doctorid", q.get("doctorid")).with("visitdate", Backend.day(q.get("visitdate"))));
            }
            M slot = fields(q.p);
            slot.remove("netscheduletimeid");
            slot.put("visitdate", day.s("visitdate") + " 00:00:00");   // a date field, sent back as a timestamp
            slot.putIfAbsent("ischattext", "0");   // text chat is always allowed (0 = on)
            slot.put("peoplenum", slot.remove("peoplecount"));
            slot.put("netscheduleid", day.get("id"));
            M fee = b.first("feeset", "doctorid", q.get("doctorid"));
            slot.with("onetimefee", fee == null ? 0 : fee.get("onetimefee")).with("feeminute", fee == null ? 0 : fee.get("feeminute"))
                    .with("oneminutefee", fee == null ? 0 : fee.get("overtimeoneminutefee")).with("startprice", fee == null ? 0 : fee.getOrDefault("startPrice", 0));
            return ok(b.slotView(b.add("slot", slot), null));
        });
        s.put("updateDocNetscheduleTime", (b, q) -> {
            M slot = b.first("slot", "id", q.get("netscheduletimeid"));
            if (slot == null) {
                return err("记录不存在");
            }
            M f = fields(q.p);
            f.remove("netscheduletimeid");
            if (f.containsKey("peoplecount")) {
                f.put("peoplenum", f.remove("peoplecount"));
            }
            if (f.containsKey("visitdate")) {   // the slot moves to that day
                String d = Backend.day(f.s("visitdate"));
                M day = b.first("docNetschedule", "doctorid", slot.get("doctorid"), "visitdate", d);
                f.with("netscheduleid", (day != null ? day : b.add("docNetschedule", new M().with("doctorid", slot.get("doctorid")).with("visitdate", d))).get("id"))
                        .with("visitdate", d + " 00:00:00");
            }
            slot.putAll(f);
            return ok(b.slotView(slot, null));
        });
        Special slotList = (b, q) -> ok(Backend.map(filter(slots(b, q), x -> q.get("status") == null || q.get("status").equals(x.s("status"))),
                x -> b.slotView(x, q.get("patientid"))));
        s.put("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", slotList);
        s.put("findVDocNetscheDocnetschetimeList", slotList);
        s.put("findVDocNetscheDocnetschetimeListByDocidVisitdate", (b, q) -> {
            List<M> out = new ArrayList<>();
            for (M slot : slots(b, q)) {
                for (M ap : b.all("appointment", "netscheduletimeid", slot.get("id"))) {
                    M u = b.user(ap.get("patientid"));
                    out.add(b.slotView(slot, ap.s("patientid")).with("appointmentid", ap.get("id")).with("handleStatus", ap.get("status"))
                            .with("patientNickname", u == null ? null : u.get("nickname")).with("patientTruename", u == null ? null : u.get("truename"))
                            .with("patientAvatar", u == null ? null : u.get("avatar")));
                }
            }
            return ok(out);
        });
        s.put("findSingleVDocNetscheDocnetschetime", (b, q) -> {
            List<M> l = filter(slots(b, q), x -> String.valueOf(q.get("starttime")).equals(x.s("starttime")) && String.valueOf(q.get("endtime")).equals(x.s("endtime")));
            return l.isEmpty() ? msg("该时段不可预约") : ok(b.slotView(l.get(0), q.get("patientid")));
        });
        s.put("findDocFeesetCustomByDoctorid", (b, q) -> {
            M f = b.first("feeset", "doctorid", q.get("doctorid"));
            return ok(b.view("feeset", f != null ? f : new M().with("doctorid", q.get("doctorid")).with("feeminute", 0).with("onetimefee", 0)
                    .with("overtimeoneminutefee", 0).with("startPrice", 0), q));
        });
        s.put("insertDocAppoint", (b, q) -> {
            M slot = b.first("slot", "id", q.get("netscheduletimeid"));
            if (slot == null) {
                return err("该时段不存在");
            }
            M mine = b.first("appointment", "netscheduletimeid", slot.get("id"), "patientid", q.get("patientid"));
            if (mine != null) {
                return ok(b.view("appointment", mine, q));
            }
            if (b.all("appointment", "netscheduletimeid", slot.get("id")).size() >= Integer.parseInt(String.valueOf(slot.getOrDefault("peoplenum", "1")))) {
                return err("该时段已约满");
            }
            M ap = new M(slot);
            ap.remove("id");
            ap.remove("createdate");
            ap.with("netscheduletimeid", slot.get("id")).with("patientid", q.get("patientid")).with("status", "0").with("ispay", "0")
                    .with("totalfee", Double.parseDouble(String.valueOf(Backend.str(slot.getOrDefault("onetimefee", 0)))));
            return ok(b.view("appointment", b.add("appointment", ap), q));
        });
        s.put("updateAppointmentStatus", (b, q) -> {
            M last = null;
            for (String id : ids(q.get("appointmentIds"))) {
                M ap = b.first("appointment", "id", id);
                if (ap != null) {
                    ap.put("status", q.get("type"));
                    last = ap;
                }
            }
            return last == null ? err("预约不存在") : ok(b.view("appointment", last, q));
        });
        Special current = (b, q) -> ok(Backend.map(page(filter(b.all("appointment", "patientid", q.get("patientid")),
                a -> isCurrent(a) == q.p.containsKey("current")), q), a -> b.view("appointment", a, q)));
        s.put("findCurrentAppointListByPatientid", (b, q) -> {
            q.p.put("current", "1");
            return current.run(b, q);
        });
        s.put("findPassedAppointListByPatientid", current);
        s.put("findAppointmentByVisitdateDoctoridPatientid", (b, q) -> {   // today's open consultation: in treatment first, else waiting
            List<M> today = filter(b.all("appointment", "doctorid", q.get("doctorid"), "patientid", q.get("patientid")), a -> today().equals(Backend.day(a.s("visitdate"))));
            for (String st : new String[]{"2", "0"}) {
                for (M a : today) {
                    if (st.equals(a.s("status"))) {
                        return ok(b.view("appointment", a, q));
                    }
                }
            }
            return msg("未找到记录");
        });
        s.put("findDocAppointCountByDoctorid", (b, q) -> {
            int[] n = new int[4];
            for (M a : b.all("appointment", "doctorid", q.get("doctorid"))) {
                n[Math.min(3, Integer.parseInt(String.valueOf(a.getOrDefault("status", "0"))))]++;
            }
            return ok(new M().with("doctorid", q.get("doctorid")).with("unhandledAppointCount", n[0]).with("handledAppointCount", n[1])
                    .with("handlingAppointCount", n[2]).with("outOfDateAppointCount", n[3]));
        });
        s.put("findPeopleSumAndAppointSumOfDates", (b, q) -> {
            List<M> out = new ArrayList<>();
            Backend.dates(q.get("startDate"), q.get("endDate")).forEach(d -> out.add(b.dayView(q.get("doctorid"), d)));
            return ok(out);
        });
        Special ofDates = (b, q) -> {
            List<M> out = new ArrayList<>();
            for (String d : Backend.dates(q.get("startDate"), q.get("endDate"))) {
                if (b.first("docNetschedule", "doctorid", q.get("doctorid"), "visitdate", d) != null) {
                    out.add(b.dayView(q.get("doctorid"), d));
                }
            }
            return ok(out);
        };
        s.put("findDocNetscheduleOfDates", ofDates);
        s.put("findDocNetscheduleCustomOfDates", ofDates);
        // ---- education, invitations
        s.put("findSchoolmatesList", (b, q) -> {
            List<M> out = new ArrayList<>();
            for (M mine : b.all("education", "userid", q.get("userid"))) {
                for (M e : b.all("education", "schoolid", mine.get("schoolid"))) {
                    if (!e.s("userid").equals(q.get("userid")) && ("0".equals(q.get("optType")) || String.valueOf(Backend.day(e.s("enroldate"))).equals(Backend.day(mine.s("enroldate"))))) {
                        out.add(b.view("education", e, q));
                    }
                }
            }
            return ok(page(out, q));
        });
        s.put("findSchoolmatesCount", (b, q) -> {
            M mine = b.first("education", "userid", q.get("userid"));
            M v = new M().with("userid", q.get("userid")).with("schoolmatesCount", 0).with("theSameEnrolDateCount", 0);
            if (mine != null) {
                List<M> mates = filter(b.all("education", "schoolid", mine.get("schoolid")), e -> !e.s("userid").equals(q.get("userid")));
                v.with("schoolmatesCount", mates.size()).with("enroldate", mine.get("enroldate"))
                        .with("theSameEnrolDateCount", filter(mates, e -> String.valueOf(Backend.day(e.s("enroldate"))).equals(Backend.day(mine.s("enroldate")))).size());
            }
            return ok(v);
        });
        s.put("findInvitedUserAccount", (b, q) -> {
            int[] n = new int[2];
            int friends = 0;
            for (M i : b.all("invite", "inviteuserid", q.get("userid"))) {
                M u = b.user(i.get("inviteeuserid"));
                if (u != null) {
                    n["1".equals(u.s("type")) ? 0 : 1]++;
                    friends += b.contact(q.get("userid"), u.get("id")) ? 1 : 0;
                }
            }
            return ok(new M().with("doctorsCount", n[0]).with("patientCount", n[1]).with("friendsCount", friends));
        });
        // ---- live seminars
        s.put("insertFlvSpread", (b, q) -> {
            M f = fields(q.p);
            f.put("createuserid", f.remove("curuserid"));
            f.remove("memberids");
            f.putIfAbsent("status", "0");
            b.add("flvSpread", f);
            String host = q.base.replaceAll("^http://([^:/]+).*", "$1");
            f.with("pushurl", "rtmp://" + host + "/live/" + f.get("id")).with("rtmppullurl", "rtmp://" + host + "/live/" + f.get("id"));
            flvFiles(b, f, q);
            return ok(b.flv(f, f.get("createuserid")));
        });
        s.put("updateFlvSpread", (b, q) -> {
            M f = b.first("flvSpread", "id", q.get("id"));
            if (f == null) {
                return err("研讨会不存在");
            }
            M u = fields(q.p);
            u.remove("curuserid");
            u.remove("memberids");
            f.putAll(u);
            f.put("updatedate", now());
            flvFiles(b, f, q);
            return ok(b.flv(f, q.get("curuserid")));
        });
        s.put("findFlvSpreadCustomList", (b, q) -> {
            String me = q.get("currentuserid");
            M viewer = b.user(me);
            String vtype = viewer == null ? "0" : viewer.s("type");
            List<M> l = filter(b.t("flvSpread"), f -> (q.get("createuserid") == null || q.get("createuserid").equals(f.s("createuserid")))
                    && (q.get("title") == null || String.valueOf(f.s("title")).contains(q.get("title")))
                    && (q.get("isplay") == null || q.get("isplay").equals(f.s("isplay")))
                    && (me != null && me.equals(f.s("createuserid")) || "3".equals(f.s("objecttype")) || vtype.equals(f.s("objecttype"))
                    || "4".equals(f.s("objecttype")) && me != null && b.first("flvMember", "flvspreadid", f.get("id"), "userid", me) != null));
            return ok(Backend.map(page(newestFirst(l, "playdate"), q), f -> b.flv(f, me)));
        });
        s.put("insertOrUpdateFlvUserrss", (b, q) -> {
            b.all("flvRss", "userid", q.get("userid")).forEach(r -> b.remove("flvRss", r));
            for (String c : ids(q.get("flvcategoryid"))) {
                b.add("flvRss", new M().with("userid", q.get("userid")).with("flvcategoryid", c));
            }
            return ok(Backend.map(b.all("flvRss", "userid", q.get("userid")), r -> b.view("flvRss", r, q)));
        });
        s.put("insertAttachment", (b, q) -> {
            for (StubServer.Upload u : q.files) {
                b.add("attachment", new M().with("objectid", q.get("objectid")).with("url", b.save(u, q)).with("name", u.filename));
            }
            return msg("上传成功");
        });
        // ---- purse, push, feedback
        s.put("findDocGeneralLedgerByUserId", (b, q) -> {
            M l = ledger(b, q.get("userid"));   // money columns carry two decimals
            return ok(l.with("totalAll", money(l.get("totalAll"))).with("total", money(l.get("total"))));
        });
        s.put("insertDocDrawMoneyApplyRecord", (b, q) -> {
            M l = ledger(b, q.get("userid"));
            double want;
            try {
                want = Double.parseDouble(q.get("total"));
            } catch (Exception e) {
                return err("金额不正确");
            }
            double have = (Double) l.get("total");
            if (want <= 0 || want > have) {
                return err("可提现金额不足");
            }
            b.add("drawMoney", new M().with("userid", q.get("userid")).with("total", want).with("remark", q.get("remark"))
                    .with("curbalance", have - want).with("applydate", now()).with("status", "0"));
            return msg("提现申请已提交");
        });
        s.put("pushChatMsg", (b, q) -> msg("推送成功"));
        s.put("pushGroupMsg", (b, q) -> msg("推送成功"));
        s.put("weixinPayCallbackNotify", (b, q) -> err("未支付"));
    }

    static java.math.BigDecimal money(Object amount) {
        return java.math.BigDecimal.valueOf((Double) amount).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    static boolean matches(M a, String text) {
        for (String k : new String[]{"nickname", "truename", "mobile", "code"}) {
            if (a.get(k) != null && a.s(k).contains(text)) {
                return true;
            }
        }
        return text.isEmpty();
    }

    static M addLogFiles(Backend b, M log, Req q) throws java.io.IOException {
        for (StubServer.Upload u : q.files) {
            M f = new M().with("healthlogid", log.get("id")).with("url", b.save(u, q));
            if (u.filename != null && u.filename.endsWith(".amr")) {
                f.put("voicelength", q.get("voicelength"));
            }
            videoFrame(b, b.add("healthLogFile", f), u, q);
        }
        return log;
    }

    /** A video file (topic or health log) gets a picture of its first frame as videothimbimgurl. */
    static void videoFrame(Backend b, M f, StubServer.Upload u, Req q) throws java.io.IOException {
        if (u.filename != null && u.filename.matches(".*\\.(mp4|3gp)")) {
            // no video tool here: a plain grey picture stands in for the video's first frame
            java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            frame.getGraphics().fillRect(0, 0, 160, 120);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(frame, "png", png);
            f.put("videothimbimgurl", b.save(new StubServer.Upload("frame.png", png.toByteArray()), q));
        }
    }

    static void flvFiles(Backend b, M f, Req q) throws java.io.IOException {
        if (!q.files.isEmpty()) {
            f.put("coverurl", b.save(q.files.get(0), q));
        }
        if (q.p.containsKey("memberids")) {
            b.all("flvMember", "flvspreadid", f.get("id")).forEach(m -> b.remove("flvMember", m));
            for (String id : ids(q.get("memberids"))) {
                b.add("flvMember", new M().with("flvspreadid", f.get("id")).with("userid", id));
            }
        }
    }

    static M authority(Backend b, String patient, String obj, String type) {
        M a = b.first("authority", "objectid", obj, "recordtype", type);
        return a != null ? a : b.add("authority", new M().with("patientid", patient).with("objectid", obj).with("recordtype", type)
                .with("isprivary", "0").with("isauthorityalldoctor", "0").with("ispartauthoritydoctor", "0").with("isauthorityallfriend", "0").with("ispartauthorityfriend", "0"));
    }

    static boolean within(Object start, Object end) {
        String d = today();
        return (start == null || String.valueOf(start).isEmpty() || Backend.day(String.valueOf(start)).compareTo(d) <= 0)
                && (end == null || String.valueOf(end).isEmpty() || Backend.day(String.valueOf(end)).compareTo(d) >= 0);
    }

    /** May viewer see the patient's record guarded by authority row a? */
    static boolean allowed(Backend b, String viewer, String patient, M a) {
        if (viewer != null && viewer.equals(patient)) {
            return true;
        }
        if (a == null || viewer == null || "1".equals(a.s("isprivary"))) {
            return false;
        }
        M v = b.user(viewer);
        if (v != null && "1".equals(v.s("type"))) {
            return within(a.get("docstartdate"), a.get("docenddate")) && "1".equals(a.s("isauthorityalldoctor"))
                    || "1".equals(a.s("ispartauthoritydoctor")) && partUser(b, a, viewer, "doctor");
        }
        return within(a.get("patstartdate"), a.get("patenddate")) && "1".equals(a.s("isauthorityallfriend")) && b.contact(viewer, patient)
                || "1".equals(a.s("ispartauthorityfriend")) && partUser(b, a, viewer, "friend");
    }

    static boolean partUser(Backend b, M a, String viewer, String kind) {
        M u = b.first("authUser", "authorityid", a.get("id"), "userid", viewer, "kind", kind);
        return u != null && within(u.get("startdate"), u.get("enddate"));
    }

    static List<M> slots(Backend b, Req q) {
        M day = b.first("docNetschedule", "doctorid", q.get("doctorid"), "visitdate", Backend.day(q.get("visitdate")));
        return day == null ? new ArrayList<>() : b.all("slot", "netscheduleid", day.get("id"));
    }

    static boolean isCurrent(M a) {
        String st = a.s("status");
        return ("0".equals(st) || "2".equals(st)) && String.valueOf(a.s("visitdate")).compareTo(today()) >= 0;
    }

    /** Gives the account's name to the IM, as the app's server does through the IM server's API (the IM stand-in is here when the app runs in this process). */
    static void imName(M a) {
        try {
            com.netease.nimlib.sdk.NIMClient.updateUserName(a.s("id"), a.s("nickname"));
        } catch (NoClassDefFoundError e) {
            // started alone: no IM in this process
        }
    }

    /** Income is what patients paid for the doctor's appointments (none: no payment is ever made here). */
    static M ledger(Backend b, String user) {
        double all = 0, drawn = 0;
        for (M a : b.all("appointment", "doctorid", user, "ispay", "1")) {
            all += Double.parseDouble(String.valueOf(a.getOrDefault("totalfee", 0)));
        }
        for (M d : b.all("drawMoney", "userid", user)) {
            drawn += Double.parseDouble(String.valueOf(d.get("total")));
        }
        return new M().with("userid", user).with("totalAll", all).with("total", all - drawn);
    }
}
