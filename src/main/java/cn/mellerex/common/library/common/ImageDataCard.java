/*
 * Describes one image, with equality and hashing by fileName alone, so two cards sharing a file
 * name count as one in a set or map.
 */
package cn.mellerex.common.library.common;

import java.io.Serializable;

/**
 * 图片实体类 以文件名为唯一标识 处理hashcode与equals相关的方法
 *
 *
 */
public class ImageDataCard implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imgName;
	public String picType;
	public String fileName;
	public String imgDesc;
	public String remark1;//拜访计划图片上传 是那个类型
	public String id; // 没有用
	public String thumbnailFileName;//缩略图片http的链接地址
	public String imgMidSrc;//大屏幕查看用原始图片地址




	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ImageDataCard that = (ImageDataCard) o;
		// A null fileName on this card throws NullPointerException here and in hashCode.
		return fileName.equals(that.fileName);
	}

	@Override
	public int hashCode() {
		return fileName.hashCode();
	}

}
