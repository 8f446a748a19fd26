/*
 * Drives the sales module's tabbed screens end to end under Robolectric through AppTest's helpers,
 * and every test starts logged in as the sales user. A test opens the module from the menu, picks
 * a tab, clicks and types into views, and follows each activity a screen starts. Where a screen
 * waits for a result, the child's result code and intent are handed back by hand with
 * receiveResult. Uploads the app starts as services are found on the application's started-service
 * queue and run here by building the service. Server calls are checked afterwards with
 * server.lastCall, and the visit type put in a user's settings is removed after each test.
 */
package cn.mellerex.sales;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Spinner;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.service.UploadCacheService;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older sales screens from the workbench menu: the five tabs, outlets. */
public class SalesTest extends AppTest {

    @Before
    public void logIn() {
        // Each test therefore begins logged in as the sales user; tests that change a user's
        // settings log in again after the change.
        login(Store.SALES_MOBILE);
    }

    @After
    public void visitTypeBack() {
        // JUnit runs this even when the test failed, so a visit type "2" put by a plan test does
        // not leak into the next test's first tab.
        store().userByMobile(Store.SALES_MOBILE).settings.remove("visitType");
    }

    /** Opens 销售管理 from the served menu and taps its tab at index (巡查巡防, 网点管理, 网点标注, 销量上报, 竞品分析); returns the tab's screen. */
    private Activity salesTab(int index) {
        // The sales module's home is a tab host, so the cast to TabActivity holds for every tab
        // test.
        TabActivity home = (TabActivity) openModule(CustomerFaces.SALES_ACTION);
        // The click goes to the tab's indicator view, as a finger's tap would, and idle lets the
        // switch run before the current child activity is read.
        home.getTabWidget().getChildTabViewAt(index).performClick();
        idle();
        // The tab's screen is a child held by the local activity manager, not an activity started
        // on the queue, so follow cannot reach it.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    /** With visit type "1" the home opens on the patrol list; the fifth tab is the competition list. */
    @Test
    public void homeHasFiveTabs() {
        TabActivity home = (TabActivity) openModule(CustomerFaces.SALES_ACTION);
        // All five tabs must be present whatever the visit type; index 0 is the one opened first.
        assertEquals(5, home.getTabWidget().getTabCount());
        // Under the default visit type the first tab's screen is given type "1" in its intent.
        assertEquals("1", home.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("type"));
        // Here the tab is selected by its tag instead of by a click, then idle lets the fifth
        // tab's activity be created before its intent extra "type" is read.
        home.getTabHost().setCurrentTabByTag("tab05");
        idle();
        assertEquals("4", home.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("type"));
    }

    /**
     * OUTLET: an outlet added from 网点管理 shows in the list; a colleague opening it is not offered edit and delete,
     * its owner is, edits it (the outlet then opens with the change) and deletes it.
     */
    @Test
    public void outletAddedThenDeletedByItsOwnerOnly() {
        // Tab index 1 is outlet management, whose list must show the outlet the Store already
        // holds before the add button is used.
        final Activity list = salesTab(1);
        waitForText(list, "天河便利店");
        click(list, R.id.commonlist_commit_btn);
        // The request is taken right after the click so that its intent can be paired with the
        // form's result further down.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity form = follow(list);
        type(form, R.id.outlets_name_et, "江南西便利店");
        saveOutlet(form, "广州市海珠区江南西路10号");
        // The form only sets its result; the list sees it when receiveResult hands it over, and
        // only then is the new outlet waited for in the list.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitForText(list, "江南西便利店");

        // Both are kept from the loop's last pass, which is the owner's, so the edit and delete
        // further down act on the owner's screens.
        Activity outlets = null;
        Activity detail = null;
        // The colleague goes first and the owner last. Each pass logs in afresh and reopens the
        // module on the outlet tab by tag, so the two users never share a screen.
        for (String mobile : new String[] {Store.SALES2_MOBILE, Store.SALES_MOBILE}) {
            login(mobile);
            TabActivity home = (TabActivity) openModule(CustomerFaces.SALES_ACTION);
            home.getTabHost().setCurrentTabByTag("tab02");
            idle();
            outlets = home.getLocalActivityManager().getCurrentActivity();
            // the list opens on the outlets opened lately: search it
            type(outlets, R.id.commonlist_keyword_et, "江南西");
            // The search is needed because the list first shows recently opened outlets; the new
            // outlet's row appears only after the search answer arrives.
            click(outlets, R.id.commonlist_search_btn);
            waitForText(outlets, "江南西便利店");
            detail = openRow(outlets, "江南西便利店");
            waitForText(detail, "江南西便利店");
            // The assertion message is the mobile, so a failure names the user. The edit button
            // must be shown exactly when the mobile is the owner's: true for SALES_MOBILE and
            // false for SALES2_MOBILE.
            assertEquals(mobile, mobile.equals(Store.SALES_MOBILE), shown(detail, R.id.outtels_edit_btn));
            assertEquals(mobile, mobile.equals(Store.SALES_MOBILE), shown(detail, R.id.outlets_delete_btn));
        }
        click(detail, R.id.outtels_edit_btn);
        // Editing starts the outlet form from the detail screen; saving it with a new house number
        // must produce the upload toast.
        saveOutlet(follow(detail), "广州市海珠区江南西路12号");
        assertEquals("网点信息上传成功", toast());
        // the detail closed when the edit opened: the list reloads
        shadowOf(outlets).receiveResult(shadowOf(outlets).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
        waitForText(outlets, "江南西便利店");
        // Reopened from the reloaded list, the detail must carry the new address, while the shop
        // type still reads the value the form was saved with.
        detail = openRow(outlets, "江南西便利店");
        waitForText(detail, "广州市海珠区江南西路12号");
        assertEquals("超市", text(detail, R.id.tv_shoptype));
        click(detail, R.id.outlets_delete_btn);
        // Deleting asks for confirmation first, and the positive button of the most recent alert
        // dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity deleted = detail;
        // The test waits for the detail to finish rather than checking right after the click,
        // because the delete completes only once its answer has been handled.
        waitFor("the outlet deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleted.isFinishing();
            }
        });
        assertEquals("网点信息删除成功", toast());
        // outlets is reassigned in the loop and so cannot be captured by the anonymous Callable;
        // this final copy can be.
        final Activity after = outlets;
        // The list's next result request is the detail it opened after the edit. Handing back the
        // detail's result code is what makes the list reload without the deleted outlet.
        shadowOf(after).receiveResult(shadowOf(after).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
        waitFor("the list without it", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !visibleTexts(after).contains("江南西便利店");
            }
        });
    }

    /** OUTLET: an outlet labelled at a place and edited without locating again is saved with that place. */
    @Test
    public void outletEditedKeepsItsPlace() {
        // This outlet already has a place in the Store, so opening and saving it without pressing
        // locate shows what the edit keeps.
        Activity outlets = salesTab(1);
        type(outlets, R.id.commonlist_keyword_et, "体育西");
        click(outlets, R.id.commonlist_search_btn);
        waitForText(outlets, "体育西便利店");
        Activity detail = openRow(outlets, "体育西便利店");
        waitForText(detail, "体育西便利店");
        click(detail, R.id.outtels_edit_btn);
        saveOutlet(follow(detail), "广东省广州市天河区体育西路100号");
        // The editShop call's place parameter must equal the address typed into the form,
        // character for character.
        assertEquals("广东省广州市天河区体育西路100号", server.lastCall("/LecManager/whSalesMobile/editShop").param("place"));
    }

    /** Saves the outlet form, once its types are in, with address typed. */
    private void saveOutlet(final Activity form, String address) {
        // The shop-type spinner fills from a server answer. Three entries mean the types are in,
        // and only then is the address typed and the form sent.
        waitFor("the outlet types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) form.findViewById(R.id.shoptype)).getCount() == 3;
            }
        });
        type(form, R.id.outlets_address_et, address);
        click(form, R.id.outlets_commit_btn);
        // Callers read the form's result code and intent after this, so they must not be read
        // before the form has finished.
        waitFor("the outlet saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
    }

    /**
     * A new patrol at an outlet goes up as a form and shows in the patrol list; its photos, which could not go while the phone
     * was offline, are resent from the list; the patrol then opens with what was sent, and each thumbnail opens
     * its own photo, the second and third ones' thumbnails cached before so that they come first.
     */
    @Test
    public void addedPatrolShowsInList() throws Exception {
        // The phone is placed before any screen opens so that forms asking for a position get one.
        // The first value is the longitude, as the labelShop check in outletLabelledAtTheFix shows
        // with "113.32".
        phoneAt(113.3245, 23.1374);
        // With no visit type set, tab 0 is the patrol list, and its add button starts the patrol
        // form.
        final Activity list = salesTab(0);
        click(list, R.id.list_add_btn);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity add = follow(list);
        // The theme spinner is filled from the server; three entries mean the themes have arrived
        // and the form can be filled in.
        waitFor("the patrol themes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) add.findViewById(R.id.patroltheme)).getCount() == 3;
            }
        });
        // The outlet field works as a picker: clicking it starts the outlet list for a result, and
        // that request is taken before following the list.
        click(add, R.id.check_network);
        ShadowActivity.IntentForResult outletRequest = shadowOf(add).getNextStartedActivityForResult();
        final Activity outlets = follow(add);
        waitForText(outlets, "天河便利店");
        // textViews walks the picker's whole view tree, and the first item_tv with the outlet's
        // name is tapped, which sets the picker's result; break stops at the first match.
        for (TextView t : textViews(outlets.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (t.getId() == R.id.item_tv && "天河便利店".equals(t.getText().toString())) {
                t.performClick();
                break;
            }
        }
        // After the pick is handed back, idle lets the form apply it, and the outlet field then
        // shows the chosen name.
        shadowOf(add).receiveResult(outletRequest.intent, shadowOf(outlets).getResultCode(), shadowOf(outlets).getResultIntent());
        idle();
        assertEquals("天河便利店", text(add, R.id.check_network));
        type(add, R.id.check_descript_et, "货架整齐");
        // The photo grid is the second child of the form's photo layout. Each of its first three
        // cells takes one photo, and these become the three stored files checked later.
        ViewGroup grid = (ViewGroup) ((ViewGroup) add.findViewById(R.id.pub_layout_new_cus)).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            takePhoto(add, grid.getChildAt(i).findViewById(R.id.published_item_image));
        }
        // The text 定位中... stays on the form until a position arrives, so committing waits for it
        // to go.
        waitFor("a position", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !visibleTexts(add).contains("定位中...");
            }
        });
        click(add, R.id.check_commit_btn);
        // The commit starts services on the application. Other services are skipped until the
        // form-upload service's intent turns up; upload is null if the queue runs out first, which
        // the assertion then reports.
        Intent upload = shadowOf(app()).getNextStartedService();
        while (upload != null && !CopyOfFormHttpUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("the patrol was not sent", upload);
        // Robolectric does not run started services by itself, so the upload service is built from
        // the queued intent and given one start command, here with start id 1.
        Robolectric.buildService(CopyOfFormHttpUploadService.class, upload).create().startCommand(0, 1);
        waitFor("the patrol saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The form's result goes back to the list, and the new row reads outlet and theme joined
        // by "-".
        shadowOf(list).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForText(list, "天河便利店-日常巡查");
        // The typed description must arrive as the description parameter of the last call recorded
        // under "7010100".
        assertEquals("货架整齐", server.lastCall("7010100").param("description"));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the photo upload run below cannot send, which leaves the
        // patrol's photos pending. The network is restored before the cache service runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        runService(QiLiuHttpUploadFileService.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the cache service has run online, the list is waited on until one of its rows
        // offers a resend button.
        runService(UploadCacheService.class);
        waitFor("the patrol to resend", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resendButton(list) != null;
            }
        });
        // Tapping resend and running both services again sends the photos. Done is the button gone
        // while the row is still listed.
        resendButton(list).performClick();
        runService(QiLiuHttpUploadFileService.class);
        runService(UploadCacheService.class);
        waitFor("the patrol sent in full", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resendButton(list) == null && visibleTexts(list).contains("天河便利店-日常巡查");
            }
        });
        Store.Receipt sent = null;
        // Every receipt is scanned and the last one with resourcesId "17" is kept, so if there are
        // several, the one listed latest wins.
        for (Store.Receipt r : store().receipts()) {
            if ("17".equals(r.resourcesId)) {
                sent = r;
            }
        }
        // The stored files are looked up by that receipt's record id, and there must be one for
        // each of the three photos taken.
        List<Store.StoredFile> files = store().filesOf("17", sent.recordId);
        assertEquals(3, files.size());
        // the app's thumbnail cache: "(" + photo id + ")" + the thumbnail URL's last segment, both the key's last segment here;
        // two are cached, so that one alone is downloaded: two downloads' callbacks would add to the list at once, off the main thread
        String second = files.get(1).key.substring(files.get(1).key.lastIndexOf('/') + 1);
        // A key's last segment is both the photo id and the thumbnail name. With a key ending
        // "/p2.jpg" the segment is "p2.jpg", and its cache file becomes "(p2.jpg)p2.jpg".
        String third = files.get(2).key.substring(files.get(2).key.lastIndexOf('/') + 1);
        writePicture(new File(Constant.AppWorkAssistDown, "(" + second + ")" + second), 0xFF3366CC);
        writePicture(new File(Constant.AppWorkAssistDown, "(" + third + ")" + third), 0xFF3366CC);
        // Outlet, theme and remark are joined with single spaces so that one assertion checks all
        // three fields of the detail.
        final Activity detail = openRow(list, "天河便利店-日常巡查");
        assertEquals("天河便利店 日常巡查 货架整齐", text(detail, R.id.network_name) + " " + text(detail, R.id.title) + " "
                + text(detail, R.id.remark));
        // The gallery can still have no adapter when first checked, so null counts as not ready,
        // and all three photos must be listed.
        waitFor("the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.SpinnerAdapter photos = ((android.widget.Gallery) detail.findViewById(R.id.lvphoto)).getAdapter();
                return photos != null && photos.getCount() == 3;
            }
        });
        // photoList holds the thumbnail paths in display order. Its first entry must be the second
        // photo's cached file, as named at the start of this block.
        assertEquals("(" + second + ")" + second, new File(Constant.photoList.get(0)).getName());
        for (int i = 0; i < 3; i++) {
            // Activities started earlier are drained so that the peek below sees only what this
            // item's click starts.
            while (shadowOf(detail).getNextStartedActivity() != null) {
                // started before
            }
            ((android.widget.Gallery) detail.findViewById(R.id.lvphoto)).performItemClick(null, i, i);
            // A gallery item click starts its viewer asynchronously, so the test waits until
            // something is queued before taking it.
            waitFor("the photo opened", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(detail).peekNextStartedActivity() != null;
                }
            });
            String thumb = new File(Constant.photoList.get(i)).getName();
            // The text between "(" and ")" in the thumbnail's name is the photo id, and the opened
            // intent's URI must end in it. For "(p2.jpg)p2.jpg", indexOf(')') is 7 and
            // substring(1, 7) gives "p2.jpg"; the thumbnail name is the assertion message.
            assertEquals(thumb, thumb.substring(1, thumb.indexOf(')')), shadowOf(detail).getNextStartedActivity().getData().getLastPathSegment());
        }
    }

    /** The resend button shown on a row of the patrol list, or null. */
    private static View resendButton(Activity list) {
        // A ListView has child views only for the rows on screen, so a resend button on a row
        // scrolled out of view is not found.
        ViewGroup rows = listView(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View resend = rows.getChildAt(i).findViewById(R.id.iv_xuchuan);
            // A row without the resend view, or with it hidden, is passed over; null means no row
            // on screen offers a resend.
            if (resend != null && resend.isShown()) {
                return resend;
            }
        }
        return null;
    }

    /**
     * Quantities typed for an outlet are previewed, reported, and the outlet's sales list shows them; the report opens with
     * them.
     */
    @Test
    public void reportedSalesShowInSalesList() {
        // Tab 3 reports sales: it lists products, and the orange juice row must be present before
        // an outlet is picked.
        final Activity products = salesTab(3);
        waitForText(products, "橙汁(500ml)");
        // btn_stipple starts the outlet picker for a result, handled the same way as in the patrol
        // test.
        click(products, R.id.btn_stipple);
        ShadowActivity.IntentForResult outletRequest = shadowOf(products).getNextStartedActivityForResult();
        Activity outlets = follow(products);
        waitForText(outlets, "天河便利店");
        for (TextView t : textViews(outlets.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (t.getId() == R.id.item_tv && "天河便利店".equals(t.getText().toString())) {
                t.performClick();
                break;
            }
        }
        shadowOf(products).receiveResult(outletRequest.intent, shadowOf(outlets).getResultCode(), shadowOf(outlets).getResultIntent());
        idle();
        for (TextView t : textViews(products.getWindow().getDecorView(), new ArrayList<TextView>())) {
            // The quantity field is looked up from the title's parent, so only the matched
            // product's row gets 6.
            if (t.getId() == R.id.ivTitle && "橙汁(500ml)".equals(t.getText().toString())) {
                ((TextView) ((ViewGroup) t.getParent()).findViewById(R.id.etValue)).setText("6");
            }
        }
        // ivOK opens a preview showing the chosen outlet. The preview's own ivOK sends the report
        // and finishes it.
        click(products, R.id.ivOK);
        final Activity preview = follow(products);
        waitForText(preview, "网点名称：天河便利店");
        click(preview, R.id.ivOK);
        waitFor("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        });
        String sent = server.lastCall("/LecManager/whSalesMobile/reportSalesData").param("salesInfo");
        // The salesInfo text has its spaces removed and must contain "num":6 or "num":"6", so a
        // number or a quoted string both pass. For example, "num" : "6" becomes "num":"6", which
        // matches; the raw text is the assertion message.
        assertTrue(sent, sent.replace(" ", "").matches(".*\"num\":\"?6\"?.*"));
        // After sending, the preview starts the sales list, which must name the outlet and list
        // the product.
        Activity sales = follow(preview);
        waitForText(sales, "橙汁");
        assertTrue(visibleTexts(sales).contains("网点：天河便利店"));
        Activity detail = openRow(sales, "橙汁");
        waitForText(detail, "网点名称：天河便利店");
        // withText finds the product's text inside the shop list. The row holding it is its
        // parent, whose ivText must show the reported 6.
        View line = (View) withText(detail.findViewById(R.id.shoplist), "橙汁").getParent();
        assertEquals("6", ((TextView) line.findViewById(R.id.ivText)).getText().toString());
    }

    /**
     * This is a depth-first walk that adds v itself, then each child's subtree in child order, to
     * out, and returns out. Buttons and radio buttons extend TextView, so they are collected too,
     * which the competitor test relies on.
     */
    static List<TextView> textViews(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Plans made for two outlets show in the plan list; one's row opens 巡查执行, which carries it out;
     * the list's search by status then finds it and leaves the other out.
     */
    @Test
    public void planAddedThenExecuted() {
        // a company whose visits are planned (visit type "2") has the plan list as its first tab
        store().userByMobile(Store.SALES_MOBILE).settings.put("visitType", "2");
        // The @Before login came before the setting changed, so the test logs in again for the
        // plan list to be the first tab.
        login(Store.SALES_MOBILE);
        phoneAt(113.3245, 23.1374);
        final Activity list = salesTab(0);
        click(list, R.id.list_add_btn);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity plan = follow(list);
        // In the plan form the outlet field starts a picker with check boxes, allowing several
        // outlets.
        click(plan, R.id.check_network);
        ShadowActivity.IntentForResult outletRequest = shadowOf(plan).getNextStartedActivityForResult();
        final Activity outlets = follow(plan);
        waitForText(outlets, "天河便利店");
        // the picker opens on the outlets picked lately: search it (the user taps the field first; Robolectric's
        // activity tells the focus it is given)
        shadowOf(outlets).setCurrentFocus(outlets.findViewById(R.id.contacterlist_keyword_et));
        // Searching for the shared word 便利店 brings both outlets into the list at once.
        type(outlets, R.id.contacterlist_keyword_et, "便利店");
        click(outlets, R.id.contacterlist_search_btn);
        waitForText(outlets, "体育西便利店");
        for (TextView t : textViews(outlets.getWindow().getDecorView(), new ArrayList<TextView>())) {
            // matches must fit the whole text, so only rows named exactly one of the two outlets
            // get their check box ticked.
            if (t.getId() == R.id.item_tv && t.getText().toString().matches("天河便利店|体育西便利店")) {
                ((ViewGroup) t.getParent()).findViewById(R.id.check_item).performClick();
            }
        }
        click(outlets, R.id.contacterlist_commit_btn);
        shadowOf(plan).receiveResult(outletRequest.intent, shadowOf(outlets).getResultCode(), shadowOf(outlets).getResultIntent());
        idle();
        // The field joins the picked names with a comma in the order the picker returns them, so
        // both orders are accepted; the field's text is the message.
        assertTrue(text(plan, R.id.check_network), text(plan, R.id.check_network).matches("天河便利店,体育西便利店|体育西便利店,天河便利店"));
        click(plan, R.id.check_commit_btn);
        waitFor("the plan saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plan.isFinishing();
            }
        });
        shadowOf(list).receiveResult(request.intent, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
        waitForText(list, "体育西便利店");
        // rows is final so that the status-search Callable further down can compare its adapter
        // object.
        final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.xlistview);
        // Opening a plan's row starts the screen that carries the plan out.
        final Activity exec = openRow(list, "天河便利店");
        // 提交 reads the themes the screen loads as it starts: a finger taps it only once they are in
        waitFor("a position and the themes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !visibleTexts(exec).contains("定位中...") && ((Spinner) exec.findViewById(R.id.patroltheme)).getCount() == 3;
            }
        });
        // The whole list of visible texts is the message, so a failure shows which screen opened
        // instead.
        assertTrue(visibleTexts(exec).toString(), visibleTexts(exec).contains("巡查执行"));
        type(exec, R.id.check_descript_et, "补货完成");
        click(exec, R.id.check_commit_btn);
        // This is the same search of the started-service queue as in the patrol test, then one
        // start command for the upload service.
        Intent upload = shadowOf(app()).getNextStartedService();
        while (upload != null && !CopyOfFormHttpUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("the execution was not sent", upload);
        Robolectric.buildService(CopyOfFormHttpUploadService.class, upload).create().startCommand(0, 1);
        waitFor("the plan carried out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exec.isFinishing();
            }
        });
        // The typed text must come back as the visitInfo parameter of the last call recorded under
        // "7010200".
        assertEquals("补货完成", server.lastCall("7010200").param("visitInfo"));

        // the list's search popup: status 已执行 and no date picked finds the plan carried out
        click(list, R.id.customer_search_et);
        // Clicking the search field opens a popup window, and its content view holds the status
        // spinner and the search button.
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Tapping the status spinner shows its choices as an alert dialog. Item 2 is clicked
        // there, after idle has let the dialog show.
        popup.findViewById(R.id.sp_patrolstatus).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The adapter is kept before searching. A different adapter object afterwards means the
        // search answer has been put in the list.
        final Object before = rows.getAdapter();
        popup.findViewById(R.id.search_btn).performClick();
        waitFor("the search answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != before;
            }
        });
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("天河便利店"));
        assertFalse(visibleTexts(list).toString(), visibleTexts(list).contains("体育西便利店"));
    }

    /** Plan sign-in/out: with visit type "2" the first tab lists the plans; a 签到签退 plan's row signs in, then out, then shows its record. */
    @Test
    public void signPlanSignedInThenOut() {
        // This is the second sales user. @After clears only the first user's visit type, so the
        // finally block removes this one.
        Store.User wang = store().userByMobile(Store.SALES2_MOBILE);
        wang.settings.put("visitType", "2");
        try {
            login(Store.SALES2_MOBILE);
            phoneAt(113.3245, 23.1374);
            // The home is not switched to another tab, so its current activity is the first tab,
            // the plan list under visit type "2".
            TabActivity home = (TabActivity) openModule(CustomerFaces.SALES_ACTION);
            final Activity list = home.getLocalActivityManager().getCurrentActivity();
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // the logins' screens
            }
            click(list, R.id.list_add_btn);
            final Activity plan = follow(list);
            click(plan, R.id.check_network);
            Activity outlets = follow(plan);
            waitForText(outlets, "天河便利店");
            for (TextView t : textViews(outlets.getWindow().getDecorView(), new ArrayList<TextView>())) {
                if (t.getId() == R.id.item_tv && "天河便利店".equals(t.getText().toString())) {
                    ((ViewGroup) t.getParent()).findViewById(R.id.check_item).performClick();
                }
            }
            click(outlets, R.id.contacterlist_commit_btn);
            shadowOf(plan).receiveResult(outlets.getIntent(), shadowOf(outlets).getResultCode(), shadowOf(outlets).getResultIntent());
            ((Spinner) plan.findViewById(R.id.patroltheme)).setSelection(1);
            click(plan, R.id.check_commit_btn);
            waitFor("the plan saved", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return plan.isFinishing();
                }
            });
            shadowOf(list).receiveResult(plan.getIntent(), shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
            waitForText(list, "签到签退");

            // Each step is the title the form must show followed by the description to type: sign
            // in first, then sign out. The same newest row opens the next step once the previous
            // result is handed back.
            String[][] steps = {{"签到", "到店检查陈列"}, {"签退", "补货完成离店"}};
            for (String[] step : steps) {
                final Activity sign = openFirstPlan(list);
                waitFor("a position and the themes", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Either the theme spinner fills to three entries or the form hides it,
                        // and together with a position either state counts as ready.
                        return !visibleTexts(sign).contains("定位中...")
                                && (((Spinner) sign.findViewById(R.id.patroltheme)).getCount() == 3 || !shown(sign, R.id.patroltheme));
                    }
                });
                assertEquals(step[0], text(sign, R.id.check_title_tv));
                assertEquals("天河便利店", text(sign, R.id.check_network));
                type(sign, R.id.check_descript_et, step[1]);
                click(sign, R.id.check_commit_btn);
                Intent upload = shadowOf(app()).getNextStartedService();
                while (upload != null && !CopyOfFormHttpUploadService.class.getName().equals(upload.getComponent().getClassName())) {
                    upload = shadowOf(app()).getNextStartedService();
                }
                assertNotNull("the " + step[0] + " was not sent", upload);
                Robolectric.buildService(CopyOfFormHttpUploadService.class, upload).create().startCommand(0, 1);
                waitFor("the " + step[0] + " saved", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return sign.isFinishing();
                    }
                });
                // Each step's own description must be the visitInfo of the last call recorded
                // under "7010200".
                assertEquals(step[1], server.lastCall("7010200").param("visitInfo"));
                // Handing the form's result back and idling lets the list refresh before the next
                // pass opens the row again.
                shadowOf(list).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
                idle();
            }
            // signed in and out: the row opens the plan's record
            Activity record = openFirstPlan(list);
            assertTrue(text(record, R.id.record_visititem_tv2).contains("——"));
            // btn_checkin and btn_checkout switch the remark between the descriptions typed at
            // sign-in and at sign-out.
            click(record, R.id.btn_checkin);
            assertEquals("到店检查陈列", text(record, R.id.record_visitremark));
            click(record, R.id.btn_checkout);
            assertEquals("补货完成离店", text(record, R.id.record_visitremark));
        } finally {
            // This runs even if an assertion failed, so the second user's visit type never reaches
            // other tests.
            wang.settings.remove("visitType");
        }
    }

    /** Taps the plan list's first row (the newest plan; the list's header is row 0) and opens what it starts. */
    private Activity openFirstPlan(final Activity list) {
        ((android.widget.ListView) list.findViewById(R.id.xlistview)).performItemClick(null, 1, 1);
        // The row's click starts its screen asynchronously. The wait ends when something is
        // queued, and follow then opens it.
        waitFor("the plan's row opening", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(list).peekNextStartedActivity() != null;
            }
        });
        return follow(list);
    }

    /** A fix is turned into an address by the task service; 提交 labels the outlet. */
    @Test
    public void outletLabelledAtTheFix() throws Exception {
        phoneAt(113.3245, 23.1374);
        // Tab 2 is the outlet labelling list.
        final Activity list = salesTab(2);
        waitForText(list, "天河便利店");
        // There is no item lookup here, so the row is chosen by position alone, and its position
        // depends on the server's order.
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.xlistview);
        // rows: header, then the outlets in the order the server lists them (no getItem)
        rows.performItemClick(null, 1, 1);
        final Activity label = follow(list);
        // Services the workbench started are drained, so the next queued service is the one the
        // location button asks for.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the workbench's own
        }
        click(label, R.id.btn_location);
        waitFor("the geocode asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedService() != null;
            }
        });
        // It must be TaskService. Robolectric does not run it, so it is built and its protected
        // onHandleIntent is called by reflection with the very intent that was queued.
        Intent geocode = shadowOf(app()).getNextStartedService();
        assertEquals(TaskService.class.getName(), geocode.getComponent().getClassName());
        TaskService service = Robolectric.buildService(TaskService.class, geocode).create().get();
        java.lang.reflect.Method handle = TaskService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, geocode);
        // The location text starts empty or as 定位中..., and anything else is the address the
        // service produced.
        waitFor("the address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String t = text(label, R.id.tvlocation);
                return t.length() > 0 && !t.equals("定位中...");
            }
        });
        assertTrue(text(label, R.id.tvlocation), text(label, R.id.tvlocation).contains("广州"));
        click(label, R.id.btnCommit);
        waitFor("the label saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label.isFinishing();
            }
        });
        assertEquals("网点标注成功", toast());
        // The labelShop longitude must start with "113.32", the first value given to phoneAt, so
        // the position reached the server.
        assertTrue(server.lastCall("/LecManager/whSalesMobile/labelShop").param("longitude").startsWith("113.32"));
    }

    /**
     * A competitor report (product, outlet, theme) goes up, shows in the competition list and opens
     * with what was sent.
     */
    @Test
    public void competitionReportShowsInList() {
        // Tab 4 is the competition list, and its add button starts the report form for a result.
        final Activity list = salesTab(4);
        click(list, R.id.list_add_btn);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity add = follow(list);
        waitFor("the themes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The report's theme spinner fills from the server; three entries mean the themes
                // are in.
                return ((Spinner) add.findViewById(R.id.comp_title)).getCount() == 3;
            }
        });
        click(add, R.id.comp_name);
        ShadowActivity.IntentForResult productRequest = shadowOf(add).getNextStartedActivityForResult();
        Activity products = follow(add);
        waitForText(products, "某牌绿茶(500ml)");
        for (TextView t : textViews(products.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (t.getId() == R.id.ivTitle && "某牌绿茶(500ml)".equals(t.getText().toString())) {
                // the row's radio button takes the row's position as its id
                for (TextView b : textViews((View) t.getParent(), new ArrayList<TextView>())) {
                    // Only the matched product's row is searched for a radio button, so exactly
                    // that product is chosen.
                    if (b instanceof android.widget.RadioButton) {
                        b.performClick();
                    }
                }
            }
        }
        idle();
        click(products, R.id.ivOK);
        // ivOK sets the product picker's result, and it is handed to the form before the outlet
        // picker is opened.
        shadowOf(add).receiveResult(productRequest.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        click(add, R.id.comp_outlets);
        ShadowActivity.IntentForResult outletRequest = shadowOf(add).getNextStartedActivityForResult();
        Activity outlets = follow(add);
        waitForText(outlets, "天河便利店");
        for (TextView t : textViews(outlets.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (t.getId() == R.id.item_tv && "天河便利店".equals(t.getText().toString())) {
                t.performClick();
                break;
            }
        }
        shadowOf(add).receiveResult(outletRequest.intent, shadowOf(outlets).getResultCode(), shadowOf(outlets).getResultIntent());
        idle();
        type(add, R.id.comp_remark, "对手降价一元");
        click(add, R.id.comp_commit_btn);
        waitFor("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The chosen product must be sent as compProductId "12".
        assertEquals("12", server.lastCall("/LecManager/whSalesMobile/compSalesReport").param("compProductId"));
        shadowOf(list).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForText(list, "某牌绿茶-价格调整");
        Activity detail = openRow(list, "某牌绿茶-价格调整");
        // Product, outlet, theme and remark are joined with single spaces and checked in one
        // assertion.
        assertEquals("某牌绿茶 天河便利店 价格调整 对手降价一元", text(detail, R.id.comp_name) + " " + text(detail, R.id.comp_outlets) + " "
                + text(detail, R.id.comp_title) + " " + text(detail, R.id.comp_remark));
    }

    /** 附近: after the fix's address, the nearby screen (type "4") lists the outlets within 3 km, not an unlabelled one. */
    @Test
    public void nearbyOutlets() throws Exception {
        phoneAt(113.3245, 23.1374);
        final Activity list = salesTab(1);
        waitForText(list, "天河便利店");
        // Services already queued are drained, so the next queued service is the one the nearby
        // button asks for.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the workbench's own
        }
        click(list, R.id.commonlist_near_btn);
        waitFor("the geocode asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedService() != null;
            }
        });
        // The geocode intent is run the same way as in the labelling test: the service is built
        // and onHandleIntent is called by reflection.
        Intent geocode = shadowOf(app()).getNextStartedService();
        TaskService service = Robolectric.buildService(TaskService.class, geocode).create().get();
        java.lang.reflect.Method handle = TaskService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, geocode);
        // Once the address is known, the list starts the nearby screen, which the test waits for
        // and then follows.
        waitFor("the nearby screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(list).peekNextStartedActivity() != null;
            }
        });
        final Activity nearby = follow(list);
        waitForText(nearby, "体育西便利店");
        // The message lists every visible text, and an outlet with no label must not be among
        // them.
        assertFalse(visibleTexts(nearby).toString(), visibleTexts(nearby).contains("石牌便利店"));
    }

    /** The outlet form's "+" adds a customer, which comes back to the form and shows in the customer list, where a tap picks one. */
    @Test
    public void outletCustomerAdded() {
        final Activity list = salesTab(1);
        click(list, R.id.commonlist_commit_btn);
        Activity form = follow(list);
        // The form's "+" starts the add-customer screen for a result, and that request is taken
        // before following it.
        click(form, R.id.iv_addcustomer);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        final Activity add = follow(form);
        waitFor("the customer levels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The customer-level spinner fills from the server; three entries mean it is
                // ready.
                return ((Spinner) add.findViewById(R.id.customer_levelid)).getCount() == 3;
            }
        });
        type(add, R.id.etTitle, "海珠建材行");
        type(add, R.id.etTel, "020-84001234");
        type(add, R.id.contact_contacter_et, "黄志明");
        type(add, R.id.contact_phone0_et, "13912345678");
        click(add, R.id.btnCommit);
        waitFor("the customer saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        shadowOf(form).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        // The name is trimmed before comparing, so spaces around the field's text do not fail the
        // check.
        assertEquals("海珠建材行", text(form, R.id.tv_customerName).trim());
        click(form, R.id.tv_customerName);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity customers = follow(form);
        waitForText(customers, "海珠建材行");
        // a tap on another customer returns that one to the form
        for (TextView t : textViews(customers.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (t.getId() == R.id.item_tv && "越秀五金店".equals(t.getText().toString())) {
                t.performClick();
                break;
            }
        }
        // A tap on a row finishes the customer list at once, before its result is handed back to
        // the form.
        assertTrue(customers.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        idle();
        // The form now shows the tapped customer in place of the one just added.
        assertEquals("越秀五金店", text(form, R.id.tv_customerName).trim());
    }
}
