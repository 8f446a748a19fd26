/*
 * Covers the fire-inspection lists, the check form, search, self-check filtering and the
 * statistics screens, all against records seeded into the server's NoticeTaskFaces and
 * CustomerFaces. unit and record append a unit and a check to those lists before login, so the
 * screens load them when they open. sign, group, red and yesterday help with the signature pad,
 * the photo groups, the overdue colour and a due date already past. Uploads are queued to services
 * that the tests start with runService. The form upload runs first, then the file upload stores
 * the photos under the record's photo groups, and UploadCacheService runs last, once the cache
 * entries are checked.
 */
package cn.mellerex.waiqin.android.modularfireinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FirefightingInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.Json;
import standin.Store;
import standin.parts.CustomerFaces;
import standin.parts.NoticeTaskFaces;

public class FireJobsTest extends AppTest {

    /**
     * The same action FireInspectionTest opens; it is package-private so that other tests in this
     * package can use it.
     */
    static final String ACTION = "cn.mellerex.modularfireinspection";

    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /**
     * Static and package-private so that FireInspectionTest can seed a second unit. The Unit
     * constructor is reached by reflection and made accessible, then called with a fresh store id
     * and the organisation id. The fields that rows and searches show are filled in, and the unit
     * is appended to the server's units.
     */
    static CustomerFaces.Unit unit(String name, String director, String phone) throws Exception {
        Constructor<CustomerFaces.Unit> make = CustomerFaces.Unit.class.getDeclaredConstructor(String.class, String.class);
        make.setAccessible(true);
        CustomerFaces.Unit u = make.newInstance(server.store().nextId(), Store.ORG_ID);
        u.name = name;
        // The address is built from the name; for example, 海珠百货 gives 广东省广州市海珠百货.
        u.address = "广东省广州市" + name;
        u.typeId = "1";
        u.director = director;
        u.directorPhone = phone;
        u.creatorId = "101";
        server.faces(CustomerFaces.class).units.add(u);
        return u;
    }

    /**
     * Appends a check for checker on unit u, coded XF plus its own id and created now; for
     * example, id 42 gives XF42. personnelType starts at 0 unless a test overrides it, as the
     * self-check test does with 1.
     */
    NoticeTaskFaces.FireRecord record(String checker, CustomerFaces.Unit u, String type, String cutoff, String status) {
        String id = store().nextId();
        NoticeTaskFaces.FireRecord r = new NoticeTaskFaces.FireRecord(id, checker, u.id, "XF" + id, Store.now());
        r.type = type;
        r.cutoffTime = cutoff;
        r.status = status;
        r.personnelType = "0";
        faces().fireRecords.add(r);
        return r;
    }

    /** Signs on the signature pad's own view and confirms. */
    private void sign(final Activity check) {
        // The pad opens as a dialog, and getLatestDialog picks the one this click just showed.
        click(check, R.id.tv_handwrite);
        Dialog pad = ShadowDialog.getLatestDialog();
        // The drawing view is the first child of the first child of the dialog's content frame, so
        // a change to the pad's layout breaks this lookup.
        View paint = ((ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Every event shares down time t, so the pad sees one stroke: down at (30,40), moves for x
        // = 40, 60, ..., 180 with y = 40 + x/4 (x 100 gives y 65), then up at (200,90) at t + 220.
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
        for (int x = 40; x < 200; x += 20) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 4, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 200, 90, 0));
        // Confirming saves the signature; the wait treats the hand-write field being hidden as the
        // sign that it was saved.
        withText(pad.getWindow().getDecorView(), "确定").performClick();
        waitFor("the signature saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(check, R.id.tv_handwrite);
            }
        });
    }

    /**
     * Returns the id of the record's first photo group whose photoType matches, or null when no
     * group matches.
     */
    private String group(NoticeTaskFaces.FireRecord r, String photoType) {
        for (com.google.gson.JsonObject g : r.photoGroups) {
            if (photoType.equals(Json.string(g, "photoType"))) {
                return Json.string(g, "id");
            }
        }
        return null;
    }

    @Test
    public void gridStaffChecksAUnitWithStorefrontPhotoAnswersAndSignature() throws Exception {
        CustomerFaces.Unit u = unit("海珠百货", "林经理", "13600000011");
        // The logged-in grid staff's own open check, which is the one the test submits.
        final NoticeTaskFaces.FireRecord r = record("105", u, "0", "2099-12-31", "0");
        // late is the unit's one past-due check with a change asked; the form's counts of overdue
        // checks and asked changes are expected to read 1 each.
        NoticeTaskFaces.FireRecord late = record("103", u, "0", yesterday(), "2");
        late.checkedTime = Store.now();
        late.askChangeItem = "通道堵塞";
        record("104", u, "2", "2099-12-31", "0");
        login(Store.TECH_MOBILE);
        Activity checks = openModule(ACTION);
        waitFor("the check to do", shows(checks, "海珠百货"));
        tapRow(checks, "海珠百货");
        ShadowActivity.IntentForResult asked = shadowOf(checks).getNextStartedActivityForResult();
        final Activity check = launch(asked.intent);
        waitFor("the questions", shows(check, "灭火器是否在有效期内"));
        assertTrue(visibleTexts(check).contains("刘洋"));
        // The form's loaded info is read from its field by name, so renaming that field breaks the
        // test.
        FirefightingInfo info = ReflectionHelpers.getField(check, "firefightingInfo");
        assertEquals("1", info.getOverTimes());
        assertEquals("1", info.getAskChangeTimes());

        // Each commit is tried too early on purpose, and the toasts show the order of validation:
        // storefront photo first, then an answer to the first question, then the pass choice.
        click(check, R.id.btn_commit_fullscreen);
        assertEquals("请先上传门面拍照", toast());
        takePhoto(check, check.findViewById(R.id.storegallery));
        click(check, R.id.btn_commit_fullscreen);
        assertEquals("第1项是必填项，请您输入检查结果！", toast());
        // The clicks are scoped to ly3 so that they hit the question block's options and not text
        // with the same label elsewhere on the form.
        clickText(check.findViewById(R.id.ly3), "是");
        clickText(check.findViewById(R.id.ly3), "通道堵塞");
        click(check, R.id.btn_commit_fullscreen);
        assertEquals("请选择是否合格", toast());
        click(check, R.id.radioYes);
        sign(check);
        click(check, R.id.btn_commit_fullscreen);
        // The commit only queues the form; running the form service sends it, after which the
        // screen finishes with RESULT_OK and the record's status becomes 1.
        runService(CopyOfFormHttpUploadService2.class);
        waitFor("the check sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return check.isFinishing();
            }
        });
        assertEquals("提交成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("1", r.status);
        assertEquals("a1", r.answers.get("q1"));
        assertEquals("a3", r.answers.get("q2"));

        // Started twice because two files are queued, the storefront photo and the signature; the
        // wait then expects one stored file in each of the two groups.
        runService(QiLiuHttpUploadFileService.class);
        runService(QiLiuHttpUploadFileService.class);
        waitFor("the storefront photo and the signature stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().filesOf(null, group(r, "-2")).size() == 1 && store().filesOf(null, group(r, "-5")).size() == 1;
            }
        });
        runService(UploadCacheService.class);
        runService(UploadCacheService.class);
        // Once both files are stored and the cache service has run, no cached form remains under
        // either group id.
        assertNull(new CacheBizImpl().getFormCacheByCacheId(group(r, "-2"), app()));
        assertNull(new CacheBizImpl().getFormCacheByCacheId(group(r, "-5"), app()));
    }
    /** Whether the row's 起止 text is drawn in the overdue red. */
    private boolean red(View row) {
        // The cast assumes that the time text is styled; plain text here would throw
        // ClassCastException.
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_notice_time)).getText();
        // getColor gives a packed ARGB int, so a span counts only if its default colour equals
        // light_red exactly.
        int red = app().getResources().getColor(R.color.light_red);
        for (TextAppearanceSpan span : text.getSpans(0, text.length(), TextAppearanceSpan.class)) {
            // Spans without a colour list are skipped.
            if (span.getTextColor() != null && span.getTextColor().getDefaultColor() == red) {
                return true;
            }
        }
        return false;
    }

    private static String yesterday() {
        // Calendar handles month and year rollover; for example, on 2024-03-01 this gives
        // 2024-02-29.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void checkRowsShowTheirKindAndOverdueChecksInRed() throws Exception {
        // Three checks for one checker: one open and past due, one open and due later, and one
        // past due but already finished.
        record("103", unit("荔湾茶楼", "梁老板", "13600000021"), "0", yesterday(), "0");
        record("103", unit("白云酒家", "何经理", "13600000022"), "1", "2099-06-01", "0");
        // An answer is stored on the finished check so that its read-only form has a checked
        // option to show.
        record("103", unit("花都商场", "吴主管", "13600000023"), "2", yesterday(), "1").answers.put("q1", "a1");
        login(Store.SALES2_MOBILE);
        Activity checks = openModule(ACTION);
        waitFor("the checks to do", shows(checks, "白云酒家"));
        View overdue = row(checks, "荔湾茶楼");
        assertEquals("初", ((TextView) overdue.findViewById(R.id.tv_type)).getText().toString());
        assertTrue(red(overdue));
        View due = row(checks, "白云酒家");
        assertEquals("复", ((TextView) due.findViewById(R.id.tv_type)).getText().toString());
        assertFalse(red(due));
        // Finished checks stay hidden until the bottom button toggles them in.
        assertFalse(visibleTexts(checks).contains("花都商场"));

        click(checks, R.id.btn_bottom);
        waitFor("the finished check", shows(checks, "花都商场"));
        View done = row(checks, "花都商场");
        assertEquals("联", ((TextView) done.findViewById(R.id.tv_type)).getText().toString());
        // A past due date does not make a row red once its check is finished.
        assertFalse(red(done));

        // a finished check opens read-only
        tapRow(checks, "花都商场");
        Activity detail = launch(shadowOf(checks).getNextStartedActivityForResult().intent);
        waitFor("the finished check", shows(detail, "灭火器是否在有效期内"));
        CompoundButton yes = (CompoundButton) withText(detail.findViewById(R.id.ly3), "是");
        // Read-only means the saved answer stays checked but disabled, and the commit button is
        // hidden.
        assertTrue(yes.isChecked() && !yes.isEnabled());
        assertFalse(shown(detail, R.id.btn_commit_fullscreen));
    }

    @Test
    public void searchFindsChecksByContactOrPhone() throws Exception {
        record("104", unit("南沙码头", "邓站长", "13600000031"), "0", "2099-06-01", "0");
        record("104", unit("从化温泉", "谢经理", "13600000032"), "0", "2099-06-01", "0");
        login(Store.TECH_MANAGER_MOBILE);
        Activity checks = openModule(ACTION);
        waitFor("the checks", shows(checks, "从化温泉"));
        click(checks, R.id.common_title_rightalign_imageview);
        Activity search = follow(checks);
        // The same search field matches a contact phone here and a contact name below, and each
        // search must leave out the other unit.
        type(search, R.id.common_search_edittext, "13600000031");
        click(search, R.id.common_search_textview);
        waitFor("the check found", shows(search, "南沙码头"));
        assertFalse(visibleTexts(search).contains("从化温泉"));
        type(search, R.id.common_search_edittext, "谢经理");
        click(search, R.id.common_search_textview);
        waitFor("the other check found", shows(search, "从化温泉"));
        assertFalse(visibleTexts(search).contains("南沙码头"));
        // Only the last list request is checked, which is the one from the name search.
        assertEquals("1", server.lastCall("/priv/fireFighting/getCheckingRecord").param("queryType"));
    }
    @Test
    public void selfChecksAreFilteredByKind() throws Exception {
        // personnelType is set to 1 on both records so that they are self-check records.
        record("102", unit("黄埔仓储", "冯主任", "13600000041"), "0", "2099-07-01", "0").personnelType = "1";
        record("102", unit("增城果园", "钟老板", "13600000042"), "1", "2099-07-02", "0").personnelType = "1";
        login(Store.SALES_MOBILE);
        Activity checks = openModule("cn.mellerex.modularfireselfcheck");
        waitFor("the self-checks", shows(checks, "增城果园"));
        assertTrue(visibleTexts(checks).contains("黄埔仓储"));
        ShadowActivity.IntentForResult asked = clickUntilAsked(checks, R.id.common_title_rightalign_imageview);
        Activity filter = launch(asked.intent);
        click(filter, R.id.tv_type_content);
        // The filter's type picker is answered with level id 1, named 复查, and that id is what the
        // last self-check request must carry as its type.
        CustomerLevelListDto.CustomerLevelDto again = new CustomerLevelListDto.CustomerLevelDto();
        again.id = "1";
        again.name = "复查";
        shadowOf(filter).receiveResult(shadowOf(filter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("customerLevel", again));
        click(filter, R.id.btn_sure);
        // The filter's result goes back to the list for the same request, which makes the list
        // reload with the chosen type.
        answer(checks, asked, filter);
        final Activity list = checks;
        waitFor("only the re-check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(list).contains("增城果园") && !visibleTexts(list).contains("黄埔仓储");
            }
        });
        assertEquals("1", server.lastCall("/priv/fireFighting/getSelfFireCheckingRecord").param("type"));
    }
    @Test
    public void managerSeesTheChecksOfEachGroupAndTheirTotal() throws Exception {
        record("102", unit("天河书城", "罗店长", "13600000051"), "0", "2099-07-01", "0");
        record("105", unit("天河电脑城", "高经理", "13600000052"), "0", "2099-07-01", "1");
        login(Store.MANAGER_MOBILE);
        headOfDepartment();
        final Activity stats = openModule("cn.mellerex.modulartaskcount");
        waitFor("the figures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(stats, R.id.tv_intent_to_detail);
            }
        });
        // the units but the seeded one were added this month
        assertEquals(text(stats, R.id.tv_fireCount), (Integer.parseInt(text(stats, R.id.tv_newfirePositionCount)) + 1) + "个");
        click(stats, R.id.tv_intent_to_detail);
        Activity detail = follow(stats);
        ListView groups = (ListView) detail.findViewById(R.id.list_view);
        // Two group rows are expected, one for each department whose staff hold a seeded check.
        assertEquals(2, groups.getAdapter().getCount());
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).contains("销售部"));
        assertTrue(visibleTexts(detail).contains("技术部"));
        View foot = detail.findViewById(R.id.foot_layout);
        // The detail footer's total must equal the task count shown on the statistics screen.
        assertEquals(text(stats, R.id.tv_taskCount), ((TextView) foot.findViewById(R.id.tv_foot4)).getText().toString());
    }
    /** The row of a sent check follows its photo's upload. */
    @Test
    public void photoUploadCutOffIsResumedFromTheChecksRow() throws Exception {
        final NoticeTaskFaces.FireRecord r = record("106", unit("番禺夜市", "潘摊主", "13600000061"), "0", "2099-07-01", "0");
        login(Store.OPERATOR_MOBILE);
        final Activity checks = openModule(ACTION);
        waitFor("the check to do", shows(checks, "番禺夜市"));
        tapRow(checks, "番禺夜市");
        ShadowActivity.IntentForResult asked = shadowOf(checks).getNextStartedActivityForResult();
        Activity check = launch(asked.intent);
        waitFor("the check", shows(check, "番禺夜市"));
        // closed: the storefront photo is all it takes
        click(check, R.id.onbusinessNo);
        takePhoto(check, check.findViewById(R.id.storegallery));
        // sent meanwhile by someone else: the server refuses, the screen stays for another try
        r.status = "1";
        click(check, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService2.class);
        assertEquals("提交失败，该检查已提交，请与网格员联系", toast());
        // After the refusal the commit button is enabled again and the screen stays open, so the
        // same form can be resent once the status is back to 0.
        assertTrue(check.findViewById(R.id.btn_commit_fullscreen).isEnabled());
        assertFalse(check.isFinishing());
        r.status = "0";
        click(check, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService2.class);
        final Activity sending = check;
        waitFor("the check sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sending.isFinishing();
            }
        });
        answer(checks, asked, check);
        // Choosing onbusinessNo reaches the server as business false.
        assertEquals("false", r.business);

        // the network goes before the photo
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored; with none active, both upload
        // services run without sending the photo, and the row keeps its upload button.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The sent check is finished now, so the bottom toggle is needed for its row to appear.
        click(checks, R.id.btn_bottom);
        waitFor("the row with its upload button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(checks).contains("番禺夜市") && row(checks, "番禺夜市").findViewById(R.id.ivb_upload).isShown();
            }
        });
        final View upload = row(checks, "番禺夜市").findViewById(R.id.ivb_upload);
        // An unselected button means no upload is in progress for the row; pressing it should turn
        // the button selected.
        assertFalse(upload.isSelected());
        assertEquals(0, store().filesOf(null, group(r, "-2")).size());

        upload.performClick();
        waitFor("the upload going", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(checks, "番禺夜市").findViewById(R.id.ivb_upload).isSelected();
            }
        });
        // The resumed upload still needs both services run before the photo is stored and the
        // row's button is hidden.
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        waitFor("the photo stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().filesOf(null, group(r, "-2")).size() == 1;
            }
        });
        waitFor("the row done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !row(checks, "番禺夜市").findViewById(R.id.ivb_upload).isShown();
            }
        });
    }
    /** The check screen refuses a self-check unit to grid staff. */
    @Test
    public void checkOfASelfCheckUnitIsRefusedByTheScreen() throws Exception {
        // selfCheckingFlag true makes this a self-check unit, which the check screen is expected
        // to refuse on opening.
        CustomerFaces.Unit self = unit("芳村花市", "卢老板", "13600000071");
        self.selfCheckingFlag = "true";
        record("102", self, "0", "2099-08-01", "0");
        login(Store.SALES_MOBILE);
        Activity checks = openModule(ACTION);
        waitFor("the checks", shows(checks, "芳村花市"));
        tapRow(checks, "芳村花市");
        final Activity refused = launch(shadowOf(checks).getNextStartedActivityForResult().intent);
        waitFor("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.isFinishing();
            }
        });
        assertEquals("此单位为自检单位，无法执行，请与网格员联系", toast());
    }
    /** The statistics take a chosen range of three months at most. */
    @Test
    public void statisticsRangeIsThreeMonthsAtMost() {
        login(Store.MANAGER_MOBILE);
        final Activity stats = openModule("cn.mellerex.modulartaskcount");
        waitFor("the figures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(stats, R.id.tv_taskCount).length() > 0;
            }
        });
        // 2024-01-01 to 2024-04-03 is refused and 2024-04-02 is accepted, so for this start date
        // the limit falls between those two end dates.
        shadowOf(stats).receiveResult(clickUntilAsked(stats, R.id.btn_date1).intent, Activity.RESULT_OK, new Intent().putExtra("DATE", "2024-01-01"));
        ShadowActivity.IntentForResult to = clickUntilAsked(stats, R.id.btn_date2);
        shadowOf(stats).receiveResult(to.intent, Activity.RESULT_OK, new Intent().putExtra("DATE", "2024-04-03"));
        click(stats, R.id.btn_date_check);
        assertEquals("查询周期仅为三个月内", toast());
        // The same end-date request is answered again, so only the end date changes and the start
        // date stays 2024-01-01.
        shadowOf(stats).receiveResult(to.intent, Activity.RESULT_OK, new Intent().putExtra("DATE", "2024-04-02"));
        click(stats, R.id.btn_date_check);
        waitFor("the range asked for", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on the end date of the last statistics request confirms that the
                // accepted query was sent with the chosen range.
                return "2024-04-02".equals(server.lastCall("/priv/fireFighting/fireCheckingRecordStat").param("createdEndTime"));
            }
        });
        assertEquals("2024-01-01", server.lastCall("/priv/fireFighting/fireCheckingRecordStat").param("createdStartTime"));
    }
}
