/*
 * A letter index strip of 27 entries that splits its height into equal slots. It marks the touched
 * slot, reports each new letter to a listener and can echo the letter in a given TextView. choose
 * links touch and drawing: dispatchTouchEvent sets it, onDraw colours that slot, and -1 means no
 * slot is touched.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母索引栏
 */
public class Side extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private Paint paint = new Paint();
	private int choose = -1;

	public Side(Context context) {
		super(context);
	}

	public Side(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Side(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 触摸时显示当前字母的提示框
	 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division leaves the rest of the height empty at the bottom; 550 px gives 20 px
		// slots and 10 px to spare.
		int singleHeight = height / LETTERS.length;
		// Text is 12 sp, but it shrinks to 80% of a slot when the slots are smaller.
		float textSize = Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of slot i.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int oldChoose = choose;
		// Uses the same equal split as onDraw; an index outside 0..26, such as from a finger
		// dragged below the view, is ignored further down.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Fires only when the slot changes, so dragging within one letter reports it once.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consumes every event, DOWN included, so the strip gets the rest of the gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
