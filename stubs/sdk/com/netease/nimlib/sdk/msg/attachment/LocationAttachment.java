// Stand-in for the NetEase IM SDK type LocationAttachment (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public class LocationAttachment implements MsgAttachment, Serializable {
    private final double latitude;
    private final double longitude;
    private final String address;

    public LocationAttachment(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"lat\":" + latitude + ",\"lng\":" + longitude + ",\"title\":\"" + address + "\"}";
    }
}
