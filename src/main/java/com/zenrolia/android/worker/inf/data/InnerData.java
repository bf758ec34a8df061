/*
 * Keeps the app's lookup lists in static collections that every caller shares. setCategoryList
 * fills them from one flat list of category entries in two passes. The first pass sorts entries
 * into per-category lists of code/display items and records each city's returned key. The second
 * pass hangs district entries under their city's code, and the registered listener is told once
 * everything is built. Most of these lists start with the shared NO_LIMIT item (code 0); CITY_LIST
 * and SORT_LIST do not.
 */
package com.zenrolia.android.worker.inf.data;

import android.widget.GridView;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerData {
    //本地存放临时数据
    public final static List<GridView> GridView_LIST = new ArrayList<GridView>();
    public final static List<HashMap<String, String>> UPLOADPIC_LIST = new ArrayList<HashMap<String, String>>();
    public final static HashMap<String, GeoPoint> CITY_ENTER_COORDINATE = new HashMap<String, GeoPoint>();
    public final static List<QueryCondition.Item> EDUCATION_LIST = new ArrayList<QueryCondition.Item>();
    /**
     * Copy of the last non-empty input passed to setCategoryList.
     */
    private static final List<Map<String, Object>> categoryList = new ArrayList<Map<String, Object>>();
    public static final List<QueryCondition.Item> CITY_LIST = new ArrayList<QueryCondition.Item>();
    /**
     * setCategoryList resets this to the single NO_LIMIT item and adds nothing more; districts go
     * to CITY_REGION_MAP instead.
     */
    public static List<QueryCondition.Item> ARE_LIST = new ArrayList<QueryCondition.Item>();
    /**
     * Maps a city code, the formatted ID of a city entry, to that city's districts, each list
     * headed by NO_LIMIT.
     */
    public static final Map<String, List<QueryCondition.Item>> CITY_REGION_MAP = new HashMap<String, List<QueryCondition.Item>>();
    public static final List<QueryCondition.Item> TYPE_LIST = new ArrayList<QueryCondition.Item>();
    public static final List<QueryCondition.Item> CAPABILITY_LIST = new ArrayList<QueryCondition.Item>();
    public static final List<QueryCondition.Item> SALARY_LEVEL_LIST = new ArrayList<QueryCondition.Item>();
    public static final List<QueryCondition.Item> PRACTICE_LIST = new ArrayList<QueryCondition.Item>();
    public static final List<QueryCondition.Item> NATIVE_PLACE_LIST = new ArrayList<QueryCondition.Item>();
    /**
     * Never cleared by setCategoryList; an item is added only when its code is not already
     * present, so repeated loads keep earlier sort items and skip repeats.
     */
    public static final List<QueryCondition.Item> SORT_LIST = new ArrayList<QueryCondition.Item>();

    /**
     * One static listener for the whole process; assigning a new one replaces the old.
     */
    public static OnCategoryLoadedListener onCategoryLoadedListener;

    public static void setCategoryList(List<Map<String, Object>> _categoryList) {

        LogUtil.e("TAG","==========_categoryList============"+_categoryList);
        // A null or empty list leaves every collection as it was and fires no event.
        if(_categoryList == null || _categoryList.isEmpty()) return;
        // Lists are cleared before refilling so that a reload does not duplicate items; SORT_LIST
        // is not cleared and relies on the code check below instead.
        ARE_LIST.clear();
        categoryList.clear();
        categoryList.addAll(_categoryList);
        CITY_LIST.clear();
        TYPE_LIST.clear();
        SALARY_LEVEL_LIST.clear();
        CAPABILITY_LIST.clear();
        NATIVE_PLACE_LIST.clear();
        CITY_REGION_MAP.clear();
        EDUCATION_LIST.clear();
        // CITY_LIST gets no NO_LIMIT head, so its first element is a real city, which
        // QueryCondition.getDefaultCity uses as its fallback.
        TYPE_LIST.add(QueryCondition.NO_LIMIT);
        SALARY_LEVEL_LIST.add(QueryCondition.NO_LIMIT);
        CAPABILITY_LIST.add(QueryCondition.NO_LIMIT);
        NATIVE_PLACE_LIST.add(QueryCondition.NO_LIMIT);
        EDUCATION_LIST.add(QueryCondition.NO_LIMIT);
        ARE_LIST.add(QueryCondition.NO_LIMIT);
        // Maps a city's RETURNED value to its code; it is filled during the first pass so the
        // second pass can find each district's parent wherever the city appears in the input.
        Map<String, String> tempCityRegionMap = new HashMap<String, String>();
        for (Map<String, Object> itemMap : _categoryList) {
            String LOV = (String) itemMap.get("LOV");
            // IDs arrive as Double and are formatted with the pattern 0 into an integer string,
            // e.g. 921.0 becomes "921".
            Double ID = (Double) itemMap.get("ID");
            String DISPLAY = (String) itemMap.get("DISPLAY");
            QueryCondition.Item item = new QueryCondition.Item(new DecimalFormat("0").format(ID), DISPLAY);
            // The LOV value picks the target list; entries with an unmatched LOV, districts
            // included, are skipped in this pass.
            if ("城市".equals(LOV)) {
                CITY_LIST.add(item);
                tempCityRegionMap.put((String) itemMap.get("RETURNED"), item.getCode());
            } else if ("服务员类型".equals(LOV)) {
                TYPE_LIST.add(item);
            } else if ("工资".equals(LOV)) {
                SALARY_LEVEL_LIST.add(item);
            } else if ("能力".equals(LOV)) {
                CAPABILITY_LIST.add(item);
            } else if("排序".equals(LOV)){
                // Linear scan by code: a sort item whose code is already in SORT_LIST, from this
                // load or an earlier one, is dropped.
                boolean contained = false;
                for(QueryCondition.Item item1 : SORT_LIST){
                    if(item.getCode().equals(item1.getCode())){
                        contained = true;
                        break;
                    }
                }
                if(!contained){
                    SORT_LIST.add(item);
                }
            } else if ("学历".equals(LOV)) {
                EDUCATION_LIST.add(item);
            } else if ("籍贯".equals(LOV)) {
                NATIVE_PLACE_LIST.add(item);
            }
        }

        // Districts are handled in a second pass, after every city is in tempCityRegionMap, so the
        // parent lookup works whatever the input order.
        for (Map<String, Object> itemMap : _categoryList) {
            String LOV = (String) itemMap.get("LOV");
            if ("区名".equals(LOV)) {
                Double ID = (Double) itemMap.get("ID");
                String DISPLAY = (String) itemMap.get("DISPLAY");
                QueryCondition.Item item = new QueryCondition.Item(new DecimalFormat("0").format(ID), DISPLAY);
                String cityPinyin = (String) itemMap.get("PARENT_RETURNED");
                // A district whose PARENT_RETURNED matches no city gets a null code; HashMap
                // accepts a null key, so such districts collect under it.
                String cityCode = tempCityRegionMap.get(cityPinyin);
                List<QueryCondition.Item> itemList = CITY_REGION_MAP.get(cityCode);
                // The first district seen for a city creates its list headed by NO_LIMIT; later
                // ones append in input order.
                if (itemList == null) {
                    itemList = new ArrayList<QueryCondition.Item>();
                    itemList.add(QueryCondition.NO_LIMIT);
                    CITY_REGION_MAP.put(cityCode, itemList);
                }
                itemList.add(item);
            }
        }
        // Fired only after every list has been rebuilt, so the listener sees a complete set.
        fireCategoryLoaded();
    }

    /**
     * Does nothing when no listener is registered; being public, it can also be fired without a
     * reload.
     */
    public static void fireCategoryLoaded() {
        if (onCategoryLoadedListener != null) {
            onCategoryLoadedListener.onCategoryLoaded();
        }
    }

    public interface OnCategoryLoadedListener {
        public void onCategoryLoaded();
    }

}
