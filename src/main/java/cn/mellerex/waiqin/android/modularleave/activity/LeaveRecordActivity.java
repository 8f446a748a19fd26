/*
 * Hosts a two-tab leave list: tab 0 shows requests the user started and tab 1 shows those the user
 * approves, each in its own LeaveFragment. The activity builds both fragments and the tab titles,
 * and wires an add button and a filter button in the title bar. It reloads the visible fragment
 * through setKeyword, passing the current filter, tab index and type. fragFlag refreshes
 * currentFragment and returns the selected index, and it runs before every getType or setKeyword
 * call. A bottom button, shown only on tab 1, switches the type between 1 and 2.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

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
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;

/**
 * 请假列表
 */
public class LeaveRecordActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom,LeaveFragment.XListVisibilityBottom {
	/**
	 * Reassigned by fragFlag from the host's current fragment; it stays null until fragFlag first
	 * runs, so each use here comes after a fragFlag call.
	 */
	private LeaveFragment currentFragment;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	private Context mContext;
	/**
	 * Request codes for the add, filter and detail screens; onActivityResult branches on these
	 * together with the result code.
	 */
	public static final int ADD_VISIT_PLAN = 4098;
	public static final int SEARCH_LEAVE_CODE = 4099;
	public static final int DETAIL_CODE = 4100;
	/**
	 * Filter kept across filter-screen round trips: sent with SEARCH_LEAVE_CODE, replaced by that
	 * screen's result, and passed to setKeyword on reloads.
	 */
	private VisitRecordFilterDto vrFilterDto = new VisitRecordFilterDto();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {

	}

	@Override
	public void init() {
		// Order matters: the fragments and columns must exist before updateBottom, which reads the
		// current fragment through fragFlag.
		mContext = this;
		setTitle(R.string.modular_leave);
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();
		rightAlignImageView = getRightAlignImageView();
		rightAlignImageView.setBackgroundResource(R.drawable.shaixuan_white);
		setXListUpdateBottom(this);
		//设置底部按钮
		setBottomView(0);
		int width = ActivityUtils.getWidth(this);
		// Passes the screen width together with 2, the number of tabs built below.
		setItemWidth(width, 2);
		initFragment();
		initColumnData();
		setChangelView();
		updateBottom();
	}

	@Override
	public void setListener() {
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LeaveActivity.class);
				startActivityForResult(intent, ADD_VISIT_PLAN);
			}
		});

		rightAlignImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LeaveRecordFilterActivity.class);
				intent.putExtra("visitRecord", vrFilterDto);
				startActivityForResult(intent, SEARCH_LEAVE_CODE);
			}
		});

	}

	/**
	 * Builds the fragments in tab order, with flag arguments 0 and 1 matching the column ids in
	 * initColumnData; each fragment gets this activity as its bottom-visibility callback.
	 */
	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<>();
		Bundle data = new Bundle();
		data.putInt("flag", 0);
		LeaveFragment newfragment = new LeaveFragment();
		newfragment.setArguments(data);
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);
		
		Bundle data1 = new Bundle();
		data1.putInt("flag", 1);
		LeaveFragment newfragment1= new LeaveFragment();
		newfragment1.setArguments(data1);
		newfragment1.setXListVisibilityBottom(this);
		fragments.add(newfragment1);
		setFragment(fragments);
	}
	
	private void initColumnData(){
		ArrayList<NewsClassify> newsClassify = new ArrayList<>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("我发起的");
		newsClassify.add(classify);
		NewsClassify classify1 = new NewsClassify();
		classify1.setId(1);
		classify1.setTitle("我审批的");
		newsClassify.add(classify1);
		setColumnData(newsClassify);
	}
	
	/**
	 * Inflates a new bottom view on every call and hands it to setBottomLayout; type 1 labels the
	 * button "show completed", and any other value labels it "hide completed".
	 */
	private void setBottomView(int type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView.findViewById(R.id.btn_bottom);
		if (type == 1) {
			btn_bottom.setText("显示已完成");
		} else {
			btn_bottom.setText("隐藏已完成");
		}
		btn_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle applies only on tab 1: type 1 becomes 2 and type 2 becomes 1, and the
				// label changes with it. For example, tab 1 with type 1 sends setKeyword(filter,
				// 1, 2). On tab 0 the fragment reloads with its type unchanged.
				int flag = fragFlag();
				int type = currentFragment.getType(flag);
				if(flag == 1){
					if (type == 1) {
						type = 2;
						btn_bottom.setText("隐藏已完成");
					} else if(type == 2){
						type = 1;
						btn_bottom.setText("显示已完成");
					}
				}
				currentFragment.setKeyword(vrFilterDto, flag, type);
			}
		});
		setBottomLayout(popupView);
	}
	
	
	@Override
	public void updateBottom() {
		//更新bottom view 
		int flag = fragFlag();
		int type = currentFragment.getType(flag);
		setBottomView(type);
		System.out.println("flag="+flag+",type="+type);
		if (flag == 0) {
			setVisibilityBottomLayout(View.GONE);
		}else{
			setVisibilityBottomLayout(View.VISIBLE);
		}
	}
	
	private int fragFlag(){
		// Also caches the host's current fragment, so callers can use currentFragment right after
		// calling this.
		currentFragment = (LeaveFragment) getCurrentFragment();
		int flag = getSelectIndex();
		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new request (RESULT_OK from the add screen) or detail result code 1 switches to tab 0
		// and reloads with a null filter; vrFilterDto itself is left as it was.
		if ((requestCode == ADD_VISIT_PLAN && resultCode == RESULT_OK) || (requestCode == DETAIL_CODE && resultCode == 1)) {
			setCurrentSelect(0);
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			currentFragment.setKeyword( null, flag, type);
		} else if (requestCode == SEARCH_LEAVE_CODE && resultCode == RESULT_OK) {
			// A RESULT_OK from the filter screen replaces the stored filter before the reload;
			// data must be non-null here.
			vrFilterDto = (VisitRecordFilterDto) data.getSerializableExtra("visitRecord");
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			currentFragment.setKeyword( vrFilterDto, flag, type);
		} else if (requestCode == DETAIL_CODE && resultCode == RESULT_OK) {
			// A RESULT_OK from detail switches to tab 1 and reloads with the stored filter.
			setCurrentSelect(1);
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			currentFragment.setKeyword( vrFilterDto, flag, type);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 統計管理
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {

		// 統計管理
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());

		super.onResume();
	}

	@Override
	public void visibilityBottom(int visibility) {
		setVisibilityBottomLayout(visibility);
		
	}
}
