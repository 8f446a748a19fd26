/*
 * Lets the user pick a date and a minute of the day, then sends the result back to the caller. The
 * start value comes from the "Calendar" extra or, if that is absent, from the current time. On OK
 * the pickers' values are written into that same Calendar, which is returned under "DATE" with
 * RESULT_OK.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;

import java.util.Calendar;

/**
 * 类名称：DateTimePickerActivity<br>
 * 类描述：选择日期和时间，传入extra "Calendar"为初始时间，确定后以extra "DATE"（Calendar）返回<br>
 */
public class DateTimePickerActivity extends ImageTitleActivity {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button     btn_ok;
    private Calendar   calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before injectView, because injectView looks the pickers
        // up inside getLayoutContentView().
        setContentLayout(R.layout.date_time_picker);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        View view = getLayoutContentView();
        datePicker = (DatePicker) view.findViewById(R.id.dp_date);
        timePicker = (TimePicker) view.findViewById(R.id.tp_time);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
    }

    @Override
    public void init() {
        setTitle("选择时间");
        // A missing extra falls back to now, so calendar is never null once init has run.
        calendar = (Calendar) getIntent().getSerializableExtra("Calendar");
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Calendar.MONTH and DatePicker months are both zero-based, so the month is passed through
        // unchanged. The listener is null because the date is only read when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        // The picker is set to 24-hour view so that HOUR_OF_DAY, which runs 0 to 23, maps onto it
        // directly.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void setListener() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any value still being typed into a picker's text field
                // before it is read.
                datePicker.clearFocus();
                timePicker.clearFocus();
                // Seconds and milliseconds are zeroed, so the result is minute-precise, e.g.
                // 2017-03-05 14:30:00.000.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Intent intent = new Intent();
                // The Calendar object that came in is reused and sent back as a Serializable
                // extra.
                intent.putExtra("DATE", calendar);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
