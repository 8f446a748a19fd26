package cn.mellerex.waiqin.android.modularleave;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class LeaveTexts {
    static List<String> of(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    static List<android.widget.ListView> lists(Activity a) {
        List<android.widget.ListView> out = new ArrayList<android.widget.ListView>();
        lists(a.getWindow().getDecorView(), out);
        return out;
    }

    static void lists(View v, List<android.widget.ListView> out) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.ListView) out.add((android.widget.ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
