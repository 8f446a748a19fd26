package cn.mellerex.waiqin.android.modulartask;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.parts.NoticeTaskFaces;

/** What the notice, task and fire tests do on the screens: find and tap rows, answer pickers, take photos, run services. */
public abstract class PartTest extends AppTest {

    protected NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    protected NoticeTaskFaces.Task seedTask(String title, String owner, String executor) {
        NoticeTaskFaces.Task t = new NoticeTaskFaces.Task(store().nextId(), owner);
        t.title = title;
        t.typeId = "1";
        t.typeName = "日常任务";
        t.desc = title + "，尽快完成";
        t.executorId = executor;
        t.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        t.endTime = "2099-01-01 18:00";
        t.alarmTimeNum = "";
        faces().tasks.add(t);
        return t;
    }

    protected Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(a).toString().contains(text);
            }
        };
    }

    protected static View withText(View v, String text) {
        return find(v, text, true);
    }

    /** The shown text view whose text is text (exact) or holds it. */
    protected static View find(View v, String text, boolean exact) {
        if (v.isShown() && v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text view whose text is text (a tab, a menu entry). */
    protected void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    protected void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
        idle();
    }

    /** The list row with a text holding text. */
    protected View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text, false);
        assertNotNull("no row " + text + " in " + visibleTexts(a), v);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    protected void tapRow(Activity a, String text) {
        View v = row(a, text);
        ListView l = (ListView) v.getParent();
        l.performItemClick(v, l.getPositionForView(v), 0);
        idle();
    }

    /** Clicks id until the screen asks for a result (a screen refuses taps while it loads); returns the request. */
    protected ShadowActivity.IntentForResult clickUntilAsked(final Activity a, final int id) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // only what this click starts
        }
        waitFor("a screen started from " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(a, id);
                return shadowOf(a).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Hands what child finished with back to parent for the request it made. */
    protected void answer(Activity parent, ShadowActivity.IntentForResult asked, Activity child) {
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Takes a photo with the camera after tapping the view that opens the photo chooser. */
    protected void takePhoto(Activity screen, View trigger) throws Exception {
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // only the camera
        }
        trigger.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no camera/album chooser", chooser);
        shadowOf(chooser).clickOnItem(0);
        answerCamera(screen);
    }

    /** Runs the next started service of type (passing over others the app started); an IntentService's work is done on return. */
    protected void runService(final Class<? extends Service> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent next; found[0] == null && (next = shadowOf(app()).getNextStartedService()) != null; ) {
                    if (next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        if (IntentService.class.isAssignableFrom(type)) {
            // it stops itself once its queue is done
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), found[0]).create().handleIntent().destroy();
        } else {
            Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
        }
        idle();
    }

    /** The contact book fetched as the workbench does, so the app knows the user heads a department. */
    protected void headOfDepartment() {
        Robolectric.buildIntentService(ContactService.class, new Intent(app(), ContactService.class)).handleIntent();
        waitFor("the contact book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(LoginInfo.getCurrentContactUser(app()));
            }
        });
    }
    /** Whether a toast (ToastUtils' own view or a plain one) showed text. */
    protected boolean toasted(String text) {
        for (Toast t : shadowOf(app()).getShownToasts()) {
            if (t.getView() != null && withTextIn(t.getView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean withTextIn(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (withTextIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
