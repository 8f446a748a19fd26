/*
 * Lists the user's inventory reports in a single InventoryRecordFragment hosted by the
 * scrolling-tab base activity, with the tab strip hidden. A bottom button switches the fragment
 * between list types 0 and 1, and a title-bar filter icon opens SalesRecordFilterActivity. Both
 * paths end in the fragment's setKeyword, which receives the current type and the shared
 * visitRecordFilterDto. updateBottom and visibilityBottom are the callbacks registered with the
 * base activity and the fragment. They rebuild the bottom button from the fragment's type or
 * change its visibility.
 */
package cn.mellerex.waiqin.android.modularinventory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.waiqin.android.modularinventory.biz.IIventoryBiz;
import cn.mellerex.waiqin.android.modularinventory.biz.impl.InventoryBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.activity.SalesRecordFilterActivity;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;

/**
 * 库存上报列表
 */
public class InventoryListActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom,
        InventoryRecordFragment.XListVisibilityBottom {
    private Context mContext;
    private int max = 10;
    private ImageView rightImageView;
    private IIventoryBiz iSalesBizImpl;
    /**
     * Current filter, passed to the filter screen and to the fragment. It is replaced only when
     * the filter screen returns RESULT_OK.
     */
    private VisitRecordFilterDto visitRecordFilterDto = new VisitRecordFilterDto();
    /**
     * Request code that ties the filter screen's result back to onActivityResult.
     */
    public static int SALES_FILTER_CODE = 1;
    private InventoryRecordFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_inventoryReport_list);
        mContext = this;
        iSalesBizImpl = new InventoryBizImpl();
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.shaixuan_white);
        showRightImageView();
        setXListUpdateBottom(this);
        // Starts with type 0, so the button first offers to hide confirmed entries.
        setBottomView(0);
        initFragment();
        initColumnData();
        setChangelView();
        // Only one column exists, so the tab strip is hidden.
        setVisibilityTopTitleColumn(View.GONE);
    }

    @Override
    public void injectView() {

    }

    @Override
    public void setListener() {
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SalesRecordFilterActivity.class);
                // The current filter is sent so the filter screen can start from it. The result
                // comes back under the same extra key.
                intent.putExtra("salesFilterDto", visitRecordFilterDto);
                intent.putExtra("type", "2");
                startActivityForResult(intent, SALES_FILTER_CODE);
            }
        });
    }

    private void initFragment() {
        // The list holds one fragment, which registers this activity for its bottom-visibility
        // callback.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Bundle data = new Bundle();
        InventoryRecordFragment newfragment = new InventoryRecordFragment();
        newfragment.setArguments(data);
        newfragment.setXListVisibilityBottom(this);
        fragments.add(newfragment);
        setFragment(fragments);
    }

    /**
     * 初始化头部滑动条数据。
     */
    private void initColumnData() {
        ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
        NewsClassify classify = new NewsClassify();
        classify.setId(0);
        classify.setTitle("我的检查");
        newsClassify.add(classify);
        setColumnData(newsClassify);
    }

    private void setBottomView(int type) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
        final Button btn_bottom = (Button) popupView.findViewById(R.id.btn_bottom);
        // Type 0 labels the button to hide confirmed entries; any other type labels it to show
        // all.
        if (type == 0) {
            btn_bottom.setText("隐藏已确认");
        } else {
            btn_bottom.setText("显示全部");
        }
        btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the type from the fragment at click time rather than the type this view
                // was built with. It then flips 0 and 1 and reloads with the current filter.
                currentFragment = (InventoryRecordFragment) getCurrentFragment();
                int type = currentFragment.getType(0);
                if (type == 0) {
                    type = 1;
                    btn_bottom.setText("显示全部");
                } else if (type == 1) {
                    type = 0;
                    btn_bottom.setText("隐藏已确认");
                }
                currentFragment.setKeyword(type, visitRecordFilterDto);
            }
        });

        setBottomLayout(popupView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SALES_FILTER_CODE && resultCode == RESULT_OK) {
            // Keeps the fragment's current type and reloads it with the new filter.
            visitRecordFilterDto = (VisitRecordFilterDto) data.getSerializableExtra("salesFilterDto");
            currentFragment = (InventoryRecordFragment) getCurrentFragment();
            int type = currentFragment.getType(0);
            currentFragment.setKeyword(type, visitRecordFilterDto);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

    /**
     * Does not call super, so no instance state is written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void updateBottom() {
        // Rebuilds the whole bottom view so that its label matches the fragment's current type.
        currentFragment = (InventoryRecordFragment) getCurrentFragment();
        int type = currentFragment.getType(0);
        setBottomView(type);
    }

    @Override
    public void visibilityBottom(int visibility) {
        setVisibilityBottomLayout(visibility);
    }

}
