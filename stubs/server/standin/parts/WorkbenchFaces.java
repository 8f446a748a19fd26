package standin.parts;

import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;
import standin.Xml;

/**
 * Workbench and updaters: the app's version (fetchVersionInfo) and its APK, the change log
 * (0010600), the week's attendance times (6012800), the push device token (0010301), nearby
 * places and customers (PerimeterActivity), the server's fix and Baidu-to-GPS conversion
 * (BaiduMyLocation), the drawer's feedback (RebackActivity).
 */
public class WorkbenchFaces implements Faces {

    /** The app's soft id (InitEvn.EVN_SOFT_ID of the default channel). */
    public static final String SOFT_ID = "AppWorkAssist";
    public static final String APK_PATH = "/download/";

    /** The newest version on the server; the app is versionCode 1, so "1" means no update. */
    public String versionCode = "1";
    public String versionName = "1.0";
    /** "1": the update is forced. */
    public String isUpgrade = "0";
    public String changeLog = "1.修复已知问题\n2.提升稳定性";
    public String changeDate = "2024-05-01 10:00:00";
    /** the APKs served under APK_PATH, by file name */
    public final Map<String, byte[]> apks = new LinkedHashMap<String, byte[]>();
    /** the push device token each user's phone reported (userId to token) */
    public final Map<String, String> deviceTokens = new LinkedHashMap<String, String>();
    /** the feedback sent from the drawer's 意见反馈, oldest first */
    public final List<Feedback> feedback = new ArrayList<Feedback>();

    /** One feedback: who sent it, its text and the contact given (may be empty). */
    public static final class Feedback {
        public final String userId, content, contact;

        Feedback(String userId, String content, String contact) {
            this.userId = userId;
            this.content = content;
            this.contact = contact;
        }
    }

    private StandInServer server;

    public WorkbenchFaces() {
        // Only the first two bytes match a zip file's "PK" signature. The rest is a fixed byte
        // pattern, so this body is not an APK that Android could install, unlike the real
        // download.
        byte[] apk = new byte[48 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        apk[0] = 'P';
        apk[1] = 'K';
        apks.put("AppWorkAssist.apk", apk);
    }

    /** The download URL of a served APK. */
    public String apkUrl(String name) {
        return server.store().baseUrl() + APK_PATH + name;
    }

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        server.router().openXml("/LecManager/brewMobile/fetchVersionInfo", new Face() {
            @Override
            public Reply handle(Call call) {
                return versionInfo(call);
            }
        });
        server.router().raw(APK_PATH, new Face() {
            @Override
            public Reply handle(Call call) {
                byte[] apk = apks.get(call.path().substring(APK_PATH.length()));
                if (apk == null) {
                    return Reply.http(404, "no such file");
                }
                return Reply.bytes(apk, "application/vnd.android.package-archive");
            }
        });
        server.router().openAction("0010600", new Face() {
            @Override
            public Reply handle(Call call) {
                if (!SOFT_ID.equals(call.need("softid"))) {
                    throw new Refused(5001, "软件不存在");
                }
                return Reply.ok(Json.obj("id", versionCode, "softId", SOFT_ID, "versionNo", versionName,
                        "changeLog", changeLog, "createDate", changeDate));
            }
        });
        server.router().action("6012800", new Face() {
            @Override
            public Reply handle(Call call) {
                return attendanceTimes(call);
            }
        });
        server.router().action("0010301", new Face() {
            @Override
            public Reply handle(Call call) {
                if (!"deviceToken".equals(call.param("operType"))) {
                    throw Refused.parameter("operType");
                }
                deviceTokens.put(call.user().id, call.need("deviceToken"));
                return Reply.ok();
            }
        });
        server.router().xml("/LecManager/brewMobile/uploadRequestionLog", new Face() {
            @Override
            public Reply handle(Call call) {
                feedback.add(new Feedback(call.user().id, call.need("content"), call.param("contact", "")));
                return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>success</result>");
            }
        });
        server.router().xml("/LecManager/brewMobile/getNearPoiList", new Face() {
            @Override
            public Reply handle(Call call) {
                return nearPlaces(call);
            }
        });
        server.router().xml("/LecManager/brewMobile/getNearCustomerList", new Face() {
            @Override
            public Reply handle(Call call) {
                return nearCustomers(call);
            }
        });
        server.router().xml("/LecManager/whSalesMobile/getLocation", new Face() {
            @Override
            public Reply handle(Call call) {
                return serverFix(call);
            }
        });
        server.router().xml("/LecManager/brewMobile/BD09LLToWGS84", new Face() {
            @Override
            public Reply handle(Call call) {
                double[] w = CommonFaces.bd09ToWgs84(number(call, "longitude"), number(call, "latitude"));
                return new Xml("xml").add("longitude", w[0]).add("latitude", w[1]).reply();
            }
        });
    }

    /** &lt;versionInfo&gt;{versionCode, versionName, downLoadUrl, isUpgrade} of the soft id asked for. */
    private Reply versionInfo(Call call) {
        if (!SOFT_ID.equals(call.need("softID"))) {
            return Reply.xmlError("软件不存在");
        }
        String url = apks.isEmpty() ? "" : apkUrl(apks.keySet().iterator().next());
        return new Xml("versionInfo").add("versionCode", versionCode).add("versionName", versionName)
                .add("downLoadUrl", url).add("isUpgrade", isUpgrade).reply();
    }

    /** The days start_date..end_date: work days 09:00-18:00 (begin and end asked), weekends 休. */
    private Reply attendanceTimes(Call call) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            c.setTime(day.parse(call.need("start_date")));
            end.setTime(day.parse(call.need("end_date")));
        } catch (java.text.ParseException e) {
            throw Refused.parameter("start_date");
        }
        JsonArray list = new JsonArray();
        for (int n = 0; !c.after(end) && n < 62; n++) {
            int w = c.get(Calendar.DAY_OF_WEEK);
            boolean rest = w == Calendar.SATURDAY || w == Calendar.SUNDAY;
            JsonArray times = new JsonArray();
            if (!rest) {
                times.add(Json.obj("attAsk", 3, "attBeginTime", "09:00", "attEndTime", "18:00"));
            }
            list.add(Json.obj("calendarDate", day.format(c.getTime()), "calendarWeek",
                    String.valueOf("日一二三四五六".charAt(w - 1)), "calendarRem", rest ? "休" : "班", "attTime", times));
            c.add(Calendar.DATE, 1);
        }
        return Reply.ok(Json.obj("attCalendarList", list));
    }

    /** The known places within the radius (metres; 3000 when not given), nearest first. */
    private Reply nearPlaces(Call call) {
        final double lng = number(call, "longitude");
        final double lat = number(call, "latitude");
        double radius = radius(call);
        List<Store.Place> near = new ArrayList<Store.Place>();
        for (Store.Place p : call.store().places()) {
            if (Store.distance(lng, lat, p.longitude, p.latitude) <= radius) {
                near.add(p);
            }
        }
        Collections.sort(near, new Comparator<Store.Place>() {
            @Override
            public int compare(Store.Place a, Store.Place b) {
                return Double.compare(Store.distance(lng, lat, a.longitude, a.latitude),
                        Store.distance(lng, lat, b.longitude, b.latitude));
            }
        });
        Xml xml = new Xml("List").add("recordTotal", near.size());
        for (Store.Place p : near) {
            xml.open("Poi").add("longitude", p.longitude).add("latitude", p.latitude).add("place", p.address).close();
        }
        return xml.reply();
    }

    /** The company's customers with a position within the radius, nearest first. */
    private Reply nearCustomers(Call call) {
        final double lng = number(call, "longitude");
        final double lat = number(call, "latitude");
        double radius = radius(call);
        Store.User user = call.user();
        List<CustomerFaces.Customer> near = new ArrayList<CustomerFaces.Customer>();
        for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
            if (c.orgId.equals(user.orgId) && position(c) != null
                    && Store.distance(lng, lat, position(c)[0], position(c)[1]) <= radius) {
                near.add(c);
            }
        }
        Collections.sort(near, new Comparator<CustomerFaces.Customer>() {
            @Override
            public int compare(CustomerFaces.Customer a, CustomerFaces.Customer b) {
                return Double.compare(Store.distance(lng, lat, position(a)[0], position(a)[1]),
                        Store.distance(lng, lat, position(b)[0], position(b)[1]));
            }
        });
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><List><recordTotal>")
                .append(near.size()).append("</recordTotal>");
        for (CustomerFaces.Customer c : near) {
            Store.User owner = c.creatorId == null ? null : call.store().user(c.creatorId);
            CustomerFaces.Contact contact = c.contacts.isEmpty() ? null : c.contacts.get(0);
            sb.append("<Customer id=\"").append(Xml.escape(c.id)).append("\">")
                    .append(element("cusName", c.name)).append(element("createDate", c.createDate))
                    .append(element("cusConnTel", contact == null ? "" : contact.phone))
                    .append("<Owner id=\"").append(owner == null ? "" : Xml.escape(owner.id)).append("\">")
                    .append(owner == null ? "" : Xml.escape(owner.realName)).append("</Owner>")
                    .append(element("hasData", "0")).append(element("isLabel", c.labelled ? "1" : "0"))
                    .append(element("cusAddress", c.cusAddress))
                    .append(element("contacterName", contact == null ? "" : contact.name))
                    .append(element("contacterTel", contact == null ? "" : contact.phone)).append("</Customer>");
        }
        return Reply.xml(sb.append("</List>").toString());
    }

    /** The position the user's phone last reported (GPS, or Baidu converted to GPS). */
    private Reply serverFix(Call call) {
        Store.User user = call.user();
        Store.GpsReport last = null;
        for (Store.GpsReport r : call.store().gpsReports()) {
            if (r.wellFormed && user.mobile.equals(r.mobile)) {
                last = r;
            }
        }
        if (last == null) {
            return Reply.xmlError("暂无该用户的位置信息");
        }
        double lng = last.longitude;
        double lat = last.latitude;
        if (last.type != null && last.type.startsWith("BD")) {
            double[] w = CommonFaces.bd09ToWgs84(lng, lat);
            lng = w[0];
            lat = w[1];
        }
        return new Xml("xml").add("longitude", lng).add("latitude", lat).add("altitude", last.altitude).reply();
    }

    private static double[] position(CustomerFaces.Customer c) {
        try {
            return new double[] {Double.parseDouble(c.longitude), Double.parseDouble(c.latitude)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + Xml.escape(text) + "</" + name + ">";
    }

    private static double radius(Call call) {
        String r = call.param("radius");
        if (r == null || r.trim().isEmpty()) {
            return 3000;
        }
        try {
            return Double.parseDouble(r.trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter("radius");
        }
    }

    private static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.need(name).trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }
}
