package cn.mellerex.waiqin.android.modularsalesreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesDetailActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesListActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesProductListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class SalesReportTest extends SalesPartTest {

    @Test
    public void reportOfTwoProductsShowsInTheListWithItsTotal() throws Exception {
        login(Store.SALES2_MOBILE);
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);

        String customer = chooseCustomer(add);
        click(add, R.id.tv_tianjiashangpin);
        final SalesProductListActivity picker = (SalesProductListActivity) childFor(add);
        final ListView products = (ListView) picker.findViewById(R.id.lv_qingdan);
        waitForRow(products, "可乐");
        tap(products, "可乐", R.id.cb_content);
        tap(products, "可乐", R.id.tv_shuliang_jia);
        tap(products, "可乐", R.id.tv_shuliang_jia);
        tap(products, "薯片", R.id.cb_content);
        tap(products, "薯片", R.id.tv_shuliang_jia);
        rows(products);
        idle();
        assertEquals("￥13.50", text(picker, R.id.tv_zongjine));
        click(picker, R.id.btn_commit_fullscreen);
        returnResult(add, picker);
        assertEquals("￥13.50", text(add, R.id.tv_zongjine));

        click(add, R.id.btn_commit_fullscreen);
        runServices();
        waitFor("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast() != null && toast().endsWith("销售单提交成功");
            }
        });
        String no = toast().replace("销售单提交成功", "");
        SalesListActivity list = (SalesListActivity) follow(add);
        final ListView rows = (ListView) list.findViewById(R.id.xlistview);
        waitForRow(rows, "销售单:" + no);
        String row = texts(row(rows, "销售单:" + no)).toString();
        assertTrue(row, row.contains(customer) && row.contains("销售单:" + no + "   ￥13.5") && row.contains("待确认"));

        rows(rows);
        rows.performItemClick(row(rows, "销售单:" + no), rows.indexOfChild(row(rows, "销售单:" + no)), 0);
        final SalesDetailActivity detail = (SalesDetailActivity) follow(list);
        waitFor("the detail", () -> visibleTexts(detail).contains("13.5元(2种)"));
    }

    @Test
    public void listHidesConfirmedReportsAndFiltersByOrderNumber() throws Exception {
        login(Store.SALES2_MOBILE);
        Store.User me = store().userByMobile(Store.SALES2_MOBILE);
        String shop = "滨江店" + System.nanoTime();
        SalesPhotoFaces.Report confirmed;
        SalesPhotoFaces.Report waiting;
        synchronized (store()) {
            confirmed = faces().addReport(store(), me, false, "9001", shop, "101", 4);
            waiting = faces().addReport(store(), me, false, "9001", shop, "102", 2);
            faces().audit(confirmed.id, "1");
        }
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);
        click(add, R.id.common_title_right_imageview);
        final Activity list = follow(add);
        final ListView rows = (ListView) list.findViewById(R.id.xlistview);
        waitForRow(rows, "销售单:" + confirmed.id);
        assertTrue(texts(row(rows, "销售单:" + confirmed.id)).contains("已确认"));
        assertTrue(texts(row(rows, "销售单:" + waiting.id)).toString(), texts(row(rows, "销售单:" + waiting.id)).contains("销售单:" + waiting.id + "   ￥6.00"));

        click(list, R.id.btn_bottom);
        assertEquals("显示全部", text(list, R.id.btn_bottom));
        waitForRow(rows, "销售单:" + waiting.id);
        assertNull(row(rows, "销售单:" + confirmed.id));

        click(list, R.id.common_title_right_imageview);
        Activity filter = childFor(list);
        type(filter, R.id.et_xiaoshoudanhao, waiting.id);
        click(filter, R.id.btn_sure);
        returnResult(list, filter);
        waitFor("the filtered list", () -> ("[销售单:" + waiting.id + "]").equals(lines(rows).toString()));
        assertEquals(waiting.id, server.lastCall("/priv/product/salesUploadList").param("recordNo"));
    }

    /** The sale-number line of every row shown. */
    private List<String> lines(ListView rows) {
        List<String> lines = new ArrayList<String>();
        for (View row : rows(rows)) {
            for (String text : texts(row)) {
                if (text.startsWith("销售单:")) {
                    lines.add(text.substring(0, text.indexOf(' ')));
                }
            }
        }
        return lines;
    }
}
