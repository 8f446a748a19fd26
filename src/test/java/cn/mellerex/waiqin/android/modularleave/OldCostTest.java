/*
 * Tests the older costManage screens reached through HomeMap, a tab host whose tab "tab01" holds
 * the applicant's CostListActivity and "tab02" the approver's. Costs are either applied through
 * CostApplyActivity or seeded with faces().addOldCost. Each test opens screens by the text of
 * their list rows. It checks both what the screens show and the requests the server recorded,
 * through server.lastCall parameters and faces().oldCostStatus. The tests cover applying with a
 * photo and an attachment, searching and editing one's own cost, passing, refusing, and passing on
 * to a next approver.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.costManage.CostApplyActivity;
import cn.mellerex.costManage.CostCheckActivity;
import cn.mellerex.costManage.CostCheckdetails;
import cn.mellerex.costManage.CostFactInput;
import cn.mellerex.costManage.CostListActivity;
import cn.mellerex.costManage.HomeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import standin.Call;
import standin.Store;

/** The older cost screens (costManage): the two tabs, applying, the own detail, approving. */
public class OldCostTest extends LeaveCostTest {

    /** The screen a tab of HomeMap holds, once the tab is shown. */
    private Activity tab(HomeMap home, String tag) {
        // Switches the tab and lets the looper run so the tab's activity exists. It then fetches
        // that activity from the local activity manager under the same tag.
        home.getTabHost().setCurrentTabByTag(tag);
        idle();
        return home.getLocalActivityManager().getActivity(tag);
    }

    @Test
    public void costAppliedOnTheRecordTabShowsInTheListAndItsDetail() throws Exception {
        login(Store.SALES_MOBILE);
        HomeMap home = (HomeMap) openModule("cn.mellerex.costManage");
        CostListActivity record = (CostListActivity) tab(home, "tab01");
        assertEquals("费用申请", text(record, R.id.tv_title));
        click(record, R.id.bt_addcost);
        CostApplyActivity apply = (CostApplyActivity) follow(record);
        // Waits for the getCostTitle request before opening the title picker, so the dialog has
        // titles to list; the item at position 1 is then chosen.
        waitFor("cost titles", () -> server.lastCall("/LecManager/whAffairsMobile/getCostTitle") != null);
        click(apply, R.id.tvCostTitle);
        waitFor("the titles", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(apply, R.id.etBudget, "66.6");
        click(apply, R.id.tvPlanTime);
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.APRIL, 8);
        // The date picker's answer is a Calendar under "DATE"; the request later sends it as
        // planTime in yyyy-MM-dd form.
        answer(apply, new Intent().putExtra("DATE", day));
        type(apply, R.id.etReason, "招待客户");
        click(apply, R.id.tvApprover);
        answer(apply, contacts(user(Store.MANAGER_MOBILE)));
        // a photo and an attachment with a Chinese name, sent by FTP once the cost is saved
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        // External storage is mounted and given free blocks (100000 in total, 50000 free and
        // available) before the photo is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        click(apply, R.id.btnaddphoto);
        answerCamera(apply);
        // An attachment with a Chinese file name is written to the app's files directory and
        // returned as a file Uri.
        File quote = new File(app().getFilesDir(), "餐费发票.pdf");
        Files.write(quote.toPath(), "%PDF-1.4 quote".getBytes());
        click(apply, R.id.attachment_add);
        answer(apply, new Intent().setData(Uri.fromFile(quote)));
        click(apply, R.id.btnCommit);
        // The FTP upload service is run once the commit is made; the screen finishes and the toast
        // reports the upload.
        runService(FTPService.class);
        waitFor("the cost saved", () -> apply.isFinishing());
        assertEquals("文件上传成功！", toast());
        assertEquals("2025-04-08", server.lastCall("/LecManager/whAffairsMobile/costBudgetPost").param("planTime"));

        back(apply, record);
        waitShown(record, "66.6");
        assertTrue(visible(record, "餐费"));
        // The applicant's own row opens CostFactInput, which must show the reason, the
        // attachment's name and exactly one photo in its gallery.
        Activity detail = openRow(record, "66.6");
        assertTrue(detail instanceof CostFactInput);
        waitShown(detail, "招待客户");
        waitShown(detail, "餐费发票.pdf");
        waitFor("the photo", () -> ((Gallery) detail.findViewById(R.id.lvphoto)).getAdapter().getCount() == 1);
    }

    /** The owner finds his cost by its type, opens it and changes it: the list, its search cleared, shows the change. */
    @Test
    public void ownerFindsHisCostBySearchAndEditsIt() {
        Store.User owner = user(Store.SALES2_MOBILE), boss = user(Store.OPERATOR_MOBILE);
        // Two costs by the same owner for the same approver with different types, amounts and
        // reasons. Only the second one's id is kept for the edit check.
        faces().addOldCost(owner, boss, "3", "233", "外地住宿", "2025-04-09");
        String id = faces().addOldCost(owner, boss, "2", "77", "客户午餐", "2025-04-10");
        login(Store.SALES2_MOBILE);
        HomeMap home = (HomeMap) openModule("cn.mellerex.costManage");
        CostListActivity record = (CostListActivity) tab(home, "tab01");
        waitShown(record, "233");
        // Searching "餐费" must leave the 77 cost visible and hide the 233 one.
        type(record, R.id.tv_place, "餐费");
        click(record, R.id.btn_select);
        waitFor("the found cost alone", () -> visible(record, "77") && !visible(record, "233"));
        CostFactInput detail = (CostFactInput) openRow(record, "77");
        waitShown(detail, "客户午餐");
        click(detail, R.id.btnEdit);
        CostApplyActivity edit = (CostApplyActivity) follow(detail);
        // The edit screen reuses CostApplyActivity with the title "修改费用申请" and the stored plan
        // time filled in.
        assertEquals("修改费用申请", text(edit, R.id.tv_title));
        assertEquals("2025-04-10", text(edit, R.id.tvPlanTime));
        type(edit, R.id.etBudget, "79");
        type(edit, R.id.etReason, "客户午餐及饮料");
        click(edit, R.id.btnCommit);
        waitFor("the edit saved", () -> edit.isFinishing());
        // The edit is sent to editCost under the seeded cost's id.
        assertEquals(id, server.lastCall("/LecManager/whAffairsMobile/editCost").param("id"));
        back(edit, detail);
        back(detail, record);
        // Back on the list, the search text is cleared and the whole list is reloaded. 79 replaces
        // 77 while 233 reappears.
        waitFor("the whole list with the change", () -> visible(record, "79") && visible(record, "233") && !visible(record, "77"));
        assertEquals("", text(record, R.id.tv_place));
        waitShown(openRow(record, "79"), "客户午餐及饮料");
    }

    @Test
    public void approverPassesACostOnTheCheckTabAndSeesItPassed() {
        String id = faces().addOldCost(user(Store.SALES2_MOBILE), user(Store.MANAGER_MOBILE), "3", "420", "出差住宿", "2025-04-09");
        login(Store.MANAGER_MOBILE);
        HomeMap home = (HomeMap) openModule("cn.mellerex.costManage");
        // The approver's tab is titled "审批列表" and lists the seeded cost by its amount.
        CostListActivity check = (CostListActivity) tab(home, "tab02");
        assertEquals("审批列表", text(check, R.id.tv_title));
        waitShown(check, "420");
        CostCheckActivity approve = (CostCheckActivity) openRow(check, "420");
        waitShown(approve, "出差住宿");
        click(approve, R.id.rbPass);
        type(approve, R.id.etRemark, "同意报销");
        click(approve, R.id.btnCommit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the decision sent", () -> approve.isFinishing());
        // Passing stores status "1"; the reloaded list's first cost must show that status too.
        assertEquals("1", faces().oldCostStatus(id));

        back(approve, check);
        waitFor("the list reloaded", () -> !check.costLists.isEmpty() && check.costLists.get(0).status.equals("1"));
        // A decided cost's row opens CostCheckdetails instead of the approval screen.
        CostCheckdetails passed = (CostCheckdetails) openRow(check, "420");
        waitShown(passed, "同意报销");
        // the approval log's row shows the decision's state beside its approver
        View log = ((ListView) passed.findViewById(R.id.oa_process_list_listview)).getChildAt(0);
        assertEquals("1", ((TextView) log.findViewById(R.id.tvCheckState)).getText().toString());
        assertEquals(user(Store.MANAGER_MOBILE).realName, ((TextView) log.findViewById(R.id.tvCheckUser)).getText().toString());
    }

    @Test
    public void approverRefusesACostOnTheCheckTabAndSeesItRefused() {
        String id = faces().addOldCost(user(Store.SALES2_MOBILE), user(Store.MANAGER_MOBILE), "3", "385", "会议茶歇", "2025-04-10");
        login(Store.MANAGER_MOBILE);
        HomeMap home = (HomeMap) openModule("cn.mellerex.costManage");
        CostListActivity check = (CostListActivity) tab(home, "tab02");
        waitShown(check, "385");
        CostCheckActivity approve = (CostCheckActivity) openRow(check, "385");
        waitShown(approve, "会议茶歇");
        click(approve, R.id.rbRefuse);
        type(approve, R.id.etRemark, "超出预算");
        click(approve, R.id.btnCommit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the decision sent", () -> approve.isFinishing());
        assertEquals("提交数据成功", toast());
        Call sent = server.lastCall("/LecManager/whAffairsMobile/costExaminePost");
        assertEquals(id, sent.param("costId"));
        assertEquals("2", sent.param("status"));
        assertEquals("超出预算", sent.param("feedback"));
        // No next approver is chosen on refusal, so nextCheckId must be absent or empty (the
        // lookup's default is "").
        assertEquals("", sent.param("nextCheckId", ""));
        // Refusing stores status "2" and sends the remark as feedback.
        assertEquals("2", faces().oldCostStatus(id));

        back(approve, check);
        waitFor("the list reloaded", () -> !check.costLists.isEmpty() && check.costLists.get(0).status.equals("2"));
        CostCheckdetails refused = (CostCheckdetails) openRow(check, "385");
        waitShown(refused, "超出预算");
    }

    /** A manager passes a cost on to the head of the company, the last approver: no next approver to pick. */
    @Test
    public void approverPassesACostOnToTheNextApproverWhoThenHasItToCheck() {
        // The first approver is the tech manager. He passes the cost on, and a second approver
        // then reviews it.
        String id = faces().addOldCost(user(Store.SALES2_MOBILE), user(Store.TECH_MANAGER_MOBILE), "3", "618", "展会布展", "2025-04-11");
        login(Store.TECH_MANAGER_MOBILE);
        HomeMap home = (HomeMap) openModule("cn.mellerex.costManage");
        CostListActivity check = (CostListActivity) tab(home, "tab02");
        waitShown(check, "618");
        CostCheckActivity approve = (CostCheckActivity) openRow(check, "618");
        waitShown(approve, "展会布展");
        // neither 通过 nor 拒绝 chosen yet: 提交 asks for a decision; the next approver's row follows the choice
        click(approve, R.id.btnCommit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(toasted("请审批后再提交"));
        // The next-approver row (choose_contact) is hidden after refusing and shown after passing.
        click(approve, R.id.rbRefuse);
        assertFalse(shown(approve, R.id.choose_contact));
        click(approve, R.id.rbPass);
        assertTrue(shown(approve, R.id.choose_contact));
        type(approve, R.id.etRemark, "请张伟复核");
        click(approve, R.id.addcontact);
        // Answers the contact picker with the manager, whose name then fills tvTextName.
        answer(approve, contacts(user(Store.MANAGER_MOBILE)));
        assertEquals("张伟", text(approve, R.id.tvTextName));
        click(approve, R.id.btnCommit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the decision sent", () -> approve.isFinishing());
        Call sent = server.lastCall("/LecManager/whAffairsMobile/costExaminePost");
        // Passing on sends status "1" with the manager's id as nextCheckId, and the server stores
        // status "4".
        assertEquals("1", sent.param("status"));
        assertEquals(user(Store.MANAGER_MOBILE).id, sent.param("nextCheckId"));
        assertEquals("4", faces().oldCostStatus(id));

        back(approve, check);
        waitFor("the list reloaded", () -> !check.costLists.isEmpty() && check.costLists.get(0).status.equals("4"));

        // Logs in as the next approver. His check tab must list the same cost and show the first
        // approver's remark.
        login(Store.MANAGER_MOBILE);
        HomeMap next = (HomeMap) openModule("cn.mellerex.costManage");
        CostListActivity nextCheck = (CostListActivity) tab(next, "tab02");
        waitShown(nextCheck, "618");
        CostCheckActivity nextApprove = (CostCheckActivity) openRow(nextCheck, "618");
        waitShown(nextApprove, "展会布展");
        waitShown(nextApprove, "请张伟复核");
        click(nextApprove, R.id.rbPass);
        // For this approver, passing shows no next-approver row.
        assertFalse(shown(nextApprove, R.id.choose_contact));
    }
}
