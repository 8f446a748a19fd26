package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.Before;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.Call;
import standin.Store;
import standin.parts.LeaveCostFaces;

/** What the leave, cost, travel and old-screen tests share on top of AppTest. */
public abstract class LeaveCostTest extends AppTest {

    /** A fresh process: the photo picker's pictures of earlier tests are gone. */
    @Before
    public void freshPictures() {
        // These picker lists are static, so they keep pictures from earlier tests unless cleared
        // first.
        PhotoBimp.drr.clear();
        PhotoBimp.bmp.clear();
        PhotoBimp.pictures.clear();
        PhotoBimp.picturesDel.clear();
    }

    protected LeaveCostFaces faces() {
        return server.faces(LeaveCostFaces.class);
    }

    /** Logs in as another user in the same test: what the earlier screens started is dropped first. */
    @Override
    protected Activity login(String mobile) {
        // Drains the started-activity queue. The loop body is empty on purpose.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // started by the previous user's screens
        }
        return super.login(mobile);
    }

    /** Answers the screen the activity started last for a result, as that screen would. */
    protected void answer(Activity activity, Intent data) {
        // Takes the next started-for-result intent, so the result is matched to the request the
        // activity made.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    /** The contact picker's answer: the chosen people. */
    protected static Intent contacts(Store.User... users) {
        List<ContactUserDto> list = new ArrayList<ContactUserDto>();
        for (Store.User u : users) {
            ContactUserDto c = new ContactUserDto();
            // Store ids are strings, but the picker's id is an int. A non-numeric id throws
            // NumberFormatException.
            c.id = Integer.parseInt(u.id);
            c.userRealName = u.realName;
            list.add(c);
        }
        // The cast picks putExtra(String, Serializable), as the picker sends the list.
        return new Intent().putExtra("finalContactUserList", (Serializable) list);
    }

    /** Hands the result of a screen that finished to the screen that started it. */
    protected void back(Activity from, Activity to) {
        // The screen must already be finishing. Its own intent is passed with its result so the
        // starting screen matches the request.
        assertTrue(from.getClass().getSimpleName() + " is open", from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Opens the list's filter screen with its icon, lets choose pick, presses 确定 and hands the filter back to the list. */
    protected void filter(Activity list, View icon, Consumer<Activity> choose) {
        icon.performClick();
        Activity filter = follow(list);
        choose.accept(filter);
        click(filter, R.id.btn_sure);
        back(filter, list);
    }

    /**
     * The list loads of the 我审批的 tab (typeParam other than 0, the 我发起的 tab's) sent to path
     * after the call before; at least one.
     */
    protected List<Call> approverLoadsAfter(Call before, String path, String typeParam) {
        List<Call> loads = new ArrayList<Call>();
        for (Call c : server.callsAfter(before, path)) {
            // "0" is the 我发起的 tab. A load without the param also counts as 我审批的.
            if (!"0".equals(c.param(typeParam))) {
                loads.add(c);
            }
        }
        assertTrue("no load of the 我审批的 list", !loads.isEmpty());
        return loads;
    }

    /**
     * On the 我审批的 tab of list: the decided request shows only after 显示已完成, and 隐藏已完成
     * takes it off again; the pending one shows throughout.
     */
    protected void decidedShownOnRequest(Activity list, String pending, String decided) {
        waitShown(list, pending);
        assertFalse(visible(list, decided));
        assertEquals("显示已完成", text(list, R.id.btn_bottom));
        click(list, R.id.btn_bottom);
        waitFor("the decided request", () -> visible(list, decided) && visible(list, pending));
        assertEquals("隐藏已完成", text(list, R.id.btn_bottom));
        click(list, R.id.btn_bottom);
        waitFor("the decided request hidden", () -> !visible(list, decided) && visible(list, pending));
    }

    /** A request of owner that approver has passed (for tests). */
    protected void passed(String kind, Store.User owner, Store.User approver, String... fields) {
        LeaveCostFaces.Request r = faces().add(kind, owner, approver, fields);
        r.state = "1";
        r.log.get(0).state = "1";
    }

    protected Store.User user(String mobile) {
        return store().userByMobile(mobile);
    }

    /** A picked entry of SelectedListActivity (types). */
    protected static Intent picked(String id, String name) {
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = id;
        type.name = name;
        return new Intent().putExtra("customerLevel", type);
    }

    /**
     * The form is saved, the network goes before its files: the upload service hands them back to
     * the cache, so the list shows the record as a draft with its resend icon.
     */
    protected void filesFailOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, both services run offline. The network is restored so later
        // steps go online.
        shadowOf(cm).setActiveNetworkInfo(null);
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /**
     * Presses the resend icon of the draft row showing text, runs the upload it starts to the end
     * and waits for the list to show the record as sent: neither the resend icon nor 发送中.
     */
    protected void resend(Activity records, String text) throws Exception {
        waitFor("the draft's resend icon", () -> rowShows(records, text, R.id.iv_xuchuan));
        row(records, text).findViewById(R.id.iv_xuchuan).performClick();
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        // The record is sent once its row is still there and shows neither the resend icon nor 发送中
        // (tv_sign).
        waitFor("the row no longer a draft", () -> find(records.getWindow().getDecorView(), text, false) != null
                && !rowShows(records, text, R.id.iv_xuchuan) && !rowShows(records, text, R.id.tv_sign));
    }

    /** Forgets the services started so far (the app went before they ran). */
    protected void dropServices() {
        // Drains the started-service queue so they never run. The body is empty on purpose.
        while (shadowOf(app()).getNextStartedService() != null) {
            // not run
        }
    }

    /** Whether the row showing text is on screen with the view id shown. */
    protected boolean rowShows(Activity records, String text, int id) {
        return find(records.getWindow().getDecorView(), text, false) != null && row(records, text).findViewById(id).isShown();
    }

    /** Waits until the screen shows text. */
    protected void waitShown(Activity a, String text) {
        try {
            waitFor(text, () -> visible(a, text));
        } catch (AssertionError e) {
            // The failure message lists every text on the screen.
            throw new AssertionError(e.getMessage() + " in " + screenTexts(a), e);
        }
    }

    /** Whether the screen shows text, the rows of its lists below the fold included. */
    protected static boolean visible(Activity a, String text) {
        return screenTexts(a).contains(text);
    }

    protected static List<String> screenTexts(Activity a) {
        List<String> out = visibleTexts(a);
        for (ListView l : lists(a.getWindow().getDecorView(), new ArrayList<ListView>())) {
            // A list without an adapter is skipped. Negative view types
            // (Adapter.IGNORE_ITEM_VIEW_TYPE) are skipped too.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                if (l.getAdapter().getItemViewType(i) >= 0) {
                    // Each row is built fresh with no convertView, so rows below the fold count.
                    out.addAll(texts(l.getAdapter().getView(i, null, l)));
                }
            }
        }
        return out;
    }

    private static List<ListView> lists(View v, List<ListView> out) {
        // Hidden subtrees are not searched.
        if (v.isShown() && v instanceof ListView) {
            out.add((ListView) v);
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Invisible and gone views are skipped with all their children. Texts are trimmed.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
