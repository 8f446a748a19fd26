/*
 * A one-week calendar drawn by hand from two Calendar fields: weekStart, the first day drawn, and
 * selected, the day shown with a circle. The constructor moves weekStart to the Sunday of the
 * current week. setDate moves it relative to a parsed date. Touches shift both fields by whole
 * weeks or pick a day within the week, then call pick to redraw and notify the callback.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.mellerex.common.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One week (Sunday to Saturday) of a calendar: the month on top, the weekday names and the days
 * below. Tapping a day picks it, a sideways swipe shows the week before or after and picks the
 * same weekday there; each pick is reported as "yyyy年MM月dd日" through ICallback.func.
 */
public class SHSCalendarControl extends android.view.View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 所显示一周的周日 */
	private Calendar weekStart = Calendar.getInstance();
	/** 选中的日期 */
	private Calendar selected = Calendar.getInstance();
	private ICallback iCallback;
	private float density;
	private float downX;
	private float downY;
	private int touchSlop;

	public SHSCalendarControl(Context context) {
		this(context, null);
	}

	public SHSCalendarControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextAlign(Paint.Align.CENTER);
		circlePaint.setColor(getResources().getColor(R.color.lib_calendar_selected));
		// selected starts as the current time, so the first week shown is this week.
		setWeek(selected);
	}

	/**
	 * 选择日期的回调，日期格式 yyyy年MM月dd日
	 */
	public interface ICallback {
		void func(String date);
	}

	public void setICallback(ICallback iCallback) {
		this.iCallback = iCallback;
	}

	/**
	 * 显示并选中日期
	 * 
	 * @param date yyyy-MM-dd
	 * @param week 星期几，0（周日）到6（周六）
	 */
	public void setDate(String date, int week) {
		try {
			// If the string does not parse, the method returns at once: the selection and the week
			// shown stay as they were, and nothing is redrawn.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			selected.setTime(d);
		} catch (Exception e) {
			return;
		}
		weekStart.setTime(selected.getTime());
		// weekStart becomes the date minus week days, so week 3 puts the selected date in the
		// fourth column.
		weekStart.add(Calendar.DAY_OF_MONTH, -week);
		invalidate();
	}

	private void setWeek(Calendar day) {
		weekStart.setTime(day.getTime());
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a Wednesday (4) steps back 3 days
		// to its Sunday.
		weekStart.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is 96 dp unless the parent's spec fixes or caps it; the width takes the
		// spec's full size.
		int height = resolveSize((int) (96 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		// The view has three equal rows: the month title baseline at 0.7 rows, the weekday names
		// at 1.7 rows, and the day numbers centred at 2.5 rows.
		float rowHeight = getHeight() / 3f;
		textPaint.setTextSize(14 * density);
		textPaint.setColor(getResources().getColor(R.color.duanhei));
		canvas.drawText(new SimpleDateFormat("yyyy年MM月").format(selected.getTime()), getWidth() / 2f,
				rowHeight * 0.7f, textPaint);
		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) weekStart.clone();
		for (int i = 0; i < 7; i++) {
			float cx = cellWidth * i + cellWidth / 2;
			textPaint.setColor(getResources().getColor(R.color.lib_hint_text));
			canvas.drawText(WEEK_NAMES[i], cx, rowHeight * 1.7f, textPaint);
			float cy = rowHeight * 2.5f;
			boolean isSelected = sameDay(day, selected);
			if (isSelected) {
				// The selected day gets a filled circle of 0.45 times the smaller cell side, with
				// its number in white on top; this branch wins when the selected day is also
				// today.
				canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.45f, circlePaint);
				textPaint.setColor(0xFFFFFFFF);
			} else if (sameDay(day, today)) {
				textPaint.setColor(getResources().getColor(R.color.lib_calendar_selected));
			} else {
				textPaint.setColor(getResources().getColor(R.color.duanhei));
			}
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy + 5 * density, textPaint);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Compares dates only; the time of day is ignored.
	 */
	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A release counts as a swipe only when the sideways travel is more than three touch
			// slops and more than the vertical travel; otherwise a release below the title row
			// picks the tapped column.
			if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// 左滑下一周，右滑上一周
				int days = dx < 0 ? 7 : -7;
				weekStart.add(Calendar.DAY_OF_MONTH, days);
				selected.add(Calendar.DAY_OF_MONTH, days);
				pick();
			} else if (event.getY() > getHeight() / 3f) {
				// The column is x divided by the cell width, clamped to 0..6, so a release just
				// past either edge still picks a day.
				int index = (int) (event.getX() / (getWidth() / 7f));
				index = Math.max(0, Math.min(6, index));
				selected.setTime(weekStart.getTime());
				selected.add(Calendar.DAY_OF_MONTH, index);
				pick();
			}
			return true;
		default:
			return true;
		}
	}

	private void pick() {
		invalidate();
		if (iCallback != null) {
			iCallback.func(new SimpleDateFormat("yyyy年MM月dd日").format(selected.getTime()));
		}
	}
}
