package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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
 * The shared library's calls every part relies on: contacts (CT-GET, custom groups), the
 * coordinate lookups of the location API, the upload token and the upload receipt.
 */
public class CommonFaces implements Faces {

    @Override
    public void register(StandInServer server) {
        server.router().action("2010100", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(contacts(call.store(), call.user()));
            }
        });
        server.router().action("2010200", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveCustomGroup(call);
            }
        });
        server.router().action("2010300", new Face() {
            @Override
            public Reply handle(Call call) {
                if (!call.store().deleteCustomGroup(call.user(), call.need("contactGroupId"))) {
                    throw new Refused(4002, "数据删除失败");
                }
                return Reply.ok();
            }
        });
        server.router().openAction("0020100", new Face() {
            @Override
            public Reply handle(Call call) {
                double[] wgs = bd09ToWgs84(number(call, "longitude"), number(call, "latitude"));
                return Reply.ok(Json.obj("longitude", String.format("%.6f", wgs[0]), "latitude", String.format("%.6f", wgs[1])));
            }
        });
        server.router().openAction("0020200", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("address", address(call.store(), number(call, "longitude"), number(call, "latitude"))));
            }
        });
        server.router().action("2019800", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("token", call.store().issueUploadToken(call.user())));
            }
        });
        server.router().openJson("/video/getVideoToken", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("token", call.store().issueUploadToken(call.user())));
            }
        });
        server.router().action("2019900", new Face() {
            @Override
            public Reply handle(Call call) {
                return receipt(call);
            }
        });
    }

    /** ContactDto: groupList, userList, customGroupList of the user's company. */
    static JsonObject contacts(Store store, Store.User user) {
        List<Store.User> people = store.colleagues(user);
        List<Store.Dept> depts = store.depts(user.orgId);
        JsonArray groupList = new JsonArray();
        for (Store.Dept d : depts) {
            int count = 0;
            for (Store.User u : people) {
                if (d.id.equals(u.deptId)) {
                    count++;
                }
            }
            boolean children = false;
            for (Store.Dept c : depts) {
                if (d.id.equals(c.parentId)) {
                    children = true;
                }
            }
            groupList.add(Json.obj("id", d.id, "parentId", d.parentId, "name", d.name, "description", d.description,
                    "userCount", String.valueOf(count), "haveChildren", children ? "1" : "0"));
        }
        JsonArray userList = new JsonArray();
        for (Store.User u : people) {
            Store.Dept d = store.dept(u.deptId);
            userList.add(Json.obj("id", u.id, "userRealName", u.realName, "username", u.username,
                    "orgGroupId", u.deptId, "orgGroupName", d == null ? "" : d.name, "mobile", u.mobile,
                    "imsi", u.imsi == null ? "" : u.imsi, "pinyinFullName", u.pinyin == null ? "" : u.pinyin,
                    "email", u.email == null ? "" : u.email, "headManager", u.headManager ? 1 : 0,
                    "departmentManager", u.deptManager ? "true" : "false"));
        }
        JsonArray customGroupList = new JsonArray();
        for (Store.CustomGroup g : store.customGroups(user)) {
            customGroupList.add(Json.obj("id", g.id, "name", g.name, "groupUserString", g.groupUserString, "updateTime", g.updateTime));
        }
        return Json.obj("groupList", groupList, "userList", userList, "customGroupList", customGroupList);
    }

    /** contactGroup: the JSON of ContactCustomGroupDto (id 0 for a new group). */
    private static Reply saveCustomGroup(Call call) {
        JsonElement e = call.jsonParam("contactGroup");
        if (e == null || !e.isJsonObject()) {
            throw Refused.parameter("contactGroup");
        }
        JsonObject group = e.getAsJsonObject();
        String name = Json.string(group, "name");
        if (name == null || name.trim().isEmpty()) {
            throw Refused.parameter("name");
        }
        String members = Json.string(group, "groupUserString");
        List<String> ids = new ArrayList<String>();
        if (members != null) {
            for (String id : members.split(",")) {
                String trimmed = id.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                Store.User u = call.store().user(trimmed);
                if (u == null || !u.orgId.equals(call.user().orgId)) {
                    throw Refused.parameter("groupUserString " + trimmed);
                }
                ids.add(trimmed);
            }
        }
        String id = Json.string(group, "id");
        if (id != null && id.endsWith(".0")) {
            id = id.substring(0, id.length() - 2);
        }
        Store.CustomGroup saved = call.store().saveCustomGroup(call.user(), "0".equals(id) ? null : id, name.trim(), join(ids));
        return Reply.ok(Json.obj("contactGroupId", saved.id));
    }

    /** ticket: the uploaded names joined by '|', each already stored by the upload. */
    private static Reply receipt(Call call) {
        String ticket = call.need("ticket");
        String recordId = call.need("recordId");
        String resourcesId = call.param("resourcesId", "");
        List<String> names = new ArrayList<String>();
        for (String name : ticket.split("\\|")) {
            if (!name.trim().isEmpty()) {
                if (call.store().file(name.trim()) == null) {
                    throw new Refused(4001, "文件未上传: " + name.trim());
                }
                names.add(name.trim());
            }
        }
        call.store().addReceipt(recordId, resourcesId, names, call.user().id);
        return Reply.ok(Json.obj("recordId", recordId, "count", String.valueOf(names.size())));
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private static double number(Call call, String name) {
        String v = call.need(name);
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }

    /** The nearest known place's address (within 3 km), else the coordinates in words. */
    static String address(Store store, double longitude, double latitude) {
        Store.Place place = store.nearestPlace(longitude, latitude);
        if (place == null) {
            return String.format("东经%.4f度，北纬%.4f度附近", longitude, latitude);
        }
        double d = Store.distance(longitude, latitude, place.longitude, place.latitude);
        return d <= 100 ? place.address : place.address + "附近" + Math.round(d) + "米";
    }

    // ---- Baidu (bd09ll) to GPS (wgs84)

    /** Baidu bd09ll to GPS wgs84 (what 0020100 answers). */
    public static double[] bd09ToWgs84(double lng, double lat) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        double wLng = gcjLng;
        double wLat = gcjLat;
        for (int i = 0; i < 5; i++) {
            double[] g = wgs84ToGcj02(wLng, wLat);
            wLng += gcjLng - g[0];
            wLat += gcjLat - g[1];
        }
        return new double[] {wLng, wLat};
    }

    /** GPS wgs84 to Baidu bd09ll (for tests that give the app a Baidu position of a known place). */
    public static double[] bd09FromWgs84(double lng, double lat) {
        double[] g = wgs84ToGcj02(lng, lat);
        double z = Math.sqrt(g[0] * g[0] + g[1] * g[1]) + 0.00002 * Math.sin(g[1] * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(g[1], g[0]) + 0.000003 * Math.cos(g[0] * Math.PI * 3000.0 / 180.0);
        return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    static double[] wgs84ToGcj02(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lng, lat};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lng + dLng, lat + dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
