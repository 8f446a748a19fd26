/*
 * Runs the shared date-time picker on its own, under a plain Application with a paused looper. It
 * starts the picker with a Calendar extra, checks the pickers against it, changes them, and reads
 * the Calendar that comes back under DATE.
 */
package cn.mellerex.waiqin.android.workassistcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;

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
	public void dateTimePickerReturnsTheChosenCalendar() {
		Calendar start = Calendar.getInstance();
		// The start is set to day 15 at 08:00:00; the date picker must show its year and the time
		// picker hour 8.
		start.set(2017, Calendar.MARCH, 15, 8, 0, 0);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DateTimePickerActivity.class);
		// The picker reads its starting value from the Calendar extra.
		intent.putExtra("Calendar", start);
		ActivityController<DateTimePickerActivity> controller = Robolectric.buildActivity(DateTimePickerActivity.class, intent).setup();
		DateTimePickerActivity activity = controller.get();

		DatePicker datePicker = (DatePicker) activity.findViewById(R.id.dp_date);
		TimePicker timePicker = (TimePicker) activity.findViewById(R.id.tp_time);
		assertEquals(2017, datePicker.getYear());
		assertEquals(8, (int) timePicker.getCurrentHour());
		// The changes move the day from 15 to 20 and the time from 08:00 to 18:30, which is what
		// the result must then hold.
		datePicker.updateDate(2017, Calendar.MARCH, 20);
		timePicker.setCurrentHour(18);
		timePicker.setCurrentMinute(30);
		// OK finishes the activity with RESULT_OK and puts the chosen Calendar into the result
		// intent under DATE.
		activity.findViewById(R.id.btn_ok).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Calendar result = (Calendar) shadowOf(activity).getResultIntent().getSerializableExtra("DATE");
		assertEquals(20, result.get(Calendar.DAY_OF_MONTH));
		assertEquals(18, result.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, result.get(Calendar.MINUTE));
	}
}
