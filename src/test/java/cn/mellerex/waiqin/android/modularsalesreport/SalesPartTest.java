package cn.mellerex.waiqin.android.modularsalesreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesProductListActivity;
import cn.mellerex.waiqin.android.workassistcommon.service.ProductService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Store;
import standin.parts.SalesPhotoFaces;

/**
 * What the tests of sales reports, stock, photos and videos share: the services the screens start
 * run as Android would, screens asked for with startActivityForResult are started and their result
 * handed back, the camera writes a picture, list rows are laid out to be read and tapped.
 */
@Config(shadows = SalesPartTest.PostingResultReceiver.class)
public abstract class SalesPartTest extends AppTest {

    /**
     * The host's ResultReceiver: as on Android, a receiver made with a Handler gets its results
     * posted to that Handler's thread (Robolectric's own calls onReceiveResult on the sender's thread).
     */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(final int resultCode, final Bundle resultData) {
            // The field is null for a receiver made without a Handler; then the result is
            // delivered at once on the sender's thread, as below.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    // onReceiveResult is protected, so it is called on the real receiver through
                    // reflection.
                    ReflectionHelpers.callInstanceMethod(ResultReceiver.class, real, "onReceiveResult",
                            ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                            ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
                }
            };
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }

    /**
     * One controller per service class, the way Android keeps one instance of a started service;
     * later starts reuse it. Insertion order keeps the start order.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * Grows with every start, so each startCommand gets a new start id, as stopSelf(startId)
     * expects.
     */
    private int startId;

    /** The photo layouts keep the picked pictures in static lists, fresh in a new app process. */
    @Before
    public void freshPhotoLists() {
        // The photo layouts read these static lists, so pictures picked in an earlier test would
        // otherwise still count in the next one.
        PhotoBimp.drr.clear();
        PhotoBimp.pictures.clear();
    }

    /** Logs in (again): what the screens of an earlier login started is left behind first. */
    @Override
    protected Activity login(String mobile) {
        // Drained before logging in, so a wait for a started screen never takes one left over from
        // the earlier login.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
        Activity workbench = super.login(mobile);
        // Done after the login, so the requests the login itself made do not count as asked.
        forgetAsked();
        return workbench;
    }

    /** Forgets the screens asked for so far, so that a wait for the next one waits for it. */
    protected void forgetAsked() {
        while (shadowOf(app()).getNextStartedActivityForResult() != null) {
            // drained
        }
    }

    protected SalesPhotoFaces faces() {
        return server.faces(SalesPhotoFaces.class);
    }

    /** Runs the started services until none runs and nothing more is started. */
    protected void runServices() throws Exception {
        runServices(null);
    }

    /**
     * Runs the started services until none runs and nothing more is started; a start of class held
     * is not run but returned (start it again later), null when none came.
     */
    @SuppressWarnings("unchecked")
    protected Intent runServices(Class<? extends Service> held) throws Exception {
        Intent heldIntent = null;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Runs what is posted to the main looper first (such as results from
            // PostingResultReceiver), which may start more services.
            idle();
            Intent next = shadowOf(app()).getNextStartedService();
            // Only the first start of held is kept back; later starts of that class run like any
            // other.
            if (next != null && held != null && heldIntent == null && next.getComponent().getClassName().equals(held.getName())) {
                heldIntent = next;
                continue;
            }
            if (next != null) {
                // The started intent must name its component, or getComponent() is null here.
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                ServiceController<? extends Service> sc = running.get(c);
                if (sc == null) {
                    // Created once per class; later intents go to the same instance through
                    // withIntent.
                    sc = Robolectric.buildService(c, next).create();
                    running.put(c, sc);
                }
                sc.withIntent(next).startCommand(0, ++startId);
                continue;
            }
            // Iterates over a copy because stopped services are removed from running inside the
            // loop.
            for (Class<?> c : new ArrayList<Class<?>>(running.keySet())) {
                ShadowService s = shadowOf(running.get(c).get());
                // Only a service that stopped itself is destroyed; one that never calls stopSelf
                // keeps this loop going until the timeout.
                if (s.isStoppedBySelf()) {
                    running.remove(c).destroy();
                }
            }
            // Uses peek, not get, so a start that arrives during the check is still run on the
            // next pass. The last idle runs what the destroys posted.
            if (running.isEmpty() && shadowOf(app()).peekNextStartedService() == null) {
                idle();
                return heldIntent;
            }
            // Gives the services' worker threads time to finish before the next poll.
            Thread.sleep(20);
        }
        // Reached only after TIMEOUT_MS; the message lists the classes that never stopped.
        throw new AssertionError("services still running: " + running.keySet());
    }

    /** The catalogue the workbench fetches in the background (ProductService) into the local tables. */
    protected void syncProducts() throws Exception {
        app().startService(new Intent(app(), ProductService.class));
        runServices();
        waitFor("the catalogue stored", () -> "false".equals(LoginInfo.getProductService(app())));
    }

    /** Picks the first customer in the customer picker that tv_kehumingcheng opens; returns its name. */
    protected String chooseCustomer(Activity form) {
        click(form, R.id.tv_kehumingcheng);
        final Activity customers = childFor(form);
        final ListView customerList = (ListView) customers.findViewById(R.id.xlistview);
        // Waits for more than two items because the customer is read and clicked at position 1,
        // not 0.
        waitFor("the customers", () -> customerList.getAdapter() != null && customerList.getAdapter().getCount() > 2);
        // The name is read before the click, while the row still shows it.
        String customer = texts(rows(customerList).get(1)).get(0);
        customerList.performItemClick(rows(customerList).get(1), 1, 1);
        returnResult(form, customers);
        assertEquals(customer, ((TextView) form.findViewById(R.id.tv_kehumingcheng)).getText().toString());
        return customer;
    }

    /** The phone is at a known place, so the location control shows its address. */
    protected void atOffice() {
        Store.Place office = store().places().get(0);
        phoneAt(office.longitude, office.latitude);
    }

    /** Taps the shown theme row named name in the theme chooser. */
    protected void pickTheme(final Activity themes, final String name) {
        // the chooser fetches the themes itself when it was given none
        waitFor("the theme " + name, () -> themeRow(themes.getWindow().getDecorView(), name) != null);
        themeRow(themes.getWindow().getDecorView(), name).performClick();
        idle();
    }

    private View themeRow(View view, String name) {
        // Only a shown tv_theme counts, so a hidden row with the same name is never tapped; the
        // click goes to its parent row.
        if (view.getId() == R.id.tv_theme && view.isShown() && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = themeRow(((ViewGroup) view).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Picks day (yyyy-MM-dd, of the month shown or next to it) in the calendar parent opened, and hands its answer back. */
    protected void pickDay(Activity parent, String day) {
        Activity calendar = childFor(parent);
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items end in "." followed by yyyy-MM-dd, so only a day the grid holds (the
            // month shown and its neighbours) can be picked.
            if (((String) grid.getAdapter().getItem(i)).endsWith("." + day)) {
                grid.performItemClick(null, i, 0);
                idle();
                returnResult(parent, calendar);
                return;
            }
        }
        throw new AssertionError(day + " not in the calendar");
    }

    /** today plus days, yyyy-MM-dd */
    protected static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.add carries across month ends: day(1) on the last day of a month gives the
        // first day of the next.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Hands what child finished with back to parent, as its startActivityForResult asked. */
    protected void returnResult(Activity parent, Activity child) {
        // The request is removed, so each request is answered once; a second returnResult needs
        // another childFor first.
        ShadowActivity.IntentForResult asked = lastAsked.remove(parent);
        assertNotNull("nothing asked for a result", asked);
        // The original intent is passed back so the parent gets its own requestCode.
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Holds one open request per parent; a later childFor for the same parent replaces it.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> lastAsked = new LinkedHashMap<Activity, ShadowActivity.IntentForResult>();

    /** Starts what parent asked for with startActivityForResult, remembering the request for returnResult. */
    protected Activity childFor(Activity parent) {
        // Uses peek, not get, so follow can still take the started intent.
        ShadowActivity.IntentForResult asked = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull(parent.getClass().getSimpleName() + " asked for no result", asked);
        lastAsked.put(parent, asked);
        return follow(parent);
    }

    /**
     * Logs in as mobile and opens the form of action with the first customer, then picks one of each
     * of products (ticked, then raised once with +) and returns the form.
     */
    protected Activity formWith(String mobile, String action, String... products) throws Exception {
        login(mobile);
        syncProducts();
        Activity form = openModule(action);
        chooseCustomer(form);
        Activity picker = openPicker(form);
        ListView list = (ListView) picker.findViewById(R.id.lv_qingdan);
        waitForRow(list, products[0]);
        for (String product : products) {
            tap(list, product, R.id.cb_content);
            tap(list, product, R.id.tv_shuliang_jia);
        }
        click(picker, R.id.btn_commit_fullscreen);
        returnResult(form, picker);
        return form;
    }

    /**
     * Opens form's product picker. Its first load fills the picker's lists on a worker thread and
     * tells their adapters only when done (as the app always has), so a layout in between throws:
     * the picker is shown once that load is done.
     */
    protected SalesProductListActivity openPicker(Activity form) {
        click(form, R.id.tv_tianjiashangpin);
        // Recorded here because the picker is built directly rather than through childFor.
        lastAsked.put(form, shadowOf(form).peekNextStartedActivityForResult());
        // Only created at first: start, resume and layout wait until the loading dialog from
        // create is gone.
        ActivityController<SalesProductListActivity> picker = Robolectric.buildActivity(SalesProductListActivity.class, shadowOf(form).getNextStartedActivity()).create();
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the products loaded", () -> !loading.isShowing());
        return picker.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /** The host's media scanner: reports each file scanned (on its own thread), with a thumbnail for a video. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMedia {
        @Implementation
        protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            // Runs on its own thread, so the callback never comes on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        File file = new File(path);
                        if (file.isFile() && path.endsWith(".mp4")) {
                            // The thumbnail is named by MediaScanProvider.videoId and written only
                            // for an existing .mp4 file.
                            File thumb = new File(context.getCacheDir(), MediaScanProvider.videoId(file) + ".jpg");
                            try {
                                writePicture(thumb, 0xFF884422);
                            } catch (IOException e) {
                                // Runnable cannot throw IOException. The unchecked exception ends
                                // the scan thread, so later paths get no callback.
                                throw new IllegalStateException(e);
                            }
                            // Locked because MediaScanProvider.thumbnails is also used outside
                            // this thread.
                            synchronized (MediaScanProvider.thumbnails) {
                                MediaScanProvider.thumbnails.add(thumb);
                            }
                        }
                        if (callback != null) {
                            callback.onScanCompleted(path, Uri.fromFile(file));
                        }
                    }
                }
            }).start();
        }
    }

    /** Takes a picture with the camera through the screen's photo layout (its chooser's first item). */
    protected void takePhoto(Activity screen, PublishedLayout layout) throws Exception {
        // Registered under the MediaStore authority, so the camera flow's MediaStore calls reach
        // MediaScanProvider.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        layout.startTakeThePhoto(0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no camera/album chooser", chooser);
        shadowOf(chooser).clickOnItem(0);
        answerCamera(screen);
    }

    /** Lays a list out so its rows exist, and returns the row views (header and footer views included). */
    protected List<View> rows(ListView list) {
        // An exact 720x5000 size makes the list create a child for each row that fits. Rows below
        // 5000 px are not laid out and are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The visible texts of a view and its children. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A subtree that is not VISIBLE is skipped whole, its children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row of list whose texts include text, or null. */
    protected View row(ListView list, String text) {
        for (View row : rows(list)) {
            // This is a substring match on the joined texts: "销售单:12" also matches "销售单:123".
            // Callers add a trailing space to avoid that.
            if (texts(row).toString().contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Taps view id in the row of list that shows text. */
    protected void tap(ListView list, String text, int id) {
        View row = row(list, text);
        assertNotNull("no row with " + text + " in " + texts(list), row);
        row.findViewById(id).performClick();
        idle();
    }

    protected void waitForRow(final ListView list, final String text) {
        waitFor("a row with " + text, () -> row(list, text) != null);
    }
}
