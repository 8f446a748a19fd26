package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.Store;

/** The shared screens of workassistcommon that the modules' forms open. */
public class SharedScreensTest extends AppTest {

    @Test
    public void calendarReturnsThePickedDayAndRefusesTheFutureWhenPastOnly() {
        CalendarActivity calendar = start(CalendarActivity.class, new Intent(app(), CalendarActivity.class).putExtra("TYPE", 0));
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        Calendar today = Calendar.getInstance();
        int first = firstCellOf(grid);
        int todayCell = first + today.get(Calendar.DAY_OF_MONTH) - 1;
        if (today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            grid.performItemClick(null, todayCell + 1, 0);
            idle();
            assertEquals("大于当前日期", toast());
            assertTrue(!calendar.isFinishing());
        }
        grid.performItemClick(null, todayCell, 0);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shadowOf(calendar).getResultIntent().getStringExtra("DATE"));
    }

    /** The cell of day 1 of the month shown. */
    private static int firstCellOf(GridView grid) {
        cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter adapter =
                (cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getDateByClickItem(i).startsWith("1.")) {
                return i;
            }
        }
        throw new AssertionError("no day 1");
    }

    @Test
    public void perimeterListsNearbyPlacesAndReturnsTheChosenOne() {
        login(Store.SALES_MOBILE);
        Intent intent = new Intent(app(), PerimeterActivity.class).putExtra("type", "1").putExtra("address", "体育西路")
                .putExtra("longitude", "113.3240").putExtra("latitude", "23.1370");
        final PerimeterActivity map = start(PerimeterActivity.class, intent);
        assertEquals("查看位置", text(map, R.id.ivTitle));
        final LinearLayout holder = (LinearLayout) map.findViewById(R.id.layoutNearList);
        waitFor("the nearby places", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) holder.getChildAt(0)).getCount() > 0;
            }
        });
        ListView list = (ListView) holder.getChildAt(0);
        assertEquals(2, list.getCount());
        assertTrue(visibleTexts(map).toString(), visibleTexts(map).contains("广东省广州市天河区中山大道西200号"));
        list.getAdapter().getView(1, null, list).findViewById(1).performClick();
        idle();
        click(map, R.id.btn_OK);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("广东省广州市天河区中山大道西200号", result.getStringExtra("locationName"));
        assertEquals("113.3502", result.getStringExtra("longitude"));
        assertNotNull(server.lastCall("/LecManager/brewMobile/getNearPoiList"));
    }
}
