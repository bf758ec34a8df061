/*
 * Wraps a PopupWindow in a fluent builder. build creates the window and inflates the layout as its
 * content. The setters return the builder for chaining. buildView hands the content view to a
 * callback so the caller can set up its children before showing the window with showAtLocation or
 * dropdown.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowBuilder {

	private PopupWindow popupWindow;

	/**
	 * Private, so instances come only from build, which always creates the window.
	 */
	private PopupWindowBuilder() {
		
	}

	public static PopupWindowBuilder build(Context context, int layoutResId) {
		PopupWindowBuilder builder = new PopupWindowBuilder();
		builder.popupWindow = new PopupWindow(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		// Inflated with a null root, so root layout params declared in the layout resource are not
		// applied.
		builder.popupWindow.setContentView(layoutInflater.inflate(layoutResId,
				null));
		return builder;
	}

	public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
		if (popupWindow != null) {
			popupWindow.setOutsideTouchable(outsideTouchable);
		}
		return this;
	}

	public PopupWindowBuilder setBackgroundDrawable(Drawable background) {
		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(background);
		}
		return this;
	}

	public PopupWindowBuilder buildView(PopupWindowViewBuilder viewBuilder) {
		if (viewBuilder != null && popupWindow != null) {
			// A null callback is skipped, and the builder is still returned.
			viewBuilder.buildView(popupWindow.getContentView());
		}

		return this;
	}

	public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener l) {
		if (popupWindow != null) {
			popupWindow.setOnDismissListener(l);
		}
		return this;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Does nothing while the window is already showing, so repeated calls do not show it
		// twice.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	public void dropdown(View anchor) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * PopupWindow.update has no effect unless the window is showing.
	 */
	public void update(int width,int height){
		popupWindow.update(width, height);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public int getWidth() {
		return popupWindow != null ? popupWindow.getWidth() : 0;
	}

	public PopupWindowBuilder setWidth(int width) {
		if (popupWindow != null) {
			popupWindow.setWidth(width);
		}
		return this;
	}

	public int getHeight() {
		return popupWindow != null ? popupWindow.getHeight() : 0;
	}

	public PopupWindowBuilder setHeight(int height) {
		if (popupWindow != null) {
			popupWindow.setHeight(height);
		}
		return this;
	}

	public View getContentView() {

		return popupWindow != null ? popupWindow.getContentView() : null;
	}
	/**
	 * 获取PopupWindow是否显示
	 * @return
	 */
	public Boolean getPopupWindowShowing(){
		LogUtil.e("isShowing", "=============="+popupWindow.isShowing());
		return popupWindow.isShowing();
	}
	
	/**
	 * PopupWindow消失
	 */
	public void getPopupWindowDismiss(){
		popupWindow.dismiss();
	}
	/**
	 * Callback that receives the inflated content view so the caller can find and set up its child
	 * views.
	 */
	public static interface PopupWindowViewBuilder {
		public void buildView(View view);
	}

}
