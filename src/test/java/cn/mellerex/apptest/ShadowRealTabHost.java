package cn.mellerex.apptest;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps the tabs in a list and never starts an
 * intent tab's activity; these empty shadows put the framework's TabHost back for every TabHost,
 * so the tabs of the workbench and of the TabActivity screens (activities in a
 * LocalActivityManager, see ShadowHostedActivities) start as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /**
     * TabSpec is also left to the framework, so intent tabs get their content through the
     * LocalActivityManager.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
