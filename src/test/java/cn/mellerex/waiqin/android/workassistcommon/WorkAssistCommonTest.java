package cn.mellerex.waiqin.android.workassistcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;
import cn.mellerex.waiqin.android.workassistcommon.adapter.CalendarAdapter;
import cn.mellerex.waiqin.android.workassistcommon.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Calendar;

/** The shared classes of workassistcommon as their callers use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkAssistCommonTest {

	@Test
	public void calendarAdapterLaysOutAMonthFromSunday() {
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		// March 2017 starts on a Wednesday and has 31 days.
		CalendarAdapter adapter = new CalendarAdapter(app, 0, 0, 2017, 3, 15, 0, null);
		assertEquals(42, adapter.getCount());
		assertEquals("2017", adapter.getShowYear());
		assertEquals("3", adapter.getShowMonth());
		assertEquals("26.2017-02-26", adapter.getDateByClickItem(0));
		assertEquals("1.2017-03-01", adapter.getDateByClickItem(3));
		assertEquals("8.2017-04-08", adapter.getDateByClickItem(41));
		// CalendarActivity: cells before start-7 are the previous month, after end-7 the next.
		assertEquals(3, adapter.getStartPositon() - 7);
		assertEquals(33, adapter.getEndPosition() - 7);
		assertEquals("31.2017-03-31", adapter.getDateByClickItem(33));

		TextView cell = (TextView) adapter.getView(17, null, new FrameLayout(app)).findViewById(R.id.tv_calendar_day);
		assertEquals("15", cell.getText().toString());

		CalendarAdapter back = new CalendarAdapter(app, -3, 0, 2017, 3, 15, 0, null);
		assertEquals("2016", back.getShowYear());
		assertEquals("12", back.getShowMonth());
		CalendarAdapter ahead = new CalendarAdapter(app, 10, 0, 2017, 3, 15, 1, null);
		assertEquals("2018", ahead.getShowYear());
		assertEquals("1", ahead.getShowMonth());
	}

	@Test
	public void dateTimePickerReturnsTheChosenCalendar() {
		Calendar start = Calendar.getInstance();
		start.set(2017, Calendar.MARCH, 15, 8, 0, 0);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DateTimePickerActivity.class);
		intent.putExtra("Calendar", start);
		ActivityController<DateTimePickerActivity> controller = Robolectric.buildActivity(DateTimePickerActivity.class, intent).setup();
		DateTimePickerActivity activity = controller.get();

		DatePicker datePicker = (DatePicker) activity.findViewById(R.id.dp_date);
		TimePicker timePicker = (TimePicker) activity.findViewById(R.id.tp_time);
		assertEquals(2017, datePicker.getYear());
		assertEquals(8, (int) timePicker.getCurrentHour());
		datePicker.updateDate(2017, Calendar.MARCH, 20);
		timePicker.setCurrentHour(18);
		timePicker.setCurrentMinute(30);
		activity.findViewById(R.id.btn_ok).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Calendar result = (Calendar) shadowOf(activity).getResultIntent().getSerializableExtra("DATE");
		assertEquals(20, result.get(Calendar.DAY_OF_MONTH));
		assertEquals(18, result.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, result.get(Calendar.MINUTE));
	}

	@Test
	public void commonUtilConvertsTimes() {
		long t = CommonUtil.toTimeStamp("2017-03-15 08:09:10");
		assertEquals("08:09:10", CommonUtil.getHMS(t));
		assertEquals(0, CommonUtil.toTimeStamp("not a time"));
		assertTrue(CommonUtil.isZeroPoint(0.001, 0.0));
		assertFalse(CommonUtil.isZeroPoint(23.1, 113.2));
	}
}
