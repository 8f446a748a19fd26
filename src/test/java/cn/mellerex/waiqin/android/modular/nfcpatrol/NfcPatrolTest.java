/*
 * Tests the NFC patrol module, whose lines of patrol points come from the server's
 * NoticeTaskFaces. The tests cover punches made with a tag, refusals for a colleague's or a past
 * line, a late reply after the screen is left, the follower filter, the history tab's week
 * calendar and the guide screen's NFC and network prompts. lineOf adds dated lines to the server.
 * punch turns a hex card id into a mock tag and walks it from the manifest-routed chooser to
 * NFCActivity. Each test then checks the server's point records or the texts, toasts and dialogs
 * on screen.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.activity.NFCConditionSelectedActivity;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingInventoryDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.fragment.NFCPastRecordsFragment;
import cn.mellerex.waiqin.android.modular.nfcpatrol.fragment.NFCPatrolLineFragment;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class NfcPatrolTest extends AppTest {

    @Test
    public void todaysLineShowsItsPointsAndATagPunchesItsPoint() {
        // The first seeded line and its first point; after the punch the point's finishUserId must
        // be "102".
        NoticeTaskFaces.PatrolLine line = server.faces(NoticeTaskFaces.class).lines.get(0);
        NoticeTaskFaces.PatrolPoint point = line.points.get(0);
        login(Store.SALES_MOBILE);
        Activity lines = openModule("cn.mellerex.modular.nfcpatrol");
        // Opens the patrol module, waits for today's line, taps it and follows to its detail,
        // which must list the point.
        waitFor("today's line", shows(lines, line.name));
        tapRow(lines, line.name);
        Activity detail = follow(lines);
        waitFor("the line's points", shows(detail, point.name));

        punch(point.nfcCardId);
        // The server records the punch by filling the point's finishDate, which starts out empty.
        waitFor("the point punched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !point.finishDate.isEmpty();
            }
        });
        assertEquals("102", point.finishUserId);

        // a tag of a colleague's line
        punch(server.faces(NoticeTaskFaces.class).lines.get(1).points.get(0).nfcCardId);
        waitFor("the refusal", () -> "当前任务无此考勤点".equals(toast()));
    }

    @Test
    public void aTagOfLastWeeksLineIsRefused() {
        // A line for user "105" dated seven days before the phone's today, with one new point
        // whose card is punched today.
        NoticeTaskFaces.PatrolLine past = lineOf(-7, "54", "白云片区巡查线", "105");
        NoticeTaskFaces.PatrolPoint point = new NoticeTaskFaces.PatrolPoint(store().nextId(), "白云仓库大门",
                "04A1B2C3D4E5F9", "广东省广州市白云区机场路300号");
        past.points.add(point);
        // line check-in only (AttendanceTest opens NFC attendance to 105 too): the chooser leads on to the patrol punch
        store().userByMobile(Store.TECH_MOBILE).settings.remove("nfcCardFlag");
        login(Store.TECH_MOBILE);

        punch(point.nfcCardId);
        waitFor("the refusal", () -> "当前时间未存在巡更任务".equals(toast()));
        // The refusal must leave the past point unfinished.
        assertTrue(point.finishDate.isEmpty());
    }

    @Test
    public void leavingBeforeTodaysLinesArriveIsQuiet() {
        login(Store.SALES_MOBILE);
        Fragment today = null;
        // The store's lock is held while the module opens and is left, so its reply reaches the
        // fragment only afterwards.
        synchronized (store()) {
            // the stand-in answers once the screen is gone
            FragmentActivity lines = (FragmentActivity) openModule("cn.mellerex.modular.nfcpatrol");
            // Keeps the last NFCPatrolLineFragment among the activity's fragments; it stays null
            // if there is none.
            for (Fragment f : lines.getSupportFragmentManager().getFragments()) {
                today = f instanceof NFCPatrolLineFragment ? f : today;
            }
            leave(lines);
        }
        final Fragment t = today;
        // Waits until the fragment's sign field, read reflectively, is back to 0, showing the late
        // reply was handled.
        waitFor("the reply handled", () -> (Integer) ReflectionHelpers.getField(t, "sign") == 0);
    }

    @Test
    public void filterKeepsTheFollowersPicked() {
        login(Store.MANAGER_MOBILE);
        headOfDepartment();
        Activity filter = start(NFCConditionSelectedActivity.class, new Intent(app(), NFCConditionSelectedActivity.class));
        // Clicks the follower field until it asks for a result; that request must go to the
        // contacts module's action.
        ShadowActivity.IntentForResult asked = clickUntilAsked(filter, R.id.tv_content_follow);
        assertEquals("cn.mellerex.modularcontact", asked.intent.getAction());
        // Builds the contacts answer as ContactUserDto entries carrying each chosen user's numeric
        // id and real name, in pick order.
        ArrayList<ContactUserDto> picked = new ArrayList<ContactUserDto>();
        for (String mobile : new String[] {Store.SALES_MOBILE, Store.TECH_MOBILE}) {
            ContactUserDto c = new ContactUserDto();
            c.id = Integer.parseInt(store().userByMobile(mobile).id);
            c.userRealName = store().userByMobile(mobile).realName;
            picked.add(c);
        }
        // Delivers the picked list as "finalContactUserList". The field must then show the names
        // joined by a comma in pick order.
        shadowOf(filter).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", picked));
        idle();
        assertEquals("李娜,陈静", text(filter, R.id.tv_content_follow));
        click(filter, R.id.btn_sure);
        // btn_sure returns a VisitingInventoryDto as "visitRecord" whose visitorId joins the
        // picked ids, for example "102,105".
        VisitingInventoryDto chosen = (VisitingInventoryDto) shadowOf(filter).getResultIntent().getSerializableExtra("visitRecord");
        assertEquals("102,105", chosen.visitorId);
    }

    /** Adds a line of the user's, the whole of the day days from the phone's today. */
    private NoticeTaskFaces.PatrolLine lineOf(int days, String routId, String name, String userId) {
        // days counts from the phone's today (negative for the past). The line spans that whole
        // date, from 00:00 to 23:59 in yyyy-MM-dd form, and is appended to the server's lines.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        NoticeTaskFaces.PatrolLine line = new NoticeTaskFaces.PatrolLine(store().nextId(), routId, name, userId,
                date + " 00:00", date + " 23:59");
        server.faces(NoticeTaskFaces.class).lines.add(line);
        return line;
    }

    /** Hands a tag to the app's NFC screen as Android does: the chooser leads on to the punch screen. */
    private void punch(String card) {
        // Two hex digits make one byte; for example "04A1" gives {0x04, (byte) 0xA1}, where 161
        // wraps to −95. An odd trailing digit is dropped because the length is halved.
        byte[] id = new byte[card.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(card.substring(2 * i, 2 * i + 2), 16);
        }
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        // the screen the manifest routes a card to
        ActivityInfo routed = app().getPackageManager().resolveActivity(discovered, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        discovered.setClassName(routed.packageName, routed.name);
        // Loads the routed class by name and runs only onCreate first, so a chooser that finishes
        // there can be caught before start and resume.
        ActivityController<? extends Activity> chooser = Robolectric.buildActivity(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), routed.name).asSubclass(Activity.class), discovered).create();
        // Android never resumes a screen that finished in onCreate
        assertFalse("the chooser closed: " + toast(), chooser.get().isFinishing());
        chooser.start().resume();
        // The activity the chooser starts must be NFCActivity.
        assertEquals(NFCActivity.class, follow(chooser.get()).getClass());
    }

    @Test
    public void historyTabListsTheLinesOfThePickedDay() {
        // the calendar starts on the phone's day, not always the stand-in's (China's), whose line is seeded
        NoticeTaskFaces.PatrolLine today = lineOf(0, "55", "越秀片区巡查线", "102");
        lineOf(-7, "53", "海珠片区巡查线", "102");
        login(Store.SALES_MOBILE);
        FragmentActivity lines = (FragmentActivity) openModule("cn.mellerex.modular.nfcpatrol");
        // The "按线路拜访" view opens a popup whose "历史拜访线路" entry switches to the history tab. The
        // NFCPastRecordsFragment is then found among the fragments.
        find(lines.getWindow().getDecorView(), "按线路拜访", false).performClick();
        clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "历史拜访线路");
        Fragment history = null;
        for (Fragment f : lines.getSupportFragmentManager().getFragments()) {
            history = f instanceof NFCPastRecordsFragment ? f : history;
        }
        View page = history.getView();
        waitFor("today's line", () -> find(page, today.name, false) != null);
        // a swipe to the right: the week before
        View calendar = page.findViewById(R.id.shs_calendar);
        // A 100 ms drag from 10% to 90% of the calendar's width at y = 10, sent as DOWN then UP.
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, calendar.getWidth() * 0.1f, 10, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, calendar.getWidth() * 0.9f, 10, 0));
        waitFor("the line of a week ago", () -> find(page, "海珠片区巡查线", false) != null);
        // After the swipe only the earlier week's line is listed; today's line is gone.
        assertNull(find(page, today.name, false));
    }

    @Test
    public void guideAsksForNfcThenWatchesTheNetwork() {
        // NFC hardware is reported but the adapter is disabled, so the guide must show its prompt
        // dialog. The dialog's "设置" button must open the NFC settings screen.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        shadowOf(nfc).setEnabled(false);
        NoticeTaskFaces.PatrolLine line = server.faces(NoticeTaskFaces.class).lines.get(0);
        login(Store.SALES_MOBILE);
        Activity lines = openModule("cn.mellerex.modular.nfcpatrol");
        waitFor("today's line", shows(lines, line.name));
        tapRow(lines, line.name);
        Activity detail = follow(lines);
        waitFor("the line's points", shows(detail, line.points.get(1).name));
        tapRow(detail, line.points.get(1).name);
        Activity guide = follow(detail);
        waitFor("the NFC prompt", shows(guide, "请在设置中打开NFC功能"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        withText(prompt.getWindow().getDecorView(), "设置").performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        shadowOf(nfc).setEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back after the null network has
        // triggered the tip.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor("the network tip", shows(guide, "当前网络不可用，请检查你的网络设置"));
        shadowOf(cm).setActiveNetworkInfo(online);
        final Activity g = guide;
        // With the network restored, tv_err_tips must become hidden again.
        waitFor("no tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(g, R.id.tv_err_tips);
            }
        });
    }
}
