package cn.mellerex.waiqin.android.modulartask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class TaskTest extends AppTest {

    private static final String ACTION = "cn.mellerex.modular.task";

    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    private void forgetStartedScreens() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what one user's screens started is not the next login's
        }
        while (shadowOf(app()).getNextStartedActivityForResult() != null) {
            // likewise
        }
    }

    @Test
    public void newTaskGoesToItsExecutor() {
        login(Store.MANAGER_MOBILE);
        Activity tasks = openModule(ACTION);
        clickUntilAsked(tasks, R.id.common_title_right_imageview);
        Activity add = follow(tasks);
        Intent typePicker = clickUntilAsked(add, R.id.tv_photo_theme).intent;
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "2";
        type.name = "巡检任务";
        shadowOf(add).receiveResult(typePicker, Activity.RESULT_OK, new Intent().putExtra("customerLevel", type));
        Intent contacts = clickUntilAsked(add, R.id.tv_taster_new_cus).intent;
        ContactUserDto lina = new ContactUserDto();
        lina.id = 102;
        lina.userRealName = "李娜";
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        chosen.add(lina);
        shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", chosen));
        Intent date = clickUntilAsked(add, R.id.tv_jiezhishijian).intent;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", tomorrow));
        type(add, R.id.et_dailywork_description, "检查天河仓库的灭火器");
        click(add, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService.class);
        final Activity adding = add;
        waitFor("the task saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        NoticeTaskFaces.Task t = faces().tasks.get(faces().tasks.size() - 1);
        assertEquals("102", t.executorId);
        assertEquals("巡检任务", t.title);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), t.endTime);
    }

    @Test
    public void taskFinishedByItsExecutorShowsFinishedToItsGiver() {
        NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), "101");
        t.title = "更换越秀门店灯箱";
        t.typeId = "1";
        t.typeName = "日常任务";
        t.desc = "本周内完成";
        t.executorId = "103";
        t.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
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
        assertTrue(t.readBy.contains("103"));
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
        assertEquals("1", t.status);
        assertEquals("已更换完毕", t.logs.get(0).editRecord);

        forgetStartedScreens();
        login(Store.MANAGER_MOBILE);
        Activity given = openModule(ACTION);
        clickText(given, "我发出的");
        waitFor("the task shown finished to its giver", shows(given, "已办结"));
    }

    @Test
    public void bottomButtonShowsAndHidesTheFinishedTasks() {
        String[][] seeds = {{"清点白云仓库", "0"}, {"回收过期传单", "1"}};
        for (String[] seed : seeds) {
            NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), "101");
            t.title = seed[0];
            t.desc = seed[0];
            t.status = seed[1];
            t.executorId = "103";
            t.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            t.endTime = "2099-01-01 18:00";
            faces().tasks.add(t);
        }
        login(Store.SALES2_MOBILE);
        Activity tasks = openModule(ACTION);
        waitFor("the unfinished task", shows(tasks, "清点白云仓库"));
        assertTrue(!visibleTexts(tasks).toString().contains("回收过期传单"));
        assertEquals("显示已完成", text(tasks, R.id.btn_bottom));
        click(tasks, R.id.btn_bottom);
        waitFor("the finished task", shows(tasks, "回收过期传单"));
        assertEquals("隐藏已完成", text(tasks, R.id.btn_bottom));
        assertEquals("7", server.lastCall("/priv/task/getTaskList").param("taskType"));
        click(tasks, R.id.btn_bottom);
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
        t.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        t.endTime = "2099-01-01 18:00";
        t.alarmTimeNum = "";
        faces().tasks.add(t);
        login(Store.MANAGER_MOBILE);
        Intent open = new Intent(app(), cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity.class)
                .putExtra("taskId", t.id).putExtra("isRead", "1").putExtra("role", 1);
        final Activity detail = start(cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity.class, open);
        waitFor("the detail", shows(detail, "月底前完成"));
        type(detail, R.id.content_et, "请先盘点消防器材");
        click(detail, R.id.send_tv);
        final NoticeTaskFaces.Task task = t;
        waitFor("the reply sent and the box emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !task.logs.isEmpty() && text(detail, R.id.content_et).isEmpty();
            }
        });
        assertTrue(visibleTexts(detail).contains("回复了任务"));
        assertEquals("回复了任务", t.logs.get(0).logTypeName);
        assertEquals("请先盘点消防器材", t.logs.get(0).editRecord);
    }
}
