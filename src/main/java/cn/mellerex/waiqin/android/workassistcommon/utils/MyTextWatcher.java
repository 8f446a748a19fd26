/*
 * Caps the text length of an EditText for subclasses. The constructor sets a length filter of
 * limit + 1, so one character past the limit can still be typed; afterTextChanged runs the
 * subclass hook first, then deletes the character before the cursor, restores the cursor and shows
 * a toast when the text held from beforeTextChanged is longer than limit.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.mellerex.common.library.utils.ToastUtils;

/**
 * EditText限制字数，监听
 */
public abstract class MyTextWatcher implements TextWatcher {
	/** 限制的最大字数 */
	public int limit;

	public EditText mEditText;
	public Context mContext;

	public MyTextWatcher(final int limit, final EditText mEditText,
			final Context mContext) {
		super();
		this.limit = limit;
		this.mEditText = mEditText;
		// The filter lets one extra character in, so afterTextChanged can catch it and warn
		// instead of the input being blocked silently.
		this.mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit+1) });
		this.mContext = mContext;
	}

	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
		temp = s;
	}

	public void afterTextChanged(final Editable s) {
		/** 处理事情 */
		handleAfterTextChanged(s);

		editStart = this.mEditText.getSelectionStart();
		editEnd = this.mEditText.getSelectionEnd();

		// The deletion runs after handleAfterTextChanged, so the hook sees the text before it is
		// trimmed.
		if (temp.length() > limit) {
			s.delete(editStart - 1, editEnd);
			final int tempSelection = editStart;

			this.mEditText.setText(s);
			this.mEditText.setSelection(tempSelection);
			ToastUtils
					.showMsgShort(this.mContext, "超出最大字数" + limit + "字");
		}
	}

	/**
	 * 处理事情
	 */
	public abstract void handleAfterTextChanged(final Editable s);

	private CharSequence temp;
	private int editStart;
	private int editEnd;
}
