/*
 * Exercises the fire-inspection checks module in three flows. The first creates a check saved as a
 * plan from the single form. The second reaches the batch form by a long press on the plus icon
 * and creates checks for several units at once. The third has a reviewer pass a self-check that
 * waits for review. Each test logs in, opens the module by its action, and drives the child
 * screens that are opened for result, handing each result back with answer. The assertions read
 * the fireRecords list held by the server's NoticeTaskFaces, and pickUnitsAndDate must run on a
 * new-check form that is already open.
 */
package cn.mellerex.waiqin.android.modularfireinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;
import standin.parts.NoticeTaskFaces;

public class FireInspectionTest extends AppTest {

    /**
     * The intent action that opens the module's list of checks; FireJobsTest opens the same
     * action.
     */
    private static final String ACTION = "cn.mellerex.modularfireinspection";

    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /**
     * Always the first unit the server holds, so tests that use it rely on that list being seeded
     * before they run.
     */
    private CustomerFaces.Unit unit() {
        return server.faces(CustomerFaces.class).units.get(0);
    }

    /** On the new-check form: picks these units (tv_danwei), then the end date 2099-12-31 (tv_jiezhiriqi). */
    private void pickUnitsAndDate(Activity add, CustomerFaces.Unit... units) {
        // clickUntilAsked returns the request the unit picker was started with, so the result
        // below goes back to that exact request.
        Intent asked = clickUntilAsked(add, R.id.tv_danwei).intent;
        // Only id and name are copied into each UnitDto, in the order the units were passed, so
        // the form receives nothing else about a unit.
        ArrayList<UnitDto> list = new ArrayList<UnitDto>();
        for (CustomerFaces.Unit u : units) {
            UnitDto chosen = new UnitDto();
            chosen.setId(u.id);
            chosen.setName(u.name);
            list.add(chosen);
        }
        // The picker screen is never launched; its answer is handed straight to the form under the
        // unitList extra with RESULT_OK.
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("unitList", list));
        Intent date = clickUntilAsked(add, R.id.tv_jiezhiriqi).intent;
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", "2099-12-31"));
    }

    @Test
    public void checkSavedAsPlanGoesToTheGridStaffsChecks() {
        login(Store.SALES_MOBILE);
        Activity checks = openModule(ACTION);
        // Toggling the bottom button first makes the list show finished checks, which matters for
        // the label assertion after returning.
        click(checks, R.id.btn_bottom);
        assertEquals("隐藏已完成", text(checks, R.id.btn_bottom));
        ShadowActivity.IntentForResult asked = clickUntilAsked(checks, R.id.common_title_right_imageview);
        Activity add = follow(checks);
        pickUnitsAndDate(add, unit());
        // Records are appended, so the saved check will sit at index before.
        int before = faces().fireRecords.size();
        click(add, R.id.btn_cunweijihua);
        // The final copy lets the anonymous Callable read the activity.
        final Activity adding = add;
        waitFor("the check saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        assertEquals(before + 1, faces().fireRecords.size());
        NoticeTaskFaces.FireRecord r = faces().fireRecords.get(before);
        // The plan is expected to be assigned to checker 102 for this login, with the picked unit,
        // the picked end date and status 0.
        assertEquals("102", r.checkerId);
        assertEquals(unit().id, r.unitId);
        assertEquals("2099-12-31", r.cutoffTime);
        assertEquals("0", r.status);

        // back on the open checks, under the label that shows the finished ones
        answer(checks, asked, add);
        waitFor("the open check", shows(checks, unit().name));
        assertEquals("显示已完成", text(checks, R.id.btn_bottom));
    }

    @Test
    public void longPressOnPlusOpensOnlyTheBatchFormWhichChecksSeveralUnits() throws Exception {
        // The second unit is added through FireJobsTest's helper, so it comes after unit() in the
        // server's units list.
        CustomerFaces.Unit second = FireJobsTest.unit("海珠广场", "吴经理", "13600000081");
        login(Store.TECH_MANAGER_MOBILE);
        Activity checks = openModule(ACTION);
        // Earlier started screens are forgotten so that the two polls below see only what the long
        // press started.
        forgetStartedScreens();
        // a finger's long press on "+": down, held past the long-press time, up
        View plus = checks.findViewById(R.id.common_title_right_imageview);
        // Holding 100 ms past getLongPressTimeout makes the gesture a long press rather than a
        // tap, at half the icon's width.
        touch(checks, plus, plus.getWidth() / 2f, ViewConfiguration.getLongPressTimeout() + 100);
        ShadowActivity.IntentForResult asked = shadowOf(checks).getNextStartedActivityForResult();
        // A null second request proves that the long press did not also open the single form the
        // tap opens.
        assertNull("a second screen started", shadowOf(checks).getNextStartedActivityForResult());
        assertEquals(3, asked.intent.getIntExtra("sign", 0));

        final Activity add = follow(checks);
        assertEquals("批量新建任务", add.getTitle().toString());
        pickUnitsAndDate(add, unit(), second);
        int before = faces().fireRecords.size();
        click(add, R.id.btn_commit_fullscreen);
        waitFor("the checks saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Two picked units give two records, appended in the picked order, so the second unit's
        // record lands at before + 1.
        assertEquals(before + 2, faces().fireRecords.size());
        assertEquals(second.id, faces().fireRecords.get(before + 1).unitId);
        answer(checks, asked, add);
        waitFor("both checks listed", shows(checks, unit().name));
        waitFor("both checks listed", shows(checks, second.name));
    }

    @Test
    public void selfCheckWaitingForReviewIsPassedByTheReviewer() {
        // The record is seeded before login so the review list loads it on opening; status 3 is
        // the waiting state, which the pass must change to 1.
        NoticeTaskFaces.FireRecord r = new NoticeTaskFaces.FireRecord(store().nextId(), "105", unit().id, "XF0001", Store.now());
        r.cutoffTime = "2099-12-31";
        r.personnelType = "1";
        r.status = "3";
        r.isReside = "false";
        faces().fireRecords.add(r);

        login(Store.TECH_MANAGER_MOBILE);
        Activity checks = openModule(ACTION);
        clickText(checks, "我的审核");
        waitFor("the check to review", shows(checks, unit().name));
        tapRow(checks, unit().name);
        final Activity review = follow(checks);
        waitFor("the check shown for review", shows(review, unit().director));
        ((RadioButton) review.findViewById(R.id.passYes)).setChecked(true);
        click(review, R.id.btn_commit_fullscreen);
        // The commit only queues the form; running CopyOfFormHttpUploadService2 is what sends it,
        // after which the review screen finishes.
        runService(CopyOfFormHttpUploadService2.class);
        waitFor("the review sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing();
            }
        });
        assertEquals("1", r.status);
    }
}
