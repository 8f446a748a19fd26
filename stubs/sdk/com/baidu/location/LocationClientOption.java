// Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient is asked to deliver.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;
    String coorType = "gcj02";
    boolean isNeedAddress;

    /**
     * Only stored here, whereas the Baidu SDK uses this flag to decide whether to open GPS.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    boolean needsAddress() {
        return isNeedAddress || "all".equals(addrType);
    }
}
