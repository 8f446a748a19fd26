/*
 * Robolectric tests of the position module. They cover the user's own position upload and its
 * paged record list, and the manager's staff-position screen with its help page, watch list, last
 * and real-time positions and daily track. Positions are seeded through faces(), and the phone's
 * fix through the shadow LocationManager. The watched staff are written into LoginInfo and a
 * preference before the screen opens. The staff screen is a ViewPager whose pages are fragments
 * found by type: page 2 is the help page shown when nobody is watched, page 0 is the list with the
 * map, and page 1 is the track.
 */
package cn.mellerex.waiqin.android.modularlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.waiqin.android.modularlocation.activity.EmpLocationActivity;
import cn.mellerex.waiqin.android.modularlocation.activity.EmpTrajectoryActivity;
import cn.mellerex.waiqin.android.modularlocation.activity.LocationRecordActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Store;
import standin.parts.AttendanceFaces;

/** My position and staff positions. */
public class LocationTest extends AppTest {

    /**
     * Today's date as yyyy-MM-dd, taken once per test instance and used to stamp seeded positions
     * so they fall on the current day.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private AttendanceFaces faces() {
        return server.faces(AttendanceFaces.class);
    }

    /**
     * Enables the GPS provider and makes a fix at these coordinates its last known location. The
     * longitude comes first.
     */
    private void at(double longitude, double latitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Counts only the wrapped adapter's rows, leaving out the header and footer views the list
     * adds.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void myPositionIsUploadedAndShowsInTheRecords() {
        login(Store.SALES_MOBILE);
        at(113.2705, 23.1252);
        final Activity screen = openModule(AttendanceFaces.MY_POSITION_ACTION);
        waitFor("the address", () -> !text(screen, R.id.tvLocation).isEmpty() && !text(screen, R.id.tvLocation).equals("定位中..."));
        String address = text(screen, R.id.tvLocation);
        click(screen, R.id.btn_upload_location);
        waitFor("the upload", () -> "信息上传成功".equals(toast()));
        List<AttendanceFaces.Position> mine = faces().positionsOf(store().userByMobile(Store.SALES_MOBILE).id);
        // The newest stored position is the last in the list. It must carry the displayed address
        // and the fix to within 0.0001 degrees.
        AttendanceFaces.Position p = mine.get(mine.size() - 1);
        assertEquals(address, p.address);
        assertEquals(113.2705, p.longitude, 0.0001);
        assertEquals(23.1252, p.latitude, 0.0001);
        // The upload opens the records screen, whose first row must show the same address.
        final Activity records = follow(screen);
        final ListView list = (ListView) records.findViewById(cn.mellerex.common.library.R.id.xlistview);
        waitFor("the records", () -> list.getAdapter() != null && rows(list) > 0);
        assertEquals(address, rowText(list, 0));
    }

    /**
     * Builds the wrapped adapter's view for that row without a recycled view and reads its address
     * text.
     */
    private static String rowText(ListView list, int row) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View view = adapter.getWrappedAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_location_address)).getText().toString();
    }

    @Test
    public void recordsComeFiveAPageNewestFirst() {
        Store.User user = store().userByMobile(Store.TECH_MANAGER_MOBILE);
        for (int i = 1; i <= 6; i++) {
            // Six positions from 01:00 to 06:00 today. The hour is padded by the literal "0", so
            // for example i = 3 gives today + " 03:00:00".
            faces().addPosition(user, 113.3, 23.1, "第" + i + "次上报", today + " 0" + i + ":00:00");
        }
        login(Store.TECH_MANAGER_MOBILE);
        at(113.3, 23.1);
        Activity screen = openModule(AttendanceFaces.MY_POSITION_ACTION);
        ((ImageTitleActivity) screen).getRightImageView().performClick();
        final Activity records = follow(screen);
        assertTrue(records instanceof LocationRecordActivity);
        final ListView list = (ListView) records.findViewById(cn.mellerex.common.library.R.id.xlistview);
        // The first page holds five rows, with the newest, report 6, on top.
        waitFor("the first page", () -> list.getAdapter() != null && rows(list) == 5);
        assertEquals("第6次上报", rowText(list, 0));
        ((View) records.findViewById(cn.mellerex.common.library.R.id.xlistview_footer_content).getParent()).performClick();
        waitFor("the next page", () -> rows(list) == 6);
        assertEquals("第1次上报", rowText(list, 5));
    }

    // ---- staff positions (the manager 张伟 watches his staff)

    private static ContactUserDto person(Store.User u) {
        ContactUserDto c = new ContactUserDto();
        c.id = Integer.parseInt(u.id);
        c.userRealName = u.realName;
        c.pinyinFullName = u.pinyin;
        c.mobile = u.mobile;
        return c;
    }

    /** Logs in as the manager; the workbench's ContactService makes him known as a department head. */
    private void loginAsManager() {
        login(Store.MANAGER_MOBILE);
        headOfDepartment();
    }

    /**
     * Stores the watch list as Gson JSON in LoginInfo under "empLocationList" and sets
     * "firstToEmpLocation" to "false". The tests call it before opening the screen.
     */
    private void watching(Store.User... people) {
        List<ContactUserDto> list = new ArrayList<ContactUserDto>();
        for (Store.User u : people) {
            list.add(person(u));
        }
        LoginInfo.setValue(app(), "empLocationList", new com.google.gson.Gson().toJson(list));
        new SharePreferenceUtils(app(), "userInfoMenu").saveSharedPreferences("firstToEmpLocation", "false");
    }

    private static int page(Activity a) {
        // The current ViewPager page: 0 for the list and map, 1 for the track and 2 for help, as
        // the tests below assert.
        return ((ViewPager) a.findViewById(R.id.common_layoutContent_linearLayout)).getCurrentItem();
    }

    private static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        // Returns the first attached support fragment of that type, or fails the test if none is
        // attached.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The contact picker the screen opened answers with these people. */
    private void pickerAnswers(Activity a, Store.User... people) {
        // The screen must have started the contact picker for a result, with this action and
        // listType 4. The answer lists the chosen people under "finalContactUserList", and idle
        // lets the screen handle it.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("cn.mellerex.modularcontact", picker.getAction());
        assertEquals(4, picker.getIntExtra("listType", 0));
        List<ContactUserDto> picked = new ArrayList<ContactUserDto>();
        for (Store.User u : people) {
            picked.add(person(u));
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("finalContactUserList", (Serializable) picked));
        idle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Reads the real names straight from the adapter items, so every item must be a
        // ContactUserDto.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactUserDto) list.getAdapter().getItem(i)).userRealName);
        }
        return names;
    }

    @Test
    public void helpPageComesFirstUntilStaffAreAdded() {
        loginAsManager();
        Activity screen = openModule(AttendanceFaces.EMP_LOCATION_ACTION);
        // With nobody watched, the screen opens on page 2 and hides the search icon.
        assertEquals(2, page(screen));
        assertFalse(shown(screen, R.id.iv_search));
        fragment(screen, cn.mellerex.waiqin.android.modularlocation.activity.AddEmpHelpActivity.class)
                .getView().findViewById(R.id.btn_addemp).performClick();
        pickerAnswers(screen, store().userByMobile(Store.SALES_MOBILE));
        assertEquals(0, page(screen));
        assertTrue(shown(screen, R.id.iv_search));
        // After one person is picked, the screen moves to page 0, shows the search icon and lists
        // just that person.
        assertEquals(Arrays.asList("李娜"), names((ListView) fragment(screen, EmpLocationActivity.class).getView().findViewById(R.id.ly_emplist)));
        screen.finish();
        // Finishing and reopening must now start on page 0, which shows the picked list was kept.
        assertEquals(0, page(openModule(AttendanceFaces.EMP_LOCATION_ACTION)));
    }

    /** EMP-HELP: a turn of the phone rebuilds the staff screen on the page it showed. */
    @Test
    public void staffScreenIsRebuiltAfterATurn() {
        loginAsManager();
        Activity screen = openModule(AttendanceFaces.EMP_LOCATION_ACTION);
        // The controller is read from the shadow's private field, so the activity rebuilt by
        // recreate can be reached.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
        screen.recreate();
        idle();
        assertEquals(2, page(controller.get()));
        // The rebuilt screen is a new instance and is still on page 2.
        assertTrue(controller.get() != screen);
    }

    @Test
    public void watchListTakesPickedStaffSortedAndDeletesOnLongPress() {
        loginAsManager();
        // One person is already watched, and the picker below answers with that person again plus
        // another. The list must then hold each person once, in the order asserted.
        watching(store().userByMobile(Store.SALES2_MOBILE));
        Activity screen = openModule(AttendanceFaces.EMP_LOCATION_ACTION);
        View page0 = fragment(screen, EmpLocationActivity.class).getView();
        // 添加 only once the map's lookup of the first row is done: its answer, were it handled after the delete
        // below, would read the deleted selection
        waitForLoaded("the map's lookup");
        page0.findViewById(R.id.btn_addemp).performClick();
        pickerAnswers(screen, store().userByMobile(Store.SALES2_MOBILE), store().userByMobile(Store.SALES_MOBILE));
        ListView list = (ListView) page0.findViewById(R.id.ly_emplist);
        assertEquals(Arrays.asList("李娜", "王强"), names(list));
        // A long press on row 0, followed by a click on the same row, must remove it and leave
        // only the other person.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Arrays.asList("王强"), names(list));
        // After leaving the screen, LoginInfo's stored list must hold the kept name and not the
        // deleted one.
        leave(screen);
        assertTrue(LoginInfo.getEmpLocationList(app()).contains("王强"));
        assertFalse(LoginInfo.getEmpLocationList(app()).contains("李娜"));
    }

    @Test
    public void staffPositionShowsTheLastOneThenTheRealTimeOne() {
        Store.User staff = store().userByMobile(Store.OPERATOR_MOBILE);
        // The staff member's last known position, stamped one second after midnight today.
        faces().addPosition(staff, 113.2705, 23.1252, "广东省广州市越秀区北京路50号", today + " 00:00:01");
        loginAsManager();
        watching(staff);
        Activity screen = openModule(AttendanceFaces.EMP_LOCATION_ACTION);
        final View page0 = fragment(screen, EmpLocationActivity.class).getView();
        ListView list = (ListView) page0.findViewById(R.id.ly_emplist);
        // the map's first load looks the first row up too: its answer is awaited first, so that it cannot
        // come after the real-time one and overwrite it
        waitFor("the map's lookup", () -> !((TextView) page0.findViewById(R.id.tv_modular)).getText().toString().isEmpty());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The item click shows a lookup dialog, and its closing marks the last position as loaded.
        final Dialog lookup = ShadowDialog.getLatestDialog();
        assertTrue(lookup.isShowing());
        waitFor("the last position", () -> !lookup.isShowing());
        String last = ((TextView) page0.findViewById(R.id.tv_place)).getText().toString();
        assertEquals(lastKnown(staff).address, last);
        // A newer position is added only after the last one is shown, so only the real-time
        // request can return it.
        faces().addPosition(staff, 113.3649, 22.9375, "广东省广州市番禺区市桥街道光明北路8号", Store.now());
        page0.findViewById(R.id.ry_location).performClick();
        waitFor("the real-time position",
                () -> "广东省广州市番禺区市桥街道光明北路8号".equals(((TextView) page0.findViewById(R.id.tv_place)).getText().toString()));
        assertEquals("基站定位", ((TextView) page0.findViewById(R.id.tv_type)).getText().toString());
    }

    /**
     * The newest stored position of that user. It throws if the user has none.
     */
    private AttendanceFaces.Position lastKnown(Store.User u) {
        List<AttendanceFaces.Position> list = faces().positionsOf(u.id);
        return list.get(list.size() - 1);
    }

    @Test
    public void staffTrackListsTheDaysPoints() {
        Store.User staff = store().userByMobile(Store.TECH_MOBILE);
        // Two points today, at 00:00:02 and 00:00:03, seeded before the screen opens.
        faces().addPosition(staff, 113.3245, 23.1374, "公司总部", today + " 00:00:02");
        faces().addPosition(staff, 113.3502, 23.1249, "天河仓库", today + " 00:00:03");
        loginAsManager();
        watching(staff);
        final Activity screen = openModule(AttendanceFaces.EMP_LOCATION_ACTION);
        // ly_change switches to page 1, whose title shows today in MM月dd日 form.
        click(screen, R.id.ly_change);
        assertEquals(1, page(screen));
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(screen, R.id.common_title_left_textview));
        final View page1 = fragment(screen, EmpTrajectoryActivity.class).getView();
        ListView people = (ListView) page1.findViewById(R.id.ly_emplist);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        final ListView track = (ListView) page1.findViewById(R.id.lv_emp_trajectory);
        // The test waits for at least two rows. The first must be the 00:00:02 point with the
        // 【位置上报】 prefix.
        waitFor("the track", () -> track.getAdapter().getCount() >= 2);
        View first = track.getAdapter().getView(0, null, track);
        assertEquals("00:00:02", ((TextView) first.findViewById(R.id.tv_emptime)).getText().toString());
        assertEquals("【位置上报】公司总部", ((TextView) first.findViewById(R.id.tv_empaddress)).getText().toString());
        // the day before has no track
        click(screen, R.id.iv_left);
        // The empty-day toast and an adapter with no rows show that the previous day's load
        // replaced the track.
        waitFor("the empty day", () -> "该用户当天无轨迹数据".equals(toast()));
        assertEquals(0, track.getAdapter().getCount());
    }
}
