/*
 * Exercises the enterprise menu screen as the salesperson: the modules it lists, the action each
 * one starts, and the refusals. It also checks when a login fetches the menu list, a
 * pull-to-refresh that drops entries of mobileType 2, and the download and install offer for a
 * module served as its own APK. Entries a test adds to the server menu are recorded in added and
 * removed after each test. Rows are found by binding every adapter item afresh and matching the
 * module's name text.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.activity.AttendanceActivity;
import cn.mellerex.common.library.contact.activity.ContactActivity;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.libmodularupdater.main.CheckVersionIntentService;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.WorkbenchFaces;

/** The enterprise menu (企业菜单): list, refresh, opening a module, a module of its own APK. */
public class MenuTest extends AppTest {

    /**
     * The ids of the menu entries added by the current test, removed from the server menu in
     * takeOutAddedEntries.
     */
    private final List<String> added = new ArrayList<String>();
    /**
     * The latest menu screen opened, so waits in anonymous classes can read it without a local
     * variable.
     */
    private Activity menuScreen;

    @After
    public void takeOutAddedEntries() {
        for (String id : added) {
            server.menu().remove(id);
        }
    }

    /**
     * Records the id first so the entry is removed even if the test fails; the group's label is 测试
     * followed by the group id, and every added entry uses the menu_notice icon.
     */
    private standin.Menu.Entry addEntry(String group, String id, String name, String url) {
        added.add(id);
        return server.menu().add(group, "测试" + group, id, name, "menu_notice", url);
    }

    private WorkbenchMenuActivity openMenu() {
        login(Store.SALES_MOBILE);
        WorkbenchMenuActivity menu = start(WorkbenchMenuActivity.class, new Intent(app(), WorkbenchMenuActivity.class));
        menuScreen = menu;
        return menu;
    }

    /** The row of module name in the menu list (bound by the adapter, as the list shows it). */
    static View moduleRow(Activity menu, String name) {
        // Each item is bound anew with getView and no recycled view, so the search covers every
        // group, not only the rows on screen; items without ly_small_module are skipped.
        XListView list = (XListView) menu.findViewById(R.id.xlistview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View group = adapter.getView(i, null, list);
            if (group == null || group.findViewById(R.id.ly_small_module) == null) {
                continue;
            }
            ViewGroup modules = (ViewGroup) group.findViewById(R.id.ly_small_module);
            for (int j = 0; j < modules.getChildCount(); j++) {
                View row = modules.getChildAt(j);
                if (name.equals(((TextView) row.findViewById(R.id.tv_small_module)).getText().toString())) {
                    return row;
                }
            }
        }
        // Null means no module of that name is listed; several tests assert this.
        return null;
    }

    /** What the list does when pulled down far enough. */
    private void pullToRefresh(Activity menu) throws Exception {
        // startRefresh is private on XListView, so it is reached through reflection.
        Method refresh = XListView.class.getDeclaredMethod("startRefresh");
        refresh.setAccessible(true);
        refresh.invoke(menu.findViewById(R.id.xlistview));
    }

    @Test
    public void menuListsTheServedModulesAndOpensOneByItsAction() {
        // An entry with an empty url, which the test expects to answer with the 此功能未开发 toast
        // instead of starting a screen.
        addEntry("90", "9091", "待开发", "");
        WorkbenchMenuActivity menu = openMenu();
        assertEquals("企业菜单", ((TextView) menu.findViewById(R.id.common_title_textview)).getText().toString());
        moduleRow(menu, "考勤打卡").performClick();
        idle();
        Intent open = shadowOf(menu).peekNextStartedActivity();
        assertEquals("cn.mellerex.attendance", open.getAction());
        assertTrue(follow(menu) instanceof AttendanceActivity);

        moduleRow(menu, "待开发").performClick();
        idle();
        assertEquals("此功能未开发，请稍候", toast());
    }

    @Test
    public void contactsEntryOpensTheContactGroups() {
        WorkbenchMenuActivity menu = openMenu();
        moduleRow(menu, "通讯录").performClick();
        idle();
        Intent open = shadowOf(menu).peekNextStartedActivity();
        assertEquals("cn.mellerex.modularcontact", open.getAction());
        // The contacts entry passes listType 5; 0 is read back when the extra is missing.
        assertEquals(5, open.getIntExtra("listType", 0));
        assertTrue(follow(menu) instanceof ContactActivity);
    }

    @Test
    public void contactsEntryIsRefusedWithoutTheIntercomFlag() {
        // With isPttFlag at 0, the entry shows a toast and starts nothing; the flag is removed
        // afterwards.
        store().userByMobile(Store.SALES_MOBILE).settings.put("isPttFlag", "0");
        try {
            WorkbenchMenuActivity menu = openMenu();
            moduleRow(menu, "通讯录").performClick();
            idle();
            assertEquals("您的企业没有开通外勤对讲权限", toast());
            assertNull(shadowOf(menu).peekNextStartedActivity());
        } finally {
            store().userByMobile(Store.SALES_MOBILE).settings.remove("isPttFlag");
        }
    }

    /** A login fetches the menu only when its version changed since the menu was cached. */
    @Test
    public void loginFetchesTheMenuOnlyWhenItsVersionChanged() {
        login(Store.SALES_MOBILE);
        // Earlier calls are forgotten so the next check sees only what the second login asked for.
        server.forgetCalls();
        login(Store.SALES_MOBILE);
        assertNull(server.lastCall("/LecManager/clientModule/list"));
        // Adding an entry is expected to change the menu's version, so the next login fetches the
        // list and caches the new entry.
        addEntry("91", "9103", "缓存模块", "cn.mellerex.menucache");
        login(Store.SALES_MOBILE);
        assertNotNull(server.lastCall("/LecManager/clientModule/list"));
        assertNotNull(menuEntry("cn.mellerex.menucache"));
    }

    @Test
    public void refreshTakesTheNewMenuAndLeavesOutModulesNotForPhones() throws Exception {
        WorkbenchMenuActivity menu = openMenu();
        assertNull(moduleRow(menu, "巡检平板"));
        addEntry("91", "9101", "新模块", "cn.mellerex.modularbulletin");
        // Entries marked mobileType 2 are served, but the refreshed menu must cache and show
        // neither of them.
        addEntry("91", "9102", "巡检平板", "cn.mellerex.pad").mobileType("2");
        addEntry("92", "9201", "平板统计", "cn.mellerex.padcount").mobileType("2");
        pullToRefresh(menu);
        waitFor("the menu from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return moduleRow(menuScreen, "新模块") != null;
            }
        });
        assertNotNull(server.lastCall("/LecManager/clientModule/list"));
        assertNull(menuEntry("cn.mellerex.pad"));
        assertNull(menuEntry("cn.mellerex.padcount"));
        assertNull(moduleRow(menu, "巡检平板"));
        // The refresh also broadcasts an intent whose text contains updateMenu.
        assertTrue(shadowOf(app()).getBroadcastIntents().toString().contains("updateMenu"));
    }

    @Test
    public void moduleOfItsOwnApkIsOfferedForDownloadWhenNotInstalled() throws Exception {
        WorkbenchFaces faces = server.faces(WorkbenchFaces.class);
        byte[] apk = new byte[] {'P', 'K', 3, 4, 1, 2, 3};
        faces.apks.put("ModularWater.apk", apk);
        addEntry("93", "9301", "水务抄表", "cn.mellerex.modularwaterreading")
                .separateApk(faces.apkUrl("ModularWater.apk"), "3", "cn.mellerex.modularwaterreading");
        WorkbenchMenuActivity menu = openMenu();
        // Drains the services the workbench started at startup, so the next one started is the
        // download.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the workbench's own start-up services
        }
        moduleRow(menu, "水务抄表").performClick();
        idle();
        Dialog dialog = UpdaterTest.shownDialog("此应用未安装,是否下载安装");
        ((Button) dialog.findViewById(R.id.negativeButton)).performClick();
        idle();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(CheckVersionIntentService.class.getName(), download.getComponent().getClassName());
        // The download service is given the APK's URL under checkVersionUrl.
        assertEquals(faces.apkUrl("ModularWater.apk"), download.getStringExtra("checkVersionUrl"));

        CheckVersionIntentService service = Robolectric.buildService(CheckVersionIntentService.class, download).create().get();
        // onHandleIntent is called through reflection to run the download on the test thread.
        Method handle = CheckVersionIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, download);
        waitFor("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is given a package archive whose file is named after the APK and holds
        // exactly the served bytes.
        File file = new File(install.getData().getPath());
        assertEquals("ModularWater.apk", file.getName());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));
    }
}
