/*
 * Robolectric tests of the expense-bill module, driven through its screens. The first test commits
 * a bill with a camera photo and a PDF attachment and runs the FTP service. It then reopens the
 * bill from the list, checks its fields, downloads and opens the attachment, and cancels the bill.
 * The second test seeds two bills and checks that a keyword search narrows the list to one. Each
 * step waits for the previous screen's work before going on.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.expenses.view.ReimApplyActivity;
import cn.mellerex.expenses.view.ReimDetailActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Store;

/** The expense bills (expenses): applying, the list, the detail with its attachment and cancelling a pending bill. */
public class ReimTest extends LeaveCostTest {

    @Test
    public void billAppliedShowsInTheListAndIsCancelledFromItsDetail() throws Exception {
        login(Store.TECH_MOBILE);
        Activity list = openModule("cn.mellerex.expenses");
        click(list, R.id.bt_addcost);
        ReimApplyActivity apply = (ReimApplyActivity) follow(list);
        type(apply, R.id.etTitle, "三月差旅票据");
        type(apply, R.id.etMoney, "318.5");
        type(apply, R.id.etCount, "4");
        click(apply, R.id.tvApprover);
        answer(apply, contacts(user(Store.TECH_MANAGER_MOBILE)));
        // a photo of the bills and an attachment with a Chinese name, sent by FTP once the bill is saved
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        click(apply, R.id.btnaddphoto);
        answerCamera(apply);
        byte[] invoice = "%PDF-1.4 餐费 318.5".getBytes(StandardCharsets.UTF_8);
        File picked = new File(app().getFilesDir(), "餐费发票.pdf");
        Files.write(picked.toPath(), invoice);
        click(apply, R.id.attachment_add);
        answer(apply, new Intent().setData(Uri.fromFile(picked)));
        click(apply, R.id.btnCommit);
        // The FTP service is run explicitly. The wait below then requires the apply screen to
        // finish, which is how the test knows the save went through.
        runService(FTPService.class);
        waitFor("the bill saved", () -> apply.isFinishing());

        back(apply, list);
        waitShown(list, "三月差旅票据");
        ReimDetailActivity detail = (ReimDetailActivity) openRow(list, "三月差旅票据");
        assertEquals("318.5", text(detail, R.id.tvBudget));
        assertEquals("4", text(detail, R.id.tvCount));
        assertEquals(1, ((Gallery) detail.findViewById(R.id.lvphoto)).getAdapter().getCount());
        // the attachment under its name, downloaded whole (into a folder not made yet) and opened
        assertEquals("餐费发票.pdf", text(detail, R.id.tvfileName));
        File saved = new File(Constant.AppWorkAssistDown, "餐费发票.pdf");
        File down = new File(Constant.AppWorkAssistDown);
        // The download folder and everything in it are removed first. The download must then
        // create the folder itself, and the byte comparison below cannot pass on a file left from
        // before.
        File[] earlier = down.listFiles();
        // listFiles gives null when the folder does not exist, so on a first run the loop is
        // skipped.
        if (earlier != null) {
            for (File file : earlier) {
                file.delete();
            }
        }
        down.delete();
        assertFalse(down.exists());
        click(detail, R.id.btndownfile);
        waitFor("the download", () -> "附件下载成功".equals(toast()));
        // Byte-for-byte equality with the written invoice proves the whole file came back,
        // including the UTF-8 bytes of its Chinese text.
        assertArrayEquals(invoice, Files.readAllBytes(saved.toPath()));
        click(detail, R.id.btnopenfile);
        // The open button must start a VIEW intent whose data is the downloaded file itself.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        // The cancel button must be shown for this freshly applied bill before it is pressed.
        assertTrue(shown(detail, R.id.btnCancel));
        click(detail, R.id.btnCancel);
        waitFor("the bill cancelled", () -> detail.isFinishing());
        assertEquals("申请撤销成功", toast());
        back(detail, list);
        // The test waits instead of asserting once, because the row may only disappear after the
        // list has loaded again.
        waitFor("the list without it", () -> !visible(list, "三月差旅票据"));
    }

    @Test
    public void billListSearchShowsTheMatchingBillsOnly() {
        // Both bills are seeded for the same applicant and approver, so only the keyword tells
        // them apart.
        faces().addBill(user(Store.SALES2_MOBILE), user(Store.MANAGER_MOBILE), "五月会议票据", "860");
        faces().addBill(user(Store.SALES2_MOBILE), user(Store.MANAGER_MOBILE), "六月快递票据", "42");
        login(Store.SALES2_MOBILE);
        Activity list = openModule("cn.mellerex.expenses");
        waitShown(list, "五月会议票据");
        type(list, R.id.etKeyword, "会议");
        click(list, R.id.btn_select);
        // Both conditions are checked together, so the wait ends only once the match is visible
        // and the other bill is gone.
        waitFor("the found bill alone", () -> visible(list, "五月会议票据") && !visible(list, "六月快递票据"));
    }
}
