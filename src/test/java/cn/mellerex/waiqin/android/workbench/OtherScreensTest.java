/*
 * Tests a patrol module's title drop-down, the drawer's feedback and share entries, and the demo
 * MainActivity home. Every test logs in first. The drawer tests reach the home through
 * HomeTest.tab and let the drawer finish opening with WorkbenchTest.settle, while the demo home
 * tests launch MainActivity directly. Feedback is checked both by its toasts and by the feedback
 * records the server collects.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.workbenchhome.simpleactivity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.Store;
import standin.parts.WorkbenchFaces;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.TabLayoutLazyFragment;

/** The title drop-down base (NFC patrol), the drawer's feedback and share, the demo home. */
public class OtherScreensTest extends AppTest {

    @Test
    public void titleDropDownSwitchesThePage() {
        login(Store.SALES_MOBILE);
        // The patrol screen is opened by its module action.
        Activity patrol = openModule("cn.mellerex.modular.nfcpatrol");
        TextView title = (TextView) patrol.findViewById(R.id.common_title_textview);
        String first = title.getText().toString();
        title.performClick();
        idle();
        // The popup is read from the activity's popupWindow field, so this only works while the
        // patrol screen extends BaseSwitchpopupActivity.
        PopupWindow popup = ((cn.mellerex.waiqin.android.workassistcommon.activity.BaseSwitchpopupActivity) patrol).popupWindow;
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        // The popup's first item repeats the current title, and the second is the page to switch
        // to.
        assertEquals(first, ((TextView) items.getChildAt(0)).getText().toString());
        String second = ((TextView) items.getChildAt(1)).getText().toString();
        items.getChildAt(1).performClick();
        idle();
        assertEquals(second, title.getText().toString());
        // Picking the second item also moves the non-scrolling pager to index 1 and closes the
        // popup.
        assertEquals(1, ((ViewPager) patrol.findViewById(R.id.base_switch_noscrollviewpager)).getCurrentItem());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void demoHomeShowsTheMenuGridAndTabs() {
        login(Store.SALES_MOBILE);
        Intent intent = new Intent(app(), MainActivity.class);
        // Checking resolveActivity first makes a missing manifest entry fail with "not declared"
        // rather than with a launch error.
        assertNotNull("not declared", app().getPackageManager().resolveActivity(intent, 0));
        final Activity home = launch(intent);
        assertTrue(visibleTexts(home).containsAll(Arrays.asList(menuEntry("cn.mellerex.attendance").getName(), "更多")));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.homepage_tablayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText());
        // This row text appears only after the first tab's data loads, so it is polled rather than
        // asserted at once.
        waitFor("the first tab's rows", () -> visibleTexts(home).contains("page==>0  a==>0"));
    }

    @Test
    public void aMenuUpdateKeepsTheDesktopOrderTheUserDragged() {
        login(Store.SALES_MOBILE);
        // The demo home goes through the same drag-then-update check as the workbench home.
        HomeTest.dragFirstToThirdThenUpdateTheMenu(launch(new Intent(app(), MainActivity.class)));
    }

    @Test
    public void leavingTheDemoHomeWhileATabLoadsEndsTheLoadQuietly() {
        login(Store.SALES_MOBILE);
        Activity home = launch(new Intent(app(), MainActivity.class));
        ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_viewpager);
        final TabLayoutLazyFragment first = (TabLayoutLazyFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The first tab is still loading right after launch; after leave, loading must turn false
        // or waitFor fails.
        assertTrue(first.loading);
        leave(home);
        waitFor("the first tab's load", () -> !first.loading);
    }

    @Test
    public void feedbackFromTheDrawerReachesTheServerAndEmptyIsRefused() {
        Activity shell = login(Store.SALES_MOBILE);
        click(HomeTest.tab(shell, 0), R.id.toggle_btn);
        WorkbenchTest.settle((DrawerLayout) shell.findViewById(R.id.drawer));
        click(shell, R.id.tv_mReback);
        final Activity reback = follow(shell);
        List<WorkbenchFaces.Feedback> sent = server.faces(WorkbenchFaces.class).feedback;
        // The count before sending is kept so the new record can be read at that index and nothing
        // else is counted.
        int before = sent.size();
        type(reback, R.id.et_reback_contact, "zhang@example.com");
        // With only the contact filled in, sending is refused with a toast and no record is added.
        click(reback, R.id.btn_reback_send);
        assertEquals("请输入反馈内容", toast());
        type(reback, R.id.et_reback_content, "拍照反馈 希望能加备注&水印");
        click(reback, R.id.btn_reback_send);
        // The feedback screen finishes once the server accepts it.
        waitFor("the feedback sent", () -> reback.isFinishing());
        assertEquals("反馈提交成功，感谢您的意见", toast());
        assertEquals(before + 1, sent.size());
        WorkbenchFaces.Feedback feedback = sent.get(before);
        // The record must carry the logged-in user's id and the content and contact exactly as
        // typed, the & included.
        assertEquals(store().userByMobile(Store.SALES_MOBILE).id, feedback.userId);
        assertEquals("拍照反馈 希望能加备注&水印", feedback.content);
        assertEquals("zhang@example.com", feedback.contact);
    }

    @Test
    public void shareFromTheDrawerHandsTheNameAndSloganToTheChooser() {
        Activity shell = login(Store.SALES_MOBILE);
        click(HomeTest.tab(shell, 0), R.id.toggle_btn);
        WorkbenchTest.settle((DrawerLayout) shell.findViewById(R.id.drawer));
        click(shell, R.id.tv_mShare);
        Activity share = follow(shell);
        // The share screen starts the chooser at once and finishes itself, as the last assertion
        // checks.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the app name, a full-width colon, then the slogan.
        assertEquals(app().getString(R.string.app_name) + "：" + app().getString(R.string.login_splash_slogan), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }
}
