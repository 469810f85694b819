/*
 * Lets the user pick a location on an AMap view and returns its coordinates and address to the
 * caller as an activity result. A location fix centres the map. Each finished camera move then
 * runs an asynchronous nearby POI search around the new centre, and onPoiSearched fills the shared
 * list shown by MapPoiAdapter. Lat, Lon and snippet hold the current pick. The fix, the first
 * search result and row taps each update them, and sendLocation returns them. The isFirst flag
 * puts the fix at the top of the next result list, and isSearch stops a tap's camera move from
 * starting another search.
 */
package com.seldeto.medicalcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.util.ArrayList;
import java.util.List;

public class ChatSendGaodeMapActivity extends BaseActivity implements
        PoiSearch.OnPoiSearchListener, BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener {
    @BindView(R.id.baidumap_topbar)
    NormalTopBar normalTopBar;
    @BindView(R.id.map_gaode_view)
    MapView mMapView;
    @BindView(R.id.recyclerview_gaode)
    RecyclerView recyclerview;
    @BindView(R.id.btn_loction)
    ImageButton btnLoction;
    /**
     * Taken from mMapView in onCreate; initView needs it set because it installs the camera
     * listener on it.
     */
    AMap aMap = null;
    //定位服务类。此类提供单次定位、持续定位、地理围栏、最后位置相关功能
    private AMapLocationClient locationClient = null;
    //定位参数设置类
    private AMapLocationClientOption locationOption = null;
    //查询条件类
    private PoiSearch.Query query = null;
    /**
     * Created once, on the first finished camera move, together with query; later moves only
     * change its bound.
     */
    private PoiSearch poiSearch = null;

    /**
     * City from the location fix, passed to the query when the query is first built.
     */
    private String city = null;
    /**
     * When true, the next successful search puts the located point first in the list;
     * onPoiSearched clears it after one insertion.
     */
    private boolean isFirst = true;
    private MapPoiAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; onPoiSearched replaces its contents and row taps read
     * from it.
     */
    private List<PoiItem> mList;
    /**
     * Lat and Lon are the currently picked coordinates sent back by sendLocation; they stay 0.0
     * until a fix or search sets them.
     */
    private double Lat;
    private double Lon;
    /**
     * Coordinates of the location fix, kept so the located-point row can be rebuilt and the locate
     * button can return to it.
     */
    private double firstLat;
    private double firstLon;
    /**
     * Name and address of the fix; snippet is later overwritten by whichever row is picked.
     */
    private String title = null;
    private String snippet = null;
    /**
     * Set by a row tap so that the camera move the tap causes does not start a new search and
     * reset the list.
     */
    private boolean isSearch = false;

    /**
     * Writes the current pick under the keys "latitude", "longitude" and "address" into the
     * launching intent and returns it with RESULT_OK. If no fix has arrived yet, this sends 0.0,
     * 0.0 and a null address.
     */
    public void sendLocation(View view) {
        Intent intent = getIntent();
        intent.putExtra("latitude",Lat);
        intent.putExtra("longitude", Lon);
        intent.putExtra("address", snippet);

        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_send_gaode_map);
        // Binding must come first, because mMapView and the other fields are null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        //此方法必须重写
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // The adapter must exist before initView, because the camera listener it installs uses
        // mAdapter.
        initRecycleView();
        initView();
        // initView creates locationClient, so this call depends on it having run just above.
        locationClient.startLocation();

        initNormalTopBar();
        btnLoction.setOnClickListener(this);

    }

    private void initNormalTopBar() {

        //设置标题
        normalTopBar.setTile(R.string.attach_location);
        //setSendVisibility(true)设置按钮可见
        normalTopBar.setSendVisibility(true);
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normalTopBar.setOnSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation(v);
            }
        });

    }

    /**
     * Builds the list with an empty mList and makes this activity the row click handler.
     */
    private void initRecycleView() {
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        mAdapter = new MapPoiAdapter(this, mList);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    //初始化定位与地图移动监听
    private void initView() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);


        // Finished camera moves drive the search: the initial recentring on the fix, the locate
        // button and user panning all end here.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            //位置移动后，返回移动后的位置
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            //moveCamera后，返回移动后的位置
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //第一个参数关键字查询，第二个参数：查询分类，第三个参数：城市
                //根据地址得到附近商户，初始时必定会走
                if (query == null) {
                    // Empty keyword and type with the fix's city make this a plain nearby search,
                    // first page of 10 results.
                    query = new PoiSearch.Query("", "", city);
                    // 单页返回条数
                    query.setPageSize(10);
                    //设置从第一页开始
                    query.setPageNum(0);
                    poiSearch = new PoiSearch(ChatSendGaodeMapActivity.this, query);
                    //设置查询结果的监听
                    poiSearch.setOnPoiSearchListener(ChatSendGaodeMapActivity.this);
                }

                //这个搜索范围是中心点的经纬度
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 1000));//设置周边搜索的中心点以及半径
                // For a search, row 0 becomes the marked row and the list scrolls to the top
                // before the new results arrive.
                if (!isSearch) {
                    //设置列表选中位置为0
                    mAdapter.getPosition(0);
                    recyclerview.scrollToPosition(0);
                    mAdapter.notifyDataSetChanged();
                    //另外一种含有回调的异步搜索方式
                    poiSearch.searchPOIAsyn();
                } else {
                    // A tap-driven move uses the flag once, so the next pan searches normally. For
                    // example, tapping row 3 marks it, moves the camera, and this branch resets
                    // the flag with the list unchanged.
                    isSearch = false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is stopped and released before the map view is destroyed.
        locationClient.stopLocation();
        locationClient.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode with a 30000 ms network timeout and address lookup. The later
        // setOnceLocation(false) call is the one that holds, so the client keeps reporting until
        // the listener stops it.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // This protocol setter is static, so it is set on the class rather than on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言为默认语言
        return mOption;
    }

    //定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only the first successful fix is used because location is stopped right after. Zoom is
            // set before recentring, and the resulting camera move starts the first search.
            // isFirst makes sure the fix is listed on top.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                /*第一个地址的经纬度地址*/
                firstLat = amapLocation.getLatitude();
                firstLon = amapLocation.getLongitude();
                title = amapLocation.getPoiName();
                snippet = amapLocation.getAddress();
                // The fix becomes the current pick until a search result or a tap replaces it.
                Lat = firstLat;
                Lon = firstLon;
                //停止定位
                locationClient.stopLocation();
                //设置地图缩放级别为17
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                //实际上就是当用户定位到到该位置之后，更新到地图的中心位置
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                // isFirst is set again so that the search started by this recentring lists the fix
                // first.
                city = amapLocation.getCity();
                isFirst = true;
            } else {
                //没有定位结果时提示定位失败
                ToastUtil.show(ChatSendGaodeMapActivity.this, "定位失败");
            }
        }
    };


    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // On an error code or null result the previous list and pick stay as they were.
        if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null) {
            return;
        }
        mList.clear();
        //首次搜索时把定位到的位置插入到列表最前面
        if (isFirst) {
            // The fix is added as a PoiItem with an empty id at index 0 of the result's own list,
            // so the copy below includes it. With 10 results this gives 11 rows, and the fix is
            // row 0.
            poiResult.getPois().add(0, new PoiItem("", new LatLonPoint(firstLat, firstLon), title, snippet));
            isFirst = false;
        }

        for (int j = 0; j < poiResult.getPois().size(); j++) {
            mList.add(poiResult.getPois().get(j));
        }
        mAdapter.notifyDataSetChanged();
        // On an empty result the current pick is kept, because there is no row 0 to take it from.
        if (mList.isEmpty()) {
            return;
        }
        // The marked row was reset to 0 before the search, so the pick follows row 0.
        Lat = mList.get(0).getLatLonPoint().getLatitude();
        Lon = mList.get(0).getLatLonPoint().getLongitude();
        snippet = mList.get(0).getSnippet();

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    //返回附近位置的数据
    public class MapPoiAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {
        /**
         * Index of the row that shows the red marker; it starts at 0, the row a new search also
         * marks.
         */
        private int position = 0;
        private Context mContext;

        public MapPoiAdapter(Context context, List<PoiItem> mList) {
            super(R.layout.item_location, mList);
            mContext = context;
        }

        /**
         * Despite its name, this sets the marked row; callers then notify the adapter so convert
         * redraws the marker.
         */
        public void getPosition(int i) {
            position = i;
        }

        @Override
        protected void convert(BaseViewHolder helper, PoiItem itemText) {
            //poi名称
            helper.setText(R.id.tv_location, itemText.getTitle());
            //poi地址
            helper.setText(R.id.tv_detail_location, itemText.getSnippet());
            // Exactly one row, the one at the stored position, shows the tv_red_poin view; all
            // others hide it.
            if (helper.getAdapterPosition() == position) {
                helper.setVisible(R.id.tv_red_poin, true);
            } else {
                helper.setVisible(R.id.tv_red_poin, false);
            }

        }
    }

    //设置Item单击事件
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // The tapped row becomes the pick: the marker moves to it, and Lat, Lon and snippet take
        // its values from mList, the list this adapter was built over.
        PoiItem item = (PoiItem) mAdapter.getData().get(i);
        // The flag is set before moveCamera so the camera-finish callback skips searching and
        // keeps this list and marker.
        isSearch = true;
        mAdapter.getPosition(i);
        adapter.notifyDataSetChanged();
        Lat = mList.get(i).getLatLonPoint().getLatitude();
        Lon = mList.get(i).getLatLonPoint().getLongitude();
        snippet = mList.get(i).getSnippet();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loction:
                // Returning to the fix re-arms isFirst, so the search this camera move triggers
                // lists the fix first again.
                isFirst = true;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(firstLat, firstLon)));
                break;
        }
    }
}
