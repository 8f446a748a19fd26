package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.yxapi.YXEntryActivity;
import cn.mellerex.workbenchhome.simpleactivity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Store;

/** The title drop-down base (NFC patrol) and the Yixin callback screen. */
public class OtherScreensTest extends AppTest {

    @Test
    public void titleDropDownSwitchesThePage() {
        login(Store.SALES_MOBILE);
        Activity patrol = openModule("cn.mellerex.modular.nfcpatrol");
        TextView title = (TextView) patrol.findViewById(R.id.common_title_textview);
        String first = title.getText().toString();
        title.performClick();
        idle();
        PopupWindow popup = ((cn.mellerex.waiqin.android.workassistcommon.activity.BaseSwitchpopupActivity) patrol).popupWindow;
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        assertEquals(first, ((TextView) items.getChildAt(0)).getText().toString());
        String second = ((TextView) items.getChildAt(1)).getText().toString();
        items.getChildAt(1).performClick();
        idle();
        assertEquals(second, title.getText().toString());
        assertEquals(1, ((ViewPager) patrol.findViewById(R.id.base_switch_noscrollviewpager)).getCurrentItem());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void yixinCallbackScreenClosesAtOnce() {
        Activity entry = start(YXEntryActivity.class, new Intent(app(), YXEntryActivity.class));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void demoHomeShowsTheMenuGridAndTabs() {
        login(Store.SALES_MOBILE);
        Intent intent = new Intent(app(), MainActivity.class);
        assertNotNull("not declared", app().getPackageManager().resolveActivity(intent, 0));
        final Activity home = launch(intent);
        assertTrue(visibleTexts(home).containsAll(Arrays.asList(menuEntry("cn.mellerex.attendance").getName(), "更多")));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.homepage_tablayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText());
        waitFor("the first tab's rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(home).contains("page==>0  a==>0");
            }
        });
    }
}
