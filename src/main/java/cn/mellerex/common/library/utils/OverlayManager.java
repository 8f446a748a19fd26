/*
 * Base for map layers: subclasses supply overlay options, and the manager adds them to a BaiduMap,
 * keeps the returned Overlay handles so it can remove exactly what it added, and zooms the map to
 * fit its markers. addToMap clears the previous set first, so a second call replaces the overlays
 * and doesn't duplicate them. zoomToSpan only sees overlays added through addToMap.
 */
package cn.mellerex.common.library.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一组覆盖物：添加到地图、从地图移除、缩放到全部可见
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
		BaiduMap.OnPolylineClickListener {

	protected BaiduMap mBaiduMap;

	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/**
	 * 要添加到地图的覆盖物
	 */
	public abstract List<OverlayOptions> getOverlayOptions();

	/**
	 * 先移除本管理器已加的覆盖物，再添加getOverlayOptions的全部覆盖物
	 */
	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> overlayOptions = getOverlayOptions();
		if (overlayOptions != null) {
			for (OverlayOptions option : overlayOptions) {
				// Keeps the Overlay handle the map returns; removeFromMap relies on these handles.
				mOverlayList.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		if (mBaiduMap == null) {
			return;
		}
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/**
	 * 缩放地图，使所有Marker都在视野内
	 */
	public void zoomToSpan() {
		if (mBaiduMap == null || mOverlayList.size() == 0) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				// Only markers count toward the bounds; polylines and other overlays are skipped.
				builder.include(((Marker) overlay).getPosition());
			}
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}
}
