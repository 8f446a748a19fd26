package cn.mellerex.expenses.util;

/**
 * 删除文件接口
 * 
 */
public interface OnRemoveFile {
	/**
	 * 删除文件操作
	 * 
	 * @param index
	 */
	public void onRemove(int index);
}
