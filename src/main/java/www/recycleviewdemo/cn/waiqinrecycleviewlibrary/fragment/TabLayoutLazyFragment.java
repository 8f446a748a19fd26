/*
 * Hosts a pull-to-refresh list in a lazily loading tab page and runs each page load off the main
 * thread. loadData starts a worker thread that calls loadDataCallback, packs the outcome into a
 * LOADING message and posts it to mHandler, whose handler clears the busy flag and routes the
 * result to loadSucess, loadnodata or loadFail. The empty view switches between spinner,
 * no-network and no-data states through setEmptyViewStatus. Both listeners must be set before
 * onCreateView, or pull events and the adapter are never wired up.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.R;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.pullloadmorerecyclerview.EmptyRecyclerView;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.pullloadmorerecyclerview.PullLoadMoreRecyclerViewLayout;

public class TabLayoutLazyFragment extends LazyFragment {
    public View view;
    public LoadDataInterface loadDataInterface;
    public OnlayoutCreatedListenor onlayoutCreatedListenor;
    public PullLoadMoreRecyclerViewLayout recyclerViewLayout;
    /**
     * Set when a load starts and cleared only in mHandler, so a second loadData call while one is
     * pending shows a toast instead of starting another thread.
     */
    public boolean loading = false;
    /**
     * These three codes serve as empty-view states, and LOADING is also the what of every
     * load-result message.
     */
    public static final int LOADING = 153;
    public static final int NONET = 154;
    public static final int NODATA = 155;
    /**
     * LOADSUCESS, LOADFAIL and LOADSUCESS_NODATA travel in arg1 at REFLASH plus 1 to 3 and only
     * need to differ from one another.
     */
    private final int REFLASH = 2457;
    private final int LOADSUCESS = REFLASH + 1;
    private final int LOADFAIL = REFLASH + 2;
    private final int LOADSUCESS_NODATA = REFLASH + 3;
    /**
     * Last page whose load returned data; onLoadMore asks for count + 1. Example: after page 0
     * succeeds count is 0 and a pull-up requests page 1; if page 1 comes back with null data count
     * stays 0, so the next pull-up asks for page 1 again.
     */
    public int count;
    public LinearLayout recycler_linearlayout_loading;
    public LinearLayout linearlayout_network;
    public Button btn_check_network;
    public Button btn_again_load;
    public TextView recycler_textview_click_tip;
    public TextView tv_tip;
    public CloseTips closeTips;
    public EmptyRecyclerView emptyRecyclerView;

    public void setLoadDataInterface(@NonNull LoadDataInterface loadDataInterface) {
        this.loadDataInterface = loadDataInterface;
    }

    public void setOnlayoutCreatedListenor(@NonNull OnlayoutCreatedListenor onlayoutCreatedListenor) {
        this.onlayoutCreatedListenor = onlayoutCreatedListenor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are copied here into mParam1 and mParam2, which are passed to every
        // loadDataCallback call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tabfragmentlayout, container, false);
        recyclerViewLayout = (PullLoadMoreRecyclerViewLayout) view.findViewById(R.id.recyclerView);
        emptyRecyclerView = (EmptyRecyclerView) recyclerViewLayout.getRecyclerView();
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        closeTips = new CloseTips();

        // 开启滚动
        recyclerViewLayout.setVerticalScrollBarEnabled(true);
        // 设置底部文字
        recyclerViewLayout.setFooterViewText("loading");
        //设置线性布局
        recyclerViewLayout.setLinearLayout();

        //设置empty view
        {
            emptylayout = view.findViewById(R.id.common_nodata_tip);
            recyclerViewLayout.setEmptyView(emptylayout);
            recycler_linearlayout_loading = (LinearLayout) emptylayout.findViewById(R.id.recycler_linearlayout_loading);
            linearlayout_network = (LinearLayout) emptylayout.findViewById(R.id.linearlayout_network);
            recycler_textview_click_tip = (TextView) emptylayout.findViewById(R.id.recycler_textview_click_tip);
            btn_check_network = (Button) emptylayout.findViewById(R.id.btn_check_network);
            btn_again_load = (Button) emptylayout.findViewById(R.id.btn_again_load);
            btn_again_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries from page 0, subject to the same busy check as any other load.
                    loadData(0);
                }
            });
            btn_check_network.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {
                    Intent intent;
                    // Above API level 10 the public wireless-settings action is used; older
                    // releases get an explicit component for the settings screen.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    startActivity(intent);
                }
            });
            recycler_textview_click_tip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the no-data prompt reloads on tap; in the no-network state the two
                    // buttons handle retry and settings.
                    switch (emptyViewstatus) {
                        case NODATA:
                            loadData(0);

                            break;
                    }
                }
            });
        }
        // Reapplies a status that may have been set before the empty view existed, since
        // setEmptyViewStatus then only records it.
        setEmptyViewStatus(emptyViewstatus);

        // Without a layout listener neither the pull listener nor an adapter is attached to the
        // list.
        if (onlayoutCreatedListenor != null) {
            // 设置事件监听
            recyclerViewLayout.setOnPullLoadMoreListener(new PullLoadMoreRecyclerViewLayout.PullLoadMoreListener() {

                @Override
                public void onRefresh() {
                    loadData(0);
                }

                @Override
                public void onLoadMore() {
                    loadData(count + 1);
                }
            });
            recyclerViewLayout.setAdapter(onlayoutCreatedListenor.setOnLayoutCreated(view));
        }
        return view;
    }

    public View emptylayout;

    /**
     * 显示不同状态下的empytview
     *
     * @param status
     */
    public void setEmptyViewStatus(int status) {
        // The status is stored even while emptylayout is still null, so onCreateView can apply it
        // once the view is built.
        emptyViewstatus = status;
        if (emptylayout != null) {
            switch (status) {
                case LOADING:
                    recycler_linearlayout_loading.setVisibility(View.VISIBLE);
                    linearlayout_network.setVisibility(View.GONE);
                    recycler_textview_click_tip.setVisibility(View.GONE);
                    break;
                case NONET:
                    // Bounds must be set before setCompoundDrawables, which draws at the given
                    // bounds; here the drawable's minimum width and height are used.
                    Drawable noNetworkDrawable = getResources().getDrawable(R.drawable.no_network);
                    noNetworkDrawable.setBounds(0, 0, noNetworkDrawable.getMinimumWidth(), noNetworkDrawable.getMinimumHeight());
                    recycler_textview_click_tip.setCompoundDrawables(null, noNetworkDrawable, null, null);
                    recycler_textview_click_tip.setText("网络不给力，请重新加载试试");
                    recycler_linearlayout_loading.setVisibility(View.GONE);
                    recycler_textview_click_tip.setVisibility(View.VISIBLE);
                    linearlayout_network.setVisibility(View.VISIBLE);
                    break;
                case NODATA:
                    recycler_linearlayout_loading.setVisibility(View.GONE);
                    linearlayout_network.setVisibility(View.GONE);
                    Drawable noContactDrawable = getResources().getDrawable(R.drawable.emp_nocontact);
                    noContactDrawable.setBounds(0, 0, noContactDrawable.getMinimumWidth(), noContactDrawable.getMinimumHeight());
                    recycler_textview_click_tip.setCompoundDrawables(null, noContactDrawable, null, null);
                    recycler_textview_click_tip.setText("暂无数据，点击刷新");
                    recycler_textview_click_tip.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void loadData(int page) {
        Log.e("TabLayoutLazyFragment", "loadData()" + mParam1);
        // A load starts only when a loader is registered and none is pending; otherwise a toast is
        // shown, including when no loader was ever set.
        if (loadDataInterface != null && !loading) {
            loading = true;
            setEmptyViewStatus(LOADING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The message is obtained before the call so the finally block can always send
                    // it, which is what clears loading again even when the callback throws.
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOADING;
                    try {
                        LoadDataInfo loadDataInfo = loadDataInterface.loadDataCallback(mParam1, mParam2,page);
                        if (loadDataInfo != null) {
                            if (loadDataInfo.data != null) {
                                // count changes only when data is non-null, so empty or failed
                                // pages leave the next load-more page unchanged.
                                count = page;
                                msg.arg1 = LOADSUCESS;
                                msg.obj = loadDataInfo.data;
                            } else {
                                msg.arg1 = LOADSUCESS_NODATA;
                            }

                        } else {
                            //数据为空
                            msg.arg1 = LOADFAIL;
                        }
                    } catch (Exception e) {
                        // On an exception the Exception itself travels in obj to loadFail; a null
                        // LoadDataInfo also fails, but with a null obj.
                        msg.arg1 = LOADFAIL;
                        msg.obj = e;
                    } finally {
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            Toast.makeText(getContext(), "亲，我知道了~", Toast.LENGTH_SHORT).show();
        }
    }

    public int emptyViewstatus = LOADING;
    /**
     * Built with the no-argument constructor, the handler binds to the looper of the thread that
     * constructs the fragment, so each load result is handled there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADING:
                    // Every outcome ends the pull animation, frees the loading guard and turns off
                    // the first-load flag. This happens before the result is handed on; a fragment
                    // that has left its activity drops the result.
                    recyclerViewLayout.setPullLoadMoreCompleted();
                    loading = false;
                    setFristLoading(false);
                    if (getActivity() == null) {
                        break;
                    }
                    if (msg.arg1 == LOADSUCESS) {
                        Log.e("TabLayoutLazyFragment", "LOADSUCESS" + mParam1);
                        // After data arrives the empty view moves from the spinner to the no-data
                        // prompt, so whenever it shows after this it offers a tap to reload.
                        setEmptyViewStatus(NODATA);
                        if (loadDataInterface != null) {
                            loadDataInterface.loadSucess(msg.obj, count);
                        }
                    } else if (msg.arg1 == LOADSUCESS_NODATA) {
                        Log.e("TabLayoutLazyFragment", "LOADSUCESS_NODATA" + mParam1);
                        setEmptyViewStatus(NODATA);
                        if (loadDataInterface != null) {
                            loadDataInterface.loadnodata(count);
                        }
                    } else {
                        Log.e("TabLayoutLazyFragment", "LOADFAIL" + mParam1);

                        if (loadDataInterface != null) {
                            loadDataInterface.loadFail(msg.obj);
                        }
                        // Failure shows the no-network state only after loadFail has run.
                        setEmptyViewStatus(NONET);
                    }
                    break;
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Removing the pending hide first gives each new tip a full 2000 ms; tips at 0 ms and 1500 ms
     * leave the second visible until 3500 ms.
     */
    public void startTip(String tips) {
        mHandler.removeCallbacks(closeTips);
        if (tv_tip != null) {
            tv_tip.setText(tips);
            tv_tip.setVisibility(View.VISIBLE);
            mHandler.postDelayed(closeTips, 2000);
        }


    }

    class CloseTips implements Runnable {

        @Override
        public void run() {
            tv_tip.setText("");
            tv_tip.setVisibility(View.GONE);
        }
    }

    public interface LoadDataInterface {
        /**
         * Runs on the worker thread and may throw; the other three methods run afterwards on
         * mHandler's thread.
         */
        public LoadDataInfo loadDataCallback(String name, String param2,int page) throws Exception;

        public void loadSucess(Object object, int page);

        public void loadnodata(int page);

        public void loadFail(Object obj);
    }

    public interface OnlayoutCreatedListenor {
        RecyclerView.Adapter setOnLayoutCreated(View view);
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing fragment, as in fragment.new
     * LoadDataInfo().
     */
    public class LoadDataInfo {
        public Object data;
    }
}
