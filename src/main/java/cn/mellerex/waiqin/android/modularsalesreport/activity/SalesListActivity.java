/*
 * Lists sales reports in a single fragment hosted by the scrolling-tab base screen. A filter
 * button in the title bar opens a filter screen, and a bottom button switches between showing all
 * reports and hiding confirmed ones. The filter lives in visitRecordFilterDto: it is sent to
 * SalesRecordFilterActivity and replaced by that screen's result. Both the filter result and the
 * bottom toggle push the fragment's type and the filter into the current fragment through
 * setKeyword. updateBottom, registered with the base class, rebuilds the bottom bar from the
 * fragment's type, and the fragment calls visibilityBottom to show or hide the bar.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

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
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;

//销量上报列表
public class SalesListActivity extends TopTitleScrollActivity implements
		TopTitleScrollActivity.XListUpdateBottom,
		SalesRecordFragment.XListVisibilityBottom {
	
	private Context mContext;
	private ISalesBiz iSalesBizImpl;
	/**
	 * Request code used to match the filter screen's result in onActivityResult.
	 */
	public static int SALES_FILTER_CODE = 1;
	private ImageView rightImageView;
	private int max = 10;
	/**
	 * Starts as an empty filter so the filter screen always gets an object.
	 */
	private VisitRecordFilterDto visitRecordFilterDto = new VisitRecordFilterDto();
	private SalesRecordFragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void init() {
		setTitle(R.string.modular_salesReport_list);
		mContext=this;
		iSalesBizImpl = new SalesBizImpl();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.shaixuan_white);
		showRightImageView();
		setXListUpdateBottom(this);
		setBottomView(0);
		initFragment();
		initColumnData();
		setChangelView();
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
				// Sends the current filter and the type "1" to the filter screen.
				Intent intent = new Intent(mContext,SalesRecordFilterActivity.class);
				intent.putExtra("salesFilterDto", visitRecordFilterDto);
				intent.putExtra("type", "1");
				startActivityForResult(intent, SALES_FILTER_CODE);
			}
		});
	}
	/**
	 * Builds the single fragment with empty arguments and registers this activity so the fragment
	 * can toggle the bottom bar.
	 */
	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		Bundle data = new Bundle();
		
		SalesRecordFragment newfragment = new SalesRecordFragment();
		newfragment.setArguments(data);
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);
		setFragment(fragments);
	}
	/**
	 * Supplies one column entry, with id 0, for the single fragment.
	 */
	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("我的检查");
		newsClassify.add(classify);
		setColumnData(newsClassify);
	}
	
	/**
	 * Inflates a new bottom bar on each call. Type 0 gets the "hide confirmed" label and any other
	 * type gets "show all".
	 */
	private void setBottomView(int type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView
				.findViewById(R.id.btn_bottom);
		if (type == 0)
			btn_bottom.setText("隐藏已确认");
		else
			btn_bottom.setText("显示全部");

		btn_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				currentFragment = (SalesRecordFragment) getCurrentFragment();
				// Reads the type from the fragment rather than from a field here, so the toggle
				// always starts from the fragment's current state.
				int type = currentFragment.getType(0);
				// Switches 0 to 1 and 1 to 0, updating the label to match. Any other value is
				// passed on unchanged.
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
	public void updateBottom() {
		currentFragment = (SalesRecordFragment) getCurrentFragment();
		int type = currentFragment.getType(0);
		setBottomView(type);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result replaces the filter. A cancelled filter screen keeps the previous
		// filter and leaves the list unchanged.
		if (requestCode == SALES_FILTER_CODE && resultCode == RESULT_OK) {
			visitRecordFilterDto = (VisitRecordFilterDto) data.getSerializableExtra("salesFilterDto");
			currentFragment = (SalesRecordFragment) getCurrentFragment();
			int type = currentFragment.getType(0);
			currentFragment.setKeyword(type, visitRecordFilterDto);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void visibilityBottom(int visibility) {
		// Called by the fragment and forwarded to the base class's bottom layout.
		setVisibilityBottomLayout(visibility);
	}
	
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}

}
