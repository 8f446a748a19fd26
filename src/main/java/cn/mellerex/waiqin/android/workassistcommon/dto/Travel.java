/*
 * Serializable holder for a trip and its approval fields. Only attList starts as an empty list,
 * while fileAddr and photoList stay null until set.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class's shape.
 */
public class Travel implements Serializable{
    public String id;
    public String startPoint;
    public String destination;
    public String startDate;
    public String backDate;
    public String cause;
    public String mobile;
    public List<String> fileAddr;
    public String status;
    public String proposer;// 申请人
    public String applyDate;
    public String approveDate;
    public String approver;
    public String feedback;
    
    public List<String> photoList;
    public List<String> attList = new ArrayList<String>();
}
