// Stand-in for the Umeng push SDK: keeps the message clicks it is told about, sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTrack {

	private static UTrack instance;

	private final List<UMessage> clicked = new CopyOnWriteArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		clicked.add(msg);
	}
}
