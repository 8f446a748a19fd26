/*
 * Drives the stock-count module through its screens end to end, using the sales-report helpers
 * inherited from SalesPartTest and the fake server's SalesPhotoFaces records to check what reached
 * the server. Each test logs in, opens the module, fills the form with a customer and products,
 * submits, then inspects the record list, its filter screen, the detail screen or the stored
 * files. Background work such as photo uploads runs only when runServices is called, so every test
 * runs the started services itself after submitting. Server-side data such as an earlier report is
 * seeded through faces() before the screens load it.
 */
package cn.mellerex.waiqin.android.modularinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularsalesreport.SalesPartTest;

import org.junit.Test;

import java.util.List;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class InventoryTest extends SalesPartTest {

    @Test
    public void stockCountWithAPhotoShowsInTheListAndItsDetail() throws Exception {
        login(Store.SALES_MOBILE);
        // The nanoTime suffix makes the seeded customer name unique, so row lookups cannot match a
        // row left by another test.
        String later = "明日店" + System.nanoTime();
        synchronized (store()) {
            // Seeds an earlier stock report dated day(1) for that other customer; the end-date
            // filter set to day(0) further down must drop it while the new count stays.
            faces().addReport(store(), store().userByMobile(Store.SALES_MOBILE), true, "9001", later, "101", 1).date = day(1);
        }
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.STOCK_ACTION);
        String customer = chooseCustomer(add);

        Activity picker = openPicker(add);
        ListView products = (ListView) picker.findViewById(R.id.lv_qingdan);
        waitForRow(products, "橙汁");
        tap(products, "橙汁", R.id.cb_content);
        tap(products, "橙汁", R.id.tv_shuliang_jia);
        tap(products, "薯片", R.id.cb_content);
        rows(products);
        idle();
        // Two products are checked, so the picker's total counts two kinds whatever their
        // quantities.
        assertEquals("种类:2", text(picker, R.id.tv_zongjine));
        click(picker, R.id.btn_commit_fullscreen);
        returnResult(add, picker);
        LinearLayout lines = (LinearLayout) add.findViewById(R.id.ly_chanpin_list);
        assertEquals(2, lines.getChildCount());
        View chips = lines.getChildAt(1);
        // On the second product line the edit button opens the line, plus is pressed twice and
        // edit is pressed again to close it; the line must then read 库存数:2袋.
        chips.findViewById(R.id.btn_xiugai).performClick();
        chips.findViewById(R.id.tv_shuliang_jia).performClick();
        chips.findViewById(R.id.tv_shuliang_jia).performClick();
        chips.findViewById(R.id.btn_xiugai).performClick();
        assertTrue(texts(lines).toString(), texts(lines).contains("库存数:2袋"));
        takePhoto(add, (PublishedLayout) add.findViewById(R.id.pub_layout_new_cus));

        click(add, R.id.btn_commit_fullscreen);
        runServices();
        // With a photo attached the success toast adds that the picture uploads in the background.
        waitFor("the count sent", () -> "信息提交成功，图片在后台上传".equals(toast()));
        Activity list = follow(add);
        ListView rows = (ListView) list.findViewById(R.id.xlistview);
        waitForRow(rows, customer);
        List<String> row = texts(row(rows, customer));
        // The new count is listed as 待确认 and its row must not carry a sales-order label.
        assertTrue(row.toString(), row.contains("待确认") && !row.toString().contains("销售单"));
        assertTrue(row(rows, later) != null);

        click(list, R.id.common_title_right_imageview);
        Activity filter = childFor(list);
        // The shared filter screen hides the order-number field for stock counts and titles the
        // end date 盘点日期止.
        assertFalse(filter.findViewById(R.id.ry_xiaoshoudanhao).isShown());
        assertEquals("盘点日期止", text(filter, R.id.tv_xiaoshouriqizhi_title));
        click(filter, R.id.tv_xiaoshouriqizhi);
        pickDay(filter, day(0));
        click(filter, R.id.btn_sure);
        returnResult(list, filter);
        waitFor("today's counts", () -> row(rows, customer) != null && row(rows, later) == null);

        // The position passed is the row view's index among the list's children.
        rows.performItemClick(row(rows, customer), rows.indexOfChild(row(rows, customer)), 0);
        final Activity detail = follow(list);
        waitFor("the detail", () -> visibleTexts(detail).contains("2种"));
        List<String> shown = visibleTexts(detail);
        assertTrue(shown.toString(), shown.contains("库存数:1盒") && shown.contains("库存数:2袋"));
        // The detail's photo grid holds the one photo taken on the form.
        assertEquals(1, ((GridView) detail.findViewById(R.id.ly_photo)).getAdapter().getCount());
    }

    @Test
    public void countWhosePhotoCouldNotGoIsResentFromTheList() throws Exception {
        Activity add = formWith(Store.SALES2_MOBILE, SalesPhotoFaces.STOCK_ACTION, "可乐");
        takePhoto(add, (PublishedLayout) add.findViewById(R.id.pub_layout_new_cus));
        click(add, R.id.btn_commit_fullscreen);
        // Keeps the intent of the photo upload service without running it, so it can be started by
        // hand once the session has ended.
        Intent upload = runServices(QiLiuHttpUploadFileService.class);
        waitFor("the count sent", () -> "信息提交成功，图片在后台上传".equals(toast()));
        SalesPhotoFaces.Report sent = faces().reports.get(faces().reports.size() - 1);
        assertTrue(sent.stock);
        // the session ends before the picture goes: the upload gets no token
        store().endSession(LoginInfo.getSessionId(app()));
        app().startService(upload);
        runServices();
        // The upload ran without a token, so no file is stored for the report.
        assertTrue(store().filesOf(SalesPhotoFaces.STOCK_RESOURCES, sent.id).isEmpty());

        login(Store.SALES2_MOBILE);
        Activity again = openModule(SalesPhotoFaces.STOCK_ACTION);
        click(again, R.id.common_title_right_imageview);
        final ListView rows = (ListView) follow(again).findViewById(R.id.xlistview);
        // After logging in again the list must offer the resend icon on the count whose photo is
        // missing.
        waitFor("the count to resend", () -> unsent(rows) != null);
        unsent(rows).findViewById(R.id.iv_xuchuan).performClick();
        idle();
        runServices();
        // Resend is complete once no row shows the icon and exactly one file is stored for the
        // report.
        waitFor("the count sent in full", () -> unsent(rows) == null && store().filesOf(SalesPhotoFaces.STOCK_RESOURCES, sent.id).size() == 1);
    }

    @Test
    public void countRaisedWithPlusIsSentWithoutTappingDone() throws Exception {
        Activity add = formWith(Store.SALES_MOBILE, SalesPhotoFaces.STOCK_ACTION, "可乐");
        View line = ((LinearLayout) add.findViewById(R.id.ly_chanpin_list)).getChildAt(0);
        line.findViewById(R.id.btn_xiugai).performClick();
        line.findViewById(R.id.tv_shuliang_jia).performClick();
        click(add, R.id.btn_commit_fullscreen);
        runServices();
        // Without a photo the toast has no background-upload part.
        waitFor("the count sent", () -> "信息提交成功".equals(toast()));
        SalesPhotoFaces.Report sent = faces().reports.get(faces().reports.size() - 1);
        // One plus press on the open line raises the first product from 1 to 2, and 2 is what the
        // server receives even though edit was never pressed again.
        assertEquals(2, sent.lines.get(0).num);
    }

    /** The row that shows the resend button, or null. */
    private View unsent(ListView rows) {
        // Returns the first row whose resend icon is present and shown; rows without the icon view
        // are skipped.
        for (View row : rows(rows)) {
            View resend = row.findViewById(R.id.iv_xuchuan);
            if (resend != null && resend.isShown()) {
                return row;
            }
        }
        return null;
    }
}
