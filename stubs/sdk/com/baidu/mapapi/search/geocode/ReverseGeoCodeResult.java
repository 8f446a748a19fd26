// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address and nearby POIs of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private String address;
    private LatLng location;
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    ReverseGeoCodeResult(ERRORNO error, LatLng location, String address) {
        super(error);
        this.location = location;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Always empty in this stub; the Baidu service lists POIs near the point here.
     */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
