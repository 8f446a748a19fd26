/*
 * Carries one water point: its name, place, longitude, latitude and distance, all held as strings.
 * Name, place, longitude and latitude have a getter and a setter, while distance has only a
 * getter.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.dto;

import java.io.Serializable;

public class WaterInfoDto implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable as long as the field set stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String place;
    /**
     * Coordinates are strings, so a caller must parse them before doing any arithmetic.
     */
    private String longitude;
    private String latitude;
    private String distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }
}
