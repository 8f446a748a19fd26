/*
 * End-to-end tests of the sales and stock-count screens, each driven from login through the app's
 * own activities, services and list rows. They rely on the helpers of SalesPartTest, and on a
 * server and store whose data the tests read or seed directly. Many steps open a child screen with
 * childFor and later hand its answer back with returnResult. Each child must be answered before
 * its parent's next request, since one pending request is kept per parent. Totals and list lines
 * are checked as the screens format them, so the expected strings depend on the seeded prices.
 */
package cn.mellerex.waiqin.android.modularsalesreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesDetailActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesListActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesProductListActivity;

import com.google.zxing.BarcodeFormat;
import com.mellerex.common.library.scan.mipca.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;
import standin.parts.SalesPhotoFaces;

public class SalesReportTest extends SalesPartTest {

    @Test
    public void reportOfTwoProductsShowsInTheListWithItsTotal() throws Exception {
        login(Store.SALES2_MOBILE);
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);

        String customer = chooseCustomer(add);
        final SalesProductListActivity picker = openPicker(add);
        final ListView products = (ListView) picker.findViewById(R.id.lv_qingdan);
        // The picker loads its rows asynchronously, so this waits until the 可乐 row is laid out
        // before any tap.
        waitForRow(products, "可乐");
        // Ticking the checkbox seems to give a quantity of one, and each + press adds one. With 可乐
        // at 3.50, as the later test's 价格 line shows, three 可乐 make 10.50, so the remaining 3.00
        // of the 13.50 comes from two 薯片.
        tap(products, "可乐", R.id.cb_content);
        tap(products, "可乐", R.id.tv_shuliang_jia);
        tap(products, "可乐", R.id.tv_shuliang_jia);
        tap(products, "薯片", R.id.cb_content);
        tap(products, "薯片", R.id.tv_shuliang_jia);
        // Re-lays the list so rows changed by the taps are rebuilt before the total is read.
        rows(products);
        idle();
        assertEquals("￥13.50", text(picker, R.id.tv_zongjine));
        click(picker, R.id.btn_commit_fullscreen);
        returnResult(add, picker);
        // The form shows the same total the picker had, so the selection crossed back through
        // returnResult intact.
        assertEquals("￥13.50", text(add, R.id.tv_zongjine));

        click(add, R.id.btn_commit_fullscreen);
        // Submitting hands the upload to started services, and nothing is sent until they are run
        // here.
        runServices();
        waitFor("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast() != null && toast().endsWith("销售单提交成功");
            }
        });
        // The order number is whatever the success toast carries in front of its fixed suffix.
        String no = toast().replace("销售单提交成功", "");
        SalesListActivity list = (SalesListActivity) follow(add);
        final ListView rows = (ListView) list.findViewById(R.id.xlistview);
        waitForRow(rows, "销售单:" + no);
        String row = texts(row(rows, "销售单:" + no)).toString();
        // The list formats the amount without the trailing zero (13.5), unlike the form's ￥13.50,
        // and a new report shows as 待确认.
        assertTrue(row, row.contains(customer) && row.contains("销售单:" + no + "   ￥13.5") && row.contains("待确认"));

        rows(rows);
        // The row is passed with its index among the list's children, found after the layout
        // above.
        rows.performItemClick(row(rows, "销售单:" + no), rows.indexOfChild(row(rows, "销售单:" + no)), 0);
        final SalesDetailActivity detail = (SalesDetailActivity) follow(list);
        // The detail sums the report as its amount plus the number of product kinds: two here.
        waitFor("the detail", () -> visibleTexts(detail).contains("13.5元(2种)"));
    }

    /** A phone set to a language that writes a decimal comma: the products and their total reach the form. */
    @Test
    public void productsReachTheFormUnderADecimalCommaLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma. The default is restored in finally so
        // later tests format as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity add = formWith(Store.SALES2_MOBILE, SalesPhotoFaces.SALES_ACTION, "可乐", "薯片");
            // formWith ticks and presses + once for each product, giving two 可乐 at 3.50 (7.00).
            // The remaining 3.00 comes from two 薯片.
            assertEquals("￥10.00", text(add, R.id.tv_zongjine));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void listHidesConfirmedReportsAndFiltersByOrderNumber() throws Exception {
        login(Store.SALES2_MOBILE);
        Store.User me = store().userByMobile(Store.SALES2_MOBILE);
        // The nanoTime suffix gives this test's shop a name no earlier run left in the store.
        String shop = "滨江店" + System.nanoTime();
        SalesPhotoFaces.Report confirmed;
        SalesPhotoFaces.Report waiting;
        SalesPhotoFaces.Report earlier;
        // The three reports and the audit are made while holding the store's lock, so code locking
        // on the same store never sees them half made.
        synchronized (store()) {
            confirmed = faces().addReport(store(), me, false, "9001", shop, "101", 4);
            waiting = faces().addReport(store(), me, false, "9001", shop, "102", 2);
            // The waiting report is dated today and the earlier one yesterday, so a today-only
            // date filter keeps the first and drops the second.
            waiting.date = day(0);
            earlier = faces().addReport(store(), me, false, "9001", shop, "103", 1);
            earlier.date = day(-1);
            faces().audit(confirmed.id, "1");
        }
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);
        click(add, R.id.common_title_right_imageview);
        final Activity list = follow(add);
        final ListView rows = (ListView) list.findViewById(R.id.xlistview);
        // The trailing space keeps an id from also matching a longer id that starts with it, such
        // as 101 inside 1010.
        final String done = "销售单:" + confirmed.id + " ";
        final String open = "销售单:" + waiting.id + " ";
        final String before = "销售单:" + earlier.id + " ";
        waitFor("both reports", () -> row(rows, done) != null && row(rows, open) != null);
        assertTrue(texts(row(rows, done)).contains("已确认"));
        assertTrue(texts(row(rows, open)).toString(), texts(row(rows, open)).contains("销售单:" + waiting.id + "   ￥6.00"));

        // This button hides confirmed reports, and its label then offers to show all again.
        click(list, R.id.btn_bottom);
        assertEquals("显示全部", text(list, R.id.btn_bottom));
        waitFor("the confirmed report hidden", () -> row(rows, done) == null && row(rows, open) != null && row(rows, before) != null);

        click(list, R.id.common_title_right_imageview);
        Activity filter = childFor(list);
        // a sales day from after the day to is refused
        click(filter, R.id.tv_xiaoshouriqiqi);
        pickDay(filter, day(1));
        click(filter, R.id.tv_xiaoshouriqizhi);
        pickDay(filter, day(0));
        click(filter, R.id.btn_sure);
        assertEquals("销售日期起必须小于销售日期止", toast());
        assertFalse(filter.isFinishing());
        // Only the start day is picked again, now today, so the range becomes today to today.
        click(filter, R.id.tv_xiaoshouriqiqi);
        pickDay(filter, day(0));
        click(filter, R.id.btn_sure);
        returnResult(list, filter);
        waitFor("the other day's report left out", () -> row(rows, open) != null && row(rows, before) == null);
        click(list, R.id.common_title_right_imageview);
        filter = childFor(list);
        type(filter, R.id.et_xiaoshoudanhao, waiting.id);
        click(filter, R.id.btn_sure);
        returnResult(list, filter);
        // The order-number filter leaves exactly one line, the waiting report's.
        waitFor("the filtered list", () -> ("[销售单:" + waiting.id + "]").equals(lines(rows).toString()));
        // The typed number reaches the server as the recordNo parameter of the list request.
        assertEquals(waiting.id, server.lastCall("/priv/product/salesUploadList").param("recordNo"));
    }

    @Test
    public void productsFoundBySearchOrTappedAreEditedIntoTheSelection() throws Exception {
        login(Store.SALES2_MOBILE);
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);
        chooseCustomer(add);
        Activity picker = openPicker(add);
        ListView products = (ListView) picker.findViewById(R.id.lv_qingdan);
        waitForRow(products, "可乐");

        // Tapping the product's title opens its detail for a result, rather than ticking the row.
        tap(products, "可乐", R.id.tv_phone_themetitle);
        Activity detail = childFor(picker);
        click(detail, R.id.tv_shuliang_jia);
        click(detail, R.id.tv_shuliang_jia);
        // Starting from nothing, two + presses give a quantity of 2, so the total at 3.50 is 7.
        assertEquals("7", text(detail, R.id.et_zonge));
        click(detail, R.id.btn_commit_fullscreen);
        returnResult(picker, detail);
        assertEquals("￥7.00", text(picker, R.id.tv_zongjine));

        click(picker, R.id.common_title_right_imageview);
        Activity search = childFor(picker);
        type(search, R.id.common_search_edittext, "橙");
        click(search, R.id.common_search_textview);
        ListView found = (ListView) search.findViewById(R.id.xlistview);
        waitForRow(found, "橙汁");
        assertNull(row(found, "可乐"));
        tap(found, "橙汁", R.id.tv_phone_themetitle);
        // The detail is opened from the search screen, so its answer goes to search first, and
        // search then answers the picker.
        detail = childFor(search);
        click(detail, R.id.tv_shuliang_jia);
        click(detail, R.id.tv_shuliang_jia);
        click(detail, R.id.tv_shuliang_jia);
        click(detail, R.id.btn_commit_fullscreen);
        returnResult(search, detail);
        returnResult(picker, search);
        click(picker, R.id.btn_commit_fullscreen);
        returnResult(add, picker);
        List<String> shown = visibleTexts(add);
        assertTrue(shown.toString(), shown.contains("价格:8.80元/盒   数量:3盒") && shown.contains("价格:3.50元/瓶   数量:2瓶"));
        // Three 橙汁 at 8.80 make 26.40, and adding 可乐's 7.00 gives 33.40.
        assertEquals("￥33.40", text(add, R.id.tv_zongjine));
    }

    @Test
    public void scannedProductCountsWithoutPriceInAStockCount() throws Exception {
        login(Store.SALES2_MOBILE);
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.STOCK_ACTION);
        chooseCustomer(add);
        Activity picker = openPicker(add);
        waitForRow((ListView) picker.findViewById(R.id.lv_qingdan), "可乐");
        // This title icon opens the barcode capture screen for a result.
        click(picker, R.id.common_title_rightalign_imageview);
        Activity capture = childFor(picker);
        assertTrue(capture instanceof MipcaActivityCapture);
        showCode(capture, "6901234567893", BarcodeFormat.CODE_128);
        returnResult(picker, capture);
        // After the scan, the picker itself opens the matched product's detail, which is why a new
        // child is awaited.
        final Activity detail = childFor(picker);
        waitFor("the scanned product", () -> "薯片".equals(text(detail, R.id.customer_cusname_tv)));
        // In a stock count the price and amount fields are disabled: only the quantity is counted.
        assertFalse(detail.findViewById(R.id.et_danjia).isEnabled());
        assertFalse(detail.findViewById(R.id.et_zonge).isEnabled());
        click(detail, R.id.tv_shuliang_jia);
        click(detail, R.id.btn_commit_fullscreen);
        returnResult(picker, detail);
        // Without prices, the summary shows the number of kinds instead of an amount.
        assertEquals("种类:1", text(picker, R.id.tv_zongjine));
    }

    /** With the QR flag on, the customer picker's 扫描 row reads a customer's code and the form takes that customer. */
    @Test
    public void customerCodeScannedInThePickerBecomesTheFormsCustomer() throws Exception {
        // The setting is put on the stored user before login and removed in finally whether or not
        // the test passes.
        store().userByMobile(Store.SALES2_MOBILE).settings.put("isQrCode", "1");
        try {
            login(Store.SALES2_MOBILE);
            final Activity add = openModule(SalesPhotoFaces.SALES_ACTION);
            click(add, R.id.tv_kehumingcheng);
            Activity customers = childFor(add);
            click(customers, R.id.ly_saomiao_customer);
            Activity capture = childFor(customers);
            CustomerFaces.Customer customer = null;
            // The first customer of the test organization is taken as the one whose code is
            // scanned.
            for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
                if (customer == null && Store.ORG_ID.equals(c.orgId)) {
                    customer = c;
                }
            }
            // The QR payload is JSON naming the organization and the customer id.
            showCode(capture, "{\"orgId\":\"" + customer.orgId + "\",\"customerId\":\"" + customer.id + "\"}", BarcodeFormat.QR_CODE);
            returnResult(customers, capture);
            // The capture answers the customer picker, which in turn answers the form, in that
            // order.
            returnResult(add, customers);
            final String name = customer.name;
            waitFor("the scanned customer", () -> name.equals(text(add, R.id.tv_kehumingcheng)));
        } finally {
            store().userByMobile(Store.SALES2_MOBILE).settings.remove("isQrCode");
        }
    }

    @Test
    public void reportWhosePhotoCouldNotGoIsResentFromTheList() throws Exception {
        Activity add = formWith(Store.SALES_MOBILE, SalesPhotoFaces.SALES_ACTION, "雪碧");
        takePhoto(add, (PublishedLayout) add.findViewById(R.id.pub_layout_new_cus));
        click(add, R.id.btn_commit_fullscreen);
        // The upload service is held back and not run, so the report is sent while its photo has
        // not yet gone.
        Intent upload = runServices(QiLiuHttpUploadFileService.class);
        waitFor("the report sent", () -> toast() != null && toast().endsWith("销售单提交成功，图片在后台上传"));
        final String no = toast().replace("销售单提交成功，图片在后台上传", "");
        // the session ends before the picture goes: the upload gets no token
        store().endSession(LoginInfo.getSessionId(app()));
        app().startService(upload);
        runServices();

        // Logging in again clears the screens started under the first session.
        login(Store.SALES_MOBILE);
        Activity again = openModule(SalesPhotoFaces.SALES_ACTION);
        click(again, R.id.common_title_right_imageview);
        final ListView rows = (ListView) follow(again).findViewById(R.id.xlistview);
        waitForRow(rows, "销售单:" + no);
        // the cached copy takes the server's row of the same report: it shows once
        assertEquals(1, java.util.Collections.frequency(lines(rows), "销售单:" + no));
        // The resend icon shows only on the row whose photo is still pending.
        assertTrue(row(rows, "销售单:" + no).findViewById(R.id.iv_xuchuan).isShown());
        tap(rows, "销售单:" + no, R.id.iv_xuchuan);
        // Tapping resend starts the upload again under the new session, and the services are run
        // to finish it.
        runServices();
        waitFor("the report sent in full", () -> row(rows, "销售单:" + no) != null && texts(row(rows, "销售单:" + no)).contains("待确认"));
        // Exactly one photo file ends up stored for this report.
        assertEquals(1, store().filesOf(SalesPhotoFaces.SALES_RESOURCES, no).size());
    }

    /** The sale-number line of every row shown. */
    private List<String> lines(ListView rows) {
        List<String> lines = new ArrayList<String>();
        for (View row : rows(rows)) {
            for (String text : texts(row)) {
                if (text.startsWith("销售单:")) {
                    // Keeps the text up to its first space. For example, "销售单:102   ￥6.00" becomes
                    // "销售单:102".
                    lines.add(text.substring(0, text.indexOf(' ')));
                }
            }
        }
        return lines;
    }
}
