// Stand-in for the Baidu map SDK's MapPoi: a labelled place of the base map. The host map has no base-map
// places, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
