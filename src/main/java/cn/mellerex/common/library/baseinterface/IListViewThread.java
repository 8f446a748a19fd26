/*
 * Declares the three list-loading steps: initial fill, refresh and load-more.
 */
package cn.mellerex.common.library.baseinterface;

public interface IListViewThread {
	/**初始化*/
	public void threadInitData();
	/**刷新*/
	public void threadRefresh();
	/**加载更多*/
	public void threadLoadMore();
	
}
