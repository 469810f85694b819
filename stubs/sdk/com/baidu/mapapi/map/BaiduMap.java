// Stand-in for the Baidu map SDK: the map controller. It keeps the overlays and the status it is
// given; there is no map renderer behind it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<Overlay> overlays = new ArrayList<Overlay>();
    MapStatus status;

    public final void clear() {
        overlays.clear();
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        return overlay;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }
}
