/*
 * Shows a location from a chat message on an AMap view. After binding views it forwards the
 * activity lifecycle to the MapView, zooms to 17, then centres on the intent's coordinates and
 * adds a fixed, flat marker whose info window shows the address. The zoom is set before the camera
 * moves to the point, and changeLatLng keeps the current zoom, so the map ends at zoom 17 on the
 * marker.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class ChatGaodeMapActivity extends BaseActivity {
    @BindView(R.id.map_gaode_view)
    com.amap.api.maps.MapView mMapView;
    @BindView(R.id.baidumap_topbar)
    NormalTopBar normalTopBar;
    //声明AMap对象
    AMap aMap = null;

    private double Lat;
    private double Lon;
    private String address = null;
    MarkerOptions markerOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_gaode_map);
        // Views must be bound before mMapView is used on the next line.
        ButterKnife.bind(this);
        // AMap needs the view's onCreate before getMap; onResume, onPause and onDestroy below
        // forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initView();
        initMaker();
    }

    private void  initMaker() {
        Intent intent = getIntent();
        // Missing extras fall back to 0.0, placing the camera and marker at latitude and longitude
        // zero.
        Lat = intent.getDoubleExtra("latitude", 0.0);
        Lon = intent.getDoubleExtra("longitude", 0.0);
        address = intent.getStringExtra("address");
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Lat, Lon)));
        markerOptions = new MarkerOptions();
        markerOptions.draggable(false);//设置Marker不可拖动
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_marka)));
        markerOptions.setFlat(true);//设置marker平贴地图效果
        markerOptions.position(new LatLng(Lat, Lon));
        markerOptions.title(address);
        markerOptions.visible(true);
      Marker  maker = aMap.addMarker(markerOptions);
        // Opens the info window at once so the address title shows without a tap.
        maker.showInfoWindow();
    }


    private void initView() {
        normalTopBar.setTile(R.string.attach_location);
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

}
