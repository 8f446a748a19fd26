/*
 * Shows a per-group task statistics table that scrolls horizontally under a fixed header and
 * footer, built from the group list passed in the launching intent. onCreate runs injectView, init
 * and setListener in that order. injectView inflates the layout and binds the annotated fields.
 * init splits the list into table rows plus one totals row, gives the rows to
 * FireCountDetailAdapter together with the header and footer scroll views, and writes the totals
 * into the footer. An absent or empty list closes the screen at once.
 */
package cn.mellerex.waiqin.android.modulartaskcount.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.doubleheadlist.CustomHScrollView;
import cn.mellerex.common.library.widget.doubleheadlist.DoubleHeadListActivity;
import cn.mellerex.waiqin.android.modulartaskcount.adapter.FireCountDetailAdapter;
import cn.mellerex.waiqin.android.modulartaskcount.dto.TmlGroupTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CountDetailActivity extends DoubleHeadListActivity {
	  @ViewInject(R.id.head_layout)
      private RelativeLayout head_layout;
	  @ViewInject(R.id.foot_layout)
      private RelativeLayout foot_layout;
	  @ViewInject(R.id.list_view)
      private ListView list_view;
	  /**上下文*/
	  private Context mContext;
	  
	  private FireCountDetailAdapter adapter;
	  
	
	
	/**
	 * These overrides hand the header, footer and list to DoubleHeadListActivity. Both header and
	 * footer contain a view with id h_scrollView, so each lookup is made inside its own layout.
	 * init also casts these views to CustomHScrollView for the adapter, so the layout must declare
	 * them with that type.
	 */
	@Override
	public HorizontalScrollView getHeadSrcrollView() {
		 return (HorizontalScrollView)head_layout.findViewById(R.id.h_scrollView);
	}

	@Override
	public View getHeadView() {
		return head_layout;
	}

	@Override
	public HorizontalScrollView getFootSrcrollView() {
		 return (HorizontalScrollView)foot_layout.findViewById(R.id.h_scrollView);	
	}

	@Override
	public View getFootView() {
		return foot_layout;
	}

	@Override
	public ListView getContentListview() {
		return list_view;
	}

	@Override
	public void injectView() {
		setContentLayout(R.layout.firecountdetailactivity_layout);
		// Binding runs against the inflated content view, so the @ViewInject fields are null until
		// this line; init reads them and must come after it.
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void init() {
		setTitle("任务统计");
		mContext=this;
		// The key matches the extra that FireCountActivity puts when it opens this screen.
		List<TmlGroupTask> tmlGroupTaskList=(List<TmlGroupTask>)this.getIntent().getSerializableExtra("TmlGroupTaskList");
		// remove() takes the last entry out of the passed list itself, so the adapter gets only
		// the group rows: a list of 4 leaves 3 rows and 1 totals entry. A list of one yields an
		// empty table with only the footer filled.
		if(tmlGroupTaskList!=null && tmlGroupTaskList.size()>0){
			//1.取出最后一条作为底部合计数据
			TmlGroupTask tmlGroupTask=tmlGroupTaskList.remove(tmlGroupTaskList.size()-1);
			//2.设置列表数据
			adapter=new FireCountDetailAdapter(mContext,tmlGroupTaskList,(CustomHScrollView)getHeadSrcrollView(),(CustomHScrollView)getFootSrcrollView());
			list_view.setAdapter(adapter);
			//3.设置底部计算数据
			if(StringUtils.isNotEmpty(tmlGroupTask.getTaskCompleteRate()) && !tmlGroupTask.getTaskCompleteRate().equals("0%")) 
				((TextView)foot_layout.findViewById(R.id.tv_foot2)).setText(tmlGroupTask.getTaskCompleteRate());
			else
				 ((TextView)foot_layout.findViewById(R.id.tv_foot2)).setText("——");
				
			// Each footer cell, here and above, shows the value when it is non-empty and not zero,
			// and a dash otherwise. Rates are compared against "0%" and counts against "0", so a
			// rate such as "0.0%" is still shown as it is.
			if(StringUtils.isNotEmpty(tmlGroupTask.getTaskQualifiedRate()) && !tmlGroupTask.getTaskQualifiedRate().equals("0%")) 
				((TextView)foot_layout.findViewById(R.id.tv_foot3)).setText(tmlGroupTask.getTaskQualifiedRate());
			else
				 ((TextView)foot_layout.findViewById(R.id.tv_foot3)).setText("——");
			if(StringUtils.isNotEmpty(tmlGroupTask.getTaskCount()) && !tmlGroupTask.getTaskCount().equals("0")) 
			    ((TextView)foot_layout.findViewById(R.id.tv_foot4)).setText(tmlGroupTask.getTaskCount());
			else
				((TextView)foot_layout.findViewById(R.id.tv_foot4)).setText("——");
			if(StringUtils.isNotEmpty(tmlGroupTask.getQualifiedCount()) && !tmlGroupTask.getQualifiedCount().equals("0")) 
			    ((TextView)foot_layout.findViewById(R.id.tv_foot5)).setText(tmlGroupTask.getQualifiedCount());
			else
				((TextView)foot_layout.findViewById(R.id.tv_foot5)).setText("——");
			if(StringUtils.isNotEmpty(tmlGroupTask.getUnqualifiedCount()) && !tmlGroupTask.getUnqualifiedCount().equals("0")) 
			    ((TextView)foot_layout.findViewById(R.id.tv_foot6)).setText(tmlGroupTask.getUnqualifiedCount());
			else
				((TextView)foot_layout.findViewById(R.id.tv_foot6)).setText("——");
			if(StringUtils.isNotEmpty(tmlGroupTask.getNotCheckedCount()) && !tmlGroupTask.getNotCheckedCount().equals("0")) 
				((TextView)foot_layout.findViewById(R.id.tv_foot7)).setText(tmlGroupTask.getNotCheckedCount());
			else
				((TextView)foot_layout.findViewById(R.id.tv_foot7)).setText("——");
			if(StringUtils.isNotEmpty(tmlGroupTask.getPendingAuditCount()) && !tmlGroupTask.getPendingAuditCount().equals("0")) 
				((TextView)foot_layout.findViewById(R.id.tv_foot8)).setText(tmlGroupTask.getPendingAuditCount());
			else
				((TextView)foot_layout.findViewById(R.id.tv_foot8)).setText("——");
		}else{  finish();}
		
	}
	@Override
	public void setListener() {
		super.setListener();
	}
	 /**
	  * The three setup steps run in this order on every creation; init may call finish(), and
	  * setListener still runs after it.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        injectView();
	        init();
	        setListener();
	 }

}
