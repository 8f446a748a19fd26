package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
 * Notices, tasks, task statistics, daily work reports, fire inspection, NFC patrol lines and
 * water sources: the records of these modules and the calls that read and change them.
 * Resource ids of the uploads: 64 notice, 9 new task, 51 task reply, 10 task finish, 54 task
 * reassign, 5 daily report, 80 fire check.
 */
public class NoticeTaskFaces implements Faces {

    public static final class Notice {
        public final String id;
        public final String operatorId;
        public String title, content, createDate;
        public final Set<String> recipients = new LinkedHashSet<String>();
        public final Set<String> readBy = new LinkedHashSet<String>();
        public final Set<String> storedBy = new LinkedHashSet<String>();
        public final List<String> attachmentNames = new ArrayList<String>();
        public int picCount;

        public Notice(String id, String operatorId) {
            this.id = id;
            this.operatorId = operatorId;
        }
    }

    public static final class Log {
        public final String recordId, editorId, recordTime, logType, logTypeName;
        public String editRecord = "", latitude = "", longitude = "", address = "";
        public int pictureCount;
        public String resourcesId = "";

        Log(String recordId, String editorId, String recordTime, String logType, String logTypeName) {
            this.recordId = recordId;
            this.editorId = editorId;
            this.recordTime = recordTime;
            this.logType = logType;
            this.logTypeName = logTypeName;
        }
    }

    public static final class Task {
        public final String id;
        public final String ownerId;
        public String title, typeId, typeName, desc, createTime, endTime, alarmTimeNum, executorId;
        public String status = "0";
        public String photoFeedbackId;
        /** the id its files go under: the first task of the batch it was created in */
        public String filesId;
        public final List<String> supervisorIds = new ArrayList<String>();
        public final Set<String> readBy = new LinkedHashSet<String>();
        /** newest first */
        public final List<Log> logs = new ArrayList<Log>();

        public Task(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
            this.filesId = id;
        }
    }

    public static final class Report {
        public final String id, submitterId;
        public String typeId, typeName, content, createDate, longitude, latitude, address, approverId;
        public String status = "0";
        public int picNum;
        public final Set<String> sendIds = new LinkedHashSet<String>();
        public final List<JsonObject> replies = new ArrayList<JsonObject>();

        public Report(String id, String submitterId) {
            this.id = id;
            this.submitterId = submitterId;
        }
    }

    public static final class FireRecord {
        public final String id, checkerId, unitId, taskNo, createdTime;
        public String cutoffTime, type = "0", personnelType;
        /** "0" to check, "1" qualified, "2" unqualified, "3" a self-check waiting for review */
        public String status = "0";
        public String isReside, business, remark, approvalRemark, askChangeItem, askChangeTime, checkedTime;
        public final Map<String, String> answers = new LinkedHashMap<String, String>();
        public final List<JsonObject> photoGroups = new ArrayList<JsonObject>();

        public FireRecord(String id, String checkerId, String unitId, String taskNo, String createdTime) {
            this.id = id;
            this.checkerId = checkerId;
            this.unitId = unitId;
            this.taskNo = taskNo;
            this.createdTime = createdTime;
        }
    }

    public static final class PatrolPoint {
        public final String id, name, nfcCardId, address;
        public String finishDate = "", finishUserId = "", remark = "";

        public PatrolPoint(String id, String name, String nfcCardId, String address) {
            this.id = id;
            this.name = name;
            this.nfcCardId = nfcCardId;
            this.address = address;
        }
    }

    public static final class PatrolLine {
        public final String id, routId, name, userId, beginDate, endDate;
        public final List<PatrolPoint> points = new ArrayList<PatrolPoint>();
        public boolean cancelled;

        public PatrolLine(String id, String routId, String name, String userId, String beginDate, String endDate) {
            this.id = id;
            this.routId = routId;
            this.name = name;
            this.userId = userId;
            this.beginDate = beginDate;
            this.endDate = endDate;
        }
    }

    public static final class Water {
        public final String id, name, place, layerId, userId;
        public final double longitude, latitude;

        Water(String id, String name, String place, double longitude, double latitude, String layerId, String userId) {
            this.id = id;
            this.name = name;
            this.place = place;
            this.longitude = longitude;
            this.latitude = latitude;
            this.layerId = layerId;
            this.userId = userId;
        }
    }

    /** id, name of the task types, finish/reassign reasons, report themes, water layers */
    public final List<String[]> taskTypes = new ArrayList<String[]>();
    public final List<String[]> executionTypes = new ArrayList<String[]>();
    public final List<String[]> reportTypes = new ArrayList<String[]>();
    public final List<String[]> layerTypes = new ArrayList<String[]>();
    /** id, name, notNull, type, answers "id:title|id:title" */
    public final List<String[]> questions = new ArrayList<String[]>();

    public final List<Notice> notices = new ArrayList<Notice>();
    public final List<Task> tasks = new ArrayList<Task>();
    public final List<Report> reports = new ArrayList<Report>();
    public final List<FireRecord> fireRecords = new ArrayList<FireRecord>();
    public final List<PatrolLine> lines = new ArrayList<PatrolLine>();
    public final List<Water> waters = new ArrayList<Water>();

    private Store store;
    private StandInServer server;

    public NoticeTaskFaces() {
        taskTypes.add(new String[] {"1", "日常任务"});
        taskTypes.add(new String[] {"2", "巡检任务"});
        taskTypes.add(new String[] {"3", "整改任务"});
        executionTypes.add(new String[] {"1", "已完成"});
        executionTypes.add(new String[] {"2", "部分完成"});
        executionTypes.add(new String[] {"3", "无法完成"});
        reportTypes.add(new String[] {"3", "日报", "今日完成：\n明日计划：", "2024-01-01 08:00:00"});
        reportTypes.add(new String[] {"4", "周报", "本周完成：\n下周计划：", "2024-01-01 08:00:00"});
        layerTypes.add(new String[] {"1", "消防栓"});
        layerTypes.add(new String[] {"2", "天然水源"});
        questions.add(new String[] {"q1", "灭火器是否在有效期内", "true", "0", "a1:是|a2:否"});
        questions.add(new String[] {"q2", "存在的隐患", "false", "1", "a3:通道堵塞|a4:电线老化|a5:无应急照明"});
        questions.add(new String[] {"q3", "备注说明", "false", "2", ""});
        waters.add(new Water("w1", "体育西路消防栓", "广东省广州市天河区体育西路100号", 113.3245, 23.1374, "1", "101"));
        waters.add(new Water("w2", "中山大道消防栓", "广东省广州市天河区中山大道西200号", 113.3502, 23.1249, "1", "101"));
        waters.add(new Water("w3", "珠江取水点", "广东省广州市越秀区沿江中路", 113.2705, 23.1190, "2", "101"));
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        store = server.store();
        seedLines();
        registerNotices(server);
        registerTasks(server);
        registerReports(server);
        registerFire(server);
        registerPatrol(server);
        registerWater(server);
        server.menu().add("9", "办公", "901", "公告通知", "menu_notice", "cn.mellerex.modularbulletin");
        server.menu().add("9", "办公", "902", "已发公告", "menu_notice", "cn.mellerex.modularbulletin.sent");
        server.menu().add("9", "办公", "903", "工作汇报", "menu_report", "cn.mellerex.DailyWorkReport");
        server.menu().add("9", "办公", "904", "任务", "menu_task", "cn.mellerex.modular.task");
        server.menu().add("9", "办公", "905", "消防检查", "menu_fire", "cn.mellerex.modularfireinspection");
        server.menu().add("9", "办公", "906", "消防自检", "menu_fire", "cn.mellerex.modularfireselfcheck");
        server.menu().add("9", "办公", "907", "任务统计", "menu_firecount", "cn.mellerex.modulartaskcount");
        server.menu().add("9", "办公", "908", "NFC巡查", "menu_nfc", "cn.mellerex.modular.nfcpatrol");
        server.menu().add("9", "办公", "909", "水源标注", "menu_water", "cn.mellerex.modularwatermanagement");
    }

    // ---- notices

    private void registerNotices(StandInServer server) {
        server.router().json("/priv/notice/list", new Face() {
            @Override
            public Reply handle(Call call) {
                String me = call.user().id;
                int flag = call.intParam("flag", 1);
                String title = call.param("title", "");
                List<Notice> list = new ArrayList<Notice>();
                for (Notice n : newestFirst(notices)) {
                    if (!n.recipients.contains(me) || !n.title.contains(title)) {
                        continue;
                    }
                    if (flag == 2 && n.readBy.contains(me) || flag == 4 && !n.storedBy.contains(me)) {
                        continue;
                    }
                    list.add(n);
                }
                return noticePage(call, list);
            }
        });
        server.router().json("/priv/notice/sentlist", new Face() {
            @Override
            public Reply handle(Call call) {
                String title = call.param("title", "");
                List<Notice> list = new ArrayList<Notice>();
                for (Notice n : newestFirst(notices)) {
                    if (n.operatorId.equals(call.user().id) && n.title.contains(title)) {
                        list.add(n);
                    }
                }
                return noticePage(call, list);
            }
        });
        server.router().action("2040200", new Face() {
            @Override
            public Reply handle(Call call) {
                return addNotice(call);
            }
        });
        server.router().action("2040300", new Face() {
            @Override
            public Reply handle(Call call) {
                Notice n = notice(call, false);
                return Reply.ok(noticeJson(n, call.user().id));
            }
        });
        server.router().action("2040400", new Face() {
            @Override
            public Reply handle(Call call) {
                for (String id : call.need("noticeId").split(",")) {
                    Notice n = noticeById(id.trim());
                    if (n == null || !n.recipients.contains(call.user().id)) {
                        throw new Refused(4003, "公告不存在");
                    }
                    n.readBy.add(call.user().id);
                }
                return Reply.ok();
            }
        });
        server.router().action("2040500", new Face() {
            @Override
            public Reply handle(Call call) {
                Notice n = notice(call, false);
                JsonArray read = new JsonArray();
                JsonArray unread = new JsonArray();
                for (String id : n.recipients) {
                    Store.User u = store.user(id);
                    JsonObject o = Json.obj("id", Integer.parseInt(u.id), "userRealName", u.realName, "mobile", u.mobile);
                    (n.readBy.contains(id) ? read : unread).add(o);
                }
                return Reply.ok(Json.obj("unreadList", unread, "readList", read));
            }
        });
        server.router().action("2040700", new Face() {
            @Override
            public Reply handle(Call call) {
                notice(call, true).storedBy.add(call.user().id);
                return Reply.ok();
            }
        });
        server.router().action("2040800", new Face() {
            @Override
            public Reply handle(Call call) {
                notice(call, true).storedBy.remove(call.user().id);
                return Reply.ok();
            }
        });
    }

    private Reply addNotice(Call call) {
        String title = call.need("title");
        if (title.length() > 50) {
            throw Refused.parameter("title");
        }
        Notice n = new Notice(store.nextId(), call.user().id);
        n.title = title;
        n.content = call.need("content");
        n.createDate = Store.now();
        n.recipients.addAll(people(call, call.param("userIdList", ""), call.param("groupIdList", ""),
                call.param("defaultIdList", "")));
        if (n.recipients.isEmpty()) {
            throw Refused.parameter("userIdList");
        }
        n.picCount = call.intParam("picCount", 0);
        int attachCount = call.intParam("attachCount", 0);
        String attachNames = call.param("attachmentFileNames", "");
        notices.add(n);
        JsonObject result = Json.obj("id", n.id);
        if (n.picCount + attachCount > 0) {
            JsonArray names = new JsonArray();
            for (int i = 0; i < n.picCount; i++) {
                names.add("notice/" + n.id + "/pic" + i + ".jpg");
            }
            JsonArray attachments = new JsonArray();
            String[] given = attachNames.split(",");
            for (int i = 0; i < attachCount; i++) {
                String name = "notice/" + n.id + "/" + (i < given.length && !given[i].isEmpty() ? given[i] : "file" + i);
                n.attachmentNames.add(name);
                attachments.add(name);
            }
            result.add("token", Json.tree(store.issueUploadToken(call.user())));
            result.add("names", names);
            result.add("attachments", attachments);
        }
        return Reply.ok(result);
    }

    private Notice notice(Call call, boolean recipientOnly) {
        Notice n = noticeById(call.need("noticeId"));
        String me = call.user().id;
        if (n == null || !n.recipients.contains(me) && (recipientOnly || !n.operatorId.equals(me))) {
            throw new Refused(4003, "公告不存在");
        }
        return n;
    }

    private Notice noticeById(String id) {
        for (Notice n : notices) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    private Reply noticePage(Call call, List<Notice> list) {
        int max = call.intParam("max", 10);
        List<Notice> page = after(list, call.param("lastId", ""), max);
        JsonArray array = new JsonArray();
        for (Notice n : page) {
            array.add(noticeJson(n, call.user().id));
        }
        int totalPage = max <= 0 ? 1 : (list.size() + max - 1) / max;
        return Reply.ok(Json.obj("totalPage", String.valueOf(totalPage), "notices", array));
    }

    private JsonObject noticeJson(Notice n, String me) {
        Store.User operator = store.user(n.operatorId);
        List<Store.StoredFile> files = store.filesOf("64", n.id);
        JsonArray attachments = new JsonArray();
        JsonArray snapshots = new JsonArray();
        for (Store.StoredFile f : files) {
            if (n.attachmentNames.contains(f.key)) {
                attachments.add(Json.obj("id", f.key, "title", f.key.substring(f.key.lastIndexOf('/') + 1),
                        "fileName", store.fileUrl(f.key)));
            } else {
                snapshots.add(image(f));
            }
        }
        return Json.obj("id", n.id, "title", n.title, "content", n.content, "operator", operator.realName,
                "attachmentCount", String.valueOf(n.attachmentNames.size()), "pictureCount", String.valueOf(n.picCount),
                "store", n.storedBy.contains(me) ? "1" : "0", "read", n.readBy.contains(me) ? "1" : "0",
                "readMemberCount", String.valueOf(n.readBy.size()), "totalMemberCount", String.valueOf(n.recipients.size()),
                "selfOperate", n.operatorId.equals(me) ? "1" : "0", "createDate", n.createDate,
                "attachments", attachments, "snapshots", snapshots);
    }

    // ---- tasks

    private void registerTasks(StandInServer server) {
        server.router().json("/priv/task/getTaskList", new Face() {
            @Override
            public Reply handle(Call call) {
                return taskList(call);
            }
        });
        server.router().json("/priv/task/getTaskDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(taskDetail(task(call)));
            }
        });
        server.router().json("/priv/task/read", new Face() {
            @Override
            public Reply handle(Call call) {
                task(call).readBy.add(call.user().id);
                return Reply.ok();
            }
        });
        server.router().json("/priv/task/getTaskType", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("taskTypeList", pairs(taskTypes)));
            }
        });
        server.router().json("/priv/task/getTaskExecutionType", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("taskTypeList", pairs(executionTypes)));
            }
        });
        server.router().json("/priv/task/newTask", new Face() {
            @Override
            public Reply handle(Call call) {
                return newTask(call, null);
            }
        });
        server.router().json("/priv/task/photo/newTask", new Face() {
            @Override
            public Reply handle(Call call) {
                return newTask(call, call.need("photoFeedbackId"));
            }
        });
        server.router().json("/priv/task/editTask", new Face() {
            @Override
            public Reply handle(Call call) {
                Task t = task(call);
                if (!t.ownerId.equals(call.user().id)) {
                    throw new Refused(4004, "只有发布人可以编辑任务");
                }
                t.endTime = call.param("endTime", t.endTime);
                t.desc = call.param("taskDesc", t.desc);
                t.alarmTimeNum = call.param("alarmTimeNum", t.alarmTimeNum);
                for (String id : split(call.param("supervisorIds", ""))) {
                    if (!t.supervisorIds.contains(id)) {
                        t.supervisorIds.add(checkUser(call, id, "supervisorIds"));
                    }
                }
                Log log = log(t, call.user().id, "1", "编辑了任务");
                return Reply.ok(Json.obj("id", log.recordId, "createTime", log.recordTime));
            }
        });
        server.router().json("/priv/task/replyTask", new Face() {
            @Override
            public Reply handle(Call call) {
                Task t = task(call);
                Log log = log(t, call.user().id, "4", "回复了任务");
                log.editRecord = call.param("replyDesc", "");
                log.resourcesId = "51";
                return logReply(call, log, "createTime");
            }
        });
        server.router().json("/priv/task/finishTask", new Face() {
            @Override
            public Reply handle(Call call) {
                Task t = task(call);
                if (!"0".equals(t.status)) {
                    throw new Refused(99990065, "任务已办结");
                }
                String me = call.user().id;
                if (!me.equals(t.executorId) && !me.equals(t.ownerId) && !t.supervisorIds.contains(me)) {
                    throw new Refused(4004, "无权办结该任务");
                }
                t.status = "1";
                Log log = log(t, me, "2", "办结了任务");
                log.editRecord = call.param("note", "");
                located(call, log);
                log.resourcesId = "10";
                return logReply(call, log, "createTime");
            }
        });
        server.router().json("/priv/task/reAddressTask", new Face() {
            @Override
            public Reply handle(Call call) {
                Task t = task(call);
                if (!"0".equals(t.status)) {
                    throw new Refused(99990065, "任务已办结");
                }
                t.executorId = checkUser(call, call.need("receiver"), "receiver");
                t.readBy.remove(t.executorId);
                Log log = log(t, call.user().id, "2", "转派了任务");
                log.editRecord = call.param("receiverDesc", "");
                located(call, log);
                log.resourcesId = "54";
                return logReply(call, log, "creatTime");
            }
        });
    }

    private Reply newTask(Call call, String photoFeedbackId) {
        String typeId = call.need("typeId");
        String typeName = null;
        for (String[] type : taskTypes) {
            if (type[0].equals(typeId)) {
                typeName = type[1];
            }
        }
        if (typeName == null) {
            throw Refused.parameter("typeId");
        }
        String endTime = call.need("endTime");
        List<String> executors = split(call.need("executorId"));
        List<String> supervisors = split(call.param("supervisorIds", ""));
        String desc = call.param("taskDesc", "");
        if (desc.length() > 1000) {
            throw Refused.parameter("taskDesc");
        }
        int havePic = call.intParam("havePic", 0);
        if (photoFeedbackId != null && !photoKnown(photoFeedbackId)) {
            throw new Refused(4002, "拍照记录不存在");
        }
        String first = null;
        for (String executor : executors) {
            Task t = new Task(store.nextId(), call.user().id);
            t.typeId = typeId;
            t.typeName = typeName;
            String title = call.param("title", "");
            t.title = title.isEmpty() ? typeName : title;
            t.executorId = checkUser(call, executor, "executorId");
            for (String s : supervisors) {
                t.supervisorIds.add(checkUser(call, s, "supervisorIds"));
            }
            t.desc = desc;
            t.endTime = endTime;
            t.alarmTimeNum = call.param("alarmTimeNum", "");
            t.createTime = Store.minute();
            t.photoFeedbackId = photoFeedbackId;
            t.readBy.add(call.user().id);
            log(t, call.user().id, "0", "创建了任务");
            tasks.add(t);
            if (first == null) {
                first = t.id;
            }
            t.filesId = first;
        }
        if (photoFeedbackId != null) {
            server.faces(SalesPhotoFaces.class).changedToTask(photoFeedbackId, first);
        }
        JsonObject result = Json.obj("id", first);
        if (havePic > 0) {
            result.add("token", Json.tree(store.issueUploadToken(call.user())));
            result.add("names", names("task/" + first + "/", havePic));
        }
        return Reply.ok(result);
    }

    private boolean photoKnown(String id) {
        for (SalesPhotoFaces.Feedback f : server.faces(SalesPhotoFaces.class).feedbacks) {
            if (!f.video && f.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private Reply taskList(Call call) {
        String me = call.user().id;
        int type = call.intParam("taskType", 2);
        String title = call.param("title", "");
        List<Task> list = new ArrayList<Task>();
        for (Task t : newestFirst(tasks)) {
            boolean mine;
            if (type == 2 || type == 7) {
                mine = me.equals(t.executorId);
            } else if (type == 4 || type == 8) {
                mine = me.equals(t.ownerId);
            } else if (type == 6 || type == 9) {
                mine = t.supervisorIds.contains(me);
            } else {
                throw Refused.parameter("taskType");
            }
            if (!mine || type < 7 && !"0".equals(t.status)) {
                continue;
            }
            if (!title.isEmpty() && !t.title.contains(title) && !t.desc.contains(title)) {
                continue;
            }
            list.add(t);
        }
        JsonArray array = new JsonArray();
        for (Task t : after(list, call.param("lastId", ""), call.intParam("max", 10))) {
            array.add(Json.obj("id", t.id, "title", t.title, "username", store.user(t.ownerId).realName,
                    "fromTime", t.createTime.substring(5, 10), "endTime", t.endTime, "taskStatus", t.status,
                    "taskStatusName", "0".equals(t.status) ? "未完成" : "已办结",
                    "readFlag", t.readBy.contains(me) ? "1" : "0",
                    "havePic", taskPictures(t).size() == 0 ? "0" : "1",
                    "attachCount", taskAttachments(t).size() == 0 ? "0" : "1"));
        }
        return Reply.ok(Json.obj("whTaskList", array));
    }

    private JsonObject taskDetail(Task t) {
        JsonArray logs = new JsonArray();
        for (Log l : t.logs) {
            JsonArray photos = new JsonArray();
            for (Store.StoredFile f : store.filesOf(l.resourcesId, l.recordId)) {
                photos.add(image(f));
            }
            logs.add(Json.obj("recordId", l.recordId, "editorName", store.user(l.editorId).realName,
                    "editorId", l.editorId, "recordTime", l.recordTime, "logType", l.logType,
                    "logTypeName", l.logTypeName, "editRecord", l.editRecord, "latitude", l.latitude,
                    "longitude", l.longitude, "address", l.address,
                    "pictureCount", String.valueOf(Math.max(l.pictureCount, photos.size())), "replyPhotos", photos));
        }
        StringBuilder names = new StringBuilder();
        for (String id : t.supervisorIds) {
            names.append(names.length() > 0 ? "," : "").append(store.user(id).realName);
        }
        return Json.obj("id", t.id, "title", t.title, "typeName", t.typeName, "ownerName", store.user(t.ownerId).realName,
                "createTime", t.createTime, "taskDesc", t.desc, "executorCarName", "",
                "executorName", store.user(t.executorId).realName, "executorId", t.executorId,
                "whTaskSupervisorName", names.toString(), "whTaskSupervisorId", join(t.supervisorIds),
                "endTime", t.endTime, "alarmTimeNum", t.alarmTimeNum, "status", t.status,
                "snapshots", taskPictures(t), "attachments", taskAttachments(t), "whTasRecordLogList", logs);
    }

    /** The pictures stored for a task's batch; without any, those of the photo it was made from. */
    private JsonArray taskPictures(Task t) {
        JsonArray snapshots = new JsonArray();
        for (Store.StoredFile f : store.filesOf("9", t.filesId)) {
            if (picture(f)) {
                snapshots.add(image(f));
            }
        }
        if (snapshots.size() == 0 && t.photoFeedbackId != null) {
            for (Store.StoredFile f : store.filesOf(SalesPhotoFaces.PHOTO_RESOURCES, t.photoFeedbackId)) {
                snapshots.add(image(f));
            }
        }
        return snapshots;
    }

    /** The files stored for a task's batch that are not pictures. */
    private JsonArray taskAttachments(Task t) {
        JsonArray attachments = new JsonArray();
        for (Store.StoredFile f : store.filesOf("9", t.filesId)) {
            if (!picture(f)) {
                attachments.add(Json.obj("id", f.key, "title", f.key.substring(f.key.lastIndexOf('/') + 1),
                        "fileName", store.fileUrl(f.key)));
            }
        }
        return attachments;
    }

    private static boolean picture(Store.StoredFile f) {
        return f.contentType != null && f.contentType.startsWith("image/");
    }

    private Task task(Call call) {
        String id = call.need("taskId");
        String me = call.user().id;
        for (Task t : tasks) {
            if (t.id.equals(id) && (me.equals(t.ownerId) || me.equals(t.executorId) || t.supervisorIds.contains(me))) {
                return t;
            }
        }
        throw new Refused(4003, "任务不存在");
    }

    private Log log(Task t, String editorId, String type, String typeName) {
        Log log = new Log(store.nextId(), editorId, Store.minute(), type, typeName);
        t.logs.add(0, log);
        return log;
    }

    private Reply logReply(Call call, Log log, String timeKey) {
        int havePic = call.intParam("havePic", 0);
        log.pictureCount = havePic;
        JsonObject result = Json.obj("id", log.recordId, timeKey, log.recordTime);
        if (havePic > 0) {
            result.add("token", Json.tree(store.issueUploadToken(call.user())));
            result.add("names", names("task/log" + log.recordId + "/", havePic));
        }
        return Reply.ok(result);
    }

    private static void located(Call call, Log log) {
        log.longitude = call.param("longitude", "");
        log.latitude = call.param("latitude", "");
        log.address = call.param("address", "");
    }

    // ---- daily work reports

    private void registerReports(StandInServer server) {
        server.router().action("9010100", new Face() {
            @Override
            public Reply handle(Call call) {
                JsonArray array = new JsonArray();
                for (String[] t : reportTypes) {
                    array.add(Json.obj("id", Long.parseLong(t[0]), "title", t[1], "template", t[2], "createDate", t[3]));
                }
                return Reply.ok(Json.obj("workReportTypeList", array));
            }
        });
        server.router().action("9010300", new Face() {
            @Override
            public Reply handle(Call call) {
                return addReport(call);
            }
        });
        server.router().action("9010600", new Face() {
            @Override
            public Reply handle(Call call) {
                return reportList(call);
            }
        });
        server.router().action("9010500", new Face() {
            @Override
            public Reply handle(Call call) {
                Report r = report(call.need("id"));
                if (!r.submitterId.equals(call.user().id) || "2".equals(r.status)) {
                    throw new Refused(4004, "该汇报不能删除");
                }
                reports.remove(r);
                return Reply.ok();
            }
        });
        server.router().action("9010400", new Face() {
            @Override
            public Reply handle(Call call) {
                JsonElement e = call.jsonParam("workReportList");
                if (e == null || !e.isJsonArray()) {
                    throw Refused.parameter("workReportList");
                }
                for (JsonElement item : e.getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    Report r = report(Json.string(o, "id"));
                    if (!call.user().id.equals(r.approverId)) {
                        throw new Refused(4004, "无权批阅该汇报");
                    }
                    String score = Json.string(o, "replyScore");
                    r.replies.clear();
                    r.replies.add(Json.obj("replyContent", Json.string(o, "content"), "replyDate", Store.now(),
                            "replyName", call.user().realName, "replyUserId", call.user().id,
                            "replyScore", score == null || score.isEmpty() ? "0" : score));
                    r.status = "2";
                }
                return Reply.ok();
            }
        });
    }

    private Reply addReport(Call call) {
        Report r = new Report(store.nextId(), call.user().id);
        r.typeId = call.need("typeId");
        r.typeName = call.param("typeName", "");
        r.content = call.need("content");
        r.approverId = checkUser(call, call.need("approverIds"), "approverIds");
        r.sendIds.addAll(people(call, call.param("sendIds", ""), call.param("groupIdList", ""), call.param("defaultIdList", "")));
        r.sendIds.remove(call.user().id);
        r.picNum = call.intParam("picNum", 0);
        r.longitude = call.param("longitude", "");
        r.latitude = call.param("latitude", "");
        r.address = call.param("address", "");
        r.createDate = Store.now();
        reports.add(r);
        JsonObject result = Json.obj("id", r.id);
        if (r.picNum > 0) {
            result.add("token", Json.tree(store.issueUploadToken(call.user())));
            result.add("names", names("report/" + r.id + "/", r.picNum));
        }
        return Reply.ok(result);
    }

    private Reply reportList(Call call) {
        String me = call.user().id;
        int role = call.intParam("role", 1);
        String keyword = call.param("keyword", "");
        String userName = call.param("userName", "");
        List<Report> list = new ArrayList<Report>();
        for (Report r : newestFirst(reports)) {
            boolean mine = role == 1 ? me.equals(r.submitterId) : role == 2 ? me.equals(r.approverId) : r.sendIds.contains(me);
            if (!mine) {
                continue;
            }
            String author = store.user(r.submitterId).realName;
            if (!keyword.isEmpty() && !r.content.contains(keyword) && !r.typeName.contains(keyword)
                    && !(userName.isEmpty() ? author.contains(keyword) : false)) {
                continue;
            }
            if (!userName.isEmpty() && !author.contains(userName)) {
                continue;
            }
            list.add(r);
        }
        int max = call.intParam("max", 5);
        JsonArray array = new JsonArray();
        for (Report r : after(list, call.param("lastId", ""), max)) {
            JsonArray photos = new JsonArray();
            for (Store.StoredFile f : store.filesOf("5", r.id)) {
                photos.add(image(f));
            }
            Store.User author = store.user(r.submitterId);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : r.replies) {
                replies.add(reply);
            }
            array.add(Json.obj("id", r.id, "typeId", r.typeId, "typeName", r.typeName, "content", r.content,
                    "address", r.address, "createDate", r.createDate, "submitter", author.realName,
                    "submitterId", author.id, "mobile", author.mobile, "status", r.status, "photos", photos,
                    "photoNum", String.valueOf(r.picNum), "replyList", replies, "hasUploadForm", "2"));
        }
        int totalPage = max <= 0 ? 1 : (list.size() + max - 1) / max;
        return Reply.ok(Json.obj("total", String.valueOf(list.size()), "totalPage", String.valueOf(totalPage),
                "workReportList", array));
    }

    private Report report(String id) {
        for (Report r : reports) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        throw new Refused(4003, "汇报不存在");
    }

    // ---- fire inspection and its statistics

    private void registerFire(StandInServer server) {
        server.router().json("/priv/fireFighting/newTaskAssign", new Face() {
            @Override
            public Reply handle(Call call) {
                String cutoff = call.need("cutoffTime");
                String personnelType = call.param("personnelType", "0");
                String first = null;
                for (String unitId : split(call.need("fireFightingPositionIds"))) {
                    CustomerFaces.Unit unit = unit(unitId);
                    if ("1".equals(personnelType) != "true".equals(unit.selfCheckingFlag)) {
                        throw new Refused(4005, unit.name + ("1".equals(personnelType) ? "不是自检单位" : "是自检单位"));
                    }
                    String id = store.nextId();
                    FireRecord r = new FireRecord(id, call.user().id, unit.id,
                            "XF" + Store.now().substring(0, 10).replace("-", "") + id, Store.now());
                    r.cutoffTime = cutoff;
                    r.personnelType = personnelType;
                    fireRecords.add(r);
                    if (first == null) {
                        first = id;
                    }
                }
                if (first == null) {
                    throw Refused.parameter("fireFightingPositionIds");
                }
                return Reply.ok(Json.obj("id", first));
            }
        });
        server.router().json("/priv/fireFighting/getCheckingRecord", new Face() {
            @Override
            public Reply handle(Call call) {
                int q = call.intParam("queryType", 1);
                String info = call.param("fireInfo", "");
                List<FireRecord> list = new ArrayList<FireRecord>();
                for (FireRecord r : newestFirst(fireRecords)) {
                    if (q < 4 && !"0".equals(r.personnelType) || !fireRecordIn(call.user(), r, q) || !matches(unit(r.unitId), info)) {
                        continue;
                    }
                    list.add(r);
                }
                return fireList(call, list);
            }
        });
        server.router().json("/priv/fireFighting/getSelfFireCheckingRecord", new Face() {
            @Override
            public Reply handle(Call call) {
                int q = call.intParam("queryType", 1);
                String type = call.param("type", "");
                String from = call.param("cutoffStartTime", "");
                String to = call.param("cutoffendTime", "");
                List<FireRecord> list = new ArrayList<FireRecord>();
                for (FireRecord r : newestFirst(fireRecords)) {
                    if (!"1".equals(r.personnelType) || !fireRecordIn(call.user(), r, q)
                            || !type.isEmpty() && !type.equals(r.type)
                            || !from.isEmpty() && r.cutoffTime.compareTo(from) < 0
                            || !to.isEmpty() && r.cutoffTime.compareTo(to) > 0) {
                        continue;
                    }
                    list.add(r);
                }
                return fireList(call, list);
            }
        });
        Face info = new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(fireInfo(fireRecord(call)));
            }
        };
        server.router().json("/priv/fireFighting/editCheckingRecordDetail", info);
        server.router().json("/priv/fireFighting/getCheckingRecordDetailInfo", info);
        server.router().json("/priv/fireFighting/finishCheckingRecordDetailNew", new Face() {
            @Override
            public Reply handle(Call call) {
                FireRecord r = fireRecord(call);
                if (!"0".equals(r.status)) {
                    throw new Refused(999900255, "该检查已提交");
                }
                r.business = call.param("business", "true");
                r.isReside = call.param("isReside", "false");
                r.remark = call.param("remark", "");
                r.askChangeItem = call.param("askChangeItem", "");
                r.askChangeTime = call.param("askChangeTime", "");
                for (String qa : call.param("customObjectResult", "").split(",")) {
                    int colon = qa.indexOf(':');
                    if (colon > 0) {
                        r.answers.put(qa.substring(0, colon), qa.substring(colon + 1));
                    }
                }
                String status = call.need("status");
                boolean grid = "0".equals(r.personnelType);
                if (grid ? !"1".equals(status) && !"2".equals(status) : !"3".equals(status)) {
                    throw Refused.parameter("status");
                }
                r.status = status;
                r.checkedTime = Store.now();
                r.photoGroups.clear();
                JsonArray groups = new JsonArray();
                groups.addAll(photoGroup(call, r, "-2", call.intParam("submitPhotoNum", 0)));
                groups.addAll(photoGroup(call, r, "-4", call.intParam("askChangePhotoNum", 0)));
                groups.addAll(photoGroup(call, r, "-5", call.intParam("handwriteNum", 0)));
                for (String sn : call.param("snapshotResult", "").split(",")) {
                    int colon = sn.indexOf(':');
                    if (colon > 0) {
                        groups.addAll(photoGroup(call, r, sn.substring(0, colon), Integer.parseInt(sn.substring(colon + 1).trim())));
                    }
                }
                return Reply.ok(Json.obj("id", r.id, "firePhotoList", groups));
            }
        });
        server.router().json("/priv/fireFighting/approvalCheckingRecordDetailNew", new Face() {
            @Override
            public Reply handle(Call call) {
                FireRecord r = fireRecord(call);
                if (!"3".equals(r.status) || !reviews(call.user(), r)) {
                    throw new Refused(999900256, "该检查不在待审核状态");
                }
                String status = call.need("status");
                if (!"1".equals(status) && !"2".equals(status)) {
                    throw Refused.parameter("status");
                }
                r.status = status;
                r.approvalRemark = call.param("approvalRemark", "");
                if (call.has("askChangeItem")) {
                    r.askChangeItem = call.param("askChangeItem");
                    r.askChangeTime = call.param("askChangeTime", "");
                }
                JsonArray groups = photoGroup(call, r, "-4", call.intParam("askChangePhotoNum", 0));
                return Reply.ok(Json.obj("id", r.id, "firePhotoList", groups));
            }
        });
        server.router().json("/priv/fireFighting/fireCheckingRecordStat", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(fireStat(call.user(), call.need("createdStartTime"), call.need("createdEndTime")));
            }
        });
    }

    /** q: 1 my checks to do, 2 my checks done, 4 reviews waiting, 5 reviews done */
    private boolean fireRecordIn(Store.User user, FireRecord r, int q) {
        switch (q) {
            case 1:
                return r.checkerId.equals(user.id) && "0".equals(r.status);
            case 2:
                return r.checkerId.equals(user.id) && !"0".equals(r.status);
            case 4:
                return reviews(user, r) && "3".equals(r.status);
            case 5:
                return reviews(user, r) && ("1".equals(r.status) || "2".equals(r.status));
            default:
                throw Refused.parameter("queryType");
        }
    }

    private boolean reviews(Store.User user, FireRecord r) {
        for (Store.User m : store.managersOf(store.user(r.checkerId))) {
            if (m.id.equals(user.id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(CustomerFaces.Unit u, String info) {
        return info.isEmpty() || contains(u.name, info) || contains(u.director, info) || contains(u.directorPhone, info);
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    private Reply fireList(Call call, List<FireRecord> list) {
        JsonArray array = new JsonArray();
        for (FireRecord r : after(list, call.param("lastId", ""), call.intParam("max", 10))) {
            array.add(Json.obj("id", r.id, "name", unit(r.unitId).name, "taskNo", r.taskNo, "type", r.type,
                    "status", r.status, "createdTime", r.createdTime, "cutoffTime", r.cutoffTime));
        }
        return Reply.ok(Json.obj("checkingRecordDetailList", array));
    }

    private JsonArray photoGroup(Call call, FireRecord r, String photoType, int count) {
        JsonArray groups = new JsonArray();
        if (count > 0) {
            JsonObject g = Json.obj("id", store.nextId(), "token", store.issueUploadToken(call.user()),
                    "names", names("fire/" + r.id + "/" + photoType + "_", count), "photoType", photoType);
            r.photoGroups.add(g);
            groups.add(g);
        }
        return groups;
    }

    private JsonObject fireInfo(FireRecord r) {
        CustomerFaces.Unit u = unit(r.unitId);
        Map<String, JsonArray> photos = new LinkedHashMap<String, JsonArray>();
        for (JsonObject g : r.photoGroups) {
            JsonArray list = new JsonArray();
            for (Store.StoredFile f : store.filesOf(null, Json.string(g, "id"))) {
                list.add(image(f));
            }
            photos.put(Json.string(g, "photoType"), list);
        }
        JsonArray fields = new JsonArray();
        for (String[] q : questions) {
            JsonArray answers = new JsonArray();
            String given = r.answers.get(q[0]);
            if (!q[4].isEmpty()) {
                for (String a : q[4].split("\\|")) {
                    String[] idTitle = a.split(":");
                    boolean selected = given != null && (";" + given + ";").contains(";" + idTitle[0] + ";");
                    answers.add(Json.obj("id", idTitle[0], "title", idTitle[1], "selected", selected ? "1" : "0"));
                }
            } else if (given != null) {
                answers.add(Json.obj("id", q[0], "title", given, "selected", "1"));
            }
            JsonArray group = photos.containsKey(q[0]) ? photos.get(q[0]) : new JsonArray();
            fields.add(Json.obj("id", q[0], "name", q[1], "notNull", q[2], "type", q[3], "answers", answers, "photoGroup", group));
        }
        // the checks of the unit: joint checkers (same cutoff), checks overdue, changes asked for
        String today = Store.now().substring(0, 10);
        Set<String> joint = new LinkedHashSet<String>();
        int overTimes = 0;
        int askChangeTimes = 0;
        for (FireRecord o : fireRecords) {
            if (!o.unitId.equals(r.unitId)) {
                continue;
            }
            if (o.cutoffTime.equals(r.cutoffTime) && !o.checkerId.equals(r.checkerId)) {
                joint.add(o.checkerId);
            }
            String done = "0".equals(o.status) ? today : o.checkedTime;
            if (done != null && done.substring(0, 10).compareTo(o.cutoffTime) > 0) {
                overTimes++;
            }
            if (o.askChangeItem != null && !o.askChangeItem.isEmpty()) {
                askChangeTimes++;
            }
        }
        JsonArray unExecutors = new JsonArray();
        for (String id : joint) {
            Store.User user = store.user(id);
            Store.Dept d = store.dept(user.deptId);
            unExecutors.add(Json.obj("mgrUserId", user.id, "mgrUserName", user.realName, "mobile", user.mobile,
                    "tmlGroupId", user.deptId, "tmlGroupName", d == null ? "" : d.name));
        }
        return Json.obj("id", r.id, "type", r.type, "createdTime", r.createdTime, "cutoffTime", r.cutoffTime,
                "isReside", r.isReside == null ? "" : r.isReside, "overTimes", String.valueOf(overTimes),
                "askChangeTimes", String.valueOf(askChangeTimes),
                "askChangeItem", r.askChangeItem == null ? "" : r.askChangeItem,
                "askChangeTime", r.askChangeTime == null ? "" : r.askChangeTime,
                "remark", r.remark == null ? "" : r.remark, "approvalRemark", r.approvalRemark == null ? "" : r.approvalRemark,
                "submitPhoto", photos.containsKey("-2") ? photos.get("-2") : new JsonArray(),
                "askChangePhoto", photos.containsKey("-4") ? photos.get("-4") : new JsonArray(),
                "handwritePhoto", photos.containsKey("-5") ? photos.get("-5") : new JsonArray(),
                "firefightingPosition", Json.obj("name", u.name, "director", u.director, "directorPhone", u.directorPhone,
                        "typeName", units().unitTypes.get(u.typeId), "address", u.address,
                        "business", r.business == null ? u.business : r.business,
                        "selfCheckingFlag", u.selfCheckingFlag),
                "unExecutors", unExecutors,
                "customObject", Json.obj("id", "1", "customField", fields));
    }

    private JsonObject fireStat(Store.User user, String from, String to) {
        Store.Dept dept = store.dept(user.deptId);
        Map<String, int[]> byGroup = new LinkedHashMap<String, int[]>();
        int[] all = new int[5];
        Set<String> checkedUnits = new LinkedHashSet<String>();
        Set<String> qualifiedUnits = new LinkedHashSet<String>();
        for (FireRecord r : fireRecords) {
            String day = r.createdTime.substring(0, 10);
            Store.User checker = store.user(r.checkerId);
            if (!checker.orgId.equals(user.orgId) || day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            Store.Dept d = store.dept(checker.deptId);
            String group = d == null ? "" : d.name;
            if (!byGroup.containsKey(group)) {
                byGroup.put(group, new int[5]);
            }
            int[] counts = byGroup.get(group);
            int index = "0".equals(r.status) ? 3 : "3".equals(r.status) ? 4 : "1".equals(r.status) ? 1 : 2;
            counts[0]++;
            counts[index]++;
            all[0]++;
            all[index]++;
            if (!"0".equals(r.status)) {
                checkedUnits.add(r.unitId);
            }
            if ("1".equals(r.status)) {
                qualifiedUnits.add(r.unitId);
            }
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, int[]> e : byGroup.entrySet()) {
            groups.add(groupStat(e.getKey(), e.getValue()));
        }
        groups.add(groupStat("合计", all));
        int units = 0;
        int newUnits = 0;
        for (CustomerFaces.Unit u : units().units) {
            if (u.orgId.equals(user.orgId)) {
                units++;
                String day = u.createdTime.substring(0, 10);
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    newUnits++;
                }
            }
        }
        return Json.obj("tmlGroupName", dept == null ? "" : dept.name, "subGridCount", String.valueOf(byGroup.size()),
                "fireCount", String.valueOf(units), "qualifiedFireCount", String.valueOf(qualifiedUnits.size()),
                "qualifiedFireRate", rate(qualifiedUnits.size(), units), "newfirePositionCount", String.valueOf(newUnits),
                "checkedFireCount", String.valueOf(checkedUnits.size()), "checkedFireRate", rate(checkedUnits.size(), units),
                "taskCount", String.valueOf(all[0]), "notCheckedCount", String.valueOf(all[3]),
                "qualifiedCount", String.valueOf(all[1]), "unqualifiedCount", String.valueOf(all[2]),
                "pendingAuditCount", String.valueOf(all[4]), "taskQualifiedRate", rate(all[1], all[0]),
                "tmlGroupTaskList", groups);
    }

    /** counts: total, qualified, unqualified, not checked, pending audit */
    private static JsonObject groupStat(String name, int[] c) {
        return Json.obj("groupName", name, "taskCompleteRate", rate(c[1] + c[2], c[0]), "taskQualifiedRate", rate(c[1], c[0]),
                "taskCount", String.valueOf(c[0]), "qualifiedCount", String.valueOf(c[1]),
                "unqualifiedCount", String.valueOf(c[2]), "notCheckedCount", String.valueOf(c[3]),
                "pendingAuditCount", String.valueOf(c[4]));
    }

    private static String rate(int part, int whole) {
        return whole == 0 ? "0%" : Math.round(part * 100.0 / whole) + "%";
    }

    private FireRecord fireRecord(Call call) {
        String id = call.need("id");
        for (FireRecord r : fireRecords) {
            if (r.id.equals(id) && (r.checkerId.equals(call.user().id) || reviews(call.user(), r))) {
                return r;
            }
        }
        throw new Refused(4003, "检查记录不存在");
    }

    /** The management units of the customer part are the places fire checks go to. */
    private CustomerFaces units() {
        return server.faces(CustomerFaces.class);
    }

    private CustomerFaces.Unit unit(String id) {
        for (CustomerFaces.Unit u : units().units) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        throw Refused.parameter("fireFightingPositionIds " + id);
    }

    // ---- NFC patrol

    private void seedLines() {
        String today = Store.now().substring(0, 10);
        PatrolLine line = new PatrolLine("501", "51", "天河片区巡查线", "102", today + " 00:00", today + " 23:59");
        line.points.add(new PatrolPoint("5011", "体育西路岗亭", "04A1B2C3D4E5F6", "广东省广州市天河区体育西路100号"));
        line.points.add(new PatrolPoint("5012", "天河仓库大门", "04A1B2C3D4E5F7", "广东省广州市天河区中山大道西200号"));
        lines.add(line);
        PatrolLine other = new PatrolLine("502", "52", "越秀片区巡查线", "103", today + " 00:00", today + " 23:59");
        other.points.add(new PatrolPoint("5021", "北京路门店", "04A1B2C3D4E5F8", "广东省广州市越秀区北京路50号"));
        lines.add(other);
    }

    private void registerPatrol(StandInServer server) {
        server.router().action("2090400", new Face() {
            @Override
            public Reply handle(Call call) {
                String date = call.param("date", Store.now().substring(0, 10));
                List<PatrolLine> list = new ArrayList<PatrolLine>();
                for (PatrolLine l : lines) {
                    if (l.userId.equals(call.user().id) && l.beginDate.startsWith(date)) {
                        list.add(l);
                    }
                }
                int max = call.intParam("max", 10);
                JsonArray array = new JsonArray();
                for (PatrolLine l : after(list, call.param("lastId", ""), max)) {
                    array.add(Json.obj("visitRoutId", l.routId, "visitRoutName", l.name, "visitRoutUserId", l.id,
                            "visitRoutUserName", store.user(l.userId).realName, "beginDate", l.beginDate,
                            "endDate", l.endDate, "visitRoutUserStatus", lineStatus(l)));
                }
                return Reply.ok(Json.obj("total", list.size(), "totalPage", max <= 0 ? 1 : (list.size() + max - 1) / max,
                        "visitRoutUserList", array));
            }
        });
        server.router().action("2090200", new Face() {
            @Override
            public Reply handle(Call call) {
                PatrolLine l = null;
                for (PatrolLine x : lines) {
                    if (x.id.equals(call.need("visitRoutUserId")) && x.userId.equals(call.user().id)) {
                        l = x;
                    }
                }
                if (l == null) {
                    throw new Refused(4003, "线路不存在");
                }
                JsonArray points = new JsonArray();
                for (PatrolPoint p : l.points) {
                    points.add(Json.obj("patrolPointId", p.id, "patrolPointName", p.name,
                            "patrolPointStatus", p.finishDate.isEmpty() ? "0" : "1", "patrolPointFinishDate", p.finishDate,
                            "patrolPointFinishUserName", p.finishUserId.isEmpty() ? "" : store.user(p.finishUserId).realName,
                            "patrolPointRemark", p.remark));
                }
                return Reply.ok(Json.obj("visitRoutId", l.routId, "visitRoutName", l.name,
                        "visitRoutUserName", store.user(l.userId).realName, "visitRoutUserStatus", lineStatus(l),
                        "visitRoutUserId", l.id, "patrolPointList", points));
            }
        });
        server.router().action("2090300", new Face() {
            @Override
            public Reply handle(Call call) {
                String card = call.need("nfcCardId");
                String now = Store.minute();
                boolean current = false;
                for (PatrolLine l : lines) {
                    if (!l.userId.equals(call.user().id) || l.cancelled
                            || now.compareTo(l.beginDate) < 0 || now.compareTo(l.endDate) > 0) {
                        continue;
                    }
                    current = true;
                    for (PatrolPoint p : l.points) {
                        if (p.nfcCardId.equalsIgnoreCase(card)) {
                            if (p.finishDate.isEmpty()) {
                                p.finishDate = now;
                                p.finishUserId = call.user().id;
                            }
                            return Reply.ok(Json.obj("userName", call.user().realName, "patrolPointFinishDate", p.finishDate,
                                    "nfcCardAdress", p.address, "patrolPointName", p.name));
                        }
                    }
                }
                if (!current) {
                    throw new Refused(999900102, "当前时间未存在巡更任务");
                }
                throw new Refused(999900104, "该标签不在您今日的巡查线路上");
            }
        });
    }

    /** "0".."4": 未开始, 进行中, 已完成, 已取消, 已超期 */
    private static String lineStatus(PatrolLine l) {
        if (l.cancelled) {
            return "3";
        }
        int done = 0;
        for (PatrolPoint p : l.points) {
            if (!p.finishDate.isEmpty()) {
                done++;
            }
        }
        if (done == l.points.size()) {
            return "2";
        }
        String now = Store.minute();
        if (now.compareTo(l.endDate) > 0) {
            return "4";
        }
        return done == 0 && now.compareTo(l.beginDate) < 0 ? "0" : "1";
    }

    // ---- water sources

    private void registerWater(StandInServer server) {
        server.router().json("/priv/fireFighting/getLayerType", new Face() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(Json.obj("layerTypeList", pairs(layerTypes)));
            }
        });
        server.router().json("/priv/fireFighting/waterListNoPage", new Face() {
            @Override
            public Reply handle(Call call) {
                double lng = Double.parseDouble(call.need("longitude"));
                double lat = Double.parseDouble(call.need("latitude"));
                double radius = Double.parseDouble(call.param("radius", "1000"));
                String layer = call.param("layerId", "");
                JsonArray array = new JsonArray();
                for (Water w : waters) {
                    double d = Store.distance(lng, lat, w.longitude, w.latitude);
                    if (d <= radius && (layer.isEmpty() || layer.equals(w.layerId))) {
                        array.add(Json.obj("name", w.name, "place", w.place, "longitude", String.valueOf(w.longitude),
                                "latitude", String.valueOf(w.latitude), "distance", String.format("%.1f", d)));
                    }
                }
                return Reply.ok(Json.obj("watersList", array));
            }
        });
        server.router().json("/priv/fireFighting/waterDetail", new Face() {
            @Override
            public Reply handle(Call call) {
                String name = call.need("name");
                if (name.length() > 50) {
                    throw Refused.parameter("name");
                }
                String layer = call.need("layerId");
                boolean known = false;
                for (String[] l : layerTypes) {
                    known |= l[0].equals(layer);
                }
                if (!known) {
                    throw Refused.parameter("layerId");
                }
                waters.add(new Water(store.nextId(), name, call.param("place", ""), Double.parseDouble(call.need("longitude")),
                        Double.parseDouble(call.need("latitude")), layer, call.user().id));
                return Reply.ok();
            }
        });
    }

    // ---- helpers

    /** The users named by ids, departments (with their sub-departments) and the caller's custom groups. */
    private Set<String> people(Call call, String userIds, String deptIds, String groupIds) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : split(userIds)) {
            ids.add(checkUser(call, id, "userIdList"));
        }
        List<String> depts = split(deptIds);
        for (int i = 0; i < depts.size(); i++) {
            for (Store.Dept d : store.depts(call.user().orgId)) {
                if (depts.get(i).equals(d.parentId) && !depts.contains(d.id)) {
                    depts.add(d.id);
                }
            }
        }
        for (Store.User u : store.colleagues(call.user())) {
            if (depts.contains(u.deptId)) {
                ids.add(u.id);
            }
        }
        for (String gid : split(groupIds)) {
            for (Store.CustomGroup g : store.customGroups(call.user())) {
                if (g.id.equals(gid)) {
                    ids.addAll(split(g.groupUserString));
                }
            }
        }
        return ids;
    }

    private String checkUser(Call call, String id, String param) {
        String trimmed = id.endsWith(".0") ? id.substring(0, id.length() - 2) : id;
        Store.User u = store.user(trimmed);
        if (u == null || !u.orgId.equals(call.user().orgId)) {
            throw Refused.parameter(param + " " + id);
        }
        return u.id;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    private static JsonArray names(String prefix, int count) {
        JsonArray names = new JsonArray();
        for (int i = 0; i < count; i++) {
            names.add(prefix + i + ".jpg");
        }
        return names;
    }

    private static JsonArray pairs(List<String[]> list) {
        JsonArray array = new JsonArray();
        for (String[] p : list) {
            array.add(Json.obj("id", p[0], "name", p[1]));
        }
        return array;
    }

    private JsonObject image(Store.StoredFile f) {
        String url = store.fileUrl(f.key);
        return Json.obj("id", f.key, "fileName", url, "thumbnailFileName", url, "imgName", f.key, "picType", "jpg",
                "imgDesc", "", "remark1", "", "imgMidSrc", url);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** The page of max items after the one whose id is lastId (from the start when lastId is empty). */
    private static <T> List<T> after(List<T> list, String lastId, int max) {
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
        if (o instanceof Notice) {
            return ((Notice) o).id;
        }
        if (o instanceof Task) {
            return ((Task) o).id;
        }
        if (o instanceof Report) {
            return ((Report) o).id;
        }
        if (o instanceof FireRecord) {
            return ((FireRecord) o).id;
        }
        if (o instanceof PatrolLine) {
            return ((PatrolLine) o).id;
        }
        return null;
    }
}
