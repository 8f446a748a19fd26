/*
 * Declares a single callback method that receives an arbitrary object and an int.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

public interface DialogListener{
    public void refreshActivity(Object obj, int i);
}
