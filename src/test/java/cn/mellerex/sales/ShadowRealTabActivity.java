package cn.mellerex.sales;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part, beside apptest's ShadowRealTabHost: Robolectric's own TabActivity shadow answers
 * getTabHost() with a new TabHost outside the layout, never set up; this empty shadow puts the
 * framework's TabActivity back, so getTabHost() is the layout's @android:id/tabhost.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
