/*
 * Pairs an id with a name, both defaulting to empty strings rather than null.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class TaskType {
    public String id = "";
    public String name = "";
}
