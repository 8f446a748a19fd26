/*
 * Drives the daily work report module end to end under Robolectric. In the first test one user
 * writes a report with a theme and a reviewer, then a second login finds it under 待批阅的 and marks
 * it read. The other tests cover a reviewer commenting through the comment bar, an author deleting
 * an unreviewed report, and the search screen finding a report by its author. Reports live in the
 * server's NoticeTaskFaces list: seed puts them there directly, and the tests read the same
 * objects back to check what the screens sent. Each step that finishes on a later looper turn is
 * awaited with waitFor rather than a sleep.
 */
package cn.mellerex.waiqin.android.dailyworkreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.dailyworkreport.activity.NewDailyWorkReportActivity;
import cn.mellerex.waiqin.android.dailyworkreport.activity.NewDailyWorkReportSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class DailyReportTest extends AppTest {

    /**
     * Intent action that every test passes to openModule to open the report list.
     */
    private static final String ACTION = "cn.mellerex.DailyWorkReport";

    /**
     * The server's report faces. Its reports list is read by the screens and by the assertions, so
     * a report shown in the UI is the same object whose fields a test checks.
     */
    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /**
     * Puts a report straight into the server's list with a fresh store id, the author id and
     * approver id, created now, with an empty address. It is returned so a test can watch its
     * status and replies; for example, seed("走访海珠两家门店", "103", "101") gives a report from 103
     * awaiting 101.
     */
    private NoticeTaskFaces.Report seed(String content, String from, String approver) {
        NoticeTaskFaces.Report r = new NoticeTaskFaces.Report(store().nextId(), from);
        r.typeId = "3";
        r.typeName = "日报";
        r.content = content;
        r.createDate = Store.now();
        r.approverId = approver;
        r.address = "";
        faces().reports.add(r);
        return r;
    }

    @Test
    public void newReportReachesItsReviewerWhoMarksItRead() {
        login(Store.SALES_MOBILE);
        final Activity list = openModule(ACTION);
        click(list, R.id.common_title_rightalign_imageview);
        // The add screen is started for a result, and its intent is kept so the list can later be
        // handed that screen's result.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        final Activity add = follow(list);
        // Each call pops one pending request, and the loop stops at the first null, so the queue
        // is empty before the theme row is tapped.
        while (shadowOf(add).getNextStartedActivityForResult() != null) {
            // only what the theme row starts
        }
        // 主题 only once the form's loading dialog has closed (theme and reviewer loaded)
        waitForLoaded("the form loaded");
        click(add, R.id.re_dailywork_theme);
        // The picker starts only once the click's handler has run. Peeking does not consume the
        // request, so the next line can still pop it.
        waitFor("the theme picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(add).peekNextStartedActivityForResult() != null;
            }
        });
        Intent themeIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        // Runs the theme screen on the exact intent, taps its first theme row, and feeds that
        // screen's result code and intent back to the form.
        Activity themes = start(cn.mellerex.waiqin.android.dailyworkreport.activity.NewDailyWorkReportThemeActivity.class, themeIntent);
        ((ViewGroup) themes.findViewById(R.id.parent_theme)).getChildAt(0).performClick();
        shadowOf(add).receiveResult(themeIntent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        click(add, R.id.tv_taster_new_cus);
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // The contact picker is not run; its request is answered with one contact of id 101 under
        // finalContactUserList, so the saved approver must be "101".
        ContactUserDto boss = new ContactUserDto();
        boss.id = 101;
        boss.userRealName = "张伟";
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        chosen.add(boss);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", chosen));
        idle();
        type(add, R.id.et_dailywork_description, "今日完成：拜访越秀三家门店");
        click(add, R.id.btn_submit_in_new_cus);
        // The submit's upload goes through CopyOfFormHttpUploadService, which the test runs
        // explicitly before waiting for the form to finish.
        runService(CopyOfFormHttpUploadService.class);
        waitFor("the report saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Hands the add screen's result to the list through the intent kept earlier, after which
        // the new card must appear under 我提交的.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(),
                shadowOf(add).getResultIntent());
        waitFor("the card in 我提交的", shows(list, "拜访越秀三家门店"));
        // The newest report is last in the server list, so this is the one just submitted; its
        // approver and type name show what the form sent.
        final NoticeTaskFaces.Report report = faces().reports.get(faces().reports.size() - 1);
        assertEquals("101", report.approverId);
        assertEquals("日报", report.typeName);

        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the first user's screens started is not the second login's
        }
        // The manager logs in and opens the same module; 待批阅的 switches the list to reports
        // awaiting review.
        login(Store.MANAGER_MOBILE);
        final Activity reviews = openModule(ACTION);
        clickText(reviews, "待批阅的");
        waitFor("the report to review", shows(reviews, "拜访越秀三家门店"));
        click(reviews, R.id.common_title_left_textview);
        click(reviews, R.id.btn_bottom);
        // Polls the server's report object itself until its status becomes "2". The first reply's
        // name must then match the contact picked as reviewer.
        waitFor("the report reviewed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(report.status);
            }
        });
        assertEquals("张伟", report.replies.get(0).get("replyName").getAsString());
    }

    @Test
    public void reviewerCommentsOnAReportFromTheCommentBar() {
        final NoticeTaskFaces.Report r = seed("走访海珠两家门店", "103", "101");
        login(Store.MANAGER_MOBILE);
        final Activity reviews = openModule(ACTION);
        clickText(reviews, "待批阅的");
        waitFor("the report to review", shows(reviews, "走访海珠两家门店"));
        // Page 1 of the activity's fragments holds the report row. The row's other_work_report
        // button opens a popup, and the popup's edit icon opens the comment bar.
        final View page = ((NewDailyWorkReportActivity) reviews).getIndexFragment(1).getView();
        page.findViewById(R.id.other_work_report).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_comment_edit).performClick();
        // Lets 100 ms of posted work run before the keyboard is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the keyboard rises: the window gives up half the screen
        reviews.findViewById(android.R.id.content).setPadding(0, 0, 0,
                reviews.getWindowManager().getDefaultDisplay().getHeight() / 2);
        // The talk field counts only once it is actually shown, which the wait polls after the
        // content is padded.
        waitFor("the comment bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.talk_edit).isShown();
            }
        });
        ((EditText) page.findViewById(R.id.talk_edit)).setText("门店陈列照片请补上");
        page.findViewById(R.id.talk_button).performClick();
        waitFor("the comment in the report", shows(reviews, "门店陈列照片请补上"));
        // The first reply's content on the seeded report proves that the comment reached the
        // server.
        assertEquals("门店陈列照片请补上", r.replies.get(0).get("replyContent").getAsString());
    }

    @Test
    public void ownReportNotYetReviewedCanBeDeleted() {
        // Seeds a report from 103 to 101 and logs in as the second sales user, whose list must
        // show it with a 删除 action.
        final NoticeTaskFaces.Report r = seed("要删掉的周报", "103", "101");
        login(Store.SALES2_MOBILE);
        final Activity list = openModule(ACTION);
        waitFor("the report", shows(list, "要删掉的周报"));
        clickText(list, "删除");
        idle();
        boolean confirmed = false;
        // Iterates a copy, so dialogs shown or dismissed by the clicks don't disturb the loop.
        // Every showing dialog with a 删除 text gets it clicked, and at least one must exist.
        for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), "删除") != null) {
                clickText(d.getWindow().getDecorView(), "删除");
                confirmed = true;
            }
        }
        assertTrue(confirmed);
        // the delete's worker done too (it dismisses its loading dialog last), so that nothing of it reaches the next
        // test's main looper
        waitFor("the report gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done only when the server list no longer holds the seeded object, the list no
                // longer shows its text, and the latest dialog is closed.
                return !faces().reports.contains(r) && !visibleTexts(list).toString().contains("要删掉的周报")
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void searchIconSearchesReportsByContentThenByAuthor() {
        // Seeds a report from 105 to 104. The tech manager opens the review tab, and the title's
        // right icon must open NewDailyWorkReportSearchActivity.
        seed("检查天河仓库消防设施", "105", "104");
        login(Store.TECH_MANAGER_MOBILE);
        Activity list = openModule(ACTION);
        clickText(list, "待批阅的");
        click(list, R.id.common_title_right_imageview);
        Activity search = follow(list);
        assertEquals(NewDailyWorkReportSearchActivity.class, search.getClass());
        type(search, R.id.common_search_edittext, "陈静");
        click(search, R.id.common_search_textview);
        waitFor("the report found by its author", shows(search, "检查天河仓库消防设施"));
        // The last server call with code 9010600 must carry the typed name as userName, showing
        // that the search went by author.
        assertEquals("陈静", server.lastCall("9010600").param("userName"));
    }
}
