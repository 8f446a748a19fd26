/*
 * Lookups such as user, session, org and file return the stored objects themselves, so callers can
 * change them in place; the list getters smsSent, files, receipts, gpsReports and places return
 * copies. Every instance method except the private seed is synchronized on the store. addDept,
 * addUser, saveCustomGroup and deleteCustomGroup each raise contactsVersion, and contactsChanged
 * raises it by hand. nextId counts up from 1001. The static helpers stamp times in GMT+8, page
 * lists, measure haversine distances, compute a Qiniu-style etag, and draw the solid-colour PNGs
 * behind the seeded splash and banner keys.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * What all parts share, kept in memory: the company (orgs, departments, users), sessions, the SMS
 * the server sent, uploaded files, upload receipts, GPS reports, known places. Every public method
 * holds the store's lock, the same one the handlers run under.
 */
public class Store {

    /** The seeded company and its people (mobile numbers are the login names). */
    public static final String ORG_ID = "1";
    /** 张伟, 销售部经理 and head of the company (headManager 1). */
    public static final String MANAGER_MOBILE = "13800000001";
    /** 李娜, 销售部. */
    public static final String SALES_MOBILE = "13800000002";
    /** 王强, 销售部. */
    public static final String SALES2_MOBILE = "13800000003";
    /** 刘洋, 技术部经理. */
    public static final String TECH_MANAGER_MOBILE = "13800000004";
    /** 陈静, 技术部. */
    public static final String TECH_MOBILE = "13800000005";
    /** 赵敏, 行政部, operator: may log in for another user (managed login). */
    public static final String OPERATOR_MOBILE = "13800000006";
    /** The seeded trial account (体验环境) and its password. */
    public static final String TRIAL_ACCOUNT = "ty0001";
    public static final String TRIAL_PASSWORD = "888888";
    public static final String TRIAL_MOBILE = "13900000001";

    /** How long an SMS code stays good. */
    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    public static final class Org {
        public final String id;
        public String name;
        public String fullName;
        public boolean trial;
        /** Login flags for everyone in the org (LoginParamsDto names: nfcCardFlag, isPttFlag...). */
        public final Map<String, Object> settings = new LinkedHashMap<String, Object>();
        /** Splash screen version and image keys (LoginParamsDto.appSplashScreen); no version, no splash. */
        public String splashVersion;
        public String splashBackground, splashLogo, splashName, splashLogoName;
        /** Banner image keys shown on the workbench (LoginParamsDto.appBanner). */
        public final List<String> bannerKeys = new ArrayList<String>();

        Org(String id, String name, String fullName) {
            this.id = id;
            this.name = name;
            this.fullName = fullName;
        }
    }

    public static final class Dept {
        public final String id;
        public String parentId;
        public final String orgId;
        public String name;
        public String description;

        Dept(String id, String parentId, String orgId, String name, String description) {
            this.id = id;
            this.parentId = parentId;
            this.orgId = orgId;
            this.name = name;
            this.description = description;
        }
    }

    public static final class User {
        public final String id;
        public final String orgId;
        /** null: no department (contactsFlag "2"). */
        public String deptId;
        public String username;
        public String password;
        public String realName;
        public String pinyin;
        public String mobile;
        public String imsi;
        public String email;
        public boolean headManager;
        public boolean deptManager;
        /** may use the managed login for other users */
        public boolean operator;
        public final Map<String, Object> settings = new LinkedHashMap<String, Object>();

        User(String id, String orgId, String deptId, String realName, String pinyin, String mobile) {
            this.id = id;
            this.orgId = orgId;
            this.deptId = deptId;
            this.realName = realName;
            this.pinyin = pinyin;
            this.mobile = mobile;
            this.username = mobile;
        }
    }

    public static final class Session {
        public final String id;
        public final String userId;
        public final long created;

        Session(String id, String userId) {
            this.id = id;
            this.userId = userId;
            this.created = System.currentTimeMillis();
        }
    }

    public static final class Sms {
        public final String mobile;
        public final String text;
        /** the code it carries, or null */
        public final String code;
        public final long time;

        Sms(String mobile, String text, String code) {
            this.mobile = mobile;
            this.text = text;
            this.code = code;
            this.time = System.currentTimeMillis();
        }
    }

    static final class AuthCode {
        final String code;
        final String purpose;
        final long issued;

        AuthCode(String code, String purpose) {
            this.code = code;
            this.purpose = purpose;
            this.issued = System.currentTimeMillis();
        }
    }

    public static final class CustomGroup {
        public final String id;
        public final String ownerId;
        public String name;
        public String groupUserString;
        public String updateTime;

        CustomGroup(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    public static final class TrialApplication {
        public final String mobile;
        public String companyName;
        public String realName;
        /** set when saved with its code: the account created for it */
        public String userId;

        TrialApplication(String mobile) {
            this.mobile = mobile;
        }
    }

    public static final class StoredFile {
        public final String key;
        public final byte[] data;
        public final String contentType;
        public final String hash;
        /** the user whose upload token brought it, or null */
        public final String userId;
        public final String time;

        StoredFile(String key, byte[] data, String contentType, String hash, String userId) {
            this.key = key;
            this.data = data;
            this.contentType = contentType;
            this.hash = hash;
            this.userId = userId;
            this.time = now();
        }
    }

    /** An upload receipt (2019900): the files (names) uploaded for record recordId of resource resourcesId. */
    public static final class Receipt {
        public final String recordId;
        public final String resourcesId;
        public final List<String> names;
        public final String userId;

        Receipt(String recordId, String resourcesId, List<String> names, String userId) {
            this.recordId = recordId;
            this.resourcesId = resourcesId;
            this.names = names;
            this.userId = userId;
        }
    }

    /** One UDP GPS report: 6-digit length, then 02|mobile|lon|lat|alt|direction|speed|epochSec-28800|type. */
    public static final class GpsReport {
        public final String raw;
        public final boolean wellFormed;
        public String mobile;
        public double longitude, latitude, altitude;
        public String direction, speed;
        /** the reported time as sent (epoch seconds less 8 hours) */
        public long time;
        /** GPS, BD0 or BD1 */
        public String type;

        GpsReport(String raw) {
            this.raw = raw;
            boolean ok = false;
            try {
                int length = Integer.parseInt(raw.substring(0, 6));
                String body = raw.substring(6);
                String[] f = body.split("\\|", -1);
                if (body.length() == length && f.length == 9 && f[0].equals("02")) {
                    mobile = f[1];
                    longitude = Double.parseDouble(f[2]);
                    latitude = Double.parseDouble(f[3]);
                    altitude = Double.parseDouble(f[4]);
                    direction = f[5];
                    speed = f[6];
                    time = Long.parseLong(f[7]);
                    type = f[8];
                    ok = true;
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            wellFormed = ok;
        }
    }

    /** A named place, for turning coordinates into an address. */
    public static final class Place {
        public final String name;
        public final String address;
        public final double longitude;
        public final double latitude;

        Place(String name, String address, double longitude, double latitude) {
            this.name = name;
            this.address = address;
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    private int contactsVersion = 1;
    private String baseUrl = "";
    private File ftpRoot;

    private final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
    private final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, AuthCode> codes = new LinkedHashMap<String, AuthCode>();
    private final List<Sms> smsSent = new ArrayList<Sms>();
    private final Map<String, CustomGroup> customGroups = new LinkedHashMap<String, CustomGroup>();
    private final Map<String, TrialApplication> trials = new LinkedHashMap<String, TrialApplication>();
    private final Map<String, String> uploadTokens = new LinkedHashMap<String, String>();
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final List<Receipt> receipts = new ArrayList<Receipt>();
    private final List<GpsReport> gpsReports = new ArrayList<GpsReport>();
    private final List<Place> places = new ArrayList<Place>();

    public Store() {
        seed();
    }

    private void seed() {
        Org org = addOrg(ORG_ID, "华南外勤", "广州华南外勤服务有限公司");
        org.settings.put("contactsFlag", "1");
        // 外勤对讲 (intercom): the 通讯录 menu entry opens only with it
        org.settings.put("isPttFlag", "1");
        // 按线路签到 (line check-in): NFC巡查's tags are read only with it
        org.settings.put("cusVisitFlag", "1");
        addDept("1", "0", ORG_ID, "华南外勤", "公司");
        addDept("2", "1", ORG_ID, "销售部", "负责客户拜访与销售");
        addDept("3", "1", ORG_ID, "技术部", "负责安装与维护");
        addDept("4", "1", ORG_ID, "行政部", "负责行政与人事");
        User u = addUser("101", ORG_ID, "2", "张伟", "zhangwei", MANAGER_MOBILE);
        u.headManager = true;
        u.deptManager = true;
        u.email = "zhangwei@huanan.example";
        u.imsi = "460001234560001";
        u = addUser("102", ORG_ID, "2", "李娜", "lina", SALES_MOBILE);
        u.imsi = "460001234560002";
        u = addUser("103", ORG_ID, "2", "王强", "wangqiang", SALES2_MOBILE);
        u.imsi = "460001234560003";
        u = addUser("104", ORG_ID, "3", "刘洋", "liuyang", TECH_MANAGER_MOBILE);
        u.deptManager = true;
        u.imsi = "460001234560004";
        u = addUser("105", ORG_ID, "3", "陈静", "chenjing", TECH_MOBILE);
        u.imsi = "460001234560005";
        u = addUser("106", ORG_ID, "4", "赵敏", "zhaomin", OPERATOR_MOBILE);
        u.deptManager = true;
        u.operator = true;
        u.imsi = "460001234560006";

        putFile("splash/background.png", png(64, 96, 0x1565C0), "image/png", null);
        putFile("splash/logo_background.png", png(48, 48, 0xFFFFFF), "image/png", null);
        putFile("splash/logo_language.png", png(96, 24, 0xFF8F00), "image/png", null);
        putFile("splash/wqzs_background.png", png(96, 24, 0x2E7D32), "image/png", null);
        org.splashVersion = "1";
        org.splashBackground = "splash/background.png";
        org.splashLogo = "splash/logo_background.png";
        org.splashLogoName = "splash/logo_language.png";
        org.splashName = "splash/wqzs_background.png";
        putFile("banner/1.png", png(120, 48, 0x00897B), "image/png", null);
        org.bannerKeys.add("banner/1.png");

        Org trial = addOrg("2", "体验企业", "外勤助手体验企业");
        trial.trial = true;
        trial.settings.put("contactsFlag", "1");
        addDept("5", "0", "2", "体验企业", "体验");
        u = addUser("201", "2", "5", "体验用户", "tiyanyonghu", TRIAL_MOBILE);
        u.username = TRIAL_ACCOUNT;
        u.password = TRIAL_PASSWORD;

        places.add(new Place("公司总部", "广东省广州市天河区体育西路100号", 113.3245, 23.1374));
        places.add(new Place("天河仓库", "广东省广州市天河区中山大道西200号", 113.3502, 23.1249));
        places.add(new Place("越秀门店", "广东省广州市越秀区北京路50号", 113.2705, 23.1252));
        places.add(new Place("番禺网点", "广东省广州市番禺区市桥街道光明北路8号", 113.3649, 22.9375));
    }

    // ---- ids and text

    /** A fresh id, as text. */
    public synchronized String nextId() {
        return Long.toString(++nextId);
    }

    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
        return f.format(new Date());
    }

    /** now() to the minute ("yyyy-MM-dd HH:mm"). */
    public static String minute() {
        return now().substring(0, 16);
    }

    /** offset/max paging of a list (offset past the end gives an empty page; max <= 0 gives the rest). */
    public static <T> List<T> page(List<T> list, int offset, int max) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = max <= 0 ? list.size() : Math.min(list.size(), from + max);
        return new ArrayList<T>(list.subList(from, to));
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** "http://127.0.0.1:PORT" once the server runs. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    // ---- company

    public synchronized Org addOrg(String id, String name, String fullName) {
        Org org = new Org(id, name, fullName);
        orgs.put(id, org);
        return org;
    }

    public synchronized Org org(String id) {
        return orgs.get(id);
    }

    public synchronized Dept addDept(String id, String parentId, String orgId, String name, String description) {
        Dept d = new Dept(id, parentId, orgId, name, description);
        depts.put(id, d);
        contactsVersion++;
        return d;
    }

    public synchronized Dept dept(String id) {
        return id == null ? null : depts.get(id);
    }

    /** The departments of an org, parents before children as added. */
    public synchronized List<Dept> depts(String orgId) {
        List<Dept> list = new ArrayList<Dept>();
        for (Dept d : depts.values()) {
            if (d.orgId.equals(orgId)) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized User addUser(String id, String orgId, String deptId, String realName, String pinyin, String mobile) {
        User u = new User(id, orgId, deptId, realName, pinyin, mobile);
        users.put(id, u);
        contactsVersion++;
        return u;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByAccount(String username) {
        for (User u : users.values()) {
            if (u.username != null && u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByImsi(String imsi) {
        for (User u : users.values()) {
            if (u.imsi != null && u.imsi.equals(imsi)) {
                return u;
            }
        }
        return null;
    }

    /** Everyone in the user's org (the user included). */
    public synchronized List<User> colleagues(User user) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.orgId.equals(user.orgId)) {
                list.add(u);
            }
        }
        return list;
    }

    /** The managers a user reports to: the department's manager(s), else the company's head. */
    public synchronized List<User> managersOf(User user) {
        List<User> list = new ArrayList<User>();
        for (User u : colleagues(user)) {
            if (u != user && u.deptManager && u.deptId != null && u.deptId.equals(user.deptId)) {
                list.add(u);
            }
        }
        if (list.isEmpty()) {
            for (User u : colleagues(user)) {
                if (u != user && u.headManager) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    /** The login flag: the user's own setting, else the org's, else defaultValue. */
    public synchronized Object setting(User user, String name, Object defaultValue) {
        if (user.settings.containsKey(name)) {
            return user.settings.get(name);
        }
        Org org = orgs.get(user.orgId);
        if (org != null && org.settings.containsKey(name)) {
            return org.settings.get(name);
        }
        return defaultValue;
    }

    /** The contacts version (LoginParamsDto.versions.contacts): changes with people, departments, custom groups. */
    public synchronized String contactsVersion() {
        return Integer.toString(contactsVersion);
    }

    public synchronized void contactsChanged() {
        contactsVersion++;
    }

    // ---- sessions

    public synchronized Session openSession(User user) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        Session s = new Session(sb.toString(), user.id);
        sessions.put(s.id, s);
        return s;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    /** The user's sessions, oldest first. */
    public synchronized List<Session> sessionsOf(String userId) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.userId.equals(userId)) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- SMS codes

    /** Issues a new 6-digit code for the mobile (replacing any earlier one) and "sends" it. */
    public synchronized String issueCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new AuthCode(code, purpose));
        smsSent.add(new Sms(mobile, "您的验证码是" + code + "，10分钟内有效，请勿告诉他人。", code));
        return code;
    }

    /** The code the mobile holds now, as the user reads it from the SMS; null when none. */
    public synchronized String issuedCode(String mobile) {
        AuthCode c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /**
     * Checks and uses up the mobile's code: 5003 when none was issued or it differs, 2004 when it
     * has expired (a used or expired code is gone).
     */
    public synchronized void useCode(String mobile, String code) {
        AuthCode c = codes.get(mobile);
        if (c == null || code == null || !c.code.equals(code.trim())) {
            throw new Refused(5003, "短信验证码错误，请重新输入");
        }
        if (System.currentTimeMillis() - c.issued > CODE_LIFETIME_MS) {
            codes.remove(mobile);
            throw new Refused(2004, "短信验证码超时");
        }
        codes.remove(mobile);
    }

    public synchronized void sendSms(String mobile, String text) {
        smsSent.add(new Sms(mobile, text, null));
    }

    /** The last SMS sent to the mobile, or null. */
    public synchronized Sms lastSms(String mobile) {
        for (int i = smsSent.size() - 1; i >= 0; i--) {
            if (smsSent.get(i).mobile.equals(mobile)) {
                return smsSent.get(i);
            }
        }
        return null;
    }

    public synchronized List<Sms> smsSent() {
        return new ArrayList<Sms>(smsSent);
    }

    // ---- contacts: custom groups

    public synchronized CustomGroup saveCustomGroup(User owner, String id, String name, String groupUserString) {
        CustomGroup g = id == null ? null : customGroups.get(id);
        if (g == null || !g.ownerId.equals(owner.id)) {
            g = new CustomGroup(nextId(), owner.id);
            customGroups.put(g.id, g);
        }
        g.name = name;
        g.groupUserString = groupUserString;
        g.updateTime = now();
        contactsVersion++;
        return g;
    }

    public synchronized boolean deleteCustomGroup(User owner, String id) {
        CustomGroup g = customGroups.get(id);
        if (g == null || !g.ownerId.equals(owner.id)) {
            return false;
        }
        customGroups.remove(id);
        contactsVersion++;
        return true;
    }

    public synchronized List<CustomGroup> customGroups(User owner) {
        List<CustomGroup> list = new ArrayList<CustomGroup>();
        for (CustomGroup g : customGroups.values()) {
            if (g.ownerId.equals(owner.id)) {
                list.add(g);
            }
        }
        return list;
    }

    // ---- trial applications

    public synchronized TrialApplication trialApplication(String mobile) {
        return trials.get(mobile);
    }

    public synchronized TrialApplication applyForTrial(String mobile) {
        TrialApplication t = new TrialApplication(mobile);
        trials.put(mobile, t);
        return t;
    }

    // ---- uploads

    /** A Qiniu-style upload token (access key : sign : policy) good for an hour. */
    public synchronized String issueUploadToken(User user) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = Codec.base64Url(("{\"scope\":\"standin\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        byte[] sign = new byte[15];
        random.nextBytes(sign);
        String token = "standin:" + Codec.base64Url(sign) + ":" + policy;
        uploadTokens.put(token, user == null ? "" : user.id);
        return token;
    }

    /** The user a token was issued to ("" for none); null when the token was not issued here. */
    public synchronized String uploadTokenUser(String token) {
        return token == null ? null : uploadTokens.get(token);
    }

    public synchronized StoredFile putFile(String key, byte[] data, String contentType, String userId) {
        StoredFile f = new StoredFile(key, data, contentType, etag(data), userId);
        files.put(key, f);
        return f;
    }

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<StoredFile>(files.values());
    }

    /** Where the app downloads a stored file: the key percent-encoded (UTF-8), its slashes kept. */
    public synchronized String fileUrl(String key) {
        try {
            return baseUrl + "/file/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Receipt addReceipt(String recordId, String resourcesId, List<String> names, String userId) {
        Receipt r = new Receipt(recordId, resourcesId, Collections.unmodifiableList(new ArrayList<String>(names)), userId);
        receipts.add(r);
        return r;
    }

    public synchronized List<Receipt> receipts() {
        return new ArrayList<Receipt>(receipts);
    }

    /** The stored files receipted for a record (resourcesId as the app sends it, e.g. "3" for attendance). */
    public synchronized List<StoredFile> filesOf(String resourcesId, String recordId) {
        List<StoredFile> list = new ArrayList<StoredFile>();
        for (Receipt r : receipts) {
            if (r.recordId.equals(recordId) && (resourcesId == null || resourcesId.equals(r.resourcesId))) {
                for (String name : r.names) {
                    StoredFile f = files.get(name);
                    if (f != null && !list.contains(f)) {
                        list.add(f);
                    }
                }
            }
        }
        return list;
    }

    synchronized void setFtpRoot(File root) {
        this.ftpRoot = root;
    }

    /** The FTP server's folder: files the app puts by FTP land under it by their remote path. */
    public synchronized File ftpRoot() {
        return ftpRoot;
    }

    /** A file put by FTP ("/a/b/name.jpg"); null when absent. */
    public synchronized File ftpFile(String remotePath) {
        if (ftpRoot == null) {
            return null;
        }
        File f = new File(ftpRoot, remotePath.startsWith("/") ? remotePath.substring(1) : remotePath);
        return f.isFile() ? f : null;
    }

    // ---- GPS reports

    public synchronized GpsReport addGps(String raw) {
        GpsReport r = new GpsReport(raw);
        gpsReports.add(r);
        return r;
    }

    public synchronized List<GpsReport> gpsReports() {
        return new ArrayList<GpsReport>(gpsReports);
    }

    // ---- places

    public synchronized Place addPlace(String name, String address, double longitude, double latitude) {
        Place p = new Place(name, address, longitude, latitude);
        places.add(p);
        return p;
    }

    public synchronized List<Place> places() {
        return new ArrayList<Place>(places);
    }

    /** The nearest known place within 3 km, else null. */
    public synchronized Place nearestPlace(double longitude, double latitude) {
        Place best = null;
        double bestDistance = 3000;
        for (Place p : places) {
            double d = distance(longitude, latitude, p.longitude, p.latitude);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Metres between two points (haversine). */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- file helpers

    /** Qiniu's etag of a small file: URL-safe Base64 of 0x16 + SHA-1 (per 4 MB block, as Qiniu does). */
    public static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] out;
            if (data.length <= block) {
                byte[] d = sha1.digest(data);
                out = new byte[d.length + 1];
                out[0] = 0x16;
                System.arraycopy(d, 0, out, 1, d.length);
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < data.length; i += block) {
                    sha1.reset();
                    sha1.update(data, i, Math.min(block, data.length - i));
                    all.write(sha1.digest());
                }
                byte[] d = MessageDigest.getInstance("SHA-1").digest(all.toByteArray());
                out = new byte[d.length + 1];
                out[0] = (byte) 0x96;
                System.arraycopy(d, 0, out, 1, d.length);
            }
            return Codec.base64Url(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour PNG (rgb 0xRRGGBB). */
    public static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
