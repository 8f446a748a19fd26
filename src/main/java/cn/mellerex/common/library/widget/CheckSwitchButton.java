/*
 * Draws its own switch in place of a background. The track is a rounded rectangle with half-circle
 * ends, and the knob is a white circle inset by 2 dp. The state is CompoundButton's checked flag.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.mellerex.common.library.R;

/**
 * On/off switch: a rounded track, green when checked, with the knob on the right; grey with the
 * knob on the left when not. Tapping toggles it.
 */
public class CheckSwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float density;

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52×30 dp by default, and resolveSize keeps an exact or smaller parent limit; at
		// density 2 that is 104×60 px.
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		paint.setColor(getResources().getColor(isChecked() ? R.color.lib_switch_on : R.color.lib_switch_off));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(0xFFFFFFFF);
		// Example: on a 104×60 px view at density 2, radius is 30 and the knob radius is 26,
		// centred at x 74 when checked or at x 30 when not.
		float knob = radius - 2 * density;
		float cx = isChecked() ? w - radius : radius;
		canvas.drawCircle(cx, radius, knob, paint);
	}
}
