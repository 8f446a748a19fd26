package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
 * The shared library's calls every part relies on: contacts (the list, custom groups, the old
 * contact download), the coordinate lookups of the location API, the upload token and the upload
 * receipt, the notices that follow an FTP upload, photo and attachment deletion; and the answer a
 * module's form gives when files are to follow ({@link #formFiles}, {@link #formPhotoGroup}).
 */
public class CommonFaces implements Faces {

    /** The type of a notice of setFileUp (an attachment). */
    public static final String ATTACHMENT = "attachment";

    /** A notice that a file was put by FTP (getPicUp / getUploadReceipt / setFileUp); name: the file's name it gives. */
    public static final class FtpNotice {
        public final String recordId;
        public final String type;
        public final File file;
        public final String name;

        FtpNotice(String recordId, String type, File file, String name) {
            this.recordId = recordId;
            this.type = type;
            this.file = file;
            this.name = name;
        }
    }

    /** Who deletes the photos and attachments of a record kind, by businessType. */
    private final Map<String, Face> photoDeletions = new LinkedHashMap<String, Face>();
    private final Map<String, Face> attachmentDeletions = new LinkedHashMap<String, Face>();
    private final List<FtpNotice> ftpNotices = new ArrayList<FtpNotice>();

    @Override
    public void register(StandInServer server) {
        server.menu().add("11", "通讯", "1101", "通讯录", "contact_item_icon", "cn.mellerex.modularcontact");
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
        server.router().xml("/LecManager/whSalesMobile/addressListDownload", new Face() {
            @Override
            public Reply handle(Call call) {
                return oldContacts(call.store(), call.user());
            }
        });
        server.router().json("/priv/cost/delPhoto", new Face() {
            @Override
            public Reply handle(Call call) throws Exception {
                return delete(call, photoDeletions);
            }
        });
        server.router().json("/priv/cost/delAttach", new Face() {
            @Override
            public Reply handle(Call call) throws Exception {
                return delete(call, attachmentDeletions);
            }
        });
        server.router().openXml("/LecManager/whSalesMobile/getPicUp", new Face() {
            @Override
            public Reply handle(Call call) {
                return picUp(call, call.need("id"), call.param("typeid", ""), call.need("fileName"));
            }
        });
        server.router().xml("/LecManager/whAffairsMobile/setFileUp", new Face() {
            @Override
            public Reply handle(Call call) {
                String id = call.need("fileId"), name = call.need("fileName");
                return picUp(call, id, ATTACHMENT, id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            }
        });
        server.router().xml("/LecManager/whAffairsMobile/getUploadReceipt", new Face() {
            @Override
            public Reply handle(Call call) {
                return uploadReceipt(call);
            }
        });
    }

    /**
     * What a module's form answers when files follow: id, a fresh upload token,
     * names (one server name per photo, photos first) and attachments (one per given local file
     * name, keeping its extension). The app pairs the names with its files by position.
     */
    public static JsonObject formFiles(Call call, String recordId, int photos, List<String> attachmentFiles) {
        JsonArray names = new JsonArray();
        for (int i = 0; i < photos; i++) {
            names.add(serverName(call.store(), recordId, ".jpg"));
        }
        JsonArray attachments = new JsonArray();
        for (String file : attachmentFiles) {
            int dot = file.lastIndexOf('.');
            attachments.add(serverName(call.store(), recordId, dot < 0 ? "" : file.substring(dot)));
        }
        return Json.obj("id", recordId, "token", call.store().issueUploadToken(call.user()), "names", names,
                "attachments", attachments);
    }

    /** One entry of firePhotoList (CopyOfFormHttpUploadService2): a photo group's own record, token and names. */
    public static JsonObject formPhotoGroup(Call call, String groupRecordId, String photoType, int photos) {
        JsonArray names = new JsonArray();
        for (int i = 0; i < photos; i++) {
            names.add(serverName(call.store(), groupRecordId, ".jpg"));
        }
        return Json.obj("id", groupRecordId, "token", call.store().issueUploadToken(call.user()), "names", names,
                "photoType", photoType);
    }

    private static String serverName(Store store, String recordId, String extension) {
        return "record/" + recordId + "/" + store.nextId() + extension;
    }

    /**
     * priv/cost/delPhoto and priv/cost/delAttach serve every kind of record, told apart by
     * businessType ("1" customer, "2" cost): the part keeping those records hands in its answer
     * here (attachments null when the kind has none).
     */
    public synchronized void deletions(String businessType, Face photos, Face attachments) {
        photoDeletions.put(businessType, photos);
        if (attachments != null) {
            attachmentDeletions.put(businessType, attachments);
        }
    }

    public synchronized List<FtpNotice> ftpNotices() {
        return new ArrayList<FtpNotice>(ftpNotices);
    }

    private Reply delete(Call call, Map<String, Face> byType) throws Exception {
        Face face;
        synchronized (this) {
            face = byType.get(call.need("businessType"));
        }
        if (face == null) {
            throw Refused.parameter("businessType");
        }
        return face.handle(call);
    }

    /**
     * FTP_URL, SETFILEUP_URL: the file fileName of size fileSize was put, on FTP as ftpName (an
     * attachment as its file id and extension); answers its id when the FTP folder holds it.
     */
    private Reply picUp(Call call, String id, String type, String ftpName) {
        long size = Long.parseLong(call.need("fileSize").trim());
        File file = findFtpFile(call.store().ftpRoot(), ftpName, size, null);
        if (file == null) {
            return Reply.xmlError("文件未上传: " + ftpName);
        }
        synchronized (this) {
            ftpNotices.add(new FtpNotice(id, type, file, call.need("fileName")));
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><success>" + Xml.escape(id) + "</success>");
    }

    /** GetUploadReceipt: a photo of record id put by FTP, known by the MD5 of its content. */
    private Reply uploadReceipt(Call call) {
        String id = call.need("id");
        String md5 = call.need("md5");
        File file = findFtpFile(call.store().ftpRoot(), null, -1, md5.toLowerCase());
        if (file == null) {
            return Reply.xmlError("文件未上传");
        }
        synchronized (this) {
            ftpNotices.add(new FtpNotice(id, call.param("recordTypeId", ""), file, file.getName()));
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><success>" + Xml.escape(id) + "</success>");
    }

    /** A file under the FTP folder with this name and size, or with this MD5; null when none. */
    private static File findFtpFile(File dir, String name, long size, String md5) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = findFtpFile(f, name, size, md5);
                if (found != null) {
                    return found;
                }
            } else if (name != null ? f.getName().equals(name) && f.length() == size : md5.equals(md5(f))) {
                return f;
            }
        }
        return null;
    }

    private static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The old contact download (contact.db of libcontact): &lt;list&gt; of &lt;contact&gt; and
     * &lt;group&gt;, a top-level department's parent being "-1".
     */
    static Reply oldContacts(Store store, Store.User user) {
        Xml xml = new Xml("list");
        for (Store.User u : store.colleagues(user)) {
            xml.open("contact").add("username", u.realName).add("pinyin", u.pinyin).add("email", u.email)
                    .add("position", u.headManager ? "总经理" : u.deptManager ? "部门经理" : "职员")
                    .add("mobileTel", u.mobile).add("userId", u.id).add("groupId", u.deptId).close();
        }
        List<Store.Dept> depts = store.depts(user.orgId);
        for (Store.Dept d : depts) {
            boolean top = store.dept(d.parentId) == null || !store.dept(d.parentId).orgId.equals(user.orgId);
            xml.open("group").add("groupName", d.name).add("groupId", d.id).add("groupParent", top ? "-1" : d.parentId).close();
        }
        return xml.reply();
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
