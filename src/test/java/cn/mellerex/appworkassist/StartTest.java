/*
 * Covers the launcher's LoginActivity splash and where it leads. startApp() checks that the launch
 * intent targets LoginActivity and that the slogan is shown. It then advances the main looper 1.5
 * s so the splash finishes, and follows it to the next screen. The tests check three things: the
 * login form after a normal start, a server-side splash picture saved at login and shown at the
 * next start without being fetched again, and an offline start that shows only a hint and retries
 * through the splash.
 */
package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import cn.mellerex.apptest.AppTest;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Store;

/** The launcher's splash and where it leads. */
public class StartTest extends AppTest {

    private Activity startApp() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = start(LoginActivity.class, launcher);
        assertTrue(visibleTexts(splash).contains("外勤工作，随时随地"));
        // The splash moves on after a delay, and advancing the main looper's clock by 1.5 s lets
        // it finish and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return follow(splash);
    }

    @Test
    public void splashLeadsToTheLoginForm() {
        Activity login = startApp();
        assertEquals(LoginByAccountActivity.class, login.getClass());
        assertTrue(shown(login, R.id.et_mobile));
        assertFalse(shown(login, R.id.tv_exit));
    }

    @Test
    public void splashImagesSavedAtALoginShowAtTheNextStart() {
        // a name picture of this test's own, under a version the app has not seen
        final int namePicture = 0xFF6A1B9A;
        String key = "splash/start-test-name.png";
        // The picture is put on the server under the key, and the organisation now points its
        // splash name there with a version the app has not stored yet.
        store().putFile(key, Store.png(96, 24, namePicture), "image/png", null);
        Store.Org org = store().org(Store.ORG_ID);
        org.splashName = key;
        org.splashVersion = "start-test";
        final File saved = new File(app().getFilesDir(), "appSplashScreen/wqzs_background.png");
        login(Store.SALES_MOBILE);
        waitFor("the splash images saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait lasts until the file exists and its top-left pixel has this test's
                // colour, so an older saved image does not count.
                return saved.exists() && BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0) == namePicture;
            }
        });
        Activity splash = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        assertTrue(shown(splash, R.id.iv_splash_name));
        ImageView name = (ImageView) splash.findViewById(R.id.iv_splash_name);
        assertEquals(namePicture, ((BitmapDrawable) name.getDrawable()).getBitmap().getPixel(0, 0));
        // While the saved name picture is shown, this default text is not among the visible texts.
        assertFalse(visibleTexts(splash).contains("外勤助手"));
        // the same version at the next login: no picture fetched again
        server.forgetCalls();
        login(Store.SALES_MOBILE);
        assertEquals(0, server.callsAfter(null, "/file/" + key).size());
    }

    @Test
    public void offlineStartShowsOnlyTheHintAndRetriesFromTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity login = startApp();
        assertFalse(shown(login, R.id.et_mobile));
        assertEquals("当前网络不可用，请检查网络再试！", text(login, R.id.tv_hint));
        // Offline, the login button leads back to the splash, LoginActivity, to try again.
        click(login, R.id.btn_login);
        assertEquals(LoginActivity.class, follow(login).getClass());
    }
}
