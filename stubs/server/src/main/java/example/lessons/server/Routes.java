// Server stand-in: the endpoints, each answered from the state and the request (see shared api.md §4).
package example.lessons.server;

import static example.lessons.server.Api.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the app's HTTP endpoints from an in-memory State: register() binds every handler on Api
 * (open for routes reached without a student, on for routes that read r.stu and r.stuId). Handlers
 * read and change the JSON objects stored in State in place, so students, enrolments
 * ("stu-courses"), per-lesson progress, classes ("class-schs") and teams are shared by all routes.
 * The views returned to the client are mostly deep copies with fields derived on each read, such
 * as expiry-adjusted enrolment status, lesson completion and achievement levels. Refusals are
 * thrown as Api.Fail with a numeric code and a message.
 */
final class Routes {
    private static final String CLIENT = "http://dev-client.lessons.example";
    private final Api api;
    private final State st;

    Routes(Api api, State st) {
        this.api = api;
        this.st = st;
    }

    private JsonObject cfg() {
        return st.settings("config");
    }

    private JsonObject home() {
        return st.settings("home");
    }

    private static Api.Fail fail(int code, String msg) {
        return new Api.Fail(code, msg);
    }

    void register() {
        auth();
        account();
        home_();
        courses();
        levels();
        lessons();
        schedule();
        attendance();
        achievements();
        messages();
        share();
        logs();
    }

    // ---------------------------------------------------------------- A. auth

    private void auth() {
        api.open("POST /ac-common/ms-code", r -> {
            String phone = J.s(r.body, "phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw fail(1001, "请输入正确的手机号");
            JsonObject old = st.smsCodes.get(phone);
            long now = System.currentTimeMillis();
            if (old != null && now - J.l(old, "sentAt") < 60_000) throw fail(1002, "验证码发送过于频繁，请稍后再试");
            String code = st.newSmsCode();
            st.smsCodes.put(phone, J.o("code", code, "mode", J.i(r.body, "mode"), "sentAt", now,
                    "expires", now + J.l(cfg(), "smsCodeMinutes") * 60_000));
            System.out.println("[server stand-in] " + (J.i(r.body, "mode") == 1 ? "voice" : "SMS") + " code for " + phone + ": " + code);
            return null;
        });
        api.open("POST /ac-common/oauth/sms/stu", r -> {
            String phone = J.s(r.body, "phone");
            JsonObject code = phone == null ? null : st.smsCodes.get(phone);
            if (code == null || !J.s(code, "code").equals(J.s(r.body, "smsCode"))) throw fail(1003, "验证码错误");
            if (J.l(code, "expires") < System.currentTimeMillis()) throw fail(1004, "验证码已过期，请重新获取");
            st.smsCodes.remove(phone);
            return login(phone, r.body);
        });
        api.open("POST /ac-common/oauth/mobile/stu", r -> {
            // The carrier's token stands for a phone number; the SDK stand-in puts it in the token.
            String token = J.s(r.body, "clToken");
            String digits = token == null ? "" : token.replaceAll("\\D", "");
            if (digits.length() < 11) throw fail(80030025, "一键登录失败，请使用短信验证码登录");
            return login(digits.substring(digits.length() - 11), r.body);
        });
        api.on("GET /ac-common/oauth/refresh", r -> {
            st.tokens.values().removeIf(t -> J.l(t, "stuId") == r.stuId());
            JsonObject data = studentView(r.stu);
            data.addProperty("accessToken", issueToken(r.stuId()));
            return data;
        });
    }

    private JsonObject login(String phone, JsonObject body) {
        JsonObject stu = null;
        for (JsonObject s : J.objs(st.list("students"))) if (phone.equals(J.s(s, "phone"))) stu = s;
        int operate = 0;
        long now = System.currentTimeMillis();
        if (stu == null) {
            operate = 1;
            stu = J.o("id", st.newId(), "phone", phone, "cnName", "", "enName", "", "sex", 0, "portrait", "",
                    "level", 0, "channelId", J.i(body, "channelId"), "traceId", 0, "vip", 0, "status", 1, "isUse", 1,
                    "awardCnt", 0, "mvpCnt", 0, "isCompleteInfo", 0, "firstCouponStatus", 0, "privacyPolicyConfirmed", 1,
                    "residueLevelModifyCnt", 3, "createTime", now, "firstLoginTime", now);
            st.list("students").add(stu);
        }
        stu.addProperty("lastLoginTime", now);
        JsonObject data = studentView(stu);
        data.addProperty("accessToken", issueToken(J.l(stu, "id")));
        data.addProperty("operate", operate);
        return data;
    }

    private String issueToken(long stuId) {
        String token = st.newToken();
        st.tokens.put(token, J.o("stuId", stuId, "expires", System.currentTimeMillis() + J.l(cfg(), "tokenHours") * 3_600_000));
        return token;
    }

    /** The student as the login, profile and refresh beans read it. */
    private JsonObject studentView(JsonObject s) {
        JsonObject v = s.deepCopy();
        for (String k : new String[]{"reachedPopups", "lockAnimations", "claimedAchieveAwards", "seenAchieveLevels",
                "readMessages", "awardPopups", "watchedUnits", "dailyShareDate"}) {
            v.remove(k);
        }
        long id = J.l(s, "id");
        for (String k : new String[]{"createTime", "firstLoginTime", "lastLoginTime"}) {
            if (J.has(s, k)) v.addProperty(k, st.dateTime(J.l(s, k)));
        }
        int lessons = attendedLessons(id).size();
        v.addProperty("hasLessonCnt", lessons);
        v.addProperty("totalLessonCnt", lessons);
        v.addProperty("achievePointCnt", achievePoints(id));
        v.addProperty("creator", "stub");
        v.addProperty("updater", "stub");
        return v;
    }

    private void requireSelf(Api.Req r, long id) {
        if (id != r.stuId()) throw fail(403, "无权访问该用户");
    }

    // ---------------------------------------------------------------- B. account

    private void account() {
        api.on("GET /ac-common/user-stu/{id}", r -> {
            requireSelf(r, r.var(0));
            return studentView(r.stu);
        });
        api.on("GET /ac-client/user-stu/info/{id}", r -> {
            requireSelf(r, r.var(0));
            boolean paid = !filter(st.list("orders"), o -> J.l(o, "userId") == r.stuId() && J.l(o, "totalAmount") > 0).isEmpty();
            return J.o("isHasOrder", paid ? 1 : 0);
        });
        api.on("POST /ac-client/device-detail/save/v2", r -> {
            JsonObject d = r.body.deepCopy();
            d.addProperty("stuId", r.stuId());
            st.list("devices").add(d);
            return null;
        });
        api.on("GET /ac-common/name-template/getRandom", r -> {
            List<JsonObject> names = filter(J.a(cfg(), "randomNames"), n -> J.l(n, "sex") == r.ql("sex") || r.ql("sex") == 0);
            JsonObject n = names.get((int) (Math.random() * names.size()));
            return J.o("enName", J.s(n, "enName"), "cnName", J.s(n, "cnName"));
        });
        api.on("GET /ac-common/common/clientInfo", r -> J.o("ip", r.ip));
        api.on("GET /ac-client/popup-info/app-follow-popup-info", r -> counselor(r));
        api.on("GET /ac-client/flow-relation/stu", r -> counselor(r));
        api.on("PUT /ac-common/user-stu/updateLevel", r -> {
            if (J.i(r.stu, "residueLevelModifyCnt") <= 0) throw fail(80030002, "修改级别次数已用完");
            if (J.l(r.body, "ifForceUpdate") != 1 && !upcomingTeams(r.stuId(), 0).isEmpty()) {
                throw fail(80030001, "你已组队上课，修改级别后将退出队伍，是否继续？");
            }
            if (J.l(r.body, "ifForceUpdate") == 1) leaveTeams(r.stuId(), 0);
            r.stu.addProperty("level", J.i(r.body, "level"));
            // The NGK enrolment keeps the same level: the NGK list reads it there.
            for (JsonObject e : enrolments(r.stuId())) if (J.i(course(J.l(e, "courseId")), "courseType") == 0) e.addProperty("stuLevel", J.i(r.body, "level"));
            r.stu.addProperty("levelStatus", 1);
            r.stu.addProperty("residueLevelModifyCnt", J.i(r.stu, "residueLevelModifyCnt") - 1);
            return studentView(r.stu);
        });
        api.on("PUT /ac-common/user/{id}", r -> {
            requireSelf(r, r.var(0));
            for (String k : new String[]{"cnName", "enName", "birDate", "sex", "portrait"}) {
                if (J.has(r.body, k)) r.stu.add(k, r.body.get(k));
            }
            boolean complete = !"".equals(J.s(r.stu, "enName")) && J.i(r.stu, "sex") > 0 && J.has(r.stu, "birDate");
            r.stu.addProperty("isCompleteInfo", complete ? 1 : 0);
            return null;
        });
        api.on("GET /ac-client/stu-lesson-detail/getStudyInfo", r -> {
            long id = r.stuId();
            List<JsonObject> attended = attendedLessons(id);
            int words = 0;
            for (JsonObject p : progressOf(id)) words += J.a(p, "words").size();
            return J.o("stuId", id, "lessonTotalTime", J.l(r.stu, "lessonTotalTime") + attended.size() * 25L * 60,
                    "wordsCnt", J.l(r.stu, "wordsCnt") + words, "awardCnt", J.l(r.stu, "awardCnt"),
                    "studyDayCnt", J.l(r.stu, "studyDays") + studyDays(id), "mvpCnt", J.l(r.stu, "mvpCnt"), "lessonCnt", attended.size());
        });
    }

    private JsonObject counselor(Api.Req r) {
        JsonObject c = J.obj(home(), "counselor").deepCopy();
        c.addProperty("userId", r.stuId());
        return c;
    }

    // ---------------------------------------------------------------- C. home content and config

    private void home_() {
        api.on("GET /ac-client/config-info/descConfig", r -> J.a(home(), "intro"));
        api.on("GET /ac-client/help-center/customer-service/qr-code", r -> J.o("csQrCode", J.s(home(), "csQrCode")));
        api.open("GET /ac-client/line-config/v2", r -> J.obj(cfg(), "lineConfig"));
        api.on("GET /ac-client/popup-info/pushedTips", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : J.objs(J.a(home(), "popups"))) {
                if (reached(r.stuId(), J.l(p, "popupInfoId"))) continue;
                JsonObject v = p.deepCopy();
                v.addProperty("userId", r.stuId());
                v.addProperty("status", 0);
                out.add(v);
            }
            return out;
        });
        api.on("POST /ac-client/popup-info/reach", r -> {
            JsonArray reachedIds = J.a(r.stu, "reachedPopups");
            if (!J.containsLong(reachedIds, r.bl("popupInfoId"))) reachedIds.add(r.bl("popupInfoId"));
            return reachedIds.size();
        });
        api.on("GET /ac-client/popup-info/guideCourse", r -> {
            JsonObject g = J.obj(home(), "guideCourse");
            if (!enrolments(r.stuId()).isEmpty() || reached(r.stuId(), J.l(g, "popupInfoId"))) return new JsonObject();
            JsonObject v = g.deepCopy();
            v.addProperty("userId", r.stuId());
            return v;
        });
        api.open("GET /ac-client/issue-touch", r -> J.obj(home(), "issueTouch"));
        api.open("GET /ac-client/profile/{appId}/{buildId}", r -> J.obj(cfg(), "profile"));
        api.on("GET /ac-common/banner-info/listByUser", r ->
                filter(J.a(home(), "userBanners"), b -> r.ql("type") == 0 || J.l(b, "type") == r.ql("type")));
        api.on("GET /ac-common/banner-info/listActivity", r -> J.a(home(), "activityBanners"));
        api.on("GET /ac-client/app-panel-config", r -> J.a(home(), "floatAds"));
        api.on("GET /ac-client/navbar/find/bubble", r -> {
            JsonObject b = J.obj(home(), "findBubble").deepCopy();
            b.addProperty("isExist", unreadMessages(r.stuId()) > 0 ? 1 : 0);
            return b;
        });
        api.on("GET /ac-client/activity-banner-info/getByStuId", r -> {
            JsonObject b = J.obj(home(), "bannerInfo").deepCopy();
            int best = 0;
            boolean hasNgk = false;
            boolean boughtNgk2 = false;
            for (JsonObject e : enrolments(r.stuId())) {
                JsonObject c = st.byId("courses", J.l(e, "courseId"));
                int status = stuStatus(e);
                // Rank formal > trial > formal expired > trial expired, then map the rank back to the status.
                best = Math.max(best, new int[]{0, 3, 4, 1, 2}[status]);
                if (J.i(c, "courseType") == 0) {
                    hasNgk = true;
                    boughtNgk2 |= status == 2 && J.i(e, "stuLevel") >= 2;
                }
            }
            b.addProperty("stuStatus", new int[]{0, 3, 4, 1, 2}[best]);
            b.addProperty("hasNGK", hasNgk);
            b.addProperty("boughtNGK2", boughtNgk2);
            return b;
        });
        api.on("GET /ac-mkt/duiba-order/getFreeLoginUrl", r -> J.s(home(), "freeLoginUrl") + "&uid=" + r.stuId());
        api.on("GET /ac-client/app-drainage-config/v2/{deviceType}", r ->
                filter(J.a(home(), "drainage"), d -> J.containsLong(J.a(d, "deviceTypes"), r.var(0))));
        api.on("GET /ac-client/landing-page", r -> J.obj(home(), "landingPage"));
        api.on("GET /ac-client/config-info/diamondMallConfig", r -> J.obj(home(), "diamondMall"));
        api.on("GET /ac-mkt/invite-award/isShowActivity", r -> {
            JsonObject a = J.obj(home(), "inviteActivity").deepCopy();
            a.addProperty("isShow", 1);
            a.addProperty("URL", J.s(a, "URL") + "?referrerId=" + r.stuId());
            return a;
        });
        api.on("GET /ac-mkt/invite-award/inviteStatus", r -> {
            long invited = filter(st.list("students"), s -> J.l(s, "referrerId") == r.stuId()).size();
            return J.o("awardStatus", invited > 0 ? 1 : 0, "invitePictureUrl", J.s(home(), "invitePictureUrl"),
                    "mayReferralUrl", CLIENT + "/h5/invite?referrerId=" + r.stuId(),
                    "mayReferralAppPushUrl", CLIENT + "/h5/invite?app=1&referrerId=" + r.stuId());
        });
    }

    private boolean reached(long stuId, long popupId) {
        return J.containsLong(J.a(st.student(stuId), "reachedPopups"), popupId);
    }

    // ---------------------------------------------------------------- D. courses and enrolments

    private void courses() {
        api.on("GET /ac-client/course-info/stu/list/v4", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : J.objs(st.list("courses"))) if (J.i(c, "disable") == 0) out.add(courseView(c, r.stuId()));
            return out;
        });
        api.on("GET /ac-client/course-info/stu/v3/{id}", r -> courseView(course(r.var(0)), r.stuId()));
        api.on("GET /ac-client/goods-info/phonics", r -> goods(r.ql("courseId") != 0 ? r.ql("courseId") : J.l(firstCourse(2), "id")));
        api.on("GET /ac-client/goods-info", r -> {
            List<JsonObject> goods = goods(r.ql("courseId"));
            return new Api.Page(goods, goods.size());
        });
        api.on("GET /ac-client/goods-info/pu/config", r -> trialConfig(3, r.stuId()));
        api.on("GET /ac-client/goods-info/nasa/config", r -> trialConfig(1, r.stuId()));
        api.on("GET /ac-client/stu-course/selectByStuIdAndCourseId", r -> {
            JsonObject e = enrolment(r.stuId(), r.ql("courseId"));
            return e == null ? null : enrolmentView(e);
        });
        api.on("GET /ac-client/stu-course/v2", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : enrolments(r.stuId())) out.add(enrolmentView(e));
            return new Api.Page(out, out.size());
        });
        api.on("GET /ac-client/stu-course/v3", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : enrolments(r.stuId())) out.add(enrolmentView(e));
            return out;
        });
        api.on("GET /ac-client/coupon-info/listByUsable/v2", r -> {
            long now = System.currentTimeMillis();
            boolean usable = !"0".equals(r.query.get("usable"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : J.objs(st.list("coupons"))) {
                if (J.has(c, "stuId") && J.l(c, "stuId") != r.stuId()) continue;
                boolean ok = J.i(c, "status") == 0 && J.l(c, "endTime") > now && J.l(c, "beginTime") <= now;
                if (ok != usable) continue;
                JsonObject v = c.deepCopy();
                v.addProperty("stuId", r.stuId());
                v.addProperty("showDescription", false);
                out.add(v);
            }
            return out;
        });
        api.on("POST /ac-client/stu-course/updateClickStatus", r -> setFlag(r, "clickStatus"));
        api.on("POST /ac-client/stu-course/updateGetStatus", r -> setFlag(r, "getStatus"));
        api.on("POST /ac-client/stu-course/updateGuideStatus", r -> setFlag(r, "guideStatus"));
        api.on("POST /ac-client/stu-course/updateNoticeStatus", r -> setFlag(r, "noticeStatus"));
        api.on("POST /ac-client/stu-course/updateTrailNoticeStatus", r -> setFlag(r, "trailNoticeStatus"));
        api.on("POST /ac-client/stu-course/unlock", r -> {
            JsonObject e = enrolment(r.stuId(), r.bl("courseId"));
            if (e == null || stuStatus(e) != 2) throw fail(2003, "请先购买课程");
            e.addProperty("unlocked", 1);
            return null;
        });
        api.on("POST /ac-order/order-info/nasaForFree", r -> {
            JsonObject nasa = firstCourse(1);
            if (enrolment(r.stuId(), J.l(nasa, "id")) != null) throw fail(3001, "你已领取过体验课");
            JsonObject conf = trialConfig(1, r.stuId());
            if (J.i(conf, "residue") <= 0) throw fail(3002, "体验课名额已领完");
            long now = System.currentTimeMillis();
            JsonObject goods = J.objs(J.a(nasa, "goods")).get(0);
            JsonObject order = J.o("id", st.newId(), "orderNo", "NF" + now, "channelType", 1, "channelId", J.i(r.body, "channelId"),
                    "goodsId", J.l(goods, "id"), "goodsNo", J.s(goods, "goodsNo"), "totalAmount", 0, "userId", r.stuId(),
                    "status", 1, "courseId", J.l(nasa, "id"), "attach", "free trial", "creator", "stub", "createTime", st.dateTime(now),
                    "courseOpening", 1, "isBuyNasaClass", false);
            st.list("orders").add(order);
            st.list("stu-courses").add(J.o("id", st.newId(), "stuId", r.stuId(), "courseId", J.l(nasa, "id"), "stuStatus", 1,
                    "stuLevel", 1, "trialLevel", 1, "appointType", 1, "isPermanent", 0,
                    "expireDate", now + J.l(cfg(), "trialDays") * 86_400_000L, "createTime", now));
            return order;
        });
        api.on("GET /ac-client/activity-info/courseCashBack/{courseId}", r -> {
            JsonObject info = J.obj(J.obj(home(), "cashBack"), String.valueOf(r.var(0)));
            JsonObject e = enrolment(r.stuId(), r.var(0));
            return J.o("show", info.size() > 0 && e != null && stuStatus(e) == 2 ? 1 : 0, "activityInfo", info);
        });
        api.on("GET /ac-client/course-detail/listByPackId", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : J.objs(st.list("lessons"))) {
                if (!J.b(l, "trial") || enrolment(r.stuId(), J.l(l, "courseId")) != null) continue;
                JsonObject c = course(J.l(l, "courseId"));
                list.add(J.o("courseDetailId", J.l(l, "id"), "shortName", J.s(c, "shortName"), "courseId", J.l(c, "id"),
                        "courseDetailLevel", J.i(l, "level"), "courseDetailCnName", J.s(l, "cnName"), "courseDetailEnName", J.s(l, "enName"),
                        "courseDetailCoverHPhoto", J.s(l, "coverHPhoto"), "drainageConfig", J.obj(home(), "noOrderDrainage")));
            }
            return J.o("list", list, "drainageConfig", J.obj(home(), "noOrderDrainage"));
        });
    }

    private Object setFlag(Api.Req r, String flag) {
        List<Long> ids = J.has(r.body, "courseIds") ? J.longs(J.a(r.body, "courseIds")) : List.of(r.bl("courseId"));
        for (long id : ids) {
            JsonObject e = enrolment(r.stuId(), id);
            if (e != null) e.addProperty(flag, 1);
        }
        return null;
    }

    private List<JsonObject> goods(long courseId) {
        JsonObject c = course(courseId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : J.objs(J.a(c, "goods"))) {
            JsonObject v = g.deepCopy();
            J.put(v, J.o("courseId", courseId, "courseCnName", J.s(c, "cnName"), "available", true, "unavailableReason", "",
                    "courseOpenDate", st.startOfToday()));
            out.add(v);
        }
        return out;
    }

    /** NASA (type 1) or PU (type 3): total carries the first goods id (the buy page's goodsId). */
    private JsonObject trialConfig(int type, long stuId) {
        JsonObject c = firstCourse(type);
        int claimed = filter(st.list("orders"), o -> J.l(o, "courseId") == J.l(c, "id") && J.l(o, "totalAmount") == 0).size();
        return J.o("total", J.l(J.objs(J.a(c, "goods")).get(0), "id"), "trail", J.has(c, "trialLessons") ? 1 : 0,
                "residue", Math.max(0, J.i(cfg(), "nasaTrialQuota") - claimed));
    }

    private JsonObject course(long id) {
        JsonObject c = st.byId("courses", id);
        if (c == null) throw fail(2000, "课程不存在");
        return c;
    }

    private JsonObject firstCourse(int type) {
        for (JsonObject c : J.objs(st.list("courses"))) if (J.i(c, "courseType") == type) return c;
        throw fail(2000, "课程不存在");
    }

    List<JsonObject> enrolments(long stuId) {
        return filter(st.list("stu-courses"), e -> J.l(e, "stuId") == stuId);
    }

    JsonObject enrolment(long stuId, long courseId) {
        for (JsonObject e : enrolments(stuId)) if (J.l(e, "courseId") == courseId) return e;
        return null;
    }

    /** The stored status with expiry applied: trial 1 becomes 3, formal 2 becomes 4 after the expiry date. */
    int stuStatus(JsonObject e) {
        if (e == null) return 0;
        int s = J.i(e, "stuStatus");
        boolean expired = J.i(e, "isPermanent") != 1 && J.l(e, "expireDate") > 0 && J.l(e, "expireDate") < System.currentTimeMillis();
        return expired && (s == 1 || s == 2) ? s + 2 : s;
    }

    private JsonObject courseView(JsonObject c, long stuId) {
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        JsonObject v = c.deepCopy();
        for (String k : new String[]{"goods", "levels", "awardTrack"}) v.remove(k);
        List<JsonObject> lessons = lessonsOf(J.l(c, "id"), -1);
        int done = 0;
        for (JsonObject l : lessons) if (attended(stuId, J.l(l, "id"))) done++;
        J.put(v, J.o("courseId", J.l(c, "id"), "courseTagType", J.i(c, "tagType"), "courseCnName", J.s(c, "cnName"),
                "courseEnName", J.s(c, "enName"), "courseShortName", J.s(c, "shortName"), "courseType", J.i(c, "courseType"),
                "level", e == null ? 0 : J.i(e, "stuLevel"), "activityShow", 0,
                "stuStatus", stuStatus(e), "stuLevel", e == null ? 0 : J.i(e, "stuLevel"), "trialLevel", e == null ? 0 : J.i(e, "trialLevel"),
                "appointType", e == null ? 0 : J.i(e, "appointType"), "isPermanent", e == null ? 0 : J.i(e, "isPermanent"),
                "stuExpireDate", e == null ? "" : String.valueOf(J.l(e, "expireDate")), "expireDate", e == null ? "" : st.date(J.l(e, "expireDate")),
                "replayExpireDate", e == null ? "" : st.date(J.l(e, "replayExpireDate")),
                "noticeStatus", e == null ? 0 : J.i(e, "noticeStatus"), "trailNoticeStatus", e == null ? 0 : J.i(e, "trailNoticeStatus"),
                "studyProgress", done, "lessonedCnt", done, "hasLessonCnt", done, "courseDetailCnt", lessons.size(),
                "totalLessonCnt", lessons.size(), "remainLessonCnt", lessons.size() - done));
        return v;
    }

    /** An enrolment as StuCourse / StudentLesson read it: id is the enrolment's, the course's fields beside it. */
    private JsonObject enrolmentView(JsonObject e) {
        long stuId = J.l(e, "stuId");
        JsonObject c = course(J.l(e, "courseId"));
        JsonObject v = courseView(c, stuId);
        JsonObject stu = st.student(stuId);
        JsonObject first = null;
        for (JsonObject cls : classesOf(stuId)) if (J.l(cls, "courseId") == J.l(c, "id") && (first == null || J.l(cls, "start") < J.l(first, "start"))) first = cls;
        JsonObject span = J.has(e, "schedSpanId") ? span(J.l(e, "schedSpanId")) : null;
        JsonObject level = levelOf(c, J.i(e, "stuLevel"));
        int otherSpans = 0;
        for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) if (J.l(s, "id") != J.l(e, "schedSpanId")) otherSpans++;
        J.put(v, J.o("id", J.l(e, "id"), "stuId", stuId, "clickStatus", J.i(e, "clickStatus"), "getStatus", J.i(e, "getStatus"),
                "guideStatus", J.i(e, "guideStatus"), "certificateStatus", J.i(e, "certificateStatus"),
                "certificateDate", st.date(J.l(e, "certificateDate")), "classSchSubStatus", first == null ? 0 : 1,
                "courseFirstClassDateTimestamp", first == null ? null : J.l(first, "start"),
                "courseFirstClassDate", first == null ? "" : st.date(J.l(first, "start")),
                "firstClassDate", first == null ? "" : st.date(J.l(first, "start")), "preparationStatus", 0, "isMoreTime", otherSpans > 0 ? 1 : 0,
                "versions", 1, "sex", J.i(stu, "sex"), "phone", J.s(stu, "phone"), "portrait", J.s(stu, "portrait"),
                "stuLevelCnTitle", J.s(level, "cnTitle"), "stuLevelEnTitle", J.s(level, "enTitle"),
                "courseDetailEnName", "", "entranceIconUrl", "", "entranceLinkUrl", "",
                "schedSpan", span == null ? null : J.o("startTime", J.s(span, "startTime"))));
        return v;
    }

    // ---------------------------------------------------------------- E. levels and units

    private void levels() {
        api.on("GET /ac-client/course-info/phonics/level", r -> levelPath(2, r.stuId()));
        api.on("GET /ac-client/course-info/sph/level", r -> levelPath(4, r.stuId()));
        api.on("POST /ac-client/stu-course/updatePhonicsLevel", r -> setLevel(r.stuId(), J.l(firstCourse(2), "id"), "stuLevel", r.bl("level")));
        api.on("POST /ac-client/stu-course/updateSphLevel", r -> setLevel(r.stuId(), J.l(firstCourse(4), "id"), "stuLevel", r.bl("level")));
        api.on("POST /ac-client/stu-course/updateLevel", r -> {
            long courseId = r.bl("courseId") != 0 ? r.bl("courseId") : r.bl("id");
            if (J.l(r.body, "ifForceUpdate") != 1 && !upcomingTeams(r.stuId(), courseId).isEmpty()) {
                throw fail(80030001, "你已组队上课，修改级别后将退出队伍，是否继续？");
            }
            if (J.l(r.body, "ifForceUpdate") == 1) leaveTeams(r.stuId(), courseId);
            return setLevel(r.stuId(), courseId, "stuLevel", r.bl("level"));
        });
        api.on("POST /ac-client/stu-course/updateTrialLevel", r -> setLevel(r.stuId(), r.bl("courseId"), "trialLevel", r.bl("level")));
        api.on("GET /ac-client/pt/acc/remindLevel/{id}", r -> {
            JsonObject c = st.byId("courses", r.var(0));
            int max = c == null ? 1 : J.objs(J.a(c, "levels")).size();
            return J.o("remindLevel", Math.max(1, Math.min(max, J.i(r.stu, "age") - 6)));
        });
        api.on("GET /ac-client/course-info/level/{id}", r -> levelList(course(r.var(0)), r.stuId()));
        api.on("POST /ac-client/course-info/listAvailableLevel", r -> levelList(course(r.bl("courseId")), r.stuId()));
        api.on("GET /ac-client/course-info/listPurchasedLevel", r -> {
            JsonObject c = course(r.ql("courseId"));
            JsonObject e = enrolment(r.stuId(), J.l(c, "id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject lv : levelList(c, r.stuId())) {
                if (J.i(lv, "isAvailable") != 1) continue;
                out.add(J.o("levelInfo", lv, "isStudyIng", e != null && J.i(e, "stuLevel") == J.i(lv, "level") ? 1 : 0));
            }
            return out;
        });
        api.on("GET /ac-client/course-info/unit/v3", r -> unitInfo(course(r.ql("courseId")), (int) r.ql("level"), r.stu));
        api.on("POST /ac-client/course-unit/list/system/v2", r -> unitLessons(r));
        api.on("POST /ac-client/course-unit/list/regularSystem", r -> unitLessons(r));
        api.on("POST /ac-client/course-unit/system/unlock", r -> {
            JsonObject l = lesson(r.bl("courseDetailId"));
            JsonObject e = enrolment(r.stuId(), J.l(l, "courseId"));
            if (e == null || lessonAccess(e, l) == 0) throw fail(2003, "请先购买课程");
            JsonArray unlocked = J.a(e, "unlockedLessons");
            if (!J.containsLong(unlocked, J.l(l, "id"))) unlocked.add(J.l(l, "id"));
            return null;
        });
        api.on("POST /ac-client/course-unit/updateLockAnimationStatus", r -> {
            JsonArray done = J.a(r.stu, "lockAnimations");
            done.add(J.o("type", J.i(r.body, "type"), "unitId", r.bl("unitId"), "courseDetailId", r.bl("courseDetailId")));
            return null;
        });
        api.on("POST /ac-client/stu-course-level/updateLockAnimationStatus", r -> levelFlag(r, "lockAnimation"));
        api.on("POST /ac-client/stu-course-level/completeTeacherCall", r -> levelFlag(r, "teacherCall"));
        api.on("POST /ac-client/stu-course-level/updateFirstPopupStatus", r -> levelFlag(r, "firstPopup"));
        api.on("POST /ac-client/stu-course-level/completeCertificate", r -> levelFlag(r, "certificate"));
        api.on("GET /ac-client/stu-course-level/getCertificate", r -> {
            JsonObject c = course(r.ql("courseId"));
            int level = (int) r.ql("level");
            JsonObject e = enrolment(r.stuId(), J.l(c, "id"));
            JsonObject flags = levelFlags(e, level);
            JsonObject lv = levelOf(c, level);
            return J.o("levelCertificate", J.o("completeStatus", J.i(flags, "certificate"),
                    "lockStatus", e != null && levelAvailable(e, level) && levelComplete(r.stuId(), c, level) ? 1 : 0, "lockAnimationStatus", J.i(flags, "lockAnimation"),
                    "backgroundUrl", CLIENT + "/img/certificate-" + J.l(c, "id") + "-" + level + ".png",
                    "isNowProgress", e != null && J.i(e, "stuLevel") == level, "thumbnailsPhoto", J.s(lv, "coverPhoto"),
                    "completeThumbnailsPhoto", J.s(lv, "coverPhotoSecond"), "buyStatus", e != null && levelAvailable(e, level) ? 0 : 2),
                    "userInfo", J.o("enName", J.s(r.stu, "enName"), "portrait", J.s(r.stu, "portrait"), "id", r.stuId()));
        });
        api.on("GET /ac-client/course-unit/test/info", r -> {
            long id = r.ql("courseSectionId");
            for (JsonObject c : J.objs(st.list("courses"))) {
                for (JsonObject lv : J.objs(J.a(c, "levels"))) {
                    JsonObject t = J.obj(lv, "levelTest");
                    if (J.l(t, "sectionId") != id) continue;
                    JsonObject v = (JsonObject) levelTest(r, J.l(c, "id"), J.i(lv, "level"));
                    v.add("section", J.o("id", id, "courseId", J.l(c, "id"), "courseLevelId", J.l(lv, "id"), "courseUnitId", J.l(t, "unitId"),
                            "interactiveTemplate", J.o("url", CLIENT + "/h5/level-test?sectionId=%s", "reportUrl", CLIENT + "/h5/level-report?sectionId=%s&stuId=%s")));
                    return v;
                }
            }
            JsonObject[] found = section(id);
            if (found == null) {
                JsonObject e = enrolment(r.stuId(), id);
                return levelTest(r, id, e == null ? 1 : J.i(e, "stuLevel"));
            }
            JsonObject lesson = found[0];
            JsonObject sec = found[1];
            JsonObject rec = sectionRecord(r.stuId(), lesson, sec);
            return J.o("stuId", r.stuId(), "status", J.i(rec, "status"), "mistakesAnalysisStatus", 0, "score", J.d(rec, "score"),
                    "courseStatus", stuStatus(enrolment(r.stuId(), J.l(lesson, "courseId"))), "courseId", String.valueOf(J.l(lesson, "courseId")),
                    "courseUnitId", String.valueOf(J.l(lesson, "unitId")), "progress", String.valueOf(J.i(rec, "progress")),
                    "section", sectionView(lesson, sec, r.stuId()));
        });
    }

    /** The level test of a course's level (passed once the level's lessons are done). */
    private Object levelTest(Api.Req r, long courseId, int level) {
        JsonObject c = st.byId("courses", courseId);
        if (c == null) throw fail(2000, "测试不存在");
        JsonObject e = enrolment(r.stuId(), courseId);
        JsonObject flags = levelFlags(e, level);
        boolean passed = levelComplete(r.stuId(), c, level);
        return J.o("stuId", r.stuId(), "status", passed ? 2 : 0, "mistakesAnalysisStatus", 0, "score", passed ? 100 : 0,
                "historyScore", passed ? 100 : 0, "courseStatus", stuStatus(e), "courseUnitId", "", "progress", passed ? "100" : "0",
                "firstPopupStatus", J.i(flags, "firstPopup"),
                "teacherCall", J.o("completeStatus", J.i(flags, "teacherCall"), "videoUrl", CLIENT + "/video/teacher-call-" + courseId + ".mp4",
                        "backgroundPic", CLIENT + "/img/teacher-call.png"));
    }

    private Object setLevel(long stuId, long courseId, String field, long level) {
        JsonObject e = enrolment(stuId, courseId);
        if (e == null) throw fail(2003, "请先购买课程");
        if (levelOf(course(courseId), (int) level).size() == 0) throw fail(2004, "级别不存在");
        e.addProperty(field, level);
        return null;
    }

    private Object levelFlag(Api.Req r, String flag) {
        JsonObject e = enrolment(r.stuId(), r.bl("courseId"));
        if (e == null) throw fail(2003, "请先购买课程");
        JsonObject root = levelFlagsRoot(e);
        String key = String.valueOf(r.bl("level"));
        if (!root.has(key)) root.add(key, new JsonObject());
        root.getAsJsonObject(key).addProperty(flag, 1);
        return null;
    }

    private JsonObject levelFlagsRoot(JsonObject e) {
        if (!J.has(e, "levelFlags")) e.add("levelFlags", new JsonObject());
        return e.getAsJsonObject("levelFlags");
    }

    private JsonObject levelFlags(JsonObject e, int level) {
        return e == null ? new JsonObject() : J.obj(levelFlagsRoot(e), String.valueOf(level));
    }

    private JsonObject levelOf(JsonObject c, int level) {
        for (JsonObject lv : J.objs(J.a(c, "levels"))) if (J.i(lv, "level") == level) return lv;
        return new JsonObject();
    }

    /** Formal enrolments reach every level; trials reach their trial level only. */
    private boolean levelAvailable(JsonObject e, int level) {
        int s = stuStatus(e);
        return s == 2 || (s == 1 && (J.i(e, "trialLevel") == level || J.i(e, "trialLevel") == 0));
    }

    /** The level studied: a trial student's is the one the trial chose, others' the stored level (at least 1). */
    private int studyLevel(JsonObject e) {
        return e == null ? 1 : Math.max(1, J.i(e, J.i(e, "stuStatus") == 1 ? "trialLevel" : "stuLevel"));
    }

    private boolean levelComplete(long stuId, JsonObject c, int level) {
        List<JsonObject> ls = lessonsOf(J.l(c, "id"), level);
        for (JsonObject l : ls) if (!lessonDone(stuId, l)) return false;
        return !ls.isEmpty();
    }

    private List<JsonObject> levelList(JsonObject c, long stuId) {
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject lv : J.objs(J.a(c, "levels"))) {
            int level = J.i(lv, "level");
            boolean done = levelComplete(stuId, c, level);
            out.add(J.o("id", J.l(lv, "id"), "level", level, "cnTitle", J.s(lv, "cnTitle"), "enTitle", J.s(lv, "enTitle"),
                    "coverPhoto", J.s(lv, "coverPhoto"), "coverPhotoSecond", J.s(lv, "coverPhotoSecond"), "courseId", J.l(c, "id"),
                    "isAvailable", e != null && levelAvailable(e, level) ? 1 : 0, "isUse", 1, "videoUrl", J.s(lv, "videoUrl"),
                    "studyStatus", done ? 2 : e != null && J.i(e, "stuLevel") == level ? 1 : 0));
        }
        return out;
    }

    /**
     * Phonics (2) and SPH (4): the level path with progress, lock and buy state per level (lockStatus
     * 1 open, 0 locked; buyStatus 2 not bought, 0 bought).
     */
    private JsonObject levelPath(int type, long stuId) {
        JsonObject c = firstCourse(type);
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        List<JsonObject> levels = new ArrayList<>();
        for (JsonObject lv : J.objs(J.a(c, "levels"))) {
            int level = J.i(lv, "level");
            List<JsonObject> ls = lessonsOf(J.l(c, "id"), level);
            int done = 0;
            for (JsonObject l : ls) if (attended(stuId, J.l(l, "id"))) done++;
            boolean bought = e != null && levelAvailable(e, level);
            levels.add(J.o("level", level, "curProgress", done, "totalProgress", ls.size(),
                    "lockStatus", bought && (J.i(e, "unlocked") == 1 || level <= Math.max(1, J.i(e, "stuLevel"))) ? 1 : 0,
                    "buyStatus", bought ? 0 : 2));
        }
        return J.o("curLevel", studyLevel(e), "levels", levels);
    }

    private JsonObject unitInfo(JsonObject c, int level, JsonObject stu) {
        long stuId = J.l(stu, "id");
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        int stuLevel = studyLevel(e);
        int requested = level > 0 ? level : stuLevel;
        JsonObject lv = levelOf(c, requested);
        JsonObject studying = levelOf(c, stuLevel);
        List<JsonObject> units = new ArrayList<>();
        int current = 0;
        for (JsonObject u : J.objs(J.a(lv, "units"))) {
            units.add(J.o("id", J.l(u, "id"), "enTitle", J.s(u, "enTitle"), "cnTitle", J.s(u, "cnTitle"), "unit", J.i(u, "unit"),
                    "level", requested, "videoUrl", J.s(u, "videoUrl"), "coverPhoto", J.s(u, "coverPhoto"),
                    "backgroundPhoto", J.s(u, "backgroundPhoto"), "courseLevelId", J.l(lv, "id"), "courseId", J.l(c, "id")));
            boolean unitDone = true;
            for (JsonObject l : lessonsOf(J.l(c, "id"), requested)) if (J.l(l, "unitId") == J.l(u, "id") && !lessonDone(stuId, l)) unitDone = false;
            if (current == 0 && !unitDone) current = J.i(u, "unit");
        }
        JsonObject test = J.obj(lv, "levelTest");
        if (J.has(test, "unitId")) units.add(J.o("id", J.l(test, "unitId"), "enTitle", "Level Test", "cnTitle", "级别测试",
                "unit", units.size() + 1, "level", requested, "courseLevelId", J.l(lv, "id"), "courseId", J.l(c, "id")));
        boolean available = e != null && levelAvailable(e, requested);
        return J.o("levelCnTitle", J.s(lv, "cnTitle"), "levelEnTitle", J.s(lv, "enTitle"), "isAll", 1, "stuLevel", stuLevel,
                "stuStatus", stuStatus(e), "requestLevel", requested,
                "regularSystemInfo", J.o("userTraceInfo", J.o("id", J.l(stu, "traceId"), "accountQrcodeUrl", CLIENT + "/img/qr-" + J.l(stu, "traceId") + ".png", "wxAccount", "teacher_" + J.l(stu, "traceId"))),
                "systemInfo", J.o("ptUrl", CLIENT + "/h5/pt?courseId=" + J.l(c, "id"), "levelLockStatus", available ? 0 : 1,
                        "upgradeBuyUrl", J.o("androidUrl", CLIENT + "/h5/membernew?courseId=" + J.l(c, "id"), "padUrl", CLIENT + "/h5/membernew?pad=1&courseId=" + J.l(c, "id")),
                        "studyLevelCnTitle", J.s(studying, "cnTitle"), "studyLevelEnTitle", J.s(studying, "enTitle"),
                        "isHasUnLock", e != null && J.a(e, "unlockedLessons").size() > 0 ? 1 : 0),
                "units", units, "selectLevelEnTitle", J.s(lv, "enTitle"), "selectLevelCnTitle", J.s(lv, "cnTitle"),
                "currentUnit", current == 0 ? 1 : current);
    }

    /** ACC/SAC (system/v2) and ACX (regularSystem): each asked unit with its lesson cards. */
    private List<JsonObject> unitLessons(Api.Req r) {
        JsonObject c = course(r.bl("courseId"));
        int level = J.i(r.body, "level");
        JsonObject lv = levelOf(c, level);
        List<Long> ids = J.longs(J.a(r.body, "unitIds"));
        JsonObject e = enrolment(r.stuId(), J.l(c, "id"));
        List<JsonObject> out = new ArrayList<>();
        boolean nowFound = false;
        List<JsonObject> exams = new ArrayList<>();
        for (JsonObject u : J.objs(J.a(lv, "units"))) {
            List<JsonObject> cards = new ArrayList<>();
            int index = 0;
            for (JsonObject l : lessonsOf(J.l(c, "id"), level)) {
                if (J.l(l, "unitId") != J.l(u, "id")) continue;
                boolean done = lessonDone(r.stuId(), l);
                boolean now = !done && !nowFound;
                nowFound |= now;
                cards.add(lessonCard(l, e, r.stuId(), ++index, now));
            }
            // The unit's video opens its unit, as its first lesson does; it is done once watched.
            boolean watched = J.containsLong(J.a(r.stu, "watchedUnits"), J.l(u, "id"));
            if (!cards.isEmpty()) cards.add(0, J.o("type", 0, "enName", "Unit Video", "cnName", "单元视频", "courseIndex", 0,
                    "buyStatus", J.i(cards.get(0), "buyStatus"), "lockStatus", J.i(cards.get(0), "isAvailable"), "isAvailable", J.i(cards.get(0), "isAvailable"),
                    "studyStatus", watched ? 2 : 0, "completeStatus", watched ? 1 : 0, "totalSectionCnt", 1, "finishSectionCnt", watched ? 1 : 0,
                    "coverPhoto", J.s(u, "coverPhoto"), "thumbnailsPhoto", J.s(u, "coverPhoto"), "completeThumbnailsPhoto", J.s(u, "coverPhoto"),
                    "isNowProgress", false, "lockAnimationStatus", 1));
            for (JsonObject k : cards) if (J.i(k, "type") == 2) exams.add(k);
            if (!ids.isEmpty() && !ids.contains(J.l(u, "id"))) continue;
            out.add(J.o("id", J.l(u, "id"), "enTitle", J.s(u, "enTitle"), "cnTitle", J.s(u, "cnTitle"), "unit", J.i(u, "unit"),
                    "level", level, "totalIndex", cards.size(), "videoUrl", J.s(u, "videoUrl"), "coverPhoto", J.s(u, "coverPhoto"),
                    "backgroundPhoto", J.s(u, "backgroundPhoto"), "courseBeLeft", 0, "list", cards, "localType", 0, "isLevelTest", 0));
        }
        JsonObject test = J.obj(lv, "levelTest");
        if (J.has(test, "unitId") && (ids.isEmpty() || ids.contains(J.l(test, "unitId")))) {
            boolean open = e != null && levelAvailable(e, level);
            JsonObject card = J.o("type", 3, "enName", "Level Test", "cnName", "级别测试", "courseIndex", 1, "buyStatus", open ? 0 : 2,
                    "lockStatus", open ? 1 : 0, "studyStatus", 0, "completeStatus", levelComplete(r.stuId(), c, level) ? 1 : 0,
                    "totalSectionCnt", 1, "finishSectionCnt", 0, "sectionId", J.l(test, "sectionId"), "isNowProgress", false,
                    "lockAnimationStatus", 1, "isAvailable", open ? 1 : 0, "isLevelTest", 1);
            // The level's test, then its units' tests: the SAC list takes a unit of one or two
            // cards as a plain unit, and lists the level test as such only with more.
            exams.add(0, card);
            out.add(J.o("id", J.l(test, "unitId"), "enTitle", "Level Test", "cnTitle", "级别测试", "unit", J.a(lv, "units").size() + 1,
                    "level", level, "totalIndex", exams.size(), "courseBeLeft", 0, "list", exams, "localType", 0, "isLevelTest", 1));
        }
        return out;
    }

    private JsonObject lessonCard(JsonObject l, JsonObject e, long stuId, int index, boolean now) {
        int total = J.a(l, "sections").size();
        int finished = 0;
        for (JsonObject s : J.objs(J.a(l, "sections"))) if (J.i(sectionRecord(stuId, l, s), "status") == 2) finished++;
        JsonObject test = null;
        for (JsonObject s : J.objs(J.a(l, "sections"))) if (J.i(s, "type") == 1005) test = s;
        int access = e == null ? 0 : lessonAccess(e, l);
        boolean unlocked = e != null && (J.containsLong(J.a(e, "unlockedLessons"), J.l(l, "id")) || index == 1 || finished > 0);
        JsonObject cls = classFor(stuId, J.l(l, "id"));
        return J.o("type", test == null ? 1 : 2, "enName", J.s(l, "enName"), "cnName", J.s(l, "cnName"), "description", J.s(l, "description"),
                "courseDetailId", J.l(l, "id"), "courseIndex", index, "buyStatus", detailBuyStatus(e, l), "studyStatus", lessonDone(stuId, l) ? 2 : finished > 0 ? 1 : 0,
                "lockStatus", access == 1 && unlocked ? 1 : 0, "totalSectionCnt", total, "finishSectionCnt", finished,
                "sectionId", test == null ? 0 : J.l(test, "id"), "coverPhoto", J.s(l, "coverHPhoto"), "coverHPhoto", J.s(l, "coverHPhoto"),
                "thumbnailsPhoto", J.s(l, "coverHPhoto"), "completeThumbnailsPhoto", J.s(l, "coverHPhoto"), "companionUrl", J.s(l, "companionUrl"),
                "isHasReplay", cls != null && classStatus(cls) == 2 ? 1 : 0, "completeStatus", lessonDone(stuId, l) ? 1 : 0,
                "testScore", test == null ? 0.0 : J.d(sectionRecord(stuId, l, test), "score"), "isNowProgress", now,
                "classSchStartTime", cls == null ? null : J.l(cls, "start"), "animDone", false, "lockAnimationStatus", 0, "isAvailable", access);
    }

    // ---------------------------------------------------------------- F. lessons and sections

    private void lessons() {
        api.on("GET /ac-client/course-detail/princeton", r -> typeLessons(3, -1, r.stuId()));
        api.on("GET /ac-client/course-detail/nasa", r -> typeLessons(1, -1, r.stuId()));
        api.on("GET /ac-client/course-detail/phonics", r -> typeLessons(2, (int) r.ql("level"), r.stuId()));
        api.on("GET /ac-client/course-detail/sph", r -> typeLessons(4, (int) r.ql("level"), r.stuId()));
        for (String p : new String[]{"phonics", "princeton", "sph"}) {
            api.on("GET /ac-client/stu-lesson-detail/" + p + "/courseDetail", r -> lessonView(lesson(r.ql("courseDetailId")), r.stuId()));
        }
        api.on("GET /ac-client/stu-lesson-detail/{stuId}", r -> {
            requireSelf(r, r.var(0));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cls : classesOf(r.stuId())) {
                if (r.ql("courseId") != 0 && J.l(cls, "courseId") != r.ql("courseId")) continue;
                rows.add(classLessonView(cls, r.stuId()));
            }
            rows.sort(Comparator.comparingLong(x -> -J.l(x, "classStartTime")));
            int row = r.ql("row") > 0 ? (int) r.ql("row") : 20;
            int from = Math.max(0, (int) (Math.max(1, r.ql("num")) - 1) * row);
            return new Api.Page(rows.subList(Math.min(from, rows.size()), Math.min(from + row, rows.size())), rows.size());
        });
        api.on("GET /ac-client/course-detail/stu/v3", r -> systemDetail(lesson(r.ql("courseDetailId")), r.stuId()));
        api.on("GET /ac-client/course-detail/stu/acx", r -> systemDetail(lesson(r.ql("courseDetailId")), r.stuId()));
        api.on("GET /ac-client/course-detail/stu", r -> {
            JsonObject l = lesson(r.ql("courseDetailId"));
            JsonObject cls = r.ql("classSchId") != 0 ? st.byId("class-schs", r.ql("classSchId")) : classFor(r.stuId(), J.l(l, "id"));
            return platformDetail(l, cls, r.stuId());
        });
        api.on("GET /ac-client/course-detail/listSection", r -> {
            JsonObject l = lesson(r.ql("courseDetailId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : J.objs(J.a(l, "sections"))) out.add(sectionView(l, s, r.stuId()));
            return out;
        });
        api.on("GET /ac-client/course-section/content", r -> {
            JsonObject[] found = sectionOrFail(r.ql("courseSectionId"));
            JsonObject l = found[0];
            JsonObject s = found[1];
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : J.objs(J.a(s, "exercises"))) {
                JsonObject v = x.deepCopy();
                J.put(v, J.o("courseId", J.l(l, "courseId"), "videoUrl", J.s(x, "musicVideo"), "enSubTitle", J.s(x, "words"), "cnSubTitle", J.s(x, "title")));
                out.add(v);
            }
            if (out.isEmpty()) {
                out.add(J.o("courseId", J.l(l, "courseId"), "index", 1, "title", J.s(s, "title"), "videoUrl", J.s(s, "videoUrl"),
                        "enSubTitle", subtitleUrl(l, s, "en"), "cnSubTitle", subtitleUrl(l, s, "cn"), "version", 1, "dubbingVideoList", new JsonArray()));
            }
            return out;
        });
        api.on("POST /ac-client/stu-course-section-detail/do/save", r -> {
            JsonObject[] found = sectionOrFail(r.bl("courseSectionId"));
            JsonObject rec = sectionRecord(r.stuId(), found[0], found[1]);
            if (J.i(rec, "status") == 0) rec.addProperty("status", 1);
            if (J.has(r.body, "courseStudyExercisesId") || J.has(r.body, "answerList")) {
                JsonArray items = J.a(rec, "items");
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (J.l(items.get(i).getAsJsonObject(), "courseStudyExercisesDetailId") == r.bl("courseStudyExercisesDetailId")) items.remove(i);
                }
                JsonObject item = r.body.deepCopy();
                double score = J.has(r.body, "evaluationResult") ? J.d(J.obj(r.body, "evaluationResult"), "integrity") : answerScore(r.body);
                J.put(item, J.o("score", score, "isRight", score >= 60 ? 1 : 0, "rightCnt", score >= 60 ? 1 : 0, "totalCnt", 1,
                        "createTime", System.currentTimeMillis()));
                items.add(item);
                rec.addProperty("progress", items.size());
            }
            return null;
        });
        api.on("POST /ac-client/stu-course-section-detail/do/end", r -> {
            JsonObject[] found = sectionOrFail(r.bl("courseSectionId"));
            JsonObject s = found[1];
            JsonObject rec = sectionRecord(r.stuId(), found[0], s);
            double total = 0;
            List<JsonObject> items = J.objs(J.a(rec, "items"));
            for (JsonObject it : items) total += J.d(it, "score");
            int score = items.isEmpty() ? 100 : (int) Math.round(total / items.size());
            int stars = score >= 90 ? 3 : score >= 60 ? 2 : 1;
            int award = J.i(rec, "status") == 2 ? 0 : J.i(s, "awardCnt");
            addDiamonds(r.stu, award);
            J.put(rec, J.o("status", 2, "score", score, "starsCnt", stars, "awardCnt", J.i(rec, "awardCnt") + award));
            String sound = items.isEmpty() ? "" : J.s(J.objs(J.a(items.get(items.size() - 1), "answerList")).stream().findFirst().orElse(new JsonObject()), "studentSoundUrl");
            return J.o("compositionVideo", "", "score", score, "awardCnt", award, "readScore", score, "speakScore", score,
                    "writeScore", score, "listenScore", score, "starsCnt", stars, "studentSoundUrl", sound);
        });
        api.on("GET /ac-client/stu-course-section-detail/listSectionItem", r -> {
            JsonObject[] found = sectionOrFail(r.ql("courseSectionId"));
            JsonObject l = found[0];
            JsonObject rec = sectionRecord(r.stuId(), l, found[1]);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject it : J.objs(J.a(rec, "items"))) {
                items.add(J.o("id", J.l(it, "courseStudyExercisesDetailId"), "courseStudyExercisesId", J.l(it, "courseStudyExercisesId"),
                        "courseStudyExercisesDetailId", J.l(it, "courseStudyExercisesDetailId"), "exercisesType", J.i(it, "exercisesType"),
                        "index", J.i(it, "index"), "score", J.d(it, "score"), "isRight", J.i(it, "isRight"), "rightCnt", J.i(it, "rightCnt"),
                        "totalCnt", J.i(it, "totalCnt"), "type", J.i(it, "sectionType"), "createTime", J.l(it, "createTime"),
                        "answerList", J.a(it, "answerList")));
            }
            return J.o("id", J.l(found[1], "id"), "unit", J.i(l, "unit"), "level", J.i(l, "level"), "courseLevelId", J.l(l, "courseId") * 10 + J.i(l, "level"),
                    "courseSectionId", J.l(found[1], "id"), "courseId", J.l(l, "courseId"), "courseDetailId", J.l(l, "id"),
                    "courseUnitId", J.l(l, "unitId"), "type", r.ql("type"), "awardCnt", J.i(rec, "awardCnt"), "starsCnt", J.i(rec, "starsCnt"),
                    "stuId", r.stuId(), "score", J.d(rec, "score"), "progress", J.i(rec, "progress"), "status", J.i(rec, "status"),
                    "rightCnt", items.size(), "localSectionItemMapList", items);
        });
        api.on("GET /ac-client/course-detail-word/{courseDetailId}", r -> {
            JsonObject l = lesson(r.var(0));
            JsonArray done = J.a(progress(r.stuId(), J.l(l, "id")), "words");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : J.objs(J.a(l, "words"))) {
                JsonObject v = w.deepCopy();
                v.addProperty("courseDetailId", J.l(l, "id"));
                v.addProperty("status", J.containsLong(done, J.l(w, "id")) ? 1 : 0);
                out.add(v);
            }
            return out;
        });
        api.on("POST /ac-client/stu-words-detail/item/complete", r -> {
            long wordId = r.bl("courseDetailWordId");
            for (JsonObject l : J.objs(st.list("lessons"))) {
                for (JsonObject w : J.objs(J.a(l, "words"))) {
                    if (J.l(w, "id") != wordId) continue;
                    JsonArray done = J.a(progress(r.stuId(), J.l(l, "id")), "words");
                    if (J.containsLong(done, wordId)) return J.o("awardCnt", 0);
                    done.add(wordId);
                    // The card that completes the lesson's words earns a diamond a word; the others none.
                    int award = wordsDone(l, progress(r.stuId(), J.l(l, "id"))) ? J.a(l, "words").size() : 0;
                    addDiamonds(r.stu, award);
                    return J.o("awardCnt", award);
                }
            }
            throw fail(2005, "单词不存在");
        });
        api.on("POST /ac-client/stu-words-detail/complete", r -> {
            JsonObject l = lesson(r.bl("courseDetailId"));
            JsonArray done = J.a(progress(r.stuId(), J.l(l, "id")), "words");
            for (JsonObject w : J.objs(J.a(l, "words"))) if (!J.containsLong(done, J.l(w, "id"))) done.add(J.l(w, "id"));
            return null;
        });
        api.on("GET /ac-client/class-sch/listStuClassSch/v4", r -> {
            List<JsonObject> sch = new ArrayList<>();
            long today = st.startOfToday();
            for (JsonObject cls : classesOf(r.stuId())) {
                if (J.l(cls, "end") < today) continue;
                sch.add(schLesson(cls, r.stuId()));
            }
            sch.sort(Comparator.comparingLong(x -> J.l(x, "classStartTime")));
            List<JsonObject> stick = new ArrayList<>();
            for (JsonObject e : enrolments(r.stuId())) {
                JsonObject c = course(J.l(e, "courseId"));
                if (J.i(c, "courseType") < 5 || stuStatus(e) > 2) continue;
                JsonObject next = null;
                for (JsonObject l : lessonsOf(J.l(c, "id"), Math.max(1, J.i(e, "stuLevel")))) {
                    if (next == null && !lessonDone(r.stuId(), l)) next = l;
                }
                if (next != null) stick.add(stickLesson(next, c, e, r.stuId()));
            }
            return J.o("classSch", sch, "stickClassSch", stick);
        });
        api.on("GET /ac-client/stu-course-detail/next", r -> {
            List<JsonObject> ls = lessonsOf(r.ql("courseId"), -1);
            JsonObject next = null;
            for (int i = 0; i + 1 < ls.size(); i++) if (J.l(ls.get(i), "id") == r.ql("courseDetailId")) next = ls.get(i + 1);
            if (next == null) return J.o("isShow", 0);
            JsonObject e = enrolment(r.stuId(), r.ql("courseId"));
            return J.o("courseDetailId", J.l(next, "id"), "courseDetailCoverHPhoto", J.s(next, "coverHPhoto"),
                    "courseDetailCnName", J.s(next, "cnName"), "courseDetailEnName", J.s(next, "enName"),
                    "isShow", e != null && lessonAccess(e, next) == 1 ? 1 : 0, "courseDetailLevel", J.i(next, "level"));
        });
        api.on("GET /ac-client/class-sch/suggestion", r -> {
            for (JsonObject e : enrolments(r.stuId())) {
                if (stuStatus(e) > 2) continue;
                boolean booked = false;
                for (JsonObject cls : classesOf(r.stuId())) booked |= J.l(cls, "courseId") == J.l(e, "courseId") && classStatus(cls) < 2;
                if (booked) continue;
                JsonObject c = course(J.l(e, "courseId"));
                return J.o("stuStatus", stuStatus(e), "courseCnName", J.s(c, "cnName"), "stuLevel", J.i(e, "stuLevel"),
                        "appointType", J.i(e, "appointType"), "courseId", J.l(c, "id"), "courseTagType", J.i(c, "tagType"),
                        "expireDate", st.date(J.l(e, "expireDate")), "courseType", J.i(c, "courseType"));
            }
            return null;
        });
        api.on("GET /ac-client/course-detail/getSubtitle/{id}", r -> {
            JsonObject l = lesson(r.var(0));
            for (JsonObject s : J.objs(J.a(l, "sections"))) {
                if (J.has(s, "enSubTitle")) return J.o("id", J.l(l, "id"), "cnSubtitle", CLIENT + "/subtitle/" + J.l(l, "id") + "-cn.srt",
                        "enSubtitle", CLIENT + "/subtitle/" + J.l(l, "id") + "-en.srt");
            }
            return J.o("id", J.l(l, "id"), "cnSubtitle", "", "enSubtitle", "");
        });
    }

    private static double answerScore(JsonObject body) {
        double total = 0;
        List<JsonObject> answers = J.objs(J.a(body, "answerList"));
        for (JsonObject a : answers) total += J.d(a, "score");
        return answers.isEmpty() ? 0 : total / answers.size();
    }

    private Api.Page typeLessons(int type, int level, long stuId) {
        JsonObject c = firstCourse(type);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lessonsOf(J.l(c, "id"), level)) out.add(lessonView(l, stuId));
        return new Api.Page(out, out.size());
    }

    JsonObject lesson(long id) {
        JsonObject l = st.byId("lessons", id);
        if (l == null) throw fail(2005, "课次不存在");
        return l;
    }

    /** A course's lessons in study order; level -1 means every level. */
    List<JsonObject> lessonsOf(long courseId, int level) {
        List<JsonObject> out = filter(st.list("lessons"), l -> J.l(l, "courseId") == courseId && (level < 0 || J.i(l, "level") == level));
        out.sort(Comparator.comparingInt((JsonObject l) -> J.i(l, "level")).thenComparingInt(l -> J.i(l, "index")));
        return out;
    }

    /** 1 when the enrolment opens the lesson: formal (not expired) opens all, a trial its trial lessons or level. */
    int lessonAccess(JsonObject e, JsonObject l) {
        int s = stuStatus(e);
        if (s == 2) return 1;
        if (s != 1) return 0;
        JsonObject c = course(J.l(l, "courseId"));
        if (J.has(c, "trialLessons")) return J.b(l, "trial") ? 1 : 0;
        return J.i(e, "trialLevel") == J.i(l, "level") ? 1 : 0;
    }

    private JsonObject[] section(long sectionId) {
        for (JsonObject l : J.objs(st.list("lessons"))) {
            for (JsonObject s : J.objs(J.a(l, "sections"))) if (J.l(s, "id") == sectionId) return new JsonObject[]{l, s};
        }
        return null;
    }

    private JsonObject[] sectionOrFail(long sectionId) {
        JsonObject[] found = section(sectionId);
        if (found == null) throw fail(2006, "环节不存在");
        return found;
    }

    /** The student's record of one lesson: attendance, preview, words, homework and section results. */
    JsonObject progress(long stuId, long lessonId) {
        for (JsonObject p : J.objs(st.list("progress"))) if (J.l(p, "stuId") == stuId && J.l(p, "lessonId") == lessonId) return p;
        JsonObject p = J.o("stuId", stuId, "lessonId", lessonId, "attended", 0);
        st.list("progress").add(p);
        return p;
    }

    List<JsonObject> progressOf(long stuId) {
        return filter(st.list("progress"), p -> J.l(p, "stuId") == stuId);
    }

    private JsonObject sectionRecord(long stuId, JsonObject lesson, JsonObject sec) {
        JsonObject p = progress(stuId, J.l(lesson, "id"));
        if (!J.has(p, "sections")) p.add("sections", new JsonObject());
        JsonObject all = p.getAsJsonObject("sections");
        String key = String.valueOf(J.l(sec, "id"));
        if (!all.has(key)) all.add(key, J.o("status", 0, "score", 0, "starsCnt", 0, "awardCnt", 0, "progress", 0));
        return all.getAsJsonObject(key);
    }

    boolean attended(long stuId, long lessonId) {
        for (JsonObject p : progressOf(stuId)) if (J.l(p, "lessonId") == lessonId) return J.i(p, "attended") == 1;
        return false;
    }

    /** Live lessons are done when attended; system lessons (ACC/SAC/ACX) when every section is finished. */
    boolean lessonDone(long stuId, JsonObject l) {
        if (attended(stuId, J.l(l, "id"))) return true;
        JsonObject c = course(J.l(l, "courseId"));
        if (J.i(c, "courseType") < 5) return false;
        for (JsonObject s : J.objs(J.a(l, "sections"))) if (J.i(sectionRecord(stuId, l, s), "status") != 2) return false;
        return true;
    }

    List<JsonObject> attendedLessons(long stuId) {
        return filter(st.list("progress"), p -> J.l(p, "stuId") == stuId && J.i(p, "attended") == 1);
    }

    private int studyDays(long stuId) {
        Set<String> days = new HashSet<>();
        for (JsonObject p : attendedLessons(stuId)) days.add(st.date(J.l(p, "attendedAt")));
        return days.size();
    }

    /** The URL of a video section's subtitle file in one language ("en" or "cn"), as /subtitle/ serves it; null without subtitles. */
    private static String subtitleUrl(JsonObject l, JsonObject s, String lang) {
        return J.has(s, "enSubTitle") ? CLIENT + "/subtitle/" + J.l(l, "id") + "-" + lang + ".srt" : null;
    }

    private JsonObject sectionView(JsonObject l, JsonObject s, long stuId) {
        JsonObject rec = sectionRecord(stuId, l, s);
        JsonObject v = s.deepCopy();
        v.remove("exercises");
        JsonObject tpl = J.obj(s, "interactiveTemplate").deepCopy();
        if (!J.has(tpl, "url")) tpl.addProperty("url", CLIENT + "/h5/section/" + J.i(s, "type") + "?courseSectionId=" + J.l(s, "id"));
        J.put(tpl, J.o("courseId", J.l(l, "courseId"), "enSubTitle", subtitleUrl(l, s, "en"), "cnSubTitle", subtitleUrl(l, s, "cn")));
        J.put(v, J.o("status", J.i(rec, "status"), "score", J.d(rec, "score"), "courseId", J.l(l, "courseId"),
                "courseLevelId", J.l(l, "courseId") * 10 + J.i(l, "level"), "courseUnitId", J.l(l, "unitId"), "courseDetailId", J.l(l, "id"),
                "index", J.l(s, "id") % 10, "courseInteractiveTemplateId", J.l(tpl, "id"), "contentId", J.l(s, "id"),
                "courseStudySectionTemplateId", J.i(s, "type"), "desc", J.s(s, "subTitle"),
                "mpIcon", CLIENT + "/img/section-" + J.i(s, "type") + ".png", "pcIcon", CLIENT + "/img/section-" + J.i(s, "type") + "-pc.png",
                "interactiveTemplate", tpl, "startPageCover", CLIENT + "/img/section-start-" + J.i(s, "type") + ".png",
                "startPageText", J.s(s, "title"), "startPageAudio", ""));
        return v;
    }

    /** A lesson as the lesson lists and small detail beans read it, with the student's state (buyStatus 0 open, 2 not). */
    JsonObject lessonView(JsonObject l, long stuId) {
        JsonObject c = course(J.l(l, "courseId"));
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        JsonObject cls = classFor(stuId, J.l(l, "id"));
        JsonObject p = progress(stuId, J.l(l, "id"));
        JsonObject t = cls == null ? null : st.byId("teachers", J.l(cls, "teacherId"));
        boolean upcoming = cls != null && classStatus(cls) < 2;
        JsonObject prep = J.obj(p, "prepare");
        int lessonAward = J.i(p, "lessonAwardCnt");
        return J.o("id", J.l(l, "id"), "courseDetailId", J.l(l, "id"), "courseId", J.l(c, "id"), "courseType", J.i(c, "courseType"),
                "cnName", J.s(l, "cnName"), "enName", J.s(l, "enName"), "courseDetailCnName", J.s(l, "cnName"), "courseDetailEnName", J.s(l, "enName"),
                "description", J.s(l, "description"), "coverHPhoto", J.s(l, "coverHPhoto"), "courseDetailCoverHPhoto", J.s(l, "coverHPhoto"),
                "groupMpPhoto", J.s(l, "coverHPhoto"), "tag", J.s(c, "shortName"), "index", J.i(l, "index"), "level", J.i(l, "level"),
                "awardCnt", J.i(l, "awardCnt"), "isUse", 1, "prepareUrl", J.s(l, "prepareUrl"), "courseDetailPrepareUrl", J.s(l, "prepareUrl"),
                "companionUrl", J.s(l, "companionUrl"), "workType", J.i(l, "workType"), "workUrl", J.s(l, "workUrl"),
                "buyStatus", e == null ? 2 : lessonAccess(e, l) == 1 ? 0 : 2, "studyStatus", attended(stuId, J.l(l, "id")) ? 1 : 0,
                "lessonStatus", lessonStatus(stuId, J.l(l, "id"), cls), "workStatus", J.i(p, "workStatus"),
                "isMvp", J.i(p, "isMvp"), "isSub", upcoming, "subClassSchId", upcoming ? J.l(cls, "id") : 0,
                "subClassSchDate", upcoming ? st.date(J.l(cls, "start")) : "", "subClassSchTime", upcoming ? st.time(J.l(cls, "start")) : "",
                "classSchId", cls == null ? 0 : J.l(cls, "id"), "classTime", cls == null ? "" : st.dateTime(J.l(cls, "start")),
                "tchEnName", t == null ? "" : J.s(t, "enName"), "tchCnName", t == null ? "" : J.s(t, "cnName"), "tchPortrait", t == null ? "" : J.s(t, "portrait"),
                "prepareStatus", J.i(prep, "status"), "prepareAwardCnt", J.i(prep, "awardCnt"), "lessonAwardCnt", lessonAward,
                "totalAwardCnt", lessonAward + J.i(prep, "awardCnt"));
    }

    /** The app's LessonStatus of the student's class of the lesson: 2 attended, 1 in class now, 3 over unattended, 0 none yet. */
    private int lessonStatus(long stuId, long lessonId, JsonObject cls) {
        if (attended(stuId, lessonId)) return 2;
        int status = cls == null ? 0 : classStatus(cls);
        return status == 2 ? 3 : status;
    }

    private JsonObject systemDetail(JsonObject l, long stuId) {
        JsonObject v = platformDetail(l, classFor(stuId, J.l(l, "id")), stuId);
        JsonObject e = enrolment(stuId, J.l(l, "courseId"));
        v.addProperty("liveExpireDate", e == null ? null : J.l(e, "expireDate"));
        v.addProperty("accIndexInfo", "Unit " + J.i(l, "unit") + " · Lesson " + J.i(l, "index"));
        return v;
    }

    /** LessonDetailPlatform (and, with two more fields, LessonDetailSystem). */
    private JsonObject platformDetail(JsonObject l, JsonObject cls, long stuId) {
        JsonObject c = course(J.l(l, "courseId"));
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        JsonObject p = progress(stuId, J.l(l, "id"));
        JsonObject t = cls == null ? null : st.byId("teachers", J.l(cls, "teacherId"));
        List<JsonObject> sections = new ArrayList<>();
        for (JsonObject s : J.objs(J.a(l, "sections"))) sections.add(sectionView(l, s, stuId));
        List<JsonObject> spans = new ArrayList<>();
        for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) spans.add(J.o("startTime", J.s(s, "startTime")));
        List<JsonObject> classes = new ArrayList<>();
        if (cls != null) {
            classes.add(J.o("classSchId", J.l(cls, "id"), "classStartTime", J.l(cls, "start"), "classEndTime", J.l(cls, "end"),
                    "replayStatus", classStatus(cls) == 2 ? 3 : 0, "actionUrl", J.s(l, "companionUrl"), "videoUrl", CLIENT + "/video/replay-" + J.l(cls, "id") + ".mp4"));
        }
        JsonObject prep = J.obj(p, "prepare");
        JsonObject info = courseView(c, stuId);
        JsonObject v = lessonView(l, stuId);
        J.put(v, J.o("courseTagType", J.i(c, "tagType"), "courseDetailLevelName", J.s(levelOf(c, J.i(l, "level")), "enTitle"),
                "courseDetailLevelCnTitle", J.s(levelOf(c, J.i(l, "level")), "cnTitle"), "courseDetailLevel", J.i(l, "level"),
                "courseDetailIndex", J.i(l, "index"), "courseDetailDescription", J.s(l, "description"), "courseDetailCompanionUrl", J.s(l, "companionUrl"),
                "tchDescription", t == null ? "" : J.s(t, "description"), "schTimeList", spans, "classSchList", classes, "sections", sections,
                "isHasClassAfter", 1, "classSchStatus", cls == null ? 0 : classStatus(cls), "lessonStudyStatus", attended(stuId, J.l(l, "id")) ? 1 : 0,
                "classSchStartTime", cls == null ? null : J.l(cls, "start"), "classSchEndTime", cls == null ? null : J.l(cls, "end"),
                "replayExpireDate", e == null || J.l(e, "replayExpireDate") == 0 ? null : J.l(e, "replayExpireDate"),
                "subClassSchStartTime", cls == null ? null : J.l(cls, "start"), "subClassSchEndTime", cls == null ? null : J.l(cls, "end"),
                "teamStatus", teamStatus(stuId, cls), "workScore", J.i(p, "workScore"),
                "prepareVideoStatus", J.i(prep, "status"), "picBookStatus", J.i(p, "picBookStatus"), "wordsStatus", wordsDone(l, p) ? 1 : 0,
                "workType", J.i(l, "workType"), "courseDetailWorkTemplate", J.i(l, "workTemplate"), "wordsAwardCnt", J.a(p, "words").size(),
                "prepareVideoAwardCnt", J.i(prep, "awardCnt"), "picBookAwardCnt", 0, "workAwardCnt", J.i(p, "workAwardCnt"),
                "appointType", e == null ? 0 : J.i(e, "appointType"), "courseThumbnailsPhoto", J.s(c, "thumbnailsPhoto"),
                "videoUrl", classes.isEmpty() ? "" : J.s(classes.get(0), "videoUrl"), "shareType", 1, "actionUrl", J.s(l, "companionUrl"),
                "isHasPrepareVideo", J.has(l, "prepareUrl") ? 1 : 0, "stuCourseInfo", info,
                "replayStatus", cls != null && classStatus(cls) == 2 ? 3 : 0, "buyStatus", detailBuyStatus(e, l)));
        return v;
    }

    /**
     * The detail's BuyStatus (ReplayStatus CAN_REPLAY is 3 above): 0 bought (the enrolment opens
     * the lesson), 1 expired (it would, but has run out), 2 not bought.
     */
    private int detailBuyStatus(JsonObject e, JsonObject l) {
        if (e == null) return 2;
        if (lessonAccess(e, l) == 1) return 0;
        int s = stuStatus(e);
        return s == 3 || s == 4 ? 1 : 2;
    }

    /**
     * TeamStatus for the student's class: 0 none (no class, not the student's, or begun), 3 from
     * ten minutes before the start, 2 in a team, 1 no team yet.
     */
    int teamStatus(long stuId, JsonObject cls) {
        if (cls == null || !J.containsLong(J.a(cls, "students"), stuId) || classStatus(cls) != 0) return 0;
        if (J.l(cls, "start") - System.currentTimeMillis() <= 10 * 60_000L) return 3;
        return teamOf(stuId, J.l(cls, "id")) == null ? 1 : 2;
    }

    private static boolean wordsDone(JsonObject l, JsonObject p) {
        return J.a(p, "words").size() >= J.a(l, "words").size();
    }

    // ---------------------------------------------------------------- G. schedule, booking, teams

    private void schedule() {
        api.on("GET /ac-client/course-detail-config/listClassCampSchedSpan", r -> {
            lesson(r.ql("courseDetailId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) out.add(J.o("startTime", J.s(s, "startTime")));
            return out;
        });
        api.on("GET /ac-client/course-detail-config/listSchedSpan", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) {
                JsonObject v = s.deepCopy();
                J.put(v, J.o("classDate", st.date(System.currentTimeMillis()), "isDel", 0, "versions", 2, "creator", "stub", "updater", "stub"));
                out.add(v);
            }
            return out;
        });
        api.on("GET /ac-client/stu-course/schedSpan", r -> {
            JsonObject e = enrolment(r.stuId(), r.ql("courseId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) {
                out.add(J.o("id", J.l(s, "id"), "value", "每天 " + J.s(s, "startTime") + "-" + J.s(s, "endTime"),
                        "startTime", J.s(s, "startTime"), "endTime", J.s(s, "endTime"),
                        "isCurrent", e != null && J.l(e, "schedSpanId") == J.l(s, "id") ? 1 : 0));
            }
            return J.o("schedSpanList", out, "changeValidDivisionTime", J.s(cfg(), "changeValidDivisionTime"));
        });
        api.on("POST /ac-client/stu-course/updateSchedSpan", r -> {
            long courseId = r.bl("courseId");
            JsonObject e = enrolment(r.stuId(), courseId);
            if (e == null || stuStatus(e) != 2) throw fail(2003, "请先购买课程");
            JsonObject span = span(r.bl("id"));
            if (span == null) throw fail(6004, "时间段不存在");
            if (J.l(r.body, "ifForceUpdate") != 1 && !upcomingTeams(r.stuId(), courseId).isEmpty()) {
                throw fail(80010010, "修改上课时间会影响你的组队，是否继续？");
            }
            if (J.l(r.body, "ifForceUpdate") == 1) leaveTeams(r.stuId(), courseId);
            // Before the division time a change applies from tomorrow, after it from the day after.
            boolean early = LocalTime.now(st.zone).isBefore(LocalTime.parse(J.s(cfg(), "changeValidDivisionTime")));
            long from = st.startOfToday() + (early ? 1 : 2) * 86_400_000L;
            e.addProperty("schedSpanId", J.l(span, "id"));
            long schId = 0;
            for (JsonObject cls : classesOf(r.stuId())) {
                if (J.l(cls, "courseId") != courseId || J.l(cls, "start") < from) continue;
                JsonObject moved = book(r.stuId(), lesson(J.l(cls, "courseDetailId")), st.date(J.l(cls, "start")), span, cls);
                if (schId == 0) schId = J.l(moved, "id");
            }
            return J.o("effectState", early ? 1 : 2, "schId", schId);
        });
        api.on("POST /ac-client/class-sch-sub/bookClassSchSub", r -> {
            JsonObject l = lesson(r.bl("courseDetailId"));
            JsonObject e = enrolment(r.stuId(), J.l(l, "courseId"));
            if (e == null || lessonAccess(e, l) == 0) throw fail(2003, "请先购买课程");
            JsonObject span = span(r.bl("schId"));
            String date = J.s(r.body, "classDate");
            if (span == null || date == null) throw fail(6004, "请选择上课时间");
            long start = st.at(date, J.s(span, "startTime"));
            if (start < System.currentTimeMillis()) throw fail(6008, "该时间段已过，请选择其他时间");
            if (e.has("expireDate") && J.i(e, "isPermanent") != 1 && start > J.l(e, "expireDate") + 86_400_000L) throw fail(6009, "课程有效期内才能预约");
            for (JsonObject cls : J.objs(st.list("class-schs"))) {
                if (J.l(cls, "courseDetailId") == J.l(l, "id") && J.l(cls, "start") == start && J.has(cls, "seats")
                        && !J.containsLong(J.a(cls, "students"), r.stuId()) && J.a(cls, "students").size() >= J.i(cls, "seats")) {
                    throw fail(6010, "该时段已约满，请选择其他时间");
                }
            }
            JsonObject old = classFor(r.stuId(), J.l(l, "id"));
            for (JsonObject cls : classesOf(r.stuId())) {
                if (cls != old && J.l(cls, "courseId") == J.l(l, "courseId") && st.date(J.l(cls, "start")).equals(date)
                        && !attended(r.stuId(), J.l(cls, "courseDetailId"))) {
                    throw fail(2010, "每天只能预约一节新课");
                }
            }
            if (old != null && classStatus(old) > 0) old = null;
            return J.o("classSchId", J.l(book(r.stuId(), l, date, span, old), "id"));
        });
        api.on("POST /ac-client/class-sch-sub/cancelClassSchSub", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null || !J.containsLong(J.a(cls, "students"), r.stuId())) throw fail(6005, "未预约该课程");
            if (classStatus(cls) > 0) throw fail(6002, "课程已开始，无法取消");
            leaveClass(r.stuId(), cls);
            return true;
        });
        api.on("POST /ac-client/stu-lesson-team", r -> {
            JsonObject cls = myClass(r);
            if (teamOf(r.stuId(), J.l(cls, "id")) != null) throw fail(80010033, "你已在该时段的队伍中");
            return teamView(newTeam(r.stuId(), cls), false);
        });
        api.on("POST /ac-client/stu-lesson-team/force-add", r -> {
            JsonObject cls = myClass(r);
            JsonObject old = teamOf(r.stuId(), J.l(cls, "id"));
            if (old != null) J.removeLong(J.a(old, "members"), r.stuId());
            return teamView(newTeam(r.stuId(), cls), false);
        });
        api.on("GET /ac-client/stu-lesson-team", r -> {
            JsonObject cls = st.byId("class-schs", r.ql("classSchId"));
            JsonObject t = teamOf(r.stuId(), r.ql("classSchId"));
            JsonObject v = t == null ? J.o("memberList", new ArrayList<>()) : teamView(t, true);
            v.addProperty("teamStatus", teamStatus(r.stuId(), cls));
            return v;
        });
    }

    private JsonObject myClass(Api.Req r) {
        JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
        if (cls == null || !J.containsLong(J.a(cls, "students"), r.stuId())) throw fail(6005, "未预约该课程");
        if (classStatus(cls) == 2) throw fail(6006, "课程已结束");
        return cls;
    }

    private JsonObject newTeam(long stuId, JsonObject cls) {
        JsonObject t = J.o("id", st.newId(), "classSchId", J.l(cls, "id"), "classCampId", (int) (J.l(cls, "courseId")),
                "referrerId", stuId, "members", List.of(stuId));
        st.list("teams").add(t);
        return t;
    }

    private JsonObject teamView(JsonObject t, boolean full) {
        JsonObject v = J.o("teamId", J.l(t, "id"), "classCampId", J.i(t, "classCampId"), "referrerId", J.l(t, "referrerId"));
        if (!full) return v;
        List<JsonObject> members = new ArrayList<>();
        for (long id : J.longs(J.a(t, "members"))) {
            JsonObject s = st.student(id);
            members.add(J.o("stuId", id, "portrait", J.s(s, "portrait"), "enName", J.s(s, "enName"), "cnName", J.s(s, "cnName"), "wxNickname", ""));
        }
        v.add("memberList", J.el(members));
        return v;
    }

    JsonObject teamOf(long stuId, long classSchId) {
        for (JsonObject t : J.objs(st.list("teams"))) {
            if (J.l(t, "classSchId") == classSchId && J.containsLong(J.a(t, "members"), stuId)) return t;
        }
        return null;
    }

    /** The student's teams for classes not yet started (of one course, or of any when courseId is 0). */
    private List<JsonObject> upcomingTeams(long stuId, long courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cls : classesOf(stuId)) {
            if (classStatus(cls) != 0 || (courseId != 0 && J.l(cls, "courseId") != courseId)) continue;
            JsonObject t = teamOf(stuId, J.l(cls, "id"));
            if (t != null) out.add(t);
        }
        return out;
    }

    private void leaveTeams(long stuId, long courseId) {
        for (JsonObject t : upcomingTeams(stuId, courseId)) J.removeLong(J.a(t, "members"), stuId);
    }

    private JsonObject span(long id) {
        for (JsonObject s : J.objs(J.a(cfg(), "schedSpans"))) if (J.l(s, "id") == id) return s;
        return null;
    }

    List<JsonObject> classesOf(long stuId) {
        return filter(st.list("class-schs"), c -> J.containsLong(J.a(c, "students"), stuId));
    }

    /** The student's latest class of a lesson, or null. */
    JsonObject classFor(long stuId, long lessonId) {
        JsonObject best = null;
        for (JsonObject c : classesOf(stuId)) {
            if (J.l(c, "courseDetailId") == lessonId && (best == null || J.l(c, "start") > J.l(best, "start"))) best = c;
        }
        return best;
    }

    private int classStatus(JsonObject cls) {
        return Api.classStatus(st, cls);
    }

    /** Puts the student in a class of the lesson at date and span: an existing one, or a new one. */
    private JsonObject book(long stuId, JsonObject l, String date, JsonObject span, JsonObject leaving) {
        long start = st.at(date, J.s(span, "startTime"));
        if (leaving != null) leaveClass(stuId, leaving);
        for (JsonObject cls : J.objs(st.list("class-schs"))) {
            if (J.l(cls, "courseDetailId") == J.l(l, "id") && J.l(cls, "start") == start && J.a(cls, "students").size() < 6) {
                if (!J.containsLong(J.a(cls, "students"), stuId)) J.a(cls, "students").add(stuId);
                return cls;
            }
        }
        long end = st.at(date, J.s(span, "endTime"));
        JsonObject c = course(J.l(l, "courseId"));
        List<JsonObject> teachers = J.objs(st.list("teachers"));
        JsonObject cls = J.o("id", st.newId(), "courseId", J.l(c, "id"), "courseDetailId", J.l(l, "id"), "start", start, "end", end,
                "teacherId", J.l(teachers.get((int) (J.l(c, "id") % teachers.size())), "id"), "students", List.of(stuId), "status", 0);
        st.list("class-schs").add(cls);
        return cls;
    }

    private void leaveClass(long stuId, JsonObject cls) {
        J.removeLong(J.a(cls, "students"), stuId);
        JsonObject t = teamOf(stuId, J.l(cls, "id"));
        if (t != null) J.removeLong(J.a(t, "members"), stuId);
    }

    /** A class on the schedule (StuLessonAbstract.SchLesson). */
    private JsonObject schLesson(JsonObject cls, long stuId) {
        JsonObject l = lesson(J.l(cls, "courseDetailId"));
        JsonObject c = course(J.l(l, "courseId"));
        JsonObject e = enrolment(stuId, J.l(c, "id"));
        JsonObject t = st.byId("teachers", J.l(cls, "teacherId"));
        JsonObject team = teamOf(stuId, J.l(cls, "id"));
        List<JsonObject> members = new ArrayList<>();
        if (team != null) for (long id : J.longs(J.a(team, "members"))) members.add(J.o("stuId", id, "portrait", J.s(st.student(id), "portrait")));
        return J.o("id", J.l(cls, "id"), "classSchId", J.l(cls, "id"), "courseId", J.l(c, "id"), "courseType", J.i(c, "courseType"),
                "shortName", J.s(c, "shortName"), "courseDetailId", J.l(l, "id"), "courseDetailLevel", J.i(l, "level"),
                "courseDetailCnName", J.s(l, "cnName"), "courseDetailEnName", J.s(l, "enName"), "courseDetailCoverHPhoto", J.s(l, "coverHPhoto"),
                "courseTagType", J.i(c, "tagType"), "classStartTime", J.l(cls, "start"), "classEndTime", J.l(cls, "end"),
                "stuStatus", stuStatus(e), "status", classStatus(cls), "classDate", J.l(cls, "start"), "isHasLevel", J.a(c, "levels").size() > 1 ? 1 : 0,
                "teamMembers", members, "courseThumbnailsPhoto", J.s(c, "thumbnailsPhoto"),
                "tchEnName", J.s(t, "enName"), "tchCnName", J.s(t, "cnName"), "tchPortrait", J.s(t, "portrait"),
                "isHasClassAfter", 1, "isHasWork", J.i(l, "workType") > 0 ? 1 : 0, "courseDetailCompanionUrl", J.s(l, "companionUrl"),
                "workType", J.i(l, "workType"), "debug", 0, "courseDetailWorkTemplate", J.i(l, "workTemplate"),
                "teamStatus", team == null ? 0 : 1, "courseDetailPrepareUrl", J.s(l, "prepareUrl"));
    }

    /** The current lesson of a system course, pinned on the schedule (StuLessonAbstract.StickLesson). */
    private JsonObject stickLesson(JsonObject l, JsonObject c, JsonObject e, long stuId) {
        JsonObject lv = levelOf(c, J.i(l, "level"));
        JsonObject unit = new JsonObject();
        for (JsonObject u : J.objs(J.a(lv, "units"))) if (J.l(u, "id") == J.l(l, "unitId")) unit = u;
        JsonObject v = lessonCard(l, e, stuId, J.i(l, "index"), true);
        long now = System.currentTimeMillis();
        J.put(v, J.o("courseId", J.l(c, "id"), "courseType", J.i(c, "courseType"), "shortName", J.s(c, "shortName"),
                "courseDetailId", J.l(l, "id"), "courseDetailLevel", J.i(l, "level"), "courseDetailCnName", J.s(l, "cnName"),
                "courseDetailEnName", J.s(l, "enName"), "courseDetailCoverHPhoto", J.s(l, "coverHPhoto"), "courseTagType", J.i(c, "tagType"),
                "classStartTime", now, "classEndTime", now, "stuStatus", stuStatus(e), "status", 1, "classDate", st.startOfToday(),
                "isHasLevel", 1, "title", J.s(l, "enName"), "subTitle", J.s(l, "cnName"), "pcIcon", J.s(l, "coverHPhoto"), "mpIcon", J.s(l, "coverHPhoto"),
                "courseUnitEnTitle", J.s(unit, "enTitle"), "courseUnitCnTitle", J.s(unit, "cnTitle"), "levelEnTitle", J.s(lv, "enTitle"),
                "levelCnTitle", J.s(lv, "cnTitle"), "isLevelTest", 0, "courseDetailUnit", J.i(l, "unit"),
                "courseExpireDate", J.l(e, "expireDate") == 0 ? null : J.l(e, "expireDate"),
                "incompletePcIcon", J.s(l, "coverHPhoto"), "incompleteMpIcon", J.s(l, "coverHPhoto")));
        return v;
    }

    /** A row of the student's lesson history (LessonLisetBean.LessonInfo). */
    private JsonObject classLessonView(JsonObject cls, long stuId) {
        JsonObject l = lesson(J.l(cls, "courseDetailId"));
        JsonObject c = course(J.l(l, "courseId"));
        JsonObject p = progress(stuId, J.l(l, "id"));
        JsonObject t = st.byId("teachers", J.l(cls, "teacherId"));
        boolean over = classStatus(cls) == 2;
        return J.o("classSchId", J.l(cls, "id"), "classDate", st.date(J.l(cls, "start")),
                "classTime", st.date(J.l(cls, "start")) + " " + st.time(J.l(cls, "start")) + "-" + st.time(J.l(cls, "end")),
                "classStartTime", J.l(cls, "start"), "courseCnName", J.s(c, "cnName"), "courseEnName", J.s(c, "enName"),
                "className", J.s(c, "shortName") + " " + st.date(J.l(cls, "start")), "isMvp", J.i(p, "isMvp"),
                "totalAwardCnt", J.i(p, "lessonAwardCnt"), "courseDetailCnName", J.s(l, "cnName"), "courseDetailEnName", J.s(l, "enName"),
                "isReplay", over ? 1 : 0, "courseDetailLevel", J.i(l, "level"), "courseDetailCoverHPhoto", J.s(l, "coverHPhoto"),
                "courseDetailWorkUrl", J.s(l, "workUrl"), "courseDetailWorkTemplate", J.i(l, "workTemplate"), "workStatus", J.i(p, "workStatus"),
                "workScore", J.i(p, "workScore"), "tchCnName", J.s(t, "cnName"), "tchEnName", J.s(t, "enName"),
                "lessonStatus", lessonStatus(stuId, J.l(l, "id"), cls), "prepareStatus", J.i(J.obj(p, "prepare"), "status"),
                "courseDetailId", J.l(l, "id"), "courseDetailGroupPcPhoto", J.s(l, "coverHPhoto"), "courseDetailGroupMpPhoto", J.s(l, "coverHPhoto"),
                "isHasPrepare", 1, "isHasReplay", over ? 1 : 0, "isHasClassAfter", 1);
    }

    // ---------------------------------------------------------------- H. attendance, preview, homework

    private void attendance() {
        api.on("POST /ac-client/stu-lesson-detail/start", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null || !J.containsLong(J.a(cls, "students"), r.stuId())) throw fail(101, "未找到你的上课记录");
            if (classStatus(cls) == 2) throw fail(101, "课程已结束");
            if (J.l(cls, "start") - System.currentTimeMillis() > 30 * 60_000L) throw fail(101, "开课前30分钟才能进入教室");
            boolean first = attendedLessons(r.stuId()).isEmpty() && J.a(cls, "entered").size() == 0;
            if (!J.containsLong(J.a(cls, "entered"), r.stuId())) J.a(cls, "entered").add(r.stuId());
            return J.o("beginnerGuidanceUrl", first ? CLIENT + "/h5/guide" : "", "isFirstClass", first, "voiceEvaluateOnline", 1);
        });
        api.on("POST /ac-client/stu-lesson-detail/end", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null || !J.containsLong(J.a(cls, "entered"), r.stuId())) throw fail(101, "未找到你的上课记录");
            JsonObject l = lesson(J.l(cls, "courseDetailId"));
            JsonObject p = progress(r.stuId(), J.l(l, "id"));
            if (J.i(p, "attended") == 0) {
                J.put(p, J.o("attended", 1, "attendedAt", System.currentTimeMillis(), "classSchId", J.l(cls, "id"),
                        "lessonAwardCnt", J.i(l, "awardCnt")));
                addDiamonds(r.stu, J.i(l, "awardCnt"));
            }
            boolean after = false;
            for (JsonObject s : J.objs(J.a(l, "sections"))) {
                after |= J.i(s, "classType") == 1 && J.i(sectionRecord(r.stuId(), l, s), "status") != 2 && J.i(s, "type") != 1004;
            }
            int words = 0;
            for (JsonObject x : progressOf(r.stuId())) words += J.a(lesson(J.l(x, "lessonId")), "words").size() * J.i(x, "attended");
            return J.o("lessonCnt", attendedLessons(r.stuId()).size(), "wordsCnt", words, "hasNextSection", after ? 1 : 0,
                    "shareType", 1, "stuId", r.stuId(), "classSchId", J.l(cls, "id"));
        });
        api.on("POST /ac-client/stu-lesson-detail/replay/start", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null || classStatus(cls) != 2) throw fail(6007, "回放暂未生成");
            progress(r.stuId(), J.l(cls, "courseDetailId")).addProperty("replayStarted", System.currentTimeMillis());
            return null;
        });
        api.on("POST /ac-client/stu-lesson-detail/replay/end", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null) throw fail(6007, "回放不存在");
            JsonObject p = progress(r.stuId(), J.l(cls, "courseDetailId"));
            int award = J.i(p, "replayDone") == 1 ? 0 : 2;
            p.addProperty("replayDone", 1);
            addDiamonds(r.stu, award);
            return J.o("awardCnt", award);
        });
        api.on("POST /ac-client/stu-replay-item/save", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls != null) progress(r.stuId(), J.l(cls, "courseDetailId")).add("replay", r.body);
            return null;
        });
        api.on("POST /ac-client/stu-prepare-detail/start", r -> {
            JsonObject prep = prepare(r);
            if (J.i(prep, "status") == 0) prep.addProperty("status", 1);
            return null;
        });
        api.on("POST /ac-client/stu-prepare-item/save", r -> {
            JsonObject prep = prepare(r);
            for (String k : new String[]{"videoPosition", "videoTotal", "inPrepareTime", "duration"}) if (J.has(r.body, k)) prep.add(k, r.body.get(k));
            return null;
        });
        api.on("POST /ac-client/stu-prepare-detail/end", r -> {
            JsonObject prep = prepare(r);
            int award = J.i(prep, "status") == 2 ? 0 : 2;
            J.put(prep, J.o("status", 2, "awardCnt", J.i(prep, "awardCnt") + award));
            addDiamonds(r.stu, award);
            return award;
        });
        api.on("POST /ac-client/stu-course-unit-detail/save", r -> {
            JsonArray watched = J.a(r.stu, "watchedUnits");
            if (!J.containsLong(watched, r.bl("courseUnitId"))) watched.add(r.bl("courseUnitId"));
            return null;
        });
        api.on("PUT /ac-client/stu-lesson-detail/updateGuideVideoStatus", r -> {
            r.stu.addProperty("guideVideoStatus", 1);
            return null;
        });
        api.on("GET /ac-client/class-sch/workInfo/phonics/{classSchId}", r -> {
            JsonObject l = lesson(J.l(workClass(r, r.var(0)), "courseDetailId"));
            return J.o("courseDetailNo", course(J.l(l, "courseId")).get("shortName").getAsString() + "-L" + J.i(l, "level") + "-" + J.i(l, "index"));
        });
        api.on("GET /ac-client/stu-work-detail/getWorkDetail", r -> {
            JsonObject cls = workClass(r, r.ql("classSchId"));
            JsonObject l = lesson(J.l(cls, "courseDetailId"));
            JsonArray saved = J.a(progress(r.stuId(), J.l(l, "id")), "work");
            // One entry per work type (1 speaking, 2 practice): index is where the student got to in
            // that type (the last saved index, 0 when nothing is saved or the type was restarted),
            // status 1 once every item of the type is answered, score the right answers out of 5.
            List<JsonObject> out = new ArrayList<>();
            for (int type = 1; type <= 2; type++) {
                int items = 0, answered = 0, right = 0, index = 0;
                for (JsonObject w : J.objs(J.a(l, "work"))) if (J.i(w, "type") == type) items++;
                if (items == 0) continue;
                for (JsonObject s : J.objs(saved)) {
                    if (J.i(s, "type") != type) continue;
                    index = J.i(s, "index");
                    if (index > 0) answered++;
                    if (index > 0) right += J.i(s, "isRight");
                }
                out.add(J.o("index", index, "type", type, "status", answered >= items ? 1 : 0, "score", right * 5f / items));
            }
            return out;
        });
        api.on("POST /ac-client/stu-work-detail/do/save", r -> {
            JsonObject cls = workClass(r, r.bl("classSchId"));
            JsonObject l = lesson(J.l(cls, "courseDetailId"));
            JsonObject p = progress(r.stuId(), J.l(l, "id"));
            JsonArray saved = J.a(p, "work");
            // Index 0 is a restart of the type: its earlier answers go.
            int index = J.i(r.body, "index");
            for (int i = saved.size() - 1; i >= 0; i--) if ((index == 0 || J.i(saved.get(i).getAsJsonObject(), "index") == index)
                    && J.i(saved.get(i).getAsJsonObject(), "type") == J.i(r.body, "type")) saved.remove(i);
            saved.add(J.o("index", index, "isRight", J.i(r.body, "isRight"), "type", J.i(r.body, "type")));
            int total = J.a(l, "work").size();
            int right = 0, answered = 0;
            for (JsonObject s : J.objs(saved)) {
                right += J.i(s, "isRight");
                if (J.i(s, "index") > 0) answered++;
            }
            if (answered >= total && J.i(p, "workStatus") == 0) {
                p.addProperty("workStatus", 1);
                p.addProperty("workAwardCnt", 3);
                addDiamonds(r.stu, 3);
            }
            p.addProperty("workScore", total == 0 ? 0 : right * 100 / total);
            return null;
        });
    }

    private JsonObject workClass(Api.Req r, long classSchId) {
        JsonObject cls = st.byId("class-schs", classSchId);
        if (cls == null || !J.containsLong(J.a(cls, "students"), r.stuId())) throw fail(6005, "未找到该课程");
        return cls;
    }

    private JsonObject prepare(Api.Req r) {
        long lessonId = r.bl("courseDetailId");
        if (lessonId == 0) {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null) throw fail(6005, "未找到该课程");
            lessonId = J.l(cls, "courseDetailId");
        }
        JsonObject p = progress(r.stuId(), lesson(lessonId).get("id").getAsLong());
        if (!J.has(p, "prepare")) p.add("prepare", J.o("status", 0, "awardCnt", 0));
        return p.getAsJsonObject("prepare");
    }

    private void addDiamonds(JsonObject stu, int count) {
        stu.addProperty("awardCnt", J.i(stu, "awardCnt") + count);
    }

    // ---------------------------------------------------------------- J. achievements, awards, certificates

    private void achievements() {
        api.on("GET /ac-client/stu-achieve", r -> {
            List<JsonObject> personal = new ArrayList<>();
            List<JsonObject> activity = new ArrayList<>();
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "achievements"))) {
                JsonObject v = J.o("id", J.l(a, "id"), "name", J.s(a, "name"), "icon", J.s(a, "icon"), "currentLevel", achieveLevel(r.stuId(), a),
                        "levelCnt", J.a(a, "levels").size(), "isTimeLimit", J.i(a, "isTimeLimit"),
                        "beginTime", st.dateTime(J.l(a, "beginTime")), "endTime", st.dateTime(J.l(a, "endTime")));
                (J.i(a, "type") == 2 ? activity : personal).add(v);
            }
            return J.o("activityAchieve", activity, "personalAchieve", personal);
        });
        api.on("GET /ac-client/stu-achieve/listAchieve", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "achievements"))) out.add(achievement(r.stuId(), a));
            return out;
        });
        api.on("GET /ac-client/stu-achieve/listNewAchieve", r -> {
            List<JsonObject> out = new ArrayList<>();
            JsonObject seen = seenLevels(r.stu);
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "achievements"))) {
                int level = achieveLevel(r.stuId(), a);
                if (level > J.i(seen, String.valueOf(J.l(a, "id")))) {
                    out.add(achievement(r.stuId(), a));
                    seen.addProperty(String.valueOf(J.l(a, "id")), level);
                }
            }
            return out;
        });
        api.on("GET /ac-client/stu-achieve/hasNewAchieve", r -> {
            JsonObject seen = seenLevels(r.stu);
            int any = 0;
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "achievements"))) {
                if (achieveLevel(r.stuId(), a) > J.i(seen, String.valueOf(J.l(a, "id")))) any = 1;
            }
            return J.o("hasNewAchieve", any);
        });
        api.on("GET /ac-client/stu-achieve/{id}", r -> {
            JsonObject a = null;
            for (JsonObject x : J.objs(J.a(st.settings("achievements"), "achievements"))) if (J.l(x, "id") == r.var(0)) a = x;
            if (a == null) throw fail(7000, "成就不存在");
            int progress = metric(r.stuId(), J.s(a, "metric"));
            List<JsonObject> config = new ArrayList<>();
            for (JsonObject lv : J.objs(J.a(a, "levels"))) {
                config.add(J.o("isObtained", progress >= J.i(lv, "threshold") ? 1 : 0, "description", J.s(a, "description") + " " + J.i(lv, "threshold"),
                        "level", J.i(lv, "level"), "gainCnt", progress >= J.i(lv, "threshold") ? 1 : 0, "icon", J.s(a, "icon"),
                        "awardPoint", J.i(lv, "awardPoint"), "threshold", J.i(lv, "threshold")));
            }
            JsonObject v = achievement(r.stuId(), a);
            J.put(v, J.o("isTimeLimit", J.i(a, "isTimeLimit"), "beginTime", st.dateTime(J.l(a, "beginTime")), "endTime", st.dateTime(J.l(a, "endTime")),
                    "isUse", 1, "currentProgress", progress, "achieveConfigList", config));
            return v;
        });
        api.on("GET /ac-client/stu-achieve-award", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "awards"))) {
                JsonObject v = a.deepCopy();
                v.addProperty("status", awardStatus(r.stu, a));
                out.add(v);
            }
            return out;
        });
        api.on("GET /ac-client/stu-achieve-award/hasNewAward", r -> {
            int any = 0;
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "awards"))) if (awardStatus(r.stu, a) == 0) any = 1;
            return J.o("hasNewAward", any);
        });
        api.on("POST /ac-client/stu-achieve-award/{achieveAwardId}", r -> {
            for (JsonObject a : J.objs(J.a(st.settings("achievements"), "awards"))) {
                if (J.l(a, "achieveAwardId") != r.var(0)) continue;
                int status = awardStatus(r.stu, a);
                if (status == 1) throw fail(7001, "成就点数不足，暂不能领取");
                if (status == 2) throw fail(7002, "奖励已领取");
                J.a(r.stu, "claimedAchieveAwards").add(r.var(0));
                addDiamonds(r.stu, J.i(a, "awardCnt"));
                return null;
            }
            throw fail(7000, "奖励不存在");
        });
        api.on("GET /ac-client/course-award-detail/listCourseAwardDetail", r -> {
            JsonObject e = enrolment(r.stuId(), r.ql("courseId"));
            return e == null ? new JsonArray() : J.a(e, "courseAwards");
        });
        api.on("POST /ac-client/course-award-detail/getAward", r -> {
            JsonObject c = course(r.bl("courseId"));
            JsonObject e = enrolment(r.stuId(), J.l(c, "id"));
            if (e == null) throw fail(2003, "请先购买课程");
            JsonObject step = null;
            for (JsonObject s : J.objs(J.a(c, "awardTrack"))) if (J.i(s, "awardIndex") == J.i(r.body, "awardIndex")) step = s;
            if (step == null) throw fail(7000, "奖励不存在");
            int done = 0;
            for (JsonObject l : lessonsOf(J.l(c, "id"), -1)) if (attended(r.stuId(), J.l(l, "id"))) done++;
            if (done < J.i(step, "lessons")) throw fail(7001, "完成" + J.i(step, "lessons") + "节课后可领取");
            for (JsonObject got : J.objs(J.a(e, "courseAwards"))) if (J.i(got, "awardIndex") == J.i(step, "awardIndex")) throw fail(7002, "奖励已领取");
            J.a(e, "courseAwards").add(J.o("id", st.newId(), "awardIndex", J.i(step, "awardIndex"), "awardCnt", J.i(step, "awardCnt"),
                    "courseId", J.l(c, "id"), "stuCourseId", J.l(e, "id"), "stuId", r.stuId(), "createTime", st.dateTime(System.currentTimeMillis()),
                    "creator", "stub", "updater", "stub", "versions", "1", "isDel", 0, "attach", ""));
            addDiamonds(r.stu, J.i(step, "awardCnt"));
            return J.o("awardCnt", J.i(step, "awardCnt"));
        });
        api.on("POST /ac-client/stu-course-detail/certificate", r -> {
            JsonObject c = course(r.bl("courseId"));
            JsonObject e = enrolment(r.stuId(), J.l(c, "id"));
            if (e == null) throw fail(2003, "请先购买课程");
            for (JsonObject l : lessonsOf(J.l(c, "id"), -1)) if (!attended(r.stuId(), J.l(l, "id"))) throw fail(7003, "完成全部课程后可获得证书");
            if (J.i(e, "certificateStatus") == 0) {
                e.addProperty("certificateStatus", 1);
                e.addProperty("certificateDate", System.currentTimeMillis());
            }
            return J.o("certificateDate", st.date(J.l(e, "certificateDate")));
        });
        api.on("GET /ac-client/activity/attendLesson", r -> {
            JsonObject clock = J.obj(home(), "clockIn");
            int days = studyDays(r.stuId());
            JsonObject reached = null;
            JsonObject next = null;
            for (JsonObject a : J.objs(J.a(clock, "awards"))) {
                if (days >= J.i(a, "threshold")) reached = a;
                else if (next == null) next = a;
            }
            JsonObject detail = null;
            if (reached != null) {
                detail = reached.deepCopy();
                boolean shown = J.containsLong(J.a(r.stu, "awardPopups"), J.l(reached, "id"));
                J.put(detail, J.o("awardStatus", 1, "popupStatus", shown ? 1 : 0,
                        "nextAwardDetail", next == null ? null : J.o("awardName", J.s(next, "awardName"), "threshold", J.i(next, "threshold"))));
            }
            return J.o("isShowActivity", 1, "activityInfo", J.obj(clock, "activityInfo"), "isHasAward", reached == null ? 0 : 1,
                    "userAwardDetail", detail, "isBubbleExist", next == null ? 0 : 1, "copywriting", J.s(clock, "copywriting"));
        });
        api.on("POST /ac-client/user-award-detail/updatePopupStatus", r -> {
            JsonArray shown = J.a(r.stu, "awardPopups");
            if (J.containsLong(shown, r.bl("id"))) throw fail(7002, "奖励已弹出");
            shown.add(r.bl("id"));
            return null;
        });
    }

    private JsonObject seenLevels(JsonObject stu) {
        if (!J.has(stu, "seenAchieveLevels")) stu.add("seenAchieveLevels", new JsonObject());
        return stu.getAsJsonObject("seenAchieveLevels");
    }

    private int metric(long stuId, String metric) {
        switch (metric) {
            case "lessons":
                return attendedLessons(stuId).size();
            case "awards":
                return J.i(st.student(stuId), "awardCnt");
            case "days":
                return studyDays(stuId);
            default:
                int n = 0;
                for (JsonObject p : progressOf(stuId)) {
                    for (java.util.Map.Entry<String, JsonElement> s : J.obj(p, "sections").entrySet()) {
                        if (J.i(s.getValue().getAsJsonObject(), "status") == 2) n++;
                    }
                }
                return n;
        }
    }

    private int achieveLevel(long stuId, JsonObject a) {
        int progress = metric(stuId, J.s(a, "metric"));
        int level = 0;
        for (JsonObject lv : J.objs(J.a(a, "levels"))) if (progress >= J.i(lv, "threshold")) level = J.i(lv, "level");
        return level;
    }

    private JsonObject achievement(long stuId, JsonObject a) {
        int level = achieveLevel(stuId, a);
        int points = 0;
        for (JsonObject lv : J.objs(J.a(a, "levels"))) if (J.i(lv, "level") <= level) points += J.i(lv, "awardPoint");
        return J.o("id", J.l(a, "id"), "achieveId", J.l(a, "id"), "name", J.s(a, "name"), "type", J.i(a, "type"),
                "levelCnt", J.a(a, "levels").size(), "icon", J.s(a, "icon"), "currentLevel", level,
                "description", J.s(a, "description"), "awardPoint", points);
    }

    int achievePoints(long stuId) {
        int points = 0;
        for (JsonObject a : J.objs(J.a(st.settings("achievements"), "achievements"))) points += J.i(achievement(stuId, a), "awardPoint");
        return points;
    }

    /** 0 may be claimed, 1 locked (too few achievement points), 2 claimed. */
    private int awardStatus(JsonObject stu, JsonObject award) {
        if (J.containsLong(J.a(stu, "claimedAchieveAwards"), J.l(award, "achieveAwardId"))) return 2;
        return achievePoints(J.l(stu, "id")) >= J.i(award, "threshold") ? 0 : 1;
    }

    // ---------------------------------------------------------------- K. messages and push

    private void messages() {
        api.on("POST /ac-client/app-push-info/check", r ->
                J.o("check", filter(st.list("push-bindings"), b -> J.l(b, "userId") == r.stuId()).isEmpty()));
        api.on("POST /ac-client/app-push-info", r -> {
            for (JsonObject b : filter(st.list("push-bindings"), b -> J.l(b, "userId") == r.stuId())) st.list("push-bindings").remove(b);
            JsonObject b = r.body.deepCopy();
            b.addProperty("userId", r.stuId());
            st.list("push-bindings").add(b);
            return null;
        });
        api.on("POST /ac-client/wechat/send-subscribe-message", r -> {
            Api.log(st, "wechat-subscribe", r.body);
            return null;
        });
        api.on("GET /ac-client/message-center/list", r -> {
            long before = r.ql("pushTimestamp");
            int row = r.ql("row") > 0 ? (int) r.ql("row") : 30;
            JsonArray read = J.a(r.stu, "readMessages");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : myMessages(r.stuId())) {
                if (before > 0 && J.l(m, "pushTime") >= before) continue;
                if (out.size() >= row) break;
                JsonObject v = m.deepCopy();
                v.remove("stuId");
                v.addProperty("readStatus", J.containsLong(read, J.l(m, "id")) ? 1 : 0);
                v.addProperty("itemType", 0);
                out.add(v);
                if (!J.containsLong(read, J.l(m, "id"))) read.add(J.l(m, "id"));
            }
            return out;
        });
        api.on("GET /ac-client/message-center/unread-cnt", r -> unreadMessages(r.stuId()));
    }

    private List<JsonObject> myMessages(long stuId) {
        long now = System.currentTimeMillis();
        List<JsonObject> out = filter(st.list("messages"), m -> (J.l(m, "stuId") == 0 || J.l(m, "stuId") == stuId) && J.l(m, "pushTime") <= now);
        out.sort(Comparator.comparingLong(m -> -J.l(m, "pushTime")));
        return out;
    }

    private int unreadMessages(long stuId) {
        JsonArray read = J.a(st.student(stuId), "readMessages");
        int n = 0;
        for (JsonObject m : myMessages(stuId)) if (!J.containsLong(read, J.l(m, "id"))) n++;
        return n;
    }

    // ---------------------------------------------------------------- L, M. complaints, share

    private void share() {
        api.on("POST /ac-client/complain-detail/save", r -> {
            JsonObject cls = st.byId("class-schs", r.bl("classSchId"));
            if (cls == null || !J.containsLong(J.a(cls, "students"), r.stuId())) throw fail(6005, "未找到该课程");
            JsonObject c = r.body.deepCopy();
            J.put(c, J.o("id", st.newId(), "stuId", r.stuId(), "createTime", st.dateTime(System.currentTimeMillis())));
            st.list("complaints").add(c);
            return null;
        });
        api.on("GET /ac-client/stu-course-weekly-report/lastReportId", r -> {
            long latest = 0;
            for (JsonObject p : attendedLessons(r.stuId())) latest = Math.max(latest, J.l(p, "attendedAt"));
            if (latest == 0) return J.o("reportId", 0);
            ZonedDateTime at = ZonedDateTime.ofInstant(Instant.ofEpochMilli(latest), st.zone);
            return J.o("reportId", at.get(IsoFields.WEEK_BASED_YEAR) * 100 + at.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        });
        api.on("GET /ac-client/share-config/getByKey", r -> {
            String key = r.query.getOrDefault("key", "");
            String name = key.contains("_") ? key.substring(key.indexOf('_') + 1) : key;
            for (JsonObject s : J.objs(J.a(home(), "shareConfigs"))) {
                if (!name.equals(J.s(s, "key"))) continue;
                JsonObject v = s.deepCopy();
                J.put(v, J.o("key", key, "shareUrl", J.s(s, "shareUrl") + (J.s(s, "shareUrl").contains("?") ? "&" : "?") + "stuId=" + r.stuId(), "firstImage", J.s(s, "image"),
                        "secondImage", J.s(s, "image"), "shareImagesList", List.of(J.s(s, "image"))));
                return v;
            }
            throw fail(8000, "分享配置不存在");
        });
        api.on("GET /ac-client/share-info/lesson-end/pic", r -> {
            JsonObject l = lesson(r.ql("courseDetailId"));
            JsonObject c = course(J.l(l, "courseId"));
            int words = 0;
            for (JsonObject p : attendedLessons(r.stuId())) words += J.a(lesson(J.l(p, "lessonId")), "words").size();
            boolean shared = st.date(System.currentTimeMillis()).equals(J.s(r.stu, "dailyShareDate"));
            return J.o("courseType", J.i(c, "courseType"), "courseId", J.l(c, "id"), "courseCnName", J.s(c, "cnName"), "stuId", r.stuId(),
                    "stuEnName", J.s(r.stu, "enName"), "stuPortrait", J.s(r.stu, "portrait"), "studyDays", J.i(r.stu, "studyDays") + studyDays(r.stuId()),
                    "totalWordsCnt", J.i(r.stu, "wordsCnt") + words, "courseDetailEnName", J.s(l, "enName"), "courseDetailCnName", J.s(l, "cnName"),
                    "courseTagType", J.i(c, "tagType"), "dailyShareStatus", shared ? 1 : 0, "dailyShareAwardCnt", J.i(home(), "dailyShareAwardCnt"),
                    "courseDetailLevel", J.i(l, "level"));
        });
        api.on("POST /ac-client/share-info/dailyShareAward", r -> {
            String today = st.date(System.currentTimeMillis());
            if (today.equals(J.s(r.stu, "dailyShareDate"))) return J.o("awardCnt", 0);
            r.stu.addProperty("dailyShareDate", today);
            addDiamonds(r.stu, J.i(home(), "dailyShareAwardCnt"));
            return J.o("awardCnt", J.i(home(), "dailyShareAwardCnt"));
        });
    }

    // ---------------------------------------------------------------- N. logs, analytics, OSS signing

    private void logs() {
        for (String category : new String[]{"socket", "homework", "video", "enterClassroom", "wordsRepeat", "agora", "courseware"}) {
            api.open("POST /ac-client/client-log/" + category, r -> {
                Api.log(st, category, r.body);
                return null;
            });
        }
        api.open("POST /ac-client/opt-detail", r -> {
            Api.log(st, "opt-detail", r.body);
            return null;
        });
        api.open("POST /bp/ac-client", r -> {
            JsonElement events = J.parse(r.raw);
            if (!events.isJsonArray()) throw fail(1000, "批量事件应为 JSON 数组");
            for (JsonElement e : events.getAsJsonArray()) Api.log(st, "bp", e);
            return null;
        });
        api.open("POST /ac-common/oss-sign", r -> {
            String content = J.s(r.body, "content");
            if (content == null) throw fail(1000, "缺少待签名内容");
            return Api.ossSign(st, content);
        });
    }
}
