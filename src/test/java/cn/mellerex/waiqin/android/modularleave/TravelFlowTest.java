package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelRecordActivity;

import org.junit.Test;


import standin.Store;
import standin.parts.LeaveCostFaces;

public class TravelFlowTest extends LeaveCostTest {

    @Test
    public void travelAppliedShowsInTheApproversList() throws Exception {
        Store.User manager = store().userByMobile(Store.MANAGER_MOBILE);
        login(Store.SALES2_MOBILE);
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
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the travel saved", () -> apply.isFinishing());
        LeaveCostFaces.Request saved = faces().requests(LeaveCostFaces.TRAVEL).get(0);
        assertEquals("王强的广州", saved.get("travelDes"));

        login(Store.MANAGER_MOBILE);
        final TravelRecordActivity todo = (TravelRecordActivity) openModule("cn.mellerex.modulartravel");
        todo.setCurrentSelect(1);
        idle();
        waitShown(todo, "王强的广州");
        assertTrue(visible(todo, "待张伟审批"));
    }
}
