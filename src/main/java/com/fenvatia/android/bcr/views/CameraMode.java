/*
 * Draws a vertical two-position switch: a slider bitmap that the user drags between an upper and a
 * lower stop over a background bitmap. The chosen position is held in model, false at the upper
 * stop and true at the lower. Stops and drawing rectangles are computed when the window gains
 * focus, because only then are the view's width and height known; until that first time onDraw
 * draws nothing. Touch events move the slider while the finger is down. On release the mode snaps
 * to the nearer half, and the listener is told only when the mode changed.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvatia.android.bcr.base.Debug;

import scan.bcr.ch.R;

public class CameraMode extends View implements View.OnTouchListener {
	/**
	 * false draws the slider at the upper stop (singleSliderRect), true at the lower stop
	 * (multiSliderRect).
	 */
	private boolean model = false;
	private boolean sliding = false;
	/**
	 * Y of the finger in view coordinates; used as the slider's top while sliding is true.
	 */
	private float touchY;
	private Bitmap subface;
	private Rect subfaceRect;
	private Bitmap slider;
	private Rect singleSliderRect;
	private Rect multiSliderRect;

	private OnChangedListener mOnChangedListener;
	private int sliderMinY = 0;
	private int sliderMaxY = 0;
	private int sliderLeft = 0;
	private int sliderRight = 0;

	public CameraMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraMode(Context context) {
		super(context);
		init();
	}

	private void init() {
		subface = BitmapFactory.decodeResource(getResources(),
				R.drawable.bcr_camera_model_background);
		slider = BitmapFactory.decodeResource(getResources(),
				R.drawable.bcr_camera_model_slip);
		setOnTouchListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			int parentWidth = getWidth();
			int parentHeight = getHeight();
			// Centres the background; for example, a 480-wide view with a 300-wide background
			// gives a left edge of 90.
			int subfaceLeft = (parentWidth - subface.getWidth()) / 2;
			int subfaceTop = (parentHeight - subface.getHeight()) / 2;
			// The stops sit at 31% and 70% of the background height, and the lower stop is raised
			// by the slider's height so its bottom edge lands at 70%. With a 200-high background
			// at top 100 and a 20-high slider: min 162, max 100+140-20 = 220.
			sliderMinY = (int) (subface.getHeight() * 0.31) + subfaceTop;
			sliderMaxY = (int) (subface.getHeight() * 0.7) + subfaceTop
					- slider.getHeight();
			sliderLeft = (parentWidth - slider.getWidth()) / 2 + 1;
			sliderRight = sliderLeft + slider.getWidth();

			subfaceRect = new Rect(subfaceLeft, subfaceTop, subfaceLeft
					+ subface.getWidth(), subfaceTop + subface.getHeight());

			singleSliderRect = new Rect(sliderLeft, sliderMinY, sliderRight,
					sliderMinY + slider.getHeight());

			multiSliderRect = new Rect(sliderLeft, sliderMaxY, sliderRight,
					sliderMaxY + slider.getHeight());

			invalidate();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both rectangles stay null until the first focus gain, when the view size is known.
		if (multiSliderRect == null || singleSliderRect == null) {
			return;
		}

		Paint paint = new Paint();
		canvas.drawBitmap(subface, subfaceRect.left, subfaceRect.top, paint);

		float sliderLeftTemp;
		if (sliding) {
			// While dragging, the slider top follows the finger, clamped to the two stops.
			if (touchY >= sliderMaxY) {
				sliderLeftTemp = sliderMaxY;
			} else if (touchY <= sliderMinY) {
				sliderLeftTemp = sliderMinY;
			} else {
				sliderLeftTemp = touchY;
			}
		} else {
			if (model) {
				sliderLeftTemp = multiSliderRect.top;
			} else {
				sliderLeftTemp = singleSliderRect.top;
			}
		}

		if (sliderLeftTemp < sliderMinY) {
			sliderLeftTemp = sliderMinY;
		}
		// The x position comes from multiSliderRect, whose left edge equals singleSliderRect's.
		canvas.drawBitmap(slider, multiSliderRect.left, sliderLeftTemp, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		Debug.println("event.getY()=" + event.getY() + "bg.getHeight()="
				+ subface.getHeight());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 在触摸区域
			// Returning false for a press outside the background's horizontal span means this
			// listener gets no further events from that gesture.
			if (((event.getX() > subfaceRect.right) || (event.getX() < subfaceRect.left))) {
				return false;
			}
			sliding = true;
			touchY = event.getY();
			break;

		// 在触摸区域拖动
		case MotionEvent.ACTION_MOVE:
			// Clamping here keeps touchY within the stops even when the finger moves past them.
			if (event.getY() < sliderMinY) {
				touchY = sliderMinY;
			} else if (event.getY() > sliderMaxY) {
				touchY = sliderMaxY;
			} else {
				touchY = event.getY();
			}
			break;
		// 移开
		case MotionEvent.ACTION_UP:
			sliding = false;
			boolean upModel = model;
			// 更新模式
			if (event.getY() >= (sliderMaxY + slider.getHeight() + sliderMinY) / 2) {
				model = true;
			} else {
				model = false;
			}

			// Fires only once a listener is registered and only on an actual change, so releasing
			// at the same side is silent.
			if (isChgLsnOn && upModel != model) {
				// 执行监听
				mOnChangedListener.OnChanged(model);
			}
			break;
		default:
			break;
		}
		// Every handled event redraws, so the slider tracks the finger and snaps after release.
		invalidate();
		return true;
	}

	private boolean isChgLsnOn = false;

	public void setOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		mOnChangedListener = l;
	}

	/**
	 * Frees both bitmaps and nulls the fields; onDraw and onTouch read these bitmaps.
	 */
	public void release() {
		if (subface != null && !subface.isRecycled()) {
			subface.recycle();
			subface = null;
		}

		if (slider != null && !slider.isRecycled()) {
			slider.recycle();
			slider = null;
		}
	}

	public interface OnChangedListener {
		public void OnChanged(boolean model);
	}
}
