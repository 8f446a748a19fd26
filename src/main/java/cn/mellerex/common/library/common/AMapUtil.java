/*
 * Starts driving navigation in one of two external map apps by building that app's URI and sending
 * an ACTION_VIEW intent limited to its package. Both entry points go through the private
 * startActivity, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package cn.mellerex.common.library.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调用高德、百度地图应用导航
 */
public class AMapUtil {

	private static final String AMAP_PACKAGE = "com.autonavi.minimap";

	private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

	/**
	 * 根据应用的数据目录判断是否安装了某个应用
	 */
	public static boolean isInstallByRead(String packageName) {
		// Checks for the app's data folder; for example, com.baidu.BaiduMap is looked for at
		// /data/data/com.baidu.BaiduMap.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * 高德地图导航到lat,lon
	 * 
	 * @param sourceApplication 调用方名称
	 * @param dev 1：坐标为GPS坐标，由高德转换；0：坐标无需转换
	 */
	public static void goToNaviActivity(Context context, String sourceApplication,
			String lat, String lon, String dev) {
		String uri = "androidamap://navi?sourceApplication=" + sourceApplication
				+ "&lat=" + lat + "&lon=" + lon + "&dev=" + dev + "&style=2";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage limits the intent to that one app; if the app is absent, startActivity throws
		// ActivityNotFoundException, so callers can check isInstallByRead first.
		intent.setPackage(AMAP_PACKAGE);
		startActivity(context, intent);
	}

	/**
	 * 百度地图驾车导航到latLng("纬度,经度"，百度坐标)
	 * 
	 * @param src 调用方名称
	 */
	public static void goToNaviActivity(Context context, String latLng, String src) {
		String uri = "baidumap://map/direction?destination=latlng:" + latLng
				+ "|name:目的地&mode=driving&src=" + src;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(BAIDU_MAP_PACKAGE);
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
