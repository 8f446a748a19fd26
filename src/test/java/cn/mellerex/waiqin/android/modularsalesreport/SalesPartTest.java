package cn.mellerex.waiqin.android.modularsalesreport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.parts.SalesPhotoFaces;

/**
 * What the tests of sales reports, stock, photos and videos share: the services the screens start
 * run as Android would, screens asked for with startActivityForResult are started and their result
 * handed back, the camera writes a picture, list rows are laid out to be read and tapped.
 */
public abstract class SalesPartTest extends AppTest {

    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
    private int startId;

    /** The photo layouts keep the picked pictures in static lists, fresh in a new app process. */
    @Before
    public void freshPhotoLists() {
        PhotoBimp.drr.clear();
        PhotoBimp.pictures.clear();
    }

    /** Logs in (again): what the screens of an earlier login started is left behind first. */
    @Override
    protected Activity login(String mobile) {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
        return super.login(mobile);
    }

    protected SalesPhotoFaces faces() {
        return server.faces(SalesPhotoFaces.class);
    }

    /** Runs the started services until none runs and nothing more is started. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app()).getNextStartedService();
            if (next != null) {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                ServiceController<? extends Service> sc = running.get(c);
                if (sc == null) {
                    sc = Robolectric.buildService(c, next).create();
                    running.put(c, sc);
                }
                sc.withIntent(next).startCommand(0, ++startId);
                continue;
            }
            for (Class<?> c : new ArrayList<Class<?>>(running.keySet())) {
                ShadowService s = shadowOf(running.get(c).get());
                if (s.isStoppedBySelf()) {
                    running.remove(c).destroy();
                }
            }
            if (running.isEmpty() && shadowOf(app()).peekNextStartedService() == null) {
                idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("services still running: " + running.keySet());
    }

    /** Starts the screen activity asked for with startActivityForResult. */
    protected Activity followForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull(activity.getClass().getSimpleName() + " asked for no result", next);
        return follow(activity);
    }

    /** Hands what child finished with back to parent, as its startActivityForResult asked. */
    protected void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
        if (asked == null) {
            asked = lastAsked.get(parent);
        }
        assertNotNull("nothing asked for a result", asked);
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private final Map<Activity, ShadowActivity.IntentForResult> lastAsked = new LinkedHashMap<Activity, ShadowActivity.IntentForResult>();

    /** Starts what parent asked for with startActivityForResult, remembering the request for returnResult. */
    protected Activity childFor(Activity parent) {
        ShadowActivity.IntentForResult asked = shadowOf(parent).peekNextStartedActivityForResult();
        assertNotNull(parent.getClass().getSimpleName() + " asked for no result", asked);
        lastAsked.put(parent, asked);
        return follow(parent);
    }

    /** The media provider the camera intent asks about (the host has none): answers with the file's own Uri. */
    public static class MediaScanProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Takes a picture with the camera through the screen's photo layout (its chooser's first item). */
    protected void takePhoto(Activity screen, PublishedLayout layout) throws Exception {
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        layout.startTakeThePhoto(0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no camera/album chooser", chooser);
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Lays a list out so its rows exist, and returns the row views (header and footer views included). */
    protected List<View> rows(ListView list) {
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
        waitFor("a row with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
    }
}
