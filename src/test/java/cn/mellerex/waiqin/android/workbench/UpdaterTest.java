/*
 * Tests the version check, the change-log dialog and the APK download reached from
 * AboutUsActivity, with the server's WorkbenchFaces object deciding which version, change log and
 * APK bytes are offered. aboutAfterCheck logs in, discards the start-up services, opens the screen
 * and runs the CheckVersionIntentService that the app started. The download test then taps through
 * the dialog and runs CompulsoryDownService. The versionCode on that object is shared between
 * tests, so it is set back after each one.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.libupdater.main.CompulsoryDownService;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.WorkbenchFaces;

/** The version check, the change log and the APK download, from 关于我们. */
public class UpdaterTest extends AppTest {

    private WorkbenchFaces faces() {
        return server.faces(WorkbenchFaces.class);
    }

    @After
    public void noUpdateAgain() {
        // JUnit runs this after every test, whether it passed or failed, so a raised version code
        // never reaches the next test.
        faces().versionCode = "1";
    }

    /** Runs the IntentService of that type the app started, as Android would, on this thread; returns it. */
    private Service runStartedService(Class<? extends Service> type) throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Intents of other services are popped and dropped on the way, so later calls no longer
        // see them. When none matches, intent ends as null and the assertion fails, naming the
        // service.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        // getDeclaredMethod needs type to declare onHandleIntent itself; the method is protected,
        // hence setAccessible.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(controller.get(), intent);
        idle();
        // Returns the created service so that the caller can call onDestroy when done with it, as
        // both callers do.
        return controller.get();
    }

    private AboutUsActivity aboutAfterCheck() throws Exception {
        login(Store.SALES_MOBILE);
        while (shadowOf(app()).getNextStartedService() != null) {
            // the workbench's own start-up services
        }
        AboutUsActivity about = start(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
        assertEquals("1.0", text(about, R.id.tv_version_aboutus));
        Service check = runStartedService(cn.mellerex.libupdater.main.CheckVersionIntentService.class);
        check.onDestroy();
        // The check request must carry WorkbenchFaces.SOFT_ID as its softID parameter.
        assertEquals(WorkbenchFaces.SOFT_ID, server.lastCall("/LecManager/brewMobile/fetchVersionInfo").param("softID"));
        return about;
    }

    /** The dialog on screen whose title or message is text (the workbench may show others meanwhile), or null. */
    static Dialog shownDialog(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, so the latest match wins; title or message is
        // null in dialogs that lack those views.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            // && binds tighter than ||, so this reads: the dialog is showing, and either its title
            // or its message matches.
            if (dialog.isShowing() && (title != null && text.equals(title.getText().toString())
                    || message != null && text.equals(message.getText().toString()))) {
                return dialog;
            }
        }
        return null;
    }

    private void waitForDialog(final String text) {
        waitFor("the dialog " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(text) != null;
            }
        });
    }

    @Test
    public void newerVersionShowsItsChangeLogAndDownloadsTheApk() throws Exception {
        // Raises the offered version code for this test only; noUpdateAgain puts 1 back.
        faces().versionCode = "2";
        final AboutUsActivity about = aboutAfterCheck();
        assertEquals(View.VISIBLE, about.findViewById(R.id.img_updata_aboutus).getVisibility());
        about.findViewById(R.id.check_layout).performClick();
        waitForDialog("版本更新说明");
        Dialog dialog = shownDialog("版本更新说明");
        assertEquals(faces().changeLog, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        idle();
        assertTrue(!about.isFinishing());

        Service down = runStartedService(CompulsoryDownService.class);
        final File apk = new File(new cn.mellerex.libupdater.util.FileUtil(app()).getDownPath(), "AppWorkAssist.apk");
        waitFor("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below returns that same
                // intent.
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The downloaded file must match, byte for byte, the APK bytes the server holds under that
        // name.
        assertArrayEquals(faces().apks.get("AppWorkAssist.apk"), read(apk));
        down.onDestroy();
    }

    private static byte[] read(File file) throws IOException {
        // file.length() is cast to int, so only files under 2 GiB fit. read may return fewer bytes
        // than asked, hence the loop until data is full.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                off += in.read(data, off, data.length - off);
            }
        } finally {
            in.close();
        }
        return data;
    }
}
