/*
 * Lists the report types passed in the "ReportTypeDtoList" extra, one inflated row each. Tapping a
 * row returns that ReportTypeDto under "ReportTypeDto" with result code 7 and closes the screen,
 * so the caller must check for code 7.
 */
package cn.mellerex.waiqin.android.dailyworkreport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReportTypeDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NewDailyWorkReportThemeActivity extends ImageTitleActivity {

	@ViewInject(R.id.parent_theme)
	private LinearLayout parent_theme;

	private List<ReportTypeDto> allThemes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentLayout(R.layout.common_themelayout);
		// setContentLayout must run first, because injection binds parent_theme from the content
		// view and init fills it.
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		setTitle("汇报主题");
		
		// Unchecked cast of the extra; when it is absent the value is null and no rows are built.
		allThemes = (List<ReportTypeDto>) getIntent().getSerializableExtra("ReportTypeDtoList");
			
		if(allThemes != null)
			themeParent(allThemes);
	}

	
	@Override
	public void setListener() {
		
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}
	
	
	/**
	 * 主题分类
	 * @param pfLists
	 */
	private void themeParent(List<ReportTypeDto> pfLists) {
		
		for (int i=0;i<pfLists.size(); i++) {
			// Final so each row's click handler captures its own DTO rather than the loop
			// variable.
			final ReportTypeDto ReportTypeDto1 = pfLists.get(i);
			View view = getLayoutInflater().inflate(R.layout.item_parent_theme, null);
			ImageView iv_opentheme = (ImageView) view.findViewById(R.id.iv_opentheme);
			TextView textStr = (TextView) view.findViewById(R.id.tv_theme);
			textStr.setText(ReportTypeDto1.getTitle());
			// The expand arrow is hidden on every row.
			iv_opentheme.setVisibility(View.INVISIBLE);

			parent_theme.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets every row's background colour before returning the result.
					for(int i=0;i<parent_theme.getChildCount();i++)
					{
						View vs = parent_theme.getChildAt(i);
						vs.setBackgroundColor(getResources().getColor(R.color.photo_theme));
					}
					// Only the extras matter in a result intent; the NewDailyActivity target does
					// not route the result.
					Intent intent = new Intent(NewDailyWorkReportThemeActivity.this, NewDailyActivity.class);
					intent.putExtra("ReportTypeDto", ReportTypeDto1);
					setResult(7, intent);
					finish();
				}
			});
		}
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

	
	
}
