/*
 * Shows short messages in custom toast layouts. showMsgLong, showMsgShort and toastStyle share the
 * static toast field, so each call cancels the toast the previous call left there before showing a
 * new one. fileToast keeps its own local toast with a close button, and shows it a second time one
 * second later unless it is closed first.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.common.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {
    public static Toast toast = null;
    public static void showMsgLong(Context mContext, String msg) {
        // The Toast built in this branch is replaced on the next statement; the branch's only
        // effect is to cancel a previous toast when one exists.
        if (toast == null) {
            toast = new Toast(mContext);
        } else {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_toast_view, null);
        TextView tv_hint = ((TextView) view.findViewById(R.id.tv_hint));
        tv_hint.setText(msg);

        toast.setView(view);
        toast.show();
    }

    public static void showMsgShort(Context mContext,String msg){
        if (toast == null) {
             toast = new Toast(mContext);
        } else {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_toast_view, null);
        TextView tv_hint = ((TextView) view.findViewById(R.id.tv_hint));
        tv_hint.setText(msg);
        toast.setView(view);
        toast.show();
    }

    public static void toastStyle(Context context, String msg, int timeTag, int height) {
        int time;
        // timeTag 0 means LENGTH_SHORT; any other value, negative ones included, means
        // LENGTH_LONG.
        if (timeTag == 0) {
            time = Toast.LENGTH_SHORT;
        } else {
            time = Toast.LENGTH_LONG;
        }
        if (toast == null) {
            toast = new Toast(context);
        } else {
            toast.cancel();
        }
        toast = Toast.makeText(context, null, time);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_hint_view, null);
        TextView tv_hint = ((TextView) view.findViewById(R.id.tv_hint));
        tv_hint.setText(msg);
        toast.setView(view);
        // FILL_HORIZONTAL stretches the hint view across the screen width at the top, and height
        // is the vertical offset in pixels from the top edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, height);
        toast.show();
    }

    /**
     * 文件上传中断提示
     *
     * @param context
     */
    public static void fileToast(Context context, String msg, String action) {
        // A local final toast shadows the static field, so the other methods never cancel this
        // toast, and the click listener and timer task can both reach it.
        final Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        final Timer timer = new Timer();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_fileupload_interruption, null);
        TextView tv_hint = ((TextView) view.findViewById(R.id.tv_hint));
        tv_hint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ImageView btn_close = (ImageView) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing cancels the timer and the toast already on screen.
                timer.cancel();
                toast.cancel();
            }
        });
        tv_hint.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 75);
        toast.show();
        // After 1000 ms the timer thread shows the same toast again and then stops the timer; a
        // tap on close within that second cancels the timer first, so the second show never
        // happens.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                toast.show();
                timer.cancel();
            }
        }, 1000);
    }

    private static void execToast(final Toast toast) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                while (true) {
                    toast.show();
                }
            }
        }, 1000);
    }

}
