/*
 * Describes one sort option: a display name, codes for ascending and descending order, and a
 * three-state status that getShowName turns into the name with an arrow appended.
 */
package com.zenrolia.android.worker.inf.data;

public class Sort {
    public final static int SORT_STATUS_NONE = 0;
    public final static int SORT_STATUS_ASC = 1;
    public final static int SORT_STATUS_DESC = 2;

    /**
     * Appended to the name by getShowName for the ascending and descending states.
     */
    private final static String ASC = "▲";
    private final static String DESC = "▼";

    private String code;
    private String name;
    private String ascCode;
    private String descCode;
    /**
     * Starts at SORT_STATUS_NONE; setSortStatus stores any int, and any value other than 1 or 2
     * displays like NONE.
     */
    private int sortStatus = 0;

    public Sort() {

    }

    public Sort(String code, String name, String ascCode, String descCode) {
        this.code = code;
        this.name = name;
        this.ascCode = ascCode;
        this.descCode = descCode;
    }



    /**
     * Example: name "Price" with status 2 shows as "Price▼"; with status 0, or any unknown value,
     * it shows as plain "Price".
     */
    public String getShowName() {
        if(sortStatus==SORT_STATUS_ASC){
            return name+ASC;
        }else if(sortStatus==SORT_STATUS_DESC){
            return name+DESC;
        }else{
            return name;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAscCode() {
        return ascCode;
    }

    public void setAscCode(String ascCode) {
        this.ascCode = ascCode;
    }

    public String getDescCode() {
        return descCode;
    }

    public void setDescCode(String descCode) {
        this.descCode = descCode;
    }

    public int getSortStatus() {
        return sortStatus;
    }

    public void setSortStatus(int sortStatus) {
        this.sortStatus = sortStatus;
    }
}
