package cn.mellerex.sales;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.Spinner;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.sales.view.OutlestList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older sales screens from the workbench menu: the five tabs, outlets. */
@Config(shadows = ShadowRealTabActivity.class)
public class SalesTest extends AppTest {

    @Before
    public void logIn() {
        login(Store.SALES_MOBILE);
    }

    private void waitForText(final Activity screen, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(screen).contains(text);
            }
        });
    }

    /** With visit type "1" the home opens on the patrol list; the fifth tab is the competition list. */
    @Test
    public void homeHasFiveTabs() {
        TabActivity home = (TabActivity) openModule(CustomerFaces.SALES_ACTION);
        assertEquals(5, home.getTabWidget().getTabCount());
        assertEquals("1", home.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("type"));
        home.getTabHost().setCurrentTabByTag("tab05");
        idle();
        assertEquals("4", home.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("type"));
    }

    @Test
    public void addedOutletShowsInList() {
        Intent tab = new Intent(app(), OutlestList.class);
        tab.putExtra("type", "2");
        final Activity list = start(OutlestList.class, tab);
        waitForText(list, "天河便利店");
        click(list, R.id.commonlist_commit_btn);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        final Activity form = follow(list);
        waitFor("the outlet types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) form.findViewById(R.id.shoptype)).getCount() == 3;
            }
        });
        type(form, R.id.outlets_name_et, "江南西便利店");
        type(form, R.id.outlets_address_et, "广州市海珠区江南西路10号");
        click(form, R.id.outlets_commit_btn);
        waitFor("the outlet saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitForText(list, "江南西便利店");
    }
}
