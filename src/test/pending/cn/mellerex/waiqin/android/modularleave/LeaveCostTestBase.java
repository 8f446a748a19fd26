package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ListView;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/** Local stand-in of the shared test support (scratch). */
public abstract class LeaveCostTestBase {

    protected static StandInServer server;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected Store store() {
        return server.store();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError("while waiting for " + what, e);
        }
    }

    protected void loginAs(String mobile) {
        Store.User u = store().userByMobile(mobile);
        Store.Session s = store().openSession(u);
        LoginInfo.setValue(app(), "sessionId", s.id);
        LoginInfo.setValue(app(), "userId", u.id);
        LoginInfo.setValue(app(), "userRealName", u.realName);
        LoginInfo.setValue(app(), "head_contactUser", "");
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected Activity follow(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", intent);
        return startIntent(intent);
    }

    protected Activity startIntent(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        try {
            return start(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    protected Activity openModule(String action) {
        return startIntent(new Intent(action));
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            View v = toast.getView().findViewById(R.id.tv_hint);
            if (v != null) {
                return ((TextView) v).getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the screen the activity started last for a result, as that screen would. */
    void answer(Activity activity, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    static ContactUserDto contact(Store.User u) {
        ContactUserDto c = new ContactUserDto();
        c.id = Integer.parseInt(u.id);
        c.userRealName = u.realName;
        List<ContactUserDto> list = new ArrayList<ContactUserDto>();
        return c;
    }

    static Intent contacts(Store.User u) {
        List<ContactUserDto> list = new ArrayList<ContactUserDto>();
        list.add(contact(u));
        return new Intent().putExtra("finalContactUserList", (Serializable) list);
    }

    /** Runs the service the activity started last. */
    void runService(Activity activity) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Robolectric.buildService(CopyOfFormHttpUploadService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the list row showing text and opens what it starts. */
    Activity openRow(Activity records, String text) {
        ListView list = null;
        for (ListView l : cn.mellerex.waiqin.android.modularleave.LeaveTexts.lists(records)) {
            for (int i = 0; i < l.getChildCount(); i++) {
                if (LeaveTexts.texts(l.getChildAt(i)).contains(text)) {
                    l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
                    idle();
                    return follow(records);
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(records));
    }

    static boolean visible(Activity a, String text) {
        return cn.mellerex.waiqin.android.modularleave.LeaveTexts.of(a).contains(text);
    }

    static List<String> texts(Activity a) {
        return LeaveTexts.of(a);
    }
}
