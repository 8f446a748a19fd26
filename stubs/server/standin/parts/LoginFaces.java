package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;

/**
 * Login: SMS code, code login, managed login, trial account login, trial registration, the login
 * parameters (0010500) and the menu (clientModule/list).
 */
public class LoginFaces implements Faces {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(final StandInServer server) {
        server.router().openAction("0010200", new Face() {
            @Override
            public Reply handle(Call call) {
                return requestCode(call);
            }
        });
        server.router().openAction("0010300", new Face() {
            @Override
            public Reply handle(Call call) {
                String mobile = call.need("mobile");
                Store.User user = call.store().userByMobile(mobile);
                if (user == null || call.store().org(user.orgId).trial) {
                    throw new Refused(2001, "用户不存在");
                }
                call.store().useCode(mobile, call.param("authCode"));
                return loggedIn(call.store(), user);
            }
        });
        server.router().openAction("0010100", new Face() {
            @Override
            public Reply handle(Call call) {
                Store.User user = call.store().userByImsi(call.need("imsi"));
                if (user == null) {
                    throw new Refused(2005, "IMSI号不存在");
                }
                return loggedIn(call.store(), user);
            }
        });
        server.router().action("0010400", new Face() {
            @Override
            public Reply handle(Call call) {
                Store.User user = call.user();
                if (!user.mobile.equals(call.param("mobile"))) {
                    throw new Refused(2006, "IMSI号不一致");
                }
                return Reply.ok(Json.obj("sessionid", call.session().id, "userId", user.id, "mobile", user.mobile));
            }
        });
        server.router().openAction("6013100", new Face() {
            @Override
            public Reply handle(Call call) {
                return managedLogin(call);
            }
        });
        server.router().openAction("0010700", new Face() {
            @Override
            public Reply handle(Call call) {
                Store.User user = call.store().userByAccount(call.need("userName"));
                if (user == null || !call.store().org(user.orgId).trial) {
                    throw new Refused(2001, "用户不存在");
                }
                if (user.password == null || !user.password.equals(call.param("passWord"))) {
                    throw new Refused(2002, "密码错误");
                }
                return loggedIn(call.store(), user);
            }
        });
        server.router().action("0010500", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(loginParams(server, call.store(), call.user()));
            }
        });
        server.router().action("2020100", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(server.menu().toJson());
            }
        });
        // result is the menu's JSON as a string (ServerResponse.result is a String)
        server.router().json("/LecManager/clientModule/list", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(server.menu().toJson().toString());
            }
        });
        server.router().openJson("/expregister/register", new Face() {
            @Override
            public Reply handle(Call call) {
                return registerTrial(call);
            }
        });
        server.router().openJson("/expregister/save", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveTrial(call);
            }
        });
        // the trial's service agreement, shown in a WebView (ApplyForTryingActivity)
        server.router().raw("/LecManager/expRegister/clause.gsp", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.bytes(("<html><head><meta charset=\"utf-8\"><title>外勤助手服务协议</title></head>"
                        + "<body><h3>外勤助手服务协议</h3><p>体验账号仅供试用，体验期内的数据可能被清除。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        });
        // a banner's page (AppBanner.url, opened in a WebView): /banner/ORG/N shows the org's Nth banner picture
        server.router().raw("/banner/", new Face() {
            @Override
            public Reply handle(Call call) {
                String[] at = call.path().substring("/banner/".length()).split("/");
                Store.Org org = call.store().org(at[0]);
                int n = at.length == 2 && at[1].matches("\\d+") ? Integer.parseInt(at[1]) : 0;
                if (org == null || n < 1 || n > org.bannerKeys.size()) {
                    return Reply.http(404, "no such banner");
                }
                return Reply.bytes(("<html><head><meta charset=\"utf-8\"><title>" + org.name + "</title></head><body><img src=\""
                        + call.store().fileUrl(org.bannerKeys.get(n - 1)) + "\"></body></html>")
                        .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        });
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** The code request: a refusal is an answer {"status":"false","errorStr":...}; authCodeModule "1" is the trial resend. */
    private Reply requestCode(Call call) {
        String mobile = call.need("mobile");
        Store store = call.store();
        if (!isMobile(mobile)) {
            return Reply.ok(Json.obj("status", "false", "errorStr", "请输入正确的手机号码"));
        }
        if ("1".equals(call.param("authCodeModule"))) {
            Store.TrialApplication t = store.trialApplication(mobile);
            if (t == null) {
                return Reply.ok(Json.obj("status", "false", "errorStr", "请先提交体验申请"));
            }
            if (t.userId != null) {
                return Reply.ok(Json.obj("status", "false", "errorStr", "该手机号已申请体验"));
            }
            store.issueCode(mobile, "trial");
            return Reply.ok(Json.obj("status", "true"));
        }
        Store.User user = store.userByMobile(mobile);
        if (user == null || store.org(user.orgId).trial) {
            return Reply.ok(Json.obj("status", "false", "errorStr", "该手机号未开通，请联系管理员"));
        }
        store.issueCode(mobile, "login");
        return Reply.ok(Json.obj("status", "true"));
    }

    /** An operator (code sent to the operator's mobile) logs in as a user of the same company. */
    private Reply managedLogin(Call call) {
        Store store = call.store();
        String operatorMobile = call.need("operationMobile");
        Store.User operator = store.userByMobile(operatorMobile);
        if (operator == null) {
            throw new Refused(2001, "用户不存在");
        }
        if (!operator.operator) {
            throw new Refused(5006, "登录信息没有操作权限");
        }
        store.useCode(operatorMobile, call.param("authCode"));
        Store.User user = store.userByMobile(call.need("customerMobile"));
        if (user == null) {
            throw new Refused(2001, "用户不存在");
        }
        if (!user.orgId.equals(operator.orgId)) {
            throw new Refused(5006, "登录信息没有操作权限");
        }
        return loggedIn(store, user);
    }

    private static Reply loggedIn(Store store, Store.User user) {
        Store.Session session = store.openSession(user);
        return Reply.ok(Json.obj("sessionid", session.id, "userId", user.id, "mobile", user.mobile));
    }

    private Reply registerTrial(Call call) {
        Store store = call.store();
        String mobile = call.need("mobile");
        if (!isMobile(mobile)) {
            throw Refused.parameter("mobile");
        }
        Store.User user = store.userByMobile(mobile);
        if (store.trialApplication(mobile) != null && store.trialApplication(mobile).userId != null
                || user != null && store.org(user.orgId).trial) {
            throw new Refused(99990041, "该手机号已申请体验");
        }
        if (user != null) {
            throw new Refused(5001, "该手机号已开通外勤助手，请直接登录");
        }
        if (store.trialApplication(mobile) == null) {
            store.applyForTrial(mobile);
        }
        store.issueCode(mobile, "trial");
        return Reply.ok(Json.obj("mobile", mobile));
    }

    /** The code checked, a trial company and account are made; account and password go out by SMS. */
    private Reply saveTrial(Call call) {
        Store store = call.store();
        String mobile = call.need("mobile");
        Store.TrialApplication t = store.trialApplication(mobile);
        if (t == null) {
            throw new Refused(5001, "请先提交体验申请");
        }
        if (t.userId != null) {
            throw new Refused(99990041, "该手机号已申请体验");
        }
        String company = call.need("companyName");
        String name = call.need("userRealName");
        store.useCode(mobile, call.param("authCode"));
        t.companyName = company;
        t.realName = name;
        Store.Org org = store.addOrg(store.nextId(), company, company);
        org.trial = true;
        org.settings.put("contactsFlag", "1");
        Store.Dept dept = store.addDept(store.nextId(), "0", org.id, company, "体验");
        Store.User user = store.addUser(store.nextId(), org.id, dept.id, name, "", mobile);
        user.deptManager = true;
        user.headManager = true;
        user.password = String.format("%06d", random.nextInt(1000000));
        t.userId = user.id;
        store.sendSms(mobile, "尊敬的" + name + "，您的外勤助手体验账号：" + user.username + "，密码：" + user.password + "。");
        return Reply.ok();
    }

    /** LoginParamsDto of the user: versions, user, orgInfo, the org's/user's flags, banners, splash, ptt. */
    static JsonObject loginParams(StandInServer server, Store store, Store.User user) {
        Store.Org org = store.org(user.orgId);
        JsonObject p = Json.obj(
                "versions", Json.obj("resources", server.menu().version(), "contacts", store.contactsVersion()),
                "user", Json.obj("idString", user.id + "_" + org.id, "userName", user.username, "userRealName", user.realName),
                "orgInfo", Json.obj("id", org.id, "orgName", org.name, "orgFullName", org.fullName));
        String[][] flags = {
                {"cusEnable", "1"}, {"cusVisitPhoto", "1"}, {"visitType", "1"}, {"workReportApp", "0"},
                {"fingerConfig", ""}, {"photoType", "1"}, {"originalPicture", "0"}, {"reqInterval", "180"},
                {"nfcCardFlag", "0"}, {"cusEditEnable", "1"}, {"cusSignIn", "1"}, {"cusObject", "客户"},
                {"cusAction", "拜访"}, {"cusVisitFlag", "0"}, {"isPttFlag", "0"}, {"isQrCode", "0"},
                {"productVersion", "0"}, {"locationType", "1"}, {"yingYan", "0"}};
        for (String[] f : flags) {
            p.add(f[0], Json.tree(store.setting(user, f[0], f[1])));
        }
        p.add("useBaiduOrMapbarAddr", Json.tree(store.setting(user, "useBaiduOrMapbarAddr", 1)));
        p.addProperty("contactsFlag", user.deptId == null ? "2" : String.valueOf(store.setting(user, "contactsFlag", "1")));
        boolean subordinates = false;
        for (Store.User u : store.colleagues(user)) {
            if (u != user && store.managersOf(u).contains(user)) {
                subordinates = true;
            }
        }
        p.addProperty("subordinateFlag", subordinates ? "1" : "0");
        JsonArray banners = new JsonArray();
        for (int i = 0; i < org.bannerKeys.size(); i++) {
            Store.StoredFile f = store.file(org.bannerKeys.get(i));
            if (f != null) {
                String key = f.key;
                banners.add(Json.obj("id", i + 1, "url", store.baseUrl() + "/banner/" + org.id + "/" + (i + 1), "fileName", store.fileUrl(key),
                        "dscr", org.name, "createTime", f.time));
            }
        }
        p.add("appBanner", banners);
        if (org.splashVersion != null) {
            p.add("appSplashScreen", Json.obj("version", org.splashVersion,
                    "productBackground", store.fileUrl(org.splashBackground), "productLogo", store.fileUrl(org.splashLogo),
                    "productName", store.fileUrl(org.splashName), "productLogoName", store.fileUrl(org.splashLogoName)));
        }
        Object ptt = store.setting(user, "ptt", null);
        if (ptt instanceof Map) {
            p.add("ptt", Json.tree(ptt));
        }
        return p;
    }
}
