/*
 * Robolectric tests of the task module's less common flows: searching received tasks, a giver
 * editing a task's text and reminder, an executor handing a task on, turning a subordinate's photo
 * record into a task, the order in which the new-task form refuses its fields, and a task finished
 * by its executor while its giver has it open. Each test seeds tasks into the server's
 * NoticeTaskFaces list and logs in as one of Store's users. It then drives the screens through
 * AppTest helpers and feeds picker results back with receiveResult. Finally it checks both the
 * task objects on the server and the texts left on screen. The helper detail reaches a task's
 * detail screen, and the helper more then opens one entry of that screen's title-bar menu.
 */
package cn.mellerex.waiqin.android.modulartask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;
import standin.parts.SalesPhotoFaces;

public class TaskJobsTest extends AppTest {

    /**
     * Intent action that openModule uses to start the task list; TaskTest declares its own
     * constant with the same value.
     */
    static final String ACTION = "cn.mellerex.modular.task";

    /**
     * Task data held by the test server; the tests add tasks here and later read the same objects
     * back to see what the app changed on them.
     */
    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /**
     * Adds a task given by owner to executor, with type id 1 and an end time far in the future so
     * no deadline check refuses it. Status is left as the constructor sets it; callers set status
     * to "1" when they need a finished task. The object is returned so a test can later read
     * fields the app changed, such as desc, executorId or logs.
     */
    private NoticeTaskFaces.Task seedTask(String title, String owner, String executor) {
        NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), owner);
        t.title = title;
        t.typeId = "1";
        t.typeName = "日常任务";
        t.desc = title + "，尽快完成";
        t.executorId = executor;
        t.createTime = Store.minute();
        t.endTime = "2099-01-01 18:00";
        t.alarmTimeNum = "";
        faces().tasks.add(t);
        return t;
    }

    /**
     * Builds the result Intent a contact picker returns: a one-element list of ContactUserDto
     * under the finalContactUserList extra, with only id and userRealName filled. Tests hand it to
     * receiveResult in place of a user's choice.
     */
    static Intent contacts(int id, String name) {
        ContactUserDto u = new ContactUserDto();
        u.id = id;
        u.userRealName = name;
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        chosen.add(u);
        return new Intent().putExtra("finalContactUserList", chosen);
    }

    /** Opens the detail of the task shown in the list's tab. */
    private Activity detail(String tab, String title) {
        Activity tasks = openModule(ACTION);
        clickText(tasks, tab);
        // The list loads after the tab click, so the row is awaited before it is tapped.
        waitFor("the task listed", shows(tasks, title));
        tapRow(tasks, title);
        Activity detail = follow(tasks);
        // The detail counts as loaded once its 更多 text shows; more() relies on this before opening
        // the title-bar menu.
        waitFor("the detail", shows(detail, "更多"));
        return detail;
    }

    /**
     * Clicks the detail's title-bar button, then the popup entry with the given view id, and
     * returns the activity that entry started for a result. It returns null when the entry started
     * none, as in the last test, where the entry only toasts. The popup is read as the
     * application's latest PopupWindow, so the menu must be the last popup shown.
     */
    private ShadowActivity.IntentForResult more(Activity detail, int entry) {
        // getNextStartedActivityForResult removes each queued start as it returns it. Draining the
        // queue first means the value returned at the end can only come from the clicked entry,
        // not from screens started earlier.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // only what the entry starts
        }
        click(detail, R.id.common_title_right_textview);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // Runs the click's queued work on the main looper before the started activity is read.
        idle();
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    @Test
    public void searchFindsReceivedTasksFinishedOrNotByTitle() {
        // Two tasks given by 101 to 105: the first is finished (status "1"), the second is left
        // open, and only the first title contains the search term 门店.
        seedTask("核对海珠门店账目", "101", "105").status = "1";
        seedTask("整理番禺仓库", "101", "105");
        login(Store.TECH_MOBILE);
        Activity tasks = openModule(ACTION);
        waitFor("the list loaded", shows(tasks, "整理番禺仓库"));
        click(tasks, R.id.common_title_rightalign_imageview);
        Activity search = follow(tasks);
        type(search, R.id.common_search_edittext, "门店");
        click(search, R.id.common_search_textview);
        waitFor("the finished task found", shows(search, "核对海珠门店账目"));
        // The finished task is found and marked 已办结, so the search covers finished tasks too.
        assertTrue(visibleTexts(search).contains("已办结"));
        // The open task lacks the search term and must not appear, so the results are filtered by
        // title.
        assertFalse(visibleTexts(search).toString().contains("整理番禺仓库"));
        // The last list request carried taskType 7; TaskTest expects the same value once the
        // bottom button shows finished tasks.
        assertEquals("7", server.lastCall("/priv/task/getTaskList").param("taskType"));
    }

    @Test
    public void giverEditsTextAndReminderOfATask() {
        // Task given by 101 to 103; the manager, who is user 101 (see the supervisor check in
        // newTaskIsRefused...), opens it from the sent tab.
        NoticeTaskFaces.Task t = seedTask("清点白云仓库", "101", "103");
        login(Store.MANAGER_MOBILE);
        Activity detail = detail("我发出的", "清点白云仓库");
        // The menu entry with id tv_tixingshezhi opens the edit form for a result. Its request is
        // kept so the form's answer can go back to the detail.
        ShadowActivity.IntentForResult asked = more(detail, R.id.tv_tixingshezhi);
        Activity edit = launch(asked.intent);
        // The form is prefilled from the task; the executor row shows the name of user 103.
        assertEquals("王强", text(edit, R.id.tv_taster_new_cus));
        type(edit, R.id.et_dailywork_description, "清点后拍照上报");
        ShadowActivity.IntentForResult alarm = clickUntilAsked(edit, R.id.tv_cuibanshijian);
        // The reminder picker is answered with a CustomerLevelDto under customerLevel, the same
        // shape the type pickers return. Its id 60 is what the server then holds as alarmTimeNum.
        CustomerLevelListDto.CustomerLevelDto hour = new CustomerLevelListDto.CustomerLevelDto();
        hour.id = "60";
        hour.name = "提前1小时提醒";
        shadowOf(edit).receiveResult(alarm.intent, Activity.RESULT_OK, new Intent().putExtra("customerLevel", hour));
        click(edit, R.id.btn_commit_fullscreen);
        // The anonymous Callable needs a final reference to the form.
        final Activity editing = edit;
        waitFor("the task edited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editing.isFinishing();
            }
        });
        // Gives the form's result to the detail as the answer to the request kept above, so the
        // detail shows the edit.
        answer(detail, asked, edit);
        assertEquals("清点后拍照上报", t.desc);
        assertEquals("60", t.alarmTimeNum);
        // logs.get(0) is the newest entry; the edit's log comes first.
        assertEquals("编辑了任务", t.logs.get(0).logTypeName);
        assertTrue(visibleTexts(detail).contains("清点后拍照上报"));
        assertTrue(visibleTexts(detail).contains("提前1小时提醒"));
        assertTrue(visibleTexts(detail).contains("编辑了任务"));

        // edited again, the reminder shows as it was set
        Activity again = launch(more(detail, R.id.tv_tixingshezhi).intent);
        // The reminder row shows the label that was chosen, not the stored id 60.
        assertEquals("提前1小时提醒", text(again, R.id.tv_cuibanshijian));
    }

    @Test
    public void executorHandsATaskOnToAnother() {
        NoticeTaskFaces.Task t = seedTask("检修番禺门店空调", "101", "103");
        login(Store.SALES2_MOBILE);
        Activity detail = detail("我收到的", "检修番禺门店空调");
        // In the executor's menu, the entry with id tv_kaoqingjilu opens the hand-on form.
        ShadowActivity.IntentForResult asked = more(detail, R.id.tv_kaoqingjilu);
        Activity pass = launch(asked.intent);
        click(pass, R.id.executor_content_tv);
        // The picker request is kept so both answers below go to the same request.
        Intent picker = shadowOf(pass).getNextStartedActivityForResult().intent;
        // the executor himself is refused
        shadowOf(pass).receiveResult(picker, Activity.RESULT_OK, contacts(103, "王强"));
        assertEquals("不能转派到同一人,请选择", toast());
        // A different user is accepted; after the refusal, the same picker request can be answered
        // again.
        shadowOf(pass).receiveResult(picker, Activity.RESULT_OK, contacts(105, "陈静"));
        type(pass, R.id.describe_content_ed, "我本周出差，请陈静处理");
        click(pass, R.id.btn_commit_fullscreen);
        final Activity passing = pass;
        waitFor("the task handed on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return passing.isFinishing();
            }
        });
        answer(detail, asked, pass);
        // The server now has 105 as the executor, with the hand-on log at the head of the log
        // list.
        assertEquals("105", t.executorId);
        assertEquals("转派了任务", t.logs.get(0).logTypeName);
        assertTrue(visibleTexts(detail).contains("陈静"));
        assertTrue(visibleTexts(detail).contains("转派了任务"));
    }
    @Test
    public void subordinatesPhotoBecomesATaskThePhotographerSupervises() throws Exception {
        // Feedback's constructor is reached by reflection, with setAccessible, and given an id, a
        // boolean and the uploader id 102.
        Constructor<SalesPhotoFaces.Feedback> make = SalesPhotoFaces.Feedback.class.getDeclaredConstructor(String.class, boolean.class, String.class);
        make.setAccessible(true);
        SalesPhotoFaces.Feedback photo = make.newInstance(store().nextId(), false, "102");
        photo.themeId = 13;
        photo.title = "巡店/陈列";
        photo.remark = "门头灯箱不亮";
        photo.uploadTime = Store.now();
        server.faces(SalesPhotoFaces.class).feedbacks.add(photo);

        login(Store.MANAGER_MOBILE);
        headOfDepartment();
        Activity camera = openModule(SalesPhotoFaces.PHOTO_ACTION);
        click(camera, R.id.common_title_right_imageview);
        Activity records = follow(camera);
        // The title opens a popup filter; its tv_weidu entry lists subordinates' records, as
        // VideoTest also uses it.
        click(records, R.id.common_title_textview);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_weidu).performClick();
        waitFor("the subordinate's photo", shows(records, "门头灯箱不亮"));
        tapRow(records, "门头灯箱不亮");
        // The row's change-to-task button starts the new-task form for a result, which is taken
        // below.
        row(records, "门头灯箱不亮").findViewById(R.id.tv_change2task).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(records).getNextStartedActivityForResult();
        Activity task = launch(asked.intent);
        // The form arrives prefilled: the supervisor row holds a name and the description holds
        // the photo's remark.
        assertEquals("李娜", text(task, R.id.tv_copy_for_new_cus));
        assertEquals("门头灯箱不亮", text(task, R.id.et_dailywork_description));
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "3";
        type.name = "整改任务";
        shadowOf(task).receiveResult(clickUntilAsked(task, R.id.tv_photo_theme).intent, Activity.RESULT_OK,
                new Intent().putExtra("customerLevel", type));
        click(task, R.id.tv_taster_new_cus);
        shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivityForResult().intent, Activity.RESULT_OK, contacts(103, "王强"));
        click(task, R.id.tv_jiezhishijian);
        // A deadline one day ahead passes the check that refuses times before now.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("DATE", tomorrow));
        click(task, R.id.btn_commit_fullscreen);
        // Success is shown in a dialog, not a toast, so the latest dialog's text is polled until
        // it appears.
        waitFor("the task made", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), "新建任务成功") != null;
            }
        });
        // The dialog is closed with its negative button before the form's result goes back to the
        // records.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        answer(records, asked, task);
        // After the conversion, the record's row offers 查看任务.
        assertTrue(visibleTexts(records).contains("查看任务"));
        // The newly made task is the last one in the server's list.
        NoticeTaskFaces.Task t = faces().tasks.get(faces().tasks.size() - 1);
        // The task links back to the photo, is executed by 103 and is supervised only by the
        // photographer 102.
        assertEquals(photo.id, t.photoFeedbackId);
        assertEquals("103", t.executorId);
        assertEquals("[102]", t.supervisorIds.toString());
        assertEquals("整改任务", t.typeName);
    }
    /** TaskActivity refuses a task until each of its fields is right, in the order it checks them. */
    @Test
    public void newTaskIsRefusedUntilItsFieldsAreRight() {
        login(Store.MANAGER_MOBILE);
        Activity tasks = openModule(ACTION);
        final Activity add = launch(clickUntilAsked(tasks, R.id.common_title_right_imageview).intent);
        // The commit is repeated until the first check's toast appears, so the form is checked
        // only once it can answer.
        waitFor("the task types loaded, so the form is checked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(add, R.id.btn_commit_fullscreen);
                return "任务主题不能为空".equals(toast());
            }
        });
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "1";
        type.name = "日常任务";
        shadowOf(add).receiveResult(clickUntilAsked(add, R.id.tv_photo_theme).intent, Activity.RESULT_OK,
                new Intent().putExtra("customerLevel", type));
        // With a type chosen, the next field checked is the executor.
        click(add, R.id.btn_commit_fullscreen);
        assertEquals("任务执行人不能为空", toast());
        click(add, R.id.tv_taster_new_cus);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, contacts(102, "李娜"));
        // the supervisor row shows once someone is picked with its icon
        click(add, R.id.imagetop1);
        Intent supervisors = shadowOf(add).getNextStartedActivityForResult().intent;
        // Choosing the executor 102 as supervisor as well is accepted by the picker but refused at
        // commit.
        shadowOf(add).receiveResult(supervisors, Activity.RESULT_OK, contacts(102, "李娜"));
        click(add, R.id.btn_commit_fullscreen);
        assertEquals("执行人不能有监督人", toast());
        // Choosing the logged-in user 101 is refused as soon as the result arrives, and the
        // supervisor row stays empty.
        shadowOf(add).receiveResult(supervisors, Activity.RESULT_OK, contacts(101, "张伟"));
        assertEquals("监督人不能选择自己", toast());
        assertEquals("", text(add, R.id.tv_copy_for_new_cus));
        click(add, R.id.btn_commit_fullscreen);
        assertEquals("截止时间不能为空", toast());
        click(add, R.id.tv_jiezhishijian);
        // The date request is kept because it is answered twice below.
        Intent date = shadowOf(add).getNextStartedActivityForResult().intent;
        Calendar past = Calendar.getInstance();
        // A time one hour in the past fails the deadline check.
        past.add(Calendar.HOUR_OF_DAY, -1);
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", past));
        click(add, R.id.btn_commit_fullscreen);
        assertEquals("截止时间不能小于当前时间", toast());
        // Adding two days moves the same Calendar from 1 hour back to 47 hours ahead, which
        // passes, so the empty description is the last field refused.
        past.add(Calendar.DAY_OF_MONTH, 2);
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", past));
        click(add, R.id.btn_commit_fullscreen);
        assertEquals("任务详情不能为空", toast());
    }

    /** A task its executor finished meanwhile is neither finished nor edited again by its giver. */
    @Test
    public void taskFinishedMeanwhileIsNotFinishedOrEditedAgain() {
        NoticeTaskFaces.Task t = seedTask("更换天河门店招牌", "101", "103");
        login(Store.MANAGER_MOBILE);
        final Activity detail = detail("我发出的", "更换天河门店招牌");
        // The server marks the task finished only after the detail has shown it as open, so the
        // status button still offers to finish it.
        t.status = "1";
        click(detail, R.id.status_btn);
        // Confirms the dialog that the status button opens.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        // After refusing, the detail reloads and shows the finished state.
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(detail).contains("已办结");
            }
        });
        assertTrue(toasted("任务已被办结，请刷新"));
        // Now the menu's edit entry starts no activity and only toasts.
        assertEquals(null, more(detail, R.id.tv_tixingshezhi));
        assertEquals("该任务已办结", toast());
    }
}
