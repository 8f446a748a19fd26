/*
 * Opens the login screen in hint mode (the "showView" extra set to false) and presses two hidden
 * buttons to reach ManageLogin. There, an operator's mobile and SMS code are submitted together
 * with a user's mobile. One test logs in as that user. One is refused because the operator lacks
 * the right. One checks that both buttons stay disabled when hint mode is off.
 */
package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.utils.LoginInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Store;

/** An operator logs in for a user, from the login screen's hint mode. */
public class ManageLoginTest extends AppTest {

    private void press(Activity screen, int id) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, at (10, 10) in the view's own coordinates, and no
        // ACTION_UP follows.
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
    }

    /** Both hidden buttons held at once, in hint mode. */
    private ManageLogin manageLogin() {
        Intent hint = new Intent(app(), LoginByAccountActivity.class).putExtra("showView", false);
        LoginByAccountActivity screen = start(LoginByAccountActivity.class, hint);
        // In hint mode the screen shows this error text instead of the form.
        assertEquals("登陆错误，请稍候再试", text(screen, R.id.tv_hint));
        press(screen, R.id.btn_manage_login);
        press(screen, R.id.btn_manage_login2);
        return (ManageLogin) follow(screen);
    }

    private void submit(ManageLogin screen, String operator, String user) {
        // The code is requested for the operator's mobile, while the user's mobile goes into its
        // own field.
        String code = requestCode(screen, operator);
        type(screen, R.id.et_code, code);
        type(screen, R.id.et_customer_mobile, user);
        click(screen, R.id.btn_login);
    }

    @Test
    public void operatorLogsInAsTheUser() {
        final ManageLogin screen = manageLogin();
        submit(screen, Store.OPERATOR_MOBILE, Store.TECH_MOBILE);
        waitFor("the workbench", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // On success the screen finishes and starts the workbench action, and the stored identity
        // is the user's (id 105), not the operator's.
        assertEquals(WORKBENCH, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("105", LoginInfo.getUserId(app()));
        assertEquals("陈静", LoginInfo.getuserRealName(app()));
    }

    @Test
    public void userWithoutTheRightIsRefused() {
        final ManageLogin screen = manageLogin();
        submit(screen, Store.MANAGER_MOBILE, Store.TECH_MOBILE);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "登录信息没有操作权限".equals(toast());
            }
        });
        assertFalse(screen.isFinishing());
        // An empty user id shows that no identity was stored after the refusal.
        assertEquals("", LoginInfo.getUserId(app()));
    }

    @Test
    public void handlesOnlyWorkInHintMode() {
        LoginByAccountActivity screen = start(LoginByAccountActivity.class, new Intent(app(), LoginByAccountActivity.class));
        // Without the extra, both handles are disabled, so pressing them can lead nowhere.
        assertFalse(screen.findViewById(R.id.btn_manage_login).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_manage_login2).isEnabled());
    }
}
