/*
 * Shows a splash screen for SPLASH_TIME milliseconds, then opens the next screen and finishes
 * itself. onCreate swaps each default splash image for a file saved under the app's files
 * directory when such a file exists, then posts skipLogin on the handler. onDestroy removes that
 * pending post, so a splash that is left early never starts the next screen. skipLogin opens the
 * trial entrance when the saved login type is "-1". Otherwise it opens the account login screen,
 * and when there is no connection it also passes extras that carry a no-network message.
 */
package cn.mellerex.appworkassist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.appworkassist.trialEntrance.TrialEntranceActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;

import java.io.File;

/**
 * 闪屏页：显示启动画面（登录时保存的企业启动图），然后进入登录页；上次用体验账号登录的进入体验登录页，
 * 没有网络时登录页只显示提示
 */
public class LoginActivity extends Activity {

    /** 启动画面停留时间 */
    private static final long SPLASH_TIME = 1500;

    /**
     * Created on the main thread with the activity; onCreate posts the delayed jump on it and
     * onDestroy cancels that jump.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_splash);
        showSplashImage(R.id.iv_splash_background, "background.png");
        showSplashImage(R.id.iv_splash_logo, "logo_background.png");
        showSplashImage(R.id.iv_splash_logo_language, "logo_language.png");
        // The name image replaces the text name, so the text view is hidden only when a saved name
        // image was found and shown.
        if (showSplashImage(R.id.iv_splash_name, "wqzs_background.png")) {
            findViewById(R.id.tv_splash_name).setVisibility(View.GONE);
        }
        // With SPLASH_TIME at 1500, skipLogin runs 1.5 s after onCreate unless onDestroy has
        // removed it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipLogin();
            }
        }, SPLASH_TIME);
    }

    /**
     * 显示LoginUtils保存的启动图（getFilesDir()/appSplashScreen/），没有时保留默认图
     */
    private boolean showSplashImage(int viewId, String fileName) {
        // Example path: <files dir>/appSplashScreen/logo_background.png. A missing file leaves the
        // layout's default image and visibility untouched, and the method returns false.
        File file = new File(getFilesDir() + "/appSplashScreen/" + fileName);
        if (!file.exists()) {
            return false;
        }
        ImageView imageView = (ImageView) findViewById(viewId);
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        imageView.setVisibility(View.VISIBLE);
        return true;
    }

    private void skipLogin() {
        Intent intent;
        // Trial accounts go straight to their own entrance and skip the network check below.
        if ("-1".equals(LoginInfo.getLoginType(this))) {
            // 体验账号
            intent = new Intent(this, TrialEntranceActivity.class);
        } else {
            intent = new Intent(this, LoginByAccountActivity.class);
            // Offline: the account screen gets showView=false and the no-network text as extras;
            // online it gets no extras at all.
            if (!NetworkUitls.isConnected(this)) {
                intent.putExtra("showView", false);
                intent.putExtra("wrongLoginInfo", "当前网络不可用，请检查网络再试！");
            }
        }
        startActivity(intent);
        // finish takes the splash off the back stack, so Back on the next screen does not return
        // here. The fade is set straight after startActivity/finish so that it applies to this
        // switch.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post on this handler, including the delayed
        // skipLogin.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the resume report in onResume; both are keyed by the full class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
