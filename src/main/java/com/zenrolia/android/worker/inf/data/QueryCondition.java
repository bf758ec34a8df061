/*
 * Holds the current search filter: a city plus the Item choices quyu, fuwuyuanleixing, nengli,
 * gongzi and sort, along with paging and an optional location point. makeDefaultQueryCondition
 * builds the starting filter, setting only the city, picked from InnerData.CITY_LIST, and a
 * default PageInfo. Setters only store values. A registered ChangedListener hears about changes
 * only when fireChanged is called.
 */
package com.zenrolia.android.worker.inf.data;

import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;

public class QueryCondition {
	/**
	 * Returned by getDefaultCity when no city can be picked from InnerData.CITY_LIST, for example
	 * while that list is still empty.
	 */
	public static Item UNREADY = new Item("921","北京");
	/**
	 * Shared item with code 0 that InnerData puts at the head of its lists; because it is one
	 * shared mutable object, changing it through its setters changes it for every list.
	 */
	public static Item NO_LIMIT = new Item("0", "不限");
	private Item city;
	private Item quyu;
	private Item fuwuyuanleixing;
	private Item nengli;
	private Item gongzi;
	private Item sort;
	private ChangedListener changedListener;
	/**
	 * Public as well as reachable through its getter and setter; resetPageInfo replaces it with a
	 * fresh default.
	 */
	public PageInfo pageInfo;
    private LocationPoint locationPoint;

    /**
     * The city name comes from the application's default city when a session exists, or a fixed
     * name otherwise. It is matched against CITY_LIST by display value, and if nothing matches,
     * the first city in the list is used. An empty list, a thrown exception or a null name gives
     * UNREADY.
     */
    public static Item getDefaultCity() {
        if(!InnerData.CITY_LIST.isEmpty()){
            String defaultCity = null;
            try {
                if(Baomu51Application.getInstance().getSession()!=null){
                    defaultCity = Baomu51Application.getInstance().getDefaultCity();
                    LogUtil.e("defaultCity", "==================="+defaultCity);
                }else{
                    defaultCity = "北京";
                }
            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    LogUtil.e("zenrolia", e.getMessage());
                }
            }
            if (defaultCity != null) {
                for (Item _i : InnerData.CITY_LIST) {
                    // Matches on getValue, the display text, not the code.
                    if (defaultCity.equals(_i.getValue())) return  _i;
                }

                return InnerData.CITY_LIST.get(0);

            }
        }
		return UNREADY;
	}
	
	/**
	 * Every field other than city and pageInfo stays null, the listener included.
	 */
	public static QueryCondition makeDefaultQueryCondition() {
		QueryCondition queryCondition = new QueryCondition();
		queryCondition.city = getDefaultCity();
		queryCondition.pageInfo = PageInfo.defaultPageInfo();
		return queryCondition;
	}


	public Item getQuyu() {
        return quyu;
    }

    public void setQuyu(Item quyu) {
        this.quyu = quyu;
    }

    public Item getFuwuyuanleixing() {
        return fuwuyuanleixing;
    }

    public void setFuwuyuanleixing(Item fuwuyuanleixing) {
        this.fuwuyuanleixing = fuwuyuanleixing;
    }

    public Item getNengli() {
        return nengli;
    }

    public void setNengli(Item nengli) {
        this.nengli = nengli;
    }

    public Item getGongzi() {
        return gongzi;
    }

    public void setGongzi(Item gongzi) {
        this.gongzi = gongzi;
    }

	/**
	 * No setter calls this; callers fire it after changing fields, and without a listener nothing
	 * happens.
	 */
	public void fireChanged() {
		if (changedListener != null)
			changedListener.onConditionChanged(this);
	}

	public void setChangedListener(ChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	public interface ChangedListener {
		void onConditionChanged(QueryCondition queryCondition);
	}

	/**
	 * Code/display pair; equals is not overridden, so InnerData compares items by getCode.
	 */
	public static class Item {
		private String code;
		private String value;

		public Item() {
		}

		public Item(String code, String value) {
			super();
			this.code = code;
			this.value = value;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	
	public void resetPageInfo(){
		this.pageInfo = PageInfo.defaultPageInfo();
	}

	public Item getCity() {
		return city;
	}

	public void setCity(Item city) {
		this.city = city;
	}
	
	public Item getSort(){
		return this.sort;
	}
	
	public void setSort(Item sort){
		this.sort = sort;
	}

    public LocationPoint getLocationPoint() {
        return locationPoint;
    }

    public void setLocationPoint(LocationPoint locationPoint) {
        this.locationPoint = locationPoint;
    }

}
