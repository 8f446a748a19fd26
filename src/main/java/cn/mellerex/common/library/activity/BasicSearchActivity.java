/*
 * Base for search screens. It reuses the parent's title bar widgets and puts a list fragment,
 * built by the subclass, into the content area. onCreate runs injectView (empty here), init and
 * then setListener; init must run first because the listeners use the views it looks up. Pressing
 * Enter or the search text hides the keyboard and passes the typed text to searchData. The delete
 * icon clears the box, resets the fragment's hints and brings the keyboard back.
 */
package cn.mellerex.common.library.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.StringUtils;

abstract public class BasicSearchActivity extends ImageTitleActivity
{

	private EditText searchEditText;
	private LinearLayout backLayout;
	private Context mContext;
	private TextView tv_search;
	private String keyWord;
	private XListviewFragment xlf;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The search field gets focus and the fragment is added during init, before any listener
		// is attached.
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView()
	{

	}

	@Override
	public void setListener()
	{
		if (backLayout != null)
		{
			backLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
							0);
					finish();
				}
			});
		}

		if (searchEditText != null)
		{
			searchEditText.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Only ACTION_DOWN with Enter triggers a search, so a key press searches once
					// instead of on both down and up.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER)
					{
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchEditText.getWindowToken(), 0);
						keyWord = searchEditText.getText().toString();
						searchData(keyWord);
					}

					// Returning false leaves the key event to the default handling as well.
					return false;
				}
			});
		}

		if (tv_search != null)
		{
			tv_search.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
							0);

					// The same view either searches or closes the screen, depending on whether its
					// text currently reads "搜索".
					if (tv_search.getText().toString().equals("搜索"))
					{
						// 刷新列表 数据
						keyWord = searchEditText.getText().toString();
						searchData(keyWord);
					} else
					{
						finish();
					}
				}
			});
		}
		
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The fragment exists only when newFragment returned one; without it only the text
				// box is reset.
				if (xlf != null) {
					xlf.setTextClickTip("");
					
					xlf.setHintDisplay(3);
				}
				
				EditText et = getSearchEditText();
				et.setText("");
				et.requestFocus();
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et,InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public abstract void searchData(String searchKey);

	@Override
	public void init()
	{
		mContext = this;
		searchEditText = getSearchEditText();
		backLayout = getBackLayout();
		tv_search = getSearchTextView();
		// 设置搜索EditText的默认值
		setSearchEditTextHint();
		// 隐藏公共头部
		hideTitleView();
		showSearchTitleView();
		searchEditText.requestFocus();
		// Added last, after the title views are set up, into the common content container.
		addFragment();
	}

	private void addFragment()
	{
		xlf = newFragment();

		// A subclass that returns null gets a search bar with no list, and getFragment returns
		// null.
		if (xlf != null)
		{
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.common_layoutContent_linearLayout,
					xlf);
			fragmentTransaction.commit();
		}
	}

	public XListviewFragment getFragment()
	{
		return xlf;
	}

	public abstract XListviewFragment newFragment();

	/**
	 * 设置搜索EditText的默认值
	 */
	private void setSearchEditTextHint()
	{
		if (searchEditText != null)
		{
			String hint = newSearchEditTextHintString();
			// Falls back to "请输入" when the subclass gives an empty hint.
			if (StringUtils.isEmpty(hint))
			{
				hint = "请输入";
			}
			searchEditText.setHint(hint);
		}
	}

	public XListviewFragment getThisXListFragment()
	{
		return xlf;
	}

	public abstract String newSearchEditTextHintString();
}
