/*
 * Activity base that shows one of several fragments in a pager with swiping turned off, and lets
 * the user pick the page from a drop-down popup under the title bar. A subclass first supplies
 * titles through addTitle and fragments through addFragments, then calls initview, which shows the
 * first title and attaches the adapter. Tapping the title swaps its arrow and builds the popup
 * from the current titles. Picking an entry runs switchContent, which updates currentPage, the
 * title and the pager and closes the popup. onDestroy empties the lists.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseSwitchpopupActivity extends ImageTitleActivity
        implements View.OnClickListener {
    public NoScrollViewPager viewPager;// 自定义的NoScrollViewPager，禁止了ViewPager的滑动
    public PopupWindow popupWindow;// 弹出窗口布局
    private List<Fragment> fragments = new ArrayList<Fragment>(); // 存放Fragment列表
    private List<String> titles; // 存放标题列表
    /**
     * Index of the shown page. It decides which popup entry gets the check mark and whether a tap
     * on an entry switches pages or only closes the popup.
     */
    private int currentPage = 0;// 记录当前选中的页面
    /**
     * Popup entry views, one per title, rebuilt each time the popup opens. onClick matches the
     * tapped view against this list by reference.
     */
    private List<TextView> titleTextViews; // 存放标题文字布局
    public TextView titleText;// 标题栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.base_switch_layout);
        setDialog(true);
    }

    /**
     * Needs addTitle to have run first, because titles.get(0) fails on a null or empty list. The
     * adapter reads the fragments list at call time, so addFragments should also come before this.
     */
    public void initview() {
        titleText = getTitleTextView();// 获取titleText
        titleText.setText(titles.get(0));
        Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, d, null);
        viewPager = (NoScrollViewPager) findViewById(R.id.base_switch_noscrollviewpager);// 自定义的NoScrollViewPager，禁止了ViewPager的滑动

        viewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current one alive, so for three pages every
        // fragment stays created.
        viewPager.setOffscreenPageLimit(2);
        titleText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                // 改变标题栏的箭头为收起状态
                Drawable d = getResources().getDrawable(R.drawable.notice_retract);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, d, null);
                showPopView(arg0);
            }
        });

    }

    // 切换到指定页面
    public void switchContent(int position) {
        // Order matters: currentPage is set first so the subclass hook and the next popup already
        // see the new index. setTitleText then restores the down arrow and dismisses the popup.
        currentPage = position;
        setTitleOnclick(position);
        setTitle(titles.get(position));
        setTitleText();
        viewPager.setCurrentItem(position);
    }

    /**
     * Hook for subclasses, called from switchContent with the newly chosen page index before the
     * title text changes.
     */
    public abstract void setTitleOnclick(int position);

    // 获取需要显示的Fragment
    public void addFragments(List<Fragment> frmts) {

        // Replaces the contents in place rather than swapping the list, so the adapter, which
        // holds no copy, sees the new fragments.
        if (fragments != null) {
            fragments.clear();
        } else {
            fragments = new ArrayList<Fragment>();
        }
        fragments.addAll(frmts);
    }

    // 清空Fragment
    public void cleanFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    // 获取显示标题集合
    public void addTitle(List<String> titiles) {

        if (titles != null) {
            titles.clear();
        } else {
            titles = new ArrayList<String>();
        }
        titles.addAll(titiles); // 放入集合中
        // A fresh empty view list is created here. showPopView fills it only when it is non-null,
        // so the popup shows entries only after this call.
        titleTextViews = new ArrayList<TextView>();
    }

    // 清除标题
    public void cleanTitle() {
        if (titles != null) {
            titles.clear();
        }
    }

    // 清除TextViews
    public void cleanTitleTextViews() {
        if (titleTextViews != null) {
            titleTextViews.clear();
        }
    }

    // 显示标题选择弹窗
    @SuppressWarnings("deprecation")
    private void showPopView(View view) {
        // 用于PopupWindow的View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.base_switch_popwin, null);
        if (titles != null && titleTextViews != null) // 如果有标题参数
        {
            // Entries are rebuilt on every open from the current titles. Example: titles A, B, C
            // give three inflated rows in that order.
            titleTextViews.clear(); // 清除弹窗布局
            for (int i = 0; i < titles.size(); i++) {
                titleTextViews.add((TextView) layoutInflater.inflate(R.layout.base_switch_popwin_item, null));
                titleTextViews.get(i).setText(titles.get(i));
                popupView.addView(titleTextViews.get(i));
            }
        }
        Drawable dialog = getResources().getDrawable(R.drawable.xuanzhong);
        dialog.setBounds(0, 0, dialog.getMinimumWidth(), dialog.getMinimumHeight());
        Drawable kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
        kongbai.setBounds(0, 0, kongbai.getMinimumWidth(), kongbai.getMinimumHeight());

        // Only the row at currentPage gets the check drawable on the left and a blank one on the
        // right. With currentPage 1, only B is marked.
        for (int i = 0; i < titleTextViews.size(); i++) {
            if (currentPage == i) {
                titleTextViews
                        .get(i).setCompoundDrawables(dialog, null, kongbai, null);
            }
        }


        for (int i = 0; i < titleTextViews.size(); i++) {
            titleTextViews.get(i).setOnClickListener(this);
        }


        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 用于弹窗布局和表示布局获取焦点
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The popup is focusable and ignores outside touches, and it is given an empty background
        // drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 显示弹窗
        popupWindow.showAsDropDown(view, 0, -20);
        popupWindow.setTouchable(true);

        // 弹窗被触摸时恢复向下的箭头
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable d = getResources().getDrawable(
                        R.drawable.notice_pull_down);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, d, null);
                // Any touch on the popup resets the title arrow. Returning false lets the touch go
                // on to the entries.
                return false;
            }
        });
    }


    // 恢复标题栏向下的箭头并关闭弹窗
    public void setTitleText() {
        Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, d, null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    // 滑动页面的适配器
    class MyFrageStatePagerAdapter extends FragmentPagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }


    @Override
    public void onClick(View arg0) {
        // Compares by identity against the entry views from the last opened popup. With
        // currentPage 1, tapping C calls switchContent(2), while tapping B only dismisses the
        // popup.
        for (int i = 0; i < titleTextViews.size(); i++) {
            if (arg0 == titleTextViews.get(i)) {
                if (currentPage != i) {
                    switchContent(i);
                } else {
                    popupWindow.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The lists are cleared before the superclass teardown.
        cleanFragments();
        cleanTitle();
        cleanTitleTextViews();
        super.onDestroy();
    }


}
