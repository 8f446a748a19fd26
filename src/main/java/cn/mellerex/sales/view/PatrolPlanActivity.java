/*
 * Creates a patrol visit plan from three inputs: a date button that defaults to today and opens a
 * date dialog, an outlet chosen in CopyOfChooseOutletsList, and a theme spinner. The outlet picker
 * is launched with request code 2, and its result fills both the shown shop name and shopId.
 * commit validates that a name is shown, maps the theme to a code, URL-encodes the values and
 * sends a GET request carrying the session id. On success the activity finishes with RESULT_OK.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description：制工计划
 */

public class PatrolPlanActivity extends Activity{
	
	private Button tv_patrolplandate;	//巡查计划日期
	private TextView check_network;		//巡查网点
	private Button btn_chooseoutlets;	//选择网点
	private Spinner patroltheme;		//巡查主题
	private Button check_commit_btn;	//提交按钮
	/**
	 * Set only in onActivityResult; commit reads it but validates the shown name rather than this
	 * field.
	 */
	private String shopId;				//巡查网点ID
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrolplan);
		init();
		onClick();
	}
	
	private void init()
	{
		tv_patrolplandate = (Button)findViewById(R.id.tv_patrolplandate);//巡查计划日期
		check_network = (TextView)findViewById(R.id.check_network);		 //巡查网点
		btn_chooseoutlets = (Button)findViewById(R.id.btn_chooseoutlets);//选择网点
		patroltheme = (Spinner)findViewById(R.id.patroltheme);			 //巡查主题
		check_commit_btn = (Button)findViewById(R.id.check_commit_btn);	 //提交按钮
		//巡查计划日期默认为当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// Today's date as four-digit year, month and day joined by hyphens; this same text is
		// later sent as the plan date.
		tv_patrolplandate.setText(sdf.format(new Date()));
		
	}
	
	private void onClick()
	{
		//选择巡查计划日期
		tv_patrolplandate.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DateUtils.createDateDialog(tv_patrolplandate,PatrolPlanActivity.this);
			}
		});
		
		//选择巡查网点
		check_network.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both the label and the button open the same picker with request code 2,
						// the code onActivityResult accepts.
						Intent intent=new Intent (PatrolPlanActivity.this,CopyOfChooseOutletsList.class);
						startActivityForResult(intent, 2);
					}
				});
		
		//选择网点
		btn_chooseoutlets.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
							Intent intent=new Intent (PatrolPlanActivity.this,CopyOfChooseOutletsList.class);
							startActivityForResult(intent, 2);
						}
		});
		
		//制工计划提交按钮
		check_commit_btn.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v){
	    		commit();
	    	}
	    });		
	}
	
	//新建巡查计划提交方法
	private void commit()
	{
		// Validation relies on the displayed outlet name being non-empty, which only a picker
		// result fills.
		String netWork = check_network.getText().toString();	//网点
		String plandate = tv_patrolplandate.getText().toString();//巡查计划日期
		
		//判断网点是否选择
		if(netWork.length()==0){
			ToastUtils.showMsgShort(PatrolPlanActivity.this, "请选择网点");
		}else{
			//设置巡查主题
			String infoType="";
			// "计划拜访" maps to "1" and "签到签退" to "2"; any other selection sends an empty type.
			if (patroltheme.getSelectedItem().equals("计划拜访"))
			{
				infoType = "1";
			}
			else if (patroltheme.getSelectedItem().equals("签到签退"))
			{
				infoType = "2";
			}
			//参数URL编码
			String shop_id="",plan_date="";
			try
			{
				// If encoding throws, the value stays the empty string it was initialised with.
				shop_id = URLEncoder.encode(shopId,"UTF-8");	//巡查网点URL编码
				plan_date = URLEncoder.encode(plandate,"UTF-8");//巡查计划日期URL编码
			}
			catch (Exception e)
			{
				
			}
			//提交是加载框
			ProgressDialogTools.create(PatrolPlanActivity.this,"正在提交巡查巡访计划信息。。。");
			// This dialog is closed only in the finally of the response runnable below.
			ProgressDialogTools.show();
			//新建巡查计划请求URL
			String url = String.format(Constant.NewVisitPlan_URL,
					LoginInfo.getSessionId(PatrolPlanActivity.this),shop_id,plan_date, infoType);
			//日志中不输出会话ID
			DebugLog.d("新建巡查巡访计划url=" + String.format(Constant.NewVisitPlan_URL, "***", shop_id, plan_date, infoType));
			// The URL is filled in the order session id, shop id, plan date, type, matching the
			// placeholders in Constant.NewVisitPlan_URL.
			HttpClient httpClient = new HttpClient(PatrolPlanActivity.this); 
			//发送请求
			httpClient.get(url, new HttpClient.HttpListener() {
				@Override
				public void onHttpResult(final HttpClient.HttpResultCode httpResultCode, final String content) {
					DebugLog.d("新建巡查巡访计划result=" + content);
	
					// The result is handled on the UI thread because it shows toasts, finishes the
					// activity and closes the dialog.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								switch (httpResultCode) {
								case SUCESS:
									ToastUtils.showMsgShort(PatrolPlanActivity.this, "巡查计划信息提交成功！");
									// Reports success to the activity that started this one before
									// closing.
									setResult(RESULT_OK);
									finish();
									break;
								case FAILED:
									ToastUtils.showMsgShort(PatrolPlanActivity.this, "巡查计划信息提交失败！");
									break;
								}
							} catch (Exception e) {
								ToastUtils.showMsgShort(PatrolPlanActivity.this, "巡查计划信息提交失败！");
							} finally {
								ProgressDialogTools.stop();
							}
						}
					});
				}
			});
			
		}
		
	}
	
	/**
	 * 新建巡查回调页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves the earlier outlet selection unchanged.
		if(requestCode ==2  && resultCode == RESULT_OK && data!=null)
		{
			//返回的网点名字
			check_network.setText(data.getStringExtra("shopName"));
			//返回的网点id
			shopId = data.getStringExtra("shopId");
		}
		
	}
	
	public void onPause() {
		// Reports the pause to analytics under the full class name, paired with the report in
		// onResume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}
	
}
