// Stand-in for the Baidu trace (Yingyan) SDK's TraceLocation: the answer to a real-time location query
// (status 0 with the position, or a failure status and message).
package com.baidu.trace.model;

public class TraceLocation {

    int status;
    String message;
    double latitude;
    double longitude;
    float speed;
    double altitude;
    String time;

    public TraceLocation(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public TraceLocation(double latitude, double longitude, float speed, double altitude, String time) {
        this(0, "成功");
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.altitude = altitude;
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getTime() {
        return time;
    }
}
