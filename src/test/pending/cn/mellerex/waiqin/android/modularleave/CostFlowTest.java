package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularcost.activity.CostActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostDetailActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostRecordActivity;
import cn.mellerex.waiqin.android.modularcost.activity.CostStatusActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;
import standin.parts.LeaveCostFaces;

@RunWith(RobolectricTestRunner.class)
@Config(application = LeaveHostApplication.class, shadows = LeaveShadowToast.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CostFlowTest extends LeaveCostTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void costRejectedByTheApproverShowsRejectedToTheApplicant() throws Exception {
        Store.User manager = store().userByMobile(Store.TECH_MANAGER_MOBILE);
        loginAs(Store.TECH_MOBILE);
        CostRecordActivity records = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        records.getRightImageView().performClick();
        final CostActivity apply = (CostActivity) follow(records);
        waitFor("cost types", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCall("/priv/cost/getCostTitle") != null;
            }
        });
        Thread.sleep(300);
        idle();
        click(apply, R.id.tv_photo_theme);
        CustomerLevelListDto.CustomerLevelDto type = new CustomerLevelListDto.CustomerLevelDto();
        type.id = "1";
        type.name = "交通费";
        answer(apply, new Intent().putExtra("customerLevel", type));
        ((android.widget.EditText) apply.findViewById(R.id.et_shenqingjine)).setText("86.5");
        ((android.widget.EditText) apply.findViewById(R.id.et_cost_reason)).setText("客户现场打车");
        click(apply, R.id.tv_taster_new_cus);
        answer(apply, contacts(manager));
        click(apply, R.id.btn_commit_fullscreen);
        runService(apply);
        waitFor("the cost saved", new Callable<Boolean>() {
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        final LeaveCostFaces.Request saved = server.faces(LeaveCostFaces.class).requests(LeaveCostFaces.COST).get(0);
        assertEquals("陈静的交通费", saved.get("holidayDes"));
        assertEquals("86.5", saved.get("budget"));

        loginAs(Store.TECH_MANAGER_MOBILE);
        final CostRecordActivity todo = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        todo.setCurrentSelect(1);
        idle();
        waitFor("the cost in the approver's list", new Callable<Boolean>() {
            public Boolean call() {
                return visible(todo, "陈静的交通费");
            }
        });
        assertTrue(texts(todo).toString(), visible(todo, "￥86.50"));
        final CostDetailActivity detail = (CostDetailActivity) openRow(todo, "陈静的交通费");
        waitFor("the detail", new Callable<Boolean>() {
            public Boolean call() {
                return visible(detail, "客户现场打车");
            }
        });
        click(detail, R.id.tv_bohui);
        final CostStatusActivity status = (CostStatusActivity) follow(detail);
        ((android.widget.EditText) status.findViewById(R.id.et_dailywork_description)).setText("请附发票");
        click(status, R.id.btn_commit_fullscreen);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.negativeButton).performClick();
        waitFor("the decision sent", new Callable<Boolean>() {
            public Boolean call() {
                return status.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
        assertEquals("2", saved.state);

        loginAs(Store.TECH_MOBILE);
        final CostRecordActivity mine = (CostRecordActivity) openModule("cn.mellerex.modularcost");
        waitFor("the applicant's list", new Callable<Boolean>() {
            public Boolean call() {
                return visible(mine, "陈静的交通费");
            }
        });
        final CostDetailActivity result = (CostDetailActivity) openRow(mine, "陈静的交通费");
        waitFor("the rejection in the applicant's detail", new Callable<Boolean>() {
            public Boolean call() {
                return visible(result, "请附发票");
            }
        });
        assertTrue(texts(result).toString(), visible(result, "已驳回"));
    }
}
