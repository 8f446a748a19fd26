/*
 * Robolectric tests of the task module's main flows: creating one task for each of several
 * executors with a photo, an executor finishing a task and its giver seeing it finished, the
 * list's bottom button that shows and hides finished tasks, and a reply on the detail screen.
 * Tasks are either seeded straight into the server's NoticeTaskFaces list or made through the
 * form. They are then read back from that list to check what the app sent. Switching users goes
 * through forgetStartedScreens and then login, so the second user's screens are checked afresh.
 */
package cn.mellerex.waiqin.android.modulartask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class TaskTest extends AppTest {

    private static final String ACTION = "cn.mellerex.modular.task";

    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    @Test
    public void tasksGivenToSeveralGoToEachWithThePhotos() throws Exception {
        login(Store.MANAGER_MOBILE);
        Activity tasks = openModule(ACTION);
        // a long press on 新建: one task for each executor
        tasks.findViewById(R.id.common_title_right_imageview).performLongClick();
        Activity add = follow(tasks);
        // The type picker's request comes from clickUntilAsked and is answered with a
        // CustomerLevelDto under customerLevel.
        Intent typePicker = clickUntilAsked(add, R.id.tv_photo_theme).intent;
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "2";
        type.name = "巡检任务";
        shadowOf(add).receiveResult(typePicker, Activity.RESULT_OK, new Intent().putExtra("customerLevel", type));
        Intent contacts = clickUntilAsked(add, R.id.tv_taster_new_cus).intent;
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        // Both executors, 102 and 103, go back in one picker result, with real names read from
        // Store's users.
        for (int id : new int[] {102, 103}) {
            ContactUserDto executor = new ContactUserDto();
            executor.id = id;
            executor.userRealName = store().user(String.valueOf(id)).realName;
            chosen.add(executor);
        }
        shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", chosen));
        Intent date = clickUntilAsked(add, R.id.tv_jiezhishijian).intent;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", tomorrow));
        type(add, R.id.et_dailywork_description, "检查天河仓库的灭火器");
        // Attaches a photo through the form's imagetop2 view.
        takePhoto(add, add.findViewById(R.id.imagetop2));
        click(add, R.id.btn_commit_fullscreen);
        // Started services are run by hand with runService: first the form's upload, then the
        // photo upload once the form has closed.
        runService(CopyOfFormHttpUploadService.class);
        final Activity adding = add;
        waitFor("the tasks saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        runService(QiLiuHttpUploadFileService.class);
        // its threads copy the stored session into URLs.jsessionId: they end, the batch settled, before the next login
        runService(UploadCacheService.class);
        // One task is made per executor, in the order chosen: the last is 103's and the one before
        // it is 102's.
        NoticeTaskFaces.Task t = faces().tasks.get(faces().tasks.size() - 1);
        assertEquals("103", t.executorId);
        assertEquals("102", faces().tasks.get(faces().tasks.size() - 2).executorId);
        // No title was typed, and the task's title equals the chosen type name.
        assertEquals("巡检任务", t.title);
        // The end time is stored to the minute in the yyyy-MM-dd HH:mm pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), t.endTime);

        // the second executor's row shows the photo icon, its detail the photo
        forgetStartedScreens();
        login(Store.SALES2_MOBILE);
        Activity received = openModule(ACTION);
        waitFor("the task received", shows(received, "巡检任务"));
        // The row title is a Spanned. The photo icon must be its only ImageSpan, and that span's
        // source is compared with a fixed string.
        Spanned title = (Spanned) ((TextView) row(received, "巡检任务").findViewById(R.id.tv_phone_themetitle)).getText();
        ImageSpan[] icons = title.getSpans(0, title.length(), ImageSpan.class);
        assertTrue("no photo icon", icons.length == 1 && "2131231816".equals(icons[0].getSource()));
        tapRow(received, "巡检任务");
        Activity detail = follow(received);
        // The detail's photo grid holds exactly one item once it has loaded.
        waitFor("the photo", () -> ((GridView) detail.findViewById(R.id.ly_photo)).getCount() == 1);
    }

    @Test
    public void taskFinishedByItsExecutorShowsFinishedToItsGiver() {
        // A task given by 101 to 103; 103 logs in below as SALES2.
        NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), "101");
        t.title = "更换越秀门店灯箱";
        t.typeId = "1";
        t.typeName = "日常任务";
        t.desc = "本周内完成";
        t.executorId = "103";
        t.createTime = Store.minute();
        t.endTime = "2099-01-01 18:00";
        t.alarmTimeNum = "";
        faces().tasks.add(t);

        login(Store.SALES2_MOBILE);
        Activity tasks = openModule(ACTION);
        waitFor("the task received", shows(tasks, "更换越秀门店灯箱"));
        tapRow(tasks, "更换越秀门店灯箱");
        Activity detail = follow(tasks);
        waitFor("the detail", shows(detail, "本周内完成"));
        assertTrue(visibleTexts(detail).contains("标记完成"));
        // Opening the detail records 103 among the task's readers on the server.
        assertTrue(t.readBy.contains("103"));
        // For an open task, the status button opens a finish form.
        click(detail, R.id.status_btn);
        Activity finish = follow(detail);
        type(finish, R.id.describe_content_ed, "已更换完毕");
        click(finish, R.id.btn_commit_fullscreen);
        final Activity finishing = finish;
        waitFor("the task finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finishing.isFinishing();
            }
        });
        // Finishing sets status "1" and stores the typed text as the newest log's editRecord.
        assertEquals("1", t.status);
        assertEquals("已更换完毕", t.logs.get(0).editRecord);

        forgetStartedScreens();
        login(Store.MANAGER_MOBILE);
        Activity given = openModule(ACTION);
        clickText(given, "我发出的");
        // The giver's sent tab shows the task as 已办结.
        waitFor("the task shown finished to its giver", shows(given, "已办结"));
    }

    @Test
    public void bottomButtonShowsAndHidesTheFinishedTasks() {
        // Each pair is a title and a status: "0" leaves the task open, "1" marks it finished.
        String[][] seeds = {{"清点白云仓库", "0"}, {"回收过期传单", "1"}};
        for (String[] seed : seeds) {
            NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), "101");
            t.title = seed[0];
            t.desc = seed[0];
            t.status = seed[1];
            t.executorId = "103";
            t.createTime = Store.minute();
            t.endTime = "2099-01-01 18:00";
            faces().tasks.add(t);
        }
        login(Store.SALES2_MOBILE);
        Activity tasks = openModule(ACTION);
        waitFor("the unfinished task", shows(tasks, "清点白云仓库"));
        // By default only the open task is listed.
        assertTrue(!visibleTexts(tasks).toString().contains("回收过期传单"));
        assertEquals("显示已完成", text(tasks, R.id.btn_bottom));
        click(tasks, R.id.btn_bottom);
        waitFor("the finished task", shows(tasks, "回收过期传单"));
        assertEquals("隐藏已完成", text(tasks, R.id.btn_bottom));
        // Showing finished tasks requests the list with taskType 7, the same value the search in
        // TaskJobsTest sends.
        assertEquals("7", server.lastCall("/priv/task/getTaskList").param("taskType"));
        click(tasks, R.id.btn_bottom);
        // A second press hides the finished task again while the open one stays.
        waitFor("the finished task hidden", () -> !visibleTexts(tasks).toString().contains("回收过期传单"));
        assertTrue(visibleTexts(tasks).toString().contains("清点白云仓库"));
    }

    @Test
    public void replyGoesOnTopOfTheTasksRecord() {
        NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), "101");
        t.title = "盘点天河仓库";
        t.typeId = "1";
        t.typeName = "日常任务";
        t.desc = "月底前完成";
        t.executorId = "102";
        t.createTime = Store.minute();
        t.endTime = "2099-01-01 18:00";
        t.alarmTimeNum = "";
        faces().tasks.add(t);
        login(Store.MANAGER_MOBILE);
        // The detail is started directly with taskId, isRead "1" and role 1, skipping the list.
        Intent open = new Intent(app(), cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity.class)
                .putExtra("taskId", t.id).putExtra("isRead", "1").putExtra("role", 1);
        final Activity detail = start(cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity.class, open);
        waitFor("the detail", shows(detail, "月底前完成"));
        type(detail, R.id.content_et, "请先盘点消防器材");
        click(detail, R.id.send_tv);
        final NoticeTaskFaces.Task task = t;
        // The reply is done when the server holds a log and the input box has been emptied.
        waitFor("the reply sent and the box emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !task.logs.isEmpty() && text(detail, R.id.content_et).isEmpty();
            }
        });
        assertTrue(visibleTexts(detail).contains("回复了任务"));
        assertEquals("回复了任务", t.logs.get(0).logTypeName);
        assertEquals("请先盘点消防器材", t.logs.get(0).editRecord);
        // The reply's recordTime must not sort before the task's createTime as strings; the
        // failure message shows both values.
        assertTrue(t.logs.get(0).recordTime + " before " + t.createTime, t.logs.get(0).recordTime.compareTo(t.createTime) >= 0);
    }
}
