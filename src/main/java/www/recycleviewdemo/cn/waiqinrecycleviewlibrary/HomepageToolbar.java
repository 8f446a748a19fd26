/*
 * A toolbar that finds its right-hand image button among its inflated children and lets callers
 * fetch it or hide it.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * 主页标题栏：标题加右侧按钮
 */
public class HomepageToolbar extends Toolbar {

    private ImageButton rightButton;

    public HomepageToolbar(Context context) {
        super(context);
    }

    public HomepageToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after inflation, so the child with this id already exists. A toolbar built
        // only in code never runs this, so rightButton stays null for both methods below.
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_button);
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }
}
