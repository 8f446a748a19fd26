/*
 * Shows one customer record read-only, switches it into editing, or starts a blank record for
 * adding, depending on the flag read from the launching intent or the saved state. init inflates
 * eight label and field rows, initData fills them from the customer DTO, and setIsNotEnable and
 * setIsEnable toggle them between read-only and editable. Pickers for type, level, group, follower
 * and contact return through handleResult into typle, level, cityDto, monitors and con. setCommit
 * then builds new_cus, and editCus or addCus posts it on a worker thread. Every worker reports to
 * one Handler keyed on msg.arg1, which stores the result, may start the file-upload service, and
 * hands the customer back to the caller.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.MonitorsDto;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared views (layout1, layout3, pub_layout, location_layout, the loading dialog, buttons) and
 * callbacks such as setCommit, reback and handleResult come from the base class. Taps on the eight
 * field rows arrive in onClick below.
 */
public class AddCustomersDetailActivity extends BaseCustomerDetailsActivity implements
		OnClickListener {

	/**
	 * Result code passed to setResult, with the stored customer under the "CUSTOMER" extra.
	 */
	public static final int MY_RESULTCODE = 16;
	/**
	 * Job kinds carried in msg.arg1 by the level and type loaders and by onRestoreInstanceState.
	 * The handler switches on arg1, while msg.what carries an outcome or an error status.
	 */
	public static final int GET_LEVEL_SUC = 48;
	public static final int GET_LEVEL_FAIL = 49;
	public static final int GET_TYPLE_SUC = 50;
	public static final int GET_TYPLE_FAIL = 51;
	public static final int SET_TEXT = 52;

	/**
	 * Private arg1 job kinds for image delete, add (UPLOAD), edit and the initial load. They share
	 * one switch with the public kinds above, so none of the values may coincide.
	 */
	private final int DELETE_IMG_SUCCESS = 1;
	private final int DELETE_IMG_FAIL = 2;
	private final int UPLOAD = 4;
	private final int EDIT = 6;
	private final int DOWNLOAD_SUCCESS = 7;
	private final int DOWNLOAD_FAIL = 8;

	private Intent intent;
	private Context mContext;
	private Handler handler;

	private ICustomerBiz iCustomerBiz;
	private ICommonBiz iCommonBiz;

	/**
	 * Upload job description, filled by editCus or addCus and handed to QiLiuHttpUploadFileService
	 * as the "parcel" extra once the server reply carries a token.
	 */
	private FileItemList parameter = new FileItemList();
	/**
	 * Set when a submission starts and cleared when the handler receives UPLOAD or EDIT. While it
	 * is set, setCommit only reshows the dialog and sends nothing.
	 */
	private boolean loading = false;

	/**
	 * Single contact person returned by AddContentActivity. newData attaches it only when both its
	 * name and its phone are set.
	 */
	private ContentsDto con;
	private TextView conn_content;
	private ImageView conn_delete;

	/**
	 * 是否允许编辑客户，"0"为不允许
	 */
	private String cusEditEnable;
	/**
	 * 0 views or edits an existing customer, and 1 adds a new one. init turns 0 into 1 when no
	 * customer was passed. uploadData, isNewOne, reback, setSave and setCommit all branch on it.
	 */
	private int flag = 0;
	private boolean isDownloadFromWeb = false;
	private boolean enable = true;

	/**
	 * Chosen followers, in the form the contact picker takes and returns. monitors holds the same
	 * people in the form that is uploaded.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();

	// 跟进人是否有下属

	private String hasBranch;

	private CityDto cityDto;

	/**
	 * Aliases into editTexts, assigned in init right after createView. They stay null until then,
	 * so identity checks against them only match rows after init.
	 */
	private EditText et_id, et_name, et_area, et_typle, et_level, et_address,
			et_followup, et_remark;

	// 客户实体类
	private CustomersDto cus, new_cus;

	private List<CustomerLevelListDto.CustomerLevelDto> cusLevelList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();

	// 判断是否从网络获取到客户级别信息
	private boolean isGetLevelList = true;
	/**
	 * Becomes true only after a level fetch succeeded. onClick opens the level picker only when
	 * both this and isGetLevelList are true.
	 */
	private boolean isGetLevelListCus = false;

	/**
	 * Level last picked in SelectedListActivity. Its id goes into new_cus, and when SET_TEXT
	 * refills the fields its name wins over the customer's stored value.
	 */
	private CustomerLevelListDto.CustomerLevelDto level;

	/**
	 * Type last picked, used the same way as level.
	 */
	private CustomerLevelListDto.CustomerLevelDto typle;
	
	private List<CustomerLevelListDto.CustomerLevelDto> cusTypleList = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();

	// 判断是否从网络获取到客户类型信息
	private boolean isGetTypleList = true;
	private boolean isGetTypleListCus = false;

	/**
	 * Follower rows sent to the server. The first entry gets isMaster "1".
	 */
	private List<MonitorsDto> monitors = new ArrayList<MonitorsDto>();

	/**
	 * One inflated row per field, parallel to editTexts and textViews, so index i shows or hides a
	 * whole row.
	 */
	private List<View> views = new ArrayList<View>();

	private EditText[] editTexts = new EditText[8];

	private TextView[] textViews = new TextView[8];

	/**
	 * Row labels in field order: name, number, group, type, level, address, follower, remark. init
	 * prefixes the record title to each label except group, follower and remark.
	 */
	private String[] textString = { "名称", "编号", "所属分组", "类型", "级别", "地址",
			"跟 进 人", "备    注" };
	private String titleTyple = "客户";
	/**
	 * Per-row display values taken from cus by initData. setIsNotEnable shows only the rows whose
	 * value is non-empty.
	 */
	private String[] editStrings = new String[8];

	/**
	 * When a bundle exists, restores the flag, the enable flag, the load flag, the customer and
	 * the picked level, type and group from it; otherwise reads them from the intent. The
	 * remaining saved fields come back later, in onRestoreInstanceState. The handler is created
	 * before init because init may call downLoad, which posts to it. setListener runs after init
	 * because createView, inside init, builds the EditTexts it attaches to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		cusEditEnable = LoginInfo.getCusEditEnable(getApplicationContext());
		intent = getIntent();

		if (savedInstanceState == null) {
			flag = intent.getIntExtra("FLAG", 0);
			enable = intent.getBooleanExtra("enable", true);
			isDownloadFromWeb = intent.getBooleanExtra("ISDOWNLOADFROMWEB",
					false);
			cus = (CustomersDto) intent.getSerializableExtra("CUSTOMER");
		} else {
			flag = savedInstanceState.getInt("flag");
			enable = savedInstanceState.getBoolean("enable");
			isDownloadFromWeb = savedInstanceState
					.getBoolean("isDownloadFromWeb");
			cus = (CustomersDto) savedInstanceState.getSerializable("cus");
			level = (CustomerLevelListDto.CustomerLevelDto) savedInstanceState.getSerializable("level");
			typle = (CustomerLevelListDto.CustomerLevelDto) savedInstanceState.getSerializable("typle");
			cityDto = (CityDto) savedInstanceState.getSerializable("cityDto");

		}

		Log.e("flag", flag + "=flag");

		// The title falls back to "客户" when the stored object name is empty. The shared constant
		// built from it is later sent as the module name of the upload job.
		titleTyple = LoginInfo.getCusObject(this.getApplicationContext());
		if (StringUtils.isEmpty(titleTyple))
			titleTyple = "客户";
		WorkAssistConstant.MODULAR_NAME_CUSTOMER_DETAIL = titleTyple + "信息";

		iCustomerBiz = new CustomerBizImpl();
		iCommonBiz = new CommonBizImpl();

		setHandler();

		injectView();

		init();

		setListener();

	}

	private List<ImageDataCard> imageDatas;

	/**
	 * One handler serves every worker thread and switches on msg.arg1. For UPLOAD and EDIT it also
	 * reads msg.what. The workers set 1000 when the reply had a token and the job was stored, and
	 * 1001 when the reply had no token. They set 8008 for a null reply, a failed store or an
	 * exception.
	 */
	private void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				// After a photo delete, the image panel is hidden and the picker buttons are shown
				// again. The photo lists are cleared only when mPicList exists.
				case DELETE_IMG_SUCCESS:
					imageLayout.setVisibility(View.GONE);
					choose_layout.setVisibility(View.VISIBLE);
					photo_btn.setVisibility(View.VISIBLE);
					if (mPicList != null) {
						mPicList.clear();
						willDeletePicList.clear();
						cus.getPhotoGroup().clear();
					}
					break;
				case DELETE_IMG_FAIL:
					ToastUtils
							.showMsgShort(mContext, "操作失败，" + msg.obj);
					break;

				// For a new record, 1000 makes the submitted data the current customer and starts
				// the stored upload job before returning. With 8008, a status of 99990015 in arg2
				// shows the already-exists message, and any other status asks the user to retry.
				// 1001 returns without starting an upload.
				case UPLOAD:
					loading = false;
					if (msg.what == 1000) {
						saveData();
						Intent b = new Intent(mContext,
								QiLiuHttpUploadFileService.class);
						b.putExtra("parcel", parameter);
						startService(b);

						setIntentResult();
					} else if (msg.what == 8008) {
						if (msg.arg2 == 99990015) {
							ToastUtils.showMsgShort(mContext, "客户已存在");
						} else {
							ToastUtils.showMsgShort(mContext, "上传失败，请重试");
						}
					} else if (msg.what == 1001) {
						saveData();
						setIntentResult();
					}

					break;
				// Works like UPLOAD, with two differences. 8008 always shows the retry message.
				// 1001 also calls reback, which in edit mode refills the display values from the
				// just-saved customer before the screen closes.
				case EDIT:
					loading = false;
					if (msg.what == 1000) {

						saveData();

						Intent b = new Intent(mContext,
								QiLiuHttpUploadFileService.class);
						b.putExtra("parcel", parameter);
						startService(b);

						setIntentResult();
					}

				

					else if (msg.what == 8008) {

						ToastUtils.showMsgShort(mContext, "上传失败，请重试");

					} else if (msg.what == 1001) {
						saveData();
						reback();
						setIntentResult();
					}

					break;
				// After the initial load, refreshes the display values from cus (when present) and
				// puts the screen in read-only mode.
				case DOWNLOAD_SUCCESS:

					if (cus != null)
						initData();
					setIsNotEnable();
					break;
				case DOWNLOAD_FAIL:
					ToastUtils.showMsgShort(mContext, "获取数据失败");
					break;
				// The level and type fetches run in parallel and share one loading dialog. Each
				// result dismisses the dialog only when the other fetch is no longer running, so
				// the dialog stays up until both have finished.
				case GET_LEVEL_SUC:
					isGetLevelListCus = true;
					if (isGetTypleList)
						loadingDialog.dismiss();
					break;

				case GET_LEVEL_FAIL:
					ToastUtils.showMsgShort(mContext, titleTyple + "级别获取失败，请重试");
					isGetLevelListCus = false;
					if (isGetTypleList)
						loadingDialog.dismiss();
					break;

				case GET_TYPLE_SUC:
					isGetTypleListCus = true;
					if (isGetLevelList)
						loadingDialog.dismiss();
					break;

				case GET_TYPLE_FAIL:
					ToastUtils.showMsgShort(mContext, titleTyple + "类型获取失败，请重试");
					isGetTypleListCus = false;
					if (isGetLevelList)
						loadingDialog.dismiss();
					break;
				// Refills every field after a restore. Typed fields take the saved text. Picker
				// fields take the picked object first, then the customer's stored value, and are
				// otherwise blank.
				case SET_TEXT:
					for (int i = 0; i < editTexts.length; i++) {

						if (editTexts[i] == et_name) {
							editTexts[i].setText(cusName);
						} else if (editTexts[i] == et_id) {
							editTexts[i].setText(cusId);
						} else if (editTexts[i] == et_address) {
							editTexts[i].setText(cusAdress);

						} else if (editTexts[i] == et_remark) {
							editTexts[i].setText(cusRemark);
						} else if (editTexts[i] == et_typle) {
							if (typle != null && typle.name != null)
								editTexts[i].setText(typle.name);
							else if (cus != null
									&& cus.getTypeName() != null)
								editTexts[i].setText(cus.getTypeName());
							else
								editTexts[i].setText("");
						} else if (editTexts[i] == et_level) {
							if (level != null && level.name != null)
								editTexts[i].setText(level.name);
							else if (cus != null
									&& cus.getCustomerTitleCode() != null)
								editTexts[i].setText(cus.getCustomerTitleCode());
							else
								editTexts[i].setText("");
						} else if (editTexts[i] == et_area) {
							if (cityDto != null && cityDto.cityName != null)
								editTexts[i].setText(cityDto.cityName);
							else if (cus != null
									&& cus.getChannelName() != null)
								editTexts[i].setText(cus.getChannelName());
							else{
							    editTexts[i].setText("");
							}
						} else if (editTexts[i] == et_followup) {
							// Joins follower names with commas and drops the trailing one: "A" and
							// "B" build "A,B," and show "A,B".
							if (contactList != null && contactList.size() > 0) {
								String followupString = "";
								for (int j = 0; j < contactList.size(); j++) {
									ContactUserDto conUserDto = contactList
											.get(j);
									followupString += conUserDto.userRealName
											+ ",";
								}
								if (followupString != null
										&& !followupString.equals("")) {
									editTexts[i].setText(followupString
											.subSequence(0,
													followupString.length() - 1));
								}

							}
						}
					}
					break;
				default:
					break;
				}
			}

		};

	}

	/**
	 * Returns cus, which saveData has just replaced with the submitted data, under "CUSTOMER" with
	 * MY_RESULTCODE, then closes the screen.
	 */
	void setIntentResult() {
		Intent intent = new Intent();
		intent.putExtra("CUSTOMER", cus);
		setResult(MY_RESULTCODE, intent);
		ToastUtils.showMsgShort(mContext, titleTyple + "信息上传成功");
		finish();
	}

	/**
	 * Runs from onCreate before init has created the rows, so the label prefix that takes effect
	 * is the one applied in init.
	 */
	@Override
	public void injectView() {
		for (int i = 0; i < textViews.length; i++) {
			if (editTexts[i] != et_followup && editTexts[i] != et_area
					&& editTexts[i] != et_remark)
				textString[i] = titleTyple + textString[i];

		}
	}

	/**
	 * Every field row gets this activity as its click listener, so picker rows open their pickers
	 * in onClick. The text watchers are built with 500 for the remark and 50 for the name and
	 * address, together with the field they watch.
	 */
	@Override
	public void setListener() {
		super.setListener();

		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setOnClickListener(this);
		}
		et_remark.addTextChangedListener(new MyTextWatcher(500, et_remark,
				mContext) {

			@Override
			public void handleAfterTextChanged(Editable arg0) {

			}
		});
		et_name.addTextChangedListener(new MyTextWatcher(50, et_name, mContext) {

			@Override
			public void handleAfterTextChanged(Editable arg0) {

			}
		});
		et_address.addTextChangedListener(new MyTextWatcher(50, et_address, mContext) {

			@Override
			public void handleAfterTextChanged(Editable arg0) {

			}
		});

	}

	/**
	 * Builds the rows, binds the aliases, then sets labels and hints. With the title "客户", row 0
	 * reads "客户名称" while row 2 stays "所属分组". Typed rows (name, address, remark) drop their
	 * compound drawables. The name and follower hints mark those fields as required, matching the
	 * checks in setCommit.
	 */
	@Override
	public void init() {

		hasBranch = LoginInfo.getCurrentContactUser(this.getApplicationContext());
		createView();
		et_name = editTexts[0];
		et_id = editTexts[1];
		et_area = editTexts[2];
		et_typle = editTexts[3];
		et_level = editTexts[4];
		et_address = editTexts[5];
		et_followup = editTexts[6];
		et_remark = editTexts[7];

		for (int i = 0; i < editTexts.length; i++) {
			if (editTexts[i] != et_followup && editTexts[i] != et_area
					&& editTexts[i] != et_remark)
				textString[i] = titleTyple + textString[i];
			textViews[i].setText(textString[i]);

			if (editTexts[i] == et_address || editTexts[i] == et_name
					|| editTexts[i] == et_remark) {
				editTexts[i].setHint("请输入");
				editTexts[i].setCompoundDrawables(null, null, null, null);
			} else
				editTexts[i].setHint("请选择");
			if (editTexts[i] == et_name) {
				editTexts[i].setHint("请输入(必填)");
			}
			if (editTexts[i] == et_followup) {
				editTexts[i].setHint("请选择(必填)");
			}
			editTexts[i].setHintTextColor(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
		}

		// flag 0 with a customer shows its details read-only. The edit button is hidden when the
		// login setting is "0" or enable is false. A null customer switches flag to 1 and, with no
		// break, falls through into the add case.
		switch (flag) {
		case 0:
			if (cus != null) {

				initData();

				if (isDownloadFromWeb) {
					downLoad();
				}
				if (cusEditEnable != null && cusEditEnable.equals("0")) {
					hideRightImageView();
				} else if (enable) {

					showRightImageView();
				} else
					hideRightImageView();

				setRightImageViewSrc(R.drawable.button_edit_or_save);
				setTitle(titleTyple + "详情");
				rightImageView.setSelected(false);
				commit_btn.setVisibility(View.GONE);
				break;
			} else {
				flag = 1;
			}

		// A new record presets the current user as its only follower, marked master, so the
		// required-follower check passes without opening the picker. The stored user id must parse
		// as an int.
		case 1:
			cus = new CustomersDto();
			hideRightImageView();

			setTitle("添加" + titleTyple);

			ContactUserDto userDto = new ContactUserDto();
			userDto.id = Integer.parseInt(LoginInfo.getUserId(this.getApplicationContext()));
			
			userDto.userRealName = LoginInfo.getuserRealName(this.getApplicationContext());
			
			userDto.isCheck = true;
			contactList.add(userDto);
			
			
			MonitorsDto monitorsDto = new MonitorsDto();
			monitorsDto.customerMonitorUserId = userDto.id + "";
			monitorsDto.customerMonitorUserName = userDto.userRealName;
			monitorsDto.isMaster = "1";
			monitors.add(monitorsDto);
			et_followup.setText(userDto.userRealName);
			commit_btn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the handler DOWNLOAD_SUCCESS, or DOWNLOAD_FAIL on an exception. On success the fields
	 * are refilled from cus and the screen switches to read-only.
	 */
	void downLoad() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				loadingDialog.setContent("");
				loadingDialog.show();
				Message msg = handler.obtainMessage();

				try {

					msg.arg1 = DOWNLOAD_SUCCESS;
				} catch (Exception e) {
					msg.arg1 = DOWNLOAD_FAIL;

				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}

			}
		}).start();
	}

	private String cusId;

	/**
	 * Copies cus into editStrings. When a follower list exists, rebuilds monitors and contactList
	 * from it and joins the names: monitors "A","B" give "A,B". With no list, followName stays
	 * null, so read-only mode hides the follower row. Each follower id must parse as an int.
	 */
	void initData() {
		cusId = cus.getCustomerId();
		editStrings[0] = cus.getCusName();
		editStrings[1] = cus.getCusNo();
		editStrings[2] = cus.getChannelName();
		editStrings[3] = cus.getTypeName();
		editStrings[4] = cus.getCustomerTitleCode();
		editStrings[5] = cus.getCusAddress();
		String followName = null;
		if (cus.getCustomerMonitorList() != null) {
			contactList.clear();
			monitors.clear();
		monitors.addAll(cus.getCustomerMonitorList());
			for (int i = 0; i < monitors.size(); i++) {
				ContactUserDto userDto = new ContactUserDto();
				userDto.id = Integer.parseInt(monitors.get(i).customerMonitorUserId);
				userDto.userRealName = monitors.get(i).customerMonitorUserName;
				userDto.isCheck = true;
				contactList.add(userDto);
				if (i == 0)
					followName = monitors.get(i).customerMonitorUserName;
				else
					followName = followName + ","
							+ monitors.get(i).customerMonitorUserName;

			}
		}

		editStrings[6] = followName;
		editStrings[7] = cus.getRemark();
		imageDatas = cus.getPhotoGroup();
	}

	/**
	 * Hides layout2 and inflates one row per label into layout1, filling textViews and editTexts
	 * by index. It must run before anything indexes those arrays.
	 */
	private void createView() {
		layout2.setVisibility(View.GONE);
		for (int j = 0; j < textString.length; j++) {
			View view = getLayoutInflater().inflate(
					R.layout.modular_customer_standard_item, null);
			views.add(view);
			layout1.addView(view);
			textViews[j] = (TextView) view.findViewById(R.id.tv_typle);
			editTexts[j] = (EditText) view.findViewById(R.id.tv_content);
		}
	}

	/**
	 * Edit mode shows every row except the number row. Only name, address and remark take focus
	 * for typing. The others stay unfocusable, so a tap reaches onClick and opens a picker. The
	 * function buttons show only while no photo is attached.
	 */
	@Override
	void setIsEnable() {
		setDialog(true);

		for (int i = 0; i < textViews.length; i++) {
			views.get(i).setVisibility(View.VISIBLE);
			editTexts[i].setEnabled(true);
			editTexts[i].setTextColor(mContext.getResources().getColor(cn.mellerex.libupdater.R.color.black_common));
			if (editTexts[i] == et_name) {
				editTexts[i].setFocusable(true);
			} else if (editTexts[i] == et_address) {
				editTexts[i].setFocusable(true);
			} else if (editTexts[i] == et_remark) {
				editTexts[i].setFocusable(true);
			} else {
				editTexts[i].setFocusable(false);
			}
			if (editTexts[i] == et_id) {
				views.get(i).setVisibility(View.GONE);
			}
		}

		isdeleted.setVisibility(View.VISIBLE);
		commit_btn.setVisibility(View.VISIBLE);
		if (mPicList.isEmpty())
			setFuntionViewShow(true);
		else
			setFuntionViewShow(false);
	}

	/**
	 * Read-only mode disables every field, writes the display values into them and hides the rows
	 * whose value is empty.
	 */
	@Override
	void setIsNotEnable() {

		isdeleted.setVisibility(View.GONE);
		setDialog(false);
		commit_btn.setVisibility(View.GONE);
		setFuntionViewShow(false);
		for (int i = 0; i < textViews.length; i++) {
			editTexts[i].setEnabled(false);
			if (StringUtils.isNotEmpty(editStrings[i])) {
				views.get(i).setVisibility(View.VISIBLE);
				editTexts[i].setText(editStrings[i]);
				editTexts[i].setTextColor(mContext.getResources().getColor(R.color.duanhei));
			} else {
				views.get(i).setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Asks whether to drop the edits only in edit mode; in add mode nothing happens here.
	 */
	@Override
	void setSave() {
		switch (flag) {
		case 0:
			showFinishAlertDialog2("是否放弃本次编辑");
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in this order: upload pending, name, follower, location still resolving, network.
	 * Only then does newData build new_cus and flag pick editCus or addCus. A failed check leaves
	 * loading false, so the user can submit again.
	 */
	@Override
	void setCommit() {
		if (!loading) {
			if (StringUtils.isEmpty(et_name.getText().toString())) {
				ToastUtils.showMsgShort(mContext, titleTyple+"名称不能为空");
			} else if (StringUtils.isEmpty(et_followup.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "跟进人不能为空");
			} else {
				String addressString = location_layout.getAddress();
				// While the location panel still shows its in-progress text, submission is refused
				// with a toast.
				if ("定位中...".equals(addressString)) {
					ToastUtils.toastStyle(mContext, "正在定位，请稍候提交", 1,
							getTitleView().getHeight());
				} else {
					if (!"定位失败".equals(addressString)
							&& location_layout.getLongitude().doubleValue() == 0) {
					}
					if (!NetworkUitls.isConnected(mContext)) {
						ToastUtils
								.toastStyle(mContext, "当前是无网络状态，请先连接网络", Toast.LENGTH_SHORT,
										getTitleView().getHeight());
					} else {
						newData();
						loadingDialog.setContent("正在上传数据...");
						loadingDialog.show();
						loading = true;
						switch (flag) {
						case 0:
							editCus();
							break;
						case 1:
							addCus();
							break;
						default:
							break;
						}

					}
				}
			}
		} else {
			loadingDialog.setContent("正在上传数据...");
			loadingDialog.show();
			loading = true;
		}
	}

	/**
	 * Runs on a worker thread and sends new_cus as form data. If the reply has a token, each
	 * picked file path is paired by index with a returned name, the job is written into parameter
	 * and stored through SaveDataUtils.save2, and the handler later starts the upload. The reply
	 * must contain "id", and "names" must hold at least one entry per picked path. A
	 * CommonException puts its status in arg2 and the exception in obj.
	 */
	private void editCus() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.arg1 = EDIT;

				try {
					URLs.jsessionId = LoginInfo.getSessionId(mContext);
					Map<String, Object> ticketList = iCustomerBiz
							.editCustmor(uploadData(new_cus));
					if (ticketList != null) {

						String idString = ticketList.get("id").toString();
						if (ticketList.containsKey("token")) {
							String token = ticketList.get("token").toString();
							List<String> names = (List<String>) ticketList
									.get("names");
							Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
							for (int i = 0; i < pub_layout.getBimpDrr().size(); i++) {
								FileItemInfo fi = new FileItemInfo();
								fi.setFileName(names.get(i));
								fi.setFilePath(pub_layout.getBimpDrr().get(i));
								fi.setUploadFile(false);
								fi.setReturn(false);
								fiInfos.add(fi);
							}

							parameter.setCacheId(idString);
							parameter.setRecordId(idString);
							parameter.setUrlFileString(token);
							parameter.setTicketFile(fiInfos);
							parameter.setFileLists(pub_layout.getBimpDrr());
							// uploadData runs again here, so the stored form data is rebuilt from
							// the same new_cus that was sent.
							parameter.setFormdata(uploadData(new_cus));
							parameter.setResourcesId("13");
							parameter
									.setModular(WorkAssistConstant.MODULAR_NAME_CUSTOMER_DETAIL);
							parameter.setCodeTable("2070200");
							SaveDataUtils saveDataUtils = new SaveDataUtils();
							if (saveDataUtils.save2(parameter, mContext)) {
								msg.what = 1000;

							} else {
								msg.what = 8008;
							}
						} else {
							msg.what = 1001;
						}

					} else {
						msg.what = 8008;
					}
				} catch (CommonException e) {

					msg.what = 8008;
					msg.obj = e;
					msg.arg2 = e.getStatus();
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Same flow as editCus for a new record. It is reported as UPLOAD and stored with its own code
	 * table value. uploadData adds the location and contact keys only in this mode.
	 */
	private void addCus() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.arg1 = UPLOAD;

				try {
					URLs.jsessionId = LoginInfo.getSessionId(mContext);
					Map<String, Object> ticketList = iCustomerBiz
							.addCustmor(uploadData(new_cus));
					if (ticketList != null) {

						String idString = ticketList.get("id").toString();
						if (ticketList.containsKey("token")) {
							String token = ticketList.get("token").toString();
							List<String> names = (List<String>) ticketList
									.get("names");
							Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
							for (int i = 0; i < pub_layout.getBimpDrr().size(); i++) {
								FileItemInfo fi = new FileItemInfo();
								fi.setFileName(names.get(i));
								fi.setFilePath(pub_layout.getBimpDrr().get(i));
								fi.setUploadFile(false);
								fi.setReturn(false);
								fiInfos.add(fi);
							}

							parameter.setCacheId(idString);
							parameter.setRecordId(idString);
							parameter.setUrlFileString(token);
							parameter.setTicketFile(fiInfos);
							parameter.setFileLists(pub_layout.getBimpDrr());
							parameter.setFormdata(uploadData(new_cus));
							parameter.setResourcesId("13");
							parameter
									.setModular(WorkAssistConstant.MODULAR_NAME_CUSTOMER_DETAIL);
							parameter.setCodeTable("2070100");
							SaveDataUtils saveDataUtils = new SaveDataUtils();
							if (saveDataUtils.save2(parameter, mContext)) {
								msg.what = 1000;

							} else {
								msg.what = 8008;
							}
						} else {
							msg.what = 1001;
						}

					} else {
						msg.what = 8008;
					}
				} catch (CommonException e) {

					msg.what = 8008;
					msg.obj = e;
					msg.arg2 = e.getStatus();
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Request codes for the picker activities, checked in handleResult.
	 */
	public static final int CHOOLE_TYPLE = 17;
	public static final int CHOOLE_LEVEL = 18;
	public static final int CHOOLE_FOLLOWUP = 19;
	public static final int CHOOLE_AREA = 20;

	// 组装上传的客户参数
	private Map<String, Object> uploadData(CustomersDto cusDto) {
		// Returns null, after a toast, when the name is empty, and an empty map when cusDto is
		// null. Otherwise the map always carries cusName, picNum (the count of picked files) and
		// customerMonitorIdList. Every other key is added only when its value is non-empty.
		Map<String, Object> map = new HashMap<String, Object>();
		if (cusDto != null) {
			if (StringUtils.isEmpty(cusDto.getCusName())) {
				ToastUtils.showMsgShort(mContext, "名称不能为空");
				map = null;
			} else {
				map.put("cusName", cusDto.getCusName());
				map.put("picNum", pub_layout.getBimpDrr().size());
				if (StringUtils.isNotEmpty(cusDto.getCustomerTitleId())) {
					map.put("customerTitleId", cusDto.getCustomerTitleId());
				}
				if (StringUtils.isNotEmpty(cusDto.getCusAddress())) {
					map.put("cusAddress", cusDto.getCusAddress());
				}
				// The record id is sent only in edit mode, and only when initData captured one.
				if (flag == 0 && StringUtils.isNotEmpty(cusId)) {
					map.put("id", cusId);
				}
				if (StringUtils.isNotEmpty(cusDto.getCusNo())) {
					map.put("cusNo", cusDto.getCusNo());
				}

				if (StringUtils.isNotEmpty(cusDto.getChannelId())) {
					map.put("channelId", cusDto.getChannelId());
				}
				List<Map<String, Object>> monitorlist = new ArrayList<Map<String, Object>>();
				// Each follower becomes a map holding only its non-empty id and master flag. A
				// null list yields an empty customerMonitorIdList.
				for (int i = 0; cusDto.getCustomerMonitorList() != null
						&& i < cusDto.getCustomerMonitorList().size(); i++) {
					Map<String, Object> monitor_map = new HashMap<String, Object>();
					if (StringUtils.isNotEmpty(cusDto.getCustomerMonitorList()
							.get(i).customerMonitorUserId)) {
						monitor_map.put(
								"customerMonitorUserId",
								cusDto.getCustomerMonitorList().get(i).customerMonitorUserId);
					}
					if (StringUtils.isNotEmpty(cusDto.getCustomerMonitorList()
							.get(i).isMaster)) {
						monitor_map.put(
								"isMaster",
								cusDto.getCustomerMonitorList().get(i).isMaster);
					}
					monitorlist.add(monitor_map);
				}
				map.put("customerMonitorIdList", monitorlist);

				if (StringUtils.isNotEmpty(cusDto.getHasMarkMap())) {
					map.put("hasMarkMap", cusDto.getHasMarkMap());
				}

				if (StringUtils.isNotEmpty(cusDto.getTypeId())) {
					map.put("typeId", cusDto.getTypeId());
				}
				if (StringUtils.isNotEmpty(cusDto.getRemark())) {
					map.put("remark", cusDto.getRemark());
				}

				// Location and contact keys are sent only when adding. Only the first contact is
				// sent, flattened into top-level keys. Its level is set to 1 both on the DTO and
				// in the map.
				if (flag == 1) {
					if (StringUtils.isNotEmpty(cusDto.getAddress())) {
						map.put("address", cusDto.getAddress());
					}

					if (StringUtils.isNotEmpty(cusDto.getLongitude())) {
						map.put("longitude", cusDto.getLongitude());
					}

					if (StringUtils.isNotEmpty(cusDto.getLatitude())) {
						map.put("latitude", cusDto.getLatitude());
					}

					if (cusDto.getCustomerContacterList() != null
							&& cusDto.getCustomerContacterList().size() > 0) {
						// 上传联系人
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnEmail)) {
							map.put("cusConnEmail", cusDto
									.getCustomerContacterList().get(0).cusConnEmail);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnName)) {
							map.put("cusConnName", cusDto
									.getCustomerContacterList().get(0).cusConnName);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnPhone)) {
							map.put("cusConnPhone", cusDto
									.getCustomerContacterList().get(0).cusConnPhone);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnJob)) {
							map.put("cusConnJob", cusDto
									.getCustomerContacterList().get(0).cusConnJob);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnRemark)) {
							map.put("cusConnRemark", cusDto
									.getCustomerContacterList().get(0).cusConnRemark);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnGroup)) {
							map.put("cusConnGroup", cusDto
									.getCustomerContacterList().get(0).cusConnGroup);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnBirthday)) {
							map.put("cusConnBirthday", cusDto
									.getCustomerContacterList().get(0).cusConnBirthday);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnWeiXin)) {
							map.put("cusConnWeiXin", cusDto
									.getCustomerContacterList().get(0).cusConnWeiXin);
						}
						if (StringUtils.isNotEmpty(cusDto
								.getCustomerContacterList().get(0).cusConnFax)) {
							map.put("cusConnFax", cusDto
									.getCustomerContacterList().get(0).cusConnFax);
						}

						cusDto.getCustomerContacterList().get(0).cusConnLevel = 1;
						map.put("cusConnLevel", "1");
					}

				}

			}
		}
		return map;
	}

	private String cusName;
	private String cusAdress;
	private String cusRemark;
	/**
	 * Replaces cus with the submitted data once the server has accepted it, so setIntentResult
	 * returns what was sent.
	 */
	private void saveData() {
		cus = new_cus;

	}

	/**
	 * Builds new_cus from the current fields. Name and remark are trimmed, and every space is
	 * removed from the address: "Main  St " becomes "MainSt".
	 */
	private void newData() {

		new_cus = new CustomersDto();
		new_cus.setCusName(et_name.getText().toString().trim());
		new_cus.setCusAddress(et_address.getText().toString()
				.replaceAll(" ", ""));

		// Location, coordinates and hasMarkMap "1" are copied only when the location panel has
		// text other than the failure text.
		if (StringUtils.isNotEmpty(location_layout.getAddress())
				&& !location_layout.getAddress().equals("定位失败")) {
			new_cus.setAddress(location_layout.getAddress());
			new_cus.setLongitude(location_layout.getLongitude() + "");
			new_cus.setLatitude(location_layout.getLatitude() + "");
			new_cus.setHasMarkMap("1");
		}

		if (monitors != null && monitors.size() > 0) {
			new_cus.setCustomerMonitorList(new ArrayList<MonitorsDto>());
			new_cus.getCustomerMonitorList().addAll(monitors);

		}

		if (level != null && StringUtils.isNotEmpty(level.id)) {
			new_cus.setCustomerTitleId(level.id);
		}

		if (typle != null && StringUtils.isNotEmpty(typle.id)) {
			new_cus.setTypeId(typle.id);
		}
		// A group id of "-1" is never sent; handleResult uses that id for clearing the group.
		if (cityDto != null && StringUtils.isNotEmpty(cityDto.id) && !"-1".equals(cityDto.id)) {
			new_cus.setChannelId(cityDto.id);
		}
		new_cus.setRemark(et_remark.getText().toString().trim());

		if (con != null && con.cusConnName != null && con.cusConnPhone != null) {
			new_cus.setCustomerContacterList(new ArrayList<ContentsDto>());
			new_cus.getCustomerContacterList().add(con);

		}

	}

	@Override
	boolean setFunVisible() {

		return true;
	}

	@Override
	Context setContext() {

		return this;
	}

	/**
	 * Opens the contact form in add mode. handleResult picks up its contact when resultCode is
	 * 273.
	 */
	@Override
	void clickAddBtn() {
		Intent intent = new Intent(this, AddContentActivity.class);
		intent.putExtra("FLAG", 1);
		intent.putExtra("ISSAVEINLOCATION", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * The type and level pickers open only when no fetch is running and the last fetch succeeded.
	 * An idle fetch that has not succeeded is retried. The follower picker is started through an
	 * implicit action only when hasBranch equals "true". It receives the current contactList, and
	 * the shared ContactConstant.contactMap is cleared before the picker starts.
	 */
	@Override
	public void onClick(View arg0) {
		if (arg0 == et_typle) {
			if (isGetTypleList) {
				if (isGetTypleListCus) {
					Intent intent = new Intent(this,
							cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity.class);
					intent.putExtra("title", titleTyple + "类型");
					intent.putExtra("customerLevelList", (Serializable) cusTypleList);
					startActivityForResult(intent, CHOOLE_TYPLE);
				} else {
					ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
					getCustomerTypeList();
				}
			} else {
				ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
			}

		} else if (arg0 == et_level) {
			if (isGetLevelList) {
				if (isGetLevelListCus) {
					Intent intent = new Intent(this,
							cn.mellerex.waiqin.android.modularcustomer.activity.SelectedListActivity.class);
					intent.putExtra("title", titleTyple + "级别");
					intent.putExtra("customerLevelList", (Serializable) cusLevelList);
					startActivityForResult(intent, CHOOLE_LEVEL);
				} else {
					ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
					getCustomerLevelList();
				}
			} else {
				ToastUtils.showMsgShort(mContext, "正在获取数据请稍候再试");
			}

		} else if (arg0 == et_area) {
			Intent intent = new Intent(this, ChooseCityActivity.class);
			startActivityForResult(intent, CHOOLE_AREA);

		} else if (arg0 == et_followup) {

			if (StringUtils.isNotEmpty(hasBranch)
					&& hasBranch.equals("true")) {

				Intent intent = new Intent();
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("contactUserDtos", (Serializable) contactList);
				intent.putExtra("listType", 4);
				intent.putExtra("contact_authority_sign", 2);
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, CHOOLE_FOLLOWUP);
			} else {
				ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
			}
		} else
			Log.e("AddCustomersDetailActivity", "点错了");
	}

	/**
	 * Shows the location and add-contact buttons, and returns true, only when adding; every other
	 * flag returns false.
	 */
	@Override
	boolean isNewOne() {
		switch (flag) {
		case 0:
			location_btn.setVisibility(View.GONE);
			add_btn.setVisibility(View.GONE);
			return false;

		case 1:
			location_btn.setVisibility(View.VISIBLE);
			add_btn.setVisibility(View.VISIBLE);
			return true;

		default:
			return false;
		}

	}

	/**
	 * In edit mode, clears picked photos and refills the display values from cus. In add mode,
	 * closes the screen.
	 */
	@Override
	void reback() {
		if (flag == 0) {
			if (cus != null) {
				if (pub_layout != null)
					pub_layout.delDateAndShowView();
				initData();
			}
		} else
			finish();

	}

	/**
	 * Deletes the customer's photo group using the first photo's id and the group size. When the
	 * group is empty no request is made and success is still reported, which resets the image
	 * panel.
	 */
	@Override
	void deletePic() {
		loadingDialog.setContent("正在删除图片...");
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msgMessage = handler.obtainMessage();

				try {
					if (cus.getPhotoGroup() != null
							&& cus.getPhotoGroup().size() > 0)
						iCommonBiz.delPhoto(cus.getCustomerId(),
								cus.getPhotoGroup().get(0).id,
								cus.getPhotoGroup().size() + "", "1");
					msgMessage.arg1 = DELETE_IMG_SUCCESS;
				} catch (CommonException e) {
					msgMessage.arg1 = DELETE_IMG_FAIL;
					msgMessage.obj = e.getMessage();
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msgMessage);
				}
			}
		}).start();
	}

	/**
	 * Clears the photo lists and the picked photo data, and stops the location animation.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPicList != null)
			mPicList.clear();
		if (willDeletePicList != null)
			willDeletePicList.clear();
		if (pub_layout != null)
			pub_layout.delDate();
		if (location_layout != null) {
			location_layout.stopRefreshViewAnimation();
		}
	}

	/**
	 * Re-shows the first photo of the loaded customer on every resume. Fetches the level and type
	 * lists only when editing is allowed. Both loaders skip the request once their list has
	 * entries, so later resumes do not refetch.
	 */
	@Override
	protected void onResume() {
		if (imageDatas != null && imageDatas.size() > 0) {
			mPicList.clear();
			mPicList.addAll(imageDatas);
			imageLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					imageDatas.get(0).fileName,
					modular_customer_image,
					ImageLoaderUtils
							.createImageLoader(R.drawable.defulat_photo));
		}
		if (cusEditEnable != null && cusEditEnable.equals("0")) {
			Log.e("AddCustomersDetailActivity", ("不能编辑1"));
		} 
		else if (enable) {
			getCustomerLevelList();
			getCustomerTypeList();
		} else {
			Log.e("AddCustomersDetailActivity", ("不能编辑2"));
		}
		pub_layout.setAlwaysHide(false);
		super.onResume();
	}

	/**
	 * Camera and album results go to pub_layout. Picker results update both the field text and the
	 * object newData reads.
	 */
	@Override
	void handleResult(int requestCode, int resultCode, Intent data) {
		Log.e("handleResult", 1111111 + "=" + (pub_layout != null));
		if (pub_layout != null
				&& (requestCode == pub_layout.TAKE_PICTURE || requestCode == pub_layout.TAKE_PHOTO))
			pub_layout.handleActivityResult(this, requestCode, resultCode, data);

		if (requestCode == CHOOLE_TYPLE && resultCode == RESULT_OK
				&& data != null) {

			typle = (CustomerLevelListDto.CustomerLevelDto) data
					.getSerializableExtra("customerLevel");
			if (typle.name != null) {
				et_typle.setText(typle.name);
			}

		}
		if (requestCode == CHOOLE_LEVEL && resultCode == RESULT_OK
				&& data != null) {

			level = (CustomerLevelListDto.CustomerLevelDto) data.getSerializableExtra("customerLevel");
			if (level.name != null) {
				et_level.setText(level.name);
			}

		}
		// The group result is taken whatever the resultCode. A returned id of "-1" blanks the
		// field and clears cityDto.
		if (requestCode == CHOOLE_AREA && data != null) {
			cityDto = (CityDto) data.getSerializableExtra("CITYDTO");
			if (cityDto != null && cityDto.cityName != null) {
				et_area.setText(cityDto.cityName);
			}else if(cityDto.id != null && "-1".equals(cityDto.id)){
				et_area.setText("");
				cityDto=null;
			}
		}
		// The follower result replaces contactList. A non-empty list also rebuilds monitors, with
		// the first chosen person as master "1" and the rest "0".
		if (requestCode == CHOOLE_FOLLOWUP && resultCode == RESULT_OK) {
			et_followup.setText("");
			contactList.clear();

			List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
					.getSerializableExtra("finalContactUserList");
			if (finalContactUserList != null
					&& finalContactUserList.size() != 0) {
				monitors.clear();
				contactList.addAll(finalContactUserList);
				String followupString = "";
				for (int i = 0; i < finalContactUserList.size(); i++) {
					ContactUserDto conUserDto = finalContactUserList.get(i);
					System.out.println("姓名：" + conUserDto.userRealName);
					followupString += conUserDto.userRealName + ",";
					MonitorsDto monitorsDto = new MonitorsDto();
					monitorsDto.customerMonitorUserId = conUserDto.id + "";
					monitorsDto.customerMonitorUserName = conUserDto.userRealName;
					if (i == 0) {
						monitorsDto.isMaster = "1";
					} else {
						monitorsDto.isMaster = "0";
					}
					monitors.add(monitorsDto);
				}
				if (followupString != null && !followupString.equals("")) {
					et_followup
							.setText(followupString.subSequence(0,
									followupString.length() - 1));
				}

			}
		}

		// A valid contact replaces layout3's content with one row. Its delete icon resets con and
		// shows the add button again. Tapping its name reopens the form in edit mode with that
		// contact.
		if (resultCode == 273) {
			con = new ContentsDto();
			Log.e("data", data + "");
			con = (ContentsDto) data.getSerializableExtra("CONN");

			if (con != null && con.cusConnName != null
					&& con.cusConnPhone != null) {
				add_btn.setVisibility(View.GONE);
				View view = getLayoutInflater().inflate(
						R.layout.modular_customer_conn_item, null);
				conn_delete = (ImageView) view.findViewById(R.id.conn_isdeleted);
				conn_content = (TextView) view.findViewById(R.id.tv_conn_content);
				conn_content.setText(con.cusConnName);
				conn_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						con = new ContentsDto();
						layout3.removeAllViews();
						layout3.setVisibility(View.GONE);
						add_btn.setVisibility(View.VISIBLE);
					}
				});
				conn_content.setSingleLine(true);
				conn_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								AddCustomersDetailActivity.this,
								AddContentActivity.class);
						intent.putExtra("CONTENT", con);
						intent.putExtra("FLAG", 0);
						intent.putExtra("ISSAVEINLOCATION", true);
						startActivityForResult(intent, 1);
					}
				});
				layout3.setVisibility(View.VISIBLE);
				layout3.removeAllViews();
				layout3.addView(view);
			} else {
				if (!layout3.isShown())
					add_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches only while cusTypleList is empty. isGetTypleList is false while the request runs,
	 * and finally sets it back to true before posting, so onClick and the handler both see the
	 * fetch as finished. The dialog is dismissed here only if the level fetch is idle.
	 */
	private void getCustomerTypeList() {
		if (cusTypleList == null || cusTypleList.size() <= 0) {
			loadingDialog.setContent("正在获取数据");
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			isGetTypleList = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msgMessage = handler.obtainMessage();
					try {
						CustomerLevelListDto customerLevelListDto = iCustomerBiz
								.getCustomerTypeList();
						cusTypleList = customerLevelListDto.customerTypeList;

						msgMessage.arg1 = GET_TYPLE_SUC;
					} catch (CommonException e) {
						msgMessage.arg1 = GET_TYPLE_FAIL;
						msgMessage.what = e.getStatus();
					} finally {
						if (isGetLevelList) {
							loadingDialog.dismiss();
						}
						isGetTypleList = true;
						handler.sendMessage(msgMessage);
					}
				}
			}).start();
		}
	}
	/**
	 * Same scheme as the type loader for the level list. This one leaves dismissing the dialog to
	 * the handler.
	 */
	private void getCustomerLevelList() {
		if (cusLevelList == null || cusLevelList.size() <= 0) {
			loadingDialog.setContent("正在获取数据");
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			isGetLevelList = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msgMessage = handler.obtainMessage();
					try {
						CustomerLevelListDto customerLevelListDto = iCustomerBiz
								.getCustomerLevel();
						cusLevelList = customerLevelListDto.customerTitleList;
						msgMessage.arg1 = GET_LEVEL_SUC;
					} catch (CommonException e) {
						msgMessage.arg1 = GET_LEVEL_FAIL;
						msgMessage.what = e.getStatus();
					} finally {
						isGetLevelList = true;
						handler.sendMessage(msgMessage);
					}
				}
			}).start();
		}
	}

	/**
	 * Saves the flags, the DTOs, the picker lists with their status flags, and the current typed
	 * text. The shared static PhotoBimp.drr is saved only when non-empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle b) {
		Log.e("onSaveInstanceState", "onSaveInstanceState");
		b.putInt("flag", flag);
		b.putBoolean("enable", enable);
		b.putBoolean("isDownloadFromWeb", isDownloadFromWeb);
		b.putSerializable("cus", cus);
		b.putSerializable("new_cus", new_cus);
		b.putString("cusId", cusId);
		b.putSerializable("con", con);
		b.putSerializable("contactList", (Serializable) contactList);
		b.putSerializable("cusLevelList", (Serializable) cusLevelList);
		b.putBoolean("isGetLevelList", isGetLevelList);
		b.putBoolean("isGetLevelListCus", isGetLevelListCus);
		b.putSerializable("cusTypleList", (Serializable) cusTypleList);
		b.putBoolean("isGetTypleList", isGetTypleList);
		b.putBoolean("isGetTypleListCus", isGetTypleListCus);
		b.putSerializable("monitors", (Serializable) monitors);
		b.putSerializable("imageDatas", (Serializable) imageDatas);

		b.putSerializable("level", level);
		b.putSerializable("typle", typle);
		b.putSerializable("cityDto", cityDto);

		b.putString("cusName", et_name.getText().toString());
		b.putString("cusAdress", et_address.getText().toString());
		b.putString("cusRemark", et_remark.getText().toString());

		if (PhotoBimp.drr != null && PhotoBimp.drr.size() != 0) {
			b.putStringArrayList("bimpDrr", (ArrayList<String>) PhotoBimp.drr);
		}

		super.onSaveInstanceState(b);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the state onCreate did not read back. The contact row is rebuilt exactly as in
		// handleResult.
		Log.e("onRestoreInstanceState", "onRestoreInstanceState");
		isDownloadFromWeb = savedInstanceState.getBoolean("isDownloadFromWeb");
		new_cus = (CustomersDto) savedInstanceState.getSerializable("new_cus");
		cusId = savedInstanceState.getString("cusId");
		con = (ContentsDto) savedInstanceState.getSerializable("con");
		contactList = (List<ContactUserDto>) savedInstanceState
				.getSerializable("contactList");

		cusLevelList = (List<CustomerLevelListDto.CustomerLevelDto>) savedInstanceState
				.getSerializable("cusLevelList");
		isGetLevelList = savedInstanceState.getBoolean("isGetLevelList");
		isGetLevelListCus = savedInstanceState
				.getBoolean("isGetLevelListCus");
		
		
		cusTypleList = (List<CustomerLevelListDto.CustomerLevelDto>) savedInstanceState
				.getSerializable("cusTypleList");
		isGetTypleList = savedInstanceState.getBoolean("isGetTypleList");
		isGetTypleListCus = savedInstanceState.getBoolean("isGetTypleListCus");

		monitors = (List<MonitorsDto>) savedInstanceState
				.getSerializable("monitors");

		imageDatas = (List<ImageDataCard>) savedInstanceState
				.getSerializable("imageDatas");

		cusName= savedInstanceState.getString("cusName");
		cusAdress= savedInstanceState.getString("cusAdress");
		cusRemark= savedInstanceState.getString("cusRemark");
		
		// SET_TEXT is queued with a 500 ms delay, so it runs only after this method, including the
		// super call at its end, has returned.
		Message msg = handler.obtainMessage();
		msg.arg1 = SET_TEXT;
		handler.sendMessageDelayed(msg, 500);




		if (con != null && con.cusConnName != null && con.cusConnPhone != null) {
			add_btn.setVisibility(View.GONE);
			View view = getLayoutInflater().inflate(
					R.layout.modular_customer_conn_item, null);
			conn_delete = (ImageView) view.findViewById(R.id.conn_isdeleted);
			conn_content = (TextView) view.findViewById(R.id.tv_conn_content);
			conn_content.setText(con.cusConnName);
			conn_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					con = new ContentsDto();
					layout3.removeAllViews();
					layout3.setVisibility(View.GONE);
					add_btn.setVisibility(View.VISIBLE);
				}
			});
			conn_content.setSingleLine(true);
			conn_content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AddCustomersDetailActivity.this,
							AddContentActivity.class);
					intent.putExtra("CONTENT", con);
					intent.putExtra("FLAG", 0);
					intent.putExtra("ISSAVEINLOCATION", true);
					startActivityForResult(intent, 1);
				}
			});
			layout3.setVisibility(View.VISIBLE);
			layout3.removeAllViews();
			layout3.addView(view);
		} else {
			if (!layout3.isShown())
				add_btn.setVisibility(View.VISIBLE);
		}
		// Picked photo paths go back into the shared static list only when pub_layout exists and
		// paths were saved.
		if (pub_layout != null
				&& savedInstanceState.getStringArrayList("bimpDrr") != null
				&& savedInstanceState.getStringArrayList("bimpDrr").size() > 0) {
			PhotoBimp.drr.clear();
			PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));
		}

		// A restored screen that is not already marked for editing is switched into edit mode.
		if (!rightImageView.isSelected()) {
			rightImageView.setSelected(true);
			setIsEnable();
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
}
