/*
 * Lets the user pick a photo theme from a two-level tree and hands the choice back to the calling
 * screen as an activity result. The themes come from the "photo_theme" intent extra when present.
 * Otherwise a background thread fetches them through the photo biz layer and posts the outcome to
 * a main-thread Handler. Top-level themes fill parent_theme. Tapping one that has children clears
 * child_theme, refills it and slides it in. Tapping a leaf at either level sets the result (title,
 * id, and the parent title for children) and finishes.
 */
package cn.mellerex.waiqin.android.modularphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularphoto.biz.IPhotoBiz;
import cn.mellerex.waiqin.android.modularphoto.biz.impl.PhotoBizImpl;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ThemeLayoutActivity extends ImageTitleActivity {

	@ViewInject(R.id.parent_theme)
	private LinearLayout parent_theme;
	@ViewInject(R.id.child_theme)
	private LinearLayout child_theme;

	private Context mContext;

	private List<PFTreeDto> allThemes;// 获取拍照主题的内存集合
	/**
	 * Result code passed to every setResult call in this screen, so the caller must compare
	 * against 10000 to recognise a chosen theme.
	 */
	private int FLAG_THEME_ACTIVITY_SKIP = 10000;
	/**
	 * Tag put in arg1 of the fetch message; the handler ignores messages with any other arg1.
	 */
	private final int THEME_HANDLER = 10001;
	/**
	 * Starts as an empty list so the first fetch always runs; once it holds nodes, later fetches
	 * reuse it without calling the biz layer.
	 */
	private List<PFTreeDto> alllists = new ArrayList<PFTreeDto>();
	private IPhotoBiz iPhotoBiz;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, and injection before init(), because init() may
		// call themeParent(), which adds rows to the injected parent_theme.
		setContentLayout(R.layout.common_themelayout);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		setTitle("主题");
		mContext = this;
		iPhotoBiz = new PhotoBizImpl();
		loadingDialog = new LoadingDialog(mContext);

		// 读取传入的拍照主题
		allThemes = (List<PFTreeDto>) getIntent().getSerializableExtra("photo_theme");
		if (allThemes != null) {
			themeParent(allThemes);
		} else {
			// 获取拍照主题
			getPhotoTheme();
		}
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	private void getPhotoTheme() {
		// Refreshes the shared session id from the stored login info before the background request
		// starts.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		loadingDialog.setContent("正在获取信息...");
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// arg1 identifies the request, and what carries the status: 1000 on success, or
				// the CommonException's status on failure.
				Message msg = new Message();
				msg.arg1 = THEME_HANDLER;
				try {
					if (alllists == null || alllists.size() <= 0) {
						alllists = iPhotoBiz.getPFTreeNode();
					}
					msg.what = 1000;
				} catch (CommonException e) {
					msg.obj = e;
					msg.what = e.getStatus();
				}
				// The result is posted to the Handler because views may only be changed on the
				// main thread, not on this worker thread.
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Created as a field of the activity, so it is bound to the main looper and handleMessage runs
	 * on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case THEME_HANDLER:
				// The dialog is dismissed for every result. Only status 1000 builds the list; any
				// other status just closes the dialog.
				loadingDialog.dismiss();
				if (msg.what == 1000) {
					if (alllists == null || alllists.size() == 0) {
						ToastUtils.showMsgShort(mContext, "拍照主题为空，请稍候再试");
						return;
					}
					themeParent(alllists);// 一级主题
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void setListener() {

	}

	/**
	 * Builds one row per top-level theme. The arrow icon is INVISIBLE rather than GONE for leaves,
	 * so titles stay aligned with rows that have children.
	 */
	private void themeParent(List<PFTreeDto> pfLists) {
		for (int i = 0; i < pfLists.size(); i++) {
			final PFTreeDto pfTreeDto = pfLists.get(i);
			final View view = getLayoutInflater().inflate(R.layout.item_parent_theme, null);
			ImageView iv_opentheme = (ImageView) view.findViewById(R.id.iv_opentheme);
			final TextView textStr = (TextView) view.findViewById(R.id.tv_theme);
			textStr.setText(pfTreeDto.getTittle());
			if (pfTreeDto.getChildren() == null || pfTreeDto.getChildren().size() == 0) {
				iv_opentheme.setVisibility(View.INVISIBLE);
			} else {
				iv_opentheme.setVisibility(View.VISIBLE);
			}
			parent_theme.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every row's background first, so only the row tapped now ends up
					// highlighted.
					for (int i = 0; i < parent_theme.getChildCount(); i++) {
						View vs = parent_theme.getChildAt(i);
						vs.setBackgroundColor(getResources().getColor(R.color.photo_theme));
					}
					// A theme without children is itself the selection: its title and id go back
					// to the caller and the screen closes.
					if (pfTreeDto.getChildren() == null || pfTreeDto.getChildren().size() == 0) {
						Intent intent = new Intent();
						intent.putExtra("themeTitle", pfTreeDto.getTittle());
						intent.putExtra("themeTitleId", pfTreeDto.getId());
						setResult(FLAG_THEME_ACTIVITY_SKIP, intent);
						finish();
					} else {
						// Highlights the tapped parent and shows its children in the second
						// column.
						view.setBackgroundColor(getResources().getColor(cn.mellerex.libupdater.R.color.white));
						themeChild(pfTreeDto.getChildren(), pfTreeDto.getTittle());
					}

				}
			});
		}
	}

	private void themeChild(List<PFTreeDto> pfLists, final String parentTitle) {
		// Cleared first because tapping another parent replaces the child list instead of
		// appending to it.
		child_theme.removeAllViews();
		for (int i = 0; i < pfLists.size(); i++) {
			final PFTreeDto pfTreeDto = pfLists.get(i);
			final View view = getLayoutInflater().inflate(R.layout.item_parent_theme, null);
			ImageView iv_opentheme = (ImageView) view.findViewById(R.id.iv_opentheme);
			final TextView textStr = (TextView) view.findViewById(R.id.tv_theme);
			// Indents child titles by 30 pixels to set them apart from top-level rows.
			textStr.setPadding(30, 0, 0, 0);
			textStr.setText(pfTreeDto.getTittle());
			// GONE because the tree is shown only two levels deep, so children never open further.
			iv_opentheme.setVisibility(View.GONE);
			child_theme.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("themeTitle", pfTreeDto.getTittle());
					intent.putExtra("themeTitleId", pfTreeDto.getId());
					// Only child selections carry parentTitle; a top-level leaf result has just
					// themeTitle and themeTitleId.
					intent.putExtra("parentTitle", parentTitle);
					setResult(FLAG_THEME_ACTIVITY_SKIP, intent);
					finish();
				}
			});
		}
		// The slide-in (from 800 px to the right over 400 ms) runs only the first time the column
		// becomes visible; later parent taps swap its contents without animating.
		if (child_theme.getVisibility() != View.VISIBLE) {
			TranslateAnimation animLayout_home = new TranslateAnimation(800, 0, 0, 0);
			animLayout_home.setDuration(400);
			child_theme.startAnimation(animLayout_home);
		}
		child_theme.setVisibility(View.VISIBLE);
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
