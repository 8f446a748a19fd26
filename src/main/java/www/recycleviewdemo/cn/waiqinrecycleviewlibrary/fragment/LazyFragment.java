/*
 * Defers a fragment's first data load until its view exists and it is visible, whichever of the
 * two happens last. onViewCreated and setUserVisibleHint each set their flag and then try
 * lazyLoad. Subclasses supply loadData, and setFristLoading can switch off further lazy loads.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public abstract class LazyFragment extends Fragment {

    public static final String ARG_PARAM1 = "flag";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Fragment的View加载完毕的标记
     */
    private boolean isViewCreated;
    /**
     * Fragment对用户可见的标记
     */
    private boolean isUIVisible;

    public String mParam1;
    public String mParam2;
    private boolean isFrist;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach turns the first-load flag back on, so a re-attached fragment may lazily load
        // again.
        isFrist=true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("LazyFragment", "onViewCreated" + mParam1);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //对用户可见
        if (isVisibleToUser) {
            isUIVisible = true;
            Log.e("LazyFragment", "setUserVisibleHint" + mParam1);
            lazyLoad();
        } else {
            //对用户不可见
            isUIVisible = false;
        }
    }
    /**
     * 视图是否加载完毕
     * 视图是否对用户可见
     */
    private void lazyLoad() {
        // Example: a visible hint before the view exists sets only isUIVisible; onViewCreated then
        // finds all three flags true and loads page 0. Clearing both flags means later visibility
        // changes do nothing until the view is created again.
        if (isViewCreated && isUIVisible&&isFrist) {
            Log.e("LazyFragment", "lazyLoad" + mParam1);
            loadData(0);
            //数据加载完毕,恢复标记,防止重复加载
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    public abstract void loadData(int page);

    public void setFristLoading(boolean frist){
        isFrist=frist;
    }
}
