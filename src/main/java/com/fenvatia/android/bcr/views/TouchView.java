/*
 * Lets the user drag and pinch-zoom an image view by moving and resizing the view's own layout
 * bounds, not the drawn image. onTouchEvent keeps a mode field across events: one finger drags, a
 * second finger far enough from the first switches to zooming, and lifting fingers ends the
 * gesture. Each zoom step grows or shrinks the frame by a fixed fraction, bounded by
 * ViewScroll.getImgWidth() and the screen size given to the constructor. On release, the view is
 * laid out back against the screen edges and a short animation slides it from its old place.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView{
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    
    
    /**
     * Current gesture: NONE, DRAG or ZOOM. BIGGER and SMALLER are only flags for setScale.
     */
    private int mode = NONE;
    /**
     * Finger distance at the last applied zoom step, compared with afterLenght to choose grow or
     * shrink.
     */
    private float beforeLenght;
    private float afterLenght;
    /**
     * Fraction of the current size added or removed on each side per step. At width 500, (int)(500
     * * 0.04) = 20 px per side, so the width becomes 540 when growing.
     */
    private float scale = (float) 0.04;
    /**
     * stop_x and stop_y hold the last raw screen touch point, and start_x and start_y the finger's
     * offset from the view's top-left. stop minus start gives the view's new top-left.
     */
    private int start_x,start_y,stop_x,stop_y;
    
    /**
     * Screen bounds used by the clamping logic. They come from the caller and are not measured
     * here.
     */
    private int screenW;
    private int screenH;
    
    private ViewScroll viewScroll;
    
    private TranslateAnimation trans;
    
    public TouchView(Context context,int w,int h) {
        super(context);
        setPadding(0, 0, 0, 0);
        screenW = w;
        screenH = h;
    }
    
    /**
     * Distance between the first two pointers; for example, offsets of 3 and 4 give 5. It needs at
     * least two pointers, so it is only reached on multi-touch paths.
     */
    private float spacing(MotionEvent event){
        float x = event.getX(0)- event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x*x+y*y);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch(event.getAction() & MotionEvent.ACTION_MASK){
        case MotionEvent.ACTION_DOWN:
            mode = DRAG;
            stop_x = (int) event.getRawX();
            stop_y = (int) event.getRawY();
            start_x = (int) event.getX();
            start_y = stop_y - this.getTop();
            if(event.getPointerCount() == 2)
                beforeLenght = spacing(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger within 10 px of the first is ignored, and the drag goes on.
            if(spacing(event)>10){
                mode = ZOOM;
                beforeLenght = spacing(event);
            }
            
            break;
        case MotionEvent.ACTION_MOVE:
            if(mode == DRAG){
                // The move applies only while the target left and top are within 88 px and 85 px
                // of the current ones. stop is updated after the layout, so each move places the
                // view at the previous event's point.
                if(Math.abs(stop_x-start_x-this.getLeft())<88 && Math.abs(stop_y-start_y-this.getTop())<85){
                    setPosition(stop_x -start_x,stop_y-start_y,stop_x+this.getWidth()-start_x,stop_y-start_y+this.getHeight());
                    stop_x = (int)event.getRawX();
                    stop_y = (int)event.getRawY();
                }
            }else if(mode == ZOOM){                
                if(spacing(event)>10f){
                    afterLenght = spacing(event);
                    float gapLenght = afterLenght - beforeLenght;
                    if(gapLenght == 0) {
                        return true;
                    }
                    // Changes of 5 px or less leave beforeLenght as is, so small moves add up
                    // until they pass 5 px.
                    if(Math.abs(gapLenght) > 5f){
                        if(gapLenght>0 ){
                            // Growth stops at three times the image width; for example, an image
                            // 400 px wide lets the view grow while its width is under 1200.
                            if(this.getWidth() < ViewScroll.getImgWidth() * 3)
                                setScale(scale,BIGGER);
                        }else{
                            // When the image is at least screen width, shrinking stops at screen
                            // width; otherwise it stops at the image width.
                            if(ViewScroll.getImgWidth() >= screenW && this.getWidth() > screenW)
                                setScale(scale,SMALLER);
                            else
                            if(this.getWidth() > ViewScroll.getImgWidth()){
                                setScale(scale,SMALLER);
                            }
                        }
                        // Moving the baseline means each further step needs another change of more
                        // than 5 px.
                        beforeLenght=afterLenght;
                    }
                }
            }
            break;
            
        case MotionEvent.ACTION_UP:
            // Snap the view back inside the screen and animate from where it was
            int translateX = 0,translateY = 0;
            // Views no taller than the screen are pulled fully inside it. Taller views are moved
            // only so no gap shows above or below.
            if(this.getHeight() <= screenH){
                if(this.getTop() < 0){
                    // translateY ends as old top minus new top 0. For example, a top of -30 gives
                    // -30, and the animation slides from there to rest.
                    translateY = this.getTop();
                    layout(this.getLeft(),0, this.getRight(), 0 + this.getHeight());
                    translateY -= this.getTop();
                }else if(this.getBottom()>screenH){
                    // The offset equals the old bottom minus screenH. For example, height 400, top
                    // 500 and screenH 800 give 100, the distance the view moves up.
                    translateY = this.getHeight()-screenH + this.getTop();
                    layout(this.getLeft(),screenH-this.getHeight(),this.getRight(),screenH);
                }
            }else{
                if(this.getTop()>0){
                    translateY = this.getTop();
                    layout(this.getLeft(),0, this.getRight(), 0 + this.getHeight());
                    translateY -= this.getTop();
                }else if(this.getBottom()<screenH){
                    translateY = this.getHeight()-screenH + this.getTop();
                    layout(this.getLeft(),screenH-this.getHeight(),this.getRight(),screenH);
                }
            }
            // The same rules apply horizontally. These layouts reuse getTop after the vertical
            // fix, so both moves combine.
            if(this.getWidth() <= screenW){
                if(this.getLeft() < 0){
                    translateX = this.getLeft();
                    layout(0, this.getTop(), 0 + this.getWidth(), this.getBottom());
                }else if(this.getRight()>screenW){
                    translateX = this.getWidth()-screenW + this.getLeft();
                    layout(screenW-this.getWidth(),this.getTop(),screenW,this.getBottom());
                }
            }else{  
                if(this.getLeft()>0){
                    translateX = this.getLeft();
                    layout(0, this.getTop(), 0 + this.getWidth(), this.getBottom());
                }else if(this.getRight()<screenW){
                    translateX = this.getWidth()-screenW + this.getLeft();
                    layout(screenW-this.getWidth(),this.getTop(),screenW,this.getBottom());
                }
            }
            
            if(translateX != 0 || translateY != 0){
                // The animation runs from the old offset to zero, so the view seems to glide from
                // where it was into its new bounds over 500 ms.
                trans = new TranslateAnimation(translateX, 0, translateY, 0);
                trans.setDuration(500);
                startAnimation(trans);
            }
            
            mode = NONE;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of two fingers ends zooming. The remaining finger does not drag again
            // until a new ACTION_DOWN.
            mode = NONE;
            break;
        }
        return true;
    }
    
    /**
     * Applies the same edge clamping as ACTION_UP, but moves the view at once with no animation.
     */
    public void resetPosition(){
        if(this.getHeight() <= screenH){
            if(this.getTop() < 0){
                int translateY = this.getTop();
                layout(this.getLeft(),0, this.getRight(), 0 + this.getHeight());
                translateY -= this.getTop();
            }else if(this.getBottom()>screenH){
                int translateY = this.getHeight()-screenH + this.getTop();
                layout(this.getLeft(),screenH-this.getHeight(),this.getRight(),screenH);
            }
        }else{
            if(this.getTop()>0){
                int translateY = this.getTop();
                layout(this.getLeft(),0, this.getRight(), 0 + this.getHeight());
                translateY -= this.getTop();
            }else if(this.getBottom()<screenH){
                int translateY = this.getHeight()-screenH + this.getTop();
                layout(this.getLeft(),screenH-this.getHeight(),this.getRight(),screenH);
            }
        }
        if(this.getWidth() <= screenW){
            if(this.getLeft() < 0){
                int translateX = this.getLeft();
                layout(0, this.getTop(), 0 + this.getWidth(), this.getBottom());
            }else if(this.getRight()>screenW){
                int translateX = this.getWidth()-screenW + this.getLeft();
                layout(screenW-this.getWidth(),this.getTop(),screenW,this.getBottom());
            }
        }else{  
            if(this.getLeft()>0){
                int translateX = this.getLeft();
                layout(0, this.getTop(), 0 + this.getWidth(), this.getBottom());
            }else if(this.getRight()<screenW){
                int translateX = this.getWidth()-screenW + this.getLeft();
                layout(screenW-this.getWidth(),this.getTop(),screenW,this.getBottom());
            } 
        }
    }
    
    /**
     * Moves every edge outward or inward by temp of the width or height, which keeps the centre in
     * place. Any flag other than BIGGER or SMALLER does nothing.
     */
    public void setScale(float temp,int flag){
        if(flag == BIGGER)
            setFrame(this.getLeft()-(int)(this.getWidth()*temp),this.getTop()-(int)(this.getHeight()*temp),this.getRight()+(int)(this.getWidth()*temp),this.getBottom()+(int)(this.getHeight()*temp));
        else if(flag == SMALLER)
            setFrame(this.getLeft()+(int)(this.getWidth()*temp),this.getTop()+(int)(this.getHeight()*temp),this.getRight()-(int)(this.getWidth()*temp),this.getBottom()-(int)(this.getHeight()*temp));
    }
    
    /**
     * Lays the view out at absolute coordinates in its parent. Dragging passes the current width
     * and height, so the size is kept.
     */
    public void setPosition(int left,int top,int right, int bottom){
        layout(left, top, right, bottom);
    }
    
}
