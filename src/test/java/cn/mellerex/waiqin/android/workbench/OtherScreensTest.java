package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;

import org.junit.Test;

import standin.Store;

/** The title drop-down base (NFC patrol). */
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
}
