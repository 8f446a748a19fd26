/*
 * Robolectric tests of the photo module: sending a photo under a theme, then finding, filtering,
 * commenting, resending and turning records into tasks. Shared helpers build on SalesPartTest:
 * fillPhoto and sendPhoto go through the form, records opens the records screen from the module
 * and subordinates switches it to the subordinates' records, filterByTheme runs the filter screen
 * and answer taps a form row and feeds it a result. Records are seeded through the form or
 * directly on the server with faces() and store(), and remarks get a nanoTime suffix so rows can
 * be found by their text.
 */
package cn.mellerex.waiqin.android.modularphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.modularsalesreport.SalesPartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class PhotoTest extends SalesPartTest {

    /** Opens the photo module, picks theme parent/child, takes a photo and writes remark; returns the form. */
    protected Activity fillPhoto(String parent, String child, String remark) throws Exception {
        // The position is set before the module opens so the form's address can resolve.
        atOffice();
        final Activity photo = openModule(SalesPhotoFaces.PHOTO_ACTION);
        click(photo, R.id.tv_photo_theme);
        // The theme row is awaited until it asks for a screen, since the themes load first.
        waitFor("the theme chooser", () -> shadowOf(photo).peekNextStartedActivityForResult() != null);
        Activity themes = childFor(photo);
        pickTheme(themes, parent);
        pickTheme(themes, child);
        // Hands the theme chooser's result back to the form, which then shows parent/child.
        returnResult(photo, themes);
        assertEquals(parent + "/" + child, text(photo, R.id.tv_photo_theme));
        takePhoto(photo, (PublishedLayout) photo.findViewById(R.id.pub_layout));
        type(photo, R.id.et_photo_description, remark);
        // Returns only once 定位中... is gone, so the form is not sent while still locating.
        waitFor("the address", () -> !visibleTexts(photo).contains("定位中..."));
        return photo;
    }

    /** Sends a photo under theme parent/child with remark, pictures included. */
    protected void sendPhoto(String parent, String child, String remark) throws Exception {
        Activity photo = fillPhoto(parent, child, remark);
        click(photo, R.id.btn_commit);
        // Runs the services the commit started, among them the form upload.
        runServices();
        // The form was accepted; pictures go on uploading in the background.
        waitFor("the photo sent", () -> "信息上传成功，图片在后台上传".equals(toast()));
        assertTrue(photo.isFinishing());
    }

    /** The records screen, opened from the photo module's right icon. */
    protected PhotoRecordActivity records() {
        final Activity photo = openModule(SalesPhotoFaces.PHOTO_ACTION);
        // the records screen hands the themes this screen fetched on to its filter
        waitFor("the themes", () -> !((List<?>) ReflectionHelpers.getField(photo, "alllists")).isEmpty());
        click(photo, R.id.common_title_right_imageview);
        return (PhotoRecordActivity) follow(photo);
    }

    /** The records screen switched to the subordinates' records (the title's popup). */
    protected PhotoRecordActivity subordinates() {
        PhotoRecordActivity records = records();
        click(records, R.id.common_title_textview);
        // The title's popup lists the modes; tv_weidu switches to the subordinates' records.
        PopupWindow modes = shadowOf(app()).getLatestPopupWindow();
        modes.getContentView().findViewById(R.id.tv_weidu).performClick();
        idle();
        return records;
    }

    /** Taps the row showing text, which shows its actions (批注, 转任务, 去这里). */
    protected void unfold(ListView list, String text) {
        View row = row(list, text);
        // The adapter position is the row's index among visible children plus the first visible
        // position; e.g. the third child (index 2) with first visible 5 gives position 7.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        idle();
    }

    /** The rows of list showing text. */
    protected int count(ListView list, String text) {
        int n = 0;
        for (View row : rows(list)) {
            // Counts every row holding text, so a duplicated record shows as 2 or more.
            if (texts(row).contains(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void photoTakenUnderAThemeShowsInTheRecordsUnderThatTheme() throws Exception {
        login(Store.SALES_MOBILE);
        // The nanoTime suffix makes the remark unique, so only this send's row matches.
        String remark = "货架第三层缺货 " + System.nanoTime();
        sendPhoto("巡店", "陈列", remark);

        PhotoRecordActivity records = records();
        ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        View row = row(list, remark);
        assertTrue(texts(row).toString(), texts(row).contains("巡店/陈列"));
        GridView pictures = (GridView) row.findViewById(R.id.ly_photo);
        // fillPhoto took one photo, so the row holds one picture.
        assertEquals(1, pictures.getAdapter().getCount());
    }

    /** The filter screen's theme row: picks parent/child in the theme chooser, then 确定. */
    protected void filterByTheme(PhotoRecordActivity records, String parent, String child) {
        click(records, R.id.common_title_right_textview);
        Activity filter = childFor(records);
        click(filter, R.id.tv_type_content);
        Activity themes = childFor(filter);
        pickTheme(themes, parent);
        // A null child filters on the parent theme alone.
        if (child != null) {
            pickTheme(themes, child);
        }
        returnResult(filter, themes);
        click(filter, R.id.btn_sure);
        // Answering the records screen makes it reload under the chosen theme.
        returnResult(records, filter);
    }

    @Test
    public void managerSeesSubordinatesPhotosByThemeCommentsAndNavigates() throws Exception {
        login(Store.SALES_MOBILE);
        String remark = "新品堆头 " + System.nanoTime();
        sendPhoto("巡店", "陈列", remark);

        login(Store.MANAGER_MOBILE);
        final PhotoRecordActivity records = subordinates();
        final ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        // The subordinate's row shows its sender, 李娜.
        assertTrue(texts(row(list, remark)).contains("李娜"));

        filterByTheme(records, "竞品", null);
        // Under 竞品 the row is gone, and 正在加载... must be gone too so the empty result is the loaded
        // one.
        waitFor("the list under 竞品", () -> row(list, remark) == null && !visibleTexts(records).contains("正在加载..."));
        filterByTheme(records, "巡店", "陈列");
        waitForRow(list, remark);

        unfold(list, remark);
        tap(list, remark, R.id.tv_quzheli);
        // No map app is installed under Robolectric, so 去这里 only shows this toast.
        assertEquals("您没有安装高德或百度地图应用，请下载安装再试！", toast());
        tap(list, remark, R.id.tv_note);
        Activity note = childFor(records);
        type(note, R.id.describe_content_ed, "请补货");
        click(note, R.id.btn_commit_fullscreen);
        waitFor("the comment sent", note::isFinishing);
        returnResult(records, note);
        // The comment shows on the row as commenter:text, here the manager 张伟.
        assertTrue(texts(row(list, remark)).toString(), texts(row(list, remark)).contains("张伟:请补货"));
    }

    @Test
    public void photoLeftUnsentIsResentFromTheRecords() throws Exception {
        login(Store.SALES2_MOBILE);
        final String remark = "门头破损 " + System.nanoTime();
        Activity photo = fillPhoto("巡店", "促销", remark);
        click(photo, R.id.btn_commit);
        // The picture upload's intent is kept so the same upload can be started again after the
        // session ends.
        Intent upload = runServices(QiLiuHttpUploadFileService.class);
        waitFor("the form accepted", () -> "信息上传成功，图片在后台上传".equals(toast()));
        // the session ends before the picture goes: the upload gets no token
        store().endSession(LoginInfo.getSessionId(app()));
        app().startService(upload);
        runServices();

        login(Store.SALES2_MOBILE);
        PhotoRecordActivity records = records();
        final ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        // The resend icon shows only on a record whose pictures did not go.
        assertTrue(row(list, remark).findViewById(R.id.iv_xuchuan).isShown());
        tap(list, remark, R.id.iv_xuchuan);
        runServices();
        // Exactly one row must remain, so a resend completes the record instead of adding a second
        // one, and the icon hides.
        waitFor("the record sent in full", () -> count(list, remark) == 1 && !row(list, remark).findViewById(R.id.iv_xuchuan).isShown());
        SalesPhotoFaces.Feedback sent = faces().feedbacks.get(faces().feedbacks.size() - 1);
        assertEquals(remark, sent.remark);
        // One file is stored under the record's picture resources.
        assertEquals(1, store().filesOf(SalesPhotoFaces.PHOTO_RESOURCES, sent.id).size());
        assertEquals(1, ((GridView) row(list, remark).findViewById(R.id.ly_photo)).getAdapter().getCount());
    }

    @Test
    public void subordinatesPhotoTurnedIntoATaskLeadsToThatTask() throws Exception {
        String remark = "冰柜封条脱落 " + System.nanoTime();
        // Seeds a subordinate's record on the server directly, sent by the SALES_MOBILE user.
        SalesPhotoFaces.Feedback photo = faces().addPhoto(store(), store().userByMobile(Store.SALES_MOBILE), 13, remark, Store.now());
        // Two picture files named after the record's id, stored and tied to it by a receipt, so a
        // task made from it carries two pictures.
        List<String> pictures = Arrays.asList("photo/" + photo.id + "_1.jpg", "photo/" + photo.id + "_2.jpg");
        for (String picture : pictures) {
            store().putFile(picture, new byte[] {1}, "image/jpeg", photo.userId);
        }
        store().addReceipt(photo.id, SalesPhotoFaces.PHOTO_RESOURCES, pictures, photo.userId);
        login(Store.MANAGER_MOBILE);
        PhotoRecordActivity records = subordinates();
        ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        unfold(list, remark);
        assertTrue(texts(row(list, remark)).contains("转任务"));
        tap(list, remark, R.id.tv_change2task);
        final Activity task = childFor(records);
        assertEquals(remark, text(task, R.id.et_dailywork_description));
        // The task type 整改任务 with id 3 is handed back as the customerLevel extra, as a picker
        // would.
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "3";
        type.name = "整改任务";
        answer(task, R.id.tv_photo_theme, new Intent().putExtra("customerLevel", type));
        ContactUserDto executor = new ContactUserDto();
        executor.id = 103;
        executor.userRealName = "王强";
        answer(task, R.id.tv_taster_new_cus, new Intent().putExtra("finalContactUserList", new ArrayList<ContactUserDto>(Arrays.asList(executor))));
        Calendar due = Calendar.getInstance();
        // The deadline is two days from now.
        due.add(Calendar.DAY_OF_MONTH, 2);
        answer(task, R.id.tv_jiezhishijian, new Intent().putExtra("DATE", due));
        click(task, R.id.btn_commit_fullscreen);
        // Success is a shown dialog containing 新建任务成功; its negative button closes it before the
        // task screen's result is returned.
        waitFor("the task made", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新建任务成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idle();
        returnResult(records, task);
        // Once a task exists the row's action reads 查看任务 instead of 转任务.
        assertTrue(texts(row(list, remark)).contains("查看任务"));

        // the records as the server now has them
        records = subordinates();
        final ListView again = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(again, remark);
        unfold(again, remark);
        assertTrue(texts(row(again, remark)).contains("查看任务"));
        tap(again, remark, R.id.tv_change2task);
        final Activity detail = childFor(records);
        // The task detail is opened with the task id the server stored on the record.
        assertEquals(photo.whTaskId, detail.getIntent().getStringExtra("taskId"));
        waitFor("the task", () -> visibleTexts(detail).contains(remark));
        // the task carries the photo's pictures
        assertEquals(2, ((GridView) detail.findViewById(R.id.ly_photo)).getCount());
    }

    @Test
    public void subordinatesPhotosAreFilteredByDay() throws Exception {
        String today = "今日陈列 " + System.nanoTime();
        String before = "昨日陈列 " + System.nanoTime();
        Store.User lina = store().userByMobile(Store.SALES_MOBILE);
        // One record today and one yesterday, both at 09:00:00, so a filter on today alone keeps
        // only the first.
        faces().addPhoto(store(), lina, 13, today, day(0) + " 09:00:00");
        faces().addPhoto(store(), lina, 13, before, day(-1) + " 09:00:00");
        login(Store.MANAGER_MOBILE);
        PhotoRecordActivity records = subordinates();
        final ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitFor("both photos", () -> row(list, today) != null && row(list, before) != null);

        click(records, R.id.common_title_right_textview);
        Activity filter = childFor(records);
        // An end date before any start date is refused with a toast.
        click(filter, R.id.tv_enddate_content);
        assertEquals("请先选择开始时间", toast());
        click(filter, R.id.tv_createdate_content);
        pickDay(filter, day(0));
        click(filter, R.id.tv_enddate_content);
        pickDay(filter, day(0));
        assertEquals(day(0), text(filter, R.id.tv_enddate_content));
        click(filter, R.id.btn_sure);
        returnResult(records, filter);
        waitFor("today's photos", () -> row(list, today) != null && row(list, before) == null);
        // The filtered request carries today as timeStart.
        assertEquals(day(0), server.lastCall("1010400").param("timeStart"));
    }

    /** Taps id on form and hands the screen it opens back answer (waits for what the form loads first). */
    private void answer(final Activity form, final int id, Intent answer) {
        // Clears earlier requested screens so the peek below sees only one asked by this tap.
        forgetAsked();
        // The row is tapped each poll until the form asks for a screen, since the form may still
        // be loading.
        waitFor("a screen asked from " + id, () -> {
            click(form, id);
            return shadowOf(form).peekNextStartedActivityForResult() != null;
        });
        // The result is delivered straight to the form; the asked screen itself is never built.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        idle();
    }
}
