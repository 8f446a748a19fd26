/*
 * Checks that logging in as the manager lands on WorkbenchNavigationActivity, whose current tab
 * hosts WorkbenchHomeActivity with a grid of the served menu's home modules plus one extra cell.
 * The expected names come from walking servedMenu() groups and their children in order and keeping
 * each module whose URL is in HOME_URLS. The first grid cell is therefore compared with the first
 * matching module. Clicking it must start an intent whose name extra and action both lead back to
 * that module.
 */
package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchHomeActivity;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchNavigationActivity;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/** A login lands on the workbench; its home tab shows the served menu's home modules and opens them. */
public class WorkbenchLandingTest extends AppTest {

    /** The modules WorkbenchHomeActivity puts on the home grid until the user picks others. */
    private static final List<String> HOME_URLS = Arrays.asList("cn.mellerex.photo.upload", "cn.mellerex.modularbulletin",
            "cn.mellerex.attendance", "cn.mellerex.DailyWorkReport", "cn.mellerex.modular.task");

    /**
     * Depth-first, pre-order search. It returns the view itself if it is a GridView, otherwise the
     * first GridView among its children in child order. It returns null when the subtree has none,
     * and also for a null view, since instanceof is then false.
     */
    private static GridView firstGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void loginLandsOnTheHomeGridWithTheServedModules() {
        Activity workbench = login(Store.MANAGER_MOBILE);
        assertEquals(WorkbenchNavigationActivity.class, workbench.getClass());
        // the home tab, shown in the TabHost
        TabHost tabs = (TabHost) workbench.findViewById(R.id.workbench_navigation_tabhost);
        // The grid is searched for inside the current tab's view, so it is the grid of whatever
        // tab is showing right after login.
        GridView grid = firstGrid(tabs.getCurrentView());
        // The grid's context is the activity that owns it, which is how the test reaches the
        // embedded home screen; the next assertion checks it is the home activity and not the
        // navigation screen.
        Activity home = (Activity) grid.getContext();
        assertEquals(WorkbenchHomeActivity.class, home.getClass());

        List<String> expected = new ArrayList<String>();
        // Names are collected in the served order, so a module listed twice in the menu would be
        // expected twice.
        for (MenuItemDto group : servedMenu()) {
            for (MenuItemDto.SubModule module : group.getChildren()) {
                if (HOME_URLS.contains(module.getUrl())) {
                    expected.add(module.getName());
                }
            }
        }
        // Guards against a vacuous pass: with no matching module, the containsAll and count checks
        // below would prove little.
        assertFalse("the stand-in serves no home module", expected.isEmpty());
        List<String> shown = visibleTexts(home);
        assertTrue(shown + " lacks " + expected, shown.containsAll(expected));
        // the grid: the home modules and the + entry
        assertEquals(expected.size() + 1, grid.getAdapter().getCount());

        // The click is made with a null view at position 0, which must hold the first collected
        // module. menuEntry maps the started intent's action back to a menu entry with the same
        // name.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.get(0), open.getStringExtra("name"));
        assertEquals(expected.get(0), menuEntry(open.getAction()).getName());
    }
}
