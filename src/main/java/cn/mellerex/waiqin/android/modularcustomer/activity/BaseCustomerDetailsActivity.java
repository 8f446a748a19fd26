/*
 * Abstract base screen for one customer's details, built around a single business-card image, an
 * optional location and photo bar, and a view/edit mode on the top-right icon. onCreate takes the
 * context from the subclass, inflates the shared layout, finds and wires the views, and then
 * creates the picture lists. The abstract hooks let each subclass decide editability, saving,
 * committing, deleting the image and handling returned results. The base class keeps the edit
 * state in the icon's selected flag, saves and restores the location across instance-state loss,
 * and swaps the two submit buttons when the soft keyboard opens or closes.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 客户详情界面抽象类 */
public abstract class BaseCustomerDetailsActivity extends ImageTitleActivity
		implements View.OnLayoutChangeListener {
	/**
	 * Called first in onCreate, before the layout is inflated; the result is stored in mContext
	 * and used for the loading dialog, the LoginInfo lookups, dialogs and starting the image
	 * pager.
	 */
	abstract Context setContext(); // 上下文

	/**
	 * Decides whether setListener starts the form enabled, and whether onResume shows the location
	 * button when no location is displayed.
	 */
	abstract boolean isNewOne(); // 是否新增

	abstract void setSave(); // 点击  保存

	abstract void setIsNotEnable(); // 设置不可用

	abstract void setIsEnable(); // 设置可用

	abstract void setCommit(); // 点击提交

	abstract void clickAddBtn(); // 点击 +号按钮

	/**
	 * Read in initBaseView and onResume; when it returns false the bottom bar stays hidden, and
	 * location_btn, photo_btn and add_btn are never looked up and stay null.
	 */
	abstract boolean setFunVisible(); // funView可见性

	abstract void deletePic(); // 删除图片

	/**
	 * Called only from the abandon button of showFinishAlertDialog2, after the edit icon is
	 * deselected and before the form is disabled.
	 */
	abstract void reback(); // 点击完成后放弃 (回退页面)

	/**
	 * Receives every activity result that reaches onActivityResult, including photo results for
	 * pub_layout.
	 */
	abstract void handleResult(int requestCode, int resultCode, Intent data);  // 页面传值

	public Context mContext;

	public Button commit_btn, detail_submit_fullscreen_btn;
	public LinearLayout choose_layout;
	public ImageButton location_btn, photo_btn, add_btn;
	public LocationControl location_layout;
	public PublishedLayout pub_layout;

	public RelativeLayout rl_fullscreen;         // 全屏view
	public RelativeLayout imageLayout;
	public LoadingDialog loadingDialog;
	public LinearLayout layout1, layout2, layout3;
	public ScrollView scrollView;

	public ImageView modular_customer_image;       // 名片
	public ImageView isdeleted;                    // 删除图片
	public ImageView rightImageView;

	public List<ImageDataCard> mPicList;
	/**
	 * Holds at most the first entry of mPicList while a delete is pending; it is filled just
	 * before deletePic and cleared when the delete dialog is cancelled.
	 */
	public List<ImageDataCard> willDeletePicList;  // 将要删除的图片集合


	public static final int ADD_RECODE = 1; // 添加返回码

	/**
	 * One third of the display height, measured once in onCreate; for a 1920 px tall display it is
	 * 640, and onLayoutChange treats a bottom shift larger than that as the keyboard opening or
	 * closing.
	 */
	private int keyHeight ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = setContext();
		setContentLayout(R.layout.modular_customer_detail_layout);
		loadingDialog = new LoadingDialog(mContext);
		keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;// 软键盘弹出判断阈值
		// Must run after mContext is set, because initFuntionView reads photo settings from
		// LoginInfo with it.
		initBaseView();
		mPicList = new ArrayList<ImageDataCard>();
		willDeletePicList = new ArrayList<ImageDataCard>();
	}

	@Override
	public void setListener() {
		// New records open editable; existing ones open read-only until the top-right icon is
		// tapped.
		if (isNewOne()) {
			setIsEnable();
		} else {
			setIsNotEnable();
		}
		// Tapping the scroll area hides the keyboard; returning false lets the ScrollView still
		// handle the touch and scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化基础view(右上角view、全屏、可拍照、定位)
	 */
	private void initBaseView() {
		rightImageView = getRightImageView();
		showRightImageView(); // 右上角显示编辑名片图片
		// initConverView must run before setOnchick, which attaches listeners to the views it
		// finds.
		initConverView();
		setOnchick();
		// initFuntionView must run before initChooseBtn, which links photo_btn to pub_layout.
		initFuntionView();
		if (setFunVisible()) { // funView 可见性
			choose_layout.setVisibility(View.VISIBLE);
			initChooseBtn();
			setChooseListener();
		}
	}

	/**
	 * 初始化view
	 */
	private void initConverView() {
		rl_fullscreen = (RelativeLayout) findViewById(R.id.rl_fullscreen);
		scrollView = (ScrollView) findViewById(R.id.modular_customer_scroll);
		layout1 = (LinearLayout) findViewById(R.id.modular_customer_layout1); // 名片布局
		layout2 = (LinearLayout) findViewById(R.id.modular_customer_layout2); // 编辑布局
		layout3 = (LinearLayout) findViewById(R.id.modular_customer_layout3); // 点击添加布局
		commit_btn = (Button) findViewById(R.id.detail_submit_btn);
		detail_submit_fullscreen_btn = (Button) findViewById(R.id.detail_submit_fullscreen_btn);
		imageLayout = (RelativeLayout) findViewById(R.id.modular_customer_layout4); // 上级布局
		imageLayout.setVisibility(View.GONE);
		modular_customer_image = (ImageView) findViewById(R.id.modular_customer_image); // 中间名片
		isdeleted = (ImageView) findViewById(R.id.isdeleted); // 删除图片
	}

	/**
	 * 初始化底部控件 (定位、图片、分组)
	 */
	private void initChooseBtn() {
		location_btn = (ImageButton) this.findViewById(R.id.imagetop1); //获取当前位置
		photo_btn = (ImageButton) this.findViewById(R.id.imagetop2); //拍照
		add_btn = (ImageButton) this.findViewById(R.id.imagetop3);
		pub_layout.setRelatedView(photo_btn);
	}

	/**
	 * 初始化基础功能(拍照、定位)
	 */
	private void initFuntionView() {
		location_layout = (LocationControl) this.findViewById(R.id.modular_customer_location_layout);
		pub_layout = (PublishedLayout) this.findViewById(R.id.modular_customer_pub_layout);
		choose_layout = (LinearLayout) this.findViewById(R.id.modular_customer_choose_layout);
		location_layout.setTvdw("标    注：");
		pub_layout.setTitleText("拍    照：");
		location_layout.setVisibility(View.GONE);
		choose_layout.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		// The stored photo type is parsed as an int, so a non-numeric value throws
		// NumberFormatException and onCreate does not finish.
		pub_layout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
		pub_layout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
		pub_layout.setHideView(0);
		// A limit of one photo matches the single card image and the delete path, which only ever
		// queues mPicList.get(0).
		pub_layout.setMAX_PHOTO(1); // 最多只能拍一张照片
	}


	/**
	 * 功能view显隐
	 */
	public void setFuntionViewShow(boolean show) {
		if (show) {
			if (choose_layout != null) {
				choose_layout.setVisibility(View.VISIBLE);
			}
		} else {
			if (choose_layout != null) {
				choose_layout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 右上角编辑图标点击
	 */
	public void toggle() {
		// The selected flag means edit mode: the first tap enables the form, and the second tap
		// locks the photo layout and hands off to setSave. The flag is not cleared here; the
		// abandon dialog clears it.
		if (rightImageView.isSelected()) { // 完成,判断 成功 or 放弃
			if (pub_layout != null) {
				pub_layout.setEnabled(false);
			}
			setSave();
		} else {
			rightImageView.setSelected(true);
			setIsEnable();
			if (pub_layout != null) {
				pub_layout.setEnabled(true);
			}
		}
	}


	/**
	 * 按钮点击相关
	 */
	private void setOnchick() {
		modular_customer_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPicList != null) {
					Intent intent = new Intent(mContext,
							ImagePagerActivity.class);
					// The whole list is sent and the pager opens on index 0, the card image.
					intent.putExtra("imageDataCards", (Serializable) mPicList);
					intent.putExtra("imagePosition", 0);
					mContext.startActivity(intent);
				}

			}
		});

		// 删除图片
		isdeleted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteImageAlertDialog();
			}
		});

		// 编辑
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCommit();
			}
		});
		detail_submit_fullscreen_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCommit();
			}
		});
	}

	/**
	 * 底部按钮点击
	 */
	private void setChooseListener() {
		location_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If GPS is off, the prompt is shown but location still starts; hiding the button
				// afterwards means one tap starts one lookup.
				if (!NetworkUitls.isOpenGps(mContext)) {
					NetworkUitls.buildAlertMessageNoGps(mContext);
				}
				location_layout.setVisibility(View.VISIBLE);
				location_layout.startLocation();
				location_btn.setVisibility(View.GONE);
			}
		});
		photo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pub_layout != null) {
					pub_layout.startTakeThePhoto(0);
				}
			}
		});
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickAddBtn();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch forwards a value equal to requestCode, so handleResult sees the same code in
		// all three cases.
		if (requestCode == pub_layout.TAKE_PICTURE) {
			handleResult(pub_layout.TAKE_PICTURE, resultCode, data);
		} else if (requestCode == pub_layout.TAKE_PHOTO) {
			handleResult(pub_layout.TAKE_PHOTO, resultCode, data);
		} else {
			handleResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// With the bar on and the location shown, the lookup restarts if the address is null,
		// empty, the failure text or the in-progress text. With the location hidden, the button
		// appears only for new records. With the bar off, the button is hidden if it exists.
		if (location_layout != null && setFunVisible()) {
			Log.e("onResume", "location_layout.getVisibility()"
					+ location_layout.getVisibility());
			if (location_layout.getVisibility() == View.VISIBLE) {
				location_btn.setVisibility(View.GONE);
				if (location_layout.getAddress() == null
						|| location_layout.getAddress().equals("")
						|| location_layout.getAddress().equals("定位失败")
						|| location_layout.getAddress().equals("定位中...")) {
					location_layout.startLocation();
				}
			} else {
				if (isNewOne()) {
					Log.e("onResume", "!!!!!!!location_layout.isShown()");
					location_btn.setVisibility(View.VISIBLE);
				}
			}
		}else {
			if (location_btn != null) {
				location_btn.setVisibility(View.GONE);
			}
		}
		super.onResume();
		// The layout listener is attached on every resume, so keyboard detection starts once the
		// screen is in front.
		rl_fullscreen.addOnLayoutChangeListener(this);
	}

	/**
	 * 提示放弃
	 */
	public void showFinishAlertDialog2(String dialogMsg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(dialogMsg);

		// The positive button is labelled cancel and only closes the dialog. The negative
		// "abandon" button leaves edit mode by deselecting the icon, calling reback, and then
		// disabling the form.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("放弃",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						rightImageView.setSelected(false);
						reback(); // 放弃
						setIsNotEnable();

					}

				});

		builder.create().show();
	}

	/**
	 * 提示删除图片
	 */
	public void showDeleteImageAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定删除图片？");

		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						willDeletePicList.clear();
					}
				});

		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Nothing is queued when there is no picture; otherwise only the first
						// picture is queued, and deletePic decides what to do with it.
						if (mPicList != null && mPicList.size() > 0) {
							// 标识上传接口，表示删除所有的
							willDeletePicList.clear();
							willDeletePicList.add(mPicList.get(0));
							deletePic();
						}
					}
				});

		builder.create().show();
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Location keys are written only when an address exists, so onRestoreInstanceState finds a
		// null address otherwise and falls back to showing the location button.
		if (StringUtils.isNotEmpty(location_layout.getAddress())) {
			Log.e("onSaveInstanceState", outState.getInt("sign") + "=sign");
			Map<String, String> map = location_layout.getLocationMsg();
			outState.putString("address", map.get("address"));
			outState.putString("latitude", map.get("latitude"));
			outState.putString("longitude", map.get("longitude"));
			outState.putString("bdlongitude", map.get("bdlongitude"));
			outState.putString("bdlatitude", map.get("bdlatitude"));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// If the address is restored, the full coordinate map is pushed back and the location row
		// replaces the button. Otherwise the row is hidden and the button is shown. location_btn
		// is null-checked because it exists only when the bar is enabled.
		if (location_layout != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("address", savedInstanceState.getString("address"));
			if (StringUtils.isNotEmpty(savedInstanceState.getString("address"))) {
				map.put("latitude", savedInstanceState.getString("latitude"));
				map.put("longitude", savedInstanceState.getString("longitude"));
				map.put("bdlongitude",
						savedInstanceState.getString("bdlongitude"));
				map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
				location_layout.setLocationMsg(map);
				location_layout.setVisibility(View.VISIBLE);
				if (location_btn != null) {
					location_btn.setVisibility(View.GONE);
				}
			} else {
				location_layout.setVisibility(View.GONE);
				if (location_btn != null) {
					location_btn.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Detects, whether keyboard is visible
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped so the first layout pass does not count as a change. Example
		// with keyHeight 640: if the bottom goes from 1800 to 1000, the drop of 800 shows the
		// fullscreen submit button; if it goes from 1000 back to 1800, the normal button returns.
		// Posting defers the visibility change until after the current layout pass.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 表示软键盘弹出
			rl_fullscreen.post(new Runnable() {
				@Override
				public void run() {
					detail_submit_fullscreen_btn.setVisibility(View.VISIBLE);
					commit_btn.setVisibility(View.GONE);
				}
			});

		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			rl_fullscreen.post(new Runnable() {
				@Override
				public void run() {
					detail_submit_fullscreen_btn.setVisibility(View.GONE);
					commit_btn.setVisibility(View.VISIBLE);

				}
			});
		}
	}

}
