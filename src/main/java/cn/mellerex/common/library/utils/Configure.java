package cn.mellerex.common.library.utils;

/**
 * 全局状态
 */
public class Configure {

	/**
	 * 菜单宫格是否正在拖动
	 */
	public static boolean isMove = false;
}
