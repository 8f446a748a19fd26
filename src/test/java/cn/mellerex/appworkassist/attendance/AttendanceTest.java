/*
 * Drives the attendance module end to end under Robolectric. Each test logs in a seeded user and
 * fakes a GPS fix with at. It then opens the clock-in screen and compares the punches recorded by
 * the server's AttendanceFaces with what the app shows: the month calendar, a day's punch rows,
 * the NFC panel or the reminder settings. punchInZone chains login, at and openAttendance into one
 * successful punch. openFromTitleMenu reaches the record and reminder screens through the title
 * bar's popup. cellOf and cellText find a day's cell in the month grid by its text.
 */
package cn.mellerex.appworkassist.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.attendance.activity.AttendanceRecordDetailActivity;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCChooseActivity;
import cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Store;
import standin.parts.AttendanceFaces;

/** Clock-in, its records, the NFC switch, reminders. */
public class AttendanceTest extends AppTest {

    /** 公司总部, a 300 m zone of the stand-in (GPS). */
    private static final double ZONE_LNG = 113.3245, ZONE_LAT = 23.1374;

    /**
     * The attendance part of the server: its punches list is read to check what a punch stored,
     * and its photoFlag is set by one test.
     */
    private AttendanceFaces faces() {
        return server.faces(AttendanceFaces.class);
    }

    /** The phone's GPS fix. */
    private void at(double longitude, double latitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stamped with the current time and registered as the GPS provider's last known
        // location, after the provider has been switched on.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the clock-in screen and waits for the address of the fix. */
    private Activity openAttendance() {
        final Activity att = openModule(AttendanceFaces.ACTION);
        // Polls until tvLocation holds a real address rather than being empty or showing the
        // "定位中..." placeholder, so callers start from a screen whose location lookup has finished.
        waitFor("the address", () -> {
            String address = text(att, R.id.tvLocation);
            return !address.isEmpty() && !address.equals("定位中...");
        });
        return att;
    }

    /**
     * Collects the punches of the user with this mobile in the server's stored order; the tests
     * take the last element as the punch they just made.
     */
    private List<AttendanceFaces.Punch> punchesOf(String mobile) {
        List<AttendanceFaces.Punch> list = new ArrayList<AttendanceFaces.Punch>();
        for (AttendanceFaces.Punch p : faces().punches) {
            if (p.userId.equals(store().userByMobile(mobile).id)) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * northMetres moves the fix due north of the zone centre; 0 places it exactly on the centre.
     */
    private void punchInZone(String mobile, double northMetres) {
        login(mobile);
        // Dividing metres by 111320.0 gives a latitude offset in degrees; for example 350 becomes
        // about 0.003144 degrees.
        at(ZONE_LNG, ZONE_LAT + northMetres / 111320.0);
        final Activity att = openAttendance();
        // the zone matched: its circle and "当前区域" window are on the map
        waitFor("the zone", () -> ((ViewGroup) att.findViewById(R.id.bmapView)).getChildCount() == 2);
        type(att, R.id.et_photo_description, "早班");
        click(att, R.id.iv_commit);
        // A successful punch shows a toast beginning with "打卡成功" and then finishes the clock-in
        // screen, which the next line checks.
        waitFor("the punch", () -> toast() != null && toast().startsWith("打卡成功"));
        assertTrue(att.isFinishing());
    }

    /**
     * Opens the title bar's right-hand popup and clicks the given item, then returns the activity
     * that item started. Each idle lets the popup appear, or the click's work run, before the next
     * step looks for it.
     */
    private Activity openFromTitleMenu(Activity att, int item) {
        ((ImageTitleActivity) att).getRightImageView().performClick();
        idle();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        idle();
        return follow(att);
    }

    @Test
    public void punchInsideZoneIsStoredAndShowsInTheDayRecord() {
        punchInZone(Store.SALES_MOBILE, 0);
        List<AttendanceFaces.Punch> punches = punchesOf(Store.SALES_MOBILE);
        // The newest punch of the sales user; it must carry attType 1, the typed remark and the
        // matched zone's name.
        AttendanceFaces.Punch p = punches.get(punches.size() - 1);
        assertEquals(1, p.attType);
        assertEquals("早班", p.rem);
        assertEquals("公司总部", p.zone.name);

        Activity record = openFromTitleMenu(openAttendance(), R.id.tv_kaoqingjilu);
        GridView grid = (GridView) record.findViewById(R.id.gridview);
        waitFor("the month", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Calendar c = Calendar.getInstance();
        // Characters 8 and 9 of a "yyyy-MM-dd HH:mm" style time are the day of the month; for
        // example "…-07 09:30" gives 7.
        int today = Integer.parseInt(p.time.substring(8, 10));
        int cell = cellOf(grid, today);
        // the punched day is marked, another not; day 1 sits in the column of its weekday, from Sunday
        int marked = record.getResources().getColor(R.color.login_yanzhen_color);
        assertEquals(marked, cellText(grid, cell).getCurrentTextColor());
        // Compares against day 2 when the punch fell on day 1, so the unmarked cell is always a
        // different day.
        assertTrue(marked != cellText(grid, cellOf(grid, today == 1 ? 2 : 1)).getCurrentTextColor());
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK minus SUNDAY runs from 0 (Sunday) to 6 (Saturday). If day 1 is a Wednesday,
        // 4 − 1 = 3, so day 1 must sit at cell 3, 10, 17 and so on.
        assertEquals(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, cellOf(grid, 1) % 7);
        // Builds the cell's view from the adapter and clicks it as the grid would, which opens
        // that day's detail screen.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        final Activity day = follow(record);
        final LinearLayout rows = (LinearLayout) day.findViewById(R.id.ly_kaoqinjilu);
        waitFor("the day's punches", () -> rows.getChildCount() > 0);
        // The last row is taken as the punch just made; substring(0, 16) trims its time to minutes
        // to match the row's title.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(p.time.substring(0, 16), ((TextView) row.findViewById(R.id.tv_shijian_title)).getText().toString());
        assertEquals("公司总部", ((TextView) row.findViewById(R.id.tv_quyufanwei_title)).getText().toString());
        // Tapping the zone icon must leave the remark "早班" readable in the row.
        row.findViewById(R.id.iv_quyufanwei).performClick();
        assertEquals("早班", ((TextView) row.findViewById(R.id.tv_beizhu)).getText().toString());
    }

    @Test
    public void nfcPunchOutsideEveryZoneShowsInTheDayRecord() {
        // Sets nfcCardFlag to "2" for this user before login.
        store().userByMobile(Store.TECH_MANAGER_MOBILE).settings.put("nfcCardFlag", "2");
        login(Store.TECH_MANAGER_MOBILE);
        at(ZONE_LNG, ZONE_LAT);
        Activity att = openAttendance();
        // a card is tapped: the system opens the chooser, which hands it to the attendance punch
        Tag tag = Tag.createMockTag(new byte[] {0x04, 0x5C, 0x21, 0x0D}, new int[0], new Bundle[0], 0L);
        // Starts the chooser with the intent Android delivers for a discovered tag. The activity
        // the chooser then asks for is started as the NFCActivity that makes the punch.
        Activity choose = start(NFCChooseActivity.class,
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        Activity nfc = start(NFCActivity.class, shadowOf(choose).getNextStartedActivity());
        // The NFC screen fills tv_nfc_time once the punch answer arrives; only then is the
        // server's punch list read.
        waitFor("the punch", () -> text(nfc, R.id.tv_nfc_time).length() > 0);
        List<AttendanceFaces.Punch> punches = punchesOf(Store.TECH_MANAGER_MOBILE);
        AttendanceFaces.Punch p = punches.get(punches.size() - 1);
        // An NFC punch is stored with nfcCardFlag "1" and no zone.
        assertEquals("1", p.nfcCardFlag);
        assertEquals(null, p.zone);

        Activity record = openFromTitleMenu(att, R.id.tv_kaoqingjilu);
        GridView grid = (GridView) record.findViewById(R.id.gridview);
        waitFor("the month", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int cell = cellOf(grid, Integer.parseInt(p.time.substring(8, 10)));
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        Activity day = follow(record);
        LinearLayout rows = (LinearLayout) day.findViewById(R.id.ly_kaoqinjilu);
        waitFor("the day's punches", () -> rows.getChildCount() > 0);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(p.time.substring(0, 16), ((TextView) row.findViewById(R.id.tv_shijian_title)).getText().toString());
        // Expanding the row of a punch with no zone must show an empty zone title and hide
        // location_layout entirely.
        row.findViewById(R.id.ry_title).performClick();
        idle();
        assertEquals("", ((TextView) row.findViewById(R.id.tv_quyufanwei_title)).getText().toString());
        assertEquals(View.GONE, day.findViewById(R.id.location_layout).getVisibility());
    }

    @Test
    public void outsideEveryZoneTheDialogAsksForAPhoto() {
        login(Store.SALES2_MOBILE);
        // 350 m north of the centre lies beyond the 300 m zone, so no zone matches.
        at(ZONE_LNG, ZONE_LAT + 350 / 111320.0);
        // Number of punches before the attempt; it must be unchanged at the end because only a
        // camera request follows.
        int punched = punchesOf(Store.SALES2_MOBILE).size();
        // With photoFlag 2 the outside-zone dialog must hide btn_commit and offer only btn_bcpz.
        // The finally block puts 0 back even when an assertion fails.
        faces().photoFlag = 2;
        try {
            Activity att = openAttendance();
            // the zones' answer handled (the stand-in's having answered is not enough)
            waitFor("the zones", () -> (Boolean) ReflectionHelpers.getField(att, "bZone"));
            click(att, R.id.iv_commit);
            PopupWindow dialog = shadowOf(app()).getLatestPopupWindow();
            assertTrue(dialog.isShowing());
            View panel = dialog.getContentView();
            assertEquals(View.GONE, panel.findViewById(R.id.btn_commit).getVisibility());
            assertTrue(panel.findViewById(R.id.btn_bcpz).isShown());
            // Registers the MediaScanProvider under the MediaStore authority before the photo
            // button is clicked.
            Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
            panel.findViewById(R.id.btn_bcpz).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // The photo button must close the dialog and start an image-capture intent from the
            // clock-in screen.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(att).getNextStartedActivity().getAction());
            assertEquals(punched, punchesOf(Store.SALES2_MOBILE).size());
        } finally {
            faces().photoFlag = 0;
        }
    }

    @Test
    public void leavingTheDayRecordBeforeItsAnswerLeavesItsMapAlone() {
        punchInZone(Store.SALES_MOBILE, 0);
        final Activity day;
        // The store's lock is held while the day screen is started and left, and released only
        // after leave. Any answer is therefore handled by a screen that is already gone.
        synchronized (store()) {
            // the stand-in answers once the screen is gone
            day = start(AttendanceRecordDetailActivity.class, new Intent(app(), AttendanceRecordDetailActivity.class)
                    .putExtra("date", Store.now().substring(0, 10)));
            leave(day);
        }
        // attDetailDto is read reflectively; its being set shows the late answer was handled. idle
        // then runs whatever that handling queued on the main looper.
        waitFor("the answer", () -> ReflectionHelpers.getField(day, "attDetailDto") != null);
        idle();
        // no zone circle's "当前区域" window put on the destroyed map
        assertEquals(1, ((ViewGroup) day.findViewById(R.id.bmapViews)).getChildCount());
    }

    /**
     * getView with a null convertView builds a fresh cell for each call, so the text and colour
     * read are those the adapter produces for that position.
     */
    private static TextView cellText(GridView grid, int position) {
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvtext);
    }

    /**
     * Returns the first grid position whose text starts with the day number followed by a newline.
     * The newline keeps day 1 from matching 10–19, and blank filler cells match nothing.
     */
    private static int cellOf(GridView grid, int dayOfMonth) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (cellText(grid, i).getText().toString().startsWith(dayOfMonth + "\n")) {
                return i;
            }
        }
        // Fails the test when the displayed month has no cell for that day.
        throw new AssertionError("no cell for day " + dayOfMonth);
    }

    @Test
    public void nfcModeSwitchesToTheNfcPanel() {
        store().userByMobile(Store.TECH_MOBILE).settings.put("nfcCardFlag", "2");
        // The NFC choice needs the system feature, existing hardware and an enabled adapter; all
        // three are set before the screen opens.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        login(Store.TECH_MOBILE);
        at(ZONE_LNG, ZONE_LAT);
        Activity att = openAttendance();
        TextView title = ((ImageTitleActivity) att).getTitleTextView();
        assertEquals("定位打卡", title.getText().toString());
        // Tapping the title opens a popup whose tv_yidu item switches to NFC mode: the title reads
        // "NFC打卡", the NFC tips show and the commit button hides.
        title.performClick();
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_yidu).performClick();
        idle();
        assertEquals("NFC打卡", title.getText().toString());
        assertTrue(shown(att, R.id.tv_nfc_tips));
        assertFalse(shown(att, R.id.iv_commit));
    }

    @Test
    public void reminderSettingsAreSavedAndScheduled() {
        login(Store.OPERATOR_MOBILE);
        at(ZONE_LNG, ZONE_LAT);
        Activity settings = openFromTitleMenu(openAttendance(), R.id.tv_tixingshezhi);
        // Drains the services already started by login and the workbench, so the next
        // getNextStartedService returns only what the switch starts.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the services the login and the workbench started
        }
        // Turning the reminder on stores "true" with a default of "10" minutes and starts
        // SetAlarmService.
        click(settings, R.id.mCheckSwithcButton);
        assertEquals("true", LoginInfo.IsAttRemind(app()));
        assertEquals("10", LoginInfo.getAttendanceBefore(app()));
        assertEquals(SetAlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        click(settings, R.id.tv_shangbanqian);
        Dialog minutes = ShadowDialog.getLatestDialog();
        // One press of btn_plus and then btn_sure moves 10 to 15. The new value is both shown in
        // the label and stored in LoginInfo.
        minutes.findViewById(R.id.btn_plus).performClick();
        minutes.findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals("15分钟提醒  >", text(settings, R.id.tv_shangbanqian));
        assertEquals("15", LoginInfo.getAttendanceBefore(app()));
    }
}
