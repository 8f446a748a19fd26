/*
 * Robolectric tests of the field-report module. A report is added through the add screen and
 * signed in from its list row with a GPS fix, a camera photo sent by FTP and a remark. It is then
 * signed out and finally opened as a detail that shows the sign-in. Another test replaces the
 * located address with a place picked on the map screen and checks the coordinates sent to the
 * server, and a third checks keyword search. The private helpers are shared: addReport creates the
 * row each test starts from, locate sets the phone's position and waits for the address, and
 * rowState reads a row's state from the list adapter.
 */
package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.report.AddReportActivity;
import cn.mellerex.report.ReportDetailActivity;
import cn.mellerex.report.ReportListActivity;
import cn.mellerex.report.ReportSignActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;

import standin.Call;
import standin.Store;
import standin.parts.CommonFaces;

/** Field reports (report): adding one, signing in with a photo sent by FTP, signing out, the detail. */
public class ReportTest extends LeaveCostTest {

    /**
     * This builds a fixed day at the given hour with zero minutes and seconds; the milliseconds
     * keep the current time's value. For example, at(9) and at(17) give a 9:00 to 17:00 span on
     * the same day.
     */
    static Calendar at(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MAY, 6, hour, 0, 0);
        return c;
    }

    @Test
    public void reportAddedIsSignedInWithAPhotoThenOutAndShowsInItsDetail() throws Exception {
        login(Store.SALES_MOBILE);
        ReportListActivity list = (ReportListActivity) openModule("cn.mellerex.report");
        addReport(list, "拜访华南客户");

        // sign-in: located, one photo, remark; the photo goes by FTP
        ReportSignActivity in = (ReportSignActivity) openRow(list, "拜访华南客户");
        // The same row opens the sign screen, and its title tells which step it is: sign-in here,
        // sign-out once the state has changed.
        assertEquals("外勤签到", text(in, R.id.tv_title));
        locate(in, store().places().get(0));
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        click(in, R.id.btnaddphoto);
        answerCamera(in);
        type(in, R.id.etRemark, "已到客户处");
        // The number of FTP notices is counted before committing, so the test can require exactly
        // one more afterwards, whatever was there before.
        int notices = server.faces(CommonFaces.class).ftpNotices().size();
        click(in, R.id.btnCommit);
        runService(FTPService.class);
        waitFor("the sign-in sent", () -> in.isFinishing());
        assertEquals("外勤报备数据上传成功", toast());
        assertEquals(notices + 1, server.faces(CommonFaces.class).ftpNotices().size());
        // The location sent with filingSign must be the address the sign screen displays.
        assertEquals(text(in, R.id.tvlocation), server.lastCall("/LecManager/whAffairsMobile/filingSign").param("location"));

        back(in, list);
        // State "1" after sign-in and "2" after sign-out are read from the adapter's ReportInfo,
        // not from the row text.
        waitFor("the list shows the report signed in", () -> "1".equals(rowState(list, "拜访华南客户")));
        ReportSignActivity out = (ReportSignActivity) openRow(list, "拜访华南客户");
        assertEquals("外勤签退", text(out, R.id.tv_title));
        click(out, R.id.btnCommit);
        waitFor("the sign-out sent", () -> out.isFinishing());
        back(out, list);
        waitFor("the list shows the report signed out", () -> "2".equals(rowState(list, "拜访华南客户")));

        Activity detail = openRow(list, "拜访华南客户");
        // Once the report is signed out, its row opens the detail screen instead of the sign
        // screen.
        assertEquals(ReportDetailActivity.class, detail.getClass());
        // The check-in tab is clicked before the test waits for the remark and the single sign-in
        // photo.
        click(detail, R.id.btn_checkin);
        waitShown(detail, "已到客户处");
        waitFor("the sign-in photo", () -> ((Gallery) detail.findViewById(R.id.lvphoto)).getAdapter().getCount() == 1);
    }

    @Test
    public void reportSignedInAtAPlacePickedOnTheMapSendsThatPlace() throws Exception {
        login(Store.SALES_MOBILE);
        ReportListActivity list = (ReportListActivity) openModule("cn.mellerex.report");
        addReport(list, "巡查天河仓库");
        ReportSignActivity in = (ReportSignActivity) openRow(list, "巡查天河仓库");
        // The fix is at the first stored place. The map is then expected to offer the second
        // place, which the user picks.
        locate(in, store().places().get(0));

        // the map lists the places near the fix; the user picks the depot and confirms
        click(in, R.id.ibvRight);
        PerimeterActivity map = (PerimeterActivity) follow(in);
        Store.Place depot = store().places().get(1);
        waitShown(map, depot.address);
        ViewGroup row = (ViewGroup) row(map, depot.address);
        // The row's second child is clicked, not the row itself. idle lets that click be handled
        // before OK is pressed.
        row.getChildAt(1).performClick();
        idle();
        click(map, R.id.btn_OK);
        back(map, in);
        // Coming back from the map must put the picked address in place of the located one.
        assertEquals(depot.address, text(in, R.id.tvlocation));

        click(in, R.id.btnCommit);
        waitFor("the sign-in sent", () -> in.isFinishing());
        assertEquals("外勤报备数据上传成功", toast());
        Call sign = server.lastCall("/LecManager/whAffairsMobile/filingSign");
        assertEquals(depot.address, sign.param("location"));
        // The coordinates are compared as doubles within 1e-9, so the values sent must be the
        // picked place's own and not the earlier fix's.
        assertEquals(depot.longitude, Double.parseDouble(sign.param("longitude")), 1e-9);
        assertEquals(depot.latitude, Double.parseDouble(sign.param("latitude")), 1e-9);
    }

    @Test
    public void reportListSearchShowsTheMatchingReportsOnly() {
        login(Store.SALES2_MOBILE);
        ReportListActivity list = (ReportListActivity) openModule("cn.mellerex.report");
        // Both reports are added through the screens by the same user, so only the keyword
        // separates them.
        addReport(list, "走访番禺门店");
        addReport(list, "盘点黄埔仓库");
        type(list, R.id.etKeyword, "黄埔");
        click(list, R.id.btn_select);
        waitFor("the found report alone", () -> visible(list, "盘点黄埔仓库") && !visible(list, "走访番禺门店"));
    }

    /** Adds a report with that item through the list's add screen and waits for its row. */
    private void addReport(ReportListActivity list, String item) {
        click(list, R.id.report_add_btn);
        AddReportActivity add = (AddReportActivity) follow(list);
        type(add, R.id.etItem, item);
        type(add, R.id.etPlace, "天河区");
        click(add, R.id.tvBeginTime);
        // Both times come from at(), so the begin and end fall on the same day, eight hours apart.
        // Each answer carries a Calendar under "DATE".
        answer(add, new Intent().putExtra("DATE", at(9)));
        click(add, R.id.tvEndTime);
        answer(add, new Intent().putExtra("DATE", at(17)));
        click(add, R.id.tvChecker);
        answer(add, contacts(user(Store.MANAGER_MOBILE)));
        click(add, R.id.btnCommit);
        // The save is marked by the add screen finishing and the toast. Waiting for the row
        // afterwards makes the caller's next step see the new report.
        waitFor("the report saved", () -> add.isFinishing());
        assertEquals("外勤报备提交成功", toast());
        back(add, list);
        waitShown(list, item);
    }

    /** The phone's GPS fix at place; the sign screen locates and shows the address. */
    private void locate(ReportSignActivity sign, Store.Place place) {
        phoneAt(place.longitude, place.latitude);
        click(sign, R.id.btn_location);
        // An empty text and the placeholder "定位中..." both count as still locating.
        waitFor("the address", () -> !text(sign, R.id.tvlocation).isEmpty() && !text(sign, R.id.tvlocation).equals("定位中..."));
    }

    /** The state of the list's report with that item, as the list holds it now. */
    private static String rowState(Activity list, String item) {
        ListView rows = (ListView) list.findViewById(R.id.xlistview);
        // The loop scans every adapter item and skips any that is not a ReportInfo. The first item
        // with a matching name wins, and null means no such row exists.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof ReportInfo && item.equals(((ReportInfo) row).item)) {
                return ((ReportInfo) row).state;
            }
        }
        return null;
    }
}
