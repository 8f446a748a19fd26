package cn.mellerex.waiqin.android.modularphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.modularsalesreport.SalesPartTest;

import org.junit.Test;

import standin.Store;
import standin.parts.SalesPhotoFaces;

public class PhotoTest extends SalesPartTest {

    /** The phone is at a known place, so the location control shows its address. */
    protected void atOffice() {
        Store.Place office = store().places().get(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(office.longitude);
        fix.setLatitude(office.latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps the shown theme row named name in the theme chooser. */
    protected void pickTheme(Activity themes, String name) {
        View row = themeRow(themes.getWindow().getDecorView(), name);
        if (row == null) {
            throw new AssertionError("no theme " + name + " in " + visibleTexts(themes));
        }
        row.performClick();
        idle();
    }

    private View themeRow(View view, String name) {
        if (view.getId() == R.id.tv_theme && view.isShown() && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = themeRow(((ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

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
}
