/*
 * Draws three growing, fading circles behind its children. A runnable on the view's own queue
 * moves a shared phase forward every 30 ms, and a repeating scale animation pulses the image in
 * the middle. startAnim starts both effects; detaching from the window stops the ticker, and from
 * then on dispatchDraw draws no rings.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.common.library.R;

/**
 * Layout that draws rings spreading out from its centre behind its children, with a pulsing
 * image in the middle.
 */
public class RippleView extends RelativeLayout {

	private static final int RING_COUNT = 3;
	private static final long FRAME_DELAY = 30;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress = 0f;
	private boolean running = false;
	private int baseAlpha;

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// The phase stays in [0, 1) and grows by 0.02 per frame, so a ring takes 50 frames, at
			// least 1.5 s, to go from the centre to the edge.
			progress += 0.02f;
			if (progress >= 1f) {
				progress -= 1f;
			}
			invalidate();
			if (running) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.lib_ripple));
		paint.setStyle(Paint.Style.FILL);
		baseAlpha = paint.getAlpha();
	}

	/**
	 * 开始波纹动画，中间的图片同时缩放
	 */
	public void startAnim(ImageView imageView) {
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(800);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setRepeatMode(Animation.REVERSE);
		imageView.startAnimation(scale);
		// The guard stops repeated calls from posting a second ticker, which would double the ring
		// speed.
		if (!running) {
			running = true;
			post(ticker);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (running) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float maxRadius = Math.min(cx, cy);
			for (int i = 0; i < RING_COUNT; i++) {
				// Rings sit a third of a cycle apart; at progress 0.5 they are at 0.5, 0.833 and
				// 0.167 of the radius.
				float p = (progress + (float) i / RING_COUNT) % 1f;
				// Alpha falls linearly to 0 as a ring reaches the edge, so the ring fades out
				// before it wraps back to the centre.
				paint.setAlpha((int) (baseAlpha * (1f - p)));
				canvas.drawCircle(cx, cy, maxRadius * p, paint);
			}
		}
		super.dispatchDraw(canvas);
	}
}
