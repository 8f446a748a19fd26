package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Json;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;

/**
 * Leave (priv/holiday), travel (priv/trave) and cost (priv/cost) requests with their approval
 * logs, and the older cost, bill and field-report calls of /LecManager/whAffairsMobile.
 */
public class LeaveCostFaces implements Faces {

    public static final String LEAVE = "leave", TRAVEL = "travel", COST = "cost";
    /** The resourcesId each kind's files are receipted under. */
    static final Map<String, String> RESOURCES = new LinkedHashMap<String, String>();

    static {
        RESOURCES.put(LEAVE, "60");
        RESOURCES.put(TRAVEL, "70");
        RESOURCES.put(COST, "82");
    }

    public static final String[][] LEAVE_TYPES = {{"1", "事假"}, {"2", "病假"}, {"3", "年假"}, {"4", "调休"}};
    public static final String[][] COST_TITLES = {{"1", "交通费"}, {"2", "餐费"}, {"3", "住宿费"}, {"4", "办公用品"}};

    /** One approval log entry; state "0" waiting, "1" passed (des "已转交" for a transfer), "2" rejected, "3" revoked. */
    public static final class Log {
        public final String userId;
        public final String name;
        public String state = "0";
        public String des = "待审批";
        public String message = "";
        public String date = "";

        Log(Store.User user) {
            userId = user.id;
            name = user.realName;
        }
    }

    /** A leave, travel or cost request. */
    public static final class Request {
        public final String id;
        public final String kind;
        public final String ownerId;
        public final String createDate;
        public String state = "0";
        /** the form as the app sent it */
        public final Map<String, String> form = new LinkedHashMap<String, String>();
        public final List<Log> log = new ArrayList<Log>();
        /** names handed out for pictures and attachments */
        public final List<String> pictures = new ArrayList<String>();
        public final List<String> attachments = new ArrayList<String>();
        /** names the owner took off (priv/cost/delPhoto, delAttach) */
        public final List<String> deleted = new ArrayList<String>();

        Request(String id, String kind, String ownerId) {
            this.id = id;
            this.kind = kind;
            this.ownerId = ownerId;
            this.createDate = Store.now();
        }

        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        /** The approvers the request waits for. */
        public List<String> waitingFor() {
            List<String> ids = new ArrayList<String>();
            for (Log l : log) {
                if (l.state.equals("0")) {
                    ids.add(l.userId);
                }
            }
            return ids;
        }

        boolean processed() {
            for (Log l : log) {
                if (!l.state.equals("0") && !l.state.equals("-1")) {
                    return true;
                }
            }
            return false;
        }
    }

    private final List<Request> requests = new ArrayList<Request>();

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    public synchronized Request request(String id) {
        for (Request r : requests) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private StandInServer server;
    private final LeaveCostOldFaces old = new LeaveCostOldFaces();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.menu().add("10", "审批", "1001", "请假管理", "leave_tongguo", "cn.mellerex.modularleave");
        server.menu().add("10", "审批", "1002", "费用管理", "menu_applycosts1", "cn.mellerex.modularcost");
        server.menu().add("10", "审批", "1003", "出差管理", "lvyou_photo", "cn.mellerex.modulartravel");
        server.menu().add("10", "审批", "1004", "费用申请", "menu_applycosts2", "cn.mellerex.costManage");
        server.menu().add("10", "审批", "1005", "票据管理", "menu_expenseapproval2", "cn.mellerex.expenses");
        server.menu().add("10", "审批", "1006", "外勤报备", "btn_singin", "cn.mellerex.report");
        registerNew(server);
        old.register(server);
        server.faces(CommonFaces.class).deletions("2", new Face() {
            @Override
            public Reply handle(Call call) {
                return takeOff(call, call.param("deletedPhotoIds"), null);
            }
        }, new Face() {
            @Override
            public Reply handle(Call call) {
                return takeOff(call, call.param("delAttachmentIds"), call.param("delAttachmentIds"));
            }
        });
    }

    private void registerNew(StandInServer server) {
        server.router().json("/priv/holiday/getHolidayType", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("holidayTypeList", types(LEAVE_TYPES)));
            }
        });
        server.router().json("/priv/cost/getCostTitle", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("costTitleList", types(COST_TITLES)));
            }
        });
        server.router().json("/priv/holiday/newHoliday", new Face() {
            @Override
            public Reply handle(Call call) {
                return create(call, LEAVE, "checkerId");
            }
        });
        server.router().json("/priv/trave/travelAppPost", new Face() {
            @Override
            public Reply handle(Call call) {
                return create(call, TRAVEL, "approverId");
            }
        });
        server.router().json("/priv/cost/costBudgetPost", new Face() {
            @Override
            public Reply handle(Call call) {
                return create(call, COST, "approverId");
            }
        });
        server.router().json("/priv/cost/editCost", new Face() {
            @Override
            public Reply handle(Call call) {
                return edit(call);
            }
        });
        server.router().json("/priv/holiday/getHolidayList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("holidayList", list(call, LEAVE, "holidayType", "holidayDate", "holidayUserId", "typeId")));
            }
        });
        server.router().json("/priv/trave/travelAppList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("travleList", list(call, TRAVEL, "travelType", "travelDate", "travelUserId", null)));
            }
        });
        server.router().json("/priv/cost/getCostList", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("costList", list(call, COST, "costType", "costPlanDate", "costUserId", "costTitleId")));
            }
        });
        server.router().json("/priv/holiday/getHolidayDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(detail(call.store(), visible(call, call.need("holidayId"), LEAVE)));
            }
        });
        server.router().json("/priv/trave/travelInfoLog", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(detail(call.store(), visible(call, call.need("travelId"), TRAVEL)));
            }
        });
        server.router().json("/priv/cost/getCostDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(detail(call.store(), visible(call, call.need("costId"), COST)));
            }
        });
        server.router().json("/priv/holiday/checkHoliday", new Face() {
            @Override
            public Reply handle(Call call) {
                check(call, LEAVE, call.param("remark", ""));
                return Reply.ok();
            }
        });
        server.router().json("/priv/trave/travelExaminePost", new Face() {
            @Override
            public Reply handle(Call call) {
                check(call, TRAVEL, call.param("remark", ""));
                return Reply.ok();
            }
        });
        server.router().json("/priv/cost/costExaminePost", new Face() {
            @Override
            public Reply handle(Call call) {
                check(call, COST, call.param("feedback", ""));
                return Reply.ok();
            }
        });
    }

    static JsonArray types(String[][] types) {
        JsonArray a = new JsonArray();
        for (String[] t : types) {
            a.add(Json.obj("id", t[0], "name", t[1]));
        }
        return a;
    }

    static String typeName(String[][] types, String id) {
        for (String[] t : types) {
            if (t[0].equals(id)) {
                return t[1];
            }
        }
        return "";
    }

    /** A new request: approvers from the comma list; with pictures or attachments, a token and their names. */
    private synchronized Reply create(Call call, String kind, String approverField) {
        Store store = call.store();
        List<Store.User> approvers = users(call, call.need(approverField), approverField);
        for (Store.User u : approvers) {
            if (u.id.equals(call.user().id)) {
                throw new Refused(4003, "审批人不能选择自己");
            }
        }
        Request r = new Request(store.nextId(), kind, call.user().id);
        r.form.putAll(call.form());
        r.form.remove("jsonFlag");
        for (Store.User u : approvers) {
            r.log.add(new Log(u));
        }
        requests.add(0, r);
        return files(call, r);
    }

    /** The owner's edit of a pending cost: the approver stays. */
    private synchronized Reply edit(Call call) {
        Request r = request(call.need("id"));
        if (r == null || !r.kind.equals(COST)) {
            throw new Refused(4001, "记录不存在");
        }
        if (!r.ownerId.equals(call.user().id) || !r.state.equals("0") || r.processed()) {
            throw new Refused(4003, "已审批的申请不能修改");
        }
        for (Map.Entry<String, String> e : call.form().entrySet()) {
            if (!e.getKey().equals("jsonFlag") && !e.getKey().equals("approverId")) {
                r.form.put(e.getKey(), e.getValue());
            }
        }
        return files(call, r);
    }

    private Reply files(Call call, Request r) {
        int pictures = count(call.param("havePic"));
        int attachments = count(call.param("attachCount"));
        if (pictures == 0 && attachments == 0) {
            return Reply.ok(Json.obj("id", r.id));
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < pictures; i++) {
            String name = r.kind + "/" + r.id + "/" + call.store().nextId() + ".jpg";
            names.add(name);
            r.pictures.add(name);
        }
        List<String> attached = new ArrayList<String>();
        String[] fileNames = call.param("attachmentFileNames", "").split(",");
        for (int i = 0; i < attachments; i++) {
            String original = i < fileNames.length && !fileNames[i].trim().isEmpty() ? fileNames[i].trim() : "附件" + (i + 1);
            String name = r.kind + "/" + r.id + "/" + call.store().nextId() + "_" + original;
            attached.add(name);
            r.attachments.add(name);
        }
        return Reply.ok(Json.obj("id", r.id, "token", call.store().issueUploadToken(call.user()), "names", names, "attachments", attached));
    }

    private static int count(String v) {
        if (v == null || v.trim().isEmpty()) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw Refused.parameter(v);
        }
    }

    private static List<Store.User> users(Call call, String ids, String field) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Store.User u = call.store().user(id.trim());
            if (u == null || !u.orgId.equals(call.user().orgId)) {
                throw Refused.parameter(field + " " + id);
            }
            list.add(u);
        }
        if (list.isEmpty()) {
            throw Refused.parameter(field);
        }
        return list;
    }

    /**
     * A list: type 0 the user's own, 1 waiting for the user's decision, 2 also those the user
     * has decided; filtered, newest first, max rows after lastId.
     */
    private synchronized JsonArray list(Call call, String kind, String typeField, String dateField, String userField, String typeIdField) {
        String userId = call.user().id;
        int type = call.intParam(typeField, 0);
        String from = call.param("beginTime", "");
        String to = call.param("endTime", "");
        String date = call.param(dateField, "");
        String owners = call.param(userField, "");
        String typeId = typeIdField == null ? "" : call.param(typeIdField, "");
        List<Request> rows = new ArrayList<Request>();
        for (Request r : requests) {
            if (!r.kind.equals(kind)) {
                continue;
            }
            boolean mine = r.ownerId.equals(userId);
            boolean waiting = r.state.equals("0") && r.waitingFor().contains(userId);
            boolean decided = false;
            for (Log l : r.log) {
                decided |= l.userId.equals(userId) && !l.state.equals("0") && !l.state.equals("-1");
            }
            if (type == 0 ? !mine : type == 1 ? !waiting : !(waiting || decided)) {
                continue;
            }
            String created = r.createDate.substring(0, 10);
            if (!from.isEmpty() && created.compareTo(from) < 0 || !to.isEmpty() && created.compareTo(to.length() > 10 ? to.substring(0, 10) : to) > 0) {
                continue;
            }
            if (!date.isEmpty() && !covers(r, date)) {
                continue;
            }
            if (!owners.isEmpty() && !Arrays.asList(owners.split(",")).contains(r.ownerId)) {
                continue;
            }
            if (!typeId.isEmpty() && !typeId.equals(r.get(kind.equals(COST) ? "costTitleId" : "typeId"))) {
                continue;
            }
            rows.add(r);
        }
        String lastId = call.param("lastId", "");
        int start = 0;
        if (!lastId.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).id.equals(lastId)) {
                    start = i + 1;
                }
            }
        }
        JsonArray a = new JsonArray();
        for (Request r : Store.page(rows, start, call.intParam("max", 10))) {
            a.add(row(call.store(), r));
        }
        return a;
    }

    /** Whether the request's dates cover the day (cost: its occurrence date). */
    private static boolean covers(Request r, String day) {
        if (r.kind.equals(COST)) {
            return r.get("planTime").startsWith(day);
        }
        String begin = r.kind.equals(LEAVE) ? r.get("beginTime") : r.get("startDate");
        String end = r.kind.equals(LEAVE) ? r.get("endTime") : r.get("backDate");
        return begin.length() >= 10 && end.length() >= 10 && begin.substring(0, 10).compareTo(day) <= 0 && end.substring(0, 10).compareTo(day) >= 0;
    }

    private JsonObject row(Store store, Request r) {
        String pic = pictures(store, r).isEmpty() ? "0" : "1";
        if (r.kind.equals(COST)) {
            return Json.obj("id", r.id, "costDes", r.get("holidayDes"), "createDate", r.createDate.substring(0, 10), "budget", r.get("budget"),
                    "status", r.state, "havePic", pic);
        }
        return Json.obj("id", r.id, r.kind.equals(LEAVE) ? "holidayDes" : "travelDes", r.get(r.kind.equals(LEAVE) ? "holidayDes" : "travelDes"),
                "createDate", r.createDate.substring(0, 10), "state", r.state, "resultDes", resultDes(store, r), "havePic", pic);
    }

    static String stateName(String state) {
        if (state.equals("1")) {
            return "已同意";
        } else if (state.equals("2")) {
            return "已驳回";
        } else if (state.equals("3")) {
            return "已撤销";
        }
        return "待审批";
    }

    private static String resultDes(Store store, Request r) {
        if (!r.state.equals("0")) {
            return stateName(r.state);
        }
        StringBuilder sb = new StringBuilder();
        for (String id : r.waitingFor()) {
            sb.append(sb.length() > 0 ? "," : "").append(store.user(id).realName);
        }
        return "待" + sb + "审批";
    }

    /** The file keys the owner took off a cost (priv/cost/delPhoto, delAttach with businessType "2", see takeOff). */
    private Set<String> deleted(Request r) {
        Set<String> keys = new HashSet<String>();
        if (r.kind.equals(COST)) {
            synchronized (this) {
                keys.addAll(r.deleted);
            }
        }
        return keys;
    }

    /** A cost's owner takes pictures or attachments off it; an attachment must be one of the cost's. */
    private synchronized Reply takeOff(Call call, String names, String attachments) {
        Request r = request(call.need("id"));
        if (r == null || !r.ownerId.equals(call.user().id)) {
            throw Refused.parameter("id");
        }
        for (String name : names.split(",")) {
            if (attachments != null && !r.attachments.contains(name)) {
                throw Refused.parameter("delAttachmentIds");
            }
            r.deleted.add(name);
        }
        return Reply.ok();
    }

    /** Files receipted for the request, less those deleted. */
    private List<Store.StoredFile> pictures(Store store, Request r) {
        List<Store.StoredFile> list = new ArrayList<Store.StoredFile>();
        Set<String> deleted = deleted(r);
        for (Store.StoredFile f : receipted(store, r)) {
            if (!deleted.contains(f.key) && !r.attachments.contains(f.key)) {
                list.add(f);
            }
        }
        return list;
    }

    /** Files receipted for the request: a cost's edit sends its files under "83". */
    private static List<Store.StoredFile> receipted(Store store, Request r) {
        List<Store.StoredFile> list = store.filesOf(RESOURCES.get(r.kind), r.id);
        if (r.kind.equals(COST)) {
            list.addAll(store.filesOf("83", r.id));
        }
        return list;
    }

    private synchronized Request visible(Call call, String id, String kind) {
        Request r = request(id);
        if (r == null || !r.kind.equals(kind)) {
            throw new Refused(4001, "记录不存在");
        }
        String userId = call.user().id;
        boolean approver = false;
        for (Log l : r.log) {
            approver |= l.userId.equals(userId);
        }
        if (!r.ownerId.equals(userId) && !approver) {
            throw new Refused(4003, "无权查看");
        }
        return r;
    }

    private synchronized JsonObject detail(Store store, Request r) {
        Store.User owner = store.user(r.ownerId);
        Store.Dept dept = store.dept(owner.deptId);
        JsonArray snapshots = new JsonArray();
        for (Store.StoredFile f : pictures(store, r)) {
            String url = store.fileUrl(f.key);
            snapshots.add(Json.obj("id", f.key, "fileName", url, "thumbnailFileName", url, "imgMidSrc", url,
                    "imgName", f.key.substring(f.key.lastIndexOf('/') + 1), "picType", "jpg"));
        }
        JsonArray log = new JsonArray();
        for (Log l : r.log) {
            log.add(Json.obj("recordName", l.name, "recordId", l.userId, "recordCreateDate", l.date, "recordState", l.state,
                    "recordDes", l.des, "recordMessage", l.message));
        }
        JsonObject o = Json.obj("ownerName", owner.realName, "stateName", stateName(r.state), "state", r.state,
                "groupName", dept == null ? "" : dept.name, "cause", r.get("cause"), "snapshots", snapshots);
        if (r.kind.equals(LEAVE)) {
            o.addProperty("title", typeName(LEAVE_TYPES, r.get("typeId")));
            o.addProperty("beginTime", r.get("beginTime"));
            o.addProperty("endTime", r.get("endTime"));
            o.addProperty("leaveDays", r.get("leaveDays"));
            o.add("holidayRecordLogList", log);
        } else if (r.kind.equals(TRAVEL)) {
            o.addProperty("beginTime", r.get("startDate"));
            o.addProperty("endTime", r.get("backDate"));
            o.addProperty("leaveDays", r.get("traveDays"));
            o.addProperty("startPoint", r.get("startPoint"));
            o.addProperty("destination", r.get("destination"));
            o.add("travelRecordLogList", log);
        } else {
            Store.User approver = r.log.isEmpty() ? null : store.user(r.log.get(0).userId);
            String month = r.get("planTime").length() >= 7 ? r.get("planTime").substring(0, 7) : "";
            double all = 0, title = 0;
            for (Request c : requests) {
                if (c.kind.equals(COST) && c.ownerId.equals(r.ownerId) && c.state.equals("1") && c.get("planTime").startsWith(month)) {
                    double b = Double.parseDouble(c.get("budget").isEmpty() ? "0" : c.get("budget"));
                    all += b;
                    if (c.get("costTitleId").equals(r.get("costTitleId"))) {
                        title += b;
                    }
                }
            }
            JsonArray attachments = new JsonArray();
            for (Store.StoredFile f : receipted(store, r)) {
                if (r.attachments.contains(f.key) && !deleted(r).contains(f.key)) {
                    attachments.add(Json.obj("id", f.key, "title", f.key.substring(f.key.indexOf('_') + 1), "fileName", store.fileUrl(f.key)));
                }
            }
            o.addProperty("id", r.id);
            o.addProperty("status", r.state);
            o.addProperty("statusName", stateName(r.state));
            o.addProperty("budget", r.get("budget"));
            o.addProperty("title", typeName(COST_TITLES, r.get("costTitleId")));
            o.addProperty("costTitleId", r.get("costTitleId"));
            o.addProperty("planTime", r.get("planTime"));
            o.addProperty("remark", r.get("budgetRemark"));
            o.addProperty("countBudget", String.format("%.2f", all));
            o.addProperty("countTitleBudget", String.format("%.2f", title));
            o.addProperty("approverId", approver == null ? "" : approver.id);
            o.addProperty("approverName", approver == null ? "" : approver.realName);
            o.add("attachments", attachments);
            o.add("costRecordLogList", log);
        }
        return o;
    }

    /**
     * A decision: state "1" with nextCheckId passes it on to the next approvers ("已转交"), "1"
     * approves, "2" rejects (both by an approver it waits for); "3" is the owner's revoke, while
     * nobody has decided yet.
     */
    private synchronized void check(Call call, String kind, String remark) {
        Request r = request(call.need("id"));
        if (r == null || !r.kind.equals(kind)) {
            throw new Refused(4001, "记录不存在");
        }
        String state = call.need(kind.equals(COST) ? "status" : "state");
        Store.User user = call.user();
        String now = Store.minute();
        if (!r.state.equals("0")) {
            throw new Refused(4003, "该申请已处理");
        }
        if (state.equals("3")) {
            if (!r.ownerId.equals(user.id) || r.processed()) {
                throw new Refused(4003, "该申请已审批，不能撤销");
            }
            r.log.clear();
            Log l = new Log(user);
            l.state = "3";
            l.des = "已撤销";
            l.date = now;
            r.log.add(l);
            r.state = "3";
            return;
        }
        Log mine = null;
        for (Log l : r.log) {
            if (l.state.equals("0") && l.userId.equals(user.id)) {
                mine = l;
            }
        }
        if (mine == null) {
            throw new Refused(4003, "您不是该申请的审批人");
        }
        String next = call.param("nextCheckId", "");
        mine.date = now;
        mine.message = remark;
        if (state.equals("1") && !next.trim().isEmpty()) {
            List<Store.User> nextUsers = users(call, next, "nextCheckId");
            mine.state = "1";
            mine.des = "已转交";
            dropWaiting(r);
            for (Store.User u : nextUsers) {
                r.log.add(new Log(u));
            }
        } else if (state.equals("1") || state.equals("2")) {
            mine.state = state;
            mine.des = state.equals("1") ? "已同意" : "已驳回";
            dropWaiting(r);
            r.state = state;
        } else {
            throw Refused.parameter("state");
        }
        if ("true".equals(call.param("isNeedMsg"))) {
            call.store().sendSms(call.store().user(r.ownerId).mobile, "您的申请" + mine.des + "：" + r.get(kind.equals(TRAVEL) ? "travelDes" : "holidayDes"));
        }
    }

    private static void dropWaiting(Request r) {
        for (Log l : r.log) {
            if (l.state.equals("0")) {
                l.state = "-1";
                l.des = "未审批";
            }
        }
    }

    /** A request of owner waiting for approver, with the form fields given as name, value pairs (for tests). */
    public synchronized Request add(String kind, Store.User owner, Store.User approver, String... fields) {
        Request r = new Request(server.store().nextId(), kind, owner.id);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            r.form.put(fields[i], fields[i + 1]);
        }
        r.log.add(new Log(approver));
        requests.add(0, r);
        return r;
    }

    /** An old-screen cost application of owner waiting for approver; its id (for tests). */
    public String addOldCost(Store.User owner, Store.User approver, String costTitleId, String budget, String reason, String planTime) {
        synchronized (server.store()) {
            LeaveCostOldFaces.OldCost c = new LeaveCostOldFaces.OldCost(server.store().nextId(), owner.id);
            c.approverId = approver.id;
            c.costTitleId = costTitleId;
            c.budget = budget;
            c.reason = reason;
            c.planTime = planTime;
            old.costs.add(0, c);
            return c.id;
        }
    }

    /** An expense bill of owner waiting for approver (for tests). */
    public void addBill(Store.User owner, Store.User approver, String title, String money) {
        synchronized (server.store()) {
            LeaveCostOldFaces.Bill b = new LeaveCostOldFaces.Bill(server.store().nextId(), owner.id);
            b.approverId = approver.id;
            b.title = title;
            b.count = "1";
            b.money = money;
            old.bills.add(0, b);
        }
    }

    /** The state of an old-screen cost (0 pending, 1 passed, 2 refused, 4 passed on). */
    public String oldCostStatus(String id) {
        synchronized (server.store()) {
            return old.cost(id).status;
        }
    }

    /** The requests of a kind, newest first (for tests). */
    public synchronized List<Request> requests(String kind) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests) {
            if (r.kind.equals(kind)) {
                list.add(r);
            }
        }
        return Collections.unmodifiableList(list);
    }
}
