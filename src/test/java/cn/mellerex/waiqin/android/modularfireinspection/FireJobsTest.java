package cn.mellerex.waiqin.android.modularfireinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.waiqin.android.modulartask.PartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

import standin.Json;
import standin.Store;
import standin.parts.CustomerFaces;
import standin.parts.NoticeTaskFaces;

public class FireJobsTest extends PartTest {

    static final String ACTION = "cn.mellerex.modularfireinspection";

    static CustomerFaces.Unit unit(String name, String director, String phone) throws Exception {
        Constructor<CustomerFaces.Unit> make = CustomerFaces.Unit.class.getDeclaredConstructor(String.class, String.class);
        make.setAccessible(true);
        CustomerFaces.Unit u = make.newInstance(server.store().nextId(), Store.ORG_ID);
        u.name = name;
        u.address = "广东省广州市" + name;
        u.typeId = "1";
        u.director = director;
        u.directorPhone = phone;
        u.creatorId = "101";
        server.faces(CustomerFaces.class).units.add(u);
        return u;
    }

    NoticeTaskFaces.FireRecord record(String checker, CustomerFaces.Unit u, String type, String cutoff, String status) {
        String id = store().nextId();
        NoticeTaskFaces.FireRecord r = new NoticeTaskFaces.FireRecord(id, checker, u.id, "XF" + id, Store.now());
        r.type = type;
        r.cutoffTime = cutoff;
        r.status = status;
        r.personnelType = "0";
        faces().fireRecords.add(r);
        return r;
    }

    /** Signs on the signature pad's own view and confirms. */
    private void sign(final Activity check) {
        click(check, R.id.tv_handwrite);
        Dialog pad = ShadowDialog.getLatestDialog();
        View paint = ((ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
        for (int x = 40; x < 200; x += 20) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 4, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 200, 90, 0));
        withText(pad.getWindow().getDecorView(), "确定").performClick();
        waitFor("the signature saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown(check, R.id.tv_handwrite);
            }
        });
    }

    private String group(NoticeTaskFaces.FireRecord r, String photoType) {
        for (com.google.gson.JsonObject g : r.photoGroups) {
            if (photoType.equals(Json.string(g, "photoType"))) {
                return Json.string(g, "id");
            }
        }
        return null;
    }

    @Test
    public void gridStaffChecksAUnitWithStorefrontPhotoAnswersAndSignature() throws Exception {
        CustomerFaces.Unit u = unit("海珠百货", "林经理", "13600000011");
        final NoticeTaskFaces.FireRecord r = record("105", u, "0", "2099-12-31", "0");
        login(Store.TECH_MOBILE);
        Activity checks = openModule(ACTION);
        waitFor("the check to do", shows(checks, "海珠百货"));
        tapRow(checks, "海珠百货");
        ShadowActivity.IntentForResult asked = shadowOf(checks).getNextStartedActivityForResult();
        final Activity check = launch(asked.intent);
        waitFor("the questions", shows(check, "灭火器是否在有效期内"));

        click(check, R.id.btn_commit_fullscreen);
        assertEquals("请先上传门面拍照", toast());
        takePhoto(check, check.findViewById(R.id.storegallery));
        click(check, R.id.btn_commit_fullscreen);
        assertEquals("第1项是必填项，请您输入检查结果！", toast());
        clickText(check.findViewById(R.id.ly3), "是");
        clickText(check.findViewById(R.id.ly3), "通道堵塞");
        click(check, R.id.btn_commit_fullscreen);
        assertEquals("请选择是否合格", toast());
        click(check, R.id.radioYes);
        sign(check);
        click(check, R.id.btn_commit_fullscreen);
        runService(CopyOfFormHttpUploadService2.class);
        waitFor("the check sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return check.isFinishing();
            }
        });
        assertEquals("提交成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("1", r.status);
        assertEquals("a1", r.answers.get("q1"));
        assertEquals("a3", r.answers.get("q2"));

        runService(QiLiuHttpUploadFileService.class);
        runService(QiLiuHttpUploadFileService.class);
        waitFor("the storefront photo and the signature stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().filesOf(null, group(r, "-2")).size() == 1 && store().filesOf(null, group(r, "-5")).size() == 1;
            }
        });
    }
}
