// Stand-in for the Baidu trace (Yingyan) SDK's LocRequest: asks LBSTraceClient for the current location.
package com.baidu.trace.api.entity;

public class LocRequest {

    private final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }
}
