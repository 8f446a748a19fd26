/*
 * Runs one screen that adds, shows or edits a unit record. It covers text fields, three yes/no
 * radio groups, pickers for unit type, building structure and self-checkers, a location control
 * and three single-photo slots. The intent extra FLAG picks the mode: 1 starts an empty editable
 * form, and 0 with a UNITDTO extra shows that unit read-only until the title toggle unlocks it. On
 * submit, setCommit validates and newData snapshots the form into unitDto. addOrEditCus then hands
 * the form map and photo groups to an upload service, and its callback onReceiveResult goes
 * through the handler to saveData and setIntentResult, which returns the unit and finishes. flag,
 * cus, contactList and listphotoMap are shared by every step, and setListener must run after init
 * because it reads views and maps that init fills.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.FinishBitmapLoadingListener;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto.CustomerLevelDto;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.FireSelf;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 新增、查看或编辑单位
 * 
 */
public class AddUnitActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

	/**
	 * Set in init and used by listeners and worker threads for toasts, dialogs and intents; it
	 * stays null until init runs.
	 */
	private Context mContext;

	/** 定位控件 */
	@ViewInject(R.id.modular_customer_location_layout)
	private LocationControl location_layout;
	/**
	 * Shown only for new units, by isNewOne; it hides itself once tapped and the location control
	 * takes its place.
	 */
	@ViewInject(R.id.imagetop1)
	private ImageButton location_btn;

	/**
	 * Taken from the title bar in init; its selected state is the edit toggle: unselected means
	 * read-only, selected means editing.
	 */
	public ImageView rightImageView;

	@ViewInject(R.id.tv_photo_theme)
	private TextView tv_photo_theme;
	@ViewInject(R.id.tv_taster_new_cus)
	private TextView tv_taster_new_cus;
	/**
	 * Photo picker shared by all three photo slots; init limits it to one photo per capture, and
	 * its results come back through finishLoading.
	 */
	@ViewInject(R.id.pub_layout_new_cus)
	private PublishedLayout pub_layout;

	@ViewInject(R.id.et_danweimingcheng)
	private EditText et_danweimingcheng;
	@ViewInject(R.id.et_danweidizhi)
	private EditText et_danweidizhi;
	@ViewInject(R.id.et_danweilianxiren)
	private EditText et_danweilianxiren;
	@ViewInject(R.id.et_lianxidianhua)
	private EditText et_lianxidianhua;
	@ViewInject(R.id.et_beizhu)
	private EditText et_beizhu;
	@ViewInject(R.id.et_jianzhucengshu)
	private EditText et_jianzhucengshu;
	@ViewInject(R.id.et_jianzhumianji)
	private EditText et_jianzhumianji;
	@ViewInject(R.id.et_zhandimianji)
	private EditText et_zhandimianji;

	@ViewInject(R.id.tv_jianzhujiegou)
	private TextView tv_jianzhujiegou;
	/**
	 * Choosing the pass button shows the self-checker row; setCommit then requires at least one
	 * self-checker.
	 */
	@ViewInject(R.id.rbGroup_zijiandanwei)
	private RadioGroup rbGroup_zijiandanwei;
	@ViewInject(R.id.rbGroup_shifouqiyong)
	private RadioGroup rbGroup_shifouqiyong;
	@ViewInject(R.id.rbGroup_shifoutingye)
	private RadioGroup rbGroup_shifoutingye;
	@ViewInject(R.id.ry_zijiandanwei)
	private RelativeLayout ry_zijiandanwei;
	@ViewInject(R.id.ry_zijianyuan)
	private RelativeLayout ry_zijianyuan;
	@ViewInject(R.id.ly_jianzhujiegou)
	private RelativeLayout ly_jianzhujiegou;
	@ViewInject(R.id.ly_jianzhumianji)
	private RelativeLayout ly_jianzhumianji;
	@ViewInject(R.id.ly_zhandimianji)
	private RelativeLayout ly_zhandimianji;
	@ViewInject(R.id.ly_danweileixing)
	private RelativeLayout ly_danweileixing;
	@ViewInject(R.id.ly_danweidizhi)
	private LinearLayout ly_danweidizhi;
	@ViewInject(R.id.ly_lianxiren)
	private LinearLayout ly_lianxiren;
	@ViewInject(R.id.ly_lianxidianhua)
	private LinearLayout ly_lianxidianhua;
	@ViewInject(R.id.ly_erxiang)
	private LinearLayout ly_erxiang;
	@ViewInject(R.id.ly_jianzhucengshu)
	private LinearLayout ly_jianzhucengshu;

	@ViewInject(R.id.iv_menmian)
	private ImageView iv_menmian;
	@ViewInject(R.id.iv_menmian_del)
	private ImageView iv_menmian_del;
	@ViewInject(R.id.iv_zhizhao)
	private ImageView iv_zhizhao;
	@ViewInject(R.id.iv_zhizhao_del)
	private ImageView iv_zhizhao_del;
	@ViewInject(R.id.iv_chengnuoshu)
	private ImageView iv_chengnuoshu;
	@ViewInject(R.id.iv_chengnuoshu_del)
	private ImageView iv_chengnuoshu_del;
	@ViewInject(R.id.rl_menmian)
	private RelativeLayout rl_menmian;
	@ViewInject(R.id.rl_zhizhao)
	private RelativeLayout rl_zhizhao;
	@ViewInject(R.id.rl_chengnuoshu)
	private RelativeLayout rl_chengnuoshu;
	@ViewInject(R.id.tv_shifouqiyong)
	private TextView tv_shifouqiyong;
	@ViewInject(R.id.tv_shifoutingye)
	private TextView tv_shifoutingye;

	private FileItemList parameter = new FileItemList();
	/**
	 * Filled on a worker thread by getUnitTypeList; while it is null or empty, tapping the type
	 * label fetches it instead of opening the picker.
	 */
	private List<CustomerLevelDto> unitTypeList = new ArrayList<CustomerLevelDto>();
	/**
	 * Chosen self-checkers, filled from the contact picker result or rebuilt from cus in
	 * setIsNotEnable; newData turns them into FireSelf entries and uploadData joins their ids.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/**
	 * GET_LEVEL_SUC, UPLOAD, EDIT and DEL_PHOTO_CODE travel in Message.arg1 so the handler can
	 * route results; the request codes chain from 48: TASK_TYPE_CODE 49, JIANZHUJIEGOU_CODE 50,
	 * ZIJIANYUAN_CODE 51, DEL_PHOTO_CODE 52.
	 */
	public static final int GET_LEVEL_SUC = 48;
	private final int UPLOAD = 4;
	private final int EDIT = 6;
	private int TASK_TYPE_CODE = GET_LEVEL_SUC + 1;
	private int JIANZHUJIEGOU_CODE = TASK_TYPE_CODE + 1;
	private int ZIJIANYUAN_CODE = JIANZHUJIEGOU_CODE + 1;
	private int DEL_PHOTO_CODE = ZIJIANYUAN_CODE + 1;
	/**
	 * Set true when a type fetch or an upload starts and cleared by the handler; while true, a tap
	 * on the type label shows a wait toast instead of starting a second fetch.
	 */
	private boolean isLoading = false;
	private Handler handler;
	/**
	 * The unit being shown or edited; saveData replaces it with the submitted snapshot, and
	 * setIntentResult returns it to the caller.
	 */
	private UnitDto cus;
	private Button commitBtn;
	/**
	 * Set by the pickers, or preset from cus in setIsNotEnable so that an edit keeps the stored
	 * type and structure unless the user picks again.
	 */
	private CustomerLevelDto unitType; // tv_photo_theme
	private CustomerLevelDto jianzhujiegouType; // tv_jianzhujiegou
	/**
	 * 1 means new and 0 means view or edit; init switches 0 to 1 when no unit was passed, and
	 * uploadData and addOrEditCus pick keys and endpoints from it.
	 */
	private int flag = 0;
	/**
	 * True only while the form is editable; photo taps take a picture when this is true or when
	 * flag is 1.
	 */
	private boolean isPhoto = false;

	private FormResultReceiver mFormReceiver;
	// 照片croupUid=-2: 门面 ;
	// croupUid=-1: 执照;
	// croupUid=-3: 承诺书;
	private Map<String, List<ImageDataCard>> listphotoMap = new HashMap<String, List<ImageDataCard>>();
	/**
	 * photoViews and delViews share the keys of listphotoMap; addImageViewMaps fills them in init,
	 * and setListener attaches a click handler to every entry.
	 */
	private HashMap<String, ImageView> photoViews = new HashMap<String, ImageView>();
	private HashMap<String, ImageView> delViews = new HashMap<String, ImageView>();
	private String menmianS = "menmian";
	private String chengnuoshuS = "chengnuoshu";
	private String zhizhaoS = "zhizhao";
	private LoadingDialog loadingDialog;

	/**
	 * Rebuilt from the widgets by newData on every submit, so each upload reads the form as it
	 * stands at that moment.
	 */
	private UnitDto unitDto;
	private IUnitBiz iUnitBiz;
	private ICacheBiz iCacheBiz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// injectView must come before init, because init reads the injected views; setHandler must
		// come before any worker thread posts; setListener must come after init, because it needs
		// rightImageView, commitBtn and the filled view maps.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_unit_add);
		injectView();
		setHandler();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		// Binds every @ViewInject field to its view inside the content view that setContentLayout
		// installed.
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		rbGroup_zijiandanwei.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbPass_zijiandanwei) {
					ry_zijianyuan.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.rbRefuse_zijiandanwei) {
					ry_zijianyuan.setVisibility(View.GONE);
				}
			}
		});
		tv_taster_new_cus.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opens the contact picker by its action string and passes the current contactList
				// so it can show the earlier choice; the shared ContactConstant.contactMap is
				// cleared before launch, and the result comes back under ZIJIANYUAN_CODE.
				Intent intent = new Intent();
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("contactUserDtos", (Serializable) contactList); // 回显
				intent.putExtra("listType", 4);
				intent.putExtra("contact_authority_sign", 2);
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, ZIJIANYUAN_CODE);
			}
		});

		// Keeps at most two decimal places.
		et_zhandimianji.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: "12.345" has length 6 with the dot at index 2, so 6-1-2=3 is more than
				// 2 and the text is cut to "12.34" with the cursor at its end; setText fires this
				// watcher again, but the cut text passes the check, so there is no loop.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_zhandimianji.setText(s);
						et_zhandimianji.setSelection(s.length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Same two-decimal limit as the floor-area field above, applied to the building area.
		et_jianzhumianji.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						et_jianzhumianji.setText(s);
						et_jianzhumianji.setSelection(s.length());
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		tv_photo_theme.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty list starts a fetch instead of opening the picker; the handler does not
				// open it afterwards, so the user taps again once the list has loaded.
				if (unitTypeList == null || unitTypeList.size() == 0) {
					if (!isLoading)
						getUnitTypeList();
					else {
						ToastUtils.showMsgShort(mContext, "正在获取数据，请稍后");
					}
				} else {
					Intent intent = new Intent(mContext, SelectedListActivity.class);
					intent.putExtra("title", "单位类型");
					intent.putExtra("customerLevelList", (Serializable) unitTypeList);
					startActivityForResult(intent, TASK_TYPE_CODE);
				}
			}
		});

		tv_jianzhujiegou.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A fixed list of three options with ids "1", "2" and "9"; setIsNotEnable maps
				// these same ids back to the same labels, so the two places must change together.
				List<CustomerLevelDto> timsList = new ArrayList<CustomerLevelDto>();
				CustomerLevelDto svlLevelDto = new CustomerLevelDto();
				svlLevelDto.id = "1";
				svlLevelDto.name = "钢筋混凝土框架";
				timsList.add(svlLevelDto);

				CustomerLevelDto svlLevelDto1 = new CustomerLevelDto();
				svlLevelDto1.id = "2";
				svlLevelDto1.name = "砖木混合结构";
				timsList.add(svlLevelDto1);

				CustomerLevelDto svlLevelDto2 = new CustomerLevelDto();
				svlLevelDto2.id = "9";
				svlLevelDto2.name = "其他";
				timsList.add(svlLevelDto2);

				Intent intent = new Intent(mContext, SelectedListActivity.class);
				intent.putExtra("title", "建筑结构");
				intent.putExtra("customerLevelList", (Serializable) timsList);
				startActivityForResult(intent, JIANZHUJIEGOU_CODE);
			}
		});

		//定位
		location_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// When GPS is off the user is only prompted, and locating starts anyway; setCommit
				// later blocks submission while the address still shows the in-progress text.
				if (!NetworkUitls.isOpenGps(mContext))
				{
					NetworkUitls.buildAlertMessageNoGps(mContext);
				}
				location_layout.setVisibility(View.VISIBLE);
				location_layout.startLocation();
				location_btn.setVisibility(View.GONE);
			}
		});

		// The first tap selects the icon and unlocks the form; a tap while it is selected calls
		// setSave, which in mode 0 asks whether to discard the edit.
		rightImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (rightImageView.isSelected()) {
					setSave();
				} else {
					rightImageView.setSelected(true);
					setIsEnable();
				}
			}
		});

		commitBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the dialog text is set here; setCommit may still stop on validation before
				// the dialog is shown in addOredit.
				loadingDialog.setContent("正在提交...");
				setCommit();
			}
		});
		
		// The returned intent carries the picked paths under "BimpDrr" and the slot key under
		// "sign", the key given to startTakeThePhoto; only the first path is used, and it replaces
		// the slot's list.
		pub_layout.setFinishListener(new FinishBitmapLoadingListener() {
			public void finishLoading(Intent filePathList) {
				List<String> bitmapList = (List<String>) filePathList.getSerializableExtra("BimpDrr");
				String signId = filePathList.getStringExtra("sign");
				// Requires a known slot key and at least one path; anything else leaves the slot
				// unchanged.
				if (signId != null && delViews.containsKey(signId) && bitmapList.size() > 0) {
					List<ImageDataCard> idcList = new ArrayList<ImageDataCard>();
					ImageDataCard idc = new ImageDataCard();
					idc.fileName = "file:///" + bitmapList.get(0);
					idcList.add(idc);
					listphotoMap.put(signId, idcList);
					ImageView delImageView = delViews.get(signId);
					ImageView photoView = photoViews.get(signId);
					ImageLoader.getInstance().displayImage(idc.fileName, photoView,
							ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
					delImageView.setVisibility(View.VISIBLE);
					pub_layout.delDateWithoutRecover();
				}
			}
		});
		
		// Each slot gets its own listener that captures its key; taking focus first pulls focus
		// out of any edit text.
		Iterator<Entry<String, ImageView>> photoViewsIterator = photoViews.entrySet().iterator();
		while (photoViewsIterator.hasNext()) {
			Map.Entry<String, ImageView> entry = photoViewsIterator.next();
			final String key = entry.getKey();
			ImageView photoView = entry.getValue();
			photoView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					v.setFocusable(true);
					v.setFocusableInTouchMode(true);
					v.requestFocus();
					v.requestFocusFromTouch();
					// While not editing and not new, a tap opens the pager on the slot's list;
					// when editing, a slot without a visible delete icon starts the camera, and a
					// filled slot opens the pager.
					if (flag != 1 && isPhoto == false) { // 查看照片
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putExtra("imageDataCards", (Serializable) listphotoMap.get(key));
						intent.putExtra("imagePosition", 0);
						startActivity(intent);
					} else { // 编辑照片
						if (!delViews.get(key).isShown()) { // 拍照
							pub_layout.startTakeThePhoto(0, key);
						} else { // 查看照片
							Intent intent = new Intent(mContext, ImagePagerActivity.class);
							intent.putExtra("imageDataCards", (Serializable) listphotoMap.get(key));
							intent.putExtra("imagePosition", 0);
							startActivity(intent);
						}
					}

				}
			});

		}
		// Delete icons act only on a slot that holds a card. A card with a server id goes through
		// the confirmation dialog, which also calls the server. A local card is dropped at once,
		// and the slot goes back to the add-photo image.
		Iterator<Entry<String, ImageView>> delIter = delViews.entrySet().iterator();
		while (delIter.hasNext()) {
			Map.Entry<String, ImageView> entry = delIter.next();
			final String key = entry.getKey();
			ImageView delView = entry.getValue();
			delView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listphotoMap.containsKey(key) && listphotoMap.get(key).size() > 0) {
						if (StringUtils.isNotEmpty(listphotoMap.get(key).get(0).id)) { // 如果是服务器上的照片
							showdelPhoto("确定删除图片?", v, key);
						} else {
							v.setVisibility(View.GONE);
							listphotoMap.remove(key);
							photoViews.get(key).setImageResource(R.drawable.xiaofang_tianjiatupian);
						}
					}
				}
			});
		}
	}

	public void init() {
		setTitle(R.string.modular_unit_add);
		mContext = this;
		iUnitBiz = new UnitBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息...");
		// rightImageView and commitBtn must be set here before setListener attaches their click
		// handlers.
		rightImageView = getRightImageView();
		View bottomLayout = setBottomLayout(R.layout.common_commit_btn);
		commitBtn = (Button) bottomLayout.findViewById(R.id.btn_commit_fullscreen);
		// Registers the three slots under the same keys that listphotoMap, delPhoto and
		// mixPhotoGrounp test.
		addImageViewMaps(menmianS, iv_menmian, iv_menmian_del);
		addImageViewMaps(zhizhaoS, iv_zhizhao, iv_zhizhao_del);
		addImageViewMaps(chengnuoshuS, iv_chengnuoshu, iv_chengnuoshu_del);
		// One photo per capture, so every slot list holds a single card.
		pub_layout.setMAX_PHOTO(1);
		pub_layout.setAlwaysHide(true);
		pub_layout.setSign(2);
		pub_layout.setChoose_original("0");

		// The Handler is built on the UI thread, so the upload service's results reach
		// onReceiveResult on that thread.
		mFormReceiver = new FormResultReceiver(new Handler());
		mFormReceiver.setReceiver(this);
		iCacheBiz = new CacheBizImpl();

		// 区分添加，编辑，查看页面
		flag = getIntent().getIntExtra("FLAG", 0); //flag==1:新增，flag==0：查看或编辑
		cus = (UnitDto) getIntent().getSerializableExtra("UNITDTO");
		switch (flag) {
		case 0:
			if (cus != null) {
				showRightImageView();
				setRightImageViewSrc(R.drawable.button_edit_or_save);
				setTitle("单位详情");
				rightImageView.setSelected(false);
				commitBtn.setVisibility(View.GONE);
				break;
			}
			flag = 1;
		case 1:
			cus = new UnitDto();
			hideRightImageView();
			setTitle("添加单位");
			commitBtn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// isNewOne also sets the visibility of the location and commit buttons; a new unit opens
		// editable, and any other mode opens locked and filled from cus.
		if (isNewOne()) {
			setIsEnable();
		} else {
			setIsNotEnable();
		}

	}

	/**
	 * 获取单位类型
	 */
	private void getUnitTypeList() {
		// Runs the fetch off the UI thread; the finally block always posts a result, so the
		// handler always clears isLoading.
		new Thread(new Runnable() {
			public void run() {
				isLoading = true;
				Message msgMessage = handler.obtainMessage();
				// what stays at its default unless the list is non-empty or an exception sets a
				// status, so an empty or null list also reaches the handler as a failure and shows
				// the retry toast.
				msgMessage.arg1 = GET_LEVEL_SUC;
				try {
					CustomerLevelListDto customerLevelListDto = iUnitBiz.getUnitType();
					// The field is replaced even when the response list is null; the tap handler
					// checks for null before using it.
					unitTypeList = customerLevelListDto.positionTypeList;
					if (unitTypeList != null && unitTypeList.size() != 0) {
						msgMessage.what = 1000;
					}
				} catch (CommonException e) {
					msgMessage.what = e.getStatus();
					msgMessage.obj = e.message;
				} finally {
					handler.sendMessage(msgMessage);
					loadingDialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * 删除服务器上的照片
	 */
	private void delPhoto(final String sign, final String photoId) {
		new Thread(new Runnable() {
			public void run() {
				Message msgMessage = handler.obtainMessage();
				msgMessage.arg1 = DEL_PHOTO_CODE;
				try {
					// The slot key decides which photo-id argument carries photoId: the facade
					// photo goes in the second argument, the commitment photo in the third and the
					// licence photo in the fourth, with the others left empty.
					if (sign.equals(menmianS)) {
						iUnitBiz.delUnitPhoto(AddUnitActivity.this.cus.getId(), photoId, "", "");
					} else if (sign.equals(zhizhaoS)) {
						iUnitBiz.delUnitPhoto(AddUnitActivity.this.cus.getId(), "", "", photoId);
					} else if (sign.equals(chengnuoshuS)) {
						iUnitBiz.delUnitPhoto(AddUnitActivity.this.cus.getId(), "", photoId, "");
					}
					// Reached only if delUnitPhoto returned without throwing; a CommonException
					// puts its status and message in the message instead.
					msgMessage.what = 1000;
				} catch (CommonException e) {
					msgMessage.what = e.getStatus();
					msgMessage.obj = e.message;
				} finally {
					handler.sendMessage(msgMessage);
				}
			}
		}).start();
	}

	private void setHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// arg1 says which operation the message belongs to, and what carries the outcome:
				// 1000 is handled as success, and 8008 is the failure value that onReceiveResult
				// sets.
				switch (msg.arg1) {
				case GET_LEVEL_SUC:
					isLoading = false;
					if (msg.what != 1000) {
						ToastUtils.showMsgShort(mContext, "单位类型获取失败，请重试");
					}
					break;
				// A successful add copies the snapshot into cus through saveData, returns it to
				// the caller and finishes.
				case UPLOAD:
					isLoading = false;
					if (msg.what == 1000) {
						saveData();
						setIntentResult();
					} else if (msg.what == 8008) {
						// arg2 holds the status that onReceiveResult read from the service's
						// bundle; 99990202 gets its own toast, and any other status gets the retry
						// toast.
						if (msg.arg2 == 99990202) {
							ToastUtils.showMsgShort(mContext, "该单位名称已存在");
						} else {
							ToastUtils.showMsgShort(mContext, "上传失败，请重试");
						}
					}
					break;
				// A successful edit saves the same way; reback does nothing in mode 0, and
				// setIntentResult then finishes the screen.
				case EDIT:
					isLoading = false;
					if (msg.what == 1000) {
						saveData();
						Log.e("EDIT", "cus=" + cus.toString());
						reback();
						setIntentResult();
					} else if (msg.what == 8008) {
						if (msg.arg2 == 99990202) {
							ToastUtils.showMsgShort(mContext, "该单位名称已存在");
						} else {
							ToastUtils.showMsgShort(mContext, "上传失败，请重试");
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo request codes are checked first and handed to pub_layout, which reports back
		// through finishLoading; the request codes defined here must not equal these two.
		if (requestCode == pub_layout.TAKE_PICTURE || requestCode == pub_layout.TAKE_PHOTO) {
			pub_layout.handleActivityResultForList(this, requestCode, resultCode, data, false);
		} else if (requestCode == TASK_TYPE_CODE) {
			// data is null when the picker is cancelled, so the previous choice stays.
			if (data != null) {
				unitType = (CustomerLevelDto) data.getSerializableExtra("customerLevel");
				if (unitType.name != null) {
					tv_photo_theme.setText(unitType.name);
				}
			}
		} else if (requestCode == JIANZHUJIEGOU_CODE) {
			if (data != null) {
				jianzhujiegouType = (CustomerLevelDto) data.getSerializableExtra("customerLevel");
				if (jianzhujiegouType.name != null) {
					tv_jianzhujiegou.setText(jianzhujiegouType.name);
				}
			}
		} else if (requestCode == ZIJIANYUAN_CODE && resultCode == Activity.RESULT_OK) {// 自检员
			contactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
			String contacts = "";
			if (contactList != null && contactList.size() != 0) {
				ContactUserDto conUserDtos = new ContactUserDto();
				// A dto carrying only the logged-in user's id is matched through List.contains and
				// List.remove, which use ContactUserDto.equals, and one match is dropped with a
				// toast.
				conUserDtos.id = Integer.valueOf((LoginInfo.getUserId(mContext)));
				if (contactList.contains(conUserDtos)) {
					contactList.remove(conUserDtos);
					ToastUtils.showMsgShort(mContext, "自检员不能选择自己，请重新选择");
				}
				// Names are joined with commas, and the trailing comma is cut below: "A" and "B"
				// give "A,B," and then "A,B"; an empty list leaves the label blank.
				for (int i = 0; i < contactList.size(); i++) {
					ContactUserDto conUserDto = contactList.get(i);
					System.out.println("姓名：" + conUserDto.userRealName);
					contacts += conUserDto.userRealName + ",";
				}
			}
			if (contacts != null && !contacts.equals("")) {
				contacts = contacts.substring(0, contacts.length() - 1);
			}
			tv_taster_new_cus.setText(contacts);
		}
	}

	/**
	 * 设置确定按钮决定检测、保存的业务逻辑是否执行
	 */
	private void setCommit() {
		// The checks run in order: name, type label, self-checker when self-check is chosen,
		// location still resolving, and network. The first failure shows a toast and returns
		// without submitting.
		if (StringUtils.isEmpty(et_danweimingcheng.getText().toString())) {
			ToastUtils.toastStyle(mContext, "单位名称不能为空", 0, getTitleView().getHeight());
			return;
		}
		// The type check reads the label text rather than unitType, so a type preset from cus in
		// edit mode passes.
		if (StringUtils.isEmpty(tv_photo_theme.getText().toString())) {
			ToastUtils.toastStyle(mContext, "单位类型不能为空", 0, getTitleView().getHeight());
			return;
		}
		if (rbGroup_zijiandanwei.getCheckedRadioButtonId() == R.id.rbPass_zijiandanwei && StringUtils.isEmpty(tv_taster_new_cus.getText().toString())) {
			ToastUtils.toastStyle(mContext, "请选择自检员", 0, getTitleView().getHeight());
			return;
		}
		
		String addressString = location_layout.getAddress();
		// Locating still in progress blocks submission; the failure text does not, and newData
		// then leaves out the location fields.
		if ("定位中...".equals(addressString)){
			ToastUtils.toastStyle(mContext, "正在定位，请稍候提交", 1, getTitleView().getHeight());
			return;
		}
		if (!"定位失败".equals(addressString) && location_layout.getLatitude() == 0){
		}
		if (!NetworkUitls.isConnected(mContext)) {
			ToastUtils.toastStyle(mContext, "当前是无网络状态，请先连接网络", 0, getTitleView().getHeight());
			return;
		}
		addOredit();

	}

	private void addOredit() {
		// newData must run first, because the self-check comparison below and addOrEditCus both
		// read unitDto.
		newData(); // 将输入的数据存入临时的unitDto中
		if (flag == 0) {
			// In edit mode, a change of the self-check flag in either direction needs
			// confirmation; showSelfChecking starts the upload itself on yes, and without a change
			// the upload starts directly.
			if ("true".equals(cus.getSelfCheckingFlag()) && unitDto.getSelfCheckingFlag().equals("false")) {
				showSelfChecking("您修改了单位为非自检，系统将禁止该单位上报检查数据，是否继续？");
			} else if ("false".equals(cus.getSelfCheckingFlag()) && unitDto.getSelfCheckingFlag().equals("true")) {
				showSelfChecking("您修改了单位为自检，该单位将自检上报给您审核，是否继续？");
			} else {
				loadingDialog.setContent("正在上传数据...");
				loadingDialog.show();
				isLoading = true;
				addOrEditCus();
			}
		} else if (flag == 1) {
			loadingDialog.setContent("正在上传数据...");
			loadingDialog.show();
			isLoading = true;
			addOrEditCus();
		}
	}

	/**
	 * 将输入的数据存入临时的unitDto中,便于新增，编辑上传
	 */
	private void newData() {
		unitDto = new UnitDto();
		unitDto.setName(et_danweimingcheng.getText().toString().trim());
		unitDto.setAddress(et_danweidizhi.getText().toString());
		// Location fields and the label flag "1" are filled only when an address exists and is not
		// the failure text.
		if (StringUtils.isNotEmpty(location_layout.getAddress()) && !location_layout.getAddress().equals("定位失败")) {
			unitDto.setLocation(location_layout.getAddress());
			unitDto.setLongitude(location_layout.getLongitude()+"" );
			unitDto.setLatitude(location_layout.getLatitude()+"");
			unitDto.setIsLabel("1");
		}
		if (unitType != null && StringUtils.isNotEmpty(unitType.id)) {
			unitDto.setTypeId(unitType.id);
			unitDto.setTypeName(unitType.name);
		}
		if (jianzhujiegouType != null && StringUtils.isNotEmpty(jianzhujiegouType.id)) {
			unitDto.setConstruction(jianzhujiegouType.id);
		}
		unitDto.setDirector(et_danweilianxiren.getText().toString().trim());
		unitDto.setDirectorPhone(et_lianxidianhua.getText().toString().trim());
		unitDto.setBuildingFloor(et_jianzhucengshu.getText().toString().trim());
		// Self-check and enabled store "true" for their pass button; business is inverted, and the
		// pass button stores "false". setIsNotEnable applies the reverse mapping, so a
		// save-and-reload round trip keeps the choice.
		unitDto.setSelfCheckingFlag(rbGroup_zijiandanwei.getCheckedRadioButtonId() == R.id.rbPass_zijiandanwei ? "true" : "false");
		unitDto.setBusiness(rbGroup_shifoutingye.getCheckedRadioButtonId() == R.id.rbPass_shifoutingye ? "false" : "true");
		unitDto.setEnabled(rbGroup_shifouqiyong.getCheckedRadioButtonId() == R.id.rbPass_shifouqiyong ? "true" : "false");
		unitDto.setDescription(et_beizhu.getText().toString().trim());
		unitDto.setFloorArea(et_zhandimianji.getText().toString().trim());
		unitDto.setCoveredArea(et_jianzhumianji.getText().toString().trim());

		// Converts each chosen contact into a FireSelf with the id as a string, so the returned
		// cus holds the same self-checkers that were sent.
		List<FireSelf> fireSelfList = new ArrayList<FireSelf>();
		for (int i = 0; i < contactList.size(); i++) {
			ContactUserDto conUserDto = contactList.get(i);
			FireSelf fs = new FireSelf();
			fs.setFireSelfCheckingUserId(conUserDto.id + "");
			fs.setFireSelfCheckingName(conUserDto.userRealName);
			fireSelfList.add(fs);
		}
		unitDto.setFireSelfChecking(fireSelfList);
		// A slot is copied only when present; a cleared slot was removed from listphotoMap, so the
		// snapshot leaves that photo list unset.
		if (listphotoMap.containsKey(menmianS)) {
			unitDto.setFacadePhoto(listphotoMap.get(menmianS));
		}
		if (listphotoMap.containsKey(chengnuoshuS)) {
			unitDto.setCommitmentPhoto(listphotoMap.get(chengnuoshuS));
		}
		if (listphotoMap.containsKey(zhizhaoS)) {
			unitDto.setLicensePhoto(listphotoMap.get(zhizhaoS));
		}
	}

	/**
	 * Produces one upload group per non-empty slot, keyed "-2", "-1" and "-3" as the field comment
	 * above lists. Every card is included, including ones that carry a server id; uploadData's
	 * per-slot counts are what mark a slot as new.
	 */
	private HashMap<String, FileItemList> mixPhotoGrounp() {
		HashMap<String, FileItemList> fileItemListMap = new HashMap<String, FileItemList>();
		// 循环遍历照片map,将照片文件取出来，放在新建一个FileItemList类中
		Iterator<Entry<String, List<ImageDataCard>>> iterator = listphotoMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, List<ImageDataCard>> entry = iterator.next();
			String key = entry.getKey();
			if (menmianS.equals(key)) {
				key = "-2";
			} else if (zhizhaoS.equals(key)) {
				key = "-1";
			} else if (chengnuoshuS.equals(key)) {
				key = "-3";
			}

			List<ImageDataCard> imageDataCards = entry.getValue();
			if (imageDataCards != null && imageDataCards.size() > 0) {
				List<String> bimpDrrs = new ArrayList<String>();
				for (ImageDataCard imageDataCard : imageDataCards) {
					String bimpDrr = imageDataCard.fileName;
					// Strips the URI prefix back to a plain path; a name without it is passed on
					// as it is.
					if (bimpDrr.contains("file:///")) {
						bimpDrr = bimpDrr.replace("file:///", "");
					}
					bimpDrrs.add(bimpDrr);
				}
				FileItemList parameter = new FileItemList();
				Map<String, Object> dataMaps = new HashMap<String, Object>();
				dataMaps.put("remark", "消防E通上传图片");
				// Equals the number of paths in the slot, which is 1 here because each slot holds
				// one card.
				dataMaps.put("photoNum", bimpDrrs.size());
				dataMaps.put("picType", "jpg");
				dataMaps.put("photoTitleId", "2082");
				parameter.setFormdata(dataMaps);
				parameter.setFileLists(bimpDrrs);
				parameter.setResourcesId("80");
				parameter.setModular("消防检查");
				parameter.setCodeTable("1010300");
				fileItemListMap.put(key, parameter);
			}
		}
		return fileItemListMap;
	}

	/**
	 * 
	 * 格式化单位上传数据
	 * 
	 * @param cusDto
	 *            单位详细信息
	 * @return 上传的表单数据
	 */
	private Map<String, Object> uploadData(UnitDto cusDto) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (cusDto != null) {
			map.put("name", cusDto.getName());
			map.put("address", cusDto.getAddress());
			// The id is sent only in edit mode, so the edit endpoint knows which record to change.
			if (flag == 0 && StringUtils.isNotEmpty(cus.getId())) {
				map.put("id", cus.getId());
			}

			map.put("director", cusDto.getDirector());
			map.put("directorPhone", cusDto.getDirectorPhone());
			map.put("buildingFloor", cusDto.getBuildingFloor());
			map.put("construction", cusDto.getConstruction());
			map.put("floorArea", cusDto.getFloorArea());
			map.put("coveredArea", cusDto.getCoveredArea());
			map.put("enabled", cusDto.getEnabled());
			map.put("positionTypeId", cusDto.getTypeId());
			map.put("description", cusDto.getDescription());
			map.put("business", cusDto.getBusiness());
			map.put("selfCheckingFlag", cusDto.getSelfCheckingFlag());
			
			// Ids are joined as "12,34" after the trailing comma is cut; an empty list sends "".
			// Edit mode and add mode send the string under different keys.
			String sendeeerString = "";
			for (int i = 0; i < contactList.size(); i++) {
				ContactUserDto conUserDto = contactList.get(i);
				sendeeerString += conUserDto.id + ",";
			}
			if (sendeeerString != null && !sendeeerString.equals("")) {
				sendeeerString = sendeeerString.substring(0, sendeeerString.length() - 1);
			}
			if (flag == 0) {
				map.put("fireSelfChecking", sendeeerString);
			} else {
				map.put("fireSelfCheckingUserId", sendeeerString);
			}

			// Location is sent only when adding; an edit never sends it.
			if (flag == 1) {
				if (StringUtils.isNotEmpty(cusDto.getLocation())) {
					map.put("location", cusDto.getLocation());
				}
				if (StringUtils.isNotEmpty(cusDto.getLongitude())) {
					map.put("longitude", cusDto.getLongitude());
				}
				if (StringUtils.isNotEmpty(cusDto.getLatitude())) {
					map.put("latitude", cusDto.getLatitude());
				}
			}

			// "1" only when the slot's card has no id, which means a freshly taken photo; an edit
			// that keeps the server photo sends "0" for that slot.
			if (listphotoMap.containsKey(menmianS) && listphotoMap.get(menmianS).size() > 0
					&& StringUtils.isEmpty(listphotoMap.get(menmianS).get(0).id)) {
				map.put("facadePhotoNum", "1");
			} else {
				map.put("facadePhotoNum", "0");
			}

			if (listphotoMap.containsKey(chengnuoshuS) && listphotoMap.get(chengnuoshuS).size() > 0
					&& StringUtils.isEmpty(listphotoMap.get(chengnuoshuS).get(0).id)) {
				map.put("commitmentPhotoNum", "1");
			} else {
				map.put("commitmentPhotoNum", "0");
			}

			if (listphotoMap.containsKey(zhizhaoS) && listphotoMap.get(zhizhaoS).size() > 0
					&& StringUtils.isEmpty(listphotoMap.get(zhizhaoS).get(0).id)) {
				map.put("licensePhotoNum", "1");
			} else {
				map.put("licensePhotoNum", "0");
			}
		}
		return map;
	}

	/**
	 * 单位信息上传
	 */
	private void addOrEditCus() {
		// The mode picks the endpoint path; the form, the result receiver and the photo groups go
		// to the upload service in one intent.
		Map<String, Object> formMap = uploadData(unitDto);
		Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService2.class);
		FileItemList parameter = new FileItemList();
		parameter.setFormdata(formMap);
		parameter.setResourcesId("80");
		parameter.setModular("消防检查");
		if (flag == 1) {
			parameter.setCodeTable("priv/fireFighting/saveFireNew");
		} else if (flag == 0) {
			parameter.setCodeTable("priv/fireFighting/modifyFireNew");
		}
		sIntent.putExtra("parcel", parameter);
		sIntent.putExtra("receiver", mFormReceiver);
		sIntent.putExtra("flag", "1");
		sIntent.putExtra("photoGrounp", mixPhotoGrounp());
		startService(sIntent);
		// Stays disabled until onReceiveResult re-enables it on the failure and no-network codes;
		// on success the screen finishes.
		commitBtn.setEnabled(false);
	}

	private void reback() {
		if (flag == 0) {
			if (cus != null) {

			}
		} else {
			finish();
		}
	}

	/**
	 * Returns cus, which saveData has just replaced with the submitted snapshot, under the same
	 * UNITDTO key that init reads.
	 */
	private void setIntentResult() {
		Intent intent = new Intent();
		intent.putExtra("UNITDTO", cus);
		setResult(RESULT_OK, intent);
		ToastUtils.showMsgShort(mContext, "信息上传成功");
		finish();
	}

	/**
	 * Only mode 0 reacts; in any other mode a tap on a selected toggle does nothing.
	 */
	private void setSave() {
		switch (flag) {
		case 0:
			showFinishAlertDialog2("是否放弃本次编辑");
			break;

		default:
			break;
		}
	}

	public void showFinishAlertDialog2(String dialogMsg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(dialogMsg);
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Discarding deselects the toggle, and setIsNotEnable refills every widget and picker
		// choice from cus, so unsaved edits are lost; the other button only closes the dialog.
		builder.setNegativeButton("放弃", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				rightImageView.setSelected(false);
				reback();
				setIsNotEnable();
			}
		});
		builder.create().show();
	}

	private void showSelfChecking(String dialogMsg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(dialogMsg);
		builder.setPositiveButton("否", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				;
			}
		});
		// Yes goes the same way as the no-change branch in addOredit: loading dialog, isLoading
		// set, then upload.
		builder.setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadingDialog.setContent("正在上传数据...");
				loadingDialog.show();
				isLoading = true;
				addOrEditCus();
			}
		});
		builder.create().show();
	}

	private void showdelPhoto(String dialogMsg, final View view, final String key) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(dialogMsg);
		builder.setPositiveButton("否", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// The server delete runs on a worker thread, and the cached form entry for that
				// photo id is removed, with any CommonException ignored. The slot is cleared right
				// away without waiting for the server's answer.
				if (StringUtils.isNotEmpty(listphotoMap.get(key).get(0).id)) {
					delPhoto(key, listphotoMap.get(key).get(0).id);
					try {
						iCacheBiz.deleteFormCache(listphotoMap.get(key).get(0).id, mContext);
					} catch (CommonException e) {}
				}
				photoViews.get(key).setImageResource(R.drawable.xiaofang_tianjiatupian);
				view.setVisibility(View.GONE);
				listphotoMap.remove(key);
			}
		});
		builder.create().show();
	}

	/**
	 * Unlocks every field and shows every row, including rows that setIsNotEnable hid for empty
	 * values. Radio groups replace the read-only yes/no labels, and delete icons appear only on
	 * slots where cus has a photo.
	 */
	private void setIsEnable() {
		setDialog(true);
		isPhoto = true;
		et_danweimingcheng.setEnabled(true);
		et_danweimingcheng.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		et_danweidizhi.setEnabled(true);
		ly_danweidizhi.setVisibility(View.VISIBLE);
		et_danweidizhi.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		ly_lianxiren.setVisibility(View.VISIBLE);
		ly_lianxidianhua.setVisibility(View.VISIBLE);
		et_beizhu.setEnabled(true);
		ly_erxiang.setVisibility(View.VISIBLE);
		et_beizhu.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		et_jianzhucengshu.setEnabled(true);
		ly_jianzhucengshu.setVisibility(View.VISIBLE);
		et_jianzhucengshu.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		et_jianzhumianji.setEnabled(true);
		ly_jianzhumianji.setVisibility(View.VISIBLE);
		et_jianzhumianji.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		et_zhandimianji.setEnabled(true);
		ly_zhandimianji.setVisibility(View.VISIBLE);
		et_zhandimianji.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		tv_jianzhujiegou.setEnabled(true);
		tv_jianzhujiegou.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		ly_jianzhujiegou.setVisibility(View.VISIBLE);
		tv_photo_theme.setEnabled(true);
		tv_photo_theme.setTextColor(getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
		ly_danweileixing.setVisibility(View.VISIBLE);
		ry_zijiandanwei.setVisibility(View.VISIBLE);
		// The self-checker row follows the current radio choice, as the radio listener does.
		if (rbGroup_zijiandanwei.getCheckedRadioButtonId() == R.id.rbPass_zijiandanwei) {
			ry_zijianyuan.setVisibility(View.VISIBLE);
		}
		tv_shifouqiyong.setVisibility(View.GONE);
		rbGroup_shifouqiyong.setVisibility(View.VISIBLE);
		tv_shifoutingye.setVisibility(View.GONE);
		rbGroup_shifoutingye.setVisibility(View.VISIBLE);
		rl_menmian.setVisibility(View.VISIBLE);
		rl_zhizhao.setVisibility(View.VISIBLE);
		rl_chengnuoshu.setVisibility(View.VISIBLE);
		if(cus.getFacadePhoto() != null && cus.getFacadePhoto().size() >0){
			iv_menmian_del.setVisibility(View.VISIBLE);
		}
		if(cus.getLicensePhoto() != null && cus.getLicensePhoto().size() > 0){
			iv_zhizhao_del.setVisibility(View.VISIBLE);
		}
		if(cus.getCommitmentPhoto() != null && cus.getCommitmentPhoto().size() > 0 ){
			iv_chengnuoshu_del.setVisibility(View.VISIBLE);
		}
		commitBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Locks the form and fills it from cus, hiding rows whose value is empty; it runs on opening a
	 * stored unit and after a discard.
	 */
	public void setIsNotEnable() {
		setDialog(false);
		isPhoto = false;
		commitBtn.setVisibility(View.GONE);
		et_danweimingcheng.setEnabled(false);
		et_danweimingcheng.setText(cus.getName());

		et_danweidizhi.setEnabled(false);
		if (StringUtils.isNotEmpty(cus.getAddress())) {
			ly_danweidizhi.setVisibility(View.VISIBLE);
			et_danweidizhi.setText(cus.getAddress());
			et_danweidizhi.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_danweidizhi.setVisibility(View.GONE);
		}

		ly_lianxiren.setVisibility(View.GONE);
		et_danweilianxiren.setText(cus.getDirector());

		ly_lianxidianhua.setVisibility(View.GONE);
		et_lianxidianhua.setText(cus.getDirectorPhone());

		et_beizhu.setEnabled(false);
		if (StringUtils.isNotEmpty(cus.getDescription())) {
			ly_erxiang.setVisibility(View.VISIBLE);
			et_beizhu.setText(cus.getDescription());
			et_beizhu.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_erxiang.setVisibility(View.GONE);
		}

		et_jianzhucengshu.setEnabled(false);
		if (StringUtils.isNotEmpty(cus.getBuildingFloor())) {
			ly_jianzhucengshu.setVisibility(View.VISIBLE);
			et_jianzhucengshu.setText(cus.getBuildingFloor());
			et_jianzhucengshu.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_jianzhucengshu.setVisibility(View.GONE);
		}

		et_jianzhumianji.setEnabled(false);
		if (StringUtils.isNotEmpty(cus.getCoveredArea())) {
			ly_jianzhumianji.setVisibility(View.VISIBLE);
			et_jianzhumianji.setText(cus.getCoveredArea());
			et_jianzhumianji.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_jianzhumianji.setVisibility(View.GONE);
		}

		et_zhandimianji.setEnabled(false);
		if (StringUtils.isNotEmpty(cus.getFloorArea())) {
			ly_zhandimianji.setVisibility(View.VISIBLE);
			et_zhandimianji.setText(cus.getFloorArea());
			et_zhandimianji.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_zhandimianji.setVisibility(View.GONE);
		}

		ry_zijiandanwei.setVisibility(View.GONE);
		ry_zijianyuan.setVisibility(View.GONE);
		// The check is done while the row is hidden, so setIsEnable can show the saved choice when
		// editing starts.
		rbGroup_zijiandanwei.check("true".equals(cus.getSelfCheckingFlag()) ? R.id.rbPass_zijiandanwei : R.id.rbRefuse_zijiandanwei);

		// Assumes the unit carries non-null enabled and business values, because equals is called
		// on them directly.
		rbGroup_shifouqiyong.check(cus.getEnabled().equals("true") ? R.id.rbPass_shifouqiyong : R.id.rbRefuse_shifouqiyong);
		tv_shifouqiyong.setVisibility(View.VISIBLE);
		tv_shifouqiyong.setText(cus.getEnabled().equals("true") ? "是" : "否");
		rbGroup_shifouqiyong.setVisibility(View.GONE);

		// The reverse of newData's business mapping: "true" checks the refuse button, and the
		// label shows the opposite answer.
		rbGroup_shifoutingye.check(cus.getBusiness().equals("true") ? R.id.rbRefuse_shifoutingye : R.id.rbPass_shifoutingye);
		tv_shifoutingye.setVisibility(View.VISIBLE);
		tv_shifoutingye.setText(cus.getBusiness().equals("true") ? "否" : "是");
		rbGroup_shifoutingye.setVisibility(View.GONE);

		iv_menmian_del.setVisibility(View.GONE);
		iv_zhizhao_del.setVisibility(View.GONE);
		iv_chengnuoshu_del.setVisibility(View.GONE);
		// An edit sends what the unit holds unless the user picks again.
		jianzhujiegouType = new CustomerLevelDto();
		jianzhujiegouType.id = cus.getConstruction();
		unitType = new CustomerLevelDto();
		unitType.id = cus.getTypeId();
		unitType.name = cus.getTypeName();
		// Maps the stored ids back to the three labels offered by the structure picker; an id
		// outside "1", "2" and "9" leaves the label as it was, but the row is still shown.
		if (StringUtils.isNotEmpty(cus.getConstruction())) {
			if(cus.getConstruction().equals("1")){
				tv_jianzhujiegou.setText("钢筋混凝土框架");
			}else if(cus.getConstruction().equals("2")){
				tv_jianzhujiegou.setText("砖木混合结构");
			}else if(cus.getConstruction().equals("9")){
				tv_jianzhujiegou.setText("其他");
			}		
			tv_jianzhujiegou.setEnabled(false);
			ly_jianzhujiegou.setVisibility(View.VISIBLE);
			tv_jianzhujiegou.setTextColor(getResources().getColor(R.color.duanhei));
		} else {
			ly_jianzhujiegou.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(cus.getTypeId())) {
			tv_photo_theme.setText(cus.getTypeName());
			tv_photo_theme.setEnabled(false);
			tv_photo_theme.setTextColor(getResources().getColor(R.color.duanhei));
			ly_danweileixing.setVisibility(View.VISIBLE);
		} else {
			ly_danweileixing.setVisibility(View.GONE);
		}
		// tv_taster_new_cus
		String contacts = "";
		// contactList is rebuilt from the unit so the contact picker shows these users as chosen;
		// parseInt requires numeric user ids.
		contactList.clear();
		if (cus.getFireSelfChecking() == null || cus.getFireSelfChecking().size() == 0) {} else {
			for (int i = 0; i < cus.getFireSelfChecking().size(); i++) {
				FireSelf conUserDto = cus.getFireSelfChecking().get(i);
				ContactUserDto userDto = new ContactUserDto();
				contacts += conUserDto.getFireSelfCheckingName() + ",";
				userDto.id = Integer.parseInt(conUserDto.getFireSelfCheckingUserId());
				userDto.userRealName = conUserDto.getFireSelfCheckingName();
				userDto.isCheck = true;
				contactList.add(userDto);
			}
		}
		
		if (contacts != null && !contacts.equals("")) {
			contacts = contacts.substring(0, contacts.length() - 1);
		}
		tv_taster_new_cus.setText(contacts);
		// Stored photos go into listphotoMap with their server ids, which marks them as already
		// uploaded. Slots without a photo are hidden in this mode, and setIsEnable shows them
		// again.
		if(cus.getFacadePhoto() != null && cus.getFacadePhoto().size() > 0){
			ImageLoader.getInstance().displayImage(cus.getFacadePhoto().get(0).fileName, iv_menmian,
					ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
			rl_menmian.setVisibility(View.VISIBLE);
			listphotoMap.put(menmianS, cus.getFacadePhoto());
		}else{
			rl_menmian.setVisibility(View.GONE);
		}
		
		if(cus.getLicensePhoto() != null && cus.getLicensePhoto().size() > 0){
			ImageLoader.getInstance().displayImage(cus.getLicensePhoto().get(0).fileName, iv_zhizhao,
					ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
			rl_zhizhao.setVisibility(View.VISIBLE);
			listphotoMap.put(zhizhaoS, cus.getLicensePhoto());
		}else{
			rl_zhizhao.setVisibility(View.GONE);
		}
		
		if(cus.getCommitmentPhoto() != null && cus.getCommitmentPhoto().size() > 0 ){
			ImageLoader.getInstance().displayImage(cus.getCommitmentPhoto().get(0).fileName, iv_chengnuoshu,
					ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
			rl_chengnuoshu.setVisibility(View.VISIBLE);
			listphotoMap.put(chengnuoshuS, cus.getCommitmentPhoto());
		}else{
			rl_chengnuoshu.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存新增或编辑数据,从临时的unitDto中提取数据重新赋值给cus,方便新增，编辑结束后setIntentResult
	 */
	private void saveData() {
		// The snapshot has no id of its own, so in edit mode the stored id is carried over before
		// cus is replaced; for a new unit, nothing here sets one.
		if (flag == 0 && StringUtils.isNotEmpty(cus.getId())) {
			unitDto.setId(cus.getId());
		}
		cus = unitDto;

	}

	/**
	 * 根据flag区分添加、编辑、查看 新增时：直接设置界面的按钮是否可见、界面元素是否可编辑 编辑、查看：界面默认锁住的，显示返回的数据
	 */
	private boolean isNewOne() {
		// Has the side effect of setting the visibility of the location and commit buttons; it
		// returns true only for flag 1.
		boolean isNew = false;
		switch (flag) {
		case 0:
			location_btn.setVisibility(View.GONE);
			commitBtn.setVisibility(View.GONE);
			break;
		case 1:
			location_btn.setVisibility(View.VISIBLE);
			commitBtn.setVisibility(View.VISIBLE);
			isNew = true;
			break;

		default:
			break;
		}
		return isNew;
	}

	/**
	 * Keeps the photo view and the delete icon of one slot under one key so listeners can find
	 * both.
	 */
	private void addImageViewMaps(String key, ImageView photoView, ImageView delView) {
		photoViews.put(key, photoView);
		delViews.put(key, delView);
	}

	// 提交结果
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// A null bundle is ignored entirely. The codes are mapped into handler messages: 20004
		// becomes what=1000, 20005 becomes what=8008 with the status in arg2, and 20006 shows only
		// a toast. The mode decides between UPLOAD and EDIT.
		if (resultData != null) {
			Message msg = handler.obtainMessage();
			switch (resultCode) {
			case 20004: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (flag == 1) {
					msg.arg1 = UPLOAD;
				} else {
					msg.arg1 = EDIT;
				}
				msg.what = 1000;
				handler.sendMessage(msg);
				break;
			}
			case 20005: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonException e = (CommonException) resultData.getSerializable("CommonException");
				if (e != null) {
					msg.obj = e;
					// The status is read from the bundle under the key "e.getStatus", separately
					// from the exception object.
					msg.arg2 = resultData.getInt("e.getStatus");
				}
				if (flag == 1) {
					msg.arg1 = UPLOAD;
				} else {
					msg.arg1 = EDIT;
				}
				msg.what = 8008;
				commitBtn.setEnabled(true);
				handler.sendMessage(msg);
				break;
			}
			case 20006: {
				ToastUtils.showMsgShort(this, "当前网络不可用");
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				commitBtn.setEnabled(true);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pub_layout's own photo data when the screen is destroyed.
		pub_layout.delDate();
	}

}
