/*
 * Filter screen that edits an inspection type and two dates and returns them as a
 * VisitRecordFilterDto. An existing filter arrives in the "SelfFilterDto" extra and is shown
 * through initData. Each value is picked in CalendarActivity or SelectedListActivity, and the pick
 * comes back in onActivityResult. On confirm, a new dto is built from taskType and the two date
 * text views and returned under the same extra with RESULT_OK. The type is held in taskType, while
 * the dates exist only as the text shown in the views.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FireInspectionRecordFilterActivity extends ImageTitleActivity implements View.OnClickListener {
	
	private Context mContext;
	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;
	@ViewInject(R.id.tv_jiezhiriqi)
	private TextView tv_jiezhiriqi;
	@ViewInject(R.id.tv_type_content)
	private TextView tv_type_content;

	@ViewInject(R.id.btn_sure)
	private Button btn_sure;
	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	
	
	private VisitRecordFilterDto visitRecordFilterDto;
	
	/**
	 * Holds the chosen type's id and name; a pick replaces the whole object, and setData reads it
	 * when building the result.
	 */
	private	CustomerLevelListDto.CustomerLevelDto taskType = new CustomerLevelListDto.CustomerLevelDto();
	/**
	 * Three distinct request codes (4097 to 4099) that tell onActivityResult which field the
	 * returned value belongs to.
	 */
	private final int CHANGE_FOLLOW = 4097;
	private final int CHANGE_TYPE = 4098;
	private final int JIEZHIRIQI_TYPE = 4099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_fireinspection_record_filter);
		// Injection must follow setContentLayout so the annotated views can be found, and init
		// needs them already bound.
		injectView();
		init();
		setListener();
	}


	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {
		setTitle("筛选");
		// The extra is null when no filter was passed in, so an empty dto is used and every field
		// starts blank.
		visitRecordFilterDto = (VisitRecordFilterDto)getIntent().getSerializableExtra("SelfFilterDto");
		
		if(visitRecordFilterDto == null){
			visitRecordFilterDto = new VisitRecordFilterDto();
		}
		
		initData(visitRecordFilterDto);
	}

	@Override
	public void setListener() {
		tv_content_follow.setOnClickListener(this);
		tv_jiezhiriqi.setOnClickListener(this);
		tv_type_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Both date fields start the same CalendarActivity with TYPE -1; only the request code
		// decides which text view gets the date.
		case R.id.tv_content_follow:
			Intent intents = new Intent(mContext,CalendarActivity.class);
			intents.putExtra("TYPE", -1);
			startActivityForResult(intents, CHANGE_FOLLOW);
			break;
		case R.id.tv_jiezhiriqi:
			Intent intent = new Intent(mContext,CalendarActivity.class);
			intent.putExtra("TYPE", -1);
			startActivityForResult(intent, JIEZHIRIQI_TYPE);
			break;
		case R.id.tv_type_content:
			Intent jiegouIntent = new Intent(mContext, SelectedListActivity.class);
			// Offers two fixed options with ids "0" and "1"; the cast lets the ArrayList go
			// through the Serializable overload of putExtra.
			List<CustomerLevelListDto.CustomerLevelDto> timsList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
			CustomerLevelListDto.CustomerLevelDto svlLevelDto = new CustomerLevelListDto.CustomerLevelDto();
			svlLevelDto.id = "0";
			svlLevelDto.name = "初查";
			timsList.add(svlLevelDto);
			CustomerLevelListDto.CustomerLevelDto svlLevelDto1 = new CustomerLevelListDto.CustomerLevelDto ();
			svlLevelDto1.id = "1";
			svlLevelDto1.name = "复查";
			timsList.add(svlLevelDto1);
			jiegouIntent.putExtra("title", "检查形式");
			jiegouIntent.putExtra("customerLevelList", (Serializable) timsList);
			startActivityForResult(jiegouIntent, CHANGE_TYPE);
			break;
		case R.id.btn_reset:
			reset();
			break;
		case R.id.btn_sure:
			Intent intentn = new Intent();
			// setData builds a fresh dto instead of editing the one received, so the caller's
			// object is not reused.
			intentn.putExtra("SelfFilterDto", setData());
			setResult(RESULT_OK, intentn);
			finish();
			break;
		}
	}
	
	
	
	/**
	 * 设置成空的并回显到界面上
	 */
	private void reset() {
		// Replacing the field, not just the view, means a later confirm returns blank values.
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}
	
	/**
	 * The parameter shadows the field, and the view text comes straight from the dto's getters.
	 */
	private void initData(VisitRecordFilterDto visitRecordFilterDto) {
		taskType.id = visitRecordFilterDto.getTypeId();
		taskType.name = visitRecordFilterDto.getTypeName();
		tv_type_content.setText(taskType.name);
		tv_content_follow.setText(visitRecordFilterDto.getCreateDate());
		tv_jiezhiriqi.setText(visitRecordFilterDto.getEndDate());
	}
	
	/**
	 * 获取返回的数据
	 * 
	 * @return
	 */
	private VisitRecordFilterDto setData() {
		VisitRecordFilterDto  vrfDto = new VisitRecordFilterDto();
		vrfDto.setTypeId(taskType.id);
		vrfDto.setTypeName(taskType.name);
		// Dates are read back from the text views, so whatever string is shown, including an empty
		// one, is returned.
		vrfDto.setCreateDate(tv_content_follow.getText().toString());
		vrfDto.setEndDate(tv_jiezhiriqi.getText().toString());
		return vrfDto;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CHANGE_FOLLOW:
				// The date changes only when data is present and the result is RESULT_OK; a cancel
				// keeps the old date.
				if (data != null && resultCode == RESULT_OK) {
					String visitDate = data.getStringExtra("DATE");
					tv_content_follow.setText(visitDate);
				}
				break;
			case CHANGE_TYPE:
				// Unlike the date branches, this one does not check resultCode; any returned data
				// replaces taskType, and the label updates only when the picked name is non-null.
				if(data!=null){
					taskType = (CustomerLevelListDto.CustomerLevelDto)data.getSerializableExtra("customerLevel");
					 if(taskType.name!=null){
						 tv_type_content.setText(taskType.name);
					 }
				}
				break;
			case JIEZHIRIQI_TYPE:
				if (data != null && resultCode == RESULT_OK) {
					String visitDate = data.getStringExtra("DATE");
					tv_jiezhiriqi.setText(visitDate);
				}
				break;
			default:
				break;
		}
	}

}
