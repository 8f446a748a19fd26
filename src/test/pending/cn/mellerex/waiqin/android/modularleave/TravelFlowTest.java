package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelRecordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;
import standin.parts.LeaveCostFaces;

@RunWith(RobolectricTestRunner.class)
@Config(application = LeaveHostApplication.class, shadows = LeaveShadowToast.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TravelFlowTest extends LeaveCostTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void travelAppliedShowsInTheApproversList() throws Exception {
        Store.User manager = store().userByMobile(Store.MANAGER_MOBILE);
        loginAs(Store.SALES2_MOBILE);
        TravelRecordActivity records = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        records.getRightImageView().performClick();
        final TravelActivity apply = (TravelActivity) follow(records);
        ((android.widget.EditText) apply.findViewById(R.id.et_chufadi)).setText("广州");
        ((android.widget.EditText) apply.findViewById(R.id.et_mudidi)).setText("深圳");
        click(apply, R.id.tv_kaishishijian);
        answer(apply, new Intent().putExtra("DATE", "2025-04-28"));
        click(apply, R.id.tv_jiezhishijian);
        answer(apply, new Intent().putExtra("DATE", "2025-05-02"));
        // across a month end, both days counted
        assertEquals("5", text(apply, R.id.et_qingjiatianshu));
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(manager));
        ((android.widget.EditText) apply.findViewById(R.id.et_dailywork_description)).setText("拜访深圳客户");
        click(apply, R.id.btn_commit_fullscreen);
        runService(apply);
        waitFor("the travel saved", new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        LeaveCostFaces.Request saved = server.faces(LeaveCostFaces.class).requests(LeaveCostFaces.TRAVEL).get(0);
        assertEquals("王强的广州", saved.get("travelDes"));

        loginAs(Store.MANAGER_MOBILE);
        final TravelRecordActivity todo = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        todo.setCurrentSelect(1);
        idle();
        waitFor("the travel in the approver's list", new Callable<Boolean>() {
            public Boolean call() {
                return visible(todo, "王强的广州");
            }
        });
        assertTrue(visible(todo, "待张伟审批"));
    }
}
