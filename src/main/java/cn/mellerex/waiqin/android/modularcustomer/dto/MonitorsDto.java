/*
 * Serializable link between a customer and a monitoring user. The master flag is stored as a
 * string, not a boolean.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;

public class MonitorsDto implements Serializable{
    public String customerMonitorId ;
    public String customerMonitorUserId ;
    public String customerMonitorUserName ;
    public String isMaster ;

    /**
     * Leaves customerMonitorId null; the no-argument constructor leaves every field null.
     */
    public MonitorsDto (String customerMonitorUserId,String customerMonitorUserName,String isMaster){
        this.customerMonitorUserId=customerMonitorUserId;
        this.customerMonitorUserName=customerMonitorUserName;
        this.isMaster=isMaster;
    }
    public MonitorsDto (){

    }
}
