package cn.mellerex.apptest;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part, with ShadowRealTabHost: Robolectric's own TabActivity shadow answers getTabHost()
 * with a new TabHost outside the layout, never set up; this empty shadow puts the framework's
 * TabActivity back, so getTabHost() is the layout's @android:id/tabhost, set up in onContentChanged.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
