/*
 * Inflates a fixed frame into the window and keeps references to its parts, which subclasses reach
 * through the getters and the show/hide helpers. Content goes into the middle container through
 * setContentLayout, which replaces whatever was there. The back area always leads to back(). The
 * Back key leads there only while setDialog(true) is in force; otherwise it gets the default
 * handling. back() finishes at once unless editing is flagged, in which case a confirm dialog
 * comes first. A text watcher on the search field switches the search button text and the clear
 * icon as the field becomes empty or non-empty.
 */
package cn.mellerex.common.library.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.widget.CustomDialog;

/**
 * Base screen with the library's frame: a title bar (back, left and right buttons, title), a
 * search bar that can take the title's place, the content container and a bottom container.
 * onCreate only builds the frame; subclasses call setContentLayout and then injectView, init and
 * setListener themselves.
 */
public abstract class ImageTitleActivity extends BaseActivity {

	private View titleView;
	private LinearLayout titleContentLayout;
	private LinearLayout backLayout;
	private LinearLayout linearLogo;
	private ImageView imageBack;
	private ImageView leftImageView;
	private TextView leftTextView;
	private TextView titleTextView;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	private TextView rightTextView;
	private LinearLayout searchLayout;
	private EditText searchEditText;
	private TextView searchTextView;
	/** 搜索框的清除按钮 */
	protected ImageView deleteImageView;
	private LinearLayout layoutContent;
	private LinearLayout layoutBottom;
	/** 返回时是否提示放弃编辑 */
	private boolean isDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the frame; subclasses put their own layout into the content container with
		// setContentLayout rather than replacing this view.
		super.setContentView(R.layout.common_title_activity);
		// Each lookup below must find its view in common_title_activity, since the helpers use
		// these fields without null checks.
		titleView = findViewById(R.id.common_title_relativelayout);
		titleContentLayout = (LinearLayout) findViewById(R.id.common_title_content_linearlayout);
		backLayout = (LinearLayout) findViewById(R.id.common_back_linearlayout);
		linearLogo = (LinearLayout) findViewById(R.id.common_logo_linearlayout);
		imageBack = (ImageView) findViewById(R.id.common_back_imageview);
		leftImageView = (ImageView) findViewById(R.id.common_title_left_imageview);
		leftTextView = (TextView) findViewById(R.id.common_title_left_textview);
		titleTextView = (TextView) findViewById(R.id.common_title_textview);
		rightImageView = (ImageView) findViewById(R.id.common_title_right_imageview);
		rightAlignImageView = (ImageView) findViewById(R.id.common_title_rightalign_imageview);
		rightTextView = (TextView) findViewById(R.id.common_title_right_textview);
		searchLayout = (LinearLayout) findViewById(R.id.common_search_linearlayout);
		searchEditText = (EditText) findViewById(R.id.common_search_edittext);
		searchTextView = (TextView) findViewById(R.id.common_search_textview);
		deleteImageView = (ImageView) findViewById(R.id.common_search_delete_imageview);
		layoutContent = (LinearLayout) findViewById(R.id.common_layoutContent_linearLayout);
		layoutBottom = (LinearLayout) findViewById(R.id.common_bottom_linearlayout);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 有内容时显示“搜索”和清除按钮，没有内容时显示“取消”
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing "a" shows 搜索 and the clear icon; deleting back to empty shows 取消
				// and hides the icon.
				if (s.length() > 0) {
					searchTextView.setText("搜索");
					deleteImageView.setVisibility(View.VISIBLE);
				} else {
					searchTextView.setText("取消");
					deleteImageView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 返回：编辑中（setDialog(true)）先确认是否放弃
	 */
	private void back() {
		// In the dialog, 取消 only closes it and keeps the screen; 放弃 closes it and finishes.
		if (isDialog) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("是否放弃本次编辑");
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) is taken, and only while editing is flagged
		// and the screen isn't already finishing. Returning true consumes the key, so the default
		// finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isDialog && !isFinishing()) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置返回时是否提示放弃编辑
	 */
	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	/**
	 * 把布局放进内容区
	 */
	public void setContentLayout(int layoutId) {
		// Clearing first means a second call swaps the content instead of stacking layouts;
		// attachToRoot true adds the inflated views straight into layoutContent.
		layoutContent.removeAllViews();
		LayoutInflater.from(this).inflate(layoutId, layoutContent, true);
	}

	public View getLayoutContentView() {
		return layoutContent;
	}

	public View getTitleView() {
		return titleView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The null check lets a call made before onCreate binds the view still set the activity
		// title.
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and goes through setTitle(CharSequence), so the title bar text
		// follows too.
		setTitle(getText(titleId));
	}

	public ImageView getImageBack() {
		return imageBack;
	}

	public void hideImageBack() {
		imageBack.setVisibility(View.GONE);
	}

	public LinearLayout getBackLayout() {
		return backLayout;
	}

	public LinearLayout getLinearLogo() {
		return linearLogo;
	}

	public ImageView getLeftImageView() {
		return leftImageView;
	}

	public void showLeftImageView() {
		leftImageView.setVisibility(View.VISIBLE);
	}

	public void hideLeftImageView() {
		leftImageView.setVisibility(View.GONE);
	}

	public TextView getLeftTextView() {
		return leftTextView;
	}

	public void showLeftTextView() {
		leftTextView.setVisibility(View.VISIBLE);
	}

	public void hideLeftTextView() {
		leftTextView.setVisibility(View.GONE);
	}

	public ImageView getRightImageView() {
		return rightImageView;
	}

	public void showRightImageView() {
		rightImageView.setVisibility(View.VISIBLE);
	}

	public void hideRightImageView() {
		rightImageView.setVisibility(View.GONE);
	}

	public void setRightImageViewSrc(int resId) {
		rightImageView.setImageResource(resId);
	}

	public ImageView getRightAlignImageView() {
		return rightAlignImageView;
	}

	public void showRightAlignImageView() {
		rightAlignImageView.setVisibility(View.VISIBLE);
	}

	public void hideRightAlignImageView() {
		rightAlignImageView.setVisibility(View.GONE);
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	public void showRightTextView() {
		rightTextView.setVisibility(View.VISIBLE);
	}

	public void hideRightTextView() {
		rightTextView.setVisibility(View.GONE);
	}

	public void setRigthTextView(String text) {
		rightTextView.setText(text);
	}

	public EditText getSearchEditText() {
		return searchEditText;
	}

	public TextView getSearchTextView() {
		return searchTextView;
	}

	/**
	 * 隐藏标题（返回按钮留在标题栏上）
	 */
	public void hideTitleView() {
		titleContentLayout.setVisibility(View.GONE);
	}

	public void showTitleView() {
		titleContentLayout.setVisibility(View.VISIBLE);
	}

	public void showSearchTitleView() {
		// Only toggles the search bar; the title content keeps its own visibility, which
		// hideTitleView and showTitleView control.
		searchLayout.setVisibility(View.VISIBLE);
	}

	public void hideSearchTitleView() {
		searchLayout.setVisibility(View.GONE);
	}

	/**
	 * 底部区放入布局，返回放入的View
	 */
	public View setBottomLayout(int layoutId) {
		// Inflated with attachToRoot false, so the view is not yet added; the View overload below
		// adds it.
		View view = LayoutInflater.from(this).inflate(layoutId, layoutBottom, false);
		return setBottomLayout(view);
	}

	public View setBottomLayout(View view) {
		// Replaces any earlier bottom view, forces full width and wrap-content height whatever
		// params the view carried, and makes the area visible.
		layoutBottom.removeAllViews();
		layoutBottom.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutBottom.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; a bottom view set earlier stays in place while
	 * hidden.
	 */
	public void setVisibilityBottomLayout(int visibility) {
		layoutBottom.setVisibility(visibility);
	}
}
