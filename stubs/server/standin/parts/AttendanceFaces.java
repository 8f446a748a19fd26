/*
 * Registers menu entries and request handlers with a StandInServer, then answers attendance and
 * location requests from in-memory lists of zones, punches and uploaded positions. A punch is
 * matched to the nearest zone of the caller's organisation whose radius contains its point. It is
 * refused when no photos are announced and photoFlag requires them. When photos are announced, it
 * gets generated file keys and an upload token. Day and month views select punches by the date
 * prefix of their server time, and they treat Saturdays and Sundays as rest days. Position views
 * merge a user's punches, uploads and well-formed GPS reports with the same mobile number into one
 * list sorted by time string; each first passes subordinate, which limits callers to themselves,
 * the employees they manage, or anyone in the company for its head. register must run before
 * addPosition or any track query, since both read the server it stores.
 */
package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;

/**
 * Attendance and location: the attendance zones (6010200), the punch (6010100) with its photos
 * (receipted under resourcesId "3"), a day's punches (6010300), the month calendar (6010400); the
 * position upload (2030100) and its list (priv/location/list); a subordinate's last position
 * (2030300), real-time position (0020300) and day track (2050600). Coordinates are kept as the app
 * sends them (GPS); the app converts to Baidu's for the map.
 */
public class AttendanceFaces implements Faces {

    /** An attendance zone of a company: GPS centre and radius in metres. */
    public static final class Zone {
        public final int id;
        public final String orgId;
        public String name;
        public double longitude, latitude;
        public int range;
        public String nfcCardFlag = "0";
        public String nfcCardId = "";
        public String nfcCardAdress = "";

        Zone(int id, String orgId, String name, double longitude, double latitude, int range) {
            this.id = id;
            this.orgId = orgId;
            this.name = name;
            this.longitude = longitude;
            this.latitude = latitude;
            this.range = range;
        }
    }

    /** One clock-in. */
    public static final class Punch {
        public final String id;
        public final String userId;
        /** 1 日常考勤, 2 出差签到, 3 外勤签到 */
        public int attType;
        public double longitude, latitude;
        public String address, rem, mobileTime;
        /** server time, "yyyy-MM-dd HH:mm:ss" */
        public String time;
        public int photoNumber;
        /** "1" for a punch by NFC card, else "0" */
        public String nfcCardFlag;
        /** the zone the position lies in (nearest), null when none */
        public Zone zone;
        /** the file keys handed out for the photos */
        public final List<String> names = new ArrayList<String>();

        Punch(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    /** One position the app uploaded (我的位置). */
    public static final class Position {
        public final String id;
        public final String userId;
        public double longitude, latitude;
        public String address, time;
        public int locationMode;

        Position(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    public static final String ACTION = "cn.mellerex.attendance";
    public static final String MY_POSITION_ACTION = "cn.mellerex.modularlocation";
    public static final String EMP_LOCATION_ACTION = "cn.mellerex.emplocation";
    public static final String TRACING_ACTION = "cn.mellerex.eagleeye";

    private static final String WEEK = "日一二三四五六";

    /** 1: a photo is required; 2: a punch outside every zone needs a photo; 0: photos optional. */
    public int photoFlag = 0;
    public final List<Zone> zones = new ArrayList<Zone>();
    public final List<Punch> punches = new ArrayList<Punch>();
    public final List<Position> positions = new ArrayList<Position>();

    private StandInServer server;

    public AttendanceFaces() {
        zones.add(new Zone(1, Store.ORG_ID, "公司总部", 113.3245, 23.1374, 300));
        zones.add(new Zone(2, Store.ORG_ID, "天河仓库", 113.3502, 23.1249, 200));
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.menu().add("7", "考勤定位", "701", "考勤打卡", "menu_attendance", ACTION);
        server.menu().add("7", "考勤定位", "702", "我的位置", "menu_mylocation", MY_POSITION_ACTION);
        server.menu().add("7", "考勤定位", "703", "员工位置", "menu_emplocation", EMP_LOCATION_ACTION);
        server.menu().add("7", "考勤定位", "704", "鹰眼轨迹", "menu_eagleeye", TRACING_ACTION);
        server.router().action("6010200", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(zoneList(call.user()));
            }
        });
        server.router().action("6010100", new Face() {
            @Override
            public Reply handle(Call call) {
                return punch(call);
            }
        });
        server.router().action("6010300", new Face() {
            @Override
            public Reply handle(Call call) {
                return day(call);
            }
        });
        server.router().action("6010400", new Face() {
            @Override
            public Reply handle(Call call) {
                return month(call);
            }
        });
        server.router().action("2030100", new Face() {
            @Override
            public Reply handle(Call call) {
                return uploadPosition(call);
            }
        });
        server.router().json("/priv/location/list", new Face() {
            @Override
            public Reply handle(Call call) {
                return positionList(call);
            }
        });
        server.router().action("2030300", new Face() {
            @Override
            public Reply handle(Call call) {
                JsonObject last = lastPosition(subordinate(call));
                if (last == null) {
                    throw new Refused(4004, "没有最近一次位置");
                }
                return Reply.ok(last);
            }
        });
        server.router().action("0020300", new Face() {
            @Override
            public Reply handle(Call call) {
                return realTime(call);
            }
        });
        server.router().action("2050600", new Face() {
            @Override
            public Reply handle(Call call) {
                return track(call);
            }
        });
    }

    // ---- attendance

    private JsonObject zoneList(Store.User user) {
        JsonArray list = new JsonArray();
        for (Zone z : zones) {
            if (z.orgId.equals(user.orgId)) {
                list.add(zoneJson(z));
            }
        }
        return Json.obj("attType", 1, "photoFlag", photoFlag, "zone", list);
    }

    private static JsonObject zoneJson(Zone z) {
        return Json.obj("zoneId", z.id, "zoneName", z.name, "zoneLongitude", Double.toString(z.longitude),
                "zoneLatitude", Double.toString(z.latitude), "zoneRange", Integer.toString(z.range),
                "nfcCardFlag", z.nfcCardFlag, "nfcCardId", z.nfcCardId, "nfcCardAdress", z.nfcCardAdress);
    }

    /** The zone containing the point, the nearest when several do; null when none. */
    public Zone zoneOf(String orgId, double longitude, double latitude) {
        Zone found = null;
        double best = Double.MAX_VALUE;
        for (Zone z : zones) {
            double d = Store.distance(longitude, latitude, z.longitude, z.latitude);
            if (z.orgId.equals(orgId) && d <= z.range && d < best) {
                best = d;
                found = z;
            }
        }
        return found;
    }

    private Reply punch(Call call) {
        Store store = call.store();
        Store.User user = call.user();
        int attType = call.intParam("attType", 0);
        if (attType < 1 || attType > 3) {
            throw Refused.parameter("attType");
        }
        Punch p = new Punch(store.nextId(), user.id);
        p.attType = attType;
        p.longitude = number(call, "longitude");
        p.latitude = number(call, "latitude");
        p.address = call.param("address", "");
        p.rem = call.param("rem", "");
        p.mobileTime = call.param("mobileTime", "");
        p.photoNumber = call.intParam("photoNumber", 0);
        p.nfcCardFlag = call.param("nfcCardFlag", "0");
        p.time = Store.now();
        p.zone = zoneOf(user.orgId, p.longitude, p.latitude);
        if (p.photoNumber == 0 && (photoFlag == 1 || photoFlag == 2 && attType == 1 && p.zone == null)) {
            throw new Refused(5001, "请拍照后再打卡");
        }
        JsonObject result = Json.obj("id", p.id, "user_name", user.realName, "create_date", p.time);
        if (p.photoNumber > 0) {
            JsonArray names = new JsonArray();
            for (int i = 0; i < p.photoNumber; i++) {
                String name = "attendance/" + p.id + "_" + (i + 1) + ".jpg";
                p.names.add(name);
                names.add(name);
            }
            result.addProperty("token", store.issueUploadToken(user));
            result.add("names", names);
        }
        punches.add(p);
        return Reply.ok(result);
    }

    public List<Punch> punchesOn(String userId, String date) {
        List<Punch> list = new ArrayList<Punch>();
        for (Punch p : punches) {
            if (p.userId.equals(userId) && p.time.startsWith(date)) {
                list.add(p);
            }
        }
        return list;
    }

    /** AttDetailDto of one day: its punches (oldest first), the schedule, rest-day info. */
    private Reply day(Call call) {
        String date = call.need("date");
        Calendar c = parse(date, "yyyy-MM-dd", "date");
        boolean rest = isRestDay(c);
        JsonArray list = new JsonArray();
        for (Punch p : punchesOn(call.user().id, date)) {
            JsonArray photos = new JsonArray();
            for (Store.StoredFile f : call.store().filesOf("3", p.id)) {
                String url = call.store().fileUrl(f.key);
                String name = f.key.substring(f.key.lastIndexOf('/') + 1);
                photos.add(Json.obj("id", name, "imgName", name, "picType", "jpg", "fileName", url,
                        "thumbnailFileName", url, "imgMidSrc", url, "imgDesc", "", "remark1", ""));
            }
            list.add(Json.obj("id", p.id, "attType", Integer.toString(p.attType), "attWeek", week(c), "attDate", date,
                    "attTime", p.time, "rem", p.rem, "address", p.address, "day", Integer.toString(c.get(Calendar.DAY_OF_MONTH)),
                    "dayInfo", rest ? "休息日" : "工作日", "nfcCardFlag", p.nfcCardFlag, "longitude", Double.toString(p.longitude),
                    "latitude", Double.toString(p.latitude), "photoNumber", photos.size(), "photos", photos,
                    "zone", p.zone == null ? null : zoneJson(p.zone)));
        }
        JsonArray times = new JsonArray();
        if (!rest) {
            times.add(Json.obj("startType", 1, "endType", 1, "startTime", "09:00", "endTime", "18:00"));
        }
        return Reply.ok(Json.obj("attInfoList", list, "calendarTimes", times, "day", rest ? 1 : 0,
                "dayInfo", rest ? "休息日" : ""));
    }

    /**
     * The month's calendar, one entry a day: calendarRem 班 (work day), 休 (rest day), 外 (外勤签到),
     * 差 (出差签到); day 1 marks a day with punches.
     */
    private Reply month(Call call) {
        String month = call.need("month");
        Calendar c = parse(month + "-01", "yyyy-MM-dd", "month");
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonArray list = new JsonArray();
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            List<Punch> on = punchesOn(call.user().id, day.format(c.getTime()));
            String rem = isRestDay(c) ? "休" : "班";
            for (Punch p : on) {
                if (p.attType == 3) {
                    rem = "外";
                } else if (p.attType == 2 && !rem.equals("外")) {
                    rem = "差";
                }
            }
            list.add(Json.obj("calendarId", key.format(c.getTime()), "calendarDate", d, "day", on.isEmpty() ? 0 : 1,
                    "calendarWeek", week(c), "calendarRem", rem));
        }
        return Reply.ok(Json.obj("attCalendarList", list));
    }

    private static boolean isRestDay(Calendar c) {
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SATURDAY || w == Calendar.SUNDAY;
    }

    private static String week(Calendar c) {
        return String.valueOf(WEEK.charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
    }

    // ---- positions

    private Reply uploadPosition(Call call) {
        Position p = new Position(call.store().nextId(), call.user().id);
        p.longitude = number(call, "longitude");
        p.latitude = number(call, "latitude");
        p.address = call.need("address");
        p.locationMode = call.intParam("locationMode", 0);
        p.time = Store.now();
        positions.add(p);
        return Reply.ok();
    }

    /** A position uploaded earlier (time "yyyy-MM-dd HH:mm:ss"). */
    public Position addPosition(Store.User user, double longitude, double latitude, String address, String time) {
        Position p = new Position(server.store().nextId(), user.id);
        p.longitude = longitude;
        p.latitude = latitude;
        p.address = address;
        p.time = time;
        positions.add(p);
        return p;
    }

    public List<Position> positionsOf(String userId) {
        List<Position> list = new ArrayList<Position>();
        for (Position p : positions) {
            if (p.userId.equals(userId)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user's uploads, newest first, max after lastId. */
    private Reply positionList(Call call) {
        List<Position> mine = positionsOf(call.user().id);
        Collections.reverse(mine);
        int from = 0;
        String lastId = call.param("lastId", "");
        for (int i = 0; i < mine.size() && !lastId.isEmpty(); i++) {
            if (mine.get(i).id.equals(lastId)) {
                from = i + 1;
            }
        }
        int max = call.intParam("max", 5);
        JsonArray list = new JsonArray();
        for (Position p : Store.page(mine, from, max)) {
            list.add(Json.obj("id", p.id, "address", p.address, "uploadTime", p.time,
                    "longitude", Double.toString(p.longitude), "latitude", Double.toString(p.latitude)));
        }
        int pages = max <= 0 ? 1 : (mine.size() + max - 1) / max;
        return Reply.ok(Json.obj("totalPn", Integer.toString(pages), "locationInfos", list));
    }

    /** The employee asked about: one of the caller's subordinates (everyone for the company's head), or the caller. */
    private Store.User subordinate(Call call) {
        Store.User u = call.store().user(call.need("userId"));
        if (u == null || !u.orgId.equals(call.user().orgId)) {
            throw new Refused(2001, "用户不存在");
        }
        if (u != call.user() && !call.user().headManager && !call.store().managersOf(u).contains(call.user())) {
            throw new Refused(5006, "没有查看该员工位置的权限");
        }
        return u;
    }

    /** Every known position of a user, oldest first: punches and uploads (type 1), GPS reports (type 2). */
    private List<JsonObject> track(Store.User user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Punch p : punches) {
            if (p.userId.equals(user.id)) {
                list.add(point("考勤打卡", p.longitude, p.latitude, p.address, p.time, user, 1));
            }
        }
        for (Position p : positionsOf(user.id)) {
            list.add(point("位置上报", p.longitude, p.latitude, p.address, p.time, user, 1));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8:00"));
        for (Store.GpsReport r : server.store().gpsReports()) {
            if (r.wellFormed && user.mobile.equals(r.mobile)) {
                String time = f.format(new Date((r.time + 28800) * 1000L));
                list.add(point("", r.longitude, r.latitude,
                        CommonFaces.address(server.store(), r.longitude, r.latitude), time, user, 2));
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("uploadTime").getAsString().compareTo(b.get("uploadTime").getAsString());
            }
        });
        return list;
    }

    private static JsonObject point(String business, double longitude, double latitude, String address, String time,
            Store.User user, int type) {
        return Json.obj("bussinessType", business, "longitude", Double.toString(longitude),
                "latitude", Double.toString(latitude), "address", address, "uploadTime", time,
                "mobile", user.mobile, "locationBusiType", type);
    }

    private JsonObject lastPosition(Store.User user) {
        List<JsonObject> all = track(user);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The employee's position now: the last one known, answered with errorStr when there is none. */
    private Reply realTime(Call call) {
        JsonObject last = lastPosition(subordinate(call));
        if (last == null) {
            return Reply.ok(Json.obj("errorStr", "该员工暂无位置信息，请稍候重试"));
        }
        return Reply.ok(Json.obj("longitude", last.get("longitude"), "latitude", last.get("latitude"),
                "address", last.get("address"), "uploadTime", last.get("uploadTime")));
    }

    private Reply track(Call call) {
        Store.User user = subordinate(call);
        String begin = call.need("beginDate");
        String end = call.need("endDate");
        parse(begin, "yyyy-MM-dd HH:mm:ss", "beginDate");
        parse(end, "yyyy-MM-dd HH:mm:ss", "endDate");
        JsonArray list = new JsonArray();
        for (JsonObject p : track(user)) {
            String t = p.get("uploadTime").getAsString();
            if (t.compareTo(begin) >= 0 && t.compareTo(end) <= 0) {
                list.add(p);
            }
        }
        return Reply.ok(Json.obj("locationList", list));
    }

    // ---- helpers

    private static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.need(name).trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }

    private static Calendar parse(String text, String pattern, String name) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(text));
        } catch (ParseException e) {
            throw Refused.parameter(name);
        }
        return c;
    }
}
