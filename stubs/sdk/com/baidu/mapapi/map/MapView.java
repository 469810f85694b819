// Stand-in for the Baidu map SDK: the map view. It draws no map tiles (no renderer); it only holds
// the map controller.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public final BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
    }
}
