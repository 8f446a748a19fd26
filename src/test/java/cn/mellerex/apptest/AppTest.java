package cn.mellerex.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.LoginByAccountActivity;
import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduTracingUtils;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * Base of the tests that run the app against the stand-in: the stand-in is started (and the app
 * pointed at it) before the first app start of the run; login() logs in through the app's own
 * login screen, openModule() opens a module as the workbench does; the helpers below find, tap and
 * answer what the screens show and run the services they start, for every part's tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowToastNoText.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class,
        ShadowRealTabActivity.class, ShadowHostedActivities.class})
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /** The action every login ends in (LoginByAccountActivity, ManageLogin, TrialEntranceActivity). */
    public static final String WORKBENCH = "cn.mellerex.appworkassist.workbench";

    /** How long waitFor() waits for the app's background work and the stand-in. */
    public static final long TIMEOUT_MS = 20000;

    // One server for the whole run, because URLs keeps the first address it sees.
    protected static StandInServer server;

    // Runs before any test of the class starts an app, so the server exists when URLs is first
    // loaded.
    @BeforeClass
    public static void startStandIn() throws IOException {
        server = StandInServer.shared();
    }

    @Before
    public void appTalksToStandIn() {
        // URLs and Constant freeze their addresses when first loaded, once per JVM
        assertTrue("URLs were loaded before the stand-in was set: " + URLs.COMMON_HTTP_URL,
                URLs.COMMON_HTTP_URL.startsWith("http://" + server.address() + "/"));
        server.forgetCalls();
        // a process-wide singleton holding the Application (and its LocationManager): every test
        // has an Application of its own, so an earlier test's must not answer
        ReflectionHelpers.setStaticField(BaiduTracingUtils.class, "instance", null);
        // the photos of the form being edited, shared statics that a screen clears when it is
        // destroyed: an earlier test's screens never are, so a new process starts with none
        PhotoBimp.drr.clear();
        PhotoBimp.bmp.clear();
        PhotoBimp.pictures.clear();
        PhotoBimp.picturesDel.clear();
        // A second PhotoBimp, in the attendance package; only its drr list is cleared.
        cn.mellerex.common.library.widget.attendance.photopic.PhotoBimp.drr.clear();
    }

    /** Gives the phone a GPS fix here, now (what LocationManager answers as the last known position). */
    protected void phoneAt(double longitude, double latitude) {
        // The fix is dated now so it reads as fresh. It goes to the current test's Application, so
        // call this once that exists.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected Store store() {
        return server.store();
    }

    // ---- waiting

    /** Runs what is due on the main looper (handlers, posted results). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds (worker threads and the stand-in answer meanwhile). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        // Idles before each check, so work already posted can satisfy the condition without a
        // sleep. After the deadline, the condition still gets one last look.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // At most about 1000 rounds in TIMEOUT_MS (20000 / 20). The sleep lets worker
                // threads and the server progress between idles.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError("while waiting for " + what, e);
        }
    }

    /** Waits until the latest dialog, a screen's loading dialog, has closed: a finger taps the screen only then. */
    protected void waitForLoaded(String what) {
        // A dialog must have been shown before this; with none, getLatestDialog is null and the
        // wait fails.
        waitFor(what, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- what a user does and sees

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // setText fires the screen's text watchers; idle runs what they post.
        idle();
    }

    /** Taps view id as a user does: it must be on screen and enabled. */
    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every parent visible, so a view in a hidden tab fails here.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
        idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The text of the last toast (ToastUtils puts it in its own view), or null. */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with its own view gives its first visible text; otherwise, the text Robolectric
        // recorded for a plain toast.
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<String>();
            collectTexts(toast.getView(), texts);
            if (!texts.isEmpty()) {
                return texts.get(0);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views (buttons, labels, inputs and their hints) of a screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            // An empty input is listed by its hint in brackets: a blank field with hint Mobile
            // gives "[Mobile]".
            if (text.isEmpty() && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Whether a toast so far (ToastUtils puts its text in its own view) showed text. */
    protected boolean toasted(String text) {
        // Looks at every toast shown so far, not just the last. Only toasts with their own view
        // are searched, so a plain text toast never matches.
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            List<String> texts = new ArrayList<String>();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), texts);
            }
            if (texts.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ---- finding and tapping what a screen shows

    /** A condition for waitFor: the screen shows text (in one of its visible texts). */
    protected Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches against the joined list, so text may be part of one entry or span two.
                // For ["a", "b"] the string is "[a, b]", which holds "a, b". waitForText needs an
                // exact entry instead.
                return visibleTexts(a).toString().contains(text);
            }
        };
    }

    /** Waits until one of the screen's visible texts is text. */
    protected void waitForText(final Activity screen, final String text) {
        waitFor(text + " (" + screen.getClass().getSimpleName() + ")", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(screen).contains(text);
            }
        });
    }

    /** The shown text view whose text is text, or null. */
    protected static View withText(View v, String text) {
        return find(v, text, true);
    }

    /** The shown text view whose text is text (exact) or holds it, or null. */
    protected static View find(View v, String text, boolean exact) {
        // Children of a hidden group are still visited, but each fails isShown itself.
        if (v.isShown() && v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order: the first match in layout order wins.
                View found = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text view whose text is text (a tab, a menu entry, a dialog's button). */
    protected void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    protected void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
        idle();
    }

    /** The first list of v's tree, or null. */
    protected static ListView listView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listView(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The list row with a text holding text. */
    protected View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text, false);
        assertNotNull("no row " + text + " in " + visibleTexts(a), v);
        // Climbs to the row, the child directly under the ListView; text must sit inside a
        // ListView.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row with a text holding text. */
    protected void tapRow(Activity a, String text) {
        View v = row(a, text);
        ListView l = (ListView) v.getParent();
        // getPositionForView gives the adapter position, which differs from the child index once
        // the list has scrolled.
        l.performItemClick(v, l.getPositionForView(v), 0);
        idle();
    }

    /** Taps the list row showing text and opens what it starts. */
    protected Activity openRow(Activity records, String text) {
        View row = row(records, text);
        ListView l = (ListView) row.getParent();
        // Empties the app's start queue so the peek below sees only what this tap starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // started before (pickers, camera)
        }
        // Adapter position is first visible position plus child index: the third child of a list
        // scrolled by 5 rows is position 7.
        l.performItemClick(row, l.getFirstVisiblePosition() + l.indexOfChild(row), 0);
        // Peek, not get: follow takes the intent afterwards.
        waitFor("the screen the row opens", () -> shadowOf(records).peekNextStartedActivity() != null);
        Intent next = shadowOf(records).peekNextStartedActivity();
        Activity opened = follow(records);
        assertNotNull("not in the build: " + next, opened);
        return opened;
    }

    /** Drops the screens started so far (what one user's screens started is not the next login's). */
    protected void forgetStartedScreens() {
        // Both app-wide queues are emptied: plain starts and starts for a result.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what one user's screens started is not the next login's
        }
        while (shadowOf(app()).getNextStartedActivityForResult() != null) {
            // likewise
        }
    }

    /** Clicks id until the screen asks for a result (a screen refuses taps while it loads); returns the request. */
    protected ShadowActivity.IntentForResult clickUntilAsked(final Activity a, final int id) {
        // Empties earlier requests, so the peek below sees only one this click starts.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // only what this click starts
        }
        waitFor("a screen started from " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clicks again every round until a request appears. click asserts shown and
                // enabled, and waitFor rethrows that, so a disabled view fails at once instead of
                // being retried.
                click(a, id);
                return shadowOf(a).peekNextStartedActivityForResult() != null;
            }
        });
        // get, not peek, so the request is consumed before answer is called.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** A finger on v, x from its left edge at mid-height: down, held holdMs on the main looper's clock, then up. */
    protected void touch(Activity screen, View v, float x, long holdMs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // y is in window coordinates at mid-height: a view at top 100 and height 40 gives 120.
        float y = at[1] + v.getHeight() / 2f;
        // Down and up share the down time t, as events of one gesture do.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        // In paused mode this advances the looper clock, so timeouts posted on down (such as long
        // press) fire within holdMs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, y, 0));
        idle();
    }

    /** Goes back from a title bar screen as a finger does: a tap on the back area's left edge, beside the arrow. */
    protected void touchBack(Activity screen) {
        touch(screen, ((ImageTitleActivity) screen).getBackLayout(), 2, 50);
    }

    /** Hands what child finished with back to parent for the request it made. */
    protected void answer(Activity parent, ShadowActivity.IntentForResult asked, Activity child) {
        // The child must have called finish. Its result code and data go to the parent, even when
        // none was set.
        assertTrue(child.getClass().getSimpleName() + " still open: " + toast(), child.isFinishing());
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    // ---- starting screens

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<Activity, ActivityController<? extends Activity>>();

    /** Starts a screen (created, started, resumed, visible). */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. The controller is kept so
        // leave can drive the rest of the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The user leaves a started screen: it finishes, and Android pauses, stops and destroys it. */
    protected void leave(Activity screen) {
        screen.finish();
        // screen must have come from start; otherwise remove returns null.
        screens.remove(screen).pause().stop().destroy();
        idle();
    }

    /**
     * Starts the activity that activity asked for last (startActivity), as Android would: the
     * explicit class or the one the manifest declares for the action; null when none is declared
     * or its class is not in the build yet.
     */
    protected Activity follow(Activity activity) {
        // Takes the intent off the queue, so each started screen is followed once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", intent);
        return launch(intent);
    }

    /**
     * Starts the activity intent names (its class, or the one the manifest declares for its
     * action); null when none is declared or its class is not in the build yet.
     */
    protected Activity launch(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            // MATCH_DEFAULT_ONLY: only activities declaring the DEFAULT category resolve, as for
            // startActivity with an implicit intent.
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        try {
            // A class named in the manifest but missing from the build gives null rather than a
            // failure.
            return start(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- the camera

    /** Answers the camera the screen started last: a picture in the file it named (EXTRA_OUTPUT). */
    public static void answerCamera(Activity screen) throws IOException {
        // Takes the latest request. EXTRA_OUTPUT must be a file Uri, because its path is used as a
        // file path.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is written before the result arrives, so the screen finds it when it handles
        // RESULT_OK.
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF3366CC);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG of one colour. */
    public static void writePicture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // 40 x 30 pixels, JPEG quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Takes a photo with the camera: taps the shown view that opens the photo chooser, chooses 拍照 and answers as the camera. */
    protected void takePhoto(Activity screen, View trigger) throws IOException {
        // Registered before the click, so the app's MediaStore calls during the photo flow reach
        // MediaScanProvider.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // only the camera
        }
        assertTrue("not shown: the photo button", trigger.isShown());
        trigger.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no camera/album chooser", chooser);
        // The camera entry must stay item 0 of the chooser.
        shadowOf(chooser).clickOnItem(0);
        answerCamera(screen);
    }

    /**
     * Holds a code before the camera of a started scan screen: its preview comes up, shows one
     * frame (luminance plane) with contents drawn as a format code, and the screen reads it and closes.
     */
    protected void showCode(final Activity capture, String contents, BarcodeFormat format) throws WriterException {
        SurfaceView preview = (SurfaceView) capture.findViewById(com.mellerex.common.library.R.id.preview_view);
        // Iterates over a copy, so a callback that changes the holder's callback list does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Read after surfaceCreated, which the screen's camera needs to be opened.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encoded at the preview size so each matrix cell is one frame pixel.
        BitMatrix code = new MultiFormatWriter().encode(contents, format, size.width, size.height);
        // One byte per pixel of luminance plus half as much again for chroma: a 640 x 480 preview
        // gives 307200 + 153600 = 460800 bytes. The chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells are 0 and light ones 255; the byte cast keeps the bit pattern (-1 as
                // a signed byte).
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor("the code read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.isFinishing();
            }
        });
    }

    // ---- services

    /** The next start of a service of type (starts of other services the app made meanwhile are passed over). */
    protected Intent nextStart(final Class<? extends Service> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starts of other services are taken off the queue and dropped, not kept for later
                // calls.
                for (Intent next; found[0] == null && (next = shadowOf(app()).getNextStartedService()) != null; ) {
                    // Each started service intent must name its component.
                    if (next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the next start of a service of type; an IntentService's work is done on return. */
    protected void runService(Class<? extends Service> type) {
        Intent start = nextStart(type);
        // handleIntent runs the work on this thread, so it is done before this returns.
        if (IntentService.class.isAssignableFrom(type)) {
            // it stops itself once its queue is done
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), start).create().handleIntent().destroy();
        } else {
            // Flags 0, start id 1.
            Robolectric.buildService(type, start).create().startCommand(0, 1);
        }
        idle();
    }

    /** The contact book fetched as the workbench does, so the app knows the user heads a department. */
    protected void headOfDepartment() {
        // Only handleIntent runs; the service's onCreate and onDestroy are not called.
        Robolectric.buildIntentService(ContactService.class, new Intent(app(), ContactService.class)).handleIntent();
        waitFor("the contact book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The flag is stored as the string "true".
                return "true".equals(LoginInfo.getCurrentContactUser(app()));
            }
        });
    }

    // ---- login and modules

    /**
     * Logs in as mobile through the app's login screen: types the mobile, asks for the code, reads
     * it from the SMS the stand-in sent, types it, presses 登录 and runs the app until it asks for
     * the workbench; returns the workbench activity it started (its own start-up services stay on
     * Robolectric's started list).
     */
    protected Activity login(String mobile) {
        LoginByAccountActivity screen = start(LoginByAccountActivity.class, new Intent(app(), LoginByAccountActivity.class));
        String code = requestCode(screen, mobile);
        type(screen, R.id.et_code, code);
        click(screen, R.id.btn_login);
        final Activity login = screen;
        waitFor("the workbench after logging in " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(login).peekNextStartedActivity();
                if (next != null) {
                    return true;
                }
                // A finishing login screen that started nothing means the login failed. The assert
                // ends the wait at once with the toast that says why.
                assertTrue("login screen closed: " + toast(), !login.isFinishing());
                return false;
            }
        });
        Intent next = shadowOf(screen).peekNextStartedActivity();
        assertEquals(WORKBENCH, next.getAction());
        // The session id in URLs must equal the one LoginInfo stored.
        assertEquals(URLs.jsessionId, LoginInfo.getSessionId(app()));
        return follow(screen);
    }

    /**
     * Types mobile into et_mobile, presses tv_code (获取验证码), waits for the SMS the stand-in sends
     * and the screen's toast, and returns the code.
     */
    protected String requestCode(Activity screen, final String mobile) {
        // The earlier SMS and toast count are kept so an old code or toast cannot satisfy the
        // wait. The SMS is compared by identity, so a new one with the same code still counts.
        final Store.Sms before = store().lastSms(mobile);
        final int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.tv_code);
        waitFor("the SMS code for " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Sms sms = store().lastSms(mobile);
                return sms != null && sms != before && sms.code != null && ShadowToast.shownToastCount() > toasts;
            }
        });
        return store().lastSms(mobile).code;
    }

    /** The menu the login cached from the stand-in (LoginInfo "menu"), groups with their modules. */
    protected List<MenuItemDto> servedMenu() {
        String json = LoginInfo.getMenu(app());
        assertTrue("no menu cached: log in first", json != null && !json.isEmpty());
        return JsonUtils.getListFromJson(json, new TypeToken<List<MenuItemDto>>() {
        }.getType());
    }

    /** The menu entry whose url is action, or null. */
    protected MenuItemDto.SubModule menuEntry(String action) {
        for (MenuItemDto group : servedMenu()) {
            for (MenuItemDto.SubModule module : group.getChildren()) {
                // Menu urls are trimmed before comparing; action is compared as given.
                if (module.getUrl() != null && module.getUrl().trim().equals(action)) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Opens a module as the workbench's home grid does: checks that the served menu lists action,
     * then starts the activity the manifest declares for it with the extra "name" (the menu name).
     */
    protected Activity openModule(String action) {
        MenuItemDto.SubModule module = menuEntry(action);
        assertNotNull("the served menu does not list " + action, module);
        // An implicit intent: launch resolves it through the manifest.
        Intent intent = new Intent(action);
        intent.putExtra("name", module.getName());
        Activity activity = launch(intent);
        assertNotNull("no activity of the build declares " + action, activity);
        return activity;
    }
}
