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
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.modularsalesreport.SalesPartTest;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;

import org.junit.Test;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class PhotoTest extends SalesPartTest {

    /** Opens the photo module, picks theme parent/child, takes a photo and sends it with remark. */
    protected void sendPhoto(String parent, String child, String remark) throws Exception {
        atOffice();
        final Activity photo = openModule(SalesPhotoFaces.PHOTO_ACTION);
        click(photo, R.id.tv_photo_theme);
        waitFor("the theme chooser", () -> shadowOf(photo).peekNextStartedActivityForResult() != null);
        Activity themes = childFor(photo);
        pickTheme(themes, parent);
        pickTheme(themes, child);
        returnResult(photo, themes);
        assertEquals(parent + "/" + child, text(photo, R.id.tv_photo_theme));
        takePhoto(photo, (PublishedLayout) photo.findViewById(R.id.pub_layout));
        type(photo, R.id.et_photo_description, remark);
        waitFor("the address", () -> !visibleTexts(photo).contains("定位中..."));
        click(photo, R.id.btn_commit);
        runServices();
        waitFor("the photo sent", () -> "信息上传成功，图片在后台上传".equals(toast()));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void photoTakenUnderAThemeShowsInTheRecordsUnderThatTheme() throws Exception {
        login(Store.SALES_MOBILE);
        String remark = "货架第三层缺货 " + System.nanoTime();
        sendPhoto("巡店", "陈列", remark);

        Activity photo = openModule(SalesPhotoFaces.PHOTO_ACTION);
        click(photo, R.id.common_title_right_imageview);
        PhotoRecordActivity records = (PhotoRecordActivity) follow(photo);
        ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        View row = row(list, remark);
        assertTrue(texts(row).toString(), texts(row).contains("巡店/陈列"));
        GridView pictures = (GridView) row.findViewById(R.id.ly_photo);
        assertEquals(1, pictures.getAdapter().getCount());
    }

    /** The filter screen's theme row: picks parent/child in the theme chooser, then 确定. */
    protected void filterByTheme(PhotoRecordActivity records, String parent, String child) {
        click(records, R.id.common_title_right_textview);
        Activity filter = childFor(records);
        click(filter, R.id.tv_type_content);
        Activity themes = childFor(filter);
        pickTheme(themes, parent);
        if (child != null) {
            pickTheme(themes, child);
        }
        returnResult(filter, themes);
        click(filter, R.id.btn_sure);
        returnResult(records, filter);
    }

    @Test
    public void managerSeesSubordinatesPhotosByThemeAndComments() throws Exception {
        login(Store.SALES_MOBILE);
        String remark = "新品堆头 " + System.nanoTime();
        sendPhoto("巡店", "陈列", remark);

        login(Store.MANAGER_MOBILE);
        app().startService(new Intent(app(), ContactService.class));
        runServices();
        waitFor("the contacts", () -> "true".equals(LoginInfo.getCurrentContactUser(app())));
        Activity photo = openModule(SalesPhotoFaces.PHOTO_ACTION);
        click(photo, R.id.common_title_right_imageview);
        final PhotoRecordActivity records = (PhotoRecordActivity) follow(photo);
        click(records, R.id.common_title_textview);
        PopupWindow modes = shadowOf(app()).getLatestPopupWindow();
        modes.getContentView().findViewById(R.id.tv_weidu).performClick();
        idle();
        final ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        assertTrue(texts(row(list, remark)).contains("李娜"));

        filterByTheme(records, "竞品", null);
        waitFor("the list under 竞品", () -> row(list, remark) == null && !visibleTexts(records).contains("正在加载..."));
        filterByTheme(records, "巡店", "陈列");
        waitForRow(list, remark);

        View row = row(list, remark);
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        idle();
        tap(list, remark, R.id.tv_note);
        Activity note = childFor(records);
        type(note, R.id.describe_content_ed, "请补货");
        click(note, R.id.btn_commit_fullscreen);
        waitFor("the comment sent", note::isFinishing);
        returnResult(records, note);
        assertTrue(texts(row(list, remark)).toString(), texts(row(list, remark)).contains("张伟:请补货"));
    }
}
