/*
 * Describes one executor of an inspection record, as held in FirefightingInfo's unExecutors: a
 * user id and name, a mobile number, and a group id and name, all stored as strings. It defines
 * only accessors and toString and no equals, so two instances with the same user id are still
 * distinct objects in collections.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import java.io.Serializable;

public class UnionExecutor implements Serializable {

    private String mgrUserId;
    private String mgrUserName;
    private String mobile;
    private String tmlGroupId;
    private String tmlGroupName;

    public String getMgrUserId() {
        return mgrUserId;
    }

    public void setMgrUserId(String mgrUserId) {
        this.mgrUserId = mgrUserId;
    }

    public String getMgrUserName() {
        return mgrUserName;
    }

    public void setMgrUserName(String mgrUserName) {
        this.mgrUserName = mgrUserName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTmlGroupId() {
        return tmlGroupId;
    }

    public void setTmlGroupId(String tmlGroupId) {
        this.tmlGroupId = tmlGroupId;
    }

    public String getTmlGroupName() {
        return tmlGroupName;
    }

    public void setTmlGroupName(String tmlGroupName) {
        this.tmlGroupName = tmlGroupName;
    }

    /**
     * Lists all five fields in declaration order, and a null field prints as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "UnionExecutor{" +
                "mgrUserId='" + mgrUserId + '\'' +
                ", mgrUserName='" + mgrUserName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tmlGroupId='" + tmlGroupId + '\'' +
                ", tmlGroupName='" + tmlGroupName + '\'' +
                '}';
    }
}
