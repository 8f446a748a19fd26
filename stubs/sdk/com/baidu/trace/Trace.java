// Stand-in for the Baidu trace (Yingyan) SDK's Trace: which service and entity (tracked person) a trace is for.
package com.baidu.trace;

public class Trace {

    private final long serviceId;
    private final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
