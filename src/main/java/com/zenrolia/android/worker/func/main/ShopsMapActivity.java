/*
 * Shows a map with one draggable marker per location in a JSON list passed in the launching
 * Intent, then centres it on the city named by the "CITY" extra. onCreate parses the list and
 * hands it to initMapView; the Handler can feed a list from a Message to the same method.
 * initMapView fills the shared city-centre table, strips map child views, zooms, adds markers
 * through initOverlay and wires marker click and drag listeners. The item field is shared state:
 * the loop sets it and initOverlay reads it. The map view's lifecycle follows the activity's
 * pause, resume and destroy callbacks.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopsMapActivity extends Activity implements View.OnClickListener,HttpResponseListener{
	private static final String TAG = "ShopsMapActivity";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Double latitude;
	private Double longitude;
	private String address;
	private String city;
	private String telephone;
	private Map<String, Object> item;
	private List<Map<String, Object>> list;
	private MapView mapView;
	private LatLng cenpt;
	private GeoPoint mGeoPoint;
	private LocationPoint locationPoint;
	@SuppressWarnings("unused")
	private InfoWindow mInfoWindow;
	/**
	 * One icon shared by every marker; it is recycled in onDestroy after the map view is
	 * destroyed.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 carries a list of location maps in obj and builds the map from it, as
			// onCreate does.
			case 0:
				LogUtil.e("TAG", "=======================1");
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> response = (List<Map<String, Object>>) msg.obj;
				initMapView(response);
				break;
			default:
				break;
			}
		};
	};
	
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shops_mapview);
		PushAgent.getInstance(this).onAppStart();
		//获取传入的位置信息集合
		String json;
		// A missing extra becomes an empty string, so parsing goes through the catch below instead
		// of being handed null.
		if (getIntent().getStringExtra("cityAddress") == null) {
			json = "";
		}else {
			json = getIntent().getStringExtra("cityAddress");
		}
		// If parsing throws for any reason, list falls back to empty, so the map still opens, just
		// with no markers.
		try {
			list =  (List<Map<String, Object>>) SingletonHolder.OBJECT_MAPPER.readValue(json,List.class);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Map<String, Object>>();
		}
		LogUtil.e("TAG", "======================"+list.toString());
		//设置地图信息
		initMapView(list);
		
	}
	
	/**
	 * 初始化地图
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void initMapView(List<Map<String, Object>> response) {
		//设置城市中心坐标点
		setCityCenter();
		// Runs on every call, so each rebuild repeats the listener, zoom and centring setup.
		findViewById(R.id.map_back).setOnClickListener(this);
		//接收城市名称
		city = getIntent().getStringExtra("CITY");
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.mapView);
		//去除地图默认自带的子控件
		mMapView.removeViewAt(1);
		// Indices shift after the first removal: with children [0,1,2,3], removing 1 leaves
		// [0,2,3], so this removes what was at index 3.
		mMapView.removeViewAt(2);
		//设置地图缩放比例
		mBaiduMap = mMapView.getMap();  
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);  
        mBaiduMap.setMapStatus(msu); 
        LogUtil.e("TAG", "=======================2");
        for (int i = 0; i < response.size(); i++) {
		    // item must be set before initOverlay, which reads its "DIZHI" value to tag the new
		    // marker.
		    item = response.get(i);
		    // The "JINGDU" value is cast to Double and passed as initOverlay's second argument;
		    // the "WEIDU" value goes first, as the LatLng's first coordinate.
		    latitude = (Double) item.get("JINGDU");
		    longitude = (Double) item.get("WEIDU");
		    initOverlay(longitude,latitude);
		    
		    
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {  
	           public boolean onMarkerClick(final Marker marker) { 
	        	   final TextView tv=new TextView(getApplicationContext());
	        	   tv.setWidth(400);
	        	   tv.setPadding(20, 20, 20, 20);
	        	   tv.setHeight(300);
	        	   tv.setBackgroundColor(getResources().getColor(R.color.color_white_ffffff));
	        	   // Text comes from the Bundle stored on this marker, so each marker shows its
	        	   // own "DIZHI"; a marker without extra info shows an empty string.
	        	   tv.setText(marker.getExtraInfo() != null ? marker.getExtraInfo().getString("DIZHI") : "");
	        	   // Reads the item field at click time, so this logs whichever item the loop set
	        	   // last, not necessarily the clicked marker.
	        	   LogUtil.e("TAG", "DIZHI================="+item.get("DIZHI"));
	        	    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener(){ 
                      @Override
           			  public void onInfoWindowClick() { 
           			  }  
	        	     }; 
           		  LatLng ll = marker.getPosition();  
           		  mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), ll, -47, listener);  
           		  mBaiduMap.showInfoWindow(mInfoWindow);
           		  return true;
	           }  
		    });  
    
         }
        // CITY must be one of the names added in setCityCenter; otherwise get returns null and the
        // next line cannot read from it.
        mGeoPoint = InnerData.CITY_ENTER_COORDINATE.get(city);
        // The E6 getter values go straight into LatLng, latitude first, with no rescaling.
        cenpt = new LatLng(mGeoPoint.getLatitudeE6(),mGeoPoint.getLongitudeE6());  //设定中心点坐标
        LogUtil.e("TAG", "getLongitudeE6======="+mGeoPoint.getLongitudeE6());
        LogUtil.e("TAG", "getLatitudeE6========"+mGeoPoint.getLatitudeE6());
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();  //定义地图状态  
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        // Markers are built draggable; only drag end does anything, a long Toast with the marker's
        // new latitude and longitude.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {  
            public void onMarkerDrag(Marker marker) {  
                //拖拽中  
            }  
            public void onMarkerDragEnd(Marker marker) {  
                //拖拽结束  
                Toast.makeText(ShopsMapActivity.this, "拖拽结束，新位置：" + marker.getPosition().latitude + ", " +  
                        marker.getPosition().longitude, Toast.LENGTH_LONG).show();  
            }  
            public void onMarkerDragStart(Marker marker) {  
                //开始拖拽  
            }  
        });  
	}
	
	/**
	 * 在百度地图中添加marker点
	 * @param x 纬度
	 * @param y 经度
	 */
 public void initOverlay(double x,double y) {
    // add marker overlay
    LatLng llA = new LatLng(x, y);

    //构建MarkerOption，用于在地图上添加Marker
    MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdA)
    .zIndex(18).draggable(true);
    //掉下动画效果
    ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
    //在地图上添加Marker，并显示
   Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
   // String concatenation turns a missing "DIZHI" into the text "null" rather than an empty
   // string.
   Bundle info = new Bundle();
   info.putString("DIZHI", item.get("DIZHI")+"");
   marker.setExtraInfo(info);
}
 /**
  * 设置中心点坐标
  */
	private void setCityCenter() {
		// put replaces existing keys, so repeated calls from initMapView leave the same mapping.
		InnerData.CITY_ENTER_COORDINATE.put("北京", new GeoPoint(39.916042,116.403119));
		InnerData.CITY_ENTER_COORDINATE.put("上海", new GeoPoint(31.237293,121.480812));
		InnerData.CITY_ENTER_COORDINATE.put("天津", new GeoPoint(39.139505,117.188092));
		InnerData.CITY_ENTER_COORDINATE.put("成都", new GeoPoint(30.665037,104.072366));
		InnerData.CITY_ENTER_COORDINATE.put("大连", new GeoPoint(38.918671,121.621391));
		InnerData.CITY_ENTER_COORDINATE.put("深圳", new GeoPoint(22.549316,114.067837));
		InnerData.CITY_ENTER_COORDINATE.put("长沙", new GeoPoint(28.234735,112.944758));
		InnerData.CITY_ENTER_COORDINATE.put("重庆", new GeoPoint(29.556672,106.554865));
		InnerData.CITY_ENTER_COORDINATE.put("广州", new GeoPoint(23.131852,113.270793));
		InnerData.CITY_ENTER_COORDINATE.put("青岛", new GeoPoint(36.072125,120.390595));
		InnerData.CITY_ENTER_COORDINATE.put("郑州", new GeoPoint(34.753725,113.631349));
		InnerData.CITY_ENTER_COORDINATE.put("武汉", new GeoPoint(30.599671,114.311831));
		InnerData.CITY_ENTER_COORDINATE.put("南京", new GeoPoint(32.064245,118.802316));
		InnerData.CITY_ENTER_COORDINATE.put("杭州", new GeoPoint(30.280059,120.163418));
		InnerData.CITY_ENTER_COORDINATE.put("苏州", new GeoPoint(31.304566,120.593063));
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The back button logs an analytics event and then closes the activity.
		case R.id.map_back:
			MobclickAgent.onEvent(ShopsMapActivity.this, "ShopsMapActivity1");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStatus(int status, String info) {
		
		
	}

	/**
	 * mMapView is assigned in initMapView, which onCreate calls, so it is set by the time this
	 * runs.
	 */
	@Override
	public void onPause() {
		//在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("ShopsMapActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("ShopsMapActivity");
		MobclickAgent.onResume(this);
	}

	
	@Override
	protected void onDestroy() {
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// The icon is recycled only after the map view that drew markers with it has been
		// destroyed.
		super.onDestroy();
		//回收 bitmap 资源
	     bdA.recycle();
	}
}
