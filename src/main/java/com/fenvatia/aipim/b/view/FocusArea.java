/*
 * Shows a transparent surface above other views that draws four corner brackets around the last
 * touch point and erases them a few seconds later. A touch-down stores the point, builds a
 * rectangle whose half-width and half-height are one-eighth of the surface size, draws it and
 * schedules a clear. A new touch cancels the pending clear before scheduling its own. Surface
 * callbacks supply the size and the paint, and orientationChange recomputes or swaps the
 * half-sizes and redraws around the same point.
 */
package com.fenvatia.aipim.b.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FocusArea extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Divisor for the half-sizes: a 1920 by 1080 surface gives xOffset 1920/8 = 240 and yOffset
	 * 1080/8 = 135.
	 */
	private static final int RATIO = 8; // 焦点划分比例

	private float xOffset = 0;
	private float yOffset = 0;

	private Paint mPaint = null;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private float x = 0;
	private float y = 0;

	private float mLeft = 0;
	private float mTop = 0;
	private float mRight = 0;
	private float mBottom = 0;

	private RectF focusRect = null;

	private SurfaceHolder holder = null;
	private Canvas canvas = null;
	/**
	 * The Handler posts to the looper of the thread that builds the view, so the delayed clear
	 * runs there.
	 */
	private Handler tipHandler = new Handler();
	private long TIP_TIME = 3000;
	private Runnable tipRunnable = new Runnable() {

		@Override
		public void run() {
			clearDraw();
		}
	};

	public FocusArea(Context context) {
		super(context);
	}

	public FocusArea(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		setZOrderOnTop(true);
	}

	public void orientationChange(int orientation) {
		if (orientation == 0) {
			// Integer division happens before the cast, so 1001/8 yields 125.0, not 125.125.
			xOffset = (float) (mScreenWidth / RATIO);
			yOffset = (float) (mScreenHeight / RATIO);
		} else if (orientation == 1) {
			// Value 1 swaps the two half-sizes in place; any other value keeps them but still
			// recentres and redraws. focusRect is not rebuilt here, so getFocusRect keeps the
			// touch-time rectangle.
			float temp = xOffset;
			xOffset = yOffset;
			yOffset = temp;
		}

		mLeft = x - xOffset;
		mTop = y - yOffset;
		mRight = x + xOffset;
		mBottom = y + yOffset;

		drawRect();
	}

	/**
	 * 获取屏幕尺寸
	 */
	private void getScreenSize() {
		mScreenHeight = getHeight();
		mScreenWidth = getWidth();

		// The larger side is always stored as the width, so xOffset is the longer half-size at
		// creation.
		if (mScreenHeight > mScreenWidth) {
			int tmp = mScreenHeight;
			mScreenHeight = mScreenWidth;
			mScreenWidth = tmp;
		}

		// 初始化聚焦框
		xOffset = (float) (mScreenWidth / RATIO);
		yOffset = (float) (mScreenHeight / RATIO);
	}

	/**
	 * 初始化屏幕参数
	 */
	private void initPoint() {
		getScreenSize();

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);

	}

	/**
	 * 清除画图
	 */
	public void clearDraw() {
		canvas = holder.lockCanvas();
		try {
			// CLEAR mode wipes every pixel to transparent, so the surface above other views shows
			// nothing. Any exception in this block is ignored.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取屏幕点击的动作，画出聚焦框
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();

			mLeft = x - xOffset;
			mTop = y - yOffset;
			mRight = x + xOffset;
			mBottom = y + yOffset;

			focusRect = new RectF(mLeft, mTop, mRight, mBottom);

			drawRect();

			// 几秒钟后清除框
			tipHandler.removeCallbacks(tipRunnable);
			// The cancel-then-post order keeps only one clear pending, so the brackets stay up for
			// TIP_TIME after the latest touch.
			tipHandler.postDelayed(tipRunnable, TIP_TIME);
			break;
		default:
			break;
		}

		// Returning false on ACTION_DOWN means later events of the same gesture are not delivered
		// to this view.
		return false;
	}

	private void drawRect() {
		// Each bracket arm is a third of the vertical half-size, e.g. yOffset 135 gives arms of 45
		// pixels.
		float offset = yOffset / 3.0F;

		canvas = holder.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// 左上
		canvas.drawLine(mLeft, mTop, mLeft + offset, mTop, mPaint);
		canvas.drawLine(mLeft, mTop, mLeft, mTop + offset, mPaint);

		// 左下
		canvas.drawLine(mLeft, mBottom, mLeft, mBottom - offset, mPaint);
		canvas.drawLine(mLeft, mBottom, mLeft + offset, mBottom, mPaint);

		// 右上
		canvas.drawLine(mRight, mTop, mRight - offset, mTop, mPaint);
		canvas.drawLine(mRight, mTop, mRight, mTop + offset, mPaint);

		// 右下
		canvas.drawLine(mRight, mBottom, mRight, mBottom - offset, mPaint);
		canvas.drawLine(mRight, mBottom, mRight - offset, mBottom, mPaint);

		holder.unlockCanvasAndPost(canvas);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Android calls this at least once after surfaceCreated, so these unswapped values replace
		// the ones getScreenSize set.
		mScreenHeight = height;
		mScreenWidth = width;
		xOffset = (float) (mScreenWidth / RATIO);
		yOffset = (float) (mScreenHeight / RATIO);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initPoint();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public RectF getFocusRect() {
		return focusRect;
	}

	public void setFocusRect(RectF focusRect) {
		this.focusRect = focusRect;
	}

	public float getxOffset() {
		return xOffset;
	}

	public float getyOffset() {
		return yOffset;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

}
