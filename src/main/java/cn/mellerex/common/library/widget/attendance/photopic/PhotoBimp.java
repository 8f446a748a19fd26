package cn.mellerex.common.library.widget.attendance.photopic;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos of the attendance punch being made, shared by PublishedLayout and its screen.
 */
public class PhotoBimp {
	/** 拍摄的照片路径（要上传的） */
	public static List<String> drr = new ArrayList<String>();
}
