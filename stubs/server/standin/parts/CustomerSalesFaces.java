package standin.parts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Call;
import standin.Face;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;
import standin.Xml;

/**
 * The old sales screens' XML API under /LecManager/ (outlets, labels, patrol records and plans,
 * products and sales reports, competition reports, the old customer list), the two form codes of
 * the patrol screen, and the FTP photo receipts. Customers are {@link CustomerFaces}'s.
 */
class CustomerSalesFaces {

    static final String SALES = "/LecManager/whSalesMobile/";
    static final String BREW = "/LecManager/brewMobile/";
    /** where the photos the app put by FTP are downloaded */
    static final String FTP_FILES = "/salesftp/";

    static final class Shop {
        final String id;
        final String orgId;
        String name, typeId, serialNum, address, contacter, telNum, longitude, latitude, place, area, remark, customerId, ownerId;
        boolean labelled;
        final List<String> photoIds = new ArrayList<String>();

        Shop(String id, String orgId) {
            this.id = id;
            this.orgId = orgId;
        }
    }

    static final class Patrol {
        final String id;
        String shopId, shopName, titleId, titleName, userId, createDate, description, longitude, latitude, place;

        Patrol(String id) {
            this.id = id;
        }
    }

    static final class OldPlan {
        final String id;
        String planType, planDate, userId, shopId, visitType, visitInfo, signInInfo, signOutInfo;
        String place, visitDate, signInDate, place1, signOutDate;
        int status;

        OldPlan(String id) {
            this.id = id;
        }
    }

    static final class Product {
        final String id;
        final String name, price, norm, code, typeId, description;
        int stock;

        Product(String id, String name, String price, String norm, String code, String typeId, int stock, String description) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.norm = norm;
            this.code = code;
            this.typeId = typeId;
            this.stock = stock;
            this.description = description;
        }
    }

    static final class Sale {
        final String id;
        String shopId, userId, createDate, remark;
        /** product id, name, price, num */
        final List<String[]> items = new ArrayList<String[]>();
        final List<String> photoIds = new ArrayList<String>();

        Sale(String id) {
            this.id = id;
        }
    }

    static final class CompReport {
        final String id;
        String productId, shopId, titleId, remark, longitude, latitude, place, createDate, userId;
        final List<String> photoIds = new ArrayList<String>();

        CompReport(String id) {
            this.id = id;
        }
    }

    private final CustomerFaces customers;
    final List<Shop> shops = new ArrayList<Shop>();
    final List<Patrol> patrols = new ArrayList<Patrol>();
    final List<OldPlan> oldPlans = new ArrayList<OldPlan>();
    final List<Product> products = new ArrayList<Product>();
    final List<Product> compProducts = new ArrayList<Product>();
    /** product type id to {parent id ("-1" a root), name} */
    final Map<String, String[]> productTypes = new LinkedHashMap<String, String[]>();
    final Map<String, String> shopTypes = new LinkedHashMap<String, String>();
    final Map<String, String> patrolTitles = new LinkedHashMap<String, String>();
    final Map<String, String> compTitles = new LinkedHashMap<String, String>();
    final List<Sale> sales = new ArrayList<Sale>();
    final List<CompReport> compReports = new ArrayList<CompReport>();

    CustomerSalesFaces(CustomerFaces customers) {
        this.customers = customers;
        shopTypes.put("1", "超市");
        shopTypes.put("2", "便利店");
        shopTypes.put("3", "专卖店");
        patrolTitles.put("1", "日常巡查");
        patrolTitles.put("2", "陈列检查");
        patrolTitles.put("3", "价格检查");
        compTitles.put("1", "价格调整");
        compTitles.put("2", "促销活动");
        compTitles.put("3", "新品上市");
        productTypes.put("1", new String[] {"-1", "饮料"});
        productTypes.put("2", new String[] {"1", "果汁"});
        productTypes.put("3", new String[] {"1", "茶饮"});
        productTypes.put("4", new String[] {"-1", "零食"});
        products.add(new Product("1", "橙汁", "4.5", "500ml", "P001", "2", 200, "鲜榨橙汁"));
        products.add(new Product("2", "苹果汁", "4.0", "500ml", "P002", "2", 150, ""));
        products.add(new Product("3", "乌龙茶", "3.5", "450ml", "P003", "3", 300, ""));
        products.add(new Product("4", "薯片", "6.0", "100g", "P004", "4", 80, ""));
        compProducts.add(new Product("11", "某牌橙汁", "4.2", "500ml", "C001", "2", 0, ""));
        compProducts.add(new Product("12", "某牌绿茶", "3.0", "500ml", "C002", "3", 0, ""));
    }

    void register(StandInServer server) {
        Store store = server.store();
        Shop s = new Shop(store.nextId(), Store.ORG_ID);
        s.name = "天河便利店";
        s.typeId = "2";
        s.address = "广东省广州市天河区体育西路88号";
        s.contacter = "吴店长";
        s.telNum = "13500000001";
        s.ownerId = "102";
        shops.add(s);
        s = new Shop(store.nextId(), Store.ORG_ID);
        s.name = "体育西便利店";
        s.typeId = "2";
        s.address = "广东省广州市天河区体育西路100号";
        s.ownerId = "102";
        s.longitude = "113.3240";
        s.latitude = "23.1370";
        s.place = s.address;
        s.labelled = true;
        shops.add(s);
        s = new Shop(store.nextId(), Store.ORG_ID);
        s.name = "石牌便利店";
        s.typeId = "2";
        s.address = "广东省广州市天河区石牌东路20号";
        s.ownerId = "102";
        shops.add(s);

        server.router().xml(BREW + "getPlaceForMobile", new Face() {
            @Override
            public Reply handle(Call call) {
                String address = CommonFaces.address(call.store(), CustomerFaces.number(call, "longitude"),
                        CustomerFaces.number(call, "latitude"));
                return Reply.xml("<result>" + Xml.escape(address) + "</result>");
            }
        });
        server.router().xml(BREW + "getCustomerList", new Face() {
            @Override
            public Reply handle(Call call) {
                return oldCustomerList(call);
            }
        });
        server.router().xml(BREW + "getCustomerTitleList", new Face() {
            @Override
            public Reply handle(Call call) {
                StringBuilder sb = new StringBuilder("<List>");
                for (Map.Entry<String, String> e : customers.customerTitles.entrySet()) {
                    sb.append("<customerTile id=\"").append(e.getKey()).append("\"><title>").append(Xml.escape(e.getValue()))
                            .append("</title><titleCode>").append(e.getKey()).append("</titleCode></customerTile>");
                }
                return Reply.xml(sb.append("</List>").toString());
            }
        });
        server.router().xml(BREW + "addCustomer", new Face() {
            @Override
            public Reply handle(Call call) {
                return addOldCustomer(call);
            }
        });
        server.router().raw(FTP_FILES, new Face() {
            @Override
            public Reply handle(Call call) {
                File f = call.store().ftpFile(call.path().substring(FTP_FILES.length() - 1));
                if (f == null) {
                    return Reply.http(404, "no file");
                }
                try {
                    return Reply.bytes(java.nio.file.Files.readAllBytes(f.toPath()), "image/jpeg");
                } catch (java.io.IOException e) {
                    return Reply.http(500, e.toString());
                }
            }
        });
        server.router().xml(SALES + "deletePhoto", new Face() {
            @Override
            public Reply handle(Call call) {
                String id = call.need("id");
                boolean removed = false;
                for (Shop s : shops) {
                    removed |= s.photoIds.remove(id);
                }
                for (Sale s : sales) {
                    removed |= s.photoIds.remove(id);
                }
                for (CompReport r : compReports) {
                    removed |= r.photoIds.remove(id);
                }
                if (!removed) {
                    throw new Refused(4001, "图片不存在");
                }
                return Reply.xml("<result>1</result>");
            }
        });
        registerShops(server);
        registerPatrols(server);
        registerProducts(server);
    }

    /** PID_NAME|PID_NAME: a photo id and a file name (no extension) for each of count photos. */
    private String photoNames(Store store, int count, List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String id = store.nextId();
            ids.add(id);
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(id).append('_').append("img").append(id);
        }
        return "<photoNames>" + sb + "</photoNames>";
    }

    /** The photos of ids the app put by FTP and receipted (getPicUp / getUploadReceipt, in CommonFaces). */
    private void photoList(Store store, StringBuilder sb, String listName, String itemName, List<String> ids, String thumbTag, String bigTag) {
        sb.append('<').append(listName).append('>');
        String root = store.ftpRoot().getAbsolutePath();
        for (CommonFaces.FtpNotice notice : customers.server().faces(CommonFaces.class).ftpNotices()) {
            if (ids.contains(notice.recordId)) {
                String path = notice.file.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
                String url = store.baseUrl() + FTP_FILES + (path.startsWith("/") ? path.substring(1) : path);
                sb.append('<').append(itemName).append('>').append(el("id", notice.recordId)).append(el(thumbTag, url))
                        .append(el(bigTag, url)).append("</").append(itemName).append('>');
            }
        }
        sb.append("</").append(listName).append('>');
    }

    private static int offset(Call call) {
        return Math.max(0, call.intParam("offset", 0));
    }

    private static int max(Call call) {
        return call.intParam("max", 10);
    }

    private static String el(String name, Object text) {
        return "<" + name + ">" + Xml.escape(text == null ? "" : String.valueOf(text)) + "</" + name + ">";
    }

    private static String realName(Store store, String userId) {
        Store.User u = userId == null ? null : store.user(userId);
        return u == null ? "" : u.realName;
    }

    // ---- the old customer list (ContacterList) and customer add (AddCustomerActivity)

    private Reply oldCustomerList(Call call) {
        String keyword = call.param("keyword", "").trim();
        List<CustomerFaces.Customer> found = new ArrayList<CustomerFaces.Customer>();
        for (CustomerFaces.Customer c : customers.customers) {
            if (customers.visible(call.store(), call.user(), c) && (keyword.isEmpty() || c.name.contains(keyword))) {
                found.add(c);
            }
        }
        StringBuilder sb = new StringBuilder("<List>").append(el("recordTotal", found.size()));
        for (CustomerFaces.Customer c : Store.page(found, offset(call), max(call))) {
            CustomerFaces.Contact main = c.contacts.isEmpty() ? null : c.contacts.get(0);
            sb.append("<Customer id=\"").append(c.id).append("\">").append(el("cusName", c.name)).append(el("createDate", c.createDate))
                    .append(el("cusConnTel", main == null ? "" : main.phone)).append("<Owner id=\"").append(c.creatorId).append("\">")
                    .append(Xml.escape(realName(call.store(), c.creatorId))).append("</Owner>").append(el("hasData", "1"))
                    .append(el("isLabel", c.labelled ? "1" : "0")).append(el("cusAddress", c.cusAddress))
                    .append(el("contacterName", main == null ? "" : main.name)).append(el("contacterTel", main == null ? "" : main.phone))
                    .append("</Customer>");
        }
        return Reply.xml(sb.append("</List>").toString());
    }

    private Reply addOldCustomer(Call call) {
        String name = call.need("cusName").trim();
        for (CustomerFaces.Customer c : customers.customers) {
            if (c.orgId.equals(call.user().orgId) && c.name.equals(name)) {
                throw new Refused(99990015, "客户已存在");
            }
        }
        CustomerFaces.Customer c = new CustomerFaces.Customer(call.store().nextId(), call.user().orgId);
        c.name = name;
        c.cusAddress = call.param("cusAddress");
        c.address = call.param("address");
        c.longitude = emptyToNull(call.param("longitude"));
        c.latitude = emptyToNull(call.param("latitude"));
        c.labelled = c.longitude != null && !"0.0".equals(c.longitude);
        c.remark = call.param("remark");
        c.titleId = emptyToNull(call.param("customerTitleId"));
        c.creatorId = call.user().id;
        c.createDate = Store.now();
        c.monitors.put(call.user().id, "1");
        String conName = call.param("conName", "");
        if (!conName.isEmpty()) {
            CustomerFaces.Contact k = new CustomerFaces.Contact();
            k.id = call.store().nextId();
            k.name = conName;
            k.phone = call.param("conTel", "").replace('|', ',');
            k.job = call.param("conJob");
            k.remark = call.param("conRemark");
            k.level = 1;
            k.createDate = Store.now();
            c.contacts.add(k);
        }
        customers.customers.add(0, c);
        List<String> ids = new ArrayList<String>();
        return Reply.xml("<result>" + el("id", c.id) + photoNames(call.store(), call.intParam("picNum", 0), ids) + "</result>");
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    // ---- outlets

    private void registerShops(StandInServer server) {
        Face list = new Face() {
            @Override
            public Reply handle(Call call) {
                return shopList(call);
            }
        };
        server.router().xml(SALES + "shopList", list);
        server.router().xml(SALES + "labelShopList", list);
        server.router().xml(SALES + "nearbyShop", new Face() {
            @Override
            public Reply handle(Call call) {
                return nearbyShops(call);
            }
        });
        server.router().xml(SALES + "shopTypeList", new Face() {
            @Override
            public Reply handle(Call call) {
                StringBuilder sb = new StringBuilder("<list>");
                for (Map.Entry<String, String> e : shopTypes.entrySet()) {
                    sb.append("<shopType>").append(el("id", e.getKey())).append(el("title", e.getValue())).append("</shopType>");
                }
                return Reply.xml(sb.append("</list>").toString());
            }
        });
        server.router().xml(SALES + "detailsShop", new Face() {
            @Override
            public Reply handle(Call call) {
                Shop s = shop(call, call.need("id"));
                CustomerFaces.Customer c = s.customerId == null ? null : customers.customer(s.customerId);
                StringBuilder sb = new StringBuilder("<shopInfo>").append(el("id", s.id)).append(el("shopName", s.name))
                        .append(el("shopTypeId", s.typeId)).append(el("shopType", CustomerFaces.name(shopTypes, s.typeId)))
                        .append(el("serialNum", s.serialNum)).append(el("address", s.address)).append(el("contacter", s.contacter))
                        .append(el("telNum", s.telNum)).append(el("longitude", s.longitude)).append(el("latitude", s.latitude))
                        .append(el("place", s.place)).append(el("area", s.area)).append(el("remark", s.remark))
                        .append(el("customerId", s.customerId)).append(el("customer", c == null ? "" : c.name))
                        .append(el("isOwer", call.user().id.equals(s.ownerId) ? "true" : "false"));
                photoList(call.store(), sb, "photoList", "shopPhoto", s.photoIds, "thumbnail", "original");
                return Reply.xml(sb.append("</shopInfo>").toString());
            }
        });
        server.router().xml(SALES + "newShop", new Face() {
            @Override
            public Reply handle(Call call) {
                Shop s = new Shop(call.store().nextId(), call.user().orgId);
                s.ownerId = call.user().id;
                fillShop(call, s);
                shops.add(0, s);
                return Reply.xml("<result>" + el("id", s.id) + photoNames(call.store(), call.intParam("photoNum", 0), s.photoIds)
                        + "</result>");
            }
        });
        server.router().xml(SALES + "editShop", new Face() {
            @Override
            public Reply handle(Call call) {
                Shop s = shop(call, call.need("id"));
                fillShop(call, s);
                return Reply.xml("<result>" + el("id", s.id) + photoNames(call.store(), call.intParam("photoNum", 0), s.photoIds)
                        + "</result>");
            }
        });
        server.router().xml(SALES + "deleteShop", new Face() {
            @Override
            public Reply handle(Call call) {
                Shop s = shop(call, call.need("id"));
                if (!call.user().id.equals(s.ownerId) && !call.user().headManager) {
                    throw new Refused(4006, "只能删除自己创建的网点");
                }
                shops.remove(s);
                return Reply.xml("<result>1</result>");
            }
        });
        server.router().xml(SALES + "labelShop", new Face() {
            @Override
            public Reply handle(Call call) {
                Shop s = shop(call, call.need("id"));
                s.longitude = call.need("longitude");
                s.latitude = call.need("latitude");
                s.place = call.param("place", "");
                s.labelled = true;
                return Reply.xml("<result>" + el("id", s.id) + photoNames(call.store(), call.intParam("photoNum", 0), s.photoIds)
                        + "</result>");
            }
        });
    }

    private void fillShop(Call call, Shop s) {
        s.name = call.need("shopName").trim();
        s.typeId = emptyToNull(call.param("typeId"));
        s.serialNum = call.param("serialNum");
        s.address = call.param("address");
        s.contacter = call.param("contacter");
        s.telNum = call.param("telNum");
        s.area = call.param("area");
        s.remark = call.param("remark");
        s.customerId = emptyToNull(call.param("customerId"));
        String lng = call.param("longitude", "");
        if (!lng.isEmpty() && !"0.0".equals(lng) && !"0".equals(lng)) {
            s.longitude = lng;
            s.latitude = call.param("latitude");
            s.place = call.param("place");
            s.labelled = true;
        }
        // rePhoto only tells that new photos follow; the app deletes old ones one by one (deletePhoto)
    }

    private Reply shopList(Call call) {
        String keyword = call.param("keyword", "").trim();
        List<Shop> found = new ArrayList<Shop>();
        for (Shop s : shops) {
            if (s.orgId.equals(call.user().orgId) && (keyword.isEmpty() || s.name.contains(keyword))) {
                found.add(s);
            }
        }
        return shopListXml(call, found.size(), Store.page(found, offset(call), max(call)));
    }

    /** Outlets within 3 km of the phone (PerimeterActivity's 周边网点), nearest first. */
    private Reply nearbyShops(Call call) {
        final double lng = CustomerFaces.number(call, "longitude");
        final double lat = CustomerFaces.number(call, "latitude");
        List<Shop> found = new ArrayList<Shop>();
        for (Shop s : shops) {
            if (s.orgId.equals(call.user().orgId) && s.longitude != null
                    && Store.distance(lng, lat, Double.parseDouble(s.longitude), Double.parseDouble(s.latitude)) <= 3000) {
                found.add(s);
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<Shop>() {
            @Override
            public int compare(Shop a, Shop b) {
                return Double.compare(Store.distance(lng, lat, Double.parseDouble(a.longitude), Double.parseDouble(a.latitude)),
                        Store.distance(lng, lat, Double.parseDouble(b.longitude), Double.parseDouble(b.latitude)));
            }
        });
        return shopListXml(call, found.size(), found);
    }

    private Reply shopListXml(Call call, int total, List<Shop> page) {
        StringBuilder sb = new StringBuilder("<list>").append(el("shopTotal", total));
        for (Shop s : page) {
            sb.append("<shop>").append(el("id", s.id)).append(el("shopName", s.name))
                    .append(el("isOwer", call.user().id.equals(s.ownerId) ? "true" : "false")).append(el("longitude", s.longitude))
                    .append(el("latitude", s.latitude)).append(el("place", s.place))
                    .append(el("isLabel", s.labelled ? "true" : "false")).append("</shop>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    private Shop shop(Call call, String id) {
        for (Shop s : shops) {
            if (s.id.equals(id) && s.orgId.equals(call.user().orgId)) {
                return s;
            }
        }
        throw new Refused(4003, "网点不存在");
    }

    // ---- patrol records and plans

    private void registerPatrols(StandInServer server) {
        server.router().xml(SALES + "visitTitle", new Face() {
            @Override
            public Reply handle(Call call) {
                return titles(patrolTitles);
            }
        });
        server.router().xml(SALES + "compSalesTitleList", new Face() {
            @Override
            public Reply handle(Call call) {
                return titles(compTitles);
            }
        });
        server.router().xml(SALES + "visitRecordList", new Face() {
            @Override
            public Reply handle(Call call) {
                String keyword = call.param("keyword", "").trim();
                List<Patrol> found = new ArrayList<Patrol>();
                for (Patrol p : patrols) {
                    if (sameOrg(call, p.userId) && (keyword.isEmpty() || p.shopName.contains(keyword))) {
                        found.add(p);
                    }
                }
                StringBuilder sb = new StringBuilder("<list>").append(el("visitRecordTotal", found.size()));
                for (Patrol p : Store.page(found, offset(call), max(call))) {
                    sb.append("<visitRecord>").append(el("id", p.id)).append(el("shopId", p.shopId)).append(el("shopName", p.shopName))
                            .append(el("visitTypeId", p.titleId)).append(el("visiTypeName", p.titleName))
                            .append(el("createDate", p.createDate)).append("</visitRecord>");
                }
                return Reply.xml(sb.append("</list>").toString());
            }
        });
        server.router().xml(SALES + "visitRecordDetails", new Face() {
            @Override
            public Reply handle(Call call) {
                Patrol p = null;
                for (Patrol x : patrols) {
                    if (x.id.equals(call.need("id")) && sameOrg(call, x.userId)) {
                        p = x;
                    }
                }
                if (p == null) {
                    throw new Refused(4003, "记录不存在");
                }
                StringBuilder sb = new StringBuilder("<info>").append(el("id", p.id)).append(el("shopId", p.shopId))
                        .append(el("shopName", p.shopName)).append(el("visitTypeId", p.titleId)).append(el("visitTypeName", p.titleName))
                        .append(el("visitUser", realName(call.store(), p.userId))).append(el("createDate", p.createDate))
                        .append(el("description", p.description)).append(el("longitude", p.longitude))
                        .append(el("latitude", p.latitude)).append(el("place", p.place)).append("<photoList>");
                for (Store.StoredFile f : call.store().filesOf("17", p.id)) {
                    // a photo id the app puts in a file name: no slashes
                    sb.append("<photo>").append(el("id", f.key.substring(f.key.lastIndexOf('/') + 1)))
                            .append(el("thumbnail", call.store().fileUrl(f.key))).append(el("original", call.store().fileUrl(f.key)))
                            .append("</photo>");
                }
                return Reply.xml(sb.append("</photoList></info>").toString());
            }
        });
        server.router().xml(SALES + "visitPlanList", new Face() {
            @Override
            public Reply handle(Call call) {
                return planList(call);
            }
        });
        server.router().xml(SALES + "visitPlanInfo", new Face() {
            @Override
            public Reply handle(Call call) {
                OldPlan p = oldPlan(call, call.need("id"));
                StringBuilder sb = new StringBuilder("<info>").append(el("id", p.id)).append(el("planType", p.planType))
                        .append(el("planDate", p.planDate)).append(el("userId", p.userId))
                        .append(el("userRealName", realName(call.store(), p.userId))).append(el("status", p.status))
                        .append(el("shopName", shopName(p.shopId))).append(el("visitType", p.visitType))
                        .append(el("visitInfo", p.visitInfo)).append(el("signInInfo", p.signInInfo)).append(el("signOutInfo", p.signOutInfo))
                        .append(el("place", p.place)).append(el("visitDate", p.visitDate)).append(el("signInDate", p.signInDate))
                        .append(el("place1", p.place1)).append(el("signOutDate", p.signOutDate));
                String[][] stages = {{"visitPhotoList", "visit_"}, {"signInPhotoList", "in_"}, {"signOutPhotoList", "out_"}};
                for (String[] stage : stages) {
                    sb.append('<').append(stage[0]).append('>');
                    for (Store.StoredFile f : call.store().filesOf("11", p.id)) {
                        if (f.key.contains("/" + stage[1])) {
                            sb.append("<photo>").append(el("id", f.key.substring(f.key.lastIndexOf('/') + 1)))
                                    .append(el("smallPhoto", call.store().fileUrl(f.key))).append(el("bigPhoto", call.store().fileUrl(f.key)))
                                    .append("</photo>");
                        }
                    }
                    sb.append("</").append(stage[0]).append('>');
                }
                return Reply.xml(sb.append("</info>").toString());
            }
        });
        server.router().xml(SALES + "newVisitPlan", new Face() {
            @Override
            public Reply handle(Call call) {
                String type = call.need("planType");
                if (!type.equals("1") && !type.equals("2")) {
                    throw Refused.parameter("planType");
                }
                String date = call.need("planDate");
                for (String shopId : call.need("shopIds").split("\\|")) {
                    if (shopId.trim().isEmpty()) {
                        continue;
                    }
                    Shop s = shop(call, shopId.trim());
                    OldPlan p = new OldPlan(call.store().nextId());
                    p.planType = type;
                    p.planDate = date;
                    p.userId = call.user().id;
                    p.shopId = s.id;
                    p.visitType = type.equals("1") ? "计划拜访" : "签到签退";
                    oldPlans.add(0, p);
                }
                return Reply.xml("<result>1</result>");
            }
        });
        server.router().action("7010100", new Face() {
            @Override
            public Reply handle(Call call) {
                Patrol p = new Patrol(call.store().nextId());
                p.shopId = call.need("shopId");
                p.shopName = call.param("shopName", shopName(p.shopId));
                p.titleId = call.param("visitTypeId");
                p.titleName = call.param("visitTypeName", CustomerFaces.name(patrolTitles, p.titleId));
                p.userId = call.user().id;
                p.createDate = Store.now();
                p.description = call.param("description");
                p.longitude = call.param("longitude");
                p.latitude = call.param("latitude");
                p.place = call.param("place");
                patrols.add(0, p);
                return Reply.ok(CustomerFaces.photoTicket(call, p.id, "patrol/" + p.id + "/", call.intParam("photoNum", 0)));
            }
        });
        server.router().action("7010200", new Face() {
            @Override
            public Reply handle(Call call) {
                OldPlan p = oldPlan(call, call.need("id"));
                if (!p.userId.equals(call.user().id) || p.status == 2) {
                    throw new Refused(4005, "该计划不能执行");
                }
                String now = Store.now();
                String stage;
                if ("1".equals(p.planType)) {
                    p.visitInfo = call.param("visitInfo");
                    p.place = call.param("place");
                    p.visitDate = now;
                    p.status = 2;
                    stage = "visit_";
                } else if (p.status == 0) {
                    p.signInInfo = call.param("visitInfo");
                    p.place = call.param("place");
                    p.signInDate = now;
                    p.status = 1;
                    stage = "in_";
                } else {
                    p.signOutInfo = call.param("visitInfo");
                    p.place1 = call.param("place");
                    p.signOutDate = now;
                    p.status = 2;
                    stage = "out_";
                }
                return Reply.ok(CustomerFaces.photoTicket(call, p.id, "plan/" + p.id + "/" + stage, call.intParam("photoNum", 0)));
            }
        });
    }

    private Reply planList(Call call) {
        String keyword = call.param("keyword", "").trim();
        String userIds = call.param("userIds", "");
        String status = call.param("status", "");
        String start = call.param("startDate", "");
        String end = call.param("endDate", "");
        List<OldPlan> found = new ArrayList<OldPlan>();
        for (OldPlan p : oldPlans) {
            if (!sameOrg(call, p.userId)) {
                continue;
            }
            if (userIds.isEmpty() ? !p.userId.equals(call.user().id) : !("|" + userIds + "|").contains("|" + p.userId + "|")) {
                continue;
            }
            if (!keyword.isEmpty() && !shopName(p.shopId).contains(keyword) || !status.isEmpty() && !status.equals(String.valueOf(p.status))
                    || !start.isEmpty() && p.planDate.compareTo(start) < 0 || !end.isEmpty() && p.planDate.compareTo(end) > 0) {
                continue;
            }
            found.add(p);
        }
        StringBuilder sb = new StringBuilder("<list>").append(el("recordTotal", found.size()));
        for (OldPlan p : Store.page(found, offset(call), max(call))) {
            sb.append("<visiPlan>").append(el("id", p.id)).append(el("planType", p.planType)).append(el("planDate", p.planDate))
                    .append(el("userId", p.userId)).append(el("userRealName", realName(call.store(), p.userId)))
                    .append(el("status", p.status)).append(el("shopName", shopName(p.shopId))).append(el("visitType", p.visitType))
                    .append("</visiPlan>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    private OldPlan oldPlan(Call call, String id) {
        for (OldPlan p : oldPlans) {
            if (p.id.equals(id) && sameOrg(call, p.userId)) {
                return p;
            }
        }
        throw new Refused(4003, "计划不存在");
    }

    private String shopName(String id) {
        for (Shop s : shops) {
            if (s.id.equals(id)) {
                return s.name;
            }
        }
        return "";
    }

    private static boolean sameOrg(Call call, String userId) {
        Store.User u = call.store().user(userId);
        return u != null && u.orgId.equals(call.user().orgId);
    }

    private static Reply titles(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<list>").append(el("titleTotal", map.size()));
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append("<title id=\"").append(e.getKey()).append("\">").append(el("titleName", e.getValue())).append("</title>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    // ---- products, sales reports, competition reports

    private void registerProducts(StandInServer server) {
        server.router().xml(SALES + "productList", new Face() {
            @Override
            public Reply handle(Call call) {
                return productList(call, products);
            }
        });
        server.router().xml(SALES + "compProductList", new Face() {
            @Override
            public Reply handle(Call call) {
                return productList(call, compProducts);
            }
        });
        server.router().xml(SALES + "salesDataCount", new Face() {
            @Override
            public Reply handle(Call call) {
                String shopId = shop(call, call.need("shopId")).id;
                StringBuilder sb = new StringBuilder("<info><salesInfoList>");
                for (String[] item : salesInfo(call)) {
                    Product p = product(products, item[0]);
                    int count = 0;
                    for (Sale s : sales) {
                        if (s.shopId.equals(shopId)) {
                            for (String[] sold : s.items) {
                                if (sold[0].equals(p.id)) {
                                    count += Integer.parseInt(sold[3]);
                                }
                            }
                        }
                    }
                    sb.append("<sales>").append(el("productId", p.id)).append(el("productName", p.name)).append(el("count", count))
                            .append("</sales>");
                }
                return Reply.xml(sb.append("</salesInfoList></info>").toString());
            }
        });
        server.router().xml(SALES + "reportSalesData", new Face() {
            @Override
            public Reply handle(Call call) {
                Sale s = new Sale(call.store().nextId());
                s.shopId = shop(call, call.need("shopId")).id;
                s.userId = call.user().id;
                s.createDate = Store.now();
                s.remark = call.param("remark");
                for (String[] item : salesInfo(call)) {
                    Product p = product(products, item[0]);
                    s.items.add(new String[] {p.id, p.name, p.price, item[1]});
                }
                if (s.items.isEmpty()) {
                    throw Refused.parameter("salesInfo");
                }
                sales.add(0, s);
                return Reply.xml("<result>" + el("id", s.id) + photoNames(call.store(), call.intParam("photoNum", 0), s.photoIds)
                        + "</result>");
            }
        });
        server.router().xml(SALES + "salesDataList", new Face() {
            @Override
            public Reply handle(Call call) {
                String date = call.param("date", "");
                String productName = call.param("productName", "").trim();
                String shopId = call.param("shopId", "");
                List<Sale> found = new ArrayList<Sale>();
                for (Sale s : sales) {
                    if (!sameOrg(call, s.userId) || !date.isEmpty() && !s.createDate.startsWith(date)
                            || !shopId.isEmpty() && !shopId.equals(s.shopId)) {
                        continue;
                    }
                    boolean match = productName.isEmpty();
                    for (String[] item : s.items) {
                        match |= item[1].contains(productName);
                    }
                    if (match) {
                        found.add(s);
                    }
                }
                StringBuilder sb = new StringBuilder("<list>").append(el("dataTotal", found.size()));
                for (Sale s : Store.page(found, offset(call), max(call))) {
                    sb.append("<data>").append(el("id", s.id)).append(el("createDate", s.createDate)).append(el("price", total(s)))
                            .append(el("shopName", shopName(s.shopId)));
                    items(sb, s);
                    sb.append("</data>");
                }
                return Reply.xml(sb.append("</list>").toString());
            }
        });
        server.router().xml(SALES + "salesDataDetails", new Face() {
            @Override
            public Reply handle(Call call) {
                Sale s = null;
                for (Sale x : sales) {
                    if (x.id.equals(call.need("id")) && sameOrg(call, x.userId)) {
                        s = x;
                    }
                }
                if (s == null) {
                    throw new Refused(4003, "记录不存在");
                }
                StringBuilder sb = new StringBuilder("<Info>").append(el("id", s.id)).append(el("creator", realName(call.store(), s.userId)))
                        .append(el("createDate", s.createDate)).append(el("shopId", s.shopId)).append(el("shopName", shopName(s.shopId)))
                        .append(el("price", total(s))).append(el("remark", s.remark));
                items(sb, s);
                photoList(call.store(), sb, "photoList", "photo", s.photoIds, "thumbnail", "original");
                return Reply.xml(sb.append("</Info>").toString());
            }
        });
        server.router().xml(SALES + "compSalesReport", new Face() {
            @Override
            public Reply handle(Call call) {
                CompReport r = new CompReport(call.store().nextId());
                r.productId = product(compProducts, call.need("compProductId")).id;
                r.shopId = shop(call, call.need("shopId")).id;
                r.titleId = call.need("compSalesTitleId");
                if (!compTitles.containsKey(r.titleId)) {
                    throw Refused.parameter("compSalesTitleId");
                }
                r.remark = call.param("remark");
                r.longitude = call.param("longitude");
                r.latitude = call.param("latitude");
                r.place = call.param("place");
                r.createDate = Store.now();
                r.userId = call.user().id;
                compReports.add(0, r);
                return Reply.xml("<result>" + el("id", r.id) + photoNames(call.store(), call.intParam("photoNum", 0), r.photoIds)
                        + "</result>");
            }
        });
        server.router().xml(SALES + "compSalesReportList", new Face() {
            @Override
            public Reply handle(Call call) {
                String keyword = call.param("keyword", "").trim();
                List<CompReport> found = new ArrayList<CompReport>();
                for (CompReport r : compReports) {
                    if (sameOrg(call, r.userId) && (keyword.isEmpty() || product(compProducts, r.productId).name.contains(keyword))) {
                        found.add(r);
                    }
                }
                StringBuilder sb = new StringBuilder("<list>").append(el("reportTotal", found.size()));
                for (CompReport r : Store.page(found, offset(call), max(call))) {
                    sb.append("<report>").append(el("id", r.id)).append(el("compProductId", r.productId))
                            .append(el("compProductName", product(compProducts, r.productId).name)).append(el("compSalesTitleId", r.titleId))
                            .append(el("compSalesTitleName", compTitles.get(r.titleId))).append(el("createDate", r.createDate))
                            .append("</report>");
                }
                return Reply.xml(sb.append("</list>").toString());
            }
        });
        server.router().xml(SALES + "compSalesReportDetails", new Face() {
            @Override
            public Reply handle(Call call) {
                CompReport r = null;
                for (CompReport x : compReports) {
                    if (x.id.equals(call.need("id")) && sameOrg(call, x.userId)) {
                        r = x;
                    }
                }
                if (r == null) {
                    throw new Refused(4003, "记录不存在");
                }
                StringBuilder sb = new StringBuilder("<info>").append(el("id", r.id)).append(el("userName", realName(call.store(), r.userId)))
                        .append(el("createDate", r.createDate)).append(el("compProductId", r.productId))
                        .append(el("compProductName", product(compProducts, r.productId).name)).append(el("shopId", r.shopId))
                        .append(el("shopName", shopName(r.shopId))).append(el("compSalesTitleId", r.titleId))
                        .append(el("compSalesTitleName", compTitles.get(r.titleId))).append(el("remark", r.remark))
                        .append(el("longitude", r.longitude)).append(el("latitude", r.latitude)).append(el("place", r.place));
                photoList(call.store(), sb, "photoList", "photo", r.photoIds, "thumbnail", "original");
                return Reply.xml(sb.append("</info>").toString());
            }
        });
    }

    private Reply productList(Call call, List<Product> list) {
        String name = call.param("productName", "").trim();
        List<Product> found = new ArrayList<Product>();
        for (Product p : list) {
            if (name.isEmpty() || p.name.contains(name) || p.code.contains(name)) {
                found.add(p);
            }
        }
        StringBuilder sb = new StringBuilder("<list>").append(el("productTotal", found.size()));
        for (Product p : found) {
            sb.append("<product id=\"").append(p.id).append("\">").append(el("productName", p.name)).append(el("price", p.price))
                    .append(el("norm", p.norm)).append(el("code", p.code)).append(el("productType", p.typeId))
                    .append(el("stock", p.stock)).append(el("description", p.description)).append("</product>");
        }
        for (Map.Entry<String, String[]> e : productTypes.entrySet()) {
            sb.append("<productType id=\"").append(e.getKey()).append("\">").append(el("productTypeName", e.getValue()[1]))
                    .append(el("upProductType", e.getValue()[0])).append("</productType>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    /** salesInfo: [{"id":P,"num":N}] (URL-encoded JSON); {product id, num} with num > 0. */
    private static List<String[]> salesInfo(Call call) {
        String text = call.need("salesInfo");
        JsonElement e = Json.parse(text);
        if (e == null) {
            try {
                e = Json.parse(URLDecoder.decode(text, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException x) {
                throw new IllegalStateException(x);
            }
        }
        if (e == null || !e.isJsonArray()) {
            throw Refused.parameter("salesInfo");
        }
        List<String[]> list = new ArrayList<String[]>();
        for (JsonElement item : e.getAsJsonArray()) {
            JsonObject o = item.getAsJsonObject();
            String id = Json.string(o, "id");
            String num = Json.string(o, "num");
            if (id == null || num == null) {
                throw Refused.parameter("salesInfo");
            }
            try {
                int n = (int) Double.parseDouble(num);
                if (n > 0) {
                    list.add(new String[] {id.replace(".0", ""), String.valueOf(n)});
                }
            } catch (NumberFormatException x) {
                throw Refused.parameter("salesInfo");
            }
        }
        return list;
    }

    private static Product product(List<Product> list, String id) {
        for (Product p : list) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw Refused.parameter("product " + id);
    }

    private static String total(Sale s) {
        double total = 0;
        for (String[] item : s.items) {
            total += Double.parseDouble(item[2]) * Integer.parseInt(item[3]);
        }
        return String.format("%.2f", total);
    }

    private static void items(StringBuilder sb, Sale s) {
        for (String[] item : s.items) {
            sb.append("<productInfo>").append(el("productId", item[0])).append(el("productName", item[1]))
                    .append(el("price", item[2])).append(el("num", item[3])).append("</productInfo>");
        }
    }
}
