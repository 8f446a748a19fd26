/*
 * Exercises the customer module opened from the workbench: adding, listing, opening details,
 * filtering, searching, contacts, visits, nearby customers, picking for another module, renaming,
 * map labels and groups. Before each test openCustomers logs in the sales user at a fixed phone
 * position and waits until the list's adapter holds 天河百货. The helpers views and field locate
 * widgets by walking the view tree, and add and detail drive the list's add and open paths.
 * Screens started for a result are followed, and their results are handed back level by level with
 * answer, so each screen behind refreshes in order. Tests that move shared server customers
 * restore them in finally blocks because other tests count customers near the phone.
 */
package cn.mellerex.waiqin.android.modularcustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.waiqin.android.modularcustomer.activity.CopyOfNearbyCustomerActivity;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customers from the workbench menu: add, list, detail, filter, contacts. */
public class CustomerTest extends AppTest {

    /**
     * The list screen set up before each test. pickOneReturnsTheTappedCustomer points it at its
     * own picker, so the shared field refers to that screen.
     */
    private CustomerMainActivity list;

    /**
     * Runs before each test, so every test starts logged in as the sales user with the seeded
     * customers loaded.
     */
    @Before
    public void openCustomers() {
        // no photo asked at a visit; the phone has a position
        store().userByMobile(Store.SALES_MOBILE).settings.put("cusVisitPhoto", "0");
        phoneAt(113.3300, 23.1380);
        login(Store.SALES_MOBILE);
        list = (CustomerMainActivity) openModule(CustomerFaces.CUSTOMER_ACTION);
        // customers added by other tests come first and may push it below the screen
        waitFor("天河百货 in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-reads the first ListView on every poll and checks adapter items rather than
                // visible texts, so a row scrolled out of view still counts.
                ListView rows = views(list.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
                for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                    Object row = rows.getAdapter().getItem(i);
                    if (row instanceof CustomersDto && "天河百货".equals(((CustomersDto) row).getCusName())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The input of the form row labelled label (rows of modular_customer_standard_item). */
    static EditText field(Activity screen, String label) {
        // The first TextView with the label id whose text contains label wins, so field(form, "跟")
        // matches any label that merely contains 跟, in tree order.
        for (TextView t : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (t.getId() == R.id.tv_typle && t.getText().toString().contains(label)) {
                // The input is the tv_content sibling in the label's parent row.
                return (EditText) ((ViewGroup) t.getParent()).findViewById(R.id.tv_content);
            }
        }
        throw new AssertionError("no row " + label + " in " + visibleTexts(screen));
    }

    /**
     * Pre-order, depth-first: v is added if it is of the type, then each child is visited in
     * order, all into the same out list, which is returned. A decor view holding one list
     * therefore yields it at index 0, which is why callers take get(0).
     */
    static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** Adds a customer through the "+" of the list; returns the add screen after its submit. */
    private Activity add(String name) {
        // The request is read before following, so answer can later return the form's result to
        // the list.
        list.getRightImageView().performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity form = follow(list);
        // The follower row must already hold the logged-in user's name before the form is filled.
        assertEquals("李娜", field(form, "跟").getText().toString());
        field(form, "名称").setText(name);
        field(form, "地址").setText("广州市海珠区江南大道1号");
        click(form, R.id.detail_submit_btn);
        // Either outcome ends the wait: the form finishing on success, or a toast containing 已存在
        // when the name is refused. Only a finished form's result is answered to the list.
        waitFor("the customer saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing() || toast() != null && toast().contains("已存在");
            }
        });
        if (form.isFinishing()) {
            answer(list, request, form);
        }
        return form;
    }

    @Test
    public void addedCustomerShowsInListAndDetail() {
        add("海珠电器行");
        waitForText(list, "海珠电器行");
        assertTrue(visibleTexts(list).contains("广州市海珠区江南大道1号"));
        Activity detail = detail("海珠电器行");
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).contains("李娜"));
    }

    /** The server refuses a second customer of the same name (99990015); the form says so and stays. */
    @Test
    public void sameNameIsRefused() {
        // 天河百货 is already seeded, so add returns the form still open, and the exact refusal toast
        // is checked.
        Activity form = add("天河百货");
        assertFalse(form.isFinishing());
        assertEquals("客户已存在", toast());
    }

    @Test
    public void filterByTypeNarrowsTheList() {
        // Before filtering, both seeded customers are visible.
        assertTrue(visibleTexts(list).contains("越秀五金店"));
        click(list, R.id.ly_filter_customer);
        ShadowActivity.IntentForResult filterRequest = shadowOf(list).getNextStartedActivityForResult();
        Activity filter = follow(list);
        // the types come from the server; until then a tap only toasts
        waitFor("the customer types", () -> (Boolean) ReflectionHelpers.getField(filter, "isGetTypleListCus"));
        field(filter, "类型").performClick();
        ShadowActivity.IntentForResult typeRequest = shadowOf(filter).getNextStartedActivityForResult();
        Activity types = follow(filter);
        assertEquals("客户类型", ((ImageTitleActivity) types).getTitleTextView().getText().toString());
        ListView options = (ListView) types.findViewById(R.id.lv_nearby_list);
        // Picks the first option, which must fill the type row with 经销商.
        options.performItemClick(null, 0, 0);
        answer(filter, typeRequest, types);
        assertEquals("经销商", field(filter, "类型").getText().toString());
        // created today, on the server's China clock, as the stand-in seeded them
        SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd");
        china.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Both ends of the creation range are the same day, so only customers created today can
        // pass.
        field(filter, "创建时间起").setText(china.format(new Date()));
        field(filter, "创建时间止").setText(china.format(new Date()));
        click(filter, R.id.btn_sure);
        answer(list, filterRequest, filter);
        // The list's summary reports one match, and the wait ends on that exact text.
        waitForText(list, "按筛选条件,筛选出1个符合条件的客户");
        assertTrue(visibleTexts(list).contains("天河百货"));
        assertFalse(visibleTexts(list).contains("越秀五金店"));
    }

    /** The title bar's search asks for name, number or contact: a contact's name finds the customer. */
    @Test
    public void searchFindsByContactName() {
        // The wait needs the contact's customer shown and the other seeded customer gone, so a
        // list that has not refreshed yet does not pass.
        list.getRightAlignImageView().performClick();
        list.getSearchEditText().setText("周老板");
        list.getSearchTextView().setText("搜索");
        list.getSearchTextView().performClick();
        waitFor("the search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(list).contains("越秀五金店") && !visibleTexts(list).contains("天河百货");
            }
        });
    }

    /** Opens the detail of the customer named name from the list. */
    private Activity detail(String name) {
        // Like the other row scans it starts at 1. The matching row is tapped with its index as
        // position and id, and the name is then awaited on the opened detail; with no match it
        // fails listing the list's texts.
        ListView rows = views(list.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof CustomersDto && name.equals(((CustomersDto) row).getCusName())) {
                rows.performItemClick(null, i, i);
                Activity detail = follow(list);
                waitForText(detail, name);
                return detail;
            }
        }
        throw new AssertionError(name + " not in " + visibleTexts(list));
    }

    /** A contact added from the detail's contact list is kept by the server and listed. */
    @Test
    public void contactAddedFromDetail() {
        Activity detail = detail("天河百货");
        // The returned request is kept, so the detail can later receive the contacts screen's
        // result.
        ShadowActivity.IntentForResult listed = clickUntilAsked(detail, R.id.customer_contact_rl);
        Activity contacts = follow(detail);
        waitForText(contacts, "陈经理");
        ((ImageTitleActivity) contacts).getRightImageView().performClick();
        ShadowActivity.IntentForResult request = shadowOf(contacts).getNextStartedActivityForResult();
        final Activity form = follow(contacts);
        field(form, "姓名").setText("孙采购");
        field(form, "电话").setText("13700000009");
        // a new contact is saved with the title's tick (its 提交 button is hidden)
        ((ImageTitleActivity) form).getRightImageView().performClick();
        idle();
        waitFor("the contact saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // Results go back in order: form to contacts, which lists the new contact, then, after
        // backing out, contacts to detail. The detail's contact row then joins the names with a
        // comma.
        answer(contacts, request, form);
        waitForText(contacts, "孙采购");
        touchBack(contacts);
        answer(detail, listed, contacts);
        waitForText(detail, "陈经理,孙采购");
    }

    /** 添加客户动态 on the detail signs a temporary visit in; the detail then lists it with its note. */
    @Test
    public void temporaryVisitFromDetail() {
        final Activity detail = detail("天河百货");
        // A customer with no visits shows 暂无动态 on its detail.
        assertTrue(visibleTexts(detail).contains("暂无动态"));
        click(detail, R.id.ly_bottom_textView);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        final Activity visit = follow(detail);
        // The visit needs the customer's name shown and the 定位中... placeholder gone, meaning a
        // position has been found, before it is submitted.
        waitFor("a position", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(visit).contains("天河百货") && !visibleTexts(visit).contains("定位中...");
            }
        });
        type(visit, R.id.modular_descript_et, "了解库存");
        click(visit, R.id.modular_visit_commit_btn);
        waitFor("the visit saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visit.isFinishing();
            }
        });
        // After the visit's result reaches the detail, the detail lists the note and drops 暂无动态.
        answer(detail, request, visit);
        waitForText(detail, "了解库存");
        assertFalse(visibleTexts(detail).contains("暂无动态"));
    }

    /** 附近客户 lists the customers within 3 km of the phone's position. */
    @Test
    public void nearbyCustomers() {
        // The summary counts one customer within 3 km of the position set in openCustomers.
        click(list, R.id.ly_near_customer);
        final Activity nearby = follow(list);
        waitFor("the customers near the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(nearby).contains("仅显示3公里内客户共1个客户");
            }
        });
        assertTrue(visibleTexts(nearby).toString(), visibleTexts(nearby).contains("天河百货"));
    }

    /** Turning the phone rebuilds 附近客户 with its pages, which keep their customers. */
    @Test
    public void nearbyCustomersSurviveTurningThePhone() {
        click(list, R.id.ly_near_customer);
        // Built through a controller from the started intent, so recreate can rebuild it as a
        // rotation would. After recreate and idle its pages must still list 天河百货.
        ActivityController<CopyOfNearbyCustomerActivity> nearby = Robolectric.buildActivity(
                CopyOfNearbyCustomerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        waitFor("the customers near the phone", shows(nearby.get(), "天河百货"));
        nearby.recreate();
        idle();
        assertTrue(visibleTexts(nearby.get()).toString(), visibleTexts(nearby.get()).contains("天河百货"));
    }

    /** Another module picks one customer (SHOW_TYPE 2): a tap returns it as customerList. */
    @Test
    public void pickOneReturnsTheTappedCustomer() {
        // SHOW_TYPE 2 opens the list as a picker titled 选择客户.
        Intent pick = new Intent(app(), CustomerMainActivity.class);
        pick.putExtra("SHOW_TYPE", 2);
        CustomerMainActivity picker = start(CustomerMainActivity.class, pick);
        list = picker;
        waitForText(picker, "越秀五金店");
        assertEquals("选择客户", picker.getTitleTextView().getText().toString());
        ListView rows = views(picker.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof CustomersDto && "越秀五金店".equals(((CustomersDto) row).getCusName())) {
                // One tap must finish the picker, and its result must carry customerList holding
                // only that customer.
                rows.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        List<CustomersDto> chosen = (List<CustomersDto>) shadowOf(picker).getResultIntent().getSerializableExtra("customerList");
        assertEquals(1, chosen.size());
        assertEquals("越秀五金店", chosen.get(0).getCusName());
    }

    /** The detail's top row opens the card; edit, rename, submit; the detail shows the new name. */
    @Test
    public void editRenamesCustomer() {
        add("番禺五金");
        waitForText(list, "番禺五金");
        final Activity detail = detail("番禺五金");
        // The detail was started from the list for a result; that request is read here so the list
        // can later be told of the rename.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // The detail's top row opens the card, whose title icon is tapped before the name is
        // changed.
        detail.findViewById(R.id.contact_users_list_item_rl).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        final Activity card = follow(detail);
        ((ImageTitleActivity) card).getRightImageView().performClick();
        idle();
        field(card, "名称").setText("番禺五金总店");
        click(card, R.id.detail_submit_btn);
        waitFor("the edit saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isFinishing();
            }
        });
        // Card to detail, then, after backing out, detail to list, so each screen shows the new
        // name in turn.
        answer(detail, request, card);
        waitForText(detail, "番禺五金总店");
        touchBack(detail);
        answer(list, opened, detail);
        waitForText(list, "番禺五金总店");
    }

    /**
     * A label from the nearby map: 附近 › 地图 › the card's name › detail › 位置 › drag › 确认标注 moves
     * that customer, not the first of the nearby list (which the nearby screen behind sends again).
     */
    @Test
    public void labelFromNearbyMap() {
        // Finds both seeded customers on the server by name, since this test changes their fields
        // directly.
        CustomerFaces.Customer first = null;
        CustomerFaces.Customer tapped = null;
        for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
            if ("越秀五金店".equals(c.name)) {
                first = c;
            } else if ("天河百货".equals(c.name)) {
                tapped = c;
            }
        }
        // 越秀五金店 comes first of the two near the phone
        first.longitude = "113.3320";
        first.latitude = "23.1390";
        first.labelled = true;
        // The finally block restores both shared customers even if an assertion fails.
        try {
            click(list, R.id.ly_near_customer);
            final Activity nearby = follow(list);
            waitForText(nearby, "越秀五金店");
            ListView rows = (ListView) nearby.findViewById(R.id.lv_nearby_list);
            // Taps every row whose name matches the tapped customer; the nearby card's name must
            // then show it rather than the first customer.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (tapped.name.equals(((CustomersDto) rows.getAdapter().getItem(i)).getCusName())) {
                    rows.performItemClick(null, i, i);
                }
            }
            idle();
            assertEquals(tapped.name, text(nearby, R.id.tv_near_customer_name));
            click(nearby, R.id.tv_near_customer_name);
            Activity detail = follow(nearby);
            waitForText(detail, tapped.name);
            detail.findViewById(R.id.customer_location_rl).performClick();
            idle();
            // Counts the server calls so far, so the wait looks only at later calls for one
            // containing 2070900 while the label button is shown.
            final int calls = server.calls().size();
            final Activity map = follow(detail);
            // the nearby screen behind fetches its list again on the map's location
            waitFor("the label button and the nearby list fetched again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View b = map.findViewById(R.id.btn_again);
                    return b != null && b.isShown() && server.calls().subList(calls, server.calls().size()).toString().contains("2070900");
                }
            });
            // Drags the map's first child from (100,100) to (160,60) with one shared timestamp, so
            // that 确认标注 (btn_again) then saves a moved position.
            View surface = ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0);
            long t = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 60, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 60, 0));
            idle();
            click(map, R.id.btn_again);
            waitFor("the label saved", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return map.isFinishing();
                }
            });
            assertEquals("标注成功", toast());
            // The tapped customer must have left its seeded 113.3300 while the first keeps
            // 113.3320, so the label went to the tapped one.
            assertNotEquals("113.3300", tapped.longitude);
            assertEquals("113.3320", first.longitude);
        } finally {
            // the other tests count the customers near the phone: put both back
            tapped.longitude = "113.3300";
            tapped.latitude = "23.1380";
            tapped.address = "广东省广州市天河区天河路200号";
            first.labelled = false;
            first.longitude = null;
            first.latitude = null;
        }
    }

    /** Ticks the group row named name (tree or recent list). */
    private void tickGroup(Activity screen, String name) {
        // Unlike field, the name must match exactly; the row's checkbox in the label's parent is
        // tapped, and the test fails listing visible texts when no row matches.
        for (TextView t : views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (t.getId() == R.id.city_item_name_tv && name.equals(t.getText().toString())) {
                ((View) t.getParent()).findViewById(R.id.ly_cb_checked).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no group " + name + " in " + visibleTexts(screen));
    }

    /** The form's group opens the tree; a pick fills the row and is offered again under 最近. */
    @Test
    public void groupPickedFromTreeThenRecent() {
        list.getRightImageView().performClick();
        Activity form = follow(list);
        // The group row opens the tree, and ticking 深圳 there must fill the row once the groups
        // screen answers the form.
        field(form, "分组").performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity groups = follow(form);
        waitForText(groups, "深圳");
        tickGroup(groups, "深圳");
        answer(form, request, groups);
        assertEquals("深圳", field(form, "分组").getText().toString());

        // Second round: ry_nearCity opens the recent list, where 深圳 must now be offered. Results
        // pass back from recent to groups and then from groups to the form.
        field(form, "分组").performClick();
        request = shadowOf(form).getNextStartedActivityForResult();
        groups = follow(form);
        groups.findViewById(R.id.ry_nearCity).performClick();
        ShadowActivity.IntentForResult recentRequest = shadowOf(groups).getNextStartedActivityForResult();
        Activity recent = follow(groups);
        tickGroup(recent, "深圳");
        answer(groups, recentRequest, recent);
        answer(form, request, groups);
        assertEquals("深圳", field(form, "分组").getText().toString());
    }
}
