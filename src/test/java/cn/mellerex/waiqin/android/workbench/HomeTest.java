/*
 * Robolectric tests drive the workbench home grid through the shell activity that login returns.
 * tab switches the shell's TabHost and reads the hosted screen out of the shell's private
 * activityGroup field by reflection. pages collects one DragGridView per page, and names and
 * savedHome turn the shown and the persisted MobileMenu lists into plain name lists, with "" for
 * the + tile. Each test then checks started intents, the grid after the main looper is idled, or
 * the JSON kept under LoginInfo's ADMIN value, which is polled with waitFor.
 * dragFirstToThirdThenUpdateTheMenu is also called from OtherScreensTest.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.activity.AttendanceActivity;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.utils.DragGridView;
import cn.mellerex.waiqin.android.workbench.activity.WebViewActivity;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchMenuActivity;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.Store;

/** The home grid of the workbench: defaults, opening, paging, adding from the menu, removing, banner. */
public class HomeTest extends AppTest {

    /** The screen the shell hosts in tab index (0 home, 1 menu, 2 contacts), shown as a tap on it would. */
    static Activity tab(Activity shell, int index) {
        // Idling the main looper right after setCurrentTab runs the work the switch posted, so the
        // activity read below is the one for index and not the tab shown before.
        TabHost tabs = (TabHost) shell.findViewById(R.id.workbench_navigation_tabhost);
        tabs.setCurrentTab(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            // The shell keeps its LocalActivityManager in a private field named activityGroup, so
            // reflection is the only way to reach it; if that field is renamed, every caller of
            // tab fails with an AssertionError wrapping the reflective exception.
            java.lang.reflect.Field group = shell.getClass().getDeclaredField("activityGroup");
            group.setAccessible(true);
            return ((android.app.LocalActivityManager) group.get(shell)).getCurrentActivity();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Activity home(Activity shell) {
        return tab(shell, 0);
    }

    private static List<DragGridView> pages(Activity home) {
        // Each child of the scroll layout is one page, and the grid is taken as that page's first
        // child, so a page layout that puts any view before the grid breaks the cast.
        ViewGroup scroll = (ViewGroup) home.findViewById(R.id.workbench_home_scrolllayout);
        List<DragGridView> grids = new ArrayList<DragGridView>();
        for (int i = 0; i < scroll.getChildCount(); i++) {
            grids.add((DragGridView) ((ViewGroup) scroll.getChildAt(i)).getChildAt(0));
        }
        return grids;
    }

    /** The names a page shows, "" for the + button. */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        // Reads the adapter rather than the child views, so items not laid out on screen still
        // count; a null menuName, which the + tile has, becomes "" so that lists compare with
        // equals.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((MobileMenu) grid.getAdapter().getItem(i)).menuName == null ? "" : ((MobileMenu) grid.getAdapter().getItem(i)).menuName);
        }
        return names;
    }

    private static void tap(GridView grid, int position) {
        // A fresh item view is built for the position, and the position is passed as both position
        // and id, so the click listener gets the arguments a real tap would give without any touch
        // being dispatched.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private List<String> savedHome() {
        // If the ADMIN value is absent, saved comes back null and the loop throws, which is why
        // the first waitFor below checks getAdmin for null before calling this.
        List<MobileMenu> saved = JsonUtils.getListFromJson(LoginInfo.getAdmin(app()), new TypeToken<List<MobileMenu>>() {
        }.getType());
        List<String> names = new ArrayList<String>();
        for (MobileMenu m : saved) {
            names.add(m.menuName == null ? "" : m.menuName);
        }
        return names;
    }

    @Test
    public void homeShowsTheDefaultModulesAndOpensOneByItsAction() {
        // With nothing saved, this account gets a single page of six items: the five default
        // modules in whatever order they come, and the + tile last.
        Activity home = home(login(Store.SALES_MOBILE));
        List<DragGridView> pages = pages(home);
        assertEquals(1, pages.size());
        List<String> names = names(pages.get(0));
        assertEquals(6, names.size());
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("公告通知", "工作汇报", "任务", "考勤打卡", "拍照反馈")));
        assertEquals("", names.get(5));
        // indexOf finds the tile wherever the defaults put it, and peekNextStartedActivity leaves
        // the intent queued so follow can start the screen it names.
        tap(pages.get(0), names.indexOf("考勤打卡"));
        Intent open = shadowOf(home).peekNextStartedActivity();
        assertEquals("cn.mellerex.attendance", open.getAction());
        assertEquals("考勤打卡", open.getStringExtra("name"));
        assertTrue(follow(home) instanceof AttendanceActivity);
    }

    @Test
    public void homePagesByTheGridSizeAndOpensFromTheSecondPage() {
        // Builds a saved home from the first seven entries across all groups of the server's menu,
        // in group then entry order; past seven the loops keep walking but add nothing.
        List<MobileMenu> mine = new ArrayList<MobileMenu>();
        for (standin.Menu.Group group : server.menu().groups()) {
            for (standin.Menu.Entry m : group.children) {
                if (mine.size() < 7) {
                    MobileMenu mm = new MobileMenu();
                    mm.id = m.id;
                    mm.menuName = m.name;
                    mm.imageName = m.iconName;
                    mm.activityAction = m.url;
                    mine.add(mm);
                }
            }
        }
        // the home modules this phone kept from before
        LoginInfo.setValue(app(), LoginInfo.ADMIN, JsonUtils.getJsonFromList(mine, MobileMenu.class, new TypeToken<List<MobileMenu>>() {
        }.getType()));
        // Logging in only after the value is stored makes the home build from the seven saved
        // modules instead of the defaults.
        Activity home = home(login(Store.SALES_MOBILE));
        List<DragGridView> pages = pages(home);
        // Seven modules plus the + tile make eight items; at six per page, the first page holds
        // six modules and the second holds the seventh module and the + tile, so there are two
        // pages.
        assertEquals(2, pages.size());
        assertEquals(6, pages.get(0).getAdapter().getCount());
        assertEquals(java.util.Arrays.asList(mine.get(6).menuName, ""), names(pages.get(1)));
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.workbench_home_linearlayout)).getChildCount());
        tap(pages.get(1), 0);
        // getNextStartedActivity consumes the intent; its action must be the entry's url, which
        // was copied into activityAction above.
        assertEquals(mine.get(6).activityAction, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void plusOpensTheMenuToPickAndTheHomeTakesThePickedModule() {
        Activity home = home(login(Store.SALES_MOBILE));
        GridView grid = pages(home).get(0);
        // The last item of the page is always the + tile, and tapping it opens the menu screen in
        // picking mode, which isVisible true marks.
        tap(grid, grid.getAdapter().getCount() - 1);
        Intent pick = shadowOf(home).peekNextStartedActivity();
        assertEquals(WorkbenchMenuActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isVisible", false));
        Activity menu = follow(home);
        View leave = MenuTest.moduleRow(menu, "请假管理");
        // the row's tick box carries the module's id as its view id
        assertEquals(View.VISIBLE, leave.findViewById(Integer.parseInt(menuEntry("cn.mellerex.modularleave").getId())).getVisibility());
        // Tapping the row of a module not yet on the home adds it; the same tap on a module
        // already there removes it, as the second half of this test shows.
        leave.performClick();
        idle();
        assertEquals("请假管理模块已添加！", toast());
        waitFor("the saved home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginInfo.getAdmin(app()) != null && savedHome().contains("请假管理");
            }
        });
        // Five defaults plus the picked module are six, so the new module takes index 5 and the +
        // tile moves alone to a second page.
        assertEquals("请假管理", names(pages(home).get(0)).get(5));
        assertEquals(java.util.Arrays.asList(""), names(pages(home).get(1)));

        MenuTest.moduleRow(menu, "公告通知").performClick();
        idle();
        assertEquals("公告通知模块已从首页删除！", toast());
        waitFor("the saved home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !savedHome().contains("公告通知");
            }
        });
    }

    @Test
    public void longPressShowsTheCrossesAndACrossRemovesTheModule() {
        Activity home = home(login(Store.SALES_MOBILE));
        DragGridView grid = pages(home).get(0);
        View first = grid.getChildAt(0);
        String name = names(grid).get(0);
        // The press lands at the centre of the first tile, using its layout bounds inside the
        // grid.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The grid sees the DOWN first, then the long-click listener is called directly rather
        // than waiting for a long-press timeout, and the UP lands on the same point so nothing is
        // dragged.
        grid.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        grid.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The page is fetched again after idling instead of reusing the old grid reference.
        grid = pages(home).get(0);
        // The cross is read from a freshly built item view, so its visibility reflects the
        // adapter's state after the long press.
        View cross = grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_message_delete_imageview);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        idle();
        assertFalse(names(pages(home).get(0)).contains(name));
        // Six items less the removed one leaves five, the + tile included.
        assertEquals(5, pages(home).get(0).getAdapter().getCount());
        // A final copy of the name is made for the anonymous Callable to use.
        final String removed = name;
        waitFor("the saved home without it", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !savedHome().contains(removed);
            }
        });
    }

    @Test
    public void aMenuUpdateKeepsTheOrderTheUserDragged() {
        dragFirstToThirdThenUpdateTheMenu(home(login(Store.SALES_MOBILE)));
    }

    /** Drags the first tile onto the third, as the user does, then sends the menu screen's update. */
    static void dragFirstToThirdThenUpdateTheMenu(Activity home) {
        DragGridView grid = pages(home).get(0);
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        String moved = names(grid).get(0);
        long t = SystemClock.uptimeMillis();
        // The press starts 5 px inside the first tile and, after the long click, is released 5 px
        // inside the third tile with no move events in between; the 900 ms span is the UP event's
        // time.
        grid.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        grid.onTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, third.getLeft() + 5, third.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> dragged = names(pages(home).get(0));
        // The moved tile must now sit at index 2, and the whole order is kept to compare after the
        // update.
        assertEquals(moved, dragged.get(2));
        // what the menu screen sends when it has loaded the menu
        home.sendBroadcast(new Intent("updateMenu"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the update broadcast is handled, the page must still show the dragged order, not a
        // reloaded or default one.
        assertEquals(dragged, names(pages(home).get(0)));
    }

    @Test
    public void bannerTapOpensItsPage() throws IOException {
        Activity home = home(login(Store.SALES_MOBILE));
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager);
        // The seeded data has a single banner item.
        assertEquals(1, banner.getAdapter().getCount());
        final ImageView picture = (ImageView) banner.getChildAt(0);
        // The first pixel is compared with the seeded colour, so any other drawable shown while
        // the picture loads does not end the wait.
        waitFor("the banner picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the seeded banner picture's colour (Store)
                return picture.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF00897B;
            }
        });
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart count as a tap on the current banner
        // item.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        idle();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Robolectric's WebView loads nothing: the page is asked of its address as the WebView would
        try (Scanner body = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes next() return the whole response as one token, which must
            // embed the banner file's URL in an img tag.
            assertTrue(body.next().contains("<img src=\"" + store().fileUrl("banner/1.png") + "\">"));
        }
    }
}
