/*
 * Abstract delegate type bound to TestData1; subclasses supply every method.
 */
package cn.mellerex.workbenchhome.bean;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemViewDelegate;

public abstract class TestData1ItemDelagate implements  ItemViewDelegate<TestData1>{
}
