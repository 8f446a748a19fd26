/*
 * Serializable record with one id and two parallel sets of time, flag, completion-date and enable
 * fields, all strings and all null by default.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class TimePunchInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    //上班
    public String fromTime;
    public String fromFlag;
    public String fromcompleteDate;
    public String fromEnable;
    //下班
    public String toTime;
    public String toFlag;
    public String tocompleteDate;
    public String toEnable;

}
