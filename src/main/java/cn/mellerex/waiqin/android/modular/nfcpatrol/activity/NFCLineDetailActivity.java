/*
 * Shows the patrol points of one visiting line in a pull-to-refresh list, under a header that
 * holds the line's name and status. Each load (initial, refresh or load-more) runs getData on a
 * worker thread. The worker fills visitPlanLists and posts a Message whose arg1 names the kind of
 * load and whose what names the outcome. The handler then copies the points into visitPlanListAll,
 * which backs the adapter. The sign field is 1 while a load is in flight, and during that time the
 * list listeners and item clicks only show a wait toast. A broadcast whose action is this class's
 * name reloads the list and makes finish report MY_RESULT_OK.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modular.nfcpatrol.adapter.NFCvisitingLineDetailAdapter;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.INFCPatrolBiz;
import cn.mellerex.waiqin.android.modular.nfcpatrol.biz.impl.NFCPatrolBizImpl;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDetailDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDetailListDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路详情页
 */
public class NFCLineDetailActivity extends XListViewActivity
{
	/**
	 * Set in init; switchStatus and the toasts read it, so init must run before either is used.
	 */
	private Context mContext;

	private String visitRoutUserId;
	private String lineName;
	private String lineStatus;

	/**
	 * Filled by the worker thread on each load; only the handler copies it into visitPlanListAll.
	 */
	private List<VisitingLineDetailDto> visitPlanLists = new ArrayList<VisitingLineDetailDto>();
	/**
	 * The list given to the adapter; the handler clears and refills it in place so the adapter
	 * keeps the same reference.
	 */
	private List<VisitingLineDetailDto> visitPlanListAll = new ArrayList<VisitingLineDetailDto>();
	private NFCvisitingLineDetailAdapter adapter;

	private INFCPatrolBiz infcPatrolBiz;

	private int currentPage = 1;
	public static final int MY_RESULT_OK = 1;

	private View headView;
	private TextView tv_lineName,tv_lineStatus;
	private int currentPosition = 0;

	/**
	 * Upper page bound checked by threadLoadMore against currentPage.
	 */
	private int totalPn = 1;

	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * 1 from the moment threadInitData, threadRefresh or threadLoadMore starts a load until
	 * handleMessage receives its reply, 0 otherwise.
	 */
	private int sign = 0;

	private String action_type;
	/**
	 * Set when the broadcast reloads the list, so that finish reports MY_RESULT_OK to the caller.
	 */
	private boolean hadchange = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// 初始化变量
		injectView();
		// The handler must exist before init, because init calls threadInitData, whose worker
		// thread posts to it.
		initHandler();
		init();
		setListener();
	}

	@Override
	public void threadInitData()
	{
		sign = 1;
		currentPage = 1;
		setHintDisplay( 0 );
		getData( 10001 );
	}

	@Override
	public void threadRefresh()
	{
		sign = 1;
		currentPage = 1;
		getData( 10003 );
	}

	private void getData( final int msg_arg1 )
	{
		// The session id is copied into the shared URLs field before the worker thread makes its
		// request.
		URLs.jsessionId = LoginInfo.getSessionId( mContext );
		new Thread( new Runnable() {
			@Override
			public void run()
			{
				Message msg = new Message();
				// Tells the handler which load this is: 10001 initial, 10002 load-more, 10003
				// refresh.
				msg.arg1 = msg_arg1;

				try
				{
					visitPlanLists.clear();
					VisitingLineDetailListDto visitingLineDetailListDto = infcPatrolBiz.getDetailList( visitRoutUserId );

					// If the result is null, what stays 0, and the handler treats that like an
					// empty result.
					if ( visitingLineDetailListDto != null )
					{
						lineName = visitingLineDetailListDto.visitRoutName;
						lineStatus = visitingLineDetailListDto.visitRoutUserStatus;
						// what is 1000 when the line has points and 1001 when its point list is
						// null or empty.
						if ( visitingLineDetailListDto.patrolPointList != null && visitingLineDetailListDto.patrolPointList.size() != 0 )
						{
							visitPlanLists.addAll( visitingLineDetailListDto.patrolPointList );
							msg.what = 1000;
						}
						else
						{
							msg.what = 1001;
						}

					}
				}
				catch ( CommonException e )
				{
					// The exception's status becomes what, and the exception itself goes in obj
					// for dealCommonException in the handler.
					msg.what = e.getStatus();
					msg.obj = e;
				}
				catch ( Exception e )
				{
					// For other exceptions the message is still sent with what 0, so the busy flag
					// is cleared anyway.
					e.printStackTrace();
				}
				// Sent on every path, so sign always returns to 0.
				handler.sendMessage( msg );
			}
		} ).start();
	}

	@Override
	public void threadLoadMore()
	{
		sign = 1;
		currentPage++;
		// Example: from currentPage 1 this becomes 2, (2 - 1) == 1 and totalPn == 1, so loading
		// stops without a fetch and the flag is cleared.
		if ( (currentPage - 1) == 1 && totalPn == 1 )
		{
			xlistview.stopLoadMore();
			sign = 0;
		}
		else if ( currentPage <= totalPn )
		{
			getData( 10002 );
		}
		else
		{
			xlistview.stopLoadMore();
			sign = 0;
		}
	}

	@Override
	public void injectView()
	{

	}

	@Override
	public void setListener()
	{
		// 刷新数据
		xlistview.setXListViewListener( new XListView.IXListViewListener() {
			@Override
			public void onRefresh()
			{
				// Refreshes only when idle; otherwise the refresh header is closed straight away.
				if ( sign == 0 )
				{
					threadRefresh();
				}
				else
				{
					ToastUtils.showMsgShort( mContext, "正在加载数据，请稍候" );
					xlistview.stopRefresh( true );
				}
			}

			@Override
			public void onLoadMore()
			{
				if ( sign == 0 )
				{
					threadLoadMore();
				}
				else
				{
					ToastUtils.showMsgShort( mContext, "正在加载数据，请稍候" );
					xlistview.stopLoadMore();
				}
			}
		} );

		// 设置指定位置点击事件
		xlistview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				if ( position == 0 )
				{// 显示线路名称
				}
				else if ( position == 1 )
				{// 显示线路状态
				}
				else if ( "0".equals( lineStatus ) || "1".equals( lineStatus ) )
				{ // 线路状态可点击
					// Positions 0 and 1 are handled above, so position 2 maps to index 0.
					currentPosition = position - 2;

					if ( sign == 0 )
					{
						// Opens the guide screen without extras, and only when no load is running.
						Intent intent = new Intent( mContext, NFCGuideActivity.class );
						startActivity( intent );
					}
					else
					{
						ToastUtils.showMsgShort( mContext, "正在加载数据，请稍候" );
					}
				}
			}
		} );
	}

	@Override
	public void init()
	{
		mContext = this;

		// 用于标题显示
		action_type = LoginInfo.getCusAction( getApplicationContext() );
		// An empty configured action word falls back to the default used in the title.
		if ( StringUtils.isEmpty( action_type ) )
		{
			action_type = "拜访";
		}
		infcPatrolBiz = new NFCPatrolBizImpl();
		setTitle( action_type + "线路详情" );

		// 注册广播
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The action is this class's fully qualified name; NFCPatrolMainActivity registers for the
		// same action, so a single broadcast reaches both.
		intentFilter.addAction( NFCLineDetailActivity.class.getName() );
		registerReceiver( myBroadcastReceiver, intentFilter );

		visitRoutUserId = getIntent().getStringExtra( "visitRoutUserId" );
		lineName = getIntent().getStringExtra( "lineName" );
		// Name and status from the extras fill the header before any server data arrives.
		lineStatus = getIntent().getStringExtra( "lineStatus" );

		headView = getLayoutInflater().inflate( R.layout.visiting_lines_detail_headview, null );
		tv_lineName = (TextView) headView.findViewById( R.id.line_name );
		tv_lineStatus = (TextView) headView.findViewById( R.id.line_status );
		// The header is added here, before the handler sets the adapter.
		xlistview.addHeaderView( headView );
		tv_lineName.setText( lineName );
		switchStatus( lineStatus, tv_lineStatus );
		// Started only after the id and header are ready, since the worker reads visitRoutUserId.
		threadInitData();
	}

	/**
	 * @param status
	 *            status设置条目状态【0：未开始；1：进行中；2：已完成；3：已取消；其他：已超期】
	 * @param tv
	 *            tv：条目上显示的状态
	 */
	void switchStatus( String status, TextView tv )
	{
		// Codes 0, 1 and 2 share the gray-green colour; 3 and every other value, null included,
		// use orange, with null shown as overdue.
		if ( "0".equals( status ) )
		{
			tv.setText( "未开始" );
			tv.setTextColor( mContext.getResources().getColor( R.color.contact_user_bg_gray_green ) );
		}
		else if ( "1".equals( status ) )
		{
			tv.setText( "进行中" );
			tv.setTextColor( mContext.getResources().getColor( R.color.contact_user_bg_gray_green ) );
		}
		else if ( "2".equals( status ) )
		{
			tv.setText( "已完成" );
			tv.setTextColor( mContext.getResources().getColor( R.color.contact_user_bg_gray_green ) );
		}
		else if ( "3".equals( status ) )// 若状态为已取消，显示字体为“橘黄色”
		{
			tv.setText( "已取消" );
			tv.setTextColor( mContext.getResources().getColor( R.color.orange_sign ) );
		}
		else
		// 其他状态视为已超期，显示字体为“橘黄色”
		{
			tv.setText( "已超期" );
			tv.setTextColor( mContext.getResources().getColor( R.color.orange_sign ) );
		}
	}

	@Override
	protected void onDestroy()
	{
		if ( myBroadcastReceiver != null )
		{
			// Undoes the registration made in init.
			unregisterReceiver( myBroadcastReceiver );
		}
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		if ( hadchange )
		{
			setResult( MY_RESULT_OK );
		}
		super.finish();
	}

	/**
	 * 广播接收器
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Only the action registered in init is acted on.
			if ( intent.getAction().equals( NFCLineDetailActivity.class.getName() ) )
			{
				threadInitData();
				hadchange = true;
			}
		}
	}

	private void initHandler()
	{
		handler = new Handler() {
			@Override
			public void handleMessage( Message msg )
			{
				// Each reply clears the busy flag before anything else, whatever its outcome.
				sign = 0;
				switch ( msg.arg1 )
				{
				case 10001:
					setHintDisplay( 2 );

					if ( msg.what == 1000 )
					{
						Log.e( "NFCLineDetailActivity", "LIST_INIT" );

						if ( StringUtils.isNotEmpty( lineStatus ) )
						{
							switchStatus( lineStatus, tv_lineStatus );
						}

						visitPlanListAll.clear();
						visitPlanListAll.addAll( visitPlanLists );

						if ( adapter == null )
						{
							adapter = new NFCvisitingLineDetailAdapter( mContext, visitPlanListAll );
							xlistview.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						// Any result other than 1000 (empty, failed or null) empties the shown
						// list.
						visitPlanListAll.clear();

						if ( adapter == null )
						{
							adapter = new NFCvisitingLineDetailAdapter( mContext, visitPlanListAll );
							xlistview.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					break;

				case 10002:
					if ( msg.what == 1000 )
					{
						if ( StringUtils.isNotEmpty( lineStatus ) )
						{
							switchStatus( lineStatus, tv_lineStatus );
						}
						// Load-more appends to the shown list instead of replacing it.
						visitPlanListAll.addAll( visitPlanLists );

						if ( adapter == null )
						{
							adapter = new NFCvisitingLineDetailAdapter( mContext, visitPlanListAll );
							xlistview.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					// The load-more footer is closed for every outcome.
					xlistview.stopLoadMore();
					break;

				case 10003:
					setHintDisplay( 2 );

					if ( msg.what == 1000 )
					{
						if ( StringUtils.isNotEmpty( lineStatus ) )
						{
							switchStatus( lineStatus, tv_lineStatus );
						}

						visitPlanListAll.clear();
						visitPlanListAll.addAll( visitPlanLists );

						if ( adapter == null )
						{
							adapter = new NFCvisitingLineDetailAdapter( mContext, visitPlanListAll );
							xlistview.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh( true );
					}
					else
					{
						// A failed or empty refresh closes the header with false and clears the
						// list.
						xlistview.stopRefresh( false );
						visitPlanListAll.clear();

						if ( adapter == null )
						{
							adapter = new NFCvisitingLineDetailAdapter( mContext, visitPlanListAll );
							xlistview.setAdapter( adapter );
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
				}
				// Runs for every reply, after the list update, to handle a CommonException carried
				// in obj.
				CommonUtils.dealCommonException( NFCLineDetailActivity.this, msg, true );
				// Runs last, so on an empty list it replaces the setHintDisplay(2) call made
				// above.
				showNullTip();
			}
		};
	}

	/**
	 * 线路列表为空提示
	 */
	private void showNullTip()
	{
		// An empty list shows hint 1 and makes the tip tappable to restart the initial load; the
		// listener is set again on each call.
		if ( visitPlanListAll == null || visitPlanListAll.size() == 0 )
		{
			setHintDisplay( 1 );
			getTextClickTip().setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					threadInitData();
				}
			} );
		}
		else
		{
			setHintDisplay( 2 );
		}
	}
}
