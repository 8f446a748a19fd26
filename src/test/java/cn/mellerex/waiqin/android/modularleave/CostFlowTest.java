/*
 * Drives the cost module end to end: an applicant files a cost, an approver rejects it, the
 * applicant filters the list, edits or revokes a pending cost, and resends a draft whose photo
 * failed. Pickers are not shown; answer hands the form a faked picker result, and back hands a
 * finished screen's result to the screen below it, as the framework would. Requests are seeded and
 * read through the fake server's LeaveCostFaces records, and each test logs in before opening the
 * module. Form upload, file upload and upload cache run as separate services, started by hand in
 * that order, so a test can stop between them.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.waiqin.android.modularcost.activity.CostActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostDetailActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostRecordActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostStatusActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;
import standin.parts.LeaveCostFaces;

public class CostFlowTest extends LeaveCostTest {

    /** Waits until the cost form holds the cost types and has handled their answer. */
    private void waitForCostTypes(CostActivity form) {
        // Reads the form's private fields by reflection; the type list must be filled and the
        // loading flag cleared before a type can be picked or the form submitted.
        waitFor("the cost types loaded", () -> !((java.util.List<?>) ReflectionHelpers.getField(form, "taskTypeList")).isEmpty()
                && !(Boolean) ReflectionHelpers.getField(form, "isLoading"));
    }

    @Test
    public void costRejectedByTheApproverShowsRejectedToTheApplicant() throws Exception {
        // The technical manager is picked as approver, so only that user sees the cost on the
        // approval tab.
        Store.User manager = store().userByMobile(Store.TECH_MANAGER_MOBILE);
        login(Store.TECH_MOBILE);
        CostRecordActivity records = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        // The title bar's right icon opens a new cost form.
        records.getRightImageView().performClick();
        final CostActivity apply = (CostActivity) follow(records);
        waitForCostTypes(apply);
        click(apply, R.id.tv_photo_theme);
        // Fakes the type picker returning type id "1".
        answer(apply, picked("1", "交通费"));
        type(apply, R.id.et_shenqingjine, "86.5");
        type(apply, R.id.et_cost_reason, "客户现场打车");
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(manager));
        click(apply, R.id.btn_commit_fullscreen);
        // No photo was taken, so only the form upload service has to run.
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the cost saved", () -> apply.isFinishing());
        final LeaveCostFaces.Request saved = faces().requests(LeaveCostFaces.COST).get(0);
        // The title is the applicant's name, 的 and the chosen type name.
        assertEquals("陈静的交通费", saved.get("holidayDes"));
        assertEquals("86.5", saved.get("budget"));

        login(Store.TECH_MANAGER_MOBILE);
        final CostRecordActivity todo = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        // Tab 1 is the approver's list.
        todo.setCurrentSelect(1);
        idle();
        waitShown(todo, "陈静的交通费");
        // The list shows the amount with two decimals: 86.5 becomes ￥86.50.
        assertTrue(screenTexts(todo).toString(), visible(todo, "￥86.50"));
        final CostDetailActivity detail = (CostDetailActivity) openRow(todo, "陈静的交通费");
        waitShown(detail, "客户现场打车");
        // The reject button opens the status screen where the remark is typed.
        click(detail, R.id.tv_bohui);
        final CostStatusActivity status = (CostStatusActivity) follow(detail);
        type(status, R.id.et_dailywork_description, "请附发票");
        click(status, R.id.btn_commit_fullscreen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On this confirm dialog the negative button is the one that sends the decision.
        confirm.findViewById(R.id.negativeButton).performClick();
        waitFor("the decision sent", () -> status.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
        // State "2" is rejected; elsewhere "1" is passed and "3" revoked.
        assertEquals("2", saved.state);

        login(Store.TECH_MOBILE);
        final CostRecordActivity mine = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        waitShown(mine, "陈静的交通费");
        final CostDetailActivity result = (CostDetailActivity) openRow(mine, "陈静的交通费");
        waitShown(result, "请附发票");
        // The applicant's detail shows the approver's remark and 已驳回.
        assertTrue(screenTexts(result).toString(), visible(result, "已驳回"));
    }

    @Test
    public void applicantFiltersTheListByType() {
        Store.User boss = user(Store.MANAGER_MOBILE), zhao = user(Store.OPERATOR_MOBILE);
        // Two costs of different types (ids 2 and 3) so filtering on type 2 must leave one.
        faces().add(LeaveCostFaces.COST, zhao, boss, "holidayDes", "赵敏的餐费", "costTitleId", "2", "budget", "48");
        faces().add(LeaveCostFaces.COST, zhao, boss, "holidayDes", "赵敏的住宿费", "costTitleId", "3", "budget", "300");
        login(Store.OPERATOR_MOBILE);
        CostRecordActivity list = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        waitShown(list, "赵敏的住宿费");
        filter(list, list.getRightAlignImageView(), f -> {
            // The type picker can only be answered after the filter screen has asked the server
            // for the cost types.
            waitFor("cost types", () -> server.lastCall("/priv/cost/getCostTitle") != null);
            click(f, R.id.tv_type_content);
            answer(f, picked("2", "餐费"));
        });
        waitFor("the filtered list", () -> visible(list, "赵敏的餐费") && !visible(list, "赵敏的住宿费"));
        // The list request made after filtering carries the picked type id.
        assertEquals("2", server.lastCall("/priv/cost/getCostList").param("costTitleId"));
    }

    @Test
    public void ownerEditsAPendingCost() throws Exception {
        Store.User boss = user(Store.MANAGER_MOBILE), li = user(Store.SALES_MOBILE);
        LeaveCostFaces.Request cost = faces().add(LeaveCostFaces.COST, li, boss, "holidayDes", "李娜的办公用品", "costTitleId", "4",
                "budget", "20", "cause", "打印纸", "planTime", "2025-03-10");
        // Stores one photo file and registers it as a receipt of the cost under resource type
        // "82", so the detail and edit screens start with one photo.
        String photo = "cost/" + cost.id + "/1.jpg";
        store().putFile(photo, new byte[] {1}, "image/jpeg", li.id);
        store().addReceipt(cost.id, "82", java.util.Collections.singletonList(photo), li.id);
        String row = "李娜的办公用品\uFFFC"; // the row's photo mark
        login(Store.SALES_MOBILE);
        CostRecordActivity list = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        waitShown(list, row);
        CostDetailActivity detail = (CostDetailActivity) openRow(list, row);
        // For the owner of a pending cost the button reused as tv_zhuanjiao reads 编辑.
        waitFor("the edit button", () -> shown(detail, R.id.tv_zhuanjiao) && "编辑".equals(text(detail, R.id.tv_zhuanjiao)));
        click(detail, R.id.tv_zhuanjiao);
        CostActivity edit = (CostActivity) follow(detail);
        assertEquals("打印纸", text(edit, R.id.et_cost_reason));
        type(edit, R.id.et_shenqingjine, "35");
        // a second photo through the photo grid's add cell
        GridView grid = (GridView) ((ViewGroup) edit.findViewById(R.id.pub_layout_new_cus)).getChildAt(1);
        waitFor("the grid's add cell", () -> grid.getChildCount() == 2);
        takePhoto(edit, grid.getChildAt(1).findViewById(R.id.published_item_image));
        waitForCostTypes(edit);
        click(edit, R.id.btn_commit_fullscreen);
        // The edit with a new photo needs all three services in this order: form, files, then the
        // cache.
        runService(CopyOfFormHttpUploadService.class);
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        waitFor("the edit saved", () -> edit.isFinishing());
        assertEquals("35", cost.get("budget"));
        assertEquals(cost.id, server.lastCall("/priv/cost/editCost").param("id"));
        back(edit, detail);
        // The edit screen's result makes the detail finish with result code 1 towards the list.
        assertEquals(1, shadowOf(detail).getResultCode());
        // Remembers the last list load so the wait below can tell a fresh reload from the old one.
        standin.Call listed = server.lastCall("/priv/cost/getCostList");
        back(detail, list);
        // The reload counts only once a newer list call exists and the current fragment's sign
        // field is back to 0.
        waitFor("the list reloaded", () -> server.lastCall("/priv/cost/getCostList") != listed
                && (Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "currentFragment"), "sign") == 0);
        CostDetailActivity again = (CostDetailActivity) openRow(list, row);
        // The reopened detail must show the seeded photo and the new one.
        waitFor("both photos", () -> again.findViewById(R.id.ly_photo) != null
                && ((GridView) again.findViewById(R.id.ly_photo)).getAdapter() != null
                && ((GridView) again.findViewById(R.id.ly_photo)).getAdapter().getCount() == 2);
    }

    @Test
    public void applicantRevokesAPendingCost() {
        LeaveCostFaces.Request cost = faces().add(LeaveCostFaces.COST, user(Store.TECH_MOBILE), user(Store.TECH_MANAGER_MOBILE),
                "holidayDes", "陈静的快递费", "costTitleId", "4", "budget", "15", "cause", "寄合同");
        login(Store.TECH_MOBILE);
        CostRecordActivity list = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        waitShown(list, "陈静的快递费");
        CostDetailActivity detail = (CostDetailActivity) openRow(list, "陈静的快递费");
        // Waiting for the cause text makes sure the detail has loaded before the revoke button is
        // trusted.
        waitFor("the revoke button", () -> visible(detail, "寄合同") && shown(detail, R.id.tv_chexiao));
        click(detail, R.id.tv_chexiao);
        waitFor("the revoked detail", () -> visible(detail, "已撤销") && !shown(detail, R.id.tv_chexiao));
        // State "3" marks the request revoked.
        assertEquals("3", cost.state);
        assertEquals(cost.id, server.lastCall("/priv/cost/costExaminePost").param("id"));
        // The detail only finishes on back, so back can then hand its result to the list.
        touchBack(detail);
        back(detail, list);
        // A revoked row shows the chehui drawable as its head image.
        waitFor("the row cancelled", () -> shadowOf(((ImageView) row(list, "陈静的快递费").findViewById(R.id.iv_head_img)).getDrawable())
                .getCreatedFromResId() == R.drawable.chehui);
    }

    @Test
    public void costDraftWhosePhotoFailedIsResentFromItsRow() throws Exception {
        login(Store.SALES2_MOBILE);
        CostRecordActivity records = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        records.getRightImageView().performClick();
        CostActivity apply = (CostActivity) follow(records);
        waitForCostTypes(apply);
        click(apply, R.id.tv_photo_theme);
        answer(apply, picked("3", "住宿费"));
        type(apply, R.id.et_shenqingjine, "199");
        type(apply, R.id.et_cost_reason, "深圳住宿");
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(user(Store.MANAGER_MOBILE)));
        // The photo is taken on the form's top image slot.
        takePhoto(apply, apply.findViewById(R.id.imagetop2));
        click(apply, R.id.btn_commit_fullscreen);
        // Only the form upload runs here; the photo is left for filesFailOffline to fail.
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the cost saved", () -> apply.isFinishing());
        LeaveCostFaces.Request saved = faces().requests(LeaveCostFaces.COST).get(0);
        filesFailOffline();
        back(apply, records);
        resend(records, "王强的住宿费");
        // After resending, one file is stored for the cost under resource type "82".
        assertEquals(1, store().filesOf("82", saved.id).size());
    }
}
