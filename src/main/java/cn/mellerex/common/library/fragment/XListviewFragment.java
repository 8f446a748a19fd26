/*
 * An abstract support-library Fragment that inflates a fixed list layout, sets up an XListView
 * with pull-to-refresh and load-more enabled, and manages a hint area over it: loading row,
 * tap-to-reload text, optional empty view and a no-network panel. The lifecycle order matters.
 * onAttach stores the activity, onCreateView inflates mView, and onActivityCreated finds the
 * widgets, configures the list and only then calls the subclass hook onFragmentCreate. The
 * view-dependent setters (setHintDisplay, setLy_view, setXlistviewEmtryView, setBottomLayout)
 * therefore need onActivityCreated to have run. Subclasses supply their own adapter; tip text set
 * through setTextClickTip only appears when a hint state that uses it is next shown.
 */
package cn.mellerex.common.library.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IListViewThread;
import cn.mellerex.common.library.widget.XListView;

/**
 * 描述：提供最普通的xlistview的fragment 功能 <br>
 * 内部封装了XListView和TextView
 * 适配器自己定义
 */
public abstract class XListviewFragment extends Fragment implements IListViewThread {
    protected View mView;
    protected FragmentActivity mActivity;
    protected XListView xlistview;
    /**
     * Codes matched by setHintDisplay's switch; a value outside these five matches no case and
     * changes nothing.
     */
    protected final int HINT_LOADING = 0; // 正在加载提示
    protected final int HINT_CLICK = 1; // 点击重新加载提示
    protected final int HINT_DISMISS = 2; // 隐藏提示
    protected final int HINT_NO_NETWORK = 4; // 没有网络提示
    /**
     * Note the values are not in declaration order: no-result is 3 and no-network is 4.
     */
    protected final int HINT_NO_RESULT = 3;// 没有搜索结果

    protected RelativeLayout linearTop; // 加载提示，点击重新加载的根布局
    private Button btn_check_network;
    protected Button btn_again_load;
    private LinearLayout linearlayout_network;

    private LinearLayout linearLoading; // 正在加载的布局

    private TextView textClickTip; // 点击提示的文本

    /**
     * Text shown by the HINT_CLICK and HINT_NO_RESULT states; it is overwritten by both
     * setTextClickTip overloads and by searchResultNoData.
     */
    private String textTip = "暂无数据";
    private LinearLayout ly_view;
    private LinearLayout layoutBottom;
    private LinearLayout emptyLayout;
    protected boolean isVisible;
    /**
     * The last bottom view installed by either setBottomLayout overload; setVisibilityBottomLayout
     * acts only on this view and does nothing until one is set.
     */
    private View bottomView;
    /**
     *
     * FragmentActivity 可在子类中调用 getActivity() 获得
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a FragmentActivity host; attaching to a plain Activity throws
        // ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }

    /**
     * 这里定义 最简单的系统视图
     * 系统视图为 一个根布局，根布局中包含图片提示和 文字提示，一个xlistview
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 存在Activity启动可能会调用 getAcitivity() 报null 异常
        if (mActivity == null) {
            mActivity = getActivity();
            mActivity.finish();
        }

        // 初始化视图
        mView = inflater.inflate(R.layout.xlistview_view, null);
        // mView is the root that findXWidget searches later; because it is inflated with a null
        // parent, the XML root's layout_ attributes are not applied.
        return mView;
    }

    /**
     *
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("onActivityCreated--->");
        // 查找基本控件
        findXWidget();
        // 初始化
        init();

        // Called last so subclass code already sees the widgets found and the list configured.
        onFragmentCreate(mView);
    }

    /**
     * 查找基本控件
     */
    private void findXWidget() {
        // Every lookup assumes R.layout.xlistview_view defines these ids; if the check-network
        // button were absent, the setOnClickListener call below would throw a
        // NullPointerException.
        xlistview = (XListView) mView.findViewById(R.id.xlistview);
        linearTop = (RelativeLayout) mView.findViewById(R.id.xlistview_linearlayout_top);
        linearLoading = (LinearLayout) mView.findViewById(R.id.xlistview_linearlayout_loading);
        textClickTip = (TextView) mView.findViewById(R.id.xlistview_textview_click_tip);
        ly_view = (LinearLayout) mView.findViewById(R.id.ly_view);
        layoutBottom = (LinearLayout) mView.findViewById(R.id.common_layoutbottom_linearlayout);
        emptyLayout = (LinearLayout) mView.findViewById(R.id.xlistview_linearlayout_emptyview);
        linearlayout_network = (LinearLayout) mView.findViewById(R.id.linearlayout_network);
        btn_check_network = (Button) mView.findViewById(R.id.btn_check_network);
        btn_again_load = (Button) mView.findViewById(R.id.btn_again_load);
        btn_check_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                //判断手机当前系统版本号
                if(android.os.Build.VERSION.SDK_INT>10){
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                }else{
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void init() {
        // 初始化基本控件
        xlistview.setPullRefreshEnable(true); // 设置刷新
        // Hides the dividers drawn around footer views such as the load-more footer.
        xlistview.setFooterDividersEnabled(false);
        xlistview.setPullLoadEnable(true); // 设置加载更多
        // A transparent selector removes the pressed-row highlight.
        xlistview.setSelector(android.R.color.transparent);
    }

    /**
     * 对XListView的状态提示进行设置
     *
     * @param flag
     */
    public void setHintDisplay(int flag) {
        // Each case sets the loading row, tip text, empty layout, top container and network panel
        // together, so the most recent call alone decides the whole hint state.
        switch (flag) {
            case HINT_LOADING: // 正在加载中
                if (linearLoading != null)
                    linearLoading.setVisibility(View.VISIBLE);
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (textClickTip != null)
                    textClickTip.setVisibility(View.GONE);
                if (linearTop != null) {
                    linearTop.setVisibility(View.VISIBLE);
                    linearTop.setOnClickListener(null);
                }
                if (linearlayout_network != null)
                    linearlayout_network.setVisibility(View.GONE);
                break;

            // Unlike the other visible states, this one leaves any click listener on linearTop in
            // place, so a reload handler a subclass attached keeps working.
            case HINT_CLICK: // 点击重新加载
                System.out.println("emptyLayout.getChildCount()="+emptyLayout.getChildCount());
                // With no custom empty view added, the tip gets built-in top and bottom drawables
                // and emptyLayout stays hidden; once setXlistviewEmtryView has added a child, only
                // the top drawable is used and the custom view is shown.
                if (emptyLayout.getChildCount()==0) {
                    // emptyView资源图片
                    if(isAdded()) { // fragment被加载到activity中
                        //未加载进来之前textClickTip.getCompoundDrawables() null
                        Drawable dr = getResources().getDrawable(R.drawable.emp_nocontact);
                Drawable refresh = getResources().getDrawable(R.drawable.refreshinondata1);
                        // Compound drawables are only drawn with explicit bounds, so each is sized
                        // to its own minimum width and height.
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    refresh.setBounds(0, 0, refresh.getMinimumWidth(), refresh.getMinimumHeight());
                    textClickTip.setCompoundDrawables(null, dr, null, refresh);
                    }
                    emptyLayout.setVisibility(View.GONE);

                } else {
                    // emptyView资源图片
                    if(isAdded()) { // fragment被加载到activity中
                        //未加载进来之前textClickTip.getCompoundDrawables() null
                        Drawable dr = getResources().getDrawable(R.drawable.emp_nocontact);
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        textClickTip.setCompoundDrawables(null, dr, null, null);
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // The text from setTextClickTip takes effect here, not when it was set.
                textClickTip.setText(textTip);
                if (linearLoading != null)
                    linearLoading.setVisibility(View.GONE);
                if (textClickTip != null)
                    textClickTip.setVisibility(View.VISIBLE);
                if (linearTop != null) {
                    linearTop.setVisibility(View.VISIBLE);
                }
                if (linearlayout_network != null)
                    linearlayout_network.setVisibility(View.GONE);
                break;

            case HINT_DISMISS: // 隐藏提示
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (linearLoading != null)
                    linearLoading.setVisibility(View.VISIBLE);
                if (textClickTip != null) {
                    textClickTip.setVisibility(View.GONE);
                }
                if (linearTop != null) {
                    linearTop.setVisibility(View.GONE);
                }
                if (linearlayout_network != null)
                    linearlayout_network.setVisibility(View.GONE);
                break;
            case HINT_NO_RESULT: //没有搜索结果
                // Clears drawables left by an earlier state so only the text shows.
                textClickTip.setCompoundDrawables(null, null, null, null);
                textClickTip.setText(textTip);
                emptyLayout.setVisibility(View.GONE);
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                linearTop.setOnClickListener(null);
                linearlayout_network.setVisibility(View.GONE);
                break;
            case HINT_NO_NETWORK: //没有网络,不给力
                if(isAdded()) { // fragment被加载到activity中
                    Drawable dr = getResources().getDrawable(R.drawable.no_network);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    textClickTip.setCompoundDrawables(null, dr, null, null);
                }
                // Uses a fixed message and ignores textTip; this is the only state that makes the
                // network panel, and so the check-network button, visible.
                textClickTip.setText("网络不给力");
                emptyLayout.setVisibility(View.GONE);
                linearLoading.setVisibility(View.GONE);
                textClickTip.setVisibility(View.VISIBLE);
                linearTop.setVisibility(View.VISIBLE);
                linearTop.setOnClickListener(null);
                linearlayout_network.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 提供对 点击提示 的操作
     *
     * @return
     */
    public TextView getTextClickTip() {
        // Returns null until onActivityCreated has run findXWidget.
        return textClickTip;

    }

    /**
     * Appends rather than replaces, so repeated calls stack views in ly_view, each at full width
     * and wrapping its height.
     */
    public void setLy_view(View v) {
        ly_view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ly_view.addView(v, lp);
    }

    /**
     * 设置点击重新加载的提示 默认为 暂无数据
     *
     * @param text
     */
    public void setTextClickTip(String text) {
        this.textTip = text;
    }

    /**
     * 设置点击重新加载的提示 默认为 暂无数据
     *
     * @param resId
     */
    public void setTextClickTip(int resId) {
        // getString needs the fragment attached to an activity; called earlier it throws
        // IllegalStateException.
        this.textTip = getString(resId);
    }

    /**
     * 为xlistview设置空视图
     *
     */
    public void setXlistviewEmtryView(View v) {
        // Adds rather than replaces, and once emptyLayout has a child, HINT_CLICK switches to its
        // custom-view branch.
        emptyLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyLayout.addView(v, params);
    }

    public void setXListViewEmtryViewVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    /**
     * Inflates with no parent, so MATCH_PARENT width and WRAP_CONTENT height are set by hand. Any
     * previous bottom view is removed first, keeping one at a time. The inflated view is returned
     * even if layoutBottom was not found.
     */
    public View setBottomLayout(int layoutResId) {
        LayoutInflater flater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bottomView = flater.inflate(layoutResId, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomView.setLayoutParams(layoutParams);
        if (layoutBottom != null) {
            if (layoutBottom.getChildCount() != 0) {
                layoutBottom.removeAllViews();
            }
            layoutBottom.addView(bottomView);
            layoutBottom.setVisibility(View.VISIBLE);
        }
        return bottomView;
    }

    /**
     * Same single-view replacement as the resource overload, but it keeps whatever layout params
     * the caller gave the view.
     */
    public View setBottomLayout(View bottomView) {
        if (layoutBottom.getChildCount() != 0) {
            layoutBottom.removeAllViews();
        }
        layoutBottom.addView(bottomView);
        layoutBottom.setVisibility(View.VISIBLE);
        this.bottomView = bottomView;
        return this.bottomView;
    }

    public void setVisibilityBottomLayout(int visibility) {
        if (bottomView != null) {
            bottomView.setVisibility(visibility);
        }
    }

    /**
     * Overwrites textTip for good, so a later HINT_CLICK shows this text too, unless
     * setTextClickTip is called again.
     */
    public void searchResultNoData(){
        setTextClickTip("无搜索结果");
        setHintDisplay(HINT_NO_RESULT);
    }
    /**
     * 页面被创建
     * 这里进行 子类的操作
     *
     * @param view 父类创建的系统视图，这里调用慢慢初始化吧
     */
    protected abstract void onFragmentCreate(View view);

}
