/*
 * Static helpers shared by the app's screens: reporting a failed handler Message through logs and
 * toasts, opening an activity with a slide animation, merging and sorting lists by a field read
 * through reflection, hiding the soft keyboard, and small conversions for colors, timestamps, file
 * names, service checks, URL templates and map coordinates. The class keeps no state of its own,
 * and mergeList and sortList change the lists handed to them in place.
 */
package cn.mellerex.common.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.exception.CommonException;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 通用工具集合
 * 
 */
public class CommonUtils {

	/**
	 * 公用处理异常消息
	 * 
	 * @param activity
	 * @param message
	 */
	public static void dealCommonException(Activity activity, Message message,boolean isSHowMessage) {
		// For any what other than 1000, a CommonException in obj is toasted only when
		// isSHowMessage is true, but its message is logged either way.
		if (activity != null && message != null) {
			// 1000 表示成功
			if (message.what != 1000) {
				//isSHowMessage为true时,显示服务端返回的错误信息，（由服务器返回，比较友好）
				if (null != message.obj && (message.obj instanceof CommonException)) {
					CommonException commonException = (CommonException) message.obj;
					if (commonException != null) {
						if(isSHowMessage){
							commonException.makeToast(activity);
						}
						if (commonException.getMessage() != null) {
							Log.e("CommonException", commonException.getMessage());
						}
						// Status 3001 adds the re-login toast even when isSHowMessage is false, so
						// one failure can show two toasts.
						if (commonException.getStatus() == 3001) {
							ToastUtils.showMsgShort(activity, "会话过期,请重新登录");
						}
					}
				}
				// 1001 表示没有更多数据
				if (message.what == 1001 && isSHowMessage) {
					ToastUtils.showMsgShort(activity, "没有更多数据");
				}
			}
		}
	}
	
	/**
	 * message must not be null here. For every non-1000 code, a non-empty showMessage is toasted
	 * first. The CommonException is only logged, apart from the 3001 toast, and 1001 gets no
	 * special case.
	 */
	public static void dealCommonException(Activity activity, Message message,String showMessage) {
		if ( message.what != 1000) {
			if(showMessage!=null&&showMessage.length()>0){
				ToastUtils.showMsgShort(activity, showMessage);
			}
			// Only an obj that is a CommonException is read; any other obj is ignored.
			if (null != message.obj && (message.obj instanceof CommonException)) {
				CommonException commonException = (CommonException) message.obj;
				if (commonException != null) {
					if (commonException.getMessage() != null) {
						Log.e("CommonException", commonException.getMessage());
					}
					if (commonException.getStatus() == 3001) {
						ToastUtils.showMsgShort(activity, "会话过期,请重新登录");
					}
				}
			}
		}
	}

	/**
	 * 跳转到 到另一个Activity
	 * 
	 * @param activity
	 * @param activityClass
	 */
	public static void toActivity(Activity activity, Class activityClass) {
		final Intent intent = new Intent(activity, activityClass);
		// If the target already sits in the task, the activities above it are closed instead of
		// another copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The transition override below must follow this call, since it applies to the transition
		// just requested.
		activity.startActivity(intent);
		// Activity跳转动画
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * 以ID根据去掉</br>
	 * 1.key重复的旧的"数据"</br>
	 * 2.key重复的新数据，留着在原来的位置</br>
	 * 3.不重复的新数据，放在最后</br>
	 * 
	 * @param <E>
	 * @param oldList
	 * @param newList
	 * @param keyField
	 * @return 追加到最后的不重复新数据条数，参数错误时返回 -1
	 */
	public static <E> int mergeList(List<E> oldList, List<E> newList, String keyField) {
		// Returns -1 for bad arguments, otherwise how many new items were appended; both lists are
		// changed. Example: with old keys [1,2,3] and new keys [2,4,2], old[1] first takes the
		// first 2, then the second 2 once the first is removed. So old ends as [1,2,3,4] with the
		// later 2 in place, newList as [4], the result is 1, and the log counts 2 removed.
		int count = -1;
		if (oldList != null && newList != null && keyField != null && keyField.length() != 0) {
			int listCount = newList.size();
			try {
				Field field = null;
				// 1.遍历旧数据
				int oldSize = oldList.size();
				for (int i = 0; i < oldSize; i++) {
					// 获取旧数据的key
					E oldObj = oldList.get(i);
					if (field == null) {
						// The field is resolved once, from the first old element's class, and
						// reused for both lists. getDeclaredField skips inherited fields. An empty
						// oldList never resolves it, so all new items are simply appended.
						field = oldObj.getClass().getDeclaredField(keyField);
						field.setAccessible(true);// 设置类的私有字段属性可访问。
					}
					// Keys are compared as concatenated strings, so two null keys match as "null".
					String oldValue = field.get(oldObj) + "";
					// 2.遍历新数据
					int newSize = newList.size();
					int j = 0;
					while (j < newSize) {
						E newObj = newList.get(j);
						String newValue = field.get(newObj) + "";
						if (oldValue.equals(newValue)) {
							// 数据更新（保持原位置）
							oldList.set(i, newObj);
							// 移除新开据
							newList.remove(j);
							newSize--;
							// The removal shifts the next item into index j, so j stays where it
							// is and newSize shrinks instead.
							continue;
						}
						j++;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// This also runs after a caught reflection error, so items that were never compared
			// are still appended.
			oldList.addAll(newList);// 不重复的新数据放在最后
			count = newList.size();
			Log.e("mergeList()", "去重 " + (listCount - count) + " 条数据");
		} else {
			Log.e("mergeList()", "去重函数参数错误");
		}
		return count;
	}

	/**
	 * 根据list中的对象的某个字段属性进行排序
	 * 
	 * @param list
	 * @param propName
	 * @param isDesc
	 */
	public static <E> void sortList(List<E> list, final String propName, final boolean isDesc) {

		if (list != null && list.size() > 1 && propName != null && propName.length() != 0) {

			Collections.sort(list, new Comparator<E>() {
				public int compare(E e0, E e1) {
					int value = 0;
					if (e0 != null && e1 != null) {
						try {
							// The field is looked up from e0's class on every comparison, and
							// values are compared as strings, so numbers sort lexically: ascending
							// puts "10" before "9".
							Field field = e0.getClass().getDeclaredField(propName);
							field.setAccessible(true);// 设置类的私有字段属性可访问。
							String sortPosition0 = field.get(e0) + "";
							String sortPosition1 = field.get(e1) + "";
							if (sortPosition0 != null && sortPosition1 != null && sortPosition0.length() > 0
									&& sortPosition1.length() > 0) {
								if (isDesc) {
									value = sortPosition1.compareTo(sortPosition0);
								} else {
									value = sortPosition0.compareTo(sortPosition1);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					// A null element, an empty value or a reflection error leaves 0, so the pair
					// counts as equal.
					return value;
				}
			});
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param cxt
	 *            上下文
	 * @param editText
	 *            输入框
	 */
	public static void hideKeyboad(Context cxt, EditText editText) {
		InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 关闭软键盘
	 * 
	 */
	public static void hideKeyboad(Activity activity) {

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		// 没有获得焦点的控件时无需处理
		if (focusView == null) {
			return;
		}
		// HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 根据电话号码获取最后一个数字，根据数字获大小值获取背景
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static int getBgColorByPhoneNum(String phoneNum) {
		int bgColor = R.color.notice_person_number;
		if (StringUtils.isEmpty(phoneNum)) {
			bgColor = R.color.notice_person_number;
		} else {
			// 获取最后一位数字
			String lastNum = phoneNum.substring(phoneNum.length() - 1, phoneNum.length());
			// A non-digit last character fails to parse, keeps 0 and gets the default color.
			// Digits map in pairs: a number ending in 7 gives light red, 2 or 3 gives green, and 0
			// or 1 gives the default.
			int lastNameNum = 0;
			try {
				lastNameNum = Integer.parseInt(lastNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (lastNameNum) {
			case 0:
				bgColor = R.color.notice_person_number;
				break;
			case 1:
				bgColor = R.color.notice_person_number;
				break;
			case 2:
				bgColor = R.color.contact_user_bg_green;
				break;
			case 3:
				bgColor = R.color.contact_user_bg_green;
				break;
			case 4:
				bgColor = R.color.contact_user_bg_yellor;
				break;
			case 5:
				bgColor = R.color.contact_user_bg_yellor;
				break;
			case 6:
				bgColor = R.color.contact_user_bg_light_red;
				break;
			case 7:
				bgColor = R.color.contact_user_bg_light_red;
				break;
			case 8:
				bgColor = R.color.contact_user_bg_light_purple;
				break;
			case 9:
				bgColor = R.color.contact_user_bg_light_purple;
				break;
			default:
				bgColor = R.color.notice_person_number;
				break;
			}
		}
		return bgColor;
	}

	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getSysTimeId() {
		// Gives 17 digits from year to millisecond in the default time zone; calls within one
		// millisecond return the same value.
		final String OPERID_DATE_FORMAT = "yyyyMMddHHmmssSSS";
		SimpleDateFormat df = new SimpleDateFormat(OPERID_DATE_FORMAT);
		Date date = new Date();
		String time = df.format(date);
		return time;
	}

	/**
	 * 通过文件路径，获取文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFilenameByFilePath(String filePath) {
		String fileName = "";
		if (!StringUtils.isEmpty(filePath)) {
			filePath = filePath.trim();
			// Only a backslash counts as a separator: dir\a.txt gives a.txt. With no backslash,
			// lastIndexOf returns -1 and the whole trimmed path comes back, as with dir/a.txt.
			int index = filePath.lastIndexOf("\\");
			fileName = filePath.substring(index + 1);
		}
		return fileName;
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isServiceRunning(final Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are examined, and the class name must match exactly.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				DebugLog.d("WorkAssist=" + serviceList.get(i).service.getClassName());
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

    /**
     * Each param must be a String; it is URL-encoded as UTF-8 and filled into the template in
     * order, e.g. q=%s with "a b" gives q=a+b. Unlike the other helpers, it is an instance method.
     */
    public String UrlFormat(String urlTamplet, Object... param) {
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < param.length; i++) {
            Object p = param[i];
            try {
                String s = URLEncoder.encode((String)p, "UTF-8");
                list.add(s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                list.add((String)p);

            }
        }
        return String.format(urlTamplet, list.toArray());
    }

	/**
	 * Feeds a GPS point to the Baidu map SDK converter and returns the point in Baidu's coordinate
	 * system; latitude comes first.
	 */
	public static LatLng GpsToBaidu(double lat, double lng){
		CoordinateConverter converter  = new CoordinateConverter();
	    converter.from(CoordinateConverter.CoordType.GPS);
	    LatLng sourceLatLng = new LatLng(lat, lng);
	    converter.coord(sourceLatLng);
	    LatLng desLatLng = converter.convert();
		return desLatLng;
	}
}
