/*
 * Describes one photo by id and category, with separate large-image and thumbnail references.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class PhotoPic implements Serializable {
	private static final long serialVersionUID = 1L;

	public String photoid;
	/** 类别 */
	public String catg;
	/** 大图 */
	public String bigPic;
	/** 缩略图 */
	public String thumbPic;
}
