/*
 * Plain data holder for one location fix: raw and Baidu-converted coordinates, altitude, bearing,
 * accuracy, speed, time, address and source type, with getters, setters and a toString that lists
 * every field.
 */
package cn.mellerex.common.library.utils;

/**
 * 一次定位结果
 */
public class TimingLocationMsg {

	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 百度坐标纬度 */
	private double bdlatitude;
	/** 百度坐标经度 */
	private double bdlongitude;
	/** 海拔 */
	private double altitude;
	/** 方向 */
	private float bearing;
	/** 精度 */
	private float accuracy;
	/** 速度 */
	private float speed;
	/** 定位时间(毫秒) */
	private long time;
	/** 地址 */
	private String address;
	/** 定位方式：1 GPS，2 百度 */
	public int type;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * The bd pair is stored apart from latitude/longitude; no setter updates the other pair, so
	 * callers must fill both.
	 */
	public double getBdlatitude() {
		return bdlatitude;
	}

	public void setBdlatitude(double bdlatitude) {
		this.bdlatitude = bdlatitude;
	}

	public double getBdlongitude() {
		return bdlongitude;
	}

	public void setBdlongitude(double bdlongitude) {
		this.bdlongitude = bdlongitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Stored as given; nothing here converts or checks the unit.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * type is also public, so it can be read or written directly without these accessors.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Stores any int as given; nothing checks it against the two documented source values.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order; a null address prints as "null".
		return "TimingLocationMsg [latitude=" + latitude + ", longitude="
				+ longitude + ", bdlatitude=" + bdlatitude + ", bdlongitude="
				+ bdlongitude + ", altitude=" + altitude + ", bearing="
				+ bearing + ", accuracy=" + accuracy + ", speed=" + speed
				+ ", time=" + time + ", address=" + address + ", type=" + type
				+ "]";
	}
}
