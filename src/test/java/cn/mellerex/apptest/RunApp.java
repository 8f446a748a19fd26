package cn.mellerex.apptest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.mellerex.appworkassist.R;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The program under its host: the stand-in and the launcher activity, printing what each screen
 * shows. mvn -q test -Dtest=RunApp [-Dmobile=13800000001 to log in with the SMS code]
 * (not a test of the suite: the name doesn't match surefire's includes).
 */
public class RunApp extends AppTest {

    private void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen));
    }

    @Test
    public void run() {
        System.out.println("stand-in on " + server.address() + " (FTP " + server.ftpPort() + ")");
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = launch(launcher);
        show(screen);
        // This lets 1500 ms of looper time pass, so the splash's delayed step runs and follow()
        // finds the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = follow(screen);
        show(screen);
        final String mobile = System.getProperty("mobile");
        // Without -Dmobile, only the screens up to the login form are shown.
        if (mobile == null || mobile.isEmpty()) {
            return;
        }
        String code = requestCode(screen, mobile);
        System.out.println("SMS to " + mobile + ": " + store().lastSms(mobile).text);
        show(screen);
        type(screen, R.id.et_code, code);
        click(screen, R.id.btn_login);
        final Activity login = screen;
        // The login either finishes the screen or starts another activity, so either one ends the
        // wait.
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(login).peekNextStartedActivity();
        System.out.println("login asks for " + (next == null ? "nothing" : next.getAction()) + "; menu: " + servedMenu().size() + " groups");
        Activity workbench = follow(login);
        // follow() gives null when the login started nothing.
        if (workbench != null) {
            show(workbench);
        }
    }
}
