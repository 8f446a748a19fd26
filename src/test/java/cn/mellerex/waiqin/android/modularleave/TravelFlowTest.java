/*
 * Robolectric tests of the travel module, from both sides of approval. An applicant fills in and
 * commits a travel request, once with a photo. An approver finds it in the list's second tab and
 * passes it on to another approver; other tests filter by applicant or show and hide decided
 * requests, and an applicant revokes a pending one. Requests are either entered through the apply
 * screen or seeded with faces().add before logging in. The tests then check the screens, the
 * stored request's state and the last server call.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveStatusActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelDetailActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Call;
import standin.Store;
import standin.parts.LeaveCostFaces;

public class TravelFlowTest extends LeaveCostTest {

    @Test
    public void travelAppliedShowsInTheApproversListAndIsPassedOnToAnother() throws Exception {
        Store.User manager = store().userByMobile(Store.MANAGER_MOBILE);
        login(Store.SALES2_MOBILE);
        TravelRecordActivity records = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        // The title bar's right image opens the apply screen, which follow is cast to.
        records.getRightImageView().performClick();
        final TravelActivity apply = (TravelActivity) follow(records);
        type(apply, R.id.et_chufadi, "广州");
        type(apply, R.id.et_mudidi, "深圳");
        click(apply, R.id.tv_kaishishijian);
        answer(apply, new Intent().putExtra("DATE", "2025-04-28"));
        click(apply, R.id.tv_jiezhishijian);
        // From 28 April to 2 May inclusive is 28, 29 and 30 April plus 1 and 2 May, five days in
        // all.
        answer(apply, new Intent().putExtra("DATE", "2025-05-02"));
        // across a month end, both days counted
        assertEquals("5", text(apply, R.id.et_qingjiatianshu));
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(manager));
        type(apply, R.id.et_dailywork_description, "拜访深圳客户");
        click(apply, R.id.btn_commit_fullscreen);
        // The form upload service is run so the commit can complete and the apply screen can
        // finish.
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the travel saved", () -> apply.isFinishing());
        LeaveCostFaces.Request saved = faces().requests(LeaveCostFaces.TRAVEL).get(0);
        // The stored description must be the applicant's name joined to the departure place. The
        // approver later looks for the same text as the row.
        assertEquals("王强的广州", saved.get("travelDes"));

        login(Store.MANAGER_MOBILE);
        final TravelRecordActivity todo = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        // Tab 1 is the approver's list. idle lets the switch take effect before the test waits for
        // the row.
        todo.setCurrentSelect(1);
        idle();
        waitShown(todo, "王强的广州");
        assertTrue(visible(todo, "待张伟审批"));

        // the approver passes it on to 刘洋 (transfer), who then has it waiting
        TravelDetailActivity detail = (TravelDetailActivity) openRow(todo, "王强的广州");
        waitShown(detail, "拜访深圳客户");
        assertTrue(visible(detail, "深圳"));
        click(detail, R.id.tv_zhuanjiao);
        LeaveStatusActivity transfer = (LeaveStatusActivity) follow(detail);
        click(transfer, R.id.tv_taster_new_cus);
        answer(transfer, contacts(user(Store.TECH_MANAGER_MOBILE)));
        type(transfer, R.id.et_dailywork_description, "请刘洋审批");
        click(transfer, R.id.btn_commit_fullscreen);
        // The dialog raised by the commit is answered with its negative button, and only after
        // that does the transfer screen finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        waitFor("the transfer sent", () -> transfer.isFinishing());
        // The request stays at state "0" while its waiting-for list now starts with the new
        // approver. The examine call must also have carried that approver's id as nextCheckId.
        assertEquals("0", saved.state);
        assertEquals(user(Store.TECH_MANAGER_MOBILE).id, saved.waitingFor().get(0));
        assertEquals(user(Store.TECH_MANAGER_MOBILE).id, server.lastCall("/priv/trave/travelExaminePost").param("nextCheckId"));
    }

    @Test
    public void approverFiltersTheListByApplicant() {
        Store.User boss = user(Store.OPERATOR_MOBILE), li = user(Store.SALES_MOBILE), chen = user(Store.TECH_MOBILE);
        faces().add(LeaveCostFaces.TRAVEL, li, boss, "travelDes", "李娜的杭州");
        faces().add(LeaveCostFaces.TRAVEL, chen, boss, "travelDes", "陈静的杭州");
        login(Store.OPERATOR_MOBILE);
        TravelRecordActivity list = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        list.setCurrentSelect(1);
        waitShown(list, "陈静的杭州");
        // The last list call before filtering marks where the filtered loads start.
        Call before = server.lastCall("/priv/trave/travelAppList");
        filter(list, list.getRightAlignImageView(), f -> {
            click(f, R.id.tv_content_follow);
            answer(f, contacts(li));
        });
        waitFor("the filtered list", () -> visible(list, "李娜的杭州") && !visible(list, "陈静的杭州"));
        // Every list load after that mark must carry the picked applicant's id as travelUserId.
        for (Call load : approverLoadsAfter(before, "/priv/trave/travelAppList", "travelType")) {
            assertEquals(li.id, load.param("travelUserId"));
        }
    }

    @Test
    public void applicantRevokesAPendingTravel() {
        // The request is seeded directly as pending from one applicant to one approver, with the
        // fields the detail shows.
        LeaveCostFaces.Request travel = faces().add(LeaveCostFaces.TRAVEL, user(Store.SALES_MOBILE), user(Store.MANAGER_MOBILE),
                "travelDes", "李娜的佛山", "startPoint", "广州", "destination", "佛山", "cause", "门店开业");
        login(Store.SALES_MOBILE);
        TravelRecordActivity list = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        waitShown(list, "李娜的佛山");
        TravelDetailActivity detail = (TravelDetailActivity) openRow(list, "李娜的佛山");
        // The revoke button is only checked once the detail shows the seeded cause, which means
        // the data has loaded.
        waitFor("the revoke button", () -> visible(detail, "门店开业") && shown(detail, R.id.tv_chexiao));
        click(detail, R.id.tv_chexiao);
        waitFor("the revoked detail", () -> visible(detail, "已撤销") && !shown(detail, R.id.tv_chexiao));
        // Revoking must leave state "3", and the examine call must name this request's id.
        assertEquals("3", travel.state);
        assertEquals(travel.id, server.lastCall("/priv/trave/travelExaminePost").param("id"));
        touchBack(detail);
        back(detail, list);
        // The revoked label is searched for within this request's row, not in the whole list.
        waitFor("the row cancelled", () -> find(row(list, "李娜的佛山"), "已撤销", true) != null);
    }

    @Test
    public void travelDraftWhosePhotoFailedIsResentFromItsRow() throws Exception {
        login(Store.TECH_MOBILE);
        TravelRecordActivity records = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        records.getRightImageView().performClick();
        TravelActivity apply = (TravelActivity) follow(records);
        type(apply, R.id.et_chufadi, "成都");
        type(apply, R.id.et_mudidi, "重庆");
        click(apply, R.id.tv_kaishishijian);
        answer(apply, new Intent().putExtra("DATE", "2025-06-02"));
        click(apply, R.id.tv_jiezhishijian);
        answer(apply, new Intent().putExtra("DATE", "2025-06-03"));
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(user(Store.TECH_MANAGER_MOBILE)));
        type(apply, R.id.et_dailywork_description, "设备验收");
        // The photo goes into the imagetop2 slot before the commit.
        takePhoto(apply, apply.findViewById(R.id.imagetop2));
        click(apply, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the travel saved", () -> apply.isFinishing());
        LeaveCostFaces.Request saved = faces().requests(LeaveCostFaces.TRAVEL).get(0);
        // This is called after the save and before returning to the list. The row is then resent,
        // and exactly one file must end up stored for this request under "70".
        filesFailOffline();
        back(apply, records);
        resend(records, "陈静的成都");
        assertEquals(1, store().filesOf("70", saved.id).size());
    }

    @Test
    public void approverShowsAndHidesTheDecidedTravels() {
        Store.User boss = user(Store.MANAGER_MOBILE), chen = user(Store.TECH_MOBILE);
        faces().add(LeaveCostFaces.TRAVEL, chen, boss, "travelDes", "陈静的南京");
        // One pending and one passed request for the same pair let the helper check both the
        // default list and the list with decided requests shown.
        passed(LeaveCostFaces.TRAVEL, chen, boss, "travelDes", "陈静的苏州");
        login(Store.MANAGER_MOBILE);
        TravelRecordActivity list = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        list.setCurrentSelect(1);
        decidedShownOnRequest(list, "陈静的南京", "陈静的苏州");
    }
}
