/*
 * Tests the navigation shell after login: which screens its three tabs host, the services it
 * starts, the attendance reminder chain from fetched times through alarm to notification, the
 * version check, the side drawer, and logout with back-press exit. Services are seen as start
 * requests queued on the application's shadow, drained by startedServices, and some are then built
 * and run by hand. The @After method puts back the server's version values that one test raises.
 * settle is shared with OtherScreensTest.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.libupdater.main.CheckVersionIntentService;
import cn.mellerex.waiqin.android.workassistcommon.dto.TimeCache;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedFileService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedLocationService;
import cn.mellerex.waiqin.android.workassistcommon.service.ProductService;
import cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService;
import cn.mellerex.waiqin.android.workassistcommon.utils.BootBroadcastReceiver;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchHomeActivity;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchMenuActivity;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchNavigationActivity;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.AboutUsActivity;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.IntroduceActivity;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.WorkbenchFaces;

/** The workbench shell: tabs, start-up work, attendance reminders, drawer, logout. */
public class WorkbenchTest extends AppTest {

    @After
    public void noUpdateAgain() {
        // Runs after each test, so a raised version code cannot make later logins get an upgrade
        // offer.
        server.faces(WorkbenchFaces.class).versionCode = "1";
        server.faces(WorkbenchFaces.class).isUpgrade = "0";
    }

    /** The services the app asked to start since the last call, by class name (action in brackets). */
    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent i;
        // Each call drains the queue, so a later call sees only services started after it.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            // The package is cut off the class name and any action is added in brackets, for
            // example CheckVersionIntentService[cn.mellerex.upgradeReceiver].
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (i.getAction() == null ? "" : "[" + i.getAction() + "]"));
        }
        return names;
    }

    /** Runs an IntentService as Android would, on this thread. */
    private Service runIntentService(Class<? extends Service> type, Intent intent) throws Exception {
        Service service = Robolectric.buildService(type, intent).create().get();
        // onHandleIntent is protected, so it is invoked by reflection on this thread rather than
        // on the service's worker; getDeclaredMethod needs the given class itself to declare it.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        idle();
        return service;
    }

    @Test
    public void shellHostsHomeMenuAndContactsAndStartsItsWork() throws Exception {
        Activity shell = login(Store.SALES_MOBILE);
        assertTrue(shell instanceof WorkbenchNavigationActivity);
        Activity home = HomeTest.tab(shell, 0);
        assertTrue(home instanceof WorkbenchHomeActivity);
        assertTrue(home.getIntent().getBooleanExtra("isShowTask", false));
        // The home gets the shell object itself as a serializable extra, so identity, not
        // equality, is checked.
        assertTrue(home.getIntent().getSerializableExtra("workbenchNavigationActivity") == shell);
        assertTrue(HomeTest.tab(shell, 1) instanceof WorkbenchMenuActivity);
        Intent contacts = HomeTest.tab(shell, 2).getIntent();
        assertEquals("cn.mellerex.modularcontact", contacts.getAction());
        assertEquals(0, contacts.getIntExtra("listType", -1));

        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains("FailedFileService") && services.contains("FailedLocationService")
                && services.contains("ContactService") && services.contains("CheckVersionIntentService[cn.mellerex.upgradeReceiver]"));
        // the product catalogue is fetched when the phone has none yet
        boolean noCatalogue = new cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl()
                .getProductSortDtos(app(), 0, 0, "contact_find_children_users_by_parents_id").isEmpty();
        // ProductService must be started exactly when the phone has no product catalogue, in
        // either direction.
        assertEquals(services.toString(), noCatalogue, services.contains("ProductService"));
        final WorkbenchFaces faces = server.faces(WorkbenchFaces.class);
        // The week's attendance times (call 6012800) and the device token for user 102 are both
        // sent after login, so the test waits for both.
        waitFor("the week's attendance times and the device token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCall("6012800") != null && faces.deviceTokens.containsKey("102");
            }
        });
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The attendance times are asked for starting today.
        assertEquals(today, server.lastCall("6012800").param("start_date"));
        assertEquals("deviceToken", server.lastCall("0010301").param("operType"));
    }

    @Test
    public void attendanceTimesOfTheWeekSetTheReminderAlarm() throws Exception {
        // Reminders are switched on before login so the shell starts SetAlarmService once the
        // times arrive.
        LoginInfo.setValue(app(), LoginInfo.ISATTREMIND, "true");
        login(Store.SALES2_MOBILE);
        waitFor("the reminder service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return startedServices().contains("SetAlarmService");
            }
        });
        List<TimeCache> times = JsonUtils.getListFromJson(LoginInfo.getAttendanceTime(app()), new TypeToken<List<TimeCache>>() {
        }.getType());
        assertTrue(times.size() >= 2);
        TimeCache first = times.get(0);
        // The first stored time is either a 09:00 start of type 1 or an 18:00 end of type 2.
        assertTrue(first.attTime.equals("09:00") && first.timeType == 1 || first.attTime.equals("18:00") && first.timeType == 2);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        // Both strings are zero-padded yyyy-MM-dd HH:mm, so string order is time order and the
        // first time lies in the future.
        assertTrue(now.compareTo(first.calendarDate + " " + first.attTime) < 0);

        // Creating the service schedules an alarm for the first stored time, which the assertion
        // below checks to the minute.
        Robolectric.buildService(SetAlarmService.class).create();
        final AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        waitFor("the alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        assertEquals(first.calendarDate + " " + first.attTime, new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs())));

        // Delivering the service's action to BootBroadcastReceiver plays the alarm going off: it
        // posts notification 1 with the reminder title and drops the time that fired.
        new BootBroadcastReceiver().onReceive(app(), new Intent("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("考勤提醒", shadowOf(notifications).getNotification(1).extras.getString("android.title"));
        List<TimeCache> left = JsonUtils.getListFromJson(LoginInfo.getAttendanceTime(app()), new TypeToken<List<TimeCache>>() {
        }.getType());
        assertEquals(times.size() - 1, left.size());
    }

    @Test
    public void lastReminderOfTheWeekLeavesNoAlarm() throws Exception {
        LoginInfo.setValue(app(), LoginInfo.ISATTREMIND, "true");
        // The raw "attendance_time" key holds the stored times, here a single future entry.
        LoginInfo.setValue(app(), "attendance_time", "[{\"calendarDate\":\"2030-01-07\",\"attTime\":\"09:00\",\"timeType\":1}]");
        // the reminder of the one time left goes off: it is dropped and the service started again
        new BootBroadcastReceiver().onReceive(app(), new Intent("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action"));
        Intent again = shadowOf(app()).getNextStartedService();
        assertEquals(SetAlarmService.class.getName(), again.getComponent().getClassName());
        // The restarted service is created and must stop itself with no time left to schedule.
        final Service service = Robolectric.buildService(SetAlarmService.class, again).create().get();
        waitFor("the reminder service done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void versionCheckAtStartOffersTheNewerVersionAndLaterKeepsTheShell() throws Exception {
        // A version code of 2 on the server is newer than the app's, so the start-up check offers
        // an update.
        server.faces(WorkbenchFaces.class).versionCode = "2";
        Activity shell = login(Store.SALES2_MOBILE);
        Intent check = null;
        Intent i;
        // Of all the queued starts, the last CheckVersionIntentService intent is kept.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (CheckVersionIntentService.class.getName().equals(i.getComponent().getClassName())) {
                check = i;
            }
        }
        runIntentService(CheckVersionIntentService.class, check).onDestroy();
        assertEquals(WorkbenchFaces.SOFT_ID, server.lastCall("/LecManager/brewMobile/fetchVersionInfo").param("softID"));
        waitFor("the change log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdaterTest.shownDialog("版本更新说明") != null;
            }
        });
        Dialog dialog = UpdaterTest.shownDialog("版本更新说明");
        // In this dialog the positive button is the "later" choice; pressing it closes the dialog,
        // starts no forced download and keeps the shell open.
        assertEquals("下次再说", ((Button) dialog.findViewById(R.id.positiveButton)).getText().toString());
        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(startedServices().toString().contains("CompulsoryDownService"));
        assertFalse(shell.isFinishing());
    }

    @Test
    public void drawerOpensFromHomeWithTheUserAndLeadsToTheCardAndAboutUs() throws Exception {
        final Activity shell = login(Store.MANAGER_MOBILE);
        Intent sync = null;
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (ContactService.class.getName().equals(i.getComponent().getClassName())) {
                sync = i;
            }
        }
        // The contact sync is run by hand so the user's record exists for the drawer to show.
        Robolectric.buildService(ContactService.class, sync).create().startCommand(0, 1);
        Activity home = HomeTest.tab(shell, 0);
        final DrawerLayout drawer = (DrawerLayout) shell.findViewById(R.id.drawer);
        final View navigation = shell.findViewById(R.id.novigation);
        assertFalse(drawer.isDrawerOpen(navigation));
        click(home, R.id.toggle_btn);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        // The department appears only after the drawer loads the user's record, so it is polled;
        // the name is then checked at once.
        waitFor("the user's department", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "销售部".equals(text(shell, R.id.tv_orgName_settingMenu));
            }
        });
        assertEquals("张伟", text(shell, R.id.tv_name_settingMenu));

        click(shell, R.id.img_head);
        Intent card = shadowOf(shell).getNextStartedActivity();
        // Tapping the head picture opens the user's contact card, carrying the user as
        // contactUserDto.
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        assertNotNull(card.getSerializableExtra("contactUserDto"));
        click(shell, R.id.tv_mAboutUs);
        assertTrue(follow(shell) instanceof AboutUsActivity);
    }

    /** Opens the drawer with the home's toggle, as the user does. */
    private void openDrawer(Activity shell) {
        click(HomeTest.tab(shell, 0), R.id.toggle_btn);
        settle((DrawerLayout) shell.findViewById(R.id.drawer));
    }

    /** Lets the drawer's slide run to its end (frames of 50 ms). */
    static void settle(DrawerLayout drawer) {
        // Forty frames of 50 ms advance the clock by 2 s, and computeScroll after each frame lets
        // the drawer's slide move on.
        for (int n = 0; n < 40; n++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void introductionFromTheDrawerIsMarkedSeen() {
        Activity shell = login(Store.SALES_MOBILE);
        // isNew is set true first, so the check below shows it was cleared.
        new SharePreferenceUtils(app(), "isFirst").saveSharedPreferences("isNew", true);
        openDrawer(shell);
        click(shell, R.id.tv_mIntroduce);
        Activity intro = follow(shell);
        assertTrue(intro instanceof IntroduceActivity);
        // Opened from the drawer, the introduction gets where 2 and shows four pages.
        assertEquals(2, intro.getIntent().getIntExtra("where", 0));
        assertEquals(4, ((android.support.v4.view.ViewPager) intro.findViewById(R.id.introduce_viewpager)).getAdapter().getCount());
        click(intro, R.id.button_introduce);
        assertTrue(intro.isFinishing());
        // Its button clears isNew and starts no other screen.
        assertFalse(new SharePreferenceUtils(app(), "isFirst").loadBooleanSharedPreference("isNew"));
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void logoutAsksThenClosesAndBackTwiceLeaves() {
        Activity shell = login(Store.SALES_MOBILE);
        // Discards the services login started, so the stop checked below comes from logout alone.
        startedServices();
        openDrawer(shell);
        click(shell, R.id.tv_exit);
        Dialog dialog = UpdaterTest.shownDialog("您确定退出当前账号？");
        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        idle();
        // In the logout dialog the positive button cancels, so the shell stays; the negative one
        // confirms and closes it.
        assertFalse(shell.isFinishing());
        click(shell, R.id.tv_exit);
        ((Button) UpdaterTest.shownDialog("您确定退出当前账号？").findViewById(R.id.negativeButton)).performClick();
        idle();
        assertTrue(shell.isFinishing());
        // Logging out stops FailedLocationService.
        assertEquals(FailedLocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        Activity again = login(Store.SALES_MOBILE);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The first back press only shows a toast; a second press soon after finishes the shell.
        assertEquals("再按一次返回键退出程序", toast());
        assertFalse(again.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(again.isFinishing());
    }
}
