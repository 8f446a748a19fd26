package cn.mellerex.common.library.widget.photopic;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of the form being edited, shared by PublishedLayout and its screen.
 */
public class PhotoBimp {
	/** 新拍或新选的照片路径（要上传的） */
	public static List<String> drr = new ArrayList<String>();
	/** drr 中照片的缩略图，顺序与 drr 相同 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 服务器上已有的照片 */
	public static List<MediaImageItem> pictures = new ArrayList<MediaImageItem>();
	/** 删除的服务器照片 id */
	public static List<String> picturesDel = new ArrayList<String>();
}
