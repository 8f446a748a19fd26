package cn.mellerex.common.library.baseinterface;

/**
 * 所有Activity,Fragment,Adutpter的自定义接口类 * 封装常用方法
 *
 */

public interface IBaseMethod {
    /**
     * 初始化操作包括：获取Bundle传递的对象、参数，获取控件对象操作，初始化集合，初始化Adapter，执行异步请求，
     */
    void init();

    /**
     * 在子类对象调用此方法，实现控件获取：control = (Control) findView(R.id.control)
     */
    void injectView();

    /**
     * 在子类对象调用此方法实现事件的监听：control.setOnClickListener(this)或control.setOnItemSelectListener(this)
     */
    void setListener();

}
