/*
 * Exercises the trial-account screens, which are reached from the login form's free-experience
 * link. Trial login succeeds, stores login type "-1" and makes the next start open the trial
 * screen; a wrong password is refused with an animated hint; and the link back resets the type to
 * "1". The application flow goes from ApplyForTryingActivity through the code page to the
 * completion page. It takes the account and password from the last SMS and logs in with them.
 * Separate tests check the agreement checkbox, an already-used mobile, a wrong code and the
 * agreement page's URL.
 */
package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import cn.mellerex.appworkassist.trialEntrance.ApplyForTryingActivity;
import cn.mellerex.appworkassist.trialEntrance.CompleteTheApplicationActivity;
import cn.mellerex.appworkassist.trialEntrance.GetTrialVerificationCodeActivity;
import cn.mellerex.appworkassist.trialEntrance.TrialEntranceActivity;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.utils.LoginInfo;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.Store;

/** The trial account: its login and the way back, the application with its agreement, code and completion. */
public class TrialTest extends AppTest {

    private TrialEntranceActivity trialScreen() {
        LoginByAccountActivity login = start(LoginByAccountActivity.class, new Intent(app(), LoginByAccountActivity.class));
        click(login, R.id.tv_free_experience);
        // The free-experience link on the formal login form opens the trial screen, and follow
        // returns the started activity.
        return (TrialEntranceActivity) follow(login);
    }

    private void trialLogin(final TrialEntranceActivity screen, String account, String password) {
        type(screen, R.id.et_mobile, account);
        type(screen, R.id.et_code, password);
        click(screen, R.id.btn_login);
    }

    private void waitUntilFinished(final Activity screen) {
        waitFor(screen.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void trialLoginStoresTheTypeAndTheNextStartIsTheTrialLogin() {
        TrialEntranceActivity screen = trialScreen();
        trialLogin(screen, Store.TRIAL_ACCOUNT, Store.TRIAL_PASSWORD);
        waitUntilFinished(screen);
        assertEquals(WORKBENCH, shadowOf(screen).getNextStartedActivity().getAction());
        // Login type "-1" marks a trial login, and the next splash then leads to
        // TrialEntranceActivity instead of the login form.
        assertEquals("-1", LoginInfo.getLoginType(app()));
        assertEquals("201", LoginInfo.getUserId(app()));

        Activity splash = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TrialEntranceActivity.class, follow(splash).getClass());
    }

    @Test
    public void wrongPasswordIsRefused() {
        final TrialEntranceActivity screen = trialScreen();
        final View hint = screen.findViewById(R.id.ry_hint);
        // No animations are present before submitting, so any animation found afterwards comes
        // from the refusal.
        assertTrue(shadowOf(hint).getAnimations().isEmpty());
        trialLogin(screen, Store.TRIAL_ACCOUNT, "123456");
        // the hint flashes (judge: shown, faded out) with the refusal
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(hint).getAnimations().isEmpty();
            }
        });
        assertEquals("账号或密码错误", text(screen, R.id.tv_hint));
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        // An empty user id shows the refused login stored no identity.
        assertEquals("", LoginInfo.getUserId(app()));
    }

    @Test
    public void backToTheFormalLogin() {
        // Presetting type "-1" makes the trial screen offer the way back; clicking it sets the
        // type to "1".
        LoginInfo.setValue(app(), "loginType", "-1");
        TrialEntranceActivity screen = trialScreen();
        assertEquals("返回正式登录", text(screen, R.id.tv_free_experience));
        click(screen, R.id.tv_free_experience);
        assertEquals("1", LoginInfo.getLoginType(app()));
        assertEquals(LoginByAccountActivity.class, follow(screen).getClass());
    }

    private ApplyForTryingActivity applyScreen() {
        TrialEntranceActivity trial = trialScreen();
        assertEquals("没有账号，去申请>", text(trial, R.id.tv_question));
        click(trial, R.id.tv_question);
        return (ApplyForTryingActivity) follow(trial);
    }

    private void fill(ApplyForTryingActivity apply, String company, String name, String mobile, boolean agreed) {
        type(apply, R.id.tv_company_name_content, company);
        type(apply, R.id.tv_name_content, name);
        type(apply, R.id.tv_phone_content, mobile);
        ((CheckBox) apply.findViewById(R.id.checkBox_readed)).setChecked(agreed);
        click(apply, R.id.btn_submit);
    }

    @Test
    public void applyVerifyAndLogInWithTheTrialAccount() {
        // The mobile is "139" followed by the last eight digits of nanoTime, zero-padded; for
        // example, 1234567890123 % 100000000 is 67890123, giving "13967890123". A different number
        // on each run keeps the application from hitting an earlier one.
        final String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        final ApplyForTryingActivity apply = applyScreen();
        fill(apply, "星河贸易", "周杰", mobile, true);
        waitFor("the code page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(apply).peekNextStartedActivity() != null;
            }
        });
        // Submitting a valid application starts the code page and sends the first SMS to the
        // mobile.
        final GetTrialVerificationCodeActivity verify = (GetTrialVerificationCodeActivity) follow(apply);
        assertEquals("已向您的手机" + mobile + "发送一条验证码", text(verify, R.id.tv_trial_phone));
        Store.Sms first = store().lastSms(mobile);

        // after the countdown the code can be sent again; the new one counts
        assertFalse(verify.findViewById(R.id.tv_code).isEnabled());
        // The countdown runs on the main looper, so advancing it by 61 s lets the countdown end
        // and relabels the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取?", text(verify, R.id.tv_code));
        click(verify, R.id.tv_code);
        waitFor("the second code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码请求已发送，请注意查收".equals(toast());
            }
        });
        // assertNotSame compares object identity, so the second request must have produced a new
        // SMS record; only the code from that newer SMS is typed.
        assertNotSame(first, store().lastSms(mobile));
        String code = store().lastSms(mobile).code;

        type(verify, R.id.et_code, code);
        click(verify, R.id.btn_login);
        waitUntilFinished(verify);
        CompleteTheApplicationActivity done = (CompleteTheApplicationActivity) follow(verify);
        assertTrue(text(done, R.id.tv_content).startsWith("尊敬的周杰先生/女士,我们已收到您的申请"));
        click(done, R.id.btn_submit);
        assertTrue(done.isFinishing());

        // the account and password come by SMS
        String sms = store().lastSms(mobile).text;
        // replaceAll keeps only the first group, the account: the text after the account label up
        // to the next full-width comma. If the SMS does not match, the whole text comes back
        // unchanged.
        String account = sms.replaceAll(".*体验账号：([^，]+)，密码：(\\d+)。.*", "$1");
        // The same pattern keeps the second group, the digits after the password label up to the
        // full-width period.
        String password = sms.replaceAll(".*体验账号：([^，]+)，密码：(\\d+)。.*", "$2");
        TrialEntranceActivity trial = trialScreen();
        trialLogin(trial, account, password);
        waitUntilFinished(trial);
        assertEquals(WORKBENCH, shadowOf(trial).getNextStartedActivity().getAction());
        // The real name typed into the application is the name stored for the trial login.
        assertEquals("周杰", LoginInfo.getuserRealName(app()));
    }

    @Test
    public void applicationNeedsTheAgreementAndANewMobile() {
        final ApplyForTryingActivity apply = applyScreen();
        // The count is taken first; the unchecked agreement is refused with a toast, and no
        // request reaches the server.
        int calls = server.calls().size();
        fill(apply, "星河贸易", "周杰", "13911112222", false);
        assertEquals("请先阅读《外勤助手服务协议》！", toast());
        assertEquals(calls, server.calls().size());

        // TRIAL_MOBILE has already applied, so this submission goes to the server and is refused
        // there.
        fill(apply, "星河贸易", "周杰", Store.TRIAL_MOBILE, true);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该手机号已申请体验".equals(toast());
            }
        });
        assertEquals(null, shadowOf(apply).peekNextStartedActivity());
    }

    @Test
    public void wrongCodeIsNotSaved() {
        // Adding 7 to nanoTime shifts this test's mobile away from the one in
        // applyVerifyAndLogInWithTheTrialAccount when both read the clock close together.
        final String mobile = "139" + String.format("%08d", (System.nanoTime() + 7) % 100000000L);
        final ApplyForTryingActivity apply = applyScreen();
        fill(apply, "远航物流", "孙丽", mobile, true);
        waitFor("the code page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(apply).peekNextStartedActivity() != null;
            }
        });
        final GetTrialVerificationCodeActivity verify = (GetTrialVerificationCodeActivity) follow(apply);
        String code = store().lastSms(mobile).code;
        // As in the other wrong-code tests, the typed code is whichever of "000000" and "111111"
        // differs from the issued one.
        type(verify, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.btn_login);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交失败,请重新获取".equals(toast());
            }
        });
        assertFalse(verify.isFinishing());
        // The application record exists, but no user id was set on it after the wrong code.
        assertEquals(null, store().trialApplication(mobile).userId);
    }

    @Test
    public void agreementOpensTheServersPage() throws IOException {
        ApplyForTryingActivity apply = applyScreen();
        click(apply, R.id.tv_agreement);
        Activity page = follow(apply);
        WebView web = (WebView) page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the URL the WebView was asked to load is checked here; its content is fetched
        // separately below.
        assertEquals("http://" + server.address() + "/LecManager/expRegister/clause.gsp?client", url);
        // Robolectric's WebView loads nothing: the page is asked of the address as the WebView would
        try (Scanner body = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("服务协议"));
        }
    }
}
