/*
 * A two-state switch drawn from three bitmaps: the on or off background plus a knob at the right
 * edge when on and the left edge when off. Until setImageResource supplies the bitmaps, it
 * measures like a plain View and draws nothing. Each completed touch toggles the state through
 * performClick and reports the new state to the listener.
 */
package com.zalmevik.news.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：画出开或关的背景和滑块，点击切换状态
 */
public class MySlipSwitch extends View {

	private Bitmap onBkg;
	private Bitmap offBkg;
	private Bitmap knob;
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int onBkg, int offBkg, int knob) {
		this.onBkg = BitmapFactory.decodeResource(getResources(), onBkg);
		this.offBkg = BitmapFactory.decodeResource(getResources(), offBkg);
		this.knob = BitmapFactory.decodeResource(getResources(), knob);
		// The measured size depends on the new bitmaps, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean isSwitchOn) {
		// Changes the state without calling the listener; only performClick notifies.
		this.isSwitchOn = isSwitchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The size comes from the on background alone, and the off background is drawn at the
			// same origin without scaling.
			setMeasuredDimension(onBkg.getWidth(), onBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (onBkg == null) {
			return;
		}
		canvas.drawBitmap(isSwitchOn ? onBkg : offBkg, 0, 0, null);
		// 开时滑块在右，关时在左
		float left = isSwitchOn ? onBkg.getWidth() - knob.getWidth() : 0;
		// e.g. a 100px-wide background and a 40px knob put the knob at x = 60 when on.
		canvas.drawBitmap(knob, left, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Consuming every event, including the down, is what lets the ACTION_UP reach this view.
		return true;
	}

	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}
}
