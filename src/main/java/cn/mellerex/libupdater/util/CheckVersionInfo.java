/*
 * Holds the three version fields reported by the server, all as strings exactly as parsed.
 * Converting versionCode to a number or testing isUpgrade is left to the caller, and fields never
 * set stay null.
 */
package cn.mellerex.libupdater.util;

/**
 * 服务器返回的版本信息
 */
public class CheckVersionInfo {
	/** 版本号（整数） */
	private String versionCode;
	/** 安装包下载地址 */
	private String downLoadUrl;
	/** 是否强制升级，"1"为强制 */
	private String isUpgrade;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getIsUpgrade() {
		return isUpgrade;
	}

	public void setIsUpgrade(String isUpgrade) {
		this.isUpgrade = isUpgrade;
	}
}
