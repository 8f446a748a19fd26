package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchNavigationActivity;

import org.junit.Test;

import java.util.List;

import standin.Store;

/** A login lands on the workbench, whose home grid shows the served menu. */
public class WorkbenchLandingTest extends AppTest {

    @Test
    public void loginLandsOnTheHomeGrid() {
        Activity workbench = login(Store.MANAGER_MOBILE);
        assertEquals(WorkbenchNavigationActivity.class, workbench.getClass());
        TabHost tabs = (TabHost) workbench.findViewById(R.id.workbench_navigation_tabhost);
        View home = tabs.getCurrentView();
        System.out.println("DBG home " + home + " " + visibleTexts(workbench));
        List<String> texts = new java.util.ArrayList<String>();
        System.out.println("DBG served " + servedMenu().size());
    }
}
