/*
 * Drives the leave module end to end: apply, approve, revoke, resend a draft, page the sent list,
 * check the day count and filter the approver's list. applyLeave fills and submits the form
 * through faked picker answers and keeps the list and form screens in fields, so a test can hand
 * the form's result back or resend from the list afterwards. Requests are seeded and inspected
 * through the fake server's LeaveCostFaces records; state "1" is passed and "3" revoked. Services
 * run only when a test starts them, so the form upload and the photo upload can be separated to
 * leave a draft.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveActivity;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveDetailActivity;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveRecordActivity;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveStatusActivity;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import standin.Call;
import standin.Store;
import standin.parts.LeaveCostFaces;

public class LeaveFlowTest extends LeaveCostTest {

    /**
     * Builds a calendar in a fixed year and month at the given day and hour with minutes and
     * seconds set to 0; milliseconds keep the current time's value.
     */
    static Calendar at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MARCH, day, hour, 0, 0);
        return c;
    }

    /**
     * Set by applyLeave to the list and form it last used, so a test can hand the form's result
     * back to the list later.
     */
    LeaveRecordActivity records;
    LeaveActivity apply;

    /** Applies for leave on the app's screens as mobile, approver picked, and returns the saved request. */
    /** Until the form has its leave types (it refuses to submit while they load). */
    private void waitForTypes(final LeaveActivity form) {
        // Reads the form's private fields by reflection; the type list must be filled and the
        // loading flag cleared before a type can be picked.
        waitFor("leave types", () -> !((java.util.List<?>) ReflectionHelpers.getField(form, "taskTypeList")).isEmpty()
                && !(Boolean) ReflectionHelpers.getField(form, "isLoading"));
    }

    /**
     * Applies without a photo.
     */
    LeaveCostFaces.Request applyLeave(String mobile, Store.User approver, String reason) throws Exception {
        return applyLeave(mobile, approver, reason, false);
    }

    /**
     * Logs in as mobile, fills type, start, end, approver and reason, optionally takes a photo,
     * submits and runs only the form upload service, then returns the first recorded leave
     * request.
     */
    LeaveCostFaces.Request applyLeave(String mobile, Store.User approver, String reason, boolean photo) throws Exception {
        login(mobile);
        records = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        records.getRightImageView().performClick();
        apply = (LeaveActivity) follow(records);
        waitForTypes(apply);
        click(apply, R.id.tv_photo_theme);
        answer(apply, picked("2", "病假"));
        click(apply, R.id.tv_kaishishijian);
        // The date picker's answer carries the chosen Calendar in the DATE extra.
        answer(apply, new Intent().putExtra("DATE", at(3, 9)));
        click(apply, R.id.tv_jiezhishijian);
        answer(apply, new Intent().putExtra("DATE", at(5, 18)));
        // whole days from start to end, both counted
        assertEquals("3", text(apply, R.id.et_qingjiatianshu));
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(approver));
        type(apply, R.id.et_dailywork_description, reason);
        if (photo) {
            takePhoto(apply, apply.findViewById(R.id.imagetop2));
        }
        click(apply, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the leave saved", () -> apply.isFinishing());
        // A photo makes the toast add that the picture uploads in the background.
        assertEquals(photo ? "信息上传成功，图片在后台上传" : "信息上传成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        return faces().requests(LeaveCostFaces.LEAVE).get(0);
    }

    @Test
    public void leaveAppliedByOneShowsToItsApproverAndTheDecisionToTheApplicant() throws Exception {
        final Store.User manager = store().userByMobile(Store.MANAGER_MOBILE);
        final LeaveCostFaces.Request saved = applyLeave(Store.SALES_MOBILE, manager, "发烧就医");
        assertEquals("李娜的病假", saved.get("holidayDes"));
        // The approver picked is the first user the request waits for.
        assertEquals(manager.id, saved.waitingFor().get(0));

        login(Store.MANAGER_MOBILE);
        final LeaveRecordActivity todo = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        // tab 1 我审批的
        todo.setCurrentSelect(1);
        idle();
        waitShown(todo, "李娜的病假");
        final LeaveDetailActivity detail = (LeaveDetailActivity) openRow(todo, "李娜的病假");
        waitShown(detail, "发烧就医");
        // The detail's heading names the applicant's 请假.
        assertTrue(screenTexts(detail).toString(), visible(detail, "李娜的请假"));
        // The pass button opens the status screen for the remark.
        click(detail, R.id.tv_tongguo);
        final LeaveStatusActivity status = (LeaveStatusActivity) follow(detail);
        type(status, R.id.et_dailywork_description, "同意，注意休息");
        click(status, R.id.btn_commit_fullscreen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On this confirm dialog the negative button is the one that sends the decision.
        confirm.findViewById(R.id.negativeButton).performClick();
        waitFor("the decision sent", () -> status.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
        assertEquals("1", saved.state);
        // Compares the timestamps as strings, the creation time cut to its first 16 characters, to
        // the minute, so the decision is never dated before the request.
        assertTrue(saved.log.get(0).date + " before " + saved.createDate, saved.log.get(0).date.compareTo(saved.createDate.substring(0, 16)) >= 0);

        login(Store.SALES_MOBILE);
        final LeaveRecordActivity mine = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        waitShown(mine, "李娜的病假");
        final LeaveDetailActivity result = (LeaveDetailActivity) openRow(mine, "李娜的病假");
        waitShown(result, "同意，注意休息");
        // The applicant sees 已同意 and the approver's name.
        assertTrue(screenTexts(result).toString(), visible(result, "已同意"));
        assertTrue(visible(result, "张伟"));
        // decided: no revoke
        assertTrue(!shown(result, R.id.tv_chexiao));
    }

    @Test
    public void applicantRevokesAPendingLeave() throws Exception {
        final Store.User manager = store().userByMobile(Store.MANAGER_MOBILE);
        final LeaveCostFaces.Request saved = applyLeave(Store.SALES2_MOBILE, manager, "家中有事");
        final LeaveRecordActivity mine = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        // Either the reason or the title shows, depending on how the row renders.
        waitFor("the applicant's list", () -> visible(mine, "家中有事") || visible(mine, "王强的病假"));
        final LeaveDetailActivity detail = (LeaveDetailActivity) openRow(mine, "王强的病假");
        waitFor("the detail", () -> shown(detail, R.id.tv_chexiao));
        click(detail, R.id.tv_chexiao);
        waitFor("the revoked detail", () -> visible(detail, "已撤销") && !shown(detail, R.id.tv_chexiao));
        assertEquals("3", saved.state);
        touchBack(detail);
        back(detail, mine);
        // The cancelled row itself must carry 已撤销.
        waitFor("the row cancelled", () -> find(row(mine, "王强的病假"), "已撤销", true) != null);
    }

    @Test
    public void draftWhosePhotoWasNotSentIsResentFromItsRow() throws Exception {
        LeaveCostFaces.Request saved = applyLeave(Store.TECH_MOBILE, user(Store.TECH_MANAGER_MOBILE), "复诊", true);
        // The network goes before the photo uploads, so the saved leave stays a draft.
        filesFailOffline();
        // Handing the form's result back makes the list reload and show the draft row.
        back(apply, records);
        waitFor("the draft's resend icon", () -> rowShows(records, "陈静的病假", R.id.iv_xuchuan));
        // No file is stored under resource type "60" until the resend.
        assertEquals(0, store().filesOf("60", saved.id).size());
        resend(records, "陈静的病假");
        assertEquals(1, store().filesOf("60", saved.id).size());
    }

    @Test
    public void nextPageOfTheSentListDoesNotRepeatTheDraft() throws Exception {
        Store.User boss = user(Store.TECH_MANAGER_MOBILE);
        applyLeave(Store.TECH_MOBILE, boss, "复诊", true);
        filesFailOffline();
        // Eleven more requests so the sent list has a further page to load.
        for (int i = 1; i <= 11; i++) {
            faces().add(LeaveCostFaces.LEAVE, user(Store.TECH_MOBILE), boss, "holidayDes", "陈静的年假" + i, "typeId", "3");
        }
        LeaveRecordActivity mine = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        waitFor("the draft's resend icon", () -> rowShows(mine, "陈静的病假", R.id.iv_xuchuan));
        ListView sent = (ListView) mine.findViewById(R.id.xlistview);
        // Exactly one row of the first page is the draft.
        assertEquals(1, drafts(sent));
        ((View) mine.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        waitFor("the next page", () -> visible(mine, "陈静的年假1"));
        // The next page must not bring the draft in a second time.
        assertEquals(1, drafts(sent));
    }

    /** How many rows of the list are drafts (not yet uploaded). */
    private static int drafts(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            n += row instanceof LeaveDto && "false".equals(((LeaveDto) row).getHasUploadForm()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sameDayCountsOneDayAndAnEndBeforeTheStartIsRefused() {
        login(Store.SALES_MOBILE);
        LeaveRecordActivity list = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        list.getRightImageView().performClick();
        LeaveActivity apply = (LeaveActivity) follow(list);
        waitForTypes(apply);
        click(apply, R.id.tv_photo_theme);
        answer(apply, picked("1", "事假"));
        click(apply, R.id.tv_kaishishijian);
        // Start at 14 o'clock and end at 9 o'clock on the same day, so the end lies before the
        // start.
        answer(apply, new Intent().putExtra("DATE", at(12, 14)));
        click(apply, R.id.tv_jiezhishijian);
        answer(apply, new Intent().putExtra("DATE", at(12, 9)));
        // A same-day span counts as one day even with the end before the start.
        assertEquals("1", text(apply, R.id.et_qingjiatianshu));
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(user(Store.MANAGER_MOBILE)));
        type(apply, R.id.et_dailywork_description, "半天");
        // Remembers the call count so the check below can prove submitting sent nothing.
        int calls = server.calls().size();
        click(apply, R.id.btn_commit_fullscreen);
        assertEquals("结束时间不能小于开始时间", toast());
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void approverFiltersTheListByApplicantAndType() {
        // Two requests of the same applicant with different types, and one of another applicant
        // with the same type, so each filter removes one.
        Store.User boss = user(Store.TECH_MANAGER_MOBILE), chen = user(Store.TECH_MOBILE), wang = user(Store.SALES2_MOBILE);
        faces().add(LeaveCostFaces.LEAVE, chen, boss, "holidayDes", "陈静的年假", "typeId", "3");
        faces().add(LeaveCostFaces.LEAVE, chen, boss, "holidayDes", "陈静的事假", "typeId", "1");
        faces().add(LeaveCostFaces.LEAVE, wang, boss, "holidayDes", "王强的年假", "typeId", "3");
        login(Store.TECH_MANAGER_MOBILE);
        LeaveRecordActivity list = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        list.setCurrentSelect(1);
        waitShown(list, "王强的年假");
        // Loads before this call are ignored when checking the filtered loads.
        Call before = server.lastCall("/priv/holiday/getHolidayList");
        filter(list, list.getRightAlignImageView(), f -> {
            click(f, R.id.tv_content_follow);
            answer(f, contacts(chen));
            click(f, R.id.tv_type_content);
            answer(f, picked("3", "年假"));
        });
        waitFor("the filtered list", () -> visible(list, "陈静的年假") && !visible(list, "王强的年假") && !visible(list, "陈静的事假"));
        // Each approver-tab load after filtering must carry applicant id "105" and type "3".
        for (Call load : approverLoadsAfter(before, "/priv/holiday/getHolidayList", "holidayType")) {
            assertEquals("105", load.param("holidayUserId"));
            assertEquals("3", load.param("typeId"));
        }
    }

    @Test
    public void approverShowsAndHidesTheDecidedLeaves() {
        Store.User boss = user(Store.MANAGER_MOBILE), li = user(Store.SALES_MOBILE);
        faces().add(LeaveCostFaces.LEAVE, li, boss, "holidayDes", "李娜的事假", "typeId", "1");
        // One pending and one already passed leave, so only the passed one depends on 显示已完成.
        passed(LeaveCostFaces.LEAVE, li, boss, "holidayDes", "李娜的年假", "typeId", "3");
        login(Store.MANAGER_MOBILE);
        LeaveRecordActivity list = (LeaveRecordActivity) openModule("cn.mellerex.modularleave");
        list.setCurrentSelect(1);
        decidedShownOnRequest(list, "李娜的事假", "李娜的年假");
    }
}
