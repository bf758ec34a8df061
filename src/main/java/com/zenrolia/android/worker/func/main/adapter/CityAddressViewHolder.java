/*
 * Holds the text views and the button of one store address row so they can be reused.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * 
 * 门店地址显示
 * 
 */
public class CityAddressViewHolder {
	
	public TextView city_address;
	public TextView city_address_content;
	public TextView address_phonenum;
	public Button phone_imgbtn;

}
