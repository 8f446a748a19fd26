/*
 * Grid that reports the height of all its rows, so it can sit inside a ScrollView without
 * scrolling on its own.
 */
package cn.mellerex.waiqin.android.modularnotice.mygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView，按全部内容的高度测量
 */
public class MgridView extends GridView {

    public MgridView(Context context) {
        super(context);
    }

    public MgridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MgridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits the 30 bits a MeasureSpec keeps for size,
        // since its top two bits hold the mode. With AT_MOST and this limit, GridView measures
        // every row rather than one.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
