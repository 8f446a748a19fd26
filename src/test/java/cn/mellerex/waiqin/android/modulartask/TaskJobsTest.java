package cn.mellerex.waiqin.android.modulartask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class TaskJobsTest extends PartTest {

    static final String ACTION = "cn.mellerex.modular.task";

    static Intent contacts(int id, String name) {
        ContactUserDto u = new ContactUserDto();
        u.id = id;
        u.userRealName = name;
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        chosen.add(u);
        return new Intent().putExtra("finalContactUserList", chosen);
    }

    /** Opens the task shown in the list's tab and its 更多 menu entry entry. */
    private Activity detail(String tab, String title) {
        Activity tasks = openModule(ACTION);
        clickText(tasks, tab);
        waitFor("the task listed", shows(tasks, title));
        tapRow(tasks, title);
        Activity detail = follow(tasks);
        waitFor("the detail", shows(detail, "更多"));
        return detail;
    }

    private ShadowActivity.IntentForResult more(Activity detail, int entry) {
        click(detail, R.id.common_title_right_textview);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        idle();
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    @Test
    public void searchFindsReceivedTasksFinishedOrNotByTitle() {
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
        assertTrue(visibleTexts(search).contains("已办结"));
        assertFalse(visibleTexts(search).toString().contains("整理番禺仓库"));
        assertEquals("7", server.lastCall("/priv/task/getTaskList").param("taskType"));
    }

    @Test
    public void giverEditsTextAndReminderOfATask() {
        NoticeTaskFaces.Task t = seedTask("清点白云仓库", "101", "103");
        t.alarmTimeNum = "30";
        login(Store.MANAGER_MOBILE);
        Activity detail = detail("我发出的", "清点白云仓库");
        assertTrue(visibleTexts(detail).contains("提前30分钟提醒"));
        ShadowActivity.IntentForResult asked = more(detail, R.id.tv_tixingshezhi);
        Activity edit = launch(asked.intent);
        assertEquals("王强", text(edit, R.id.tv_taster_new_cus));
        type(edit, R.id.et_dailywork_description, "清点后拍照上报");
        ShadowActivity.IntentForResult alarm = clickUntilAsked(edit, R.id.tv_cuibanshijian);
        CustomerLevelListDto.CustomerLevelDto hour = new CustomerLevelListDto.CustomerLevelDto();
        hour.id = "60";
        hour.name = "提前1小时提醒";
        shadowOf(edit).receiveResult(alarm.intent, Activity.RESULT_OK, new Intent().putExtra("customerLevel", hour));
        click(edit, R.id.btn_commit_fullscreen);
        final Activity editing = edit;
        waitFor("the task edited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editing.isFinishing();
            }
        });
        answer(detail, asked, edit);
        assertEquals("清点后拍照上报", t.desc);
        assertEquals("60", t.alarmTimeNum);
        assertEquals("编辑了任务", t.logs.get(0).logTypeName);
        assertTrue(visibleTexts(detail).contains("清点后拍照上报"));
        assertTrue(visibleTexts(detail).contains("提前1小时提醒"));
        assertTrue(visibleTexts(detail).contains("编辑了任务"));

        // edited again, the reminder shows as it was set
        Activity again = launch(more(detail, R.id.tv_tixingshezhi).intent);
        assertEquals("提前1小时提醒", text(again, R.id.tv_cuibanshijian));
    }

    @Test
    public void executorHandsATaskOnToAnother() {
        NoticeTaskFaces.Task t = seedTask("检修番禺门店空调", "101", "103");
        login(Store.SALES2_MOBILE);
        Activity detail = detail("我收到的", "检修番禺门店空调");
        ShadowActivity.IntentForResult asked = more(detail, R.id.tv_kaoqingjilu);
        Activity pass = launch(asked.intent);
        click(pass, R.id.executor_content_tv);
        Intent picker = shadowOf(pass).getNextStartedActivityForResult().intent;
        // the executor himself is refused
        shadowOf(pass).receiveResult(picker, Activity.RESULT_OK, contacts(103, "王强"));
        assertEquals("不能转派到同一人,请选择", toast());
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
        assertEquals("105", t.executorId);
        assertEquals("转派了任务", t.logs.get(0).logTypeName);
        assertTrue(visibleTexts(detail).contains("陈静"));
        assertTrue(visibleTexts(detail).contains("转派了任务"));
    }
}
