/*
 * Shows the enterprise menu list, first from the menu JSON cached in LoginInfo and then from the
 * server on pull-to-refresh. onCreate runs init, which displays the cached list, before
 * setListener attaches the refresh handling. getMenu fetches over HTTP, and its callback always
 * ends by sending one message to handler. The handler filters the result, stores it, rebuilds the
 * adapter with checked ids from LoginInfo.getAdmin and broadcasts "updateMenu". menuLists and sign
 * are the state that the callback and the handler share.
 */
package cn.mellerex.waiqin.android.workbench.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.ServerResponse;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workbench.adapter.WorkbenchMenuAdapter;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkbenchMenuActivity extends XListViewActivity {
	private Logger logger = Logger.getLogger();
	private List<MenuItemDto> menuLists;
	private WorkbenchMenuAdapter workbenchMenuAdapter;
	private Activity mContext;
	private boolean isVisible = true;
	/**
	 * Load-in-progress flag: threadRefresh sets it to 1 and handleMessage puts it back to 0 after
	 * any result, so onRefresh only calls getMenu when no threadRefresh load is pending.
	 */
	private int sign = 0;
	private final int GET_MENU_RESULT = 1;

	// 我的推荐菜单上次checked状态
	private List<String> checkedHomeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		setTitle(R.string.workbench_enterprise_menu);
		mContext = this;
		URLs.jsessionId = LoginInfo.getSessionId(this);
		// The extra defaults to false, so a caller that omits it gets no back button; the same
		// flag is passed to every WorkbenchMenuAdapter built here.
		isVisible = getIntent().getBooleanExtra("isVisible", false);
		if (!isVisible) {
			// 隐藏左上角按钮
			hideImageBack();
		}

		// Only the cached-list adapter built in setData uses this intent value; each server result
		// replaces it with ids read from LoginInfo.getAdmin.
		checkedHomeList = (List<String>) getIntent().getSerializableExtra(
				"checkedList");
		this.setData();
		xlistview.setPullLoadEnable(false);
	}

	@Override
	public void setListener() {
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull while a threadRefresh load is pending does not start a second request; it
				// shows a toast and stops the refresh.
				if (sign == 0) {
					logger.debug("重新加载刷新列表 sign = " + sign);
					getMenu();
				} else {
					logger.debug("没有加载刷新列表 sign = " + sign);
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void threadInitData() {
	}

	@Override
	public void threadLoadMore() {
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		logger.debug("进入刷新列表 sign = " + sign);
		getMenu();

	}

	/**
	 * 获取企业菜单列表数据
	 */
	private void getMenu() {
		String url = String.format(Constant.MODULE_LIST_URL,
				LoginInfo.getSessionId(getApplicationContext()));
		DebugLog.d("企业菜单接口url=" + url);
		HttpClient httpClient = new HttpClient(mContext);
		httpClient.get(url, new HttpClient.HttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				DebugLog.d("企业菜单接口result=" + content);
				// arg1 identifies the request. handleMessage decides from menuLists, not from
				// msg.obj, so the texts put in obj below do not change what it does.
				Message msg = new Message();
				msg.arg1 = GET_MENU_RESULT;
				try {
					ServerResponse response = null;
					switch (httpResultCode) {
					case SUCESS:
						// 没有获取数据时的提示
						if (TextUtils.isEmpty(content)) {
							msg.what = 0;
							msg.obj = "服务器暂时无法访问，请稍候再重试！";
							// 解析后台返回的结果
						} else {
							response = JsonUtils.getObjectFromJson(content,
									ServerResponse.class);
							if (response == null) {
								msg.obj = content;
								// Returning here still runs the finally block, so the handler gets
								// its message and clears sign even when the body does not parse as
								// a ServerResponse.
								return;
							}

							// Only status 1000 with a non-empty result replaces menuLists.
							// Otherwise the previous list, cached or fetched earlier, stays in
							// place and the handler rebuilds the screen from it.
							if (response.status == 1000) {
								// 解析返回数据
								Type type = new TypeToken<List<MenuItemDto>>() {
								}.getType();
								if (StringUtils.isNotEmpty(response.result)) {
									menuLists = JsonUtils.getListFromJson(
											response.result, type);
								}
							} else {
								msg.obj = response.statusText;
							}
						}
						break;

					case FAILED:
						msg.obj = "企业菜单加载失败,请稍候再重试！";
						break;
					}
				} catch (Exception ex) {
					msg.obj = "企业菜单加载失败,请请稍候再重试！";
				} finally {
					// Sending from finally gives one message per HTTP result, including after an
					// exception, so sign does not stay at 1 once a response arrives.
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * can touch xlistview wherever the HTTP callback ran.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			sign = 0;
			switch (msg.arg1) {
			case GET_MENU_RESULT:
				// 处理企业菜单获取的结果
				if (menuLists == null) {
					xlistview.stopRefresh(true);
					break;
				}
				List<MenuItemDto> newMenuItemDtos = new ArrayList<MenuItemDto>();
				// menuLists is set here, either from the cache or from the server. If both are
				// missing, the refresh is stopped above and nothing is rebuilt.
				for (int i = 0; i < menuLists.size(); i++) {
					MenuItemDto menuItem = menuLists.get(i);
					List<MenuItemDto.SubModule> subModules = new ArrayList<MenuItemDto.SubModule>();
					// Sub-modules whose mobile type is "2" are dropped, and a menu left with none
					// is omitted from newMenuItemDtos. Example: children typed "1" and "2" keep
					// only the "1" entry, while a menu with only "2" children is left out.
					for (int j = 0; j < menuItem.getChildren().size(); j++) {
						MenuItemDto.SubModule subModule = menuItem.getChildren().get(j);
						if (!subModule.getMobileType().equals("2")) {
							subModules.add(subModule);
						}
					}
					if (subModules.size() != 0) {
						// setChildren changes the object inside menuLists too, so the adapter
						// built below shows the filtered children for every menu kept here.
						menuItem.setChildren(subModules);
						newMenuItemDtos.add(menuItem);
					}
				}

				String menuListJson = JsonUtils.getJsonFromList(newMenuItemDtos, MenuItemDto.class, new TypeToken<List<MenuItemDto>>() {
				}.getType());
				// 存储企业菜单数据
				LoginInfo.setValue(mContext, "menu", menuListJson);

				List<String> listStrings = new ArrayList<String>();
				// 第一次checked状态同服务端保持一致
				String menuJson = LoginInfo.getAdmin(mContext);
				// Each server load resets the checked ids to those in the getAdmin JSON; with no
				// stored JSON, the adapter gets an empty checked list.
				if (StringUtils.isNotEmpty(menuJson)) {
					Type type = new TypeToken<List<MobileMenu>>() {
					}.getType();
					List<MobileMenu> menulist = JsonUtils.getListFromJson(menuJson,type);
					for (int i = 0; i < menulist.size(); i++) {
						listStrings.add(menulist.get(i).id);
					}
				}
				checkedHomeList = listStrings;
				workbenchMenuAdapter = new WorkbenchMenuAdapter(mContext,menuLists, isVisible, checkedHomeList);
				xlistview.setAdapter(workbenchMenuAdapter);
				xlistview.stopRefresh(true);
				// 发送广播，通知刷新企业菜单
				Intent intents = new Intent();
				intents.setAction("updateMenu");
				// Broadcast only for GET_MENU_RESULT and only when menuLists is not null, after
				// the new menu JSON has been stored.
				sendBroadcast(intents);
				break;
			default:
				break;
			}
			// Runs for every message, including the null-list case that breaks out early.
			setHintDisplay(2);
		};
	};

	/**
	 * 设置数据
	 */
	private void setData() {
		// With no cached JSON, menuLists stays null and no adapter is set, so if the first fetch
		// also yields nothing, the handler only stops the refresh.
		String menuJson = LoginInfo.getMenu(mContext);
		if (StringUtils.isNotEmpty(menuJson)) {
			Type type = new TypeToken<List<MenuItemDto>>() {
			}.getType();
			menuLists = JsonUtils.getListFromJson(menuJson, type);
			workbenchMenuAdapter = new WorkbenchMenuAdapter(mContext, menuLists, isVisible, checkedHomeList);
			xlistview.setAdapter(workbenchMenuAdapter);
			setHintDisplay(2);
		}
	}

	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass()
				.getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
				.getName());
		super.onResume();
	}

}
