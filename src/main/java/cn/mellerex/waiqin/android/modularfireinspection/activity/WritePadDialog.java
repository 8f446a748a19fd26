/*
 * Shows a dialog whose drawing pad, built in code, is as wide as the screen and two-thirds as
 * tall, with confirm, clear and cancel buttons below it. Finger strokes are traced into a Path
 * while the finger moves and are burned into a white-backed bitmap when it lifts. The view paints
 * that bitmap and then any stroke still in progress. Clear wipes the bitmap without closing the
 * dialog, while confirm and cancel both close it and call the listener, which therefore must not
 * be null.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 手写签名板：确定时把签名图片交给DialogListener（sign 1），取消时sign为0
 */
public class WritePadDialog extends Dialog {

    private DialogListener dialogListener;
    private PaintView paintView;

    public WritePadDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Integer division sets the height: a screen 1080 pixels wide gives a 1080 by 720 pad. The
        // bitmap and the layout params get the same size, so touch coordinates map one to one onto
        // bitmap pixels.
        paintView = new PaintView(context, width, width * 2 / 3);
        root.addView(paintView, new LinearLayout.LayoutParams(width, width * 2 / 3));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button ok = new Button(context);
        ok.setText("确定");
        Button clear = new Button(context);
        clear.setText("清除");
        Button cancel = new Button(context);
        cancel.setText("取消");
        // A width of 0 with weight 1 splits the row equally among the three buttons, and each
        // button gets its own copy of the params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(ok, lp);
        buttons.addView(clear, new LinearLayout.LayoutParams(lp));
        buttons.addView(cancel, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);
        setContentView(root);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener acts while the
                // dialog is already closing.
                dismiss();
                // The listener receives the same bitmap object the pad draws into, holding only
                // finished strokes.
                dialogListener.refreshActivity(paintView.getBitmap(), 1);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.clear();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                dialogListener.refreshActivity(null, 0);
            }
        });
    }

    /**
     * Drawing surface that keeps committed strokes in an offscreen bitmap and the current stroke
     * in a Path.
     */
    class PaintView extends View {
        private Paint paint;
        private Path path;
        private Bitmap bitmap;
        private Canvas canvas;

        public PaintView(Context context, int width, int height) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            path = new Path();
            // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 720 pad takes 3,110,400 bytes.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The white fill gives the exported signature an opaque background instead of
            // transparent pixels.
            canvas.drawColor(Color.WHITE);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void clear() {
            // Resetting the path drops any half-drawn stroke, and invalidate makes onDraw show the
            // empty pad.
            path.reset();
            canvas.drawColor(Color.WHITE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, 0, 0, null);
            // The live path drawn over the bitmap shows the stroke being drawn before it is
            // committed.
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // A stroke starts at the touch-down point and each move adds a straight segment.
                // Lifting the finger commits the stroke to the bitmap and empties the path, so the
                // next stroke starts fresh.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true claims the whole gesture; returning false on the down event would
            // stop the move and up events from arriving.
            return true;
        }
    }
}
