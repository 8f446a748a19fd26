package standin.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Call;
import standin.Face;
import standin.Faces;
import standin.Refused;
import standin.Reply;
import standin.StandInServer;
import standin.Store;
import standin.Xml;

/**
 * The older screens' calls under /LecManager/whAffairsMobile (XML): cost applications and their
 * approval, expense bills, field reports (报备) with sign-in and sign-out. Part of
 * {@link LeaveCostFaces}.
 */
class LeaveCostOldFaces implements Faces {

    static final String WH = "/LecManager/whAffairsMobile/";

    static final class OldCost {
        final String id;
        final String ownerId;
        String approverId;
        String costTitleId, budget, budgetRemark = "", reason = "", planTime, feedback = "", isSms = "0";
        final String applyDate = Store.minute();
        /** 0 pending, 1 passed, 2 refused, 4 passed on to the next approver */
        String status = "0";
        final List<String[]> log = new ArrayList<String[]>();
        /** the file ids handed out for its photos and attachments */
        final List<String> photos = new ArrayList<String>(), attaches = new ArrayList<String>();

        OldCost(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    static final class Bill {
        final String id;
        final String ownerId;
        String approverId, title, count, money, remark = "", isNeedMsg = "false", feedback = "";
        final String applyTime = Store.minute();
        String status = "0";
        final List<String> photos = new ArrayList<String>(), attaches = new ArrayList<String>();

        Bill(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    static final class Filing {
        final String id;
        final String ownerId;
        String checkerId, item, place, beginTime, endTime;
        /** 0 sign-in due, 1 sign-out due, 2 done */
        String state = "0";
        final List<String[]> signs = new ArrayList<String[]>();
        /** sign id to the file ids handed out for its photos */
        final Map<String, List<String>> signPhotos = new HashMap<String, List<String>>();

        Filing(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    final List<OldCost> costs = new ArrayList<OldCost>();
    final List<Bill> bills = new ArrayList<Bill>();
    final List<Filing> filings = new ArrayList<Filing>();

    @Override
    public void register(StandInServer server) {
        server.router().xml(WH + "getCostTitle", new Face() {
            @Override
            public Reply handle(Call call) {
                Xml x = new Xml("xml").open("costTitleList").add("costTitleCount", LeaveCostFaces.COST_TITLES.length);
                StringBuilder sb = new StringBuilder();
                for (String[] t : LeaveCostFaces.COST_TITLES) {
                    sb.append("<costTitleInfo id=\"").append(t[0]).append("\"><title>").append(Xml.escape(t[1])).append("</title></costTitleInfo>");
                }
                return Reply.xml(x.toString().replace("</costTitleList>", sb + "</costTitleList>"));
            }
        });
        server.router().xml(WH + "costBudgetPost", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveCost(call, null);
            }
        });
        server.router().xml(WH + "editCost", new Face() {
            @Override
            public Reply handle(Call call) {
                return saveCost(call, cost(call.need("id")));
            }
        });
        server.router().xml(WH + "costList", new Face() {
            @Override
            public Reply handle(Call call) {
                return costList(call, false);
            }
        });
        server.router().xml(WH + "costExamineList", new Face() {
            @Override
            public Reply handle(Call call) {
                return costList(call, true);
            }
        });
        server.router().xml(WH + "getCostInfo", new Face() {
            @Override
            public Reply handle(Call call) {
                return costInfo(call, cost(call.need("id")));
            }
        });
        server.router().xml(WH + "getCostTotal", new Face() {
            @Override
            public Reply handle(Call call) {
                return costTotal(call);
            }
        });
        server.router().xml(WH + "costExaminePost", new Face() {
            @Override
            public Reply handle(Call call) {
                return examine(call);
            }
        });
        server.router().xml(WH + "uploadExpenses", new Face() {
            @Override
            public Reply handle(Call call) {
                Bill b = new Bill(call.store().nextId(), call.user().id);
                b.title = call.need("title");
                b.count = call.need("count");
                b.money = number(call.need("expenses"), "expenses");
                b.remark = call.param("remark", "");
                b.approverId = colleague(call, call.need("approverId")).id;
                b.isNeedMsg = call.param("isNeedMsg", "false");
                bills.add(0, b);
                return saved(call, "bill" + b.id, b.photos, b.attaches);
            }
        });
        server.router().xml(WH + "expensesList", new Face() {
            @Override
            public Reply handle(Call call) {
                return billList(call);
            }
        });
        server.router().xml(WH + "getExpenseDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return billDetail(call, bill(call, call.need("id")));
            }
        });
        server.router().xml(WH + "deleteExpense", new Face() {
            @Override
            public Reply handle(Call call) {
                Bill b = bill(call, call.need("id"));
                if (!b.ownerId.equals(call.user().id) || !b.status.equals("0")) {
                    throw new Refused(4003, "该票据已审批，不能撤销");
                }
                bills.remove(b);
                return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>success</result>");
            }
        });
        server.router().xml(WH + "submitFiling", new Face() {
            @Override
            public Reply handle(Call call) {
                Filing f = new Filing(call.store().nextId(), call.user().id);
                f.item = call.need("item");
                f.place = call.need("place");
                f.beginTime = call.need("beginTime");
                f.endTime = call.need("endTime");
                f.checkerId = colleague(call, call.need("checkerId")).id;
                filings.add(0, f);
                return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>success</result>");
            }
        });
        server.router().xml(WH + "getFilingList", new Face() {
            @Override
            public Reply handle(Call call) {
                return filingList(call);
            }
        });
        server.router().xml(WH + "getFilingDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return filingDetail(call, filing(call, call.need("id")));
            }
        });
        server.router().xml(WH + "filingSign", new Face() {
            @Override
            public Reply handle(Call call) {
                return sign(call);
            }
        });
    }

    private static String number(String v, String name) {
        try {
            Double.parseDouble(v.trim());
            return v.trim();
        } catch (NumberFormatException e) {
            throw Refused.parameter(name);
        }
    }

    private static Store.User colleague(Call call, String id) {
        Store.User u = call.store().user(id);
        if (u == null || !u.orgId.equals(call.user().orgId)) {
            throw Refused.parameter(id);
        }
        if (u.id.equals(call.user().id)) {
            throw new Refused(4003, "审批人不能选择自己");
        }
        return u;
    }

    private static String name(Call call, String userId) {
        Store.User u = call.store().user(userId);
        return u == null ? "" : u.realName;
    }

    // ---- costs

    OldCost cost(String id) {
        for (OldCost c : costs) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new Refused(4001, "记录不存在");
    }

    private Reply saveCost(Call call, OldCost c) {
        if (c == null) {
            c = new OldCost(call.store().nextId(), call.user().id);
            c.approverId = colleague(call, call.need("approverId")).id;
            c.isSms = call.param("isNeedMsg", "0");
            costs.add(0, c);
        } else if (!c.ownerId.equals(call.user().id) || !c.status.equals("0")) {
            throw new Refused(4003, "已审批的费用不能修改");
        }
        c.costTitleId = call.need("costTitleId");
        if (LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, c.costTitleId).isEmpty()) {
            throw Refused.parameter("costTitleId");
        }
        c.budget = number(call.need("budget"), "budget");
        c.planTime = call.need("planTime");
        c.reason = call.param("cause", "");
        c.budgetRemark = call.param("budgetRemark", "");
        return saved(call, "cost" + c.id, c.photos, c.attaches);
    }

    /**
     * A saved form's answer: a file id for each of its picNum photos and attachNames files, kept in
     * photos and attaches, named "fileId_name" in the order sent; the files follow by FTP.
     */
    private static Reply saved(Call call, String record, List<String> photos, List<String> attaches) {
        StringBuilder photoNames = new StringBuilder(), attachNames = new StringBuilder();
        for (int i = call.intParam("picNum", 0); i > 0; i--) {
            String fileId = call.store().nextId();
            photos.add(fileId);
            photoNames.append(photoNames.length() > 0 ? "," : "").append(fileId).append("_").append(record).append("_").append(photos.size());
        }
        for (String name : call.param("attachNames", "").split(",")) {
            if (!name.trim().isEmpty()) {
                String fileId = call.store().nextId();
                attaches.add(fileId);
                attachNames.append(attachNames.length() > 0 ? "," : "").append(fileId).append("_").append(name.trim());
            }
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>success" + el("photoNames", photoNames) + el("attachNames", attachNames)
                + "</result>");
    }

    private Reply costList(Call call, boolean toCheck) {
        String keyword = call.param("keyword", "");
        List<OldCost> rows = new ArrayList<OldCost>();
        for (OldCost c : costs) {
            boolean mine = toCheck ? c.approverId.equals(call.user().id) || involved(c, call.user().id) : c.ownerId.equals(call.user().id);
            String title = LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, c.costTitleId);
            if (mine && (keyword.isEmpty() || title.contains(keyword) || c.reason.contains(keyword) || name(call, c.ownerId).contains(keyword))) {
                rows.add(c);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><recordTotal>" + rows.size() + "</recordTotal>");
        for (OldCost c : Store.page(rows, call.intParam("offset", 0), call.intParam("max", 5))) {
            sb.append("<CostApp id=\"").append(c.id).append("\">").append(el("proposerName", name(call, c.ownerId)))
                    .append(el("applyDate", c.applyDate)).append(el("costTitle", LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, c.costTitleId)))
                    .append(el("costTitleId", c.costTitleId)).append(el("budget", c.budget)).append(el("reason", c.reason))
                    .append(el("status", toCheck && c.status.equals("4") && c.approverId.equals(call.user().id) ? "0" : c.status))
                    .append("</CostApp>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    private static boolean involved(OldCost c, String userId) {
        for (String[] l : c.log) {
            if (l[4].equals(userId)) {
                return true;
            }
        }
        return false;
    }

    static String el(String name, Object text) {
        return "<" + name + ">" + (text == null ? "" : Xml.escape(String.valueOf(text))) + "</" + name + ">";
    }

    private Reply costInfo(Call call, OldCost c) {
        if (!c.ownerId.equals(call.user().id) && !c.approverId.equals(call.user().id) && !involved(c, call.user().id)) {
            throw new Refused(4003, "无权查看");
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Info id=\"" + c.id + "\">");
        sb.append(el("proposer", name(call, c.ownerId))).append(el("applyDate", c.applyDate)).append(el("approver", name(call, c.approverId)))
                .append(el("title", LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, c.costTitleId)))
                .append(el("costTitle", LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, c.costTitleId))).append(el("costTitleId", c.costTitleId))
                .append(el("budget", c.budget)).append(el("budgetRemark", c.budgetRemark)).append(el("feedback", c.feedback))
                .append(el("status", c.status.equals("4") && c.approverId.equals(call.user().id) ? "0" : c.status))
                .append(el("reason", c.reason)).append(el("isSms", c.isSms))
                .append(el("planTime", c.planTime.length() == 10 ? c.planTime + " 00:00" : c.planTime))
                .append(el("ifLast", lastApprover(call, c) ? "true" : "false")).append(el("ifEdit", c.status.equals("0") && c.ownerId.equals(call.user().id) ? "true" : "false"))
                .append("<list>");
        for (String[] l : c.log) {
            sb.append("<logInfo>").append(el("isAgree", l[0])).append(el("checkDate", l[1])).append(el("checker", l[2]))
                    .append(el("remark", l[3])).append(el("node", "")).append("</logInfo>");
        }
        sb.append("</list><photos>");
        for (String[] f : ftpFiles(call, "oldcost/" + c.id + "/", c.photos, c.ownerId)) {
            sb.append("<aPhoto>").append(el("photoId", f[0])).append(el("photoTh", f[1])).append(el("photoOr", f[1])).append("</aPhoto>");
        }
        sb.append("</photos><attaches>");
        for (String[] f : ftpFiles(call, "oldcost/" + c.id + "/", c.attaches, c.ownerId)) {
            sb.append("<aAttach>").append(el("attachId", f[0])).append(el("attach", f[1])).append("</aAttach>");
        }
        return Reply.xml(sb.append("</attaches></Info>").toString());
    }

    /** Whether the cost's approver is the last of the chain: nobody above to pass it on to. */
    private static boolean lastApprover(Call call, OldCost c) {
        Store.User approver = call.store().user(c.approverId);
        return approver != null && call.store().managersOf(approver).isEmpty();
    }

    private Reply costTotal(Call call) {
        OldCost c = cost(call.need("id"));
        String month = call.param("planTime", "");
        month = month.length() >= 7 ? month.substring(0, 7) : month;
        double all = 0, title = 0;
        for (OldCost o : costs) {
            if (o.ownerId.equals(c.ownerId) && o.status.equals("1") && o.planTime.startsWith(month)) {
                all += Double.parseDouble(o.budget);
                if (o.costTitleId.equals(call.param("titleId", ""))) {
                    title += Double.parseDouble(o.budget);
                }
            }
        }
        String titleName = LeaveCostFaces.typeName(LeaveCostFaces.COST_TITLES, call.param("titleId", ""));
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + el("totalBudget", String.format("%.2f", all))
                + el("costTitleName", "当月" + titleName) + el("costTitleId", c.costTitleId)
                + el("totalBubgetTitle", String.format("%.2f", title)) + "</result>");
    }

    /** status 1 pass (to nextCheckId when given), 2 refuse, by the current approver. */
    private Reply examine(Call call) {
        OldCost c = cost(call.need("costId"));
        if (!c.approverId.equals(call.user().id) || !(c.status.equals("0") || c.status.equals("4"))) {
            throw new Refused(4003, "您不能审批该费用");
        }
        String status = call.need("status");
        String next = call.param("nextCheckId", "");
        String now = Store.minute();
        c.feedback = call.param("feedback", "");
        if (status.equals("1") && !next.isEmpty()) {
            c.log.add(new String[] {"1", now, call.user().realName, c.feedback, call.user().id});
            c.approverId = colleague(call, next).id;
            c.status = "4";
        } else if (status.equals("1") || status.equals("2")) {
            c.log.add(new String[] {status, now, call.user().realName, c.feedback, call.user().id});
            c.status = status;
        } else {
            throw Refused.parameter("status");
        }
        if ("1".equals(call.param("isSms"))) {
            call.store().sendSms(call.store().user(c.ownerId).mobile, "您的费用申请已" + (c.status.equals("2") ? "被拒绝" : "审批"));
        }
        return Reply.text("success");
    }

    // ---- bills

    private Bill bill(Call call, String id) {
        for (Bill b : bills) {
            if (b.id.equals(id) && (b.ownerId.equals(call.user().id) || b.approverId.equals(call.user().id))) {
                return b;
            }
        }
        throw new Refused(4001, "记录不存在");
    }

    private Reply billList(Call call) {
        String keyword = call.param("keyword", "");
        List<Bill> rows = new ArrayList<Bill>();
        for (Bill b : bills) {
            if (b.ownerId.equals(call.user().id) && (keyword.isEmpty() || b.title.contains(keyword))) {
                rows.add(b);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><recordTotal>" + rows.size() + "</recordTotal>");
        for (Bill b : Store.page(rows, call.intParam("offset", 0), call.intParam("max", 5))) {
            sb.append("<aExpenses id=\"").append(b.id).append("\">").append(el("title", b.title)).append(el("money", b.money))
                    .append(el("applyTime", b.applyTime)).append(el("appTime", b.applyTime)).append(el("status", b.status)).append("</aExpenses>");
        }
        return Reply.xml(sb.append("</list>").toString());
    }

    private Reply billDetail(Call call, Bill b) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><expense id=\"" + b.id + "\">" + el("userId", b.ownerId)
                + el("name", name(call, b.ownerId)) + el("title", b.title) + el("count", b.count) + el("money", b.money)
                + el("applyTime", b.applyTime) + el("appTime", b.applyTime) + el("approver", name(call, b.approverId))
                + el("isNeedMsg", b.isNeedMsg) + el("remark", b.remark) + el("feedback", b.feedback) + el("status", b.status)
                + "<pics>");
        for (String[] f : ftpFiles(call, "bill/" + b.id + "/", b.photos, b.ownerId)) {
            sb.append("<aPic>").append(el("thumbFileAddr", f[1])).append(el("fileAddr", f[1])).append("</aPic>");
        }
        sb.append("</pics><attachments>");
        for (String[] f : ftpFiles(call, "bill/" + b.id + "/", b.attaches, b.ownerId)) {
            sb.append("<anAttachment>").append(el("fileAddr", f[1])).append("</anAttachment>");
        }
        return Reply.xml(sb.append("</attachments></expense></list>").toString());
    }

    // ---- field reports

    private Filing filing(Call call, String id) {
        for (Filing f : filings) {
            if (f.id.equals(id) && (f.ownerId.equals(call.user().id) || f.checkerId.equals(call.user().id))) {
                return f;
            }
        }
        throw new Refused(4001, "记录不存在");
    }

    private Reply filingList(Call call) {
        String keyword = call.param("keyword", "");
        List<Filing> rows = new ArrayList<Filing>();
        for (Filing f : filings) {
            if (f.ownerId.equals(call.user().id) && (keyword.isEmpty() || f.item.contains(keyword) || f.place.contains(keyword))) {
                rows.add(f);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><List><recordTotal>" + rows.size() + "</recordTotal>");
        for (Filing f : Store.page(rows, call.intParam("offset", 0), call.intParam("max", 10))) {
            sb.append("<filing id=\"").append(f.id).append("\">").append(el("user", name(call, f.ownerId))).append(el("item", f.item))
                    .append(el("place", f.place)).append(el("beginTime", f.beginTime)).append(el("endTime", f.endTime))
                    .append(el("state", f.state)).append("<Checker>").append(el("checker", name(call, f.checkerId))).append("</Checker></filing>");
        }
        return Reply.xml(sb.append("</List>").toString());
    }

    private Reply filingDetail(Call call, Filing f) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><List><filing id=\"" + f.id + "\">");
        sb.append(el("owner", name(call, f.ownerId))).append(el("item", f.item)).append(el("place", f.place))
                .append(el("beginTime", f.beginTime)).append(el("endTime", f.endTime)).append(el("state", f.state))
                .append("<Checker>").append(el("checker", name(call, f.checkerId))).append("</Checker><List>");
        for (String[] s : f.signs) {
            sb.append("<filingSign id=\"").append(s[0]).append("\">").append(el("signType", s[1])).append(el("location", s[2]))
                    .append(el("longitude", s[3])).append(el("latitude", s[4])).append(el("remark", s[5])).append(photos(call, f, s[0]))
                    .append(el("createDate", s[6])).append("</filingSign>");
        }
        return Reply.xml(sb.append("</List></filing></List>").toString());
    }

    /** The photos of a sign that arrived by FTP. */
    private static String photos(Call call, Filing f, String signId) {
        StringBuilder sb = new StringBuilder("<photos>");
        for (String[] p : ftpFiles(call, "filing/" + f.id + "/", f.signPhotos.get(signId), f.ownerId)) {
            sb.append("<photo id=\"").append(p[0]).append("\">").append(el("smallPhotoUrl", p[1])).append(el("photoUrl", p[1])).append("</photo>");
        }
        return sb.append("</photos>").toString();
    }

    /**
     * The files that arrived by FTP (their notices name the file ids handed out), stored under prefix
     * and the name each notice gave: {fileId, url} each, the url's name not encoded, as the old
     * screens read it (they show it and encode it themselves to download).
     */
    private static List<String[]> ftpFiles(Call call, String prefix, List<String> ids, String ownerId) {
        List<String[]> files = new ArrayList<String[]>();
        for (CommonFaces.FtpNotice n : call.server().faces(CommonFaces.class).ftpNotices()) {
            if (ids != null && ids.contains(n.recordId)) {
                String key = prefix + n.name;
                if (call.store().file(key) == null) {
                    try {
                        call.store().putFile(key, java.nio.file.Files.readAllBytes(n.file.toPath()),
                                n.type.equals(CommonFaces.ATTACHMENT) ? "application/octet-stream" : "image/jpeg", ownerId);
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                files.add(new String[] {n.recordId, call.store().baseUrl() + "/file/" + key});
            }
        }
        return files;
    }

    /** state 1 sign-in (when due), 2 sign-out (after the sign-in); with photos their names, "fileId_name". */
    private Reply sign(Call call) {
        Filing f = filing(call, call.need("id"));
        String state = call.need("state");
        if (!f.ownerId.equals(call.user().id) || !(state.equals("1") && f.state.equals("0") || state.equals("2") && f.state.equals("1"))) {
            throw new Refused(4003, state.equals("1") ? "该报备不能签到" : "该报备不能签退");
        }
        String signId = call.store().nextId();
        f.signs.add(new String[] {signId, state, call.param("location", ""), call.param("longitude", "0.0"),
                call.param("latitude", "0.0"), call.param("remark", ""), Store.minute()});
        f.state = state.equals("1") ? "1" : "2";
        int photos = call.intParam("picNum", 0);
        if (photos == 0) {
            return Reply.text("success");
        }
        StringBuilder names = new StringBuilder();
        List<String> fileIds = new ArrayList<String>();
        for (int i = 0; i < photos; i++) {
            String fileId = call.store().nextId();
            fileIds.add(fileId);
            names.append(names.length() > 0 ? "," : "").append(fileId).append("_filing").append(f.id).append("_").append(i + 1);
        }
        f.signPhotos.put(signId, fileIds);
        return Reply.text("<photoNames>" + names + "</photoNames>");
    }
}
