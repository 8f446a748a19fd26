/*
 * Drives LoginByAccountActivity through a refused code, a full login, an unknown mobile, a short
 * mobile and the help dialog. Each test starts the screen with loginScreen() and acts through the
 * AppTest helpers, then checks what the screen shows, what the server recorded or stored, and
 * which activity was started. The login test temporarily adds a menu entry to the server and
 * removes it in a finally block, so the other tests see the menu unchanged.
 */
package cn.mellerex.appworkassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Menu;
import standin.Store;

/** Mobile and SMS code up to the workbench. */
public class LoginTest extends AppTest {

    private LoginByAccountActivity loginScreen() {
        return start(LoginByAccountActivity.class, new Intent(app(), LoginByAccountActivity.class));
    }

    @Test
    public void wrongCodeIsRefusedAndTheScreenSaysSo() {
        final LoginByAccountActivity screen = loginScreen();
        String code = requestCode(screen, Store.SALES2_MOBILE);
        assertEquals("验证码请求已发送，请注意查收", toast());
        // This picks a code that always differs from the one issued: if the issued code is
        // "000000", "111111" is typed, otherwise "000000".
        type(screen, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_login);
        // The refusal arrives asynchronously, so the test polls for the toast instead of asserting
        // right after the click.
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "短信验证码错误，请重新输入".equals(toast());
            }
        });
        assertTrue(shown(screen, R.id.et_code));
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void rightCodeReachesTheWorkbenchWithTheServedMenu() {
        // The entry is given mobileType "2" so the test can check that the cached menu leaves it
        // out; it is removed in finally whatever the outcome.
        Menu.Entry pcOnly = server.menu().add("990", "后台", "990001", "报表设计", "add_entrance", "cn.mellerex.pc.report")
                .mobileType("2");
        try {
            login(Store.SALES_MOBILE);
            assertEquals("102", LoginInfo.getUserId(app()));
            assertEquals("李娜", LoginInfo.getuserRealName(app()));
            assertEquals(server.menu().version(), LoginInfo.getResources(app()));
            List<MenuItemDto> menu = servedMenu();
            // This counts every server entry whose mobileType is not "2", and each one must be
            // found in the cached menu by url under the same name.
            int served = 0;
            for (Menu.Group g : server.menu().groups()) {
                for (Menu.Entry e : g.children) {
                    if (!"2".equals(e.mobileType)) {
                        served++;
                        assertEquals(e.name, menuEntry(e.url).getName());
                    }
                }
            }
            int cached = 0;
            for (MenuItemDto group : menu) {
                cached += group.getChildren().size();
            }
            // Together with the per-entry lookups, equal totals show the cache holds no more
            // entries than the server served for mobile.
            assertEquals(served, cached);
            assertEquals(null, menuEntry(pcOnly.url));
        } finally {
            server.menu().remove("990001");
        }
    }

    @Test
    public void unknownMobileGetsNoCode() {
        LoginByAccountActivity screen = loginScreen();
        type(screen, R.id.et_mobile, "13712345678");
        click(screen, R.id.tv_code);
        final LoginByAccountActivity s = screen;
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code button becomes enabled again once the request has been answered, which
                // here marks the refusal.
                return s.findViewById(R.id.tv_code).isEnabled();
            }
        });
        assertEquals("该手机号未开通，请联系管理员", text(screen, R.id.tv_hint));
        assertEquals("获取验证码", text(screen, R.id.tv_code));
        assertEquals(null, store().issuedCode("13712345678"));
    }

    @Test
    public void shortMobileIsNotSent() {
        LoginByAccountActivity screen = loginScreen();
        // The call count is taken before typing, so an unchanged count after the click shows the
        // seven-digit mobile was rejected without any request.
        int calls = server.calls().size();
        type(screen, R.id.et_mobile, "1380000");
        click(screen, R.id.btn_login);
        assertEquals("请输入正确的手机号码！", text(screen, R.id.tv_hint));
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void helpOffersQqAndTheHotline() {
        Activity screen = loginScreen();
        click(screen, R.id.tv_question);
        Dialog help = ShadowDialog.getLatestDialog();
        // The dialog shows the number with dashes, while the dial intent's tel: URI carries the
        // digits only.
        assertEquals("400-5550100", ((android.widget.TextView) help.findViewById(R.id.tv_phone)).getText().toString());
        help.findViewById(R.id.phone_layout).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4005550100", dial.getDataString());
        // Tapping the phone row both starts the dialer and dismisses the dialog.
        assertFalse(help.isShowing());
    }
}
