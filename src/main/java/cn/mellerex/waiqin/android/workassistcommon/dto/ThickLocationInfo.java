/*
 * Holds a position as text, with a success flag and error text, and offers getters that parse each
 * coordinate to a double.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * 打卡定位信息
 * 
 */
public class ThickLocationInfo {

    public boolean success;

    public String longitude = "0";
    public String latitude = "0";
    public String altitude = "0";

    public String error = "";

    /**
     * Returns 0 when the text is not a number, for example "abc". A null field throws
     * NullPointerException from parseDouble instead, since only NumberFormatException is caught.
     */
    public double getLongitude() {
        double result = 0;
        try {
            result = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public double getLatitude() {
        double result = 0;
        try {
            result = Double.parseDouble(latitude);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public double getAltitude() {
        double result = 0;
        try {
            result = Double.parseDouble(altitude);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
