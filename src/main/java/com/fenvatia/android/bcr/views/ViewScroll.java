/*
 * Shows one bitmap inside an absolute layout as a single TouchView child, sized to fit the screen
 * and rotatable in 90-degree steps. start must run first: it reads the screen size from the
 * Activity, builds the child and calls init, which rotates the bitmap by the current matrix,
 * caches it per orientation and fits the child's layout to it. rotate, zoomImg and the pinch
 * handling in onTouchEvent then act on that child, and all of them read the shared static image
 * size set by init.
 */
package com.fenvatia.android.bcr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fenvatia.aipim.m.base.Debug;

public class ViewScroll extends AbsoluteLayout{
	private static final String TAG = "ViewScroll";
	private TouchView tv;
	private int degree = 0;
	/**
	 * setRotate replaces the whole matrix each time, so it always holds the total angle in degree
	 * rather than a step added on top.
	 */
	private Matrix matrix = new Matrix(); 
	int layout_w = 0;
	int layout_h = 0;
	/**
	 * One slot per orientation, indexed by direct - 1, so each rotated copy is built only once per
	 * bitmap given to start.
	 */
	private Bitmap[] bmpArray = null;
	Bitmap resizeBitmap;
	Drawable image;
	private Bitmap img;
	private float beforeLenght, afterLenght;// 两触点距离
	/**
	 * Step passed to setScale on each pinch move that passes the distance threshold.
	 */
	private float scale = 0.04F;
	private int screenW, screenH;
	/**
	 * Static, so every instance shares the size of whichever image init ran on last; getImgWidth
	 * and getImgHeight read these.
	 */
	private static int imgW, imgH;

	public ViewScroll(Context context) {
		super(context);

	}

	public ViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void start(Context con, Bitmap bmpP) {
		removeAllViews();
		bmpArray = new Bitmap[4];
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		screenW = ((Activity) con).getWindowManager().getDefaultDisplay().getWidth();
		screenH = ((Activity) con).getWindowManager().getDefaultDisplay().getHeight();

		// degree, direct and matrix are not reset here, so a new bitmap is shown in the
		// orientation chosen last.
		tv = new TouchView(con, screenW, screenH-300);
		img=bmpP;
		// init needs tv, img and bmpArray set above, so it must stay after them.
		init();
		Log.i(TAG, "img.getWidth() = "+img.getWidth());
		this.addView(tv);
	    
		
	}

	public void zoomImg(boolean isZoomIn) {
		if (isZoomIn) {// 放大
			// Zooming in stops once the view is three times the image width; 3 and 4 passed to
			// setScale equal BIGGER and SMALLER.
			if (tv.getWidth() < imgW * 3) {
				tv.setScale(0.2f, 3);
			}
		} else {
			if (imgW >= screenW && tv.getWidth() > screenW) {// 图像宽度大于或等于屏幕宽度并且view宽比屏幕宽度大
				tv.setScale(0.2f, 4);
				// 图像缩小后重新设置大小
				if (tv.getWidth() < screenW) {
					// Refits the shrunken view to the screen keeping aspect ratio, then centres it
					// on both axes.
					if (imgW > imgH) {
						layout_w = (imgW>screenW?screenW:imgW);
						layout_h = imgW>screenW?(int)(imgH*((float)screenW/imgW)):imgH;
					} else {
						layout_w = imgH>screenH?(int)(imgW*((float)screenH/imgH)):imgW;
						layout_h = (imgH>screenH?screenH:imgH);
					}
					tv.setLayoutParams(new  AbsoluteLayout.LayoutParams(layout_w, layout_h, 
							(layout_w==screenW?0:(screenW-layout_w)/2), (layout_h==screenH?0:(screenH-layout_h)/2)));
				}
			} else if (imgW < screenW && tv.getWidth() > imgW) {
				tv.setScale(0.2f, 4);
				// 图像缩小后重新设置大小
				if (tv.getWidth() < imgW) {
					// These are locals, so the layout_w and layout_h fields keep their earlier
					// values.
					int layout_w = imgH>screenH?(int)(imgW*((float)screenH/imgH)):imgW;
					int layout_h = imgH>screenH?screenH:imgH;
					tv.setLayoutParams(new  AbsoluteLayout.LayoutParams(layout_w, layout_h, 
							(layout_w==screenW?0:(screenW-layout_w)/2), (layout_h==screenH?0:(screenH-layout_h)/2)));
				}
			}
			tv.resetPosition();// 缩小后回到中心点
		}

	}

	public void rotate(boolean isLeftTurn) {
		if (!isLeftTurn) {// 右旋转90度
			degree += 90;// 旋转角度
			matrix.setRotate(degree);
		} else {// 左旋转90度
			degree -= 90;// 旋转角度
			matrix.setRotate(degree);
		}

		// Both branches map the total angle to direct. For example, degree -90 gives -90 % 360 =
		// -90, so the else branch switches on 90 and picks 4, the same slot as +270 clockwise.
		if (degree % 360 > 0) {// 顺时针转换
			switch (degree % 360) {
			case 0:
				direct = 1;
				break;
			case 90:
				direct = 2;
				break;
			case 180:
				direct = 3;
				break;
			case 270:
				direct = 4;
				break;
			}

		} else {// 逆时针旋转
			switch (-(degree % 360)) {
			case 0:
				direct = 1;
				break;
			case 90:
				direct = 4;
				break;
			case 180:
				direct = 3;
				break;
			case 270:
				direct = 2;
				break;
			}
		}
		init();
	}
	
	int direct = 1;// 图片方向

	private void init() {

		// Builds the rotated copy on first use of this orientation and reuses it afterwards.
		if (bmpArray[direct-1] == null ) {
			resizeBitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
					img.getHeight(), matrix, true);		
			bmpArray[direct-1] =resizeBitmap; 
		}else
		{
		resizeBitmap = bmpArray[direct-1];
		}
		image = new BitmapDrawable(resizeBitmap);
		tv.setImageDrawable(image);
		imgW = resizeBitmap.getWidth();
		imgH = resizeBitmap.getHeight();
		// Fits within the screen keeping aspect ratio. With a 480x800 screen, a 960x640 image
		// gives 480 wide and 640*(480/960) = 320 high. A 600x1600 image gives 600*(800/1600) = 300
		// wide and 800 high.
		if (imgW > imgH) {
			layout_w = (imgW>screenW?screenW:imgW);
			layout_h = imgW>screenW?(int)(imgH*((float)screenW/imgW)):imgH;
			if (layout_h > screenH) {
				layout_w = (int)(layout_w*((float)screenH/layout_h));
				layout_h = screenH;
			}
		} else {
			layout_w = imgH>screenH?(int)(imgW*((float)screenH/imgH)):imgW;
			layout_h = (imgH>screenH?screenH:imgH);
			if (layout_w > screenW) {
				layout_h = (int)(layout_h*((float)screenW/layout_w));
				layout_w = screenW;
			}
		}
		Debug.println(layout_w);
		Debug.println(layout_h);
		Debug.println(layout_w==screenW?0:(screenW-layout_w)/2);
		Debug.println(layout_h==screenH?0:(screenH-layout_h)/2);
		// Centred horizontally but pinned to the top, y = 0.
		tv.setLayoutParams(new  AbsoluteLayout.LayoutParams(layout_w, layout_h, 
				(layout_w==screenW?0:(screenW-layout_w)/2), 0));
		
	}
	
	public static int getImgWidth(){
		return imgW;
	}
	
	public static int getImgHeight(){
		return imgH;
	}

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	private int mode = NONE;
	private View.OnTouchListener mOnTouchListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The mask removes the pointer index bits, so a second finger is seen as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:

			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			// Fingers closer than 10 px do not start a pinch; spacing needs two pointers, which
			// this action guarantees.
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == ZOOM) {
				Log.i(TAG, "tv.getWidth() = "+tv.getWidth());
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;
					// Only a change above 5 px scales. For example, 100 to 108 gives +8, which is
					// BIGGER, and the baseline becomes 108. A drift of 3 px keeps the old
					// baseline, so small moves add up.
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							if (tv.getWidth() < imgW * 3) {
								tv.setScale(scale, BIGGER);
							}
						} else {
							if (imgW >= screenW && tv.getWidth() > screenW) {// 图像宽度大于或等于屏幕宽度并且view宽比屏幕宽度大
								tv.setScale(scale, SMALLER);
							}else if(tv.getWidth() > imgW){
								tv.setScale(scale, SMALLER);
							}
						}
						beforeLenght = afterLenght;
					}
				}
				
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}
