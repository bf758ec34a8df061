/*
 * Keeps one BMapManager in a static field. init does work only while that field is null: it looks
 * up the application's meta-data entry named by BAIDU_MAP_KEY and logs the error if the package
 * lookup fails. destroy releases the manager and clears the field, and does nothing when it is
 * already null.
 */
package com.zenrolia.android.worker.inf.loc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.BMapManager;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.LogUtil;

public class MapHolder {
	
	private static BMapManager mapManager = null;
	
	public static final String BAIDU_MAP_KEY = "baiduMapApiKey";
	
	public static void init(){
			
		if(mapManager == null){
			Baomu51Application application = Baomu51Application.getInstance();
			try {
				ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
				appInfo.metaData.getString(BAIDU_MAP_KEY);
				
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.e("BAIDUMAP", "百度地图初始化出错", e);
			}
			
		}
	}
	
	public static void destroy(){
		if(mapManager != null){
			mapManager.destroy();
			mapManager = null;
		}
	}
}
