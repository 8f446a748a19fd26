package cn.mellerex.waiqin.android.modular.nfcpatrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCChooseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class NfcPatrolTest extends AppTest {

    @Test
    public void todaysLineShowsItsPointsAndATagPunchesItsPoint() {
        NoticeTaskFaces.PatrolLine line = server.faces(NoticeTaskFaces.class).lines.get(0);
        NoticeTaskFaces.PatrolPoint point = line.points.get(0);
        login(Store.SALES_MOBILE);
        Activity lines = openModule("cn.mellerex.modular.nfcpatrol");
        waitFor("today's line", shows(lines, line.name));
        tapRow(lines, line.name);
        Activity detail = follow(lines);
        waitFor("the line's points", shows(detail, point.name));

        // the tag as Android delivers it to the app's NFC screen
        byte[] id = new byte[point.nfcCardId.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(point.nfcCardId.substring(2 * i, 2 * i + 2), 16);
        }
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(app(), NFCChooseActivity.class)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        Activity chooser = start(NFCChooseActivity.class, discovered);
        final Activity punch = follow(chooser);
        assertEquals(NFCActivity.class, punch.getClass());
        waitFor("the point punched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !point.finishDate.isEmpty();
            }
        });
        assertEquals("102", point.finishUserId);
    }
    @Test
    public void guideAsksForNfcThenWatchesTheNetwork() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        shadowOf(nfc).setEnabled(false);
        NoticeTaskFaces.PatrolLine line = server.faces(NoticeTaskFaces.class).lines.get(0);
        login(Store.SALES_MOBILE);
        Activity lines = openModule("cn.mellerex.modular.nfcpatrol");
        waitFor("today's line", shows(lines, line.name));
        tapRow(lines, line.name);
        Activity detail = follow(lines);
        waitFor("the line's points", shows(detail, line.points.get(1).name));
        tapRow(detail, line.points.get(1).name);
        Activity guide = follow(detail);
        waitFor("the NFC prompt", shows(guide, "请在设置中打开NFC功能"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        withText(prompt.getWindow().getDecorView(), "设置").performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        shadowOf(nfc).setEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor("the network tip", shows(guide, "当前网络不可用，请检查你的网络设置"));
        shadowOf(cm).setActiveNetworkInfo(online);
        final Activity g = guide;
        waitFor("no tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(g, R.id.tv_err_tips);
            }
        });
    }
}
