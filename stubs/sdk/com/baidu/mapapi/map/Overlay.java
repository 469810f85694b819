// Stand-in for the Baidu map SDK: something added to the map (kept, not rendered).
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
