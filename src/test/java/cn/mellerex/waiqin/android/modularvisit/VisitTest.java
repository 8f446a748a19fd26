/*
 * Drives the visit module through Robolectric as a logged-in salesperson: it adds a plan, signs in
 * and out at it, checks the records, scans a customer code, and edits or deletes plans from a
 * person's plan list. Setup pins the default time zone and the phone position, turns the visit
 * photo off for the user, logs in and opens the visit module. Each test then walks screens in the
 * same way: it captures the request for the next activity, follows it, and later hands that
 * activity's result back to the requester. The tests seed and check server data through the
 * CustomerFaces lists, and the QR and theme tests put that data back in finally blocks.
 */
package cn.mellerex.waiqin.android.modularvisit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularvisit.activity.VisitMainActivity;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;
import cn.mellerex.waiqin.android.modularvisit.fragment.PlanVisitFragment;
import cn.mellerex.waiqin.android.modularvisit.fragment.PlanVisitRecordFragment;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Visits from the workbench menu: a plan added for today, signed in and out, shows in the records. */
public class VisitTest extends AppTest {

    /**
     * The default zone from before setup, kept so restoreZone can put it back once the test ends.
     */
    private TimeZone zone;
    /**
     * The visit main screen opened in setup; some tests open it again and replace it.
     */
    private VisitMainActivity host;

    @Before
    public void openVisits() {
        // the phone is in China, as the plan screen's own dates are; Robolectric puts back after each test
        // the zone ShadowAlarmManager saw when first loaded (the workbench's alarms load it): load it before
        zone = TimeZone.getDefault();
        ShadowAlarmManager.reset();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Set before login and before the module opens, so the sign-in screen has a position to
        // read.
        phoneAt(113.3185, 23.1350);
        // the company asks for no photo at a visit
        store().userByMobile(Store.SALES2_MOBILE).settings.put("cusVisitPhoto", "0");
        login(Store.SALES2_MOBILE);
        host = (VisitMainActivity) openModule(CustomerFaces.VISIT_ACTION);
        // Setup matches only the prefix 今日待拜访, because the number after it depends on the plans
        // each test starts with.
        waitFor("today's plans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : visibleTexts(host)) {
                    if (t.startsWith("今日待拜访")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Returns the list inside the first attached fragment of the given type, so the caller reads
     * the tab that holds that fragment; it fails the test if no such fragment is attached.
     */
    private ListView listOf(Class<? extends Fragment> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return listView(f.getView());
            }
        }
        // Raised as an AssertionError so a missing tab fails the test rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void signedVisitShowsInRecords() {
        // The test starts from an empty day; the count shown after the plan is saved must read 1.
        assertTrue(visibleTexts(host).contains("今日待拜访0个客户"));
        // plan management: 新增 a plan for today at the one customer of 王强
        click(host, R.id.visit_main_tab2);
        // The title bar's right text opens the add form; its request is captured now so the form's
        // result can be handed back to host once it finishes.
        host.getRightTextView().performClick();
        ShadowActivity.IntentForResult addRequest = shadowOf(host).getNextStartedActivityForResult();
        final Activity add = follow(host);
        // a finger taps the form once its themes are loaded (正在获取主题)
        waitForLoaded("the themes");
        assertEquals("王强", text(add, R.id.tv_visitor_content));
        click(add, R.id.tv_cus_content);
        ShadowActivity.IntentForResult pickRequest = shadowOf(add).getNextStartedActivityForResult();
        final CustomerMainActivity pick = (CustomerMainActivity) follow(add);
        waitFor("王强's customers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(pick).contains("番禺建材城");
            }
        });
        pick.getLeftImageView().performClick();
        click(pick, R.id.tv_sure);
        // The picker's result goes back to the add form, which then shows the chosen customer in
        // tv_cus_content.
        answer(add, pickRequest, pick);
        assertEquals("番禺建材城", text(add, R.id.tv_cus_content).trim());
        // its theme from the theme picker
        click(add, R.id.tv_theme_content);
        ShadowActivity.IntentForResult themeRequest = shadowOf(add).getNextStartedActivityForResult();
        Activity themes = follow(add);
        assertTrue(visibleTexts(themes).toString(), visibleTexts(themes).contains("售后回访"));
        ((ListView) themes.findViewById(R.id.lv_nearby_list)).performItemClick(null, 1, 1);
        answer(add, themeRequest, themes);
        assertEquals("售后回访", text(add, R.id.tv_theme_content));
        click(add, R.id.btn_visit_plan_submit);
        waitFor("the plan saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Host only learns of the new plan when the add form's result is delivered, which is why
        // the wait for the count of 1 comes after this.
        answer(host, addRequest, add);
        waitFor("the plan in today's list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(host).contains("今日待拜访1个客户");
            }
        });

        // today: sign in at the plan
        click(host, R.id.visit_main_tab1);
        ListView today = listOf(PlanVisitFragment.class);
        // Position 1 holds the first plan, and its cusName must be the customer picked above.
        assertEquals("番禺建材城", ((VisitPlanDto) today.getAdapter().getItem(1)).cusName);
        today.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult signRequest = shadowOf(host).getNextStartedActivityForResult();
        final Activity sign = follow(host);
        waitFor("the plan and a position", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(sign).contains("番禺建材城") && !visibleTexts(sign).contains("定位中...");
            }
        });
        type(sign, R.id.et_describe_content, "介绍新品");
        click(sign, R.id.visit_sign_submit_btn);
        waitFor("the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With cusVisitPhoto set to 0 in setup, a 请添加照片 toast means the photo setting was
                // not applied, so the wait fails at once instead of timing out.
                assertFalse(toast(), "请添加照片".equals(toast()));
                return sign.isFinishing();
            }
        });
        // The sign screen reports signInfo 1 in its result; -1 is read back when the extra is
        // missing.
        assertEquals(1, shadowOf(sign).getResultIntent().getIntExtra("signInfo", -1));
        answer(host, signRequest, sign);
        assertTrue(visibleTexts(host).toString(), visibleTexts(host).contains("待签退"));

        // sign out at it: plan management counts it as executed without a pull
        today.performItemClick(null, 1, 1);
        signRequest = shadowOf(host).getNextStartedActivityForResult();
        final Activity signOut = follow(host);
        waitFor("签退", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(signOut).contains("签退") && !visibleTexts(signOut).contains("定位中...");
            }
        });
        click(signOut, R.id.visit_sign_submit_btn);
        waitFor("the sign-out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signOut.isFinishing();
            }
        });
        answer(host, signRequest, signOut);
        click(host, R.id.visit_main_tab2);
        // The wait expects one executed visit out of one plan; per the comment above, this shows
        // without a pull to refresh.
        waitFor("已执行1/计划1", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(host).contains("已执行1/计划1");
            }
        });

        // records: the signed visit with its note
        click(host, R.id.visit_main_tab3);
        final ListView records = listOf(PlanVisitRecordFragment.class);
        waitFor("the visit in the records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(host).contains("介绍新品");
            }
        });
        View visit = row(host, "介绍新品");
        // The row holding the note must sit directly in the records tab's list, not in another
        // tab's list that shows the same text.
        assertSame(records, visit.getParent());
        assertNotNull(find(visit, "番禺建材城", false));
    }

    /** With the QR flag on, 添加临时拜访 › 扫描 reads a customer's code and opens its temporary visit. */
    @Test
    public void scannedCustomerOpensTemporaryVisit() throws Exception {
        // The flag is removed in the finally block so other tests see the user without it.
        store().userByMobile(Store.SALES2_MOBILE).settings.put("isQrCode", "1");
        // 添加临时拜访 is offered on a day with no plans: other tests' plans are set aside
        List<CustomerFaces.Plan> plans = new ArrayList<CustomerFaces.Plan>(server.faces(CustomerFaces.class).plans);
        server.faces(CustomerFaces.class).plans.clear();
        try {
            login(Store.SALES2_MOBILE);
            host = (VisitMainActivity) openModule(CustomerFaces.VISIT_ACTION);
            // The button is checked for both presence and visibility, since findViewById may
            // return null before the layout that holds it is shown.
            waitFor("添加临时拜访", () -> host.findViewById(R.id.add_templan_btn) != null && host.findViewById(R.id.add_templan_btn).isShown());
            click(host, R.id.add_templan_btn);
            ShadowActivity.IntentForResult pickRequest = shadowOf(host).getNextStartedActivityForResult();
            Activity pick = follow(host);
            click(pick, R.id.ly_saomiao_customer);
            ShadowActivity.IntentForResult scanRequest = shadowOf(pick).getNextStartedActivityForResult();
            Activity capture = follow(pick);
            CustomerFaces.Customer customer = null;
            // The last customer with that name wins; its orgId and id form the code's content.
            for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
                if ("番禺建材城".equals(c.name)) {
                    customer = c;
                }
            }
            // The scanned text is a JSON object holding the customer's orgId and customerId, shown
            // to the capture screen as a QR code.
            showCode(capture, "{\"orgId\":\"" + customer.orgId + "\",\"customerId\":\"" + customer.id + "\"}", BarcodeFormat.QR_CODE);
            // Results travel back in reverse order of opening: capture to the picker, then the
            // picker to host, which then starts the temporary visit.
            answer(pick, scanRequest, capture);
            answer(host, pickRequest, pick);
            final Activity visit = follow(host);
            waitFor("the scanned customer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "番禺建材城".equals(text(visit, R.id.modular_visit_tv));
                }
            });
        } finally {
            server.faces(CustomerFaces.class).plans.addAll(plans);
            store().userByMobile(Store.SALES2_MOBILE).settings.remove("isQrCode");
        }
    }

    /** A plan of 王强's own for today at 番禺建材城, in the stand-in. */
    private CustomerFaces.Plan todaysPlan() {
        // The plan's visitDate uses the default zone, which setup has set to Asia/Shanghai, so it
        // falls on the same day the app counts as today.
        CustomerFaces.Plan plan = new CustomerFaces.Plan(store().nextId());
        for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
            if ("番禺建材城".equals(c.name)) {
                plan.customerId = c.id;
            }
        }
        plan.userId = "103";
        plan.createUserId = "103";
        plan.visitDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        server.faces(CustomerFaces.class).plans.add(plan);
        return plan;
    }

    /** Plan management (计划管理) lists the day's plans by person; 王强's row opens his plans. */
    private Activity personsPlans() {
        // Switches to the plan management tab and returns the opened person's plans, once 番禺建材城 is
        // shown there.
        click(host, R.id.visit_main_tab2);
        final ListView people = listOf(cn.mellerex.waiqin.android.modularvisit.fragment.PlanManagementFragment.class);
        // More than one item is required because the tests read plans from position 1 onward.
        waitFor("王强's row", () -> people.getAdapter() != null && people.getAdapter().getCount() > 1);
        assertTrue(visibleTexts(host).toString(), visibleTexts(host).contains("王强"));
        people.performItemClick(null, 1, 1);
        final Activity plans = follow(host);
        // The opened screen is cast to ImageTitleActivity only to read its title text.
        assertEquals("王强的计划", ((cn.mellerex.common.library.activity.ImageTitleActivity) plans).getTitleTextView().getText().toString());
        waitFor("the plan", () -> visibleTexts(plans).contains("番禺建材城"));
        return plans;
    }

    /** A person's plans ticked (a long press) and 删除: back on 计划管理 his row counts what the stand-in holds. */
    @Test
    public void tickedPlansDeletedAndTheRowsCountsReload() {
        final CustomerFaces.Plan plan = todaysPlan();
        // 计划管理 counts it from the start
        host = (VisitMainActivity) openModule(CustomerFaces.VISIT_ACTION);
        final Activity plans = personsPlans();
        // The request for the person's plans is captured before they are finished, so their result
        // can be delivered to host later.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ListView rows = listView(plans.getWindow().getDecorView());
        // The long-click listener is called directly at position 1, ticking the first plan row
        // without a real gesture.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        idle();
        clickText(plans, "删除");
        // 确定 is clicked in the most recent dialog, which is the confirmation that 删除 opens.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // the app's list reloaded without it: the delete's answer has been handled
        waitFor("the plan deleted", () -> {
            for (int i = 1; i < rows.getAdapter().getCount(); i++) {
                Object row = rows.getAdapter().getItem(i);
                if (row instanceof VisitPlanDto && plan.id.equals(((VisitPlanDto) row).visitTaskId + "")) {
                    return false;
                }
            }
            return !server.faces(CustomerFaces.class).plans.contains(plan);
        });
        // The expected counts are rebuilt from what the server still holds for the same user and
        // day; a plan counts as finished when its signState is 2.
        int tasks = 0;
        int finished = 0;
        for (CustomerFaces.Plan p : server.faces(CustomerFaces.class).plans) {
            if (p.userId.equals(plan.userId) && p.visitDate.equals(plan.visitDate)) {
                tasks++;
                finished += p.signState == 2 ? 1 : 0;
            }
        }
        plans.finish();
        answer(host, request, plans);
        // For example, if one unsigned plan of his is left, tasks is 1 and finished is 0, giving
        // 已执行0/计划1.
        final String counts = "已执行" + finished + "/计划" + tasks;
        // 王强's row, the one that opened his plans
        final ListView people = listOf(cn.mellerex.waiqin.android.modularvisit.fragment.PlanManagementFragment.class);
        // Child 1 is taken as 王强's row, the one tapped earlier; the wait lasts until that row
        // shows the recomputed counts.
        waitFor(counts, () -> people.getChildCount() > 1 && find(people.getChildAt(1), counts, true) != null);
    }

    /** An unsigned plan of today opens from the person's plans; 编辑 saves a new note, 删除 drops it. */
    @Test
    public void planEditedAndDeletedFromDetail() {
        CustomerFaces.Plan plan = todaysPlan();
        Activity plans = personsPlans();
        ListView rows = listView(plans.getWindow().getDecorView());
        // openPlan returns the detail's request so the detail's result can be handed back to the
        // plans screen afterwards.
        ShadowActivity.IntentForResult request = openPlan(plans, rows, plan);
        final Activity edit = follow(plans);
        waitFor("编辑 on the detail", () -> edit.findViewById(R.id.btn_edit).isShown());
        click(edit, R.id.btn_edit);
        waitFor("the form editable", () -> shown(edit, R.id.btn_visit_plan_submit));
        type(edit, R.id.et_plan_content, "带上新品样册");
        click(edit, R.id.btn_visit_plan_submit);
        waitFor("the plan saved", () -> edit.isFinishing());
        // The save is checked against the plan object the server holds, read directly after the
        // editor finishes.
        assertEquals("带上新品样册", plan.remark);
        answer(plans, request, edit);

        request = openPlan(plans, rows, plan);
        final Activity detail = follow(plans);
        waitFor("删除 on the detail", () -> detail.findViewById(R.id.btn_delete).isShown());
        assertEquals("带上新品样册", text(detail, R.id.et_plan_content));
        click(detail, R.id.btn_delete);
        waitFor("the plan deleted", () -> detail.isFinishing());
        assertFalse(server.faces(CustomerFaces.class).plans.contains(plan));
        // Once the detail's result is delivered, the plans list must be reloaded with exactly one
        // row fewer.
        int before = rows.getAdapter().getCount();
        answer(plans, request, detail);
        assertEquals(before - 1, rows.getAdapter().getCount());
    }

    /** VISIT-PLAN-DETAIL: a theme picked in an edit that is given up is not the one a later save sends. */
    @Test
    public void themeOfAGivenUpEditIsNotSaved() {
        CustomerFaces.Plan plan = todaysPlan();
        // The plan starts with titleId 1, and the try block's last check asserts that it is still
        // 1 after the save; the finally block removes the plan.
        plan.titleId = "1";
        try {
            Activity plans = personsPlans();
            openPlan(plans, listView(plans.getWindow().getDecorView()), plan);
            final Activity edit = follow(plans);
            waitFor("编辑 on the detail", () -> edit.findViewById(R.id.btn_edit).isShown());
            click(edit, R.id.btn_edit);
            waitFor("the form editable", () -> shown(edit, R.id.btn_visit_plan_submit));
            click(edit, R.id.tv_theme_content);
            VisitTitleDto other = new VisitTitleDto();
            other.visitTitleId = 2;
            other.visitTitle = "售后回访";
            // The theme picker's answer is injected directly: a VisitTitleDto with id 2 is
            // returned under the visitTitleDto extra.
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("visitTitleDto", other));
            click(edit, R.id.common_title_right_imageview);
            // The right title image asks whether to leave the edit, and 放弃 drops it; the theme
            // text must go back to 产品推广.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃");
            assertEquals("产品推广", text(edit, R.id.tv_theme_content));
            click(edit, R.id.btn_edit);
            type(edit, R.id.et_plan_content, "带上新品样册");
            click(edit, R.id.btn_visit_plan_submit);
            waitFor("the plan saved", () -> edit.isFinishing());
            // The save after the given-up edit must still carry titleId 1 rather than the id 2
            // picked during that edit.
            assertEquals("1", plan.titleId);
        } finally {
            server.faces(CustomerFaces.class).plans.remove(plan);
        }
    }

    /** Taps plan's row in the person's plans; returns the detail's request. */
    private ShadowActivity.IntentForResult openPlan(final Activity plans, final ListView rows, final CustomerFaces.Plan plan) {
        // Clicks every row whose visitTaskId matches plan.id and lets the looper run; the wait
        // lasts until the plans screen has queued an activity for a result.
        waitFor("the plan's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 1; i < rows.getAdapter().getCount(); i++) {
                    Object row = rows.getAdapter().getItem(i);
                    if (row instanceof VisitPlanDto && plan.id.equals(((VisitPlanDto) row).visitTaskId + "")) {
                        rows.performItemClick(null, i, i);
                        idle();
                    }
                }
                return shadowOf(plans).peekNextStartedActivityForResult() != null;
            }
        });
        // getNext, unlike peek, takes the request off the queue, so the following follow call
        // opens the detail that was just queued.
        return shadowOf(plans).getNextStartedActivityForResult();
    }
}
