/*
 * Shows a location from a chat message on a Baidu map: it reads latitude and longitude from the
 * intent, places a single marker there and centres the map on it at zoom 17. Static fields hold
 * the current instance and its map view, and onDestroy clears each only if it still belongs to
 * this activity.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class ChatBaiduMapActivity extends PermissionActivity {
	static MapView mMapView;
	private double latitude;
	private double longtitude;
	private String address;
	private BaiduMap mBaiduMap;
	private NormalTopBar normalTopBar;
	int index = 0;
	public static ChatBaiduMapActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The map SDK must be initialised with the application context before setContentView
		// inflates the MapView.
		SDKInitializer.initialize(HtkHelper.getInstance().getAppContext());
		setContentView(R.layout.act_chat_baidumap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		normalTopBar = (NormalTopBar) findViewById(R.id.baidumap_topbar);
		normalTopBar.setTile(R.string.attach_location);

		Intent intent = getIntent();
		// Missing extras default to 0.0, which puts the marker at latitude and longitude zero.
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longtitude = intent.getDoubleExtra("longitude", 0.0);
		address = intent.getStringExtra("address");
		mBaiduMap = mMapView.getMap();

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		
		LatLng point = new LatLng(latitude, longtitude);
		MarkerOptions options = new MarkerOptions().position(point).icon(bitmap);
		// Clearing first leaves this marker as the only overlay.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(options);

		// 设置地图中心点及缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(point).zoom(17f).build());
		mBaiduMap.setMapStatus(u);

		initEvent();
	}


	@Override
	protected void onDestroy() {
		MapView view = (MapView) findViewById(R.id.bmapView);
		if (view != null) {
			view.onDestroy();
		}
		// The static view is shared by all instances; comparing first keeps a newer activity's
		// view from being cleared.
		if (mMapView == view) {
			mMapView = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
