/*
 * Converts Baidu trace-SDK coordinates and location results into map-SDK LatLng values by copying
 * latitude and longitude. Both methods return null for null input or for a point at 0,0, so
 * callers can skip it.
 */
package cn.mellerex.common.library.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;

/**
 * 鹰眼轨迹坐标转为地图坐标
 */
public class MapUtil {

	/**
	 * The instance holds no state; every method is static.
	 */
	private static MapUtil INSTANCE = new MapUtil();

	private MapUtil() {
	}

	public static MapUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 鹰眼坐标转地图坐标(二者同为百度坐标)；0,0视为无效，返回null
	 */
	public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
		if (traceLatLng == null
				|| isZeroPoint(traceLatLng.getLatitude(), traceLatLng.getLongitude())) {
			return null;
		}
		return new LatLng(traceLatLng.getLatitude(), traceLatLng.getLongitude());
	}

	/**
	 * 实时定位结果转地图坐标；0,0视为无效，返回null
	 */
	public static LatLng convertTraceLocation2Map(TraceLocation location) {
		if (location == null
				|| isZeroPoint(location.getLatitude(), location.getLongitude())) {
			return null;
		}
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	private static boolean isZeroPoint(double latitude, double longitude) {
		// Both values must lie within 0.000001 degrees of zero, so a point on the equator or on
		// the prime meridian alone still counts as valid.
		return Math.abs(latitude) < 0.000001 && Math.abs(longitude) < 0.000001;
	}
}
