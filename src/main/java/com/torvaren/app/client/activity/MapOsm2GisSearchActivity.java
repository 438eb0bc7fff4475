/*
 * Lets the user pick a point on an osmdroid map, either to resolve it to an address (mode 0) or to
 * confirm a location to send (mode 1, chosen by intent extra "mode" = "send_my_location"). The map
 * tiles come from a custom tile source or from the standard one, depending on the selected city's
 * URL setting. In mode 0, the first location fix or a map tap queues a geocode request. Its
 * result, read from the application's address search bundle, fills a bubble whose click returns
 * the street and house. In mode 1, the bubble click returns the point's coordinates. Request IDs
 * and the selected point survive recreation and are handled again in onCreate once they are no
 * longer pending.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.model.AddressType;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapOsm2GisSearchActivity extends BaseActivity implements OnDialogAnswer {

    // 常规业务请求跟踪参数
    private int geocodeRequestId = 0;
    /**
     * Handled like geocodeRequestId. Its completion returns the first address object from the
     * application store.
     */
    private int addressRequestId = 0;
    /**
     * Passed back unchanged in every result. 0 gives the "from" title, a positive value "to", -100
     * "favorite", and any other value (including the default -1) the unknown title.
     */
    private int routePointId = -1;

    // 选点业务流转相关缓存和凭证
    private boolean hasSelection = false;
    /**
     * Echoed back to the caller as "mode_edit".
     */
    private boolean editMode = false;
    /**
     * 0 picks an address and 1 confirms a location to send. It decides the branch in the first-fix
     * handler, the tap listener and the bubble click.
     */
    private int mode = 0;
    /**
     * Used only by centerOnClientLocation in mode 1, as the point to center on.
     */
    private GeoPoint clientLocation = null;
    /**
     * Set by geocodePoint before the request is queued, so applyGeocodeResult knows where to place
     * the bubble. It is saved in the instance state for the same reason.
     */
    private GeoPoint selectedPoint = null;
    /**
     * Filled from a geocode result only when its street is non-empty. These fields are what the
     * bubble click returns in mode 0.
     */
    private String objectName;
    private String objectId;
    private String objectHouse;

    // 渲染与交互监听类实例
    private TapListener tapListener = new TapListener();
    private MarkerProvider markerProvider = null;

    // 底图绘制覆盖层依赖组件
    private MyLocationNewOverlay locationOverlay = null;
    /**
     * A single marker, created lazily and reused by both bubble methods so that only one bubble is
     * ever on the map.
     */
    private Marker bubbleOverlay = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);

        // 加载底层框架布局
        setContentView(R.layout.activity_map_osm_2gis_search);

        // 初始化 ActionBar 并配置后退支持
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 处理传入参数 Intent
        Intent intent = getIntent();
        if (intent != null) {
            // 获取跳转参数：编辑模式、路线点ID
            routePointId = intent.getIntExtra("route_point_id", -1);
            editMode = intent.getBooleanExtra("mode_edit", false);

            // 从参数中提取模式指令：从地图选择站点还是获取客户位置发给后台
            String action = intent.getStringExtra("mode");
            // Any other or missing value keeps mode 0.
            if (!TextUtils.isEmpty(action) && action.equals("send_my_location")) {
                mode = 1;

                Bundle locationBundle = intent.getBundleExtra("client_location_bundle");
                if (locationBundle != null) {
                    clientLocation = locationBundle.getParcelable("client_location");
                }
            }
        }

        // 根据不同状态自动激活标题显示 (Pickup, Dropoff, Favorite, Unknown)
        int titleId = R.string.activity_actionbar_title_from;
        // In mode 1 the title is always "from". Otherwise, for example, routePointId 3 gives "to"
        // and -1 falls through to the unknown title.
        if (mode != 1) {
            if (routePointId > 0) {
                titleId = R.string.activity_actionbar_title_to;
            } else if (routePointId == -100) {
                titleId = R.string.activity_actionbar_title_favorite;
            } else if (routePointId != 0) {
                titleId = R.string.text_unknown_01;
            }
        }
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }


        // 读取当前城市配置的地图类型
        String urlMap = null;
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        if (selectedCity != null) {
            urlMap = selectedCity.getUrl();
        }
        // With no selected city, or a city without a URL, the map uses the "osm" tiles.
        if (urlMap == null) {
            urlMap = "osm";
        }


        // 检查是否需要常驻 OSM 版权信息显示区
        View copyrightPanel = findViewById(R.id.panel_copyright);
        if (urlMap.equalsIgnoreCase("osm")) {
            copyrightPanel.setVisibility(View.VISIBLE);
        } else {
            copyrightPanel.setVisibility(View.GONE);
        }


        // 判断网络定位状态，不可用时询问是否打开系统定位设置
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Only the network provider is checked, because LocationSource takes its updates from
            // that provider alone.
            if (!isNetworkEnabled) {
                // Dialog id 1 is tied to onPositiveAnswer, which opens location settings, and
                // onNegativeAnswer, which centers on the default point.
                ConfirmDialog dialog = ConfirmDialog.newInstance(1, getString(R.string.yes_no_dialog_title_02), getString(R.string.yes_no_dialog_text_03), null);
                dialog.show(getSupportFragmentManager(), "yes_no_remove_favorite");
            }
        }


        // 创建自定义 Marker 集合的渲染器适配器
        markerProvider = new MarkerProvider(getApplicationContext());


        // 初始化地图视图控件实体
        final MapView mapView = (MapView) findViewById(R.id.map);
        if (mapView != null) {
            // 开启各类缩放和手势监听机制
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);

            // 设默认层级为 17 级
            mapView.getController().setZoom(17);

            // 按屏幕 DPI 缩放地图切片
            mapView.setTilesScaledToDpi(true);


            // 自定义 2GIS 图源的地图切片下载模板 URL 及参数格式化
            XYTileSource gisSource = new XYTileSource("2GIS", 0, 18, 256, "", new String[]{"http://tile0.maps.2gis.com/tiles?"}) {
                // The tile source covers zoom 0 to 18 with 256-pixel tiles. It has no file
                // extension because the URL is built here from query parameters.
                @Override
                public String getTileURLString(MapTile mapTile) {
                    // For example, the tile x=5, y=3 at zoom 10 becomes the base URL followed by
                    // "x=5&y=3&z=10&v=1".
                    return getBaseUrl() + "x=" + mapTile.getX() + "&y=" + mapTile.getY() + "&z=" + mapTile.getZoomLevel() + "&v=1";
                }
            };

            // Every setting other than "2gis" (compared ignoring case) falls back to the standard
            // tiles, including unknown values.
            if (urlMap.equalsIgnoreCase("2gis")) {
                mapView.setTileSource(gisSource);
            } else {
                mapView.setTileSource(TileSourceFactory.MAPNIK);
            }


            // 设置定位数据拉取实例及其持有图层渲染挂点
            LocationSource locationSource = new LocationSource();
            // The overlay is subclassed so the first fix can start the screen's own flow before
            // the normal drawing and following happen.
            locationOverlay = new MyLocationNewOverlay(locationSource, mapView, markerProvider) {
                // 标识是否首次触发定位刷新成功
                private boolean firstUpdate = true;

                // 获取位置更新数据
                @Override
                public void onLocationChanged(final Location location, final IMyLocationProvider source) {
                    // 只在首次定位时处理该位置
                    if (location != null) {
                        // The flag lives on this overlay instance, so a recreated activity reacts
                        // to its own first fix again.
                        if (firstUpdate) {
                            firstUpdate = false;

                            // 以点选模式处理，直接将此定位点设定为站位站点请求查询
                            if (mode == 0) {
                                final GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
                                // The first fix is geocoded without a tap. The tap listener is not
                                // marked as handled here, so a tap can still queue another
                                // geocode.
                                geocodePoint(point);
                            }

                            // 若是获客户定位信息模式，显示位置确认气泡而不查询地址
                            else {
                                GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
                                showPointBubble(point);
                            }
                        }
                    }
                    // Always called, even for null or later fixes, so the overlay keeps drawing
                    // and following the position.
                    super.onLocationChanged(location, source);
                }
            };
            locationOverlay.setDrawAccuracyEnabled(true);
            // Following is turned on only here. onPause turns it off, and onResume re-enables only
            // the location updates.
            locationOverlay.enableFollowLocation();
            mapView.getOverlays().add(locationOverlay);


            // 点击按钮后将地图居中
            ImageView btnCenterMap = (ImageView) findViewById(R.id.ic_center_map);
            btnCenterMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is null until the first fix arrives, in which case the button falls
                    // back to the city or client point.
                    GeoPoint locGeoPoint = locationOverlay.getMyLocation();
                    if (locGeoPoint != null) {
                        // 已有定位时以其为中心
                        GeoPoint geoPoint = new GeoPoint(locGeoPoint.getLatitude(), locGeoPoint.getLongitude());

                        mapView.getController().setCenter(geoPoint);
                    } else {
                        // 无定位时使用默认中心点
                        centerOnClientLocation();
                    }
                }
            });


            // 添加地图点击事件图层
            MapEventsOverlay tapsOverlay = new MapEventsOverlay(this, tapListener);
            // Added after the location overlay, so taps reach TapListener through this overlay.
            mapView.getOverlays().add(tapsOverlay);
        }


        // 从保存的状态恢复请求 ID
        if (savedInstanceState != null) {
            geocodeRequestId = savedInstanceState.getInt("GEOCODE_1_REQUEST_ID", 0);
            addressRequestId = savedInstanceState.getInt("GET_ADDRESS_OBJECTS_REQUEST_ID", 0);
            selectedPoint = savedInstanceState.getParcelable("SELECTED_POINT");
        }

        // A request that finished while the activity was being recreated missed onRequestResult,
        // so its result is applied here.
        if (geocodeRequestId != 0 && !getServiceHelper().isPending(geocodeRequestId)) {
            geocodeRequestId = 0;

            // 处理地理编码结果
            applyGeocodeResult();
        }

        if (addressRequestId != 0 && !getServiceHelper().isPending(addressRequestId)) {
            addressRequestId = 0;

            // 将上一步的内容设为最新选择并抛给上家组件
            returnAddressResult();
        }


        // 发出进入本界面的 Flurry 事件
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_MapOsmSearchActivity");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Starting the overlay's location updates makes LocationSource register with the network
        // provider.
        locationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the updates while paused stops LocationSource's listener from receiving fixes.
        locationOverlay.disableMyLocation();
        locationOverlay.disableFollowLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存请求 ID，以便界面重建后继续处理
        outState.putInt("GEOCODE_1_REQUEST_ID", geocodeRequestId);
        outState.putInt("GET_ADDRESS_OBJECTS_REQUEST_ID", addressRequestId);
        // Without this, a geocode result that arrives after recreation would have no point to
        // place its bubble on.
        outState.putParcelable("SELECTED_POINT", selectedPoint);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 点击返回按钮时关闭界面
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle extras) {
        // IDs that match neither stored request are ignored. Each ID is cleared before its handler
        // runs.
        if (requestId == geocodeRequestId) {
            geocodeRequestId = 0;

            // 选点结束，更新地址文字
            applyGeocodeResult();
        } else if (requestId == addressRequestId) {
            addressRequestId = 0;

            // 返回地址对象结果
            returnAddressResult();
        }
    }


    /**
     * In mode 1 with a client location, it centers on that point at zoom 17. Otherwise it uses the
     * city's getTo() as latitude, getVia() as longitude and getComment() as zoom. For example,
     * "55.75", "37.61" and "12" center on (55.75, 37.61) at zoom 12. Without a map or a selected
     * city it does nothing.
     */
    private void centerOnClientLocation() {
        MapView mapView = (MapView) findViewById(R.id.map);
        if (mapView != null) {
            Route route = RutaxiOnlineApplication.getInstance().getSelectedCity();
            if (route != null) {
                GeoPoint center = null;
                String sLat = null;
                String sLng = null;
                String sZoom = null;

                // 发送位置模式下使用客户位置坐标
                if (mode == 1 && clientLocation != null) {
                    sLat = Double.toString(clientLocation.getLatitude());
                    sLat = sLat.replace(',', '.');

                    sLng = Double.toString(clientLocation.getLongitude());
                    sLng = sLng.replace(',', '.');

                    sZoom = "17";
                } else {
                    // 使用城市配置的默认中心点及缩放级别
                    sLat = route.getTo();
                    sLng = route.getVia();
                    sZoom = route.getComment();
                }

                // An empty latitude or longitude leaves the map as it is.
                if (!TextUtils.isEmpty(sLat) && !TextUtils.isEmpty(sLng)) {
                    try {
                        center = new GeoPoint(Double.parseDouble(sLat), Double.parseDouble(sLng));

                        // The zoom is set before the center. If parsing the zoom fails, the
                        // exception skips the centering as well, so a bad zoom string leaves the
                        // map position unchanged.
                        mapView.getController().setZoom(Integer.parseInt(sZoom));
                        mapView.getController().setCenter(center);
                    } catch (Exception error) {
                        // 坐标或缩放级别无效时忽略
                    }
                }
            }
        }
    }


    /**
     * Reads the application's address search bundle, records a selection when a street came back,
     * and shows the result text at selectedPoint. Resetting the tap listener first lets the user
     * tap again even when no address was found.
     */
    private void applyGeocodeResult() {
        // 允许再次点选
        tapListener.reset();

        Bundle extras = RutaxiOnlineApplication.getInstance().getAddressSearchBundle();
        if (extras != null) {
            String resultText = extras.getString("result_text");
            String resultStreet = extras.getString("result_street");
            String resultHouse = extras.getString("result_house");
            String resultStreetId = extras.getString("result_street_id");

            // With an empty street, hasSelection stays false from geocodePoint, so the bubble
            // shows the text but clicking it returns nothing.
            if (!TextUtils.isEmpty(resultStreet)) {
                hasSelection = true;

                objectName = resultStreet;
                objectId = resultStreetId;
                objectHouse = resultHouse;
            }

            // 在选中点显示地址气泡
            showAddressBubble(selectedPoint, resultText);
        }
    }


    /**
     * Runs after an address objects request. Only when the result reports "is_ok" and at least one
     * object exists does it return the first one and close the screen. Its getName() goes out as
     * the object id, and the house comes from the last geocode. In every other case the screen
     * stays open.
     */
    private void returnAddressResult() {
        Bundle bundle = RutaxiOnlineApplication.getInstance().getAddressObjectsResult();
        if (bundle != null) {
            boolean isOk = bundle.getBoolean("is_ok", false);
            if (isOk) {
                ArrayList<AddressType> types = RutaxiOnlineApplication.getInstance().getAddressObjects();
                if (types != null && !types.isEmpty()) {
                    // 返回第一个地址对象
                    AddressType addressType = types.get(0);

                    Intent result = new Intent();
                    result.putExtra("route_point_id", routePointId);

                    result.putExtra("object_id", addressType.getName());
                    result.putExtra("object_type", addressType.getType());
                    result.putExtra("object_name", addressType.getLabel());
                    result.putExtra("object_house", objectHouse);
                    result.putExtra("mode_edit", editMode);

                    // 提交结果并关闭界面
                    setResult(RESULT_OK, result);

                    finish();
                }
            }
        }
    }


    /**
     * selectedPoint is stored before queueing so the result knows where its bubble belongs.
     * hasSelection is cleared so an older address cannot be returned while this request is
     * pending.
     */
    private void geocodePoint(GeoPoint geoPoint) {
        selectedPoint = geoPoint;
        hasSelection = false;

        // 发动根据经纬反查门牌系统
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        geocodeRequestId = getServiceHelper().queueGeocode(selectedCity.getCode(), latLng);
    }


    /**
     * Centers on the point and moves the shared marker there. Anchor (0.5, 1.0) puts the bottom
     * middle of the icon on the point. The old bubble is closed and a new one holding the address
     * text is opened. This bubble has no stored point, so it is meant for the mode 0 click path.
     */
    private void showAddressBubble(GeoPoint geoPoint, String label) {
        final MapView mapView = (MapView) findViewById(R.id.map);

        // 将地图居中到该点
        mapView.getController().setCenter(geoPoint);

        // 首次使用时创建标记图层
        if (bubbleOverlay == null) {
            bubbleOverlay = new Marker(mapView, markerProvider);
            mapView.getOverlays().add(bubbleOverlay);
        }

        // 设置标记位置并关闭旧气泡
        bubbleOverlay.setPosition(geoPoint);
        bubbleOverlay.setAnchor(0.5F, 1.0F);
        InfoWindow infoWindow = bubbleOverlay.getInfoWindow();
        if (infoWindow != null) {
            infoWindow.close();
        }

        // 显示带地址文字的气泡
        BubbleInfo bubbleInfo = new BubbleInfo(R.layout.bonuspack_bubble, mapView);
        bubbleOverlay.setInfoWindow(bubbleInfo);
        bubbleInfo.setTitle(getString(R.string.activity_map_search_text_01));
        bubbleInfo.setDescription(label);

        bubbleOverlay.showInfoWindow();
        mapView.invalidate();
    }


    /**
     * Same steps as showAddressBubble, but the bubble keeps geoPoint. The mode 1 click reads that
     * point to return coordinates.
     */
    private void showPointBubble(GeoPoint geoPoint) {
        MapView mapView = (MapView) findViewById(R.id.map);

        // 将地图居中到该点
        mapView.getController().setCenter(geoPoint);

        if (bubbleOverlay == null) {
            bubbleOverlay = new Marker(mapView, markerProvider);
            mapView.getOverlays().add(bubbleOverlay);
        }

        bubbleOverlay.setPosition(geoPoint);
        bubbleOverlay.setAnchor(0.5F, 1.0F);
        InfoWindow infoWindow = bubbleOverlay.getInfoWindow();
        if (infoWindow != null) {
            infoWindow.close();
        }

        BubbleInfo bubbleInfo = new BubbleInfo(R.layout.bonuspack_bubble, mapView, geoPoint);
        bubbleOverlay.setInfoWindow(bubbleInfo);
        bubbleInfo.setTitle(getString(R.string.activity_map_search_text_02));
        bubbleInfo.setDescription(getString(R.string.activity_map_search_text_03));

        bubbleOverlay.showInfoWindow();
        mapView.invalidate();
    }


    /**
     * Adapts the Android network location provider to osmdroid's provider interface, so the
     * overlay receives fixes from the network provider alone.
     */
    private class LocationSource implements IMyLocationProvider {

        IMyLocationConsumer consumer = null;
        private LocationForwarder listener = new LocationForwarder();
        LocationManager locationManager;


        LocationSource() {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }


        @Override
        public boolean startLocationProvider(IMyLocationConsumer consumer) {
            this.consumer = consumer;

            // A minimum time and distance of 0 ask for every update the provider produces.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);

            return true;
        }


        @Override
        public void stopLocationProvider() {
            locationManager.removeUpdates(listener);
        }


        @Override
        public Location getLastKnownLocation() {
            // Can be null when the network provider has no stored fix.
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }


        class LocationForwarder implements LocationListener {
            private Location lastLocation = null;

            // 将新位置转交给定位图层
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    if (consumer != null) {
                        // The outer LocationSource is passed as the source, which is the provider
                        // the overlay registered with.
                        consumer.onLocationChanged(location, LocationSource.this);
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        }
    }


    /**
     * Stores the title and description and applies them in onOpen, once the bubble's view exists.
     * Its click returns either the geocoded address or the point's coordinates.
     */
    private class BubbleInfo extends InfoWindow {

        GeoPoint location;
        private String title;
        private String description;


        BubbleInfo(int res, MapView mapView) {
            super(res, mapView);
        }


        BubbleInfo(int res, MapView mapView, GeoPoint location) {
            super(res, mapView);

            // 保存气泡对应的坐标
            this.location = location;
        }


        public void setTitle(String title) {
            this.title = title;
        }


        public void setDescription(String description) {
            this.description = description;
        }


        @Override
        public void onOpen(Object pBundleInfo) {
            // 填充气泡内容并处理点击
            LinearLayout bubbleLayout = (LinearLayout) mView.findViewById(R.id.bubble_layout);
            Button moreInfoButton = (Button) mView.findViewById(R.id.bubble_moreinfo);
            TextView txtTitle = (TextView) mView.findViewById(R.id.bubble_title);
            TextView txtDescription = (TextView) mView.findViewById(R.id.bubble_description);
            TextView txtSubDescription = (TextView) mView.findViewById(R.id.bubble_subdescription);

            txtTitle.setText(title);
            txtDescription.setText(description);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 0 the result carries the fields filled by applyGeocodeResult. In
                    // mode 1 it carries the bubble's own point.
                    if (mode == 0) {
                        // A bubble with no selection returns nothing and the screen stays open.
                        if (!hasSelection) {
                            return;
                        }

                        if (routePointId == 0) {
                            FlurryAgent.logEvent("SelectAddress_MapOsm_Point_1");
                        } else {
                            FlurryAgent.logEvent("SelectAddress_MapOsm_Point_N");
                        }

                        // 返回选中的地址
                        Intent result = new Intent();
                        result.putExtra("route_point_id", routePointId);

                        result.putExtra("object_id", objectId);
                        // Geocoded results are always sent with object type 1, unlike
                        // returnAddressResult, which sends the type of the address object.
                        result.putExtra("object_type", 1);
                        result.putExtra("object_name", objectName);
                        result.putExtra("object_house", objectHouse);
                        result.putExtra("mode_edit", editMode);
                        setResult(RESULT_OK, result);

                        finish();
                    }

                    // 发送位置模式下返回所选点的坐标
                    else {
                        Intent result = new Intent();
                        // Locale.ROOT keeps '.' as the decimal separator. For example, latitude
                        // 55.123456 becomes "55.12346".
                        result.putExtra("location_lat", String.format(Locale.ROOT, "%.5f", location.getLatitude()));
                        result.putExtra("location_lon", String.format(Locale.ROOT, "%.5f", location.getLongitude()));
                        setResult(RESULT_OK, result);

                        finish();
                    }
                }
            });
        }


        @Override
        public void onClose() {
            //// do nothing
        }
    }


    /**
     * Replaces the bitmaps for the location marker (person) and the default marker. Every other
     * bitmap comes from the default proxy. A new bitmap is decoded on each call.
     */
    private class MarkerProvider extends DefaultResourceProxyImpl {

        private final Context context;


        MarkerProvider(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        public Bitmap getBitmap(ResourceProxy.bitmap type) {
            switch (type) {
                case person:
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_marker_check_7);

                case marker_default:
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_blue);
            }
            return super.getBitmap(type);
        }


        /**
         * Every type currently falls through to the default drawable.
         */
        @Override
        public Drawable getDrawable(ResourceProxy.bitmap type) {
            switch (type) {
                default:
                    return super.getDrawable(type);
            }
        }
    }


    /**
     * In mode 0, a tap starts one geocode and then ignores further taps until applyGeocodeResult
     * calls reset. In mode 1, handled is never set, so each tap moves the confirm bubble.
     */
    private class TapListener implements MapEventsReceiver {

        private boolean handled = false;


        void reset() {
            handled = false;
        }

        // 发送位置模式下显示确认气泡，否则查询该点地址
        @Override
        public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
            if (!handled) {
                if (mode == 1) {
                    showPointBubble(geoPoint);
                } else {
                    geocodePoint(geoPoint);
                    handled = true;
                }
            }
            // Returning false does not consume the tap.
            return false;
        }

        @Override
        public boolean longPressHelper(GeoPoint geoPoint) {
            // Long presses are ignored.
            return false;
        }
    }


    /**
     * Dialog 1 was shown because network location is off. Confirming opens the location settings
     * and closes this screen.
     */
    @Override
    public void onPositiveAnswer(int requestId, Bundle extras) {
        // 打开系统定位设置
        if (requestId == 1) {
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            startActivity(intent);

            finish();
        }
    }


    @Override
    public void onNegativeAnswer(int requestId, Bundle extras) {
        // Declining leaves location off, so the map is centered on the client or city point
        // instead.
        if (requestId == 1) {
            centerOnClientLocation();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 is handled here. Other codes go to the base class.
        if (requestCode != 1001) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 请求码 1001 被取消时提示需要 Google Play 服务并关闭界面
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
