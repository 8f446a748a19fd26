/*
 * Shows the user's work reports as three tabs, each a NewDailyWorkReportFragment told which list
 * to load by a "flag" argument of 1, 2 or 3, with the tab titles built in the same order. The
 * title bar has three controls. A search icon opens the search screen for the current tab, an add
 * icon starts report creation for a result, and an edit toggle appears only on tab 1. The edit
 * toggle shows a bottom mark-read button. The tab-1 fragment reports its selection back through
 * choose, and a newly created report is turned into a NewDailyInfoDto and handed to the tab-0
 * fragment.
 */
package cn.mellerex.waiqin.android.dailyworkreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDto;
import cn.mellerex.waiqin.android.dailyworkreport.fragment.NewDailyWorkReportFragment;

import io.cloudins.wedjat.UmsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewDailyWorkReportActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom, NewDailyWorkReportFragment.NewDailyWorkReportListener{
	private static final String TAG = "cn.mellerex.NewDailyWorkReport.activity.NewDailyWorkReportActivity";
	private Context mContext;
	private TextView leftTextview;
	private ImageView rightImageView;
	private ImageView rightrightImageView;
	private Button btn_bottom;
	/**
	 * Request code that onActivityResult checks to recognise the result of the create-report
	 * screen.
	 */
	private final int CREATE_NEW_REPORT = 272;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: setListener attaches handlers to views that init looks up, so init must
		// run before it.
		injectView();
		init();
		setListener();
	}


	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		mContext = this;
		setTitle("工作汇报");
		showRightImageView();
		
		rightImageView = getRightImageView(); 
		rightImageView.setBackgroundResource(R.drawable.search);
		
		showLeftTextView();
		leftTextview = getLeftTextView();
		leftTextview.setText("编辑");
		leftTextview.setVisibility(View.GONE);
		leftTextview.setSelected(false);
		
		showRightAlignImageView();
		rightrightImageView = getRightAlignImageView();
		rightrightImageView.setBackgroundResource(R.drawable.add_member);
		// Copies the login session id into the static URLs.jsessionId before the fragments are
		// created further down.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		// Registers this activity as the base class's XListUpdateBottom callback, so updateBottom
		// can adjust the title and bottom controls for the selected tab.
		setXListUpdateBottom(this);
		
		// Splits the screen width into three column widths, one per tab.
		setItemWidth(ActivityUtils.getWidth(this),3);
		// Column ids 0..2 must line up with the fragment list indices built next, because the code
		// uses getSelectIndex and getIndexFragment with the same numbers.
		initColumnData();
		initFragment();
		initBottomView();
		setChangelView();
		
		String departmentManager = LoginInfo.getCurrentContactUser(getApplicationContext());
		// Passes only when the stored value is exactly "true", since null and empty are rejected
		// first. Such users start on tab 1 instead of the default tab.
		if((departmentManager != null)&& (!departmentManager.equals("")) && departmentManager.equals("true")){			
			setCurrentSelect(1);
		} 
		
	}
	/**
	 * Builds the bottom bar once; it stays hidden until edit mode is switched on for tab 1.
	 */
	private void initBottomView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.modular_task_bottom, null);
		btn_bottom = (Button) view.findViewById(R.id.btn_bottom);
		btn_bottom.setText("全部已读");
		setBottomLayout(view);
		setVisibilityBottomLayout(View.GONE);
		
	}
	@Override
	public void setListener() {
		rightrightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加新的汇报内容
				Intent intent = new Intent(NewDailyWorkReportActivity.this, NewDailyActivity.class);
				startActivityForResult(intent, CREATE_NEW_REPORT);

			}
		});
		leftTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of leftTextview is the edit-mode flag; updateBottom and
				// choose read or reset it, and the label flips between edit and cancel.
				boolean type = false;
				if(leftTextview.isSelected()){
					leftTextview.setSelected(false);
					leftTextview.setText("编辑");
					type = false;
					setVisibilityBottomLayout(View.GONE);
				}
				else{
					leftTextview.setSelected(true);
					leftTextview.setText("取消");
					type = true;
					setVisibilityBottomLayout(View.VISIBLE);
				}
				// Edit mode is pushed only to the tab-1 fragment, the one list that has this
				// activity as its listener.
				NewDailyWorkReportFragment fragment = (NewDailyWorkReportFragment) getIndexFragment(1);
				fragment.setEditType(type);
			}
		});
		rightImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//搜索页面
				int index = getSelectIndex();
				
				Intent in = new Intent(mContext, NewDailyWorkReportSearchActivity.class);
				in.putExtra("notice_Type", index+1);
				startActivity(in);
				
			}
		});
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks reports as read through the tab-1 fragment, the only tab where this button
				// is ever visible.
				NewDailyWorkReportFragment fragment = (NewDailyWorkReportFragment) getIndexFragment(1);
				fragment.haveReaded();
			}
		});
	}
	/**
	 * List order sets the tab index, with flags 1, 2 and 3 at indices 0, 1 and 2. Only index 1
	 * gets the listener, so choose callbacks come from that list alone.
	 */
	private void initFragment()
	{
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		//我提交的
		Bundle data = new Bundle();
		data.putInt("flag", 1);
		NewDailyWorkReportFragment newfragment = new NewDailyWorkReportFragment();
		newfragment.setArguments(data);
		fragments.add(newfragment);
		
		//待批阅的
		Bundle data1 = new Bundle();
		data1.putInt("flag", 2);
		NewDailyWorkReportFragment newfragment1 = new NewDailyWorkReportFragment();
		newfragment1.setArguments(data1);
		newfragment1.setNewDailyWorkReportListener(this);
		fragments.add(newfragment1);
		
		//@我的
		Bundle data2 = new Bundle();
		data2.putInt("flag", 3);
		NewDailyWorkReportFragment newfragment2 = new NewDailyWorkReportFragment();
		newfragment2.setArguments(data2);
		fragments.add(newfragment2);
		
        setFragment( fragments);


	}
	private void initColumnData(){
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify0 = new NewsClassify();
		classify0.setId(0);
		classify0.setTitle("我提交的");
		newsClassify.add(classify0);

		NewsClassify classify1 = new NewsClassify();
		classify1.setId(1);
		classify1.setTitle("待批阅的");
		newsClassify.add(classify1);

		NewsClassify classify2 = new NewsClassify();
		classify2.setId(2);
		classify2.setTitle("@我的");
		newsClassify.add(classify2);
		
		setColumnData(newsClassify);
	}

	/**
	 * Only tab 1 shows the edit toggle. Its bottom bar follows the toggle's selected state, so
	 * leaving the tab and coming back restores the earlier edit state.
	 */
	@Override
	 public void updateBottom(){
		int index = getSelectIndex();
		switch (index) {
		case 0:
			leftTextview.setVisibility(View.GONE);
			setVisibilityBottomLayout(View.GONE);
			break;
		case 1:
			leftTextview.setVisibility(View.VISIBLE);
			if(!leftTextview.isSelected()){
				setVisibilityBottomLayout(View.GONE);
			}
			else
			{
				setVisibilityBottomLayout(View.VISIBLE);
			}
			break;
		case 2:
			leftTextview.setVisibility(View.GONE);
			setVisibilityBottomLayout(View.GONE);
			break;
		}
	}

	@Override
	public void choose(List<NewDailyInfoDto> havenReadedList) {
		if(havenReadedList == null) {
			btn_bottom.setText("全部已读");
			setVisibilityBottomLayout(View.GONE);
			leftTextview.setSelected(false);
			leftTextview.setText("编辑");
		} else {
			if(havenReadedList.size() == 0)
				btn_bottom.setText("全部已读");
			else
				btn_bottom.setText("已读");
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful, non-null result from the create-report screen.
		if(requestCode == CREATE_NEW_REPORT && resultCode == RESULT_OK && data != null) {
			//输入新的日常工作信息
			setCurrentSelect(0);
			// The "info" extra carries the new record's id, its local file paths and its form
			// values as a map.
			FileItemList filist =(FileItemList) data.getSerializableExtra("info");
		    List<String> fileStringList  = filist.getFileLists();
		    String id = filist.getRecordId();
		    			
		    Map<String,Object> formMap = filist.getFormdata();
		    Log.e("onActivityResult", "formMap="+formMap.toString());
		    		    		    
		    NewDailyInfoDto info = new NewDailyInfoDto();
		    List<ImageDataCard> filedatalist = new ArrayList<ImageDataCard>();
            
		    for(int i=0;i<fileStringList.size();i++)
		    {
		    	ImageDataCard imageDataCard = new ImageDataCard();
				   
		    	imageDataCard.fileName = "file:///"+fileStringList.get(i);
				    
		    	filedatalist.add(imageDataCard);
		    }
				 
		    info.setId(id);
		    info.setPhotos(filedatalist);
		    // Each field is copied only when its key is present and is stored through toString;
		    // missing keys leave the DTO's field unset.
		    if(formMap.containsKey("typeName"))
		    	info.setTypeName(formMap.get("typeName").toString());
		    if(formMap.containsKey("typeId"))
		    	info.setTypeId(formMap.get("typeId").toString());
		    if(formMap.containsKey("status"))
		    	info.setStatus(formMap.get("status").toString());
		    if(formMap.containsKey("content"))
		    	info.setContent(formMap.get("content").toString());
		    if(formMap.containsKey("address"))
		    	info.setAddress(formMap.get("address").toString());
		    if(formMap.containsKey("picNum"))
		    	info.setPhotoNum(formMap.get("picNum").toString());
			if(formMap.containsKey("picType"))
		    	info.setPicType(formMap.get("picType").toString());
			if(formMap.containsKey("mobile"))
		    	info.setMobile(formMap.get("mobile").toString());
			// Submitter id and name come from the login info, not from the form.
			info.setSubmitterId(LoginInfo.getUserId(mContext));
			info.setSubmitter(LoginInfo.getuserRealName(mContext));
			
			if(formMap.containsKey("createDate"))
		    	info.setCreateDate(formMap.get("createDate").toString());
			if(formMap.containsKey("hasUploadForm"))
		    	info.setHasUploadForm(formMap.get("hasUploadForm").toString());
		    		    
		    NewDailyWorkReportFragment fragmnet = ((NewDailyWorkReportFragment)getIndexFragment(0));
		    // Adds the report only if the tab-0 fragment exists.
		    if(fragmnet != null) {
		    	fragmnet.addInfo(info);
		    }
		}
	}


	@Override
	protected void onResume() {
		// Analytics hooks run around the base lifecycle calls, both here and in onPause.
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
		UmsAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
		UmsAgent.onPause(this);
	}
	
}
