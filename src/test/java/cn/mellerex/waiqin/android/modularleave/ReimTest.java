package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.mellerex.appworkassist.R;
import cn.mellerex.expenses.view.ReimApplyActivity;
import cn.mellerex.expenses.view.ReimDetailActivity;

import org.junit.Test;

import standin.Store;

/** The expense bills (expenses): applying, the list, the detail and cancelling a pending bill. */
public class ReimTest extends LeaveCostTest {

    @Test
    public void billAppliedShowsInTheListAndIsCancelledFromItsDetail() {
        login(Store.TECH_MOBILE);
        Activity list = openModule("cn.mellerex.expenses");
        click(list, R.id.bt_addcost);
        ReimApplyActivity apply = (ReimApplyActivity) follow(list);
        type(apply, R.id.etTitle, "三月差旅票据");
        type(apply, R.id.etMoney, "318.5");
        type(apply, R.id.etCount, "4");
        click(apply, R.id.tvApprover);
        answer(apply, contacts(user(Store.TECH_MANAGER_MOBILE)));
        click(apply, R.id.btnCommit);
        waitFor("the bill saved", () -> apply.isFinishing());
        assertEquals("提交数据成功", toast());

        back(apply, list);
        waitShown(list, "三月差旅票据");
        ReimDetailActivity detail = (ReimDetailActivity) openRow(list, "三月差旅票据");
        assertEquals("318.5", text(detail, R.id.tvBudget));
        assertEquals("4", text(detail, R.id.tvCount));
        assertTrue(shown(detail, R.id.btnCancel));
        click(detail, R.id.btnCancel);
        waitFor("the bill cancelled", () -> detail.isFinishing());
        assertEquals("申请撤销成功", toast());
        back(detail, list);
        waitFor("the list without it", () -> !visible(list, "三月差旅票据"));
    }
}
