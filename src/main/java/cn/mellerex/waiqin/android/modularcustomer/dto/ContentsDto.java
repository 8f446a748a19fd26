/*
 * Serializable contact record. Every field is a public string except the int level, which can be
 * read directly or through the getter and setter pair.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;

/**
 * 联系人实体类
 */
public class ContentsDto implements Serializable {

    /**
     * 联系人主键Id*
     */
    public String contacterId;
    /**
     * 联系人名称*
     */
    public String cusConnName;

    /**
     * 职位
     **/
    public String cusConnJob;
    /**
     * 联系人组
     **/
    public String cusConnGroup;
    /**
     * 电话
     **/
    public String cusConnPhone;
    /**
     * 创建时间*
     */
    public String cusConnCreateDate;
    /**
     * EMAIL*
     */
    public String cusConnEmail;
    /**
     * 微信*
     */
    public String cusConnWeiXin;
    /**
     * 传真*
     */
    public String cusConnFax;
    /**
     * 生日*
     */
    public String cusConnBirthday;
    /**
     * 备注*
     */
    public String cusConnRemark;
    /**
     * 联系人级别
     **/
    public int cusConnLevel;

    /**
     * The getter and setter both touch the same public field, so direct access and accessor calls
     * always see the same value.
     */
    public int getCusConnLevel() {
        return cusConnLevel;
    }

    public void setCusConnLevel(int cusConnLevel) {
        this.cusConnLevel = cusConnLevel;
    }

}
