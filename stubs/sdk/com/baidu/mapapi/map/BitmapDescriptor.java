// Stand-in for the Baidu map SDK: a marker image, kept as its resource id (nothing is rendered).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
