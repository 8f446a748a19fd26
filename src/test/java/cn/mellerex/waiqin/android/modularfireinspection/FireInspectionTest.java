package cn.mellerex.waiqin.android.modularfireinspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;
import standin.parts.NoticeTaskFaces;

public class FireInspectionTest extends AppTest {

    private static final String ACTION = "cn.mellerex.modularfireinspection";

    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /** The start of cls among the services the app started (the login starts others first). */
    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(app()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(cls.getName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        return intent;
    }

    private CustomerFaces.Unit unit() {
        return server.faces(CustomerFaces.class).units.get(0);
    }

    private Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(a).toString().contains(text);
            }
        };
    }

    private static View withText(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent clickUntilStarted(final Activity a, final int id) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // only what this click starts
        }
        waitFor("a screen started from " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(a, id);
                return shadowOf(a).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void checkSavedAsPlanGoesToTheGridStaffsChecks() {
        login(Store.SALES_MOBILE);
        Activity checks = openModule(ACTION);
        clickUntilStarted(checks, R.id.common_title_right_imageview);
        Activity add = follow(checks);
        Intent units = clickUntilStarted(add, R.id.tv_danwei);
        UnitDto chosen = new UnitDto();
        chosen.setId(unit().id);
        chosen.setName(unit().name);
        ArrayList<UnitDto> list = new ArrayList<UnitDto>();
        list.add(chosen);
        shadowOf(add).receiveResult(units, Activity.RESULT_OK, new Intent().putExtra("unitList", list));
        Intent date = clickUntilStarted(add, R.id.tv_jiezhiriqi);
        shadowOf(add).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("DATE", "2099-12-31"));
        int before = faces().fireRecords.size();
        click(add, R.id.btn_cunweijihua);
        final Activity adding = add;
        waitFor("the check saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        assertEquals(before + 1, faces().fireRecords.size());
        NoticeTaskFaces.FireRecord r = faces().fireRecords.get(before);
        assertEquals("102", r.checkerId);
        assertEquals(unit().id, r.unitId);
        assertEquals("2099-12-31", r.cutoffTime);
        assertEquals("0", r.status);
    }

    @Test
    public void selfCheckWaitingForReviewIsPassedByTheReviewer() {
        NoticeTaskFaces.FireRecord r = new NoticeTaskFaces.FireRecord(store().nextId(), "105", unit().id, "XF0001", Store.now());
        r.cutoffTime = "2099-12-31";
        r.personnelType = "1";
        r.status = "3";
        r.isReside = "false";
        faces().fireRecords.add(r);

        login(Store.TECH_MANAGER_MOBILE);
        Activity checks = openModule(ACTION);
        withText(checks.getWindow().getDecorView(), "我的审核").performClick();
        waitFor("the check to review", shows(checks, unit().name));
        ListView l = null;
        View row = withText(checks.getWindow().getDecorView(), unit().name);
        for (View v = row; l == null; v = (View) v.getParent()) {
            if (v.getParent() instanceof ListView) {
                l = (ListView) v.getParent();
                l.performItemClick(v, l.getPositionForView(v), 0);
            }
        }
        idle();
        final Activity review = follow(checks);
        waitFor("the check shown for review", shows(review, unit().director));
        ((RadioButton) review.findViewById(R.id.passYes)).setChecked(true);
        click(review, R.id.btn_commit_fullscreen);
        Robolectric.buildIntentService(CopyOfFormHttpUploadService2.class, started(CopyOfFormHttpUploadService2.class)).handleIntent();
        waitFor("the review sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing();
            }
        });
        assertEquals("1", r.status);
    }
}
