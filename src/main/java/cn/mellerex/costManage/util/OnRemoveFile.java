/*
 * Callback receiving the position of an attachment removed from a list.
 */
package cn.mellerex.costManage.util;

public interface OnRemoveFile {

	void onRemove(int pos);
}
