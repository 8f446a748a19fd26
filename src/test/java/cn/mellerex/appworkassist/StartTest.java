package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.mellerex.apptest.AppTest;

import org.junit.Test;

import java.time.Duration;

/** APP-START, START-SPLASH, LOGIN-HINT: the launcher's splash and where it leads. */
public class StartTest extends AppTest {

    private Activity startApp() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = start(LoginActivity.class, launcher);
        assertTrue(visibleTexts(splash).contains("外勤助手"));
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
    public void offlineStartShowsOnlyTheHintAndRetriesFromTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity login = startApp();
        assertFalse(shown(login, R.id.et_mobile));
        assertEquals("当前网络不可用，请检查网络再试！", text(login, R.id.tv_hint));
        click(login, R.id.btn_login);
        assertEquals(LoginActivity.class, follow(login).getClass());
    }
}
