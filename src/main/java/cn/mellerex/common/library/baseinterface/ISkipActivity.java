package cn.mellerex.common.library.baseinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 所有共享的跳转到其他Activity接口*封装常用方法
 *
 */

public interface ISkipActivity {
	/**
	 * 跳转到其他Activity*
	 */
	void skipActivity(Activity aty, Class<?> cls);

	/**
	 * 跳转到其他Activity并用Bundle携带参数 *
	 */
	void skipActivity(Activity aty, Class<?> cls, Bundle data);

	/**
	 * 根据包含请求码intent跳转至其他Activity *
	 */
	void skipActivity(Activity aty, Intent it);

	/**
	 * 带返回功能的跳转*
	 */
	void showActivity(Activity aty, Class<?> cls);

	/**
	 * 带返回功能跳转并携带参数 *
	 */
	void showActivity(Activity aty, Class<?> cls, Bundle data);

	/**
	 * 带返回功能根据包含请求码的intent跳转至其他Activity *
	 */
	void showActivity(Activity aty, Intent it);

}
