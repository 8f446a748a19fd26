package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * Customers (list, filter, groups, levels, types, detail, contacts, follow-ups, labels, nearby),
 * visit plans and visits (themes, plans, today, management, sign-in/out, records) and management
 * units (list, filter, types, detail, add/edit, labels, nearby) of the new API; the old sales
 * screens' XML API is {@link CustomerSalesFaces}. The menu entries of the four modules.
 */
public class CustomerFaces implements Faces {

    public static final String CUSTOMER_ACTION = "cn.mellerex.modularcustomer";
    public static final String VISIT_ACTION = "cn.mellerex.modularvisit";
    public static final String UNIT_ACTION = "cn.mellerex.modularmanagementunit";
    public static final String SALES_ACTION = "cn.mellerex.sales";

    /** A visit signed farther than this from the customer shows its distance in red. */
    static final double NEAR_METRES = 500;

    public static final class Contact {
        public String id, name, phone, job, group, email, weiXin, fax, birthday, remark, createDate;
        public int level;
    }

    public static final class Customer {
        public final String id;
        public final String orgId;
        public String name, no, cusAddress, address, longitude, latitude, remark;
        public String channelId, typeId, titleId, creatorId, createDate;
        public boolean labelled;
        public String hasMarkMap;
        /** follow-up user id to isMaster ("1" the one in charge) */
        public final Map<String, String> monitors = new LinkedHashMap<String, String>();
        public final List<Contact> contacts = new ArrayList<Contact>();

        Customer(String id, String orgId) {
            this.id = id;
            this.orgId = orgId;
        }
    }

    public static final class Plan {
        public final String id;
        public String customerId, titleId, userId, createUserId, visitDate, remark;
        public int signState;
        public String visitId;

        public Plan(String id) {
            this.id = id;
        }
    }

    /** One visit at a customer: a plan's or a temporary one (type "0"), signed in and maybe out. */
    public static final class Visit {
        public final String id;
        public String customerId, userId, planId, themeId, type;
        public String signInTime, inPlace, inRemark, inLongitude, inLatitude;
        public String signOutTime, outPlace, outRemark, outLongitude, outLatitude;
        public final List<String> inPhotos = new ArrayList<String>();
        public final List<String> outPhotos = new ArrayList<String>();

        Visit(String id) {
            this.id = id;
        }
    }

    public static final class Unit {
        public final String id;
        public final String orgId;
        public String name, address, location, longitude, latitude, director, directorPhone, buildingFloor;
        public String construction, floorArea, coveredArea, description, typeId, creatorId;
        public String selfCheckingFlag = "false", enabled = "true", business = "true";
        public String createdTime = Store.now();
        public boolean labelled;
        public final List<String> checkers = new ArrayList<String>();
        /** photo type ("-2" facade, "-1" licence, "-3" commitment) to stored file keys */
        public final Map<String, List<String>> photos = new LinkedHashMap<String, List<String>>();

        Unit(String id, String orgId) {
            this.id = id;
            this.orgId = orgId;
        }
    }

    public final Map<String, String> customerTypes = new LinkedHashMap<String, String>();
    public final Map<String, String> customerTitles = new LinkedHashMap<String, String>();
    /** channel id to {parentId, name} */
    public final Map<String, String[]> channels = new LinkedHashMap<String, String[]>();
    public final Map<String, String> visitTitles = new LinkedHashMap<String, String>();
    public final Map<String, String> unitTypes = new LinkedHashMap<String, String>();
    public final List<Customer> customers = new ArrayList<Customer>();
    public final List<Plan> plans = new ArrayList<Plan>();
    public final List<Visit> visits = new ArrayList<Visit>();
    public final List<Unit> units = new ArrayList<Unit>();

    private StandInServer server;

    public CustomerFaces() {
        customerTypes.put("1", "经销商");
        customerTypes.put("2", "终端门店");
        customerTypes.put("3", "工程客户");
        customerTitles.put("1", "A级");
        customerTitles.put("2", "B级");
        customerTitles.put("3", "C级");
        channels.put("1", new String[] {"0", "华南区"});
        channels.put("2", new String[] {"1", "广州"});
        channels.put("3", new String[] {"1", "深圳"});
        channels.put("4", new String[] {"0", "华东区"});
        visitTitles.put("1", "产品推广");
        visitTitles.put("2", "售后回访");
        visitTitles.put("3", "回款催收");
        unitTypes.put("1", "商场");
        unitTypes.put("2", "学校");
        unitTypes.put("3", "工厂");
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        seed(server.store());
        server.menu().add("3", "客户与销售", "301", "客户管理", "customer_company", CUSTOMER_ACTION);
        server.menu().add("3", "客户与销售", "302", "客户拜访", "menu_patrolvisit2", VISIT_ACTION);
        server.menu().add("3", "客户与销售", "303", "单位管理", "icon_landmark_gray", UNIT_ACTION);
        server.menu().add("3", "客户与销售", "304", "销售管理", "menu_salesreport2", SALES_ACTION);
        registerCustomers(server);
        registerVisits(server);
        registerUnits(server);
        new CustomerSalesFaces(this).register(server);
    }

    private void seed(Store store) {
        Customer c = addCustomer(store, "102", "天河百货", "广东省广州市天河区天河路200号", "2", "1", "1");
        c.longitude = "113.3300";
        c.latitude = "23.1380";
        c.address = "广东省广州市天河区天河路200号";
        c.labelled = true;
        c.contacts.add(contact(store, "陈经理", "13700000001", 1));
        c = addCustomer(store, "102", "越秀五金店", "广东省广州市越秀区北京路60号", "2", "2", "2");
        c.contacts.add(contact(store, "周老板", "13700000002", 1));
        c = addCustomer(store, "103", "番禺建材城", "广东省广州市番禺区市桥街道", "2", "3", "3");
        Unit u = new Unit(store.nextId(), Store.ORG_ID);
        u.name = "天河购物中心";
        u.address = "广东省广州市天河区天河路208号";
        u.typeId = "1";
        u.director = "黄主任";
        u.directorPhone = "13600000001";
        u.longitude = "113.3310";
        u.latitude = "23.1370";
        u.location = u.address;
        u.labelled = true;
        u.creatorId = "101";
        u.createdTime = "2024-03-01 09:00:00";
        units.add(u);
    }

    private Customer addCustomer(Store store, String userId, String name, String address, String channelId, String typeId,
            String titleId) {
        Customer c = new Customer(store.nextId(), Store.ORG_ID);
        c.name = name;
        c.cusAddress = address;
        c.channelId = channelId;
        c.typeId = typeId;
        c.titleId = titleId;
        c.creatorId = userId;
        c.createDate = Store.now();
        c.monitors.put(userId, "1");
        customers.add(0, c);
        return c;
    }

    private Contact contact(Store store, String name, String phone, int level) {
        Contact k = new Contact();
        k.id = store.nextId();
        k.name = name;
        k.phone = phone;
        k.level = level;
        k.createDate = Store.now();
        return k;
    }

    // ---- customers

    private void registerCustomers(StandInServer server) {
        server.router().json("/priv/customer/list", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("customerList", customerList(call)));
            }
        });
        server.router().action("2070400", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("customerTitleList", idNames(customerTitles)));
            }
        });
        server.router().action("2070500", new Face() {
            @Override
            public Reply handle(Call call) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String[]> e : channels.entrySet()) {
                    list.add(Json.obj("id", Integer.parseInt(e.getKey()), "parentId", Integer.parseInt(e.getValue()[0]),
                            "name", e.getValue()[1]));
                }
                return Reply.ok(Json.obj("customerChannelList", list));
            }
        });
        server.router().action("2070600", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("customerTypeList", idNames(customerTypes)));
            }
        });
        server.router().action("2070800", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("id"));
                JsonObject o = customerJson(call.store(), c, call.user());
                JsonArray visitList = new JsonArray();
                for (Visit v : visits) {
                    if (v.customerId.equals(c.id)) {
                        visitList.add(visitJson(call.store(), v));
                    }
                }
                o.add("customerVisitList", visitList);
                return Reply.ok(o);
            }
        });
        server.router().action("2070900", new Face() {
            @Override
            public Reply handle(Call call) {
                double lng = number(call, "longitude");
                double lat = number(call, "latitude");
                double radius = number(call, "radius");
                JsonArray list = new JsonArray();
                for (Customer c : customers) {
                    if (visible(call.store(), call.user(), c) && c.longitude != null
                            && Store.distance(lng, lat, Double.parseDouble(c.longitude), Double.parseDouble(c.latitude)) <= radius) {
                        list.add(customerJson(call.store(), c, call.user()));
                    }
                }
                return Reply.ok(Json.obj("customerList", list));
            }
        });
        server.router().action("2070100", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveCustomer(call, null);
            }
        });
        server.router().action("2070200", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveCustomer(call, visibleCustomer(call, call.need("id")));
            }
        });
        server.router().action("2071000", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("customerId"));
                Contact k = new Contact();
                k.id = call.store().nextId();
                k.createDate = Store.now();
                fillContact(call, k);
                c.contacts.add(k);
                return Reply.ok(Json.obj("id", k.id));
            }
        });
        server.router().action("2071100", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("customerId"));
                String id = call.need("contacterId");
                for (Contact k : c.contacts) {
                    if (k.id.equals(id)) {
                        fillContact(call, k);
                        return Reply.ok(Json.obj("id", k.id));
                    }
                }
                throw new Refused(4003, "联系人不存在");
            }
        });
        server.router().action("2071400", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("id"));
                c.longitude = call.need("longitude");
                c.latitude = call.need("latitude");
                c.address = call.param("address", "");
                c.labelled = true;
                c.hasMarkMap = "1";
                return Reply.ok(Json.obj("id", c.id));
            }
        });
        server.router().action("2071500", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("id"));
                Map<String, String> monitors = monitors(call);
                // the one in charge stays; the others are replaced by the new list
                String master = null;
                for (Map.Entry<String, String> e : c.monitors.entrySet()) {
                    if ("1".equals(e.getValue())) {
                        master = e.getKey();
                    }
                }
                c.monitors.clear();
                if (master != null) {
                    c.monitors.put(master, "1");
                }
                for (Map.Entry<String, String> e : monitors.entrySet()) {
                    if (!e.getKey().equals(master)) {
                        c.monitors.put(e.getKey(), "0");
                    }
                }
                return Reply.ok(Json.obj("id", c.id));
            }
        });
        server.faces(CommonFaces.class).deletions("1", new Face() {
            @Override
            public Reply handle(Call call) {
                if (!"1".equals(call.param("businessType"))) {
                    throw Refused.parameter("businessType");
                }
                Customer c = visibleCustomer(call, call.need("id"));
                for (String key : call.need("deletedPhotoIds").split(",")) {
                    removedPhotos.add(c.id + "/" + key.trim());
                }
                return Reply.ok();
            }
        }, null);
    }

    /** customer id + "/" + photo key the app deleted */
    private final List<String> removedPhotos = new ArrayList<String>();

    /** Head managers see every customer of the company, others those they or their staff follow. */
    boolean visible(Store store, Store.User user, Customer c) {
        if (!c.orgId.equals(user.orgId)) {
            return false;
        }
        if (user.headManager || c.monitors.containsKey(user.id) || user.id.equals(c.creatorId)) {
            return true;
        }
        for (String id : c.monitors.keySet()) {
            Store.User u = store.user(id);
            if (u != null && store.managersOf(u).contains(user)) {
                return true;
            }
        }
        return false;
    }

    Customer visibleCustomer(Call call, String id) {
        for (Customer c : customers) {
            if (c.id.equals(id) && visible(call.store(), call.user(), c)) {
                return c;
            }
        }
        throw new Refused(4003, "客户不存在");
    }

    private JsonArray customerList(Call call) {
        String info = call.param("cusInfo", "").trim();
        String typeId = call.param("typeId", "");
        String channelId = call.param("channelId", "");
        String titleId = call.param("customerTitleId", "");
        String monitorIds = call.param("customerMonitorUserId", "");
        String isLabel = call.param("isLabel", "");
        String timeStart = call.param("timeStart", "");
        String timeEnd = call.param("timeEnd", "");
        List<Customer> found = new ArrayList<Customer>();
        for (Customer c : customers) {
            if (!visible(call.store(), call.user(), c)) {
                continue;
            }
            if (!info.isEmpty() && !matches(c, info)) {
                continue;
            }
            if (!typeId.isEmpty() && !typeId.equals(c.typeId)) {
                continue;
            }
            if (!channelId.isEmpty() && !inChannel(c.channelId, channelId)) {
                continue;
            }
            if (!titleId.isEmpty() && !titleId.equals(c.titleId)) {
                continue;
            }
            if (!isLabel.isEmpty() && !isLabel.equals(c.labelled ? "1" : "0")) {
                continue;
            }
            if (!monitorIds.isEmpty()) {
                boolean any = false;
                for (String id : monitorIds.split(",")) {
                    any |= c.monitors.containsKey(id.trim());
                }
                if (!any) {
                    continue;
                }
            }
            String day = c.createDate.substring(0, 10);
            if (!timeStart.isEmpty() && day.compareTo(timeStart) < 0 || !timeEnd.isEmpty() && day.compareTo(timeEnd) > 0) {
                continue;
            }
            found.add(c);
        }
        JsonArray list = new JsonArray();
        for (Customer c : after(found, call.param("lastId", ""), call.intParam("max", 10))) {
            list.add(customerJson(call.store(), c, call.user()));
        }
        return list;
    }

    private static boolean matches(Customer c, String info) {
        if (c.name.contains(info) || c.no != null && c.no.contains(info)) {
            return true;
        }
        for (Contact k : c.contacts) {
            if (k.name != null && k.name.contains(info)) {
                return true;
            }
        }
        return false;
    }

    private boolean inChannel(String id, String wanted) {
        while (id != null && !id.equals("0")) {
            if (id.equals(wanted)) {
                return true;
            }
            String[] ch = channels.get(id);
            id = ch == null ? null : ch[0];
        }
        return false;
    }

    /** The page after the row whose id is lastId (from the start when lastId is empty or unknown). */
    static <T> List<T> after(List<T> list, String lastId, int max) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (lastId.equals(idOf(list.get(i)))) {
                    from = i + 1;
                }
            }
        }
        return Store.page(list, from, max);
    }

    private static String idOf(Object o) {
        if (o instanceof Customer) {
            return ((Customer) o).id;
        }
        if (o instanceof Unit) {
            return ((Unit) o).id;
        }
        if (o instanceof Visit) {
            return ((Visit) o).id;
        }
        if (o instanceof Store.User) {
            return ((Store.User) o).id;
        }
        return null;
    }

    JsonObject customerJson(Store store, Customer c, Store.User user) {
        JsonArray monitorList = new JsonArray();
        for (Map.Entry<String, String> e : c.monitors.entrySet()) {
            Store.User u = store.user(e.getKey());
            monitorList.add(Json.obj("customerMonitorId", c.id + "_" + e.getKey(), "customerMonitorUserId", e.getKey(),
                    "customerMonitorUserName", u == null ? "" : u.realName, "isMaster", e.getValue()));
        }
        JsonArray contactList = new JsonArray();
        for (Contact k : c.contacts) {
            contactList.add(Json.obj("contacterId", k.id, "cusConnName", k.name, "cusConnPhone", k.phone, "cusConnJob", k.job,
                    "cusConnGroup", k.group, "cusConnEmail", k.email, "cusConnWeiXin", k.weiXin, "cusConnFax", k.fax,
                    "cusConnBirthday", k.birthday, "cusConnRemark", k.remark, "cusConnCreateDate", k.createDate,
                    "cusConnLevel", k.level));
        }
        JsonArray photos = new JsonArray();
        for (Store.StoredFile f : store.filesOf("13", c.id)) {
            if (!removedPhotos.contains(c.id + "/" + f.key)) {
                photos.add(Json.obj("id", f.key, "fileName", store.fileUrl(f.key), "thumbnailFileName", store.fileUrl(f.key)));
            }
        }
        String[] channel = c.channelId == null ? null : channels.get(c.channelId);
        return Json.obj("customerId", c.id, "cusName", c.name, "cusNo", c.no == null ? "" : c.no,
                "cusAddress", c.cusAddress == null ? "" : c.cusAddress, "address", c.address == null ? "" : c.address,
                "longitude", c.longitude == null ? "" : c.longitude, "latitude", c.latitude == null ? "" : c.latitude,
                "isLabel", c.labelled ? "1" : "0", "hasMarkMap", c.hasMarkMap == null ? "0" : c.hasMarkMap,
                "channelId", c.channelId == null ? "" : c.channelId, "channelName", channel == null ? "" : channel[1],
                "typeId", c.typeId == null ? "" : c.typeId, "typeName", name(customerTypes, c.typeId),
                "customerTitleId", c.titleId == null ? "" : c.titleId, "customerTitleCode", name(customerTitles, c.titleId),
                "remark", c.remark == null ? "" : c.remark,
                "customerMonitorList", monitorList, "customerContacterList", contactList, "photoGroup", photos);
    }

    private Reply saveCustomer(Call call, Customer c) {
        String name = call.need("cusName").trim();
        for (Customer other : customers) {
            if (other != c && other.orgId.equals(call.user().orgId) && other.name.equals(name)) {
                throw new Refused(99990015, "客户已存在");
            }
        }
        Map<String, String> monitors = monitors(call);
        if (monitors.isEmpty()) {
            throw Refused.parameter("customerMonitorIdList");
        }
        boolean added = c == null;
        if (added) {
            c = new Customer(call.store().nextId(), call.user().orgId);
            c.creatorId = call.user().id;
            c.createDate = Store.now();
            c.address = call.param("address");
            c.longitude = call.param("longitude");
            c.latitude = call.param("latitude");
            c.labelled = c.longitude != null && !c.longitude.isEmpty();
            if (call.has("cusConnName")) {
                Contact k = new Contact();
                k.id = call.store().nextId();
                k.createDate = Store.now();
                fillContact(call, k);
                c.contacts.add(k);
            }
        }
        c.name = name;
        c.no = call.param("cusNo");
        c.cusAddress = call.param("cusAddress");
        c.titleId = call.param("customerTitleId");
        c.channelId = call.param("channelId");
        c.typeId = call.param("typeId");
        c.remark = call.param("remark");
        c.hasMarkMap = call.param("hasMarkMap", c.hasMarkMap);
        c.monitors.clear();
        c.monitors.putAll(monitors);
        if (added) {
            customers.add(0, c);
        }
        return Reply.ok(photoTicket(call, c.id, "customer/" + c.id + "/", call.intParam("picNum", 0)));
    }

    /** {id, token, names} when photos follow by the Qiniu upload, {id} when none. */
    static JsonObject photoTicket(Call call, String id, String prefix, int count) {
        JsonObject o = Json.obj("id", id);
        if (count > 0) {
            JsonArray names = new JsonArray();
            for (int i = 0; i < count; i++) {
                names.add(prefix + call.store().nextId() + ".jpg");
            }
            o.addProperty("token", call.store().issueUploadToken(call.user()));
            o.add("names", names);
        }
        return o;
    }

    /** customerMonitorIdList: [{customerMonitorUserId, isMaster}] of colleagues. */
    private static Map<String, String> monitors(Call call) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JsonElement e = call.jsonParam("customerMonitorIdList");
        if (e == null || !e.isJsonArray()) {
            return map;
        }
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                continue;
            }
            String id = Json.string(item.getAsJsonObject(), "customerMonitorUserId");
            if (id == null || id.isEmpty()) {
                continue;
            }
            if (id.endsWith(".0")) {
                id = id.substring(0, id.length() - 2);
            }
            Store.User u = call.store().user(id);
            if (u == null || !u.orgId.equals(call.user().orgId)) {
                throw Refused.parameter("customerMonitorUserId " + id);
            }
            String master = Json.string(item.getAsJsonObject(), "isMaster");
            map.put(id, "1".equals(master) ? "1" : "0");
        }
        return map;
    }

    private static void fillContact(Call call, Contact k) {
        k.name = call.need("cusConnName");
        k.phone = call.need("cusConnPhone");
        k.level = call.intParam("cusConnLevel", 0);
        k.job = call.param("cusConnJob");
        k.group = call.param("cusConnGroup");
        k.email = call.param("cusConnEmail");
        k.weiXin = call.param("cusConnWeiXin");
        k.fax = call.param("cusConnFax");
        k.birthday = call.param("cusConnBirthday");
        k.remark = call.param("cusConnRemark");
    }

    // ---- visits

    private void registerVisits(StandInServer server) {
        server.router().action("2081000", new Face() {
            @Override
            public Reply handle(Call call) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : visitTitles.entrySet()) {
                    list.add(Json.obj("visitTitleId", Integer.parseInt(e.getKey()), "visitTitle", e.getValue()));
                }
                return Reply.ok(Json.obj("visitTitleList", list));
            }
        });
        server.router().action("2080300", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(planJson(call.store(), plan(call, call.need("visitTaskId"))));
            }
        });
        server.router().action("2080100", new Face() {
            @Override
            public Reply handle(Call call) {
                Store.User visitor = planUser(call);
                String date = date(call.need("visitDate"));
                for (String customerId : call.need("customerId").split(",")) {
                    Customer c = visibleCustomer(call, customerId.trim());
                    Plan p = new Plan(call.store().nextId());
                    p.customerId = c.id;
                    p.userId = visitor.id;
                    p.createUserId = call.user().id;
                    p.visitDate = date;
                    p.titleId = theme(call);
                    p.remark = call.param("remark");
                    plans.add(p);
                }
                return Reply.ok();
            }
        });
        server.router().action("2081100", new Face() {
            @Override
            public Reply handle(Call call) {
                Plan p = plan(call, call.need("visitTaskId"));
                if (p.signState != 0) {
                    throw new Refused(4004, "计划已执行，不能修改");
                }
                String[] ids = call.need("customerId").split(",");
                p.customerId = visibleCustomer(call, ids[0].trim()).id;
                p.userId = planUser(call).id;
                p.visitDate = date(call.need("visitDate"));
                p.titleId = theme(call);
                p.remark = call.param("remark");
                return Reply.ok();
            }
        });
        server.router().action("2081600", new Face() {
            @Override
            public Reply handle(Call call) {
                String date = date(call.need("visitDate"));
                for (Plan p : plans(call, call.need("visitTaskId"))) {
                    p.visitDate = date;
                }
                return Reply.ok();
            }
        });
        server.router().action("2080400", new Face() {
            @Override
            public Reply handle(Call call) {
                for (Plan p : plans(call, call.need("visitTaskId"))) {
                    plans.remove(p);
                }
                return Reply.ok();
            }
        });
        server.router().action("2080500", new Face() {
            @Override
            public Reply handle(Call call) {
                return signIn(call);
            }
        });
        server.router().action("2080700", new Face() {
            @Override
            public Reply handle(Call call) {
                Visit v = null;
                for (Visit x : visits) {
                    if (x.id.equals(call.need("visitCustomerId")) && x.userId.equals(call.user().id)) {
                        v = x;
                    }
                }
                if (v == null || v.signOutTime != null) {
                    throw new Refused(4005, "没有待签退的拜访");
                }
                v.signOutTime = Store.now();
                v.outRemark = call.param("outRemark");
                v.outLongitude = call.param("outLongitude");
                v.outLatitude = call.param("outLatitude");
                v.outPlace = call.param("outPlace");
                for (Plan p : plans) {
                    if (p.id.equals(v.planId)) {
                        p.signState = 2;
                    }
                }
                JsonObject ticket = photoTicket(call, v.id, "visit/" + v.id + "/out_", call.intParam("picNum", 0));
                return Reply.ok(ticket);
            }
        });
        server.router().action("2080200", new Face() {
            @Override
            public Reply handle(Call call) {
                // the server keeps China time, as the app's plan dates do (AddVisitPlanActivity)
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                day.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
                String today = day.format(new Date());
                List<Plan> mine = new ArrayList<Plan>();
                for (Plan p : plans) {
                    if (p.userId.equals(call.user().id) && p.visitDate.equals(today) && p.signState != 2) {
                        mine.add(p);
                    }
                }
                int max = Math.max(1, call.intParam("max", 10));
                int page = Math.max(1, call.intParam("page", 1));
                JsonArray list = new JsonArray();
                for (Plan p : Store.page(mine, (page - 1) * max, max)) {
                    list.add(planJson(call.store(), p));
                }
                return Reply.ok(Json.obj("total", mine.size(), "totalPage", (mine.size() + max - 1) / max, "visitTaskList", list));
            }
        });
        server.router().action("2081400", new Face() {
            @Override
            public Reply handle(Call call) {
                String date = date(call.need("visitDate"));
                String only = call.param("userId", "");
                List<Store.User> people = new ArrayList<Store.User>();
                for (Store.User u : call.store().colleagues(call.user())) {
                    if ((only.isEmpty() || only.equals(u.id)) && (u == call.user() || call.user().headManager
                            || call.store().managersOf(u).contains(call.user()))) {
                        people.add(u);
                    }
                }
                JsonArray list = new JsonArray();
                for (Store.User u : after(people, call.param("lastId", ""), call.intParam("max", 10))) {
                    JsonArray tasks = new JsonArray();
                    int finished = 0;
                    for (Plan p : plans) {
                        if (p.userId.equals(u.id) && p.visitDate.equals(date)) {
                            tasks.add(planJson(call.store(), p));
                            if (p.signState == 2) {
                                finished++;
                            }
                        }
                    }
                    list.add(Json.obj("userId", Integer.parseInt(u.id), "userName", u.realName, "taskNum", tasks.size(),
                            "finishNum", finished, "visitTaskList", tasks));
                }
                return Reply.ok(Json.obj("visitManagementList", list, "total", people.size(), "totalPage", 1));
            }
        });
        server.router().action("2081500", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("visitCustomerList", records(call)));
            }
        });
        server.router().json("/priv/visitTask/tempDisplay", new Face() {
            @Override
            public Reply handle(Call call) {
                Customer c = visibleCustomer(call, call.need("customerId"));
                String open = "0";
                for (Visit v : visits) {
                    if (v.customerId.equals(c.id) && v.userId.equals(call.user().id) && "0".equals(v.type) && v.signOutTime == null) {
                        open = v.id;
                    }
                }
                return Reply.ok(Json.obj("customerId", c.id, "cusName", c.name, "visitCustomerId", Integer.parseInt(open)));
            }
        });
    }

    private Reply signIn(Call call) {
        boolean plan = call.intParam("type", 0) == 1;
        Visit v = new Visit(call.store().nextId());
        v.userId = call.user().id;
        if (plan) {
            Plan p = plan(call, call.need("visitTaskId"));
            if (!p.userId.equals(call.user().id) || p.signState != 0) {
                throw new Refused(4005, "该计划不能签到");
            }
            v.planId = p.id;
            v.customerId = p.customerId;
            v.themeId = p.titleId;
            v.type = "1";
            p.visitId = v.id;
            p.signState = "0".equals(call.param("signIn")) ? 2 : 1;
        } else {
            v.customerId = visibleCustomer(call, call.need("customerId")).id;
            v.themeId = call.param("themeId");
            v.type = "0";
        }
        v.signInTime = Store.now();
        v.inRemark = call.param("inRemark");
        v.inLongitude = call.param("inLongitude");
        v.inLatitude = call.param("inLatitude");
        v.inPlace = call.param("inPlace");
        // signIn "0": the one-step visit is signed in and out at once
        if ("0".equals(call.param("signIn"))) {
            v.signOutTime = v.signInTime;
        }
        visits.add(0, v);
        return Reply.ok(photoTicket(call, v.id, "visit/" + v.id + "/in_", call.intParam("picNum", 0)));
    }

    private JsonArray records(Call call) {
        String userId = call.param("userId", "");
        String customerId = call.param("customerId", "");
        String type = call.param("visitType", "");
        String begin = call.param("beginDate", "");
        String end = call.param("endDate", "");
        List<Visit> found = new ArrayList<Visit>();
        for (Visit v : visits) {
            Store.User u = call.store().user(v.userId);
            if (u == null || !u.orgId.equals(call.user().orgId)) {
                continue;
            }
            if (!(u == call.user() || call.user().headManager || call.store().managersOf(u).contains(call.user()))) {
                continue;
            }
            String day = v.signInTime.substring(0, 10);
            if (!userId.isEmpty() && !userId.equals(v.userId) || !customerId.isEmpty() && !customerId.equals(v.customerId)
                    || !type.isEmpty() && !type.equals(v.type) || !begin.isEmpty() && day.compareTo(begin) < 0
                    || !end.isEmpty() && day.compareTo(end) > 0) {
                continue;
            }
            found.add(v);
        }
        JsonArray list = new JsonArray();
        for (Visit v : after(found, call.param("lastId", ""), call.intParam("max", 10))) {
            list.add(visitJson(call.store(), v));
        }
        return list;
    }

    private JsonObject visitJson(Store store, Visit v) {
        Customer c = customer(v.customerId);
        Store.User u = store.user(v.userId);
        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        JsonArray all = new JsonArray();
        for (Store.StoredFile f : store.filesOf("14", v.id)) {
            boolean signIn = f.key.contains("/in_");
            JsonObject photo = Json.obj("id", f.key, "fileName", store.fileUrl(f.key), "thumbnailFileName", store.fileUrl(f.key),
                    "remark1", signIn ? "1" : "2");
            (signIn ? in : out).add(photo);
            all.add(photo);
        }
        double inMetres = distance(c, v.inLongitude, v.inLatitude);
        double outMetres = distance(c, v.outLongitude, v.outLatitude);
        return Json.obj("userId", v.userId, "userName", u == null ? "" : u.realName, "visitCustomerId", v.id,
                "cusName", c == null ? "" : c.name, "type", v.type, "visitTaskId", v.planId == null ? "" : v.planId,
                "signInTime", v.signInTime, "signOutTime", v.signOutTime, "inPlace", v.inPlace, "outPlace", v.outPlace,
                "inDistance", distanceText(v.inPlace, inMetres), "outDistance", v.signOutTime == null ? null : distanceText(v.outPlace, outMetres),
                "inRemark", v.inRemark, "outRemark", v.outRemark,
                "inDistanceThan", inMetres > NEAR_METRES ? 1 : 0, "outDistanceThan", outMetres > NEAR_METRES ? 1 : 0,
                "status", v.signOutTime == null ? "1" : "2", "inPhotoGroup", in, "outPhotoGroup", out, "photoGroup", all);
    }

    private static double distance(Customer c, String lng, String lat) {
        if (c == null || c.longitude == null || c.longitude.isEmpty() || lng == null || lng.isEmpty() || lat == null) {
            return -1;
        }
        try {
            return Store.distance(Double.parseDouble(lng), Double.parseDouble(lat), Double.parseDouble(c.longitude),
                    Double.parseDouble(c.latitude));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String distanceText(String place, double metres) {
        String p = place == null || place.isEmpty() ? "未定位" : place;
        return metres < 0 ? p : p + "（距离" + Math.round(metres) + "米）";
    }

    private JsonObject planJson(Store store, Plan p) {
        Customer c = customer(p.customerId);
        Store.User u = store.user(p.userId);
        Visit v = null;
        for (Visit x : visits) {
            if (x.id.equals(p.visitId)) {
                v = x;
            }
        }
        return Json.obj("visitTaskId", Integer.parseInt(p.id), "customerId", p.customerId, "cusName", c == null ? "" : c.name,
                "visitTitleId", p.titleId == null ? 0 : Integer.parseInt(p.titleId), "visitTitleName", name(visitTitles, p.titleId),
                "userId", Integer.parseInt(p.userId), "createUserId", Integer.parseInt(p.createUserId),
                "userName", u == null ? "" : u.realName, "visitDate", p.visitDate, "remark", p.remark == null ? "" : p.remark,
                "signState", p.signState, "signInTime", v == null ? "" : v.signInTime,
                "visitCustomerId", v == null ? 0 : Integer.parseInt(v.id), "cusAddress", c == null || c.cusAddress == null ? "" : c.cusAddress);
    }

    private Plan plan(Call call, String id) {
        for (Plan p : plans) {
            if (p.id.equals(id.trim())) {
                Store.User u = call.store().user(p.userId);
                if (u == call.user() || p.createUserId.equals(call.user().id) || call.user().headManager
                        || u != null && call.store().managersOf(u).contains(call.user())) {
                    return p;
                }
            }
        }
        throw new Refused(4003, "计划不存在");
    }

    private List<Plan> plans(Call call, String ids) {
        List<Plan> list = new ArrayList<Plan>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                Plan p = plan(call, id);
                if (p.signState != 0) {
                    throw new Refused(4004, "计划已执行，不能修改");
                }
                list.add(p);
            }
        }
        return list;
    }

    /** The visitor: the caller, or one of the caller's staff. */
    private static Store.User planUser(Call call) {
        String id = call.param("userId", call.user().id);
        if (id.endsWith(".0")) {
            id = id.substring(0, id.length() - 2);
        }
        Store.User u = call.store().user(id);
        if (u == null || !(u == call.user() || call.user().headManager || call.store().managersOf(u).contains(call.user()))) {
            throw Refused.parameter("userId");
        }
        return u;
    }

    private String theme(Call call) {
        String id = call.param("visitTitleId", "");
        if (id.endsWith(".0")) {
            id = id.substring(0, id.length() - 2);
        }
        return id.isEmpty() || "0".equals(id) || "-1".equals(id) ? null : id;
    }

    /** yyyy-MM-dd (the app also sends yyyy-M-d). */
    private static String date(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(new SimpleDateFormat("yyyy-M-d").parse(text.trim()));
        } catch (java.text.ParseException e) {
            throw Refused.parameter("visitDate");
        }
    }

    Customer customer(String id) {
        for (Customer c : customers) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---- management units

    private void registerUnits(StandInServer server) {
        server.router().json("/priv/fireFighting/getFireList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("fireFightingPositionList", unitList(call, false)));
            }
        });
        server.router().json("/priv/fireFighting/getSelfFireList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("fireFightingPositionList", unitList(call, true)));
            }
        });
        server.router().json("/priv/fireFighting/getFireType", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("positionTypeList", idNames(unitTypes)));
            }
        });
        server.router().json("/priv/fireFighting/getFireInfo", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(unitJson(call.store(), unit(call, call.need("id"))));
            }
        });
        server.router().json("/priv/fireFighting/getNearFireList", new Face() {
            @Override
            public Reply handle(Call call) {
                double lng = number(call, "longitude");
                double lat = number(call, "latitude");
                double radius = number(call, "radius");
                JsonArray list = new JsonArray();
                for (Unit u : units) {
                    if (u.orgId.equals(call.user().orgId) && u.longitude != null
                            && Store.distance(lng, lat, Double.parseDouble(u.longitude), Double.parseDouble(u.latitude)) <= radius) {
                        list.add(unitJson(call.store(), u));
                    }
                }
                return Reply.ok(Json.obj("fireFightingPositionList", list));
            }
        });
        server.router().json("/priv/fireFighting/setFireLabel", new Face() {
            @Override
            public Reply handle(Call call) {
                Unit u = unit(call, call.need("id"));
                u.longitude = call.need("longitude");
                u.latitude = call.need("latitude");
                u.location = call.param("location", "");
                u.labelled = true;
                return Reply.ok();
            }
        });
        server.router().json("/priv/fireFighting/delFirePhoto", new Face() {
            @Override
            public Reply handle(Call call) {
                Unit u = unit(call, call.need("id"));
                removePhotos(u, "-2", call.param("delFacadePhotoId"));
                removePhotos(u, "-3", call.param("delCommitmentPhotoId"));
                removePhotos(u, "-1", call.param("delLicensePhotoId"));
                return Reply.ok();
            }
        });
        Face save = new Face() {
            @Override
            public Reply handle(Call call) {
                return saveUnit(call);
            }
        };
        server.router().json("/priv/fireFighting/saveFireNew", save);
        server.router().json("/priv/fireFighting/modifyFireNew", save);
    }

    private JsonArray unitList(Call call, boolean mine) {
        String info = call.param("fireInfo", "").trim();
        String self = call.param("selfCheckingFlag", "");
        String checker = call.param("fireSelfCheckingId", "");
        String enabled = call.param("enabled", "");
        String business = call.param("business", "");
        String construction = call.param("construction", "");
        String typeId = call.param("positionTypeId", "");
        List<Unit> found = new ArrayList<Unit>();
        for (Unit u : units) {
            if (!u.orgId.equals(call.user().orgId) || mine && !u.checkers.contains(call.user().id)) {
                continue;
            }
            if (!info.isEmpty() && !(u.name.contains(info) || u.address != null && u.address.contains(info))) {
                continue;
            }
            if (!self.isEmpty() && !self.equals(u.selfCheckingFlag) || !checker.isEmpty() && !u.checkers.contains(checker)
                    || !enabled.isEmpty() && !enabled.equals(u.enabled) || !business.isEmpty() && !business.equals(u.business)
                    || !construction.isEmpty() && !construction.equals(u.construction) || !typeId.isEmpty() && !typeId.equals(u.typeId)) {
                continue;
            }
            found.add(u);
        }
        JsonArray list = new JsonArray();
        for (Unit u : after(found, call.param("lastId", ""), call.intParam("max", 10))) {
            list.add(unitJson(call.store(), u));
        }
        return list;
    }

    private Unit unit(Call call, String id) {
        for (Unit u : units) {
            if (u.id.equals(id) && u.orgId.equals(call.user().orgId)) {
                return u;
            }
        }
        throw new Refused(4003, "单位不存在");
    }

    private JsonObject unitJson(Store store, Unit u) {
        JsonArray checkers = new JsonArray();
        for (String id : u.checkers) {
            Store.User user = store.user(id);
            checkers.add(Json.obj("fireSelfCheckingId", id, "fireSelfCheckingName", user == null ? "" : user.realName,
                    "fireSelfCheckingUserId", id));
        }
        return Json.obj("id", u.id, "name", u.name, "address", u.address == null ? "" : u.address,
                "location", u.location == null ? "" : u.location, "longitude", u.longitude == null ? "" : u.longitude,
                "latitude", u.latitude == null ? "" : u.latitude, "isLabel", u.labelled ? "1" : "0",
                "director", u.director == null ? "" : u.director, "directorPhone", u.directorPhone == null ? "" : u.directorPhone,
                "buildingFloor", u.buildingFloor == null ? "" : u.buildingFloor, "construction", u.construction == null ? "" : u.construction,
                "floorArea", u.floorArea == null ? "" : u.floorArea, "coveredArea", u.coveredArea == null ? "" : u.coveredArea,
                "enabled", u.enabled, "business", u.business, "description", u.description == null ? "" : u.description,
                "selfCheckingFlag", u.selfCheckingFlag, "typeId", u.typeId == null ? "" : u.typeId, "typeName", name(unitTypes, u.typeId),
                "facadePhoto", photos(store, u, "-2"), "licensePhoto", photos(store, u, "-1"),
                "commitmentPhoto", photos(store, u, "-3"), "fireSelfChecking", checkers);
    }

    private static JsonArray photos(Store store, Unit u, String type) {
        JsonArray list = new JsonArray();
        List<String> keys = u.photos.get(type);
        if (keys != null) {
            for (String key : keys) {
                if (store.file(key) != null) {
                    list.add(Json.obj("id", key, "fileName", store.fileUrl(key), "thumbnailFileName", store.fileUrl(key)));
                }
            }
        }
        return list;
    }

    private static void removePhotos(Unit u, String type, String ids) {
        if (ids == null || ids.isEmpty() || u.photos.get(type) == null) {
            return;
        }
        for (String id : ids.split(",")) {
            u.photos.get(type).remove(id.trim());
        }
    }

    private Reply saveUnit(Call call) {
        String name = call.need("name").trim();
        String typeId = call.need("positionTypeId");
        if (!unitTypes.containsKey(typeId)) {
            throw Refused.parameter("positionTypeId");
        }
        Unit u = call.has("id") ? unit(call, call.need("id")) : null;
        for (Unit other : units) {
            if (other != u && other.orgId.equals(call.user().orgId) && other.name.equals(name)) {
                throw new Refused(99990202, "该单位名称已存在");
            }
        }
        if (u == null) {
            u = new Unit(call.store().nextId(), call.user().orgId);
            u.creatorId = call.user().id;
            u.location = call.param("location");
            u.longitude = call.param("longitude");
            u.latitude = call.param("latitude");
            u.labelled = u.longitude != null && !u.longitude.isEmpty();
            units.add(0, u);
        }
        u.name = name;
        u.typeId = typeId;
        u.address = call.param("address");
        u.director = call.param("director");
        u.directorPhone = call.param("directorPhone");
        u.buildingFloor = call.param("buildingFloor");
        u.construction = call.param("construction");
        u.floorArea = call.param("floorArea");
        u.coveredArea = call.param("coveredArea");
        u.enabled = call.param("enabled", u.enabled);
        u.business = call.param("business", u.business);
        u.description = call.param("description");
        u.selfCheckingFlag = call.param("selfCheckingFlag", u.selfCheckingFlag);
        String checkers = call.param("fireSelfChecking", call.param("fireSelfCheckingUserId", ""));
        u.checkers.clear();
        for (String id : checkers.split(",")) {
            if (!id.trim().isEmpty()) {
                u.checkers.add(id.trim());
            }
        }
        JsonArray photoList = new JsonArray();
        String[][] kinds = {{"facadePhotoNum", "-2"}, {"commitmentPhotoNum", "-3"}, {"licensePhotoNum", "-1"}};
        for (String[] kind : kinds) {
            int n = call.intParam(kind[0], 0);
            if (n > 0) {
                JsonObject ticket = photoTicket(call, u.id, "unit/" + u.id + "/" + kind[1] + "_", n);
                List<String> keys = u.photos.get(kind[1]);
                if (keys == null) {
                    keys = new ArrayList<String>();
                    u.photos.put(kind[1], keys);
                }
                for (JsonElement e : ticket.getAsJsonArray("names")) {
                    keys.add(e.getAsString());
                }
                ticket.addProperty("photoType", kind[1]);
                photoList.add(ticket);
            }
        }
        return Reply.ok(Json.obj("id", u.id, "firePhotoList", photoList));
    }

    // ---- helpers

    static JsonArray idNames(Map<String, String> map) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(Json.obj("id", e.getKey(), "name", e.getValue()));
        }
        return list;
    }

    static String name(Map<String, String> map, String id) {
        String n = id == null ? null : map.get(id);
        return n == null ? "" : n;
    }

    static double number(Call call, String name) {
        try {
            return Double.parseDouble(call.need(name).trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }

    StandInServer server() {
        return server;
    }
}
