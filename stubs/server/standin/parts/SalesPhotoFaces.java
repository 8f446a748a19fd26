package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;

/**
 * Sales reports, stock reports, photo feedback and video feedback: the product catalogue, the
 * records each user reports (files arrive through the Qiniu upload and the receipt 2019900 of
 * {@link CommonFaces}), the theme tree, comments, and the menu entries of the four modules. The
 * customers reported against are {@link CustomerFaces}' (priv/common/customerInfo answers from them).
 */
public class SalesPhotoFaces implements Faces {

    public static final String SALES_ACTION = "cn.mellerex.modularsalesreport";
    public static final String STOCK_ACTION = "cn.mellerex.modularinventory";
    public static final String PHOTO_ACTION = "cn.mellerex.photo.upload";
    public static final String VIDEO_ACTION = "cn.mellerex.video.upload";

    /** Upload module ids (FileItemList.resourcesId) of the four modules. */
    public static final String SALES_RESOURCES = "35";
    public static final String STOCK_RESOURCES = "36";
    public static final String PHOTO_RESOURCES = "1";
    public static final String VIDEO_RESOURCES = "52";

    public static final class Sort {
        public final int id;
        public final String name;
        public final int parentId;
        public final int sort;

        Sort(int id, String name, int parentId, int sort) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
            this.sort = sort;
        }
    }

    public static final class Product {
        public final String id;
        public final String name;
        public final String code;
        public final String norm;
        public final String salesPrice;
        public final String unit;
        public final int typeId;
        public final String productCode;

        Product(String id, String name, String code, String norm, String salesPrice, String unit, int typeId, String productCode) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.norm = norm;
            this.salesPrice = salesPrice;
            this.unit = unit;
            this.typeId = typeId;
            this.productCode = productCode;
        }
    }

    /** One product row of a report: count and, for sales, the deal price. */
    public static final class Line {
        public final Product product;
        public final int num;
        public final String dealPrice;

        Line(Product product, int num, String dealPrice) {
            this.product = product;
            this.num = num;
            this.dealPrice = dealPrice;
        }

        String sum() {
            return money(Double.parseDouble(dealPrice) * num);
        }
    }

    /** A sales report (stock == false) or a stock report (stock == true). */
    public static final class Report {
        public final String id;
        public final boolean stock;
        public final String userId;
        public String customerId;
        public String customerName;
        public String remark;
        /** sales date or stock date, yyyy-MM-dd */
        public String date;
        public String totalPrice;
        public String typeNum;
        public String uploadUserName;
        public String createTime;
        /** "0" waiting, "1" confirmed, "2" rejected */
        public String auditState = "0";
        public final List<Line> lines = new ArrayList<Line>();
        public final List<String> names = new ArrayList<String>();

        Report(String id, boolean stock, String userId) {
            this.id = id;
            this.stock = stock;
            this.userId = userId;
        }
    }

    public static final class Theme {
        public final long id;
        public final String name;
        public final long parentId;

        Theme(long id, String name, long parentId) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
        }
    }

    /** A photo (video == false) or video (video == true) feedback record. */
    public static final class Feedback {
        public final String id;
        public final boolean video;
        public final String userId;
        public long themeId;
        public String title;
        public String remark;
        public String address;
        public String longitude;
        public String latitude;
        public String uploadTime;
        public String comment = "";
        public String isChangeToTask = "0";
        public String whTaskId = "";
        public final List<String> names = new ArrayList<String>();
        /** videos: "alias|time|size" as the app sent it */
        public String videos;

        Feedback(String id, boolean video, String userId) {
            this.id = id;
            this.video = video;
            this.userId = userId;
        }
    }

    public final List<Sort> sorts = new ArrayList<Sort>();
    public final List<Product> products = new ArrayList<Product>();
    public final List<Report> reports = new ArrayList<Report>();
    public final List<Theme> themes = new ArrayList<Theme>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();

    public SalesPhotoFaces() {
        sorts.add(new Sort(1, "饮料", 0, 1));
        sorts.add(new Sort(2, "碳酸饮料", 1, 1));
        sorts.add(new Sort(3, "果汁", 1, 2));
        sorts.add(new Sort(4, "零食", 0, 2));
        products.add(new Product("101", "可乐", "6901234567890", "500ml", "3.50", "瓶", 2, "KL-01"));
        products.add(new Product("102", "雪碧", "6901234567891", "500ml", "3.00", "瓶", 2, "XB-01"));
        products.add(new Product("103", "橙汁", "6901234567892", "1L", "8.80", "盒", 3, "CZ-01"));
        products.add(new Product("104", "薯片", "6901234567893", "70g", "6.50", "袋", 4, "SP-01"));
        themes.add(new Theme(12, "巡店", 0));
        themes.add(new Theme(13, "陈列", 12));
        themes.add(new Theme(14, "促销", 12));
        themes.add(new Theme(15, "竞品", 0));
    }

    @Override
    public void register(StandInServer server) {
        server.menu().add("5", "销售与反馈", "501", "销量上报", "menu_sales", SALES_ACTION);
        server.menu().add("5", "销售与反馈", "502", "库存上报", "menu_stock", STOCK_ACTION);
        server.menu().add("5", "销售与反馈", "503", "拍照反馈", "menu_photo", PHOTO_ACTION);
        server.menu().add("5", "销售与反馈", "504", "视频反馈", "menu_video", VIDEO_ACTION);
        server.router().json("/priv/product/productList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(catalogue());
            }
        });
        server.router().json("/priv/common/customerInfo", new Face() {
            @Override
            public Reply handle(Call call) {
                String id = call.need("customerId");
                for (CustomerFaces.Customer c : call.server().faces(CustomerFaces.class).customers) {
                    if (c.id.equals(id) && c.orgId.equals(call.user().orgId)) {
                        return Reply.ok(Json.obj("customerId", c.id, "cusName", c.name));
                    }
                }
                throw new Refused(4002, "客户不存在");
            }
        });
        server.router().json("/priv/product/salesUpload", new Face() {
            @Override
            public Reply handle(Call call) {
                return upload(call, false);
            }
        });
        server.router().json("/priv/product/stockUpload", new Face() {
            @Override
            public Reply handle(Call call) {
                return upload(call, true);
            }
        });
        server.router().json("/priv/product/salesUploadList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("uploadGroup", reportList(call, false)));
            }
        });
        server.router().json("/priv/product/stockUploadList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("uploadGroup", reportList(call, true)));
            }
        });
        server.router().json("/priv/product/salesUploadDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(reportDetail(call.store(), report(call, false)));
            }
        });
        server.router().json("/priv/product/stockUploadDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(reportDetail(call.store(), report(call, true)));
            }
        });
        server.router().action("1010100", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(themeTree(0));
            }
        });
        server.router().action("1010300", new Face() {
            @Override
            public Reply handle(Call call) {
                return photoUpload(call);
            }
        });
        server.router().action("1010400", new Face() {
            @Override
            public Reply handle(Call call) {
                List<Feedback> page = feedbackList(call, false);
                int max = call.intParam("max", 5);
                int total = feedbackList(call, false, true).size();
                return Reply.ok(Json.obj("totalPn", String.valueOf(max <= 0 ? 1 : (total + max - 1) / max),
                        "photoFeedbacks", feedbackJson(call.store(), page)));
            }
        });
        server.router().json("/priv/photofeedback/comment", new Face() {
            @Override
            public Reply handle(Call call) {
                return comment(call);
            }
        });
        server.router().json("/priv/video/save", new Face() {
            @Override
            public Reply handle(Call call) {
                return videoSave(call);
            }
        });
        server.router().json("/priv/video/getVideoFeedback", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("photoFeedbacks", feedbackJson(call.store(), feedbackList(call, true))));
            }
        });
    }

    // ---- catalogue

    private JsonObject catalogue() {
        JsonArray group = new JsonArray();
        for (Sort s : sorts) {
            group.add(Json.obj("productTypeId", s.id, "productTypeName", s.name, "parentId", s.parentId, "sort", s.sort));
        }
        JsonArray list = new JsonArray();
        for (Product p : products) {
            list.add(Json.obj("productId", p.id, "productName", p.name, "code", p.code, "norm", p.norm,
                    "salesPrice", p.salesPrice, "unit", p.unit, "productTypeId", String.valueOf(p.typeId), "productCode", p.productCode));
        }
        return Json.obj("productTypeGroup", group, "productList", list);
    }

    private Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---- sales and stock reports

    /** productGroup "id,num,dealPrice|..." (sales) or "id,num|..." (stock). */
    private Reply upload(Call call, boolean stock) {
        Store.User user = call.user();
        String customerId = call.need("customerId");
        String customerName = call.need("customerName");
        String date = call.need(stock ? "stockDate" : "salesDate");
        checkDate(date, stock ? "stockDate" : "salesDate");
        String group = call.need("productGroup");
        int picNum = call.intParam("picNum", 0);
        Report r = new Report(call.store().nextId(), stock, user.id);
        for (String item : group.split("\\|")) {
            String[] f = item.split(",");
            if (f.length != (stock ? 2 : 3)) {
                throw Refused.parameter("productGroup");
            }
            Product p = product(f[0].trim());
            if (p == null) {
                throw new Refused(4002, "产品不存在: " + f[0].trim());
            }
            int num;
            String price;
            try {
                num = Integer.parseInt(f[1].trim());
                price = stock ? p.salesPrice : money(Double.parseDouble(f[2].trim()));
            } catch (NumberFormatException e) {
                throw Refused.parameter("productGroup");
            }
            if (num < 0) {
                throw Refused.parameter("productGroup");
            }
            r.lines.add(new Line(p, num, price));
        }
        r.customerId = customerId;
        r.customerName = customerName;
        r.remark = call.param("remark", "");
        r.date = date;
        r.typeNum = call.param("typeNum", String.valueOf(r.lines.size()));
        r.totalPrice = stock ? "" : call.param("totalPrice", "0");
        r.uploadUserName = call.param("uploadUserName", user.realName);
        String createTime = call.param("createTime");
        r.createTime = createTime == null || createTime.isEmpty() ? Store.now() : createTime;
        for (int i = 1; i <= picNum; i++) {
            r.names.add((stock ? "stock/" : "sales/") + r.id + "_" + i + ".jpg");
        }
        reports.add(r);
        JsonObject result = Json.obj("recordNo", r.id, "id", r.id);
        if (picNum > 0) {
            result.addProperty("token", call.store().issueUploadToken(user));
            result.add("names", Json.tree(r.names));
        }
        return Reply.ok(result);
    }

    private Report report(Call call, boolean stock) {
        String no = call.need("recordNo");
        for (Report r : reports) {
            if (r.stock == stock && r.id.equals(no) && r.userId.equals(call.user().id)) {
                return r;
            }
        }
        throw new Refused(4002, "数据不存在");
    }

    private JsonArray reportList(Call call, boolean stock) {
        String dateFrom = call.param("salesBeginDate", "");
        String dateTo = call.param("salesEndDate", "");
        String createFrom = call.param("beginDate", "");
        String createTo = call.param("endDate", "");
        String customerId = call.param("customerId", "");
        String recordNo = call.param("recordNo", "");
        boolean hideConfirmed = "1".equals(call.param("isHide"));
        int max = call.intParam("getNum", 10);
        String lastId = call.param("lastId", "");
        List<Report> mine = new ArrayList<Report>();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report r = reports.get(i);
            if (r.stock != stock || !r.userId.equals(call.user().id)) {
                continue;
            }
            if ((!dateFrom.isEmpty() && r.date.compareTo(dateFrom) < 0) || (!dateTo.isEmpty() && r.date.compareTo(dateTo) > 0)
                    || (!createFrom.isEmpty() && r.createTime.compareTo(createFrom) < 0)
                    || (!createTo.isEmpty() && r.createTime.compareTo(createTo) > 0)
                    || (!customerId.isEmpty() && !customerId.equals(r.customerId))
                    || (!recordNo.isEmpty() && !r.id.contains(recordNo))
                    || (hideConfirmed && "1".equals(r.auditState))) {
                continue;
            }
            mine.add(r);
        }
        JsonArray rows = new JsonArray();
        for (Report r : Store.page(mine, after(mine, lastId), max)) {
            rows.add(Json.obj("recordId", r.id, "saleNo", r.id, "customerName", r.customerName, "totalPrice", r.totalPrice,
                    "typeNum", r.typeNum, "createTime", r.createTime, "uploadUserName", r.uploadUserName,
                    "auditState", r.auditState, stock ? "stockDate" : "salesDate", r.date));
        }
        return rows;
    }

    private static int after(List<Report> list, String lastId) {
        if (lastId == null || lastId.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(lastId)) {
                return i + 1;
            }
        }
        return list.size();
    }

    private static JsonObject reportDetail(Store store, Report r) {
        JsonArray lines = new JsonArray();
        for (Line l : r.lines) {
            lines.add(Json.obj("productId", l.product.id, "productName", l.product.name, "norm", l.product.norm,
                    "salesPrice", l.dealPrice, "unit", l.product.unit, "productNum", l.num, "priceSum", l.sum()));
        }
        return Json.obj("saleNo", r.id, "customerName", r.customerName, r.stock ? "stockDate" : "salesDate", r.date,
                "totalPrice", r.totalPrice, "typeNum", r.typeNum, "createTime", r.createTime, "uploadUserName", r.uploadUserName,
                "remark", r.remark, "auditState", r.auditState,
                "picList", pictures(store, r.stock ? STOCK_RESOURCES : SALES_RESOURCES, r.id), "productList", lines);
    }

    private static JsonArray pictures(Store store, String resourcesId, String recordId) {
        JsonArray list = new JsonArray();
        for (Store.StoredFile f : store.filesOf(resourcesId, recordId)) {
            list.add(Json.obj("id", f.key, "fileName", store.fileUrl(f.key), "thumbnailFileName", store.fileUrl(f.key)));
        }
        return list;
    }

    /** A report as if user had sent it today: count num of the product productId (at its sales price). */
    public Report addReport(Store store, Store.User user, boolean stock, String customerId, String customerName,
            String productId, int num) {
        Report r = new Report(store.nextId(), stock, user.id);
        Product p = product(productId);
        r.lines.add(new Line(p, num, p.salesPrice));
        r.customerId = customerId;
        r.customerName = customerName;
        r.remark = "";
        r.date = Store.now().substring(0, 10);
        r.typeNum = "1";
        r.totalPrice = stock ? "" : r.lines.get(0).sum();
        r.uploadUserName = user.realName;
        r.createTime = Store.now();
        reports.add(r);
        return r;
    }

    /** Sets a report's audit state as the web console does ("1" confirmed, "2" rejected). */
    public Report audit(String id, String state) {
        for (Report r : reports) {
            if (r.id.equals(id)) {
                r.auditState = state;
                return r;
            }
        }
        return null;
    }

    // ---- themes, photos and videos

    private JsonArray themeTree(long parentId) {
        JsonArray list = new JsonArray();
        for (Theme t : themes) {
            if (t.parentId == parentId) {
                list.add(Json.obj("id", t.id, "tittle", t.name, "children", themeTree(t.id)));
            }
        }
        return list;
    }

    private Theme theme(String id) {
        try {
            long value = Long.parseLong(id.trim());
            for (Theme t : themes) {
                if (t.id == value) {
                    return t;
                }
            }
        } catch (NumberFormatException e) {
            // not a theme id
        }
        return null;
    }

    private boolean under(long themeId, Theme filter) {
        for (Theme t : themes) {
            if (t.id == themeId) {
                return t.id == filter.id || (t.parentId != 0 && under(t.parentId, filter));
            }
        }
        return false;
    }

    private Reply photoUpload(Call call) {
        Theme theme = theme(call.need("photoTitleId"));
        if (theme == null) {
            throw new Refused(5001, "主题不存在");
        }
        int photoNum = call.intParam("photoNum", 0);
        if (photoNum <= 0) {
            throw Refused.parameter("photoNum");
        }
        Feedback f = new Feedback(call.store().nextId(), false, call.user().id);
        f.themeId = theme.id;
        f.title = call.param("title", theme.name);
        f.remark = call.param("remark", "");
        f.address = call.param("address", "");
        f.longitude = call.param("longitude", "0");
        f.latitude = call.param("latitude", "0");
        f.uploadTime = Store.now();
        for (int i = 1; i <= photoNum; i++) {
            f.names.add("photo/" + f.id + "_" + i + ".jpg");
        }
        feedbacks.add(f);
        return Reply.ok(Json.obj("id", f.id, "token", call.store().issueUploadToken(call.user()), "names", f.names));
    }

    /** videos "alias|time|size": one video a record. */
    private Reply videoSave(Call call) {
        Theme theme = theme(call.need("titleId"));
        if (theme == null) {
            throw new Refused(5001, "主题不存在");
        }
        String videos = call.need("videos");
        String[] v = videos.split("\\|");
        if (v.length != 3 || v[0].trim().isEmpty()) {
            throw Refused.parameter("videos");
        }
        Feedback f = new Feedback(call.store().nextId(), true, call.user().id);
        f.themeId = theme.id;
        f.title = call.param("title", theme.name);
        f.remark = call.param("remark", "");
        f.address = call.param("address", "");
        f.longitude = call.param("longitude", "0");
        f.latitude = call.param("latitude", "0");
        f.uploadTime = Store.now();
        f.videos = videos;
        String alias = v[0].trim();
        f.names.add("video/" + f.id + (alias.contains(".") ? alias.substring(alias.lastIndexOf('.')) : ".mp4"));
        feedbacks.add(f);
        return Reply.ok(Json.obj("id", f.id, "uploadTime", f.uploadTime,
                "videoNames", Json.arr(Json.obj("name", f.names.get(0), "token", call.store().issueUploadToken(call.user())))));
    }

    private List<Feedback> feedbackList(Call call, boolean video) {
        return feedbackList(call, video, false);
    }

    /** selfFlag "1": the caller's own; "0": the records of the people the caller manages. */
    private List<Feedback> feedbackList(Call call, boolean video, boolean all) {
        Store store = call.store();
        Store.User me = call.user();
        boolean self = !"0".equals(call.param("selfFlag", "1"));
        List<String> submitters = new ArrayList<String>();
        for (String id : call.param("submitter", "").split(",")) {
            if (!id.trim().isEmpty()) {
                submitters.add(id.trim());
            }
        }
        String title = call.param("title", "");
        Theme filter = title.trim().isEmpty() || "0".equals(title.trim()) ? null : theme(title);
        if (!title.trim().isEmpty() && !"0".equals(title.trim()) && filter == null) {
            throw new Refused(5001, "主题不存在");
        }
        String from = call.param("timeStart", "");
        String to = call.param("timeEnd", "");
        List<Feedback> list = new ArrayList<Feedback>();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            Feedback f = feedbacks.get(i);
            if (f.video != video) {
                continue;
            }
            if (self) {
                if (!f.userId.equals(me.id)) {
                    continue;
                }
            } else {
                Store.User owner = store.user(f.userId);
                if (owner == null || owner == me || !store.managersOf(owner).contains(me)
                        || (!submitters.isEmpty() && !submitters.contains(f.userId))
                        || (filter != null && !under(f.themeId, filter))) {
                    continue;
                }
                String day = f.uploadTime.substring(0, 10);
                if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) {
                    continue;
                }
            }
            list.add(f);
        }
        if (all) {
            return list;
        }
        String lastId = call.param("lastId", "");
        int start = 0;
        if (!lastId.isEmpty()) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(lastId)) {
                    start = i + 1;
                }
            }
        }
        return Store.page(list, start, call.intParam("max", 5));
    }

    private JsonArray feedbackJson(Store store, List<Feedback> list) {
        JsonArray rows = new JsonArray();
        for (Feedback f : list) {
            Store.User owner = store.user(f.userId);
            JsonObject row = Json.obj("id", f.id, "title", f.title, "uploadTime", f.uploadTime,
                    "uploadName", owner == null ? "" : owner.realName, "submitter", f.userId,
                    "mobile", owner == null ? "" : owner.mobile, "remark", f.remark, "address", f.address,
                    "latitude", f.latitude, "longitude", f.longitude);
            if (f.video) {
                String[] v = f.videos.split("\\|");
                String key = f.names.get(0);
                row.add("videos", Json.arr(Json.obj("filePath", store.fileUrl(key), "fileAliasName", v[0], "videoTime", v[1],
                        "videoSize", v[2], "thumbnailFileName", "")));
            } else {
                row.addProperty("comment", f.comment);
                row.addProperty("isChangeToTask", f.isChangeToTask);
                row.addProperty("whTaskId", f.whTaskId);
                row.add("picLists", pictures(store, PHOTO_RESOURCES, f.id));
            }
            rows.add(row);
        }
        return rows;
    }

    /** A manager's comment on a subordinate's photo record; a new comment replaces the old one. */
    private Reply comment(Call call) {
        String id = call.need("id");
        String text = call.need("comment");
        if (text.length() > 100) {
            throw new Refused(5001, "批注不能超过100字");
        }
        for (Feedback f : feedbacks) {
            if (!f.video && f.id.equals(id)) {
                Store.User owner = call.store().user(f.userId);
                if (owner == null || !call.store().managersOf(owner).contains(call.user())) {
                    throw new Refused(4003, "无权批注该记录");
                }
                f.comment = call.user().realName + ":" + text;
                return Reply.ok();
            }
        }
        throw new Refused(4002, "数据不存在");
    }

    /** A photo record (no pictures) as if user had sent it at uploadTime under theme themeId. */
    public Feedback addPhoto(Store store, Store.User user, long themeId, String remark, String uploadTime) {
        Feedback f = new Feedback(store.nextId(), false, user.id);
        f.themeId = themeId;
        Theme theme = theme(String.valueOf(themeId));
        Theme parent = theme(String.valueOf(theme.parentId));
        f.title = parent == null ? theme.name : parent.name + "/" + theme.name;
        f.remark = remark;
        f.address = "";
        f.longitude = "0";
        f.latitude = "0";
        f.uploadTime = uploadTime;
        feedbacks.add(f);
        return f;
    }

    /** Marks a photo record as turned into a task (the task part's priv/task/photo/newTask). */
    public Feedback changedToTask(String photoId, String taskId) {
        for (Feedback f : feedbacks) {
            if (!f.video && f.id.equals(photoId)) {
                f.isChangeToTask = "1";
                f.whTaskId = taskId;
                return f;
            }
        }
        return null;
    }

    // ---- text

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static void checkDate(String date, String name) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            f.parse(date);
        } catch (ParseException e) {
            throw Refused.parameter(name);
        }
    }
}
