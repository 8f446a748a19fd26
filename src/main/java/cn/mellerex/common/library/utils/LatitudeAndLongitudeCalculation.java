/*
 * Computes the great-circle distance in metres between two points with the haversine formula on a
 * sphere; arguments come longitude first.
 */
package cn.mellerex.common.library.utils;

/**
 * 经纬度计算
 */
public class LatitudeAndLongitudeCalculation {

	/**
	 * 地球半径(米)
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 两点间的球面距离(米)
	 */
	public static double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double radLat1 = rad(latitude1);
		double radLat2 = rad(latitude2);
		double a = radLat1 - radLat2;
		double b = rad(longitude1) - rad(longitude2);
		// Example: two points on the equator one degree of longitude apart give s = π/180 ≈
		// 0.01745 rad, about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
