/*
 * Abstract delegate type bound to TestData2; subclasses supply every method.
 */
package cn.mellerex.workbenchhome.bean;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemViewDelegate;

public abstract class TestData2ItemDelagate implements  ItemViewDelegate<TestData2>{
}
