/*
 * Keeps Robolectric activity controllers in a map keyed by tab id, standing in for the framework's
 * LocalActivityManager lookup and lifecycle. startActivity builds and resumes a controller the
 * first time an id is seen, then reuses it, and records the id as current. getActivity and
 * getCurrentActivity read that same map. The resume, pause and stop dispatches do nothing, so
 * hosted activities stay resumed until dispatchDestroy takes every one of them down and empties
 * the map.
 */
package cn.mellerex.apptest;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part: a LocalActivityManager (the workbench's tabs) whose activities Robolectric builds.
 * The framework's version goes through an ActivityThread that Robolectric doesn't set up. Each
 * tab's activity is created and resumed once, without a window of its own, so the TabHost puts its
 * decor view into the tab content as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowHostedActivities {

    /**
     * Insertion order is kept, so dispatchDestroy takes activities down in the order their tabs
     * were first started.
     */
    private final Map<String, ActivityController<? extends Activity>> activities =
            new LinkedHashMap<String, ActivityController<? extends Activity>>();
    /**
     * Id of the last tab passed to startActivity; null until the first call.
     */
    private String current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = activities.get(id);
        // A later start with the same id returns the existing activity's window: nothing is
        // recreated, and the new intent is not delivered.
        if (controller == null) {
            String name;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                // With no explicit component, the activity class comes from resolving the intent
                // against the application's package manager.
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                name = info.activityInfo.name;
            }
            try {
                controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(name, e);
            }
            // The activity is taken all the way to resumed before its window is handed back, so
            // the TabHost receives the decor view of a live activity.
            controller.create().start().postCreate(null).resume();
            activities.put(id, controller);
        }
        current = id;
        return controller.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = activities.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : getActivity(current);
    }

    /**
     * Empty because hosted activities were already resumed in startActivity, and the host's
     * lifecycle is not passed on to them.
     */
    @Implementation
    protected void dispatchResume() {
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : activities.values()) {
            controller.pause().stop().destroy();
        }
        // Clearing the map means a later startActivity with a reused id builds a fresh activity
        // instead of returning a destroyed one.
        activities.clear();
    }
}
