package cn.mellerex.waiqin.android.modularleave;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part: Robolectric's TabActivity shadow answers getTabHost() with a TabHost of its own that
 * was never set up; this empty shadow gives the framework's back (the TabHost of the layout, set
 * up in onContentChanged), to go with AppTest's real TabHost.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
