package cn.mellerex.waiqin.android.modularsalesreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesDetailActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesListActivity;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesProductListActivity;
import cn.mellerex.waiqin.android.workassistcommon.service.ProductService;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class SalesReportTest extends SalesPartTest {

    /** The catalogue the workbench fetches in the background (ProductService) into the local tables. */
    protected void syncProducts() throws Exception {
        app().startService(new Intent(app(), ProductService.class));
        runServices();
        waitFor("the catalogue stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(LoginInfo.getProductService(app()));
            }
        });
    }

    @Test
    public void reportOfTwoProductsShowsInTheListWithItsTotal() throws Exception {
        login(Store.SALES2_MOBILE);
        syncProducts();
        Activity add = openModule(SalesPhotoFaces.SALES_ACTION);

        click(add, R.id.tv_kehumingcheng);
        final CustomerMainActivity customers = (CustomerMainActivity) childFor(add);
        final ListView customerList = (ListView) customers.findViewById(R.id.xlistview);
        waitFor("the customers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return customerList.getAdapter() != null && customerList.getAdapter().getCount() > 2;
            }
        });
        String customer = texts(rows(customerList).get(1)).get(0);
        customerList.performItemClick(rows(customerList).get(1), 1, 1);
        returnResult(add, customers);
        assertEquals(customer, text(add, R.id.tv_kehumingcheng));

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
}
