package cn.mellerex.apptest;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.mellerex.common.library.widget.AnimationTabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's TabHost shadow keeps tabs in a list and never starts an intent tab's
 * activity. For the workbench's AnimationTabHost the framework's own TabHost and TabSpec code runs
 * (its tabs are activities of a LocalActivityManager, see ShadowHostedActivities); every other
 * TabHost (e.g. the old contact screens' TabActivity) keeps Robolectric's shadow.
 */
@Implements(TabHost.class)
public class ShadowWorkbenchTabHost extends ShadowTabHost {

    @RealObject
    private TabHost host;

    private boolean real() {
        return host instanceof AnimationTabHost;
    }

    private Framework framework() {
        return reflector(Framework.class, host);
    }

    @Override
    @Implementation
    protected TabHost.TabSpec newTabSpec(String tag) {
        return real() ? framework().newTabSpec(tag) : super.newTabSpec(tag);
    }

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec tabSpec) {
        if (real()) {
            framework().addTab(tabSpec);
        } else {
            super.addTab(tabSpec);
        }
    }

    @Override
    @Implementation
    protected void setCurrentTab(int index) {
        if (real()) {
            framework().setCurrentTab(index);
        } else {
            super.setCurrentTab(index);
        }
    }

    @Override
    @Implementation
    protected void setCurrentTabByTag(String tag) {
        if (real()) {
            framework().setCurrentTabByTag(tag);
        } else {
            super.setCurrentTabByTag(tag);
        }
    }

    @Override
    @Implementation
    protected int getCurrentTab() {
        return real() ? framework().getCurrentTab() : super.getCurrentTab();
    }

    @Override
    @Implementation
    protected String getCurrentTabTag() {
        return real() ? framework().getCurrentTabTag() : super.getCurrentTabTag();
    }

    @Override
    @Implementation
    protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        if (real()) {
            framework().setOnTabChangedListener(l);
        } else {
            super.setOnTabChangedListener(l);
        }
    }

    @Override
    @Implementation
    protected View getCurrentView() {
        return real() ? framework().getCurrentView() : super.getCurrentView();
    }

    @Override
    @Implementation
    protected TabWidget getTabWidget() {
        return real() ? framework().getTabWidget() : super.getTabWidget();
    }

    @ForType(TabHost.class)
    interface Framework {
        @Direct
        TabHost.TabSpec newTabSpec(String tag);

        @Direct
        void addTab(TabHost.TabSpec tabSpec);

        @Direct
        void setCurrentTab(int index);

        @Direct
        void setCurrentTabByTag(String tag);

        @Direct
        int getCurrentTab();

        @Direct
        String getCurrentTabTag();

        @Direct
        void setOnTabChangedListener(TabHost.OnTabChangeListener l);

        @Direct
        View getCurrentView();

        @Direct
        TabWidget getTabWidget();
    }

    /** The framework's TabSpec for the workbench's tabs, Robolectric's for the others. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowWorkbenchTabSpec extends ShadowTabSpec {

        @RealObject
        private TabHost.TabSpec spec;

        private boolean real() {
            return ReflectionHelpers.getField(spec, "this$0") instanceof AnimationTabHost;
        }

        private SpecFramework framework() {
            return reflector(SpecFramework.class, spec);
        }

        @Override
        @Implementation
        protected String getTag() {
            return real() ? framework().getTag() : super.getTag();
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setIndicator(View view) {
            return real() ? framework().setIndicator(view) : super.setIndicator(view);
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setIndicator(CharSequence label) {
            return real() ? framework().setIndicator(label) : super.setIndicator(label);
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) {
            return real() ? framework().setIndicator(label, icon) : super.setIndicator(label, icon);
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setContent(Intent intent) {
            return real() ? framework().setContent(intent) : super.setContent(intent);
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) {
            return real() ? framework().setContent(factory) : super.setContent(factory);
        }

        @Override
        @Implementation
        protected TabHost.TabSpec setContent(int viewId) {
            return real() ? framework().setContent(viewId) : super.setContent(viewId);
        }

        @ForType(TabHost.TabSpec.class)
        interface SpecFramework {
            @Direct
            String getTag();

            @Direct
            TabHost.TabSpec setIndicator(View view);

            @Direct
            TabHost.TabSpec setIndicator(CharSequence label);

            @Direct
            TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);

            @Direct
            TabHost.TabSpec setContent(Intent intent);

            @Direct
            TabHost.TabSpec setContent(TabHost.TabContentFactory factory);

            @Direct
            TabHost.TabSpec setContent(int viewId);
        }
    }
}
