/*
 * Tests the shared workassistcommon screens by starting them directly with the intents that forms
 * would send: the calendar pick, the perimeter place pick, the upload-failure broadcast and
 * dialog, the NFC card flow into an attendance punch, and push-message handling. Several tests
 * clear BaseActivity.activityList to act as if no app screen is open. Results are read from the
 * shadow's result code and intent, from the next started activity, and from the calls the server
 * records.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BaseActivity;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.modularnotice.activity.NoticeDetailActivity;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCChooseActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.UploadFailDialogActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.UmengHandlerUtils;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.Store;

/** The shared screens of workassistcommon that the modules' forms open. */
public class SharedScreensTest extends AppTest {

    @Test
    public void calendarReturnsThePickedDayAndRefusesTheFutureWhenPastOnly() {
        // With TYPE 0, the calendar is expected to refuse any day after today.
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app(), CalendarActivity.class).putExtra("TYPE", 0));
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        Calendar today = Calendar.getInstance();
        int first = firstCellOf(grid);
        // Day cells run in order from day 1, so if day 1 sits in cell 3 and today is the 15th,
        // todayCell is 3 + 15 - 1 = 17.
        int todayCell = first + today.get(Calendar.DAY_OF_MONTH) - 1;
        // Tomorrow is only in this month's grid when today is not the month's last day; on the
        // last day the refusal check is skipped.
        if (today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // No view and id 0 are passed, so the item listener has only the position to go on.
            grid.performItemClick(null, todayCell + 1, 0);
            idle();
            assertEquals("大于当前日期", toast());
            assertTrue(!calendar.isFinishing());
        }
        grid.performItemClick(null, todayCell, 0);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // The result carries today's date in yyyy-MM-dd form under DATE.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shadowOf(calendar).getResultIntent().getStringExtra("DATE"));
    }

    /** The cell of day 1 of the month shown. */
    private static int firstCellOf(GridView grid) {
        cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter adapter =
                (cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The prefix "1." matches day 1 but not the 10th to 19th or the 31st, and the first
            // matching cell wins.
            if (adapter.getDateByClickItem(i).startsWith("1.")) {
                return i;
            }
        }
        throw new AssertionError("no day 1");
    }

    @Test
    public void perimeterListsNearbyPlacesAndReturnsTheChosenOne() {
        login(Store.SALES_MOBILE);
        // type "1" opens the screen in view-location mode, with its title asserted below, centred
        // on the given address and coordinates.
        Intent intent = new Intent(app(), PerimeterActivity.class).putExtra("type", "1").putExtra("address", "体育西路")
                .putExtra("longitude", "113.3240").putExtra("latitude", "23.1370");
        final PerimeterActivity map = start(PerimeterActivity.class, intent);
        assertEquals("查看位置", text(map, R.id.ivTitle));
        // The list is added to the holder as its first child, and it is polled until it has rows.
        final LinearLayout holder = (LinearLayout) map.findViewById(R.id.layoutNearList);
        waitFor("the nearby places", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) holder.getChildAt(0)).getCount() > 0;
            }
        });
        ListView list = (ListView) holder.getChildAt(0);
        assertEquals(2, list.getCount());
        assertTrue(visibleTexts(map).toString(), visibleTexts(map).contains("广东省广州市天河区中山大道西200号"));
        // The second place's row has a control with view id 1, which is clicked to choose that
        // place before OK is pressed.
        list.getAdapter().getView(1, null, list).findViewById(1).performClick();
        idle();
        click(map, R.id.btn_OK);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("广东省广州市天河区中山大道西200号", result.getStringExtra("locationName"));
        // The returned longitude is the chosen place's own, not the one passed in.
        assertEquals("113.3502", result.getStringExtra("longitude"));
        assertNotNull(server.lastCall("/LecManager/brewMobile/getNearPoiList"));
    }

    @Test
    public void failedUploadBroadcastOpensTheDialogThatLeadsToTheList() {
        // A calendar screen is started first so that an app screen is open when the broadcast
        // arrives.
        start(CalendarActivity.class, new Intent(app(), CalendarActivity.class));
        // formCache "false" marks a failed upload, and resourcesId 1 gives the message asserted
        // below.
        app().sendBroadcast(new Intent("cn.mellerex.uploadfile").putExtra("formCache", "false").putExtra("resourcesId", "1"));
        idle();
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(UploadFailDialogActivity.class.getName(), shown.getComponent().getClassName());
        UploadFailDialogActivity dialog = start(UploadFailDialogActivity.class, shown);
        assertEquals("拍照反馈发送不成功", text(dialog, R.id.message));
        click(dialog, R.id.positiveButton);
        // The dialog's positive button leads to the photo record list and closes the dialog.
        assertEquals(PhotoRecordActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        // a success, or a failure of a list already on top, shows nothing
        app().sendBroadcast(new Intent("cn.mellerex.uploadfile").putExtra("formCache", "true").putExtra("resourcesId", "1"));
        idle();
        // With formCache "true", the same broadcast starts nothing.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void failedUploadDialogAloneStillLeadsToTheList() {
        // the upload failed in the background after every screen of the app was closed
        BaseActivity.activityList.clear();
        // The dialog is started with only resourcesName; it must still open the list with no other
        // screen in the activity list.
        UploadFailDialogActivity dialog = start(UploadFailDialogActivity.class,
                new Intent(app(), UploadFailDialogActivity.class).putExtra("resourcesName", "拍照反馈"));
        click(dialog, R.id.positiveButton);
        assertEquals(PhotoRecordActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void failedUploadBroadcastWithNoScreenOpenShowsTheDialog() {
        // the background upload fails after the user closed every screen of the app
        BaseActivity.activityList.clear();
        // resourcesId 52 gives a different resource name than 1, checked on the dialog's intent.
        app().sendBroadcast(new Intent("cn.mellerex.uploadfile").putExtra("formCache", "false").putExtra("resourcesId", "52"));
        idle();
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(UploadFailDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("视频反馈", shown.getStringExtra("resourcesName"));
    }

    @Test
    public void nfcTagPunchesAttendanceWhenOnlyAttendanceIsOpen() throws Exception {
        login(Store.SALES2_MOBILE);
        // The NFC card flag is on and the customer visit flag off, so attendance is the only NFC
        // use left to choose.
        LoginInfo.setValue(app(), LoginInfo.NFCCARD_FLAG, "1");
        LoginInfo.setValue(app(), LoginInfo.CUSVISIT_FLAG, "0");
        // type is a static field, so the test sets it itself rather than relying on a value left
        // by another test.
        NFCChooseActivity.type = 0;
        // Tag has no public constructor, so its hidden createMockTag factory is called by
        // reflection with four id bytes, no technologies and no extras.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {0x04, (byte) 0xA2, 0x1F, 0x0B}, new int[0], new Bundle[0], 0L);
        Intent scan = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        NFCChooseActivity choose = start(NFCChooseActivity.class, scan);
        // With one use left, the chooser skips the choice, shows its name as a toast and starts
        // NFCActivity with type 1.
        assertEquals("考勤打卡", toast());
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(NFCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // The card id passed on is the tag id as lowercase hex, and the same string reaches the
        // server below.
        assertEquals("04a21f0b", next.getStringExtra("nfcCardId"));
        final NFCActivity punch = start(NFCActivity.class, next);
        waitFor("the punch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The punch time is filled in only after the server answers, so the test waits for
                // it to be non-empty.
                return text(punch, R.id.tv_nfc_time).length() > 0;
            }
        });
        assertEquals("王强", text(punch, R.id.tv_nfc_name));
        // The punch request carries the card id and nfcCardFlag "1".
        assertEquals("04a21f0b", server.lastCall("6010100").param("nfcCardId"));
        assertEquals("1", server.lastCall("6010100").param("nfcCardFlag"));
    }

    @Test
    public void pushedNoticeOpensItsDetail() throws Exception {
        // The message has a body with a title and text, and an extra block with backgroundFlag,
        // serviceId and noticeId.
        JSONObject raw = new JSONObject().put("body", new JSONObject().put("title", "公告").put("text", "十月例会"))
                .put("extra", new JSONObject().put("backgroundFlag", "0").put("serviceId", "2040300").put("noticeId", "77"));
        // The handler starts the notice detail with the message's noticeId and isRead "0".
        UmengHandlerUtils.handleUmengMsg(app(), new UMessage(raw));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("77", open.getStringExtra("noticeId"));
        assertEquals("0", open.getStringExtra("isRead"));
    }
}
