/*
 * Robolectric tests that drive the management-unit screens as a logged-in manager against the test
 * server reached through server and store(). Each test starts on the unit list opened by
 * openUnits, taps through child screens with helpers such as click, follow and answer, and then
 * checks what the screens show and what the server recorded or now holds. A screen started for a
 * result is handled in a fixed order: the request is captured from the parent first, the child is
 * followed and worked, and only then is the parent answered with the child, which lets the parent
 * reload.
 */
package cn.mellerex.waiqin.android.modularmanagementunit;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Management units from the workbench menu: add, list, detail. */
public class UnitTest extends AppTest {

    /**
     * The unit list screen opened before each test; every test begins on it and most return
     * results to it.
     */
    private ImageTitleActivity list;

    @Before
    public void openUnits() {
        // The phone's position is set before login and opening, so the list and the 3 km nearby
        // screen measure from this point.
        phoneAt(113.3300, 23.1380);
        login(Store.MANAGER_MOBILE);
        list = (ImageTitleActivity) openModule(CustomerFaces.UNIT_ACTION);
        // Waiting for the seeded unit 天河购物中心 means each test starts on a list that has finished
        // loading.
        waitForText(list, "天河购物中心");
    }

    /**
     * Server path of the unit-type request; the add test compares its last recorded call before
     * and after a tap to learn when the types have arrived.
     */
    static final String TYPES = "/priv/fireFighting/getFireType";

    @Test
    public void addedUnitShowsInListAndDetail() throws Exception {
        list.getRightImageView().performClick();
        ShadowActivity.IntentForResult addRequest = shadowOf(list).getNextStartedActivityForResult();
        final Activity add = follow(list);
        type(add, R.id.et_danweimingcheng, "珠江新城写字楼");
        type(add, R.id.et_danweilianxiren, "何经理");
        type(add, R.id.et_lianxidianhua, "13600000002");
        // the first tap fetches the unit types, a tap once they are in opens them
        final standin.Call before = server.lastCall(TYPES);
        click(add, R.id.tv_photo_theme);
        waitFor("the unit type picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A started screen means the type picker opened, which ends the wait.
                if (shadowOf(add).peekNextStartedActivity() != null) {
                    return true;
                }
                // Once the types request is recorded, each poll taps again until a tap opens the
                // picker.
                if (server.lastCall(TYPES) != before) {
                    add.findViewById(R.id.tv_photo_theme).performClick();
                }
                return false;
            }
        });
        ShadowActivity.IntentForResult typeRequest = shadowOf(add).getNextStartedActivityForResult();
        Activity types = follow(add);
        ((ListView) types.findViewById(R.id.lv_nearby_list)).performItemClick(null, 2, 2);
        answer(add, typeRequest, types);
        assertEquals("工厂", text(add, R.id.tv_photo_theme));
        // an empty photo slot takes a picture
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        click(add, R.id.iv_menmian);
        // The chooser dialog's first item is taken, after which answerCamera hands the form a
        // picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerCamera(add);
        // The delete icon of the 门面 slot shows only once the slot holds a photo.
        assertTrue(shown(add, R.id.iv_menmian_del));
        click(add, R.id.btn_commit_fullscreen);
        // the form goes up through the upload service, which answers the screen
        Intent upload = shadowOf(app()).getNextStartedService();
        // Other services started meanwhile are skipped; an empty queue ends the loop with null,
        // which the assertion below reports.
        while (upload != null && !CopyOfFormHttpUploadService2.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("the form was not sent", upload);
        // The upload service is not run on its own here: it is built from the captured intent and
        // its command run, with start id 1.
        Robolectric.buildService(CopyOfFormHttpUploadService2.class, upload).create().startCommand(0, 1);
        waitFor("the unit saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add screen finishing is the sign that the upload answered success.
                return add.isFinishing();
            }
        });
        answer(list, addRequest, add);
        waitForText(list, "珠江新城写字楼");
        // One photo slot was filled, so the save request carries facadePhotoNum "1".
        assertEquals("1", server.lastCall("/priv/fireFighting/saveFireNew").param("facadePhotoNum"));

        ListView rows = listView(list.getWindow().getDecorView());
        // Starts at adapter position 1, so position 0 is never tapped; there is no break, so every
        // row named 珠江新城写字楼 is clicked.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof UnitDto && "珠江新城写字楼".equals(((UnitDto) row).getName())) {
                rows.performItemClick(null, i, i);
            }
        }
        Activity detail = follow(list);
        waitForText(detail, "何经理");
        assertTrue(visibleTexts(detail).contains("13600000002"));
    }

    @Test
    public void filterByTypeNarrowsTheList() {
        // Builds a server-side unit through its constructor with a fresh id and the organisation
        // id.
        CustomerFaces.Unit school = ReflectionHelpers.callConstructor(CustomerFaces.Unit.class,
                ClassParameter.from(String.class, store().nextId()), ClassParameter.from(String.class, Store.ORG_ID));
        school.name = "华师附中";
        school.typeId = "2";
        // Added after the list loaded, so only the reload that follows the filter can show it.
        server.faces(CustomerFaces.class).units.add(school);
        click(list, R.id.ly_filter_customer);
        ShadowActivity.IntentForResult filterRequest = shadowOf(list).getNextStartedActivityForResult();
        Activity filter = follow(list);
        // 类型 only once the filter's loading dialog has closed (the unit types are in)
        waitForLoaded("the unit types");
        click(filter, R.id.tv_type_content);
        ShadowActivity.IntentForResult typeRequest = shadowOf(filter).getNextStartedActivityForResult();
        Activity types = follow(filter);
        ((ListView) types.findViewById(R.id.lv_nearby_list)).performItemClick(null, 1, 1);
        answer(filter, typeRequest, types);
        assertEquals("学校", text(filter, R.id.tv_type_content));
        click(filter, R.id.btn_sure);
        // Answering the list with the filter's result makes it reload with the chosen type.
        answer(list, filterRequest, filter);
        waitForText(list, "华师附中");
        assertFalse(visibleTexts(list).contains("天河购物中心"));
    }

    /** A keyword search lists the matching units ten at a time; the list's foot loads the next ones. */
    @Test
    public void keywordSearchPagesTheUnits() {
        // Eleven matching units, so a ten-unit first page leaves exactly one, 11号馆, for the second
        // page.
        for (int i = 1; i <= 11; i++) {
            CustomerFaces.Unit hall = ReflectionHelpers.callConstructor(CustomerFaces.Unit.class,
                    ClassParameter.from(String.class, store().nextId()), ClassParameter.from(String.class, Store.ORG_ID));
            hall.name = "琶洲会展中心" + i + "号馆";
            server.faces(CustomerFaces.class).units.add(hall);
        }
        // The right-aligned icon opens the search bar whose text field and search button are used
        // next.
        list.getRightAlignImageView().performClick();
        type(list, list.getSearchEditText().getId(), "琶洲");
        list.getSearchTextView().performClick();
        final ListView rows = listView(list.getWindow().getDecorView());
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until ten unit rows are held, i.e. a full first page.
                return unitNames(rows).size() == 10;
            }
        });
        assertTrue(unitNames(rows).toString(), unitNames(rows).contains("琶洲会展中心1号馆"));
        // The seeded 天河购物中心 does not match 琶洲, and 11号馆 belongs to page two.
        assertFalse(unitNames(rows).contains("天河购物中心") || unitNames(rows).contains("琶洲会展中心11号馆"));
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        waitFor("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unitNames(rows).size() == 11;
            }
        });
        // Index 10 is the eleventh unit, appended after the first page.
        assertEquals("琶洲会展中心11号馆", unitNames(rows).get(10));
    }

    /** The names of the units the list holds, in its order. */
    private static java.util.List<String> unitNames(ListView rows) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // A null adapter gives an empty list; items that are not UnitDto, such as header rows, are
        // skipped.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof UnitDto) {
                names.add(((UnitDto) rows.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** 附近单位 lists the units within 3 km of the phone's position. */
    @Test
    public void nearbyUnits() {
        click(list, R.id.ly_near_customer);
        final Activity nearby = follow(list);
        // The summary names the 3 km radius and a count of 1, the one seeded unit near the
        // position set in openUnits.
        waitForText(nearby, "仅显示3公里内单位，共1个单位");
        assertTrue(visibleTexts(nearby).toString(), visibleTexts(nearby).contains("天河购物中心"));
    }

    /** The detail's location opens the map; the label button stores the position. */
    @Test
    public void labelFromDetail() {
        ListView rows = listView(list.getWindow().getDecorView());
        // Stops at the first row named 天河购物中心, skipping adapter position 0.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof UnitDto && "天河购物中心".equals(((UnitDto) row).getName())) {
                rows.performItemClick(null, i, i);
                break;
            }
        }
        final Activity detail = follow(list);
        waitFor("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the name and a shown location row are needed before the location can be
                // tapped.
                return visibleTexts(detail).contains("天河购物中心") && detail.findViewById(R.id.tv_location_content).isShown();
            }
        });
        click(detail, R.id.tv_location_content);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        final Activity map = follow(detail);
        waitFor("the label button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The map layout may not hold the label button yet, hence the null check.
                View b = map.findViewById(R.id.btn_again);
                return b != null && b.isShown();
            }
        });
        click(map, R.id.btn_again);
        waitFor("the label saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The map screen finishes once the label request has been answered.
                return map.isFinishing();
            }
        });
        assertEquals("标注成功", toast());
        assertNotNull(server.lastCall("/priv/fireFighting/setFireLabel").param("longitude"));
        // The detail is answered with the map's result only after the toast and request checks.
        answer(detail, request, map);
    }

    /** UNIT-EDIT: an edit of the contact and address keeps the unit's type, structure and self-checkers; the list shows the new address. */
    @Test
    public void editKeepsWhatWasNotChanged() {
        CustomerFaces.Unit unit = null;
        for (CustomerFaces.Unit u : server.faces(CustomerFaces.class).units) {
            if ("天河购物中心".equals(u.name)) {
                unit = u;
            }
        }
        // Server values the edit screen never touches: structure "2" and the single self-checker
        // 102, checked again after saving.
        unit.construction = "2";
        unit.checkers.clear();
        unit.checkers.add("102");
        tapRow(list, "天河购物中心");
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        final Activity detail = follow(list);
        waitForText(detail, "李娜");
        // Taps the contact row until the detail asks for the edit screen, since it reacts only
        // once loaded.
        ShadowActivity.IntentForResult request = clickUntilAsked(detail, R.id.contact_users_list_item_rl);
        final ImageTitleActivity edit = (ImageTitleActivity) follow(detail);
        // Structure "2" set above shows as 砖木混合结构 on the edit form.
        assertEquals("砖木混合结构", text(edit, R.id.tv_jianzhujiegou));
        // The right icon makes the form editable before typing.
        edit.getRightImageView().performClick();
        type(edit, R.id.et_danweilianxiren, "孔主任");
        type(edit, R.id.et_danweidizhi, "广东省广州市天河区天河路218号");
        click(edit, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService2.class);
        waitFor("the unit saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("信息上传成功", toast());
        assertEquals("孔主任", unit.director);
        // Type "1" survives, though the edit form only changed contact and address.
        assertEquals("1", unit.typeId);
        assertEquals("2", unit.construction);
        assertEquals("[102]", unit.checkers.toString());
        // Results go back up the chain: edit to detail, then after back, detail to list, which
        // reloads with the new address.
        answer(detail, request, edit);
        waitForText(detail, "孔主任");
        touchBack(detail);
        answer(list, opened, detail);
        waitForText(list, "广东省广州市天河区天河路218号");
    }

    /** A fire check's 单位 opens the unit list in single pick; a tap returns the unit to the form. */
    @Test
    public void fireCheckPicksAUnit() {
        // Opens the fire-inspection module, whose add form's 单位 row picks from the unit list.
        final Activity checks = openModule("cn.mellerex.modularfireinspection");
        waitFor("the add button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add icon is tapped each poll until the screen asks for a result, since it
                // works only after loading.
                click(checks, R.id.common_title_right_imageview);
                return shadowOf(checks).peekNextStartedActivityForResult() != null;
            }
        });
        final Activity add = follow(checks);
        click(add, R.id.tv_danwei);
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        final Activity pick = follow(add);
        waitForText(pick, "天河购物中心");
        ListView rows = listView(pick.getWindow().getDecorView());
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof UnitDto && "天河购物中心".equals(((UnitDto) row).getName())) {
                rows.performItemClick(null, i, i);
                break;
            }
        }
        answer(add, request, pick);
        // Trimmed, as the shown unit name may carry surrounding spaces.
        assertEquals("天河购物中心", text(add, R.id.tv_danwei).trim());
    }
}
