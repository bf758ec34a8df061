/*
 * Shows one store on a Baidu map, taking its name, address, phone, coordinates and city from the
 * launching intent. initMapView fills the shared city-center table, sets up the title and back
 * button, and then calls initOverlay. initOverlay drops a draggable marker at the store's
 * coordinates and recenters the map on the center point stored for the city. Tapping that marker
 * opens an info window with the store details, and tapping the window opens the phone dialer. The
 * lifecycle overrides pass pause, resume and destroy on to the MapView and report page timings to
 * analytics.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class NearbyMapActivity extends Activity implements View.OnClickListener{
	private static final String TAG = NearbyMapActivity.class.getSimpleName();
	private TextView map_title;
	private MapView mapView;
	private LocationPoint locationPoint;

	private String telephone;// 客服电话
	/**
	 * Key into the city-center table; it must be assigned before initOverlay runs, because
	 * initOverlay looks it up there.
	 */
	private String city;//城市
	private MapView mMapView ;
    private BaiduMap mBaiduMap ;
 
	private Double longitude;// 经度
	private Double latitude;
	
	private LatLng cenpt;
	private InfoWindow mInfoWindow;
	
	private GeoPoint mGeoPoint;
	
	private Map<String, Object> item;
	
	/**
	 * Set by initOverlay; the marker click handler compares markers against it by reference to
	 * decide whether to show the info window.
	 */
	private Marker mMarkerA;
	private Handler handler;
	
	private HashMap<String, String> mapCity;
	// 初始化全局 bitmap 信息，不用时及时 recycle
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_mapview);
		PushAgent.getInstance(this).onAppStart();
		initMapView();
	}


	/**
	 * 初始化
	 */
private void initMapView() {
		
		// Must run before initOverlay below, which reads the table this fills.
		setCityCenter();
		//城市
		city=getIntent().getStringExtra("CITY");
		findViewById(R.id.map_share).setOnClickListener(this);
		findViewById(R.id.map_back).setOnClickListener(this);
		map_title= (TextView) findViewById(R.id.map_title);
		String title=getIntent().getStringExtra("address");
		map_title.setText(title);

	    // 获取地图实例  
	    mMapView = (MapView) findViewById(R.id.mapView);
	    // After the first removal the later children shift down by one, so the second call removes
	    // the child that was originally at index 3, not index 2.
	    mMapView.removeViewAt(1);
	    mMapView.removeViewAt(2);
	    mBaiduMap = mMapView.getMap();
	    
	    // 设置地图级别
	    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
	    // Sets the zoom level first; initOverlay then changes only the map center.
	    mBaiduMap.setMapStatus(msu);
	    
	    //加载经纬度
	    initOverlay(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
	    
	    LogUtil.e("TAG","latitude==="+getIntent().getDoubleExtra("latitude", 0));
	    LogUtil.e("TAG","longitude==="+getIntent().getDoubleExtra("longitude", 0));
	    
	    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {  
	    	
			@Override  
	    	public boolean onMarkerClick(Marker marker) { 
				
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.map_item, null);
				
	    		TextView tv1 = (TextView) view.findViewById(R.id.name);
				TextView tv2 = (TextView) view.findViewById(R.id.address);
				TextView tv3 = (TextView) view.findViewById(R.id.phone);
	    		
	    		// Only the store marker gets a window; clicks on any other marker show nothing.
	    		if (marker == mMarkerA) {
	   
						tv1.setText("门店："+getIntent().getStringExtra("address"));
						tv2.setText("地址：" + getIntent().getStringExtra("DIZHI"));
						tv3.setText("电话：" + getIntent().getStringExtra("phoneNum"));
						
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								// ACTION_DIAL only opens the dialer with the number filled in, and
								// the user still places the call.
								String phoneNum = getIntent().getStringExtra("phoneNum");
								Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
								startActivity(intent);
							}
	                    };
	    		
					LatLng ll = marker.getPosition();
					// fromView turns the inflated layout into a bitmap, so the three texts must be
					// set before this line; -47 is the vertical offset given to InfoWindow
					// relative to the marker position, and the listener makes the whole window a
					// single tap target.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),ll,-47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					
					
				}

				// Returns true for every marker, so the click counts as handled even when no
				// window was shown.
				return true;
	            }  
	        });
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_back:
			MobclickAgent.onEvent(this, TAG + "1");
			finish();
			break;
		}
	}
	
	/**
	 * Writes twelve fixed entries keyed by Chinese city name; put overwrites existing keys, so
	 * running this on every creation rewrites the same values. A CITY extra only finds a center if
	 * it matches one of these keys exactly.
	 */
	private void setCityCenter() {
		//城市信息
		InnerData.CITY_ENTER_COORDINATE.put("北京", new GeoPoint(39.916042,116.403119));
		InnerData.CITY_ENTER_COORDINATE.put("上海",  new GeoPoint(31.237293,121.480812));
		InnerData.CITY_ENTER_COORDINATE.put("天津",  new GeoPoint(39.139505,117.188092));
		InnerData.CITY_ENTER_COORDINATE.put("成都",  new GeoPoint(30.665037,104.072366));
		InnerData.CITY_ENTER_COORDINATE.put("大连",  new GeoPoint(38.918671,121.621391));
		InnerData.CITY_ENTER_COORDINATE.put("深圳",  new GeoPoint(22.549316,114.067837));
		InnerData.CITY_ENTER_COORDINATE.put("长沙",  new GeoPoint(28.234735,112.944758));
		InnerData.CITY_ENTER_COORDINATE.put("重庆",  new GeoPoint(29.556672,106.554865));
		InnerData.CITY_ENTER_COORDINATE.put("广州",  new GeoPoint(23.131852,113.270793));
		InnerData.CITY_ENTER_COORDINATE.put("青岛",  new GeoPoint(36.072125,120.390595));
		InnerData.CITY_ENTER_COORDINATE.put("郑州",  new GeoPoint(34.753725,113.631349));
		InnerData.CITY_ENTER_COORDINATE.put("武汉",  new GeoPoint(30.599671,114.311831));
		
	}
	
	@Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
    	mMapView.onResume();
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onDestroy() {
        // The map is torn down before bdA is recycled, because the marker added in initOverlay
        // draws with that descriptor.
        mMapView.onDestroy();
        super.onDestroy();
        bdA.recycle();
    }
    
    /**
     * Adds the marker with zIndex 18 and a drop animation, then recenters the map on the city's
     * stored center; the marker position and the map center can therefore differ.
     */
    public void initOverlay(double x,double y) {
        // add marker overlay
        LatLng llA = new LatLng(x, y);

        MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdA)
            .zIndex(18).draggable(true);
        // 掉下动画
        ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        
        LogUtil.e("TAG","city========================"+city);
        
        // If city is null or not one of the twelve keys, get returns null and the next line
        // throws.
        mGeoPoint = InnerData.CITY_ENTER_COORDINATE.get(city);
    	//获取城市中心点
        cenpt = new LatLng((mGeoPoint.getLatitudeE6()), (mGeoPoint.getLongitudeE6()));
        LogUtil.e("TAG","getLongitudeE6======="+mGeoPoint.getLongitudeE6());
        LogUtil.e("TAG","getLatitudeE6========"+mGeoPoint.getLatitudeE6());
        
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
 	        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
 	    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
 	    mBaiduMap.setMapStatus(mMapStatusUpdate);

        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }

            // Only reports the new position in a toast; the dragged location is not stored
            // anywhere.
            public void onMarkerDragEnd(Marker marker) {
                Toast.makeText(
                    NearbyMapActivity.this,
                    "拖拽结束，新位置：" + marker.getPosition().latitude + ", "
                        + marker.getPosition().longitude,
                    Toast.LENGTH_LONG).show();
                }

            public void onMarkerDragStart(Marker marker) {
            }
        });
    }
}
