/*
 * Callback with one method that receives an int position.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

public interface OnRemovePhoto {
    public void onRemove(int position);
}
