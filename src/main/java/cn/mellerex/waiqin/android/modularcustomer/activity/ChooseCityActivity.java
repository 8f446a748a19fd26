/*
 * Region picker that loads the area list on a worker thread, shows it as a tree, and returns the
 * chosen region as a CityDto under "CITYDTO" with RESULT_OK. All UI changes go through one
 * Handler, which routes messages by arg1: the load result rebuilds the tree adapter, and a
 * CHOOSE_PROVINCE message carrying a Node records that region at the front of a recent list of up
 * to five and finishes. A pick made in RecentChooseRegionActivity is turned back into a Node and
 * sent through the same handler path. The "unlimited" row and its checkbox return a CityDto whose
 * id is "-1".
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.tree.Node;
import cn.mellerex.common.library.tree.TreeListViewAdapter;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.adapter.SimpleTreeAdapter;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerChannelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.FileBean;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends ImageTitleActivity {
	@ViewInject(R.id.id_tree)
	private ListView id_tree;
	@ViewInject(R.id.ry_nearCity)
	private RelativeLayout ry_nearCity;// 最近活动大区
	@ViewInject(R.id.ly_unlimited)
	private RelativeLayout ly_unlimited;// 不限

	@ViewInject(R.id.cb_unlimited_checked)
	private CheckBox cb_unlimited_checked;

	private Context mContext;

	private Handler handler;// 用于刷新UI

	/**
	 * Replaced by the worker thread with the fetched list; the handler reads it only after the
	 * load message arrives.
	 */
	private List<FileBean> provinceGroups = new ArrayList<FileBean>();

	private LoadingDialog loadingDialog;
	private TreeListViewAdapter mAdapter;
	private ICustomerBiz iCustomerBiz;

	/**
	 * arg1 tag for a chosen-region message whose obj is a Node.
	 */
	private final int CHOOSE_PROVINCE = 1;// 最近选择位置的handler返回码
	private final int CHOOSE_RECENT = 2;// 最近选择位置的requestcode

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_customer_choose_city);
		// Injection must come before init, which uses id_tree.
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
		setTitle(R.string.modular_customer_chooseCity);
		mContext = this;
		iCustomerBiz = new CustomerBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在加载...");
		try {
			mAdapter = new SimpleTreeAdapter<FileBean>(id_tree, mContext,
					provinceGroups, 10, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		id_tree.setAdapter(mAdapter);
		// initHandler runs before threadInitData, so handler exists by the time the worker thread
		// sends its result.
		initHandler();
		threadInitData();
	}

	@Override
	public void setListener() {
		// 最近活动大区 点击方法
		ry_nearCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String string = LoginInfo
						.getCustomerRecentChooseRegion(mContext);
				if (StringUtils.isNotEmpty(string)) {
					Intent intent = new Intent(mContext,
							RecentChooseRegionActivity.class);
					startActivityForResult(intent, CHOOSE_RECENT);
				} else {
					ToastUtils.showMsgShort(mContext, "暂无最近选择分组");
				}

			}
		});

		// 不限 点击方法
		ly_unlimited.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityDto cityDto = new CityDto();
				// Both the unlimited row and its checkbox return an id of "-1" with no name.
				cityDto.id = -1 + "";
				Intent intent = new Intent();
				intent.putExtra("CITYDTO", cityDto);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		cb_unlimited_checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityDto cityDto = new CityDto();
				cityDto.id = -1 + "";
				Intent intent = new Intent();
				intent.putExtra("CITYDTO", cityDto);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * 初始化节点数据
	 */
	public void threadInitData() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// arg1 10001 routes the message to the load branch; what 1000 marks success, and
				// on failure what holds the exception status and obj holds the exception for
				// dealCommonException.
				msg.arg1 = 10001;
				try {
					msg.what = 1000;
					CustomerChannelListDto customerChannelListDto;
					customerChannelListDto = iCustomerBiz
							.getAreaList(ChooseCityActivity.this);
					provinceGroups = customerChannelListDto.customerChannelList;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 主线程负责UI变化
	 */
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case CHOOSE_PROVINCE: {
					// 把选择的位置存到最近chooose文件
					Node pg = (Node) msg.obj;
					List<CityDto> nodeLists = new ArrayList<CityDto>();
					String string = LoginInfo
							.getCustomerRecentChooseRegion(mContext);
					if (StringUtils.isNotEmpty(string)) {
						Type type = new TypeToken<List<CityDto>>() {
						}.getType();
						nodeLists = JsonUtils.getListFromJson(string, type);
					}
					// The list is trimmed to four before the duplicate check. Example: recent
					// [A,B,C,D,E] and pick C: E is removed, then C is removed, then C is inserted
					// at the front, giving [C,A,B,D]. Picking a new F from [A,B,C,D,E] gives
					// [F,A,B,C,D].
					if (nodeLists.size() == 5) {
						nodeLists.remove(4);
					}

					int ix = -1;
					for (int i = 0; i < nodeLists.size(); i++) {
						// Ids are compared as strings because CityDto stores them as text.
						if ((pg.getId() + "").equals(nodeLists.get(i).id)) {
							ix = i;
							break;
						}
					}
					if (ix != -1) {
						nodeLists.remove(ix);
					}
					CityDto cityDto = new CityDto();
					cityDto.id = pg.getId() + "";
					cityDto.cityName = pg.getName();
					nodeLists.add(0, cityDto);
					String menuListJson = JsonUtils.getJsonFromList(nodeLists,
							CityDto.class, new TypeToken<List<CityDto>>() {
							}.getType());
					// The reordered list is saved as JSON under "recent_choose_region" before the
					// result is returned.
					LoginInfo.setValue(mContext, "recent_choose_region",
							menuListJson);

					Intent intent = new Intent();
					intent.putExtra("CITYDTO", cityDto);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
					break;
				// 初始化数据
				case 10001: {
					if (msg.what == 1000) {
						try {
							mAdapter = new SimpleTreeAdapter<FileBean>(id_tree,
									mContext, provinceGroups, 10, handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
						id_tree.setAdapter(mAdapter);
					} else {
						CommonUtils.dealCommonException(
								ChooseCityActivity.this, msg, true);
					}
				}
					break;
				default:
					CommonUtils.dealCommonException(ChooseCityActivity.this,
							msg, true);
					break;
				}
				// Runs after every message, including selections, so the loading dialog is closed
				// whichever branch handled the message.
				loadingDialog.dismiss();
			}

		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_RECENT && resultCode == Activity.RESULT_OK) {
			CityDto cdCityDto = (CityDto) data.getSerializableExtra("CITYDTO");
			// An empty or missing orgGroupId gives parent id 0; the region id itself is parsed
			// with parseInt, which throws on non-numeric text.
			int pid = 0;
			if (cdCityDto.orgGroupId != null
					&& !cdCityDto.orgGroupId.equals(""))
				pid = Integer.parseInt(cdCityDto.orgGroupId);
			Node n = new Node(Integer.parseInt(cdCityDto.id), pid,
					cdCityDto.cityName);
			Message msgMessage = new Message();
			msgMessage.arg1 = CHOOSE_PROVINCE;
			msgMessage.obj = n;
			// The recent pick goes through the same handler branch as a tree pick, so it is moved
			// to the front of the recent list before returning.
			handler.sendMessage(msgMessage);
		}
	}
}
