/*
 * A custom view that draws one bitmap resource, unscaled, at its top-left corner and can play one
 * of five tween animations on itself. Each anim method loads a new Animation from its resource and
 * starts it on this view, which replaces any animation the view is already running.
 */
package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenrolia.android.worker.R;

public class TweenAnim extends View{

	public TweenAnim(Context context) {
		super(context);
	}
	public TweenAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TweenAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cast assumes the drawable resource is a bitmap drawable; any other drawable type
		// throws ClassCastException during drawing. The resource is looked up again on every draw.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user_five);
		canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, null);
	}

	public void animAlpha() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		this.startAnimation(animation);
	}

	public void animRotate() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_zoomin);
		this.startAnimation(animation);
	}

	public void animScale() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.zoomin);
		this.startAnimation(animation);
	}

	public void animTranslate() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
		this.startAnimation(animation);
	}

	public void animUnion() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shutdown);
		this.startAnimation(animation);
	}
}
