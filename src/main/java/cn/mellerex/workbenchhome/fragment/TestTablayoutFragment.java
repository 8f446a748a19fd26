/*
 * Tab fragment that builds simulated paged data for its loading base class and shows it in a
 * RecyclerView. setOnLayoutCreated sets up the list and adapter over itemBeanList.
 * loadDataCallback builds one page after a one-second delay, and loadSucess appends that page to
 * the shared list, or replaces the list for page 0, then refreshes the adapter. loadFail and
 * loadnodata only show toasts.
 */
package cn.mellerex.workbenchhome.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.mellerex.workbenchhome.adapter.TestRecyclerAdapter;
import cn.mellerex.workbenchhome.bean.TestData1;
import cn.mellerex.workbenchhome.bean.TestData2;

import java.util.ArrayList;
import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.LoadDataTabLayoutFragment;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.TabLayoutLazyFragment;

public class TestTablayoutFragment extends LoadDataTabLayoutFragment {


    TestRecyclerAdapter adapter;
    /**
     * Rows from every loaded page build up here, and the adapter is built over this list.
     */
    List<ItemBean> itemBeanList = new ArrayList<>();

    public TestTablayoutFragment() {
    }

    @Override
    public TabLayoutLazyFragment.LoadDataInfo loadDataCallback(String mParam1, String mParam2, int page) {
        Log.e("TestTablayoutFragment", "loadDataCallback()" + mParam1);
        TabLayoutLazyFragment.LoadDataInfo loadDataInfo = null;
        //假设模拟网络延时
        try {
            // Blocks whichever thread calls this for one second to simulate a network delay.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // "0" gives pages 0 to 4 of 20 rows each and null data from page 5 on; "1" always gives
        // null data; any other value returns a null LoadDataInfo.
        if ("0".equals(mParam1)) {

            if (page < 5) {
                // This local list shadows the field, so each page starts with a fresh list.
                // Example: page 2 holds rows named "page==>2  a==>0" through "a==>9", then ten "b"
                // rows.
                List<ItemBean> itemBeanList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    TestData1 td1 = new TestData1(i, "page==>" + page + "  a==>" + i, i);
                    ItemBean<TestData1> itemBean1 = new ItemBean<>(td1);
                    itemBeanList.add(itemBean1);
                }
                for (int i = 0; i < 10; i++) {
                    TestData2 td2 = new TestData2(i, "page==>" + page + " b==>" + i);
                    ItemBean<TestData2> itemBean2 = new ItemBean<TestData2>(td2);
                    itemBeanList.add(itemBean2);
                }

                loadDataInfo = new TabLayoutLazyFragment.LoadDataInfo();
                loadDataInfo.data = itemBeanList;
            } else {
                loadDataInfo = new TabLayoutLazyFragment.LoadDataInfo();
                loadDataInfo.data = null;
            }

        } else if ("1".equals(mParam1)) {

            loadDataInfo = new TabLayoutLazyFragment.LoadDataInfo();
            loadDataInfo.data = null;

        }

        return loadDataInfo;
    }

    @Override
    public void loadSucess(Object data, int page) {

        // Page 0 counts as a refresh. Example: after pages 0 and 1 the list holds 40 rows, and
        // loading page 0 again leaves 20.
        if (page == 0 && itemBeanList.size() > 0) {
            itemBeanList.clear();
        }
        // data must be an ArrayList of ItemBean, or the cast throws ClassCastException.
        itemBeanList.addAll(((ArrayList) data));

        // setOnLayoutCreated normally creates the adapter first; this branch covers the case where
        // it has not.
        if (adapter == null) {
            adapter = new TestRecyclerAdapter(getContext(), itemBeanList);
            emptyRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void loadFail(Object exception) {

        Toast.makeText(getContext(), "获取失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadnodata(int page) {
        // An empty first page shows no toast; an empty later page tells the user the end has been
        // reached.
        if (page != 0) {
            Toast.makeText(getContext(), "已经滑到最后了哦！", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public RecyclerView.Adapter setOnLayoutCreated(View view) {

        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TestRecyclerAdapter(getContext(), itemBeanList);
        emptyRecyclerView.setAdapter(adapter);

        return adapter;
    }
}
