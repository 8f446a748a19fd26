// Stand-in for the Baidu trace (Yingyan) SDK's LatestPointResponse: status 0 with the latest point, or a
// failure status and message.
package com.baidu.trace.api.track;

public class LatestPointResponse {

    private final int status;
    private final String message;
    private final LatestPoint latestPoint;

    public LatestPointResponse(int status, String message, LatestPoint latestPoint) {
        this.status = status;
        this.message = message;
        this.latestPoint = latestPoint;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
