/*
 * Stand-in for the app's backend server: the web pages the app opens in a WebView or shares as
 * links (server.md §1.6, §2.12), as plain HTML built from the stored records.
 */
package com.seldeto.medicalcare.server;

import com.seldeto.medicalcare.server.Backend.M;
import com.seldeto.medicalcare.server.Backend.Req;

import java.util.List;

class Pages {
    static String page(Backend b, String name, Req q) {
        StringBuilder h = new StringBuilder();
        switch (name) {
            case "introduceArticle": {
                String code = String.valueOf(q.get("code"));
                String[][] texts = {{"app005", "我的文集", "文章请在电脑端编辑器中撰写，提交后显示在我的文集中。"},
                        {"app008", "用户协议", "使用本应用即表示您同意遵守本协议及相关法律法规。"},
                        {"app009", "隐私政策", "我们仅为提供服务收集必要的信息，不会向第三方泄露您的个人信息。"},
                        {"app010", "钱包说明", "问诊收入计入钱包，可申请提现，提现申请经审核后到账。"}};
                for (String[] t : texts) {
                    if (t[0].equals(code)) {
                        return html(t[1], "<p>" + t[2] + "</p>");
                    }
                }
                return html("介绍", "<p>暂无内容</p>");
            }
            case "findArticleContextBrowseById":
            case "browsearticle": {
                M a = b.first("article", "id", q.get("id"));
                if (a == null) {
                    return html("文章", "<p>文章不存在</p>");
                }
                h.append("<h2>").append(esc(a.s("title"))).append("</h2><p>").append(esc(a.s("source"))).append(' ').append(esc(a.s("publishdate"))).append("</p>");
                for (String img : Backend.ids(String.valueOf(a.getOrDefault("imgurls", "")).replace(';', ','))) {
                    h.append("<img src=\"").append(esc(img)).append("\" style=\"max-width:100%\"/>");
                }
                return html(a.s("title"), h.append("<div>").append(a.get("context") == null ? "" : a.s("context")).append("</div>").toString());
            }
            case "findAttachmentList":
                for (M f : b.all("attachment", "objectid", q.get("id"))) {
                    h.append("<li><a href=\"").append(esc(f.s("url"))).append("\">").append(esc(f.get("name") != null ? f.s("name") : f.s("url"))).append("</a></li>");
                }
                return html("资料", h.length() == 0 ? "<p>暂无资料</p>" : "<ul>" + h + "</ul>");
            case "findFeeNotifyList":
            case "findNetConsultationNotifyList":
            case "myOrderList": {
                String user = q.get("patientid") != null ? q.get("patientid") : q.get("userid");
                for (M a : Backend.newestFirst(b.all("appointment", "patientid", user), "createdate")) {
                    h.append("<li>").append(esc(a.s("visitdate"))).append(' ').append(esc(a.s("starttime"))).append('-').append(esc(a.s("endtime")))
                            .append(" 医生：").append(esc(b.nick(a.get("doctorid")))).append(" 费用：").append(esc(a.s("totalfee")))
                            .append(name.equals("findNetConsultationNotifyList") ? " 状态：" + status(a.s("status")) : " 未支付").append("</li>");
                }
                String title = name.equals("myOrderList") ? "我的订单" : name.equals("findFeeNotifyList") ? "费用通知" : "网络会诊通知";
                return html(title, h.length() == 0 ? "<p>暂无记录</p>" : "<ul>" + h + "</ul>");
            }
            case "onlineRegistration":
            case "register.html": {
                String doctor = q.get("doctorid");
                M d = b.user(doctor);
                h.append("<p>医生：").append(esc(q.get("doctorname") != null ? q.get("doctorname") : d == null ? "" : d.s("nickname")))
                        .append(" 科室：").append(esc(q.get("divisionname") != null ? q.get("divisionname")
                        : b.first("division", "id", q.get("divisionid")) == null ? null : b.first("division", "id", q.get("divisionid")).s("name"))).append("</p><ul>");
                List<M> days = Backend.newestFirst(b.all("clinic", "doctorid", doctor), "visitdate");
                for (M c : days) {
                    if (q.get("clinicid") == null || c.get("practiceplaceid") == null || placeAt(b, c, q.get("clinicid"))) {
                        h.append("<li>").append(esc(c.s("visitdate"))).append(" 上午:").append(on(c.s("am"))).append(" 下午:").append(on(c.s("pm")))
                                .append(" 晚上:").append(on(c.s("night"))).append("</li>");
                    }
                }
                return html("在线挂号", h.append(days.isEmpty() ? "<li>暂无出诊安排</li>" : "").append("</ul>").toString());
            }
            case "browseFlvSpread": {
                M f = b.first("flvSpread", "id", q.get("id"));
                return f == null ? html("研讨会", "<p>研讨会不存在</p>") : html(f.s("title"), "<p>" + esc(f.s("playdate")) + "</p><p>" + esc(f.s("intro")) + "</p>");
            }
            case "introduceApp": {
                M app = b.single("appInfo");
                M u = b.user(q.get("id"));
                return html(app.s("appName"), "<p>" + esc(u == null ? "" : u.s("nickname")) + " 邀请您使用" + esc(app.s("appName")) + " " + esc(app.s("version"))
                        + "</p><p><a href=\"" + esc(q.base + app.s("url")) + "\">下载</a></p>");
            }
            default:
                return null;
        }
    }

    private static boolean placeAt(Backend b, M clinic, String hospitalid) {
        M p = b.first("docPlace", "id", clinic.get("practiceplaceid"));
        return p == null || hospitalid.equals(p.s("hospitalid"));
    }

    private static String on(String v) {
        return "1".equals(v) ? "出诊" : "停诊";
    }

    private static String status(String s) {
        return "1".equals(s) ? "已处理" : "2".equals(s) ? "进行中" : "3".equals(s) ? "已过期" : "待处理";
    }

    static String esc(Object s) {
        return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }
}
