/*
 * Pinch-zooms its first child between half and full size and tracks a clamped drag offset for it.
 * A touch listener sets touchMode from pointer events: DRAG on the first finger while scale
 * exceeds 0.5, and ZOOM on a second finger. It updates translateX and translateY while dragging
 * and feeds each event to a scale detector whose onScale callback multiplies scale. After each
 * event in DRAG or ZOOM mode the offsets are clamped and applyScale copies scale onto the child.
 */
package com.briradex.pla4.cricket.Views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

public class ZoomMovableRelativeLayout extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private TouchMode touchMode = TouchMode.NONE;
    private float scale = 1.0f;
    /**
     * Factor accepted by the previous onScale call; 0 means none has been recorded.
     */
    private float lastScaleFactor = 0f;
    /**
     * Finger position minus the saved offset, so a drag continues from where the last one ended: a
     * saved offset of 40 and a finger down at 100 give 60, and moving to 130 yields translateX 70.
     */
    private float dragStartX = 0f;
    private float dragStartY = 0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;
    float maxOffsetX;
    float maxOffsetY;
    FragmentManager fragmentManager;

    public ZoomMovableRelativeLayout(Context context) {
        super(context);
        setupGestures(context);
    }

    public ZoomMovableRelativeLayout(Context context, FragmentManager fm) {
        super(context);
        this.fragmentManager = fm;
        setupGestures(context);
    }

    public ZoomMovableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupGestures(context);
    }

    public ZoomMovableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupGestures(context);
    }

    private void setupGestures(Context context) {
        // A single detector lives in the listener so it keeps its state across the events of one
        // pinch.
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                // Events with one or more pointers are processed here.
                // Every event is consumed by returning true.
                if (evt.getPointerCount() >= 1) {
                    switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Stops an ancestor from intercepting the rest of this gesture.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (scale > 0.5f) {
                                touchMode = TouchMode.DRAG;

                                dragStartX = evt.getX() - lastTranslateX;
                                dragStartY = evt.getY() - lastTranslateY;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            touchMode = TouchMode.NONE;
                            lastTranslateX = translateX;
                            lastTranslateY = translateY;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            touchMode = TouchMode.ZOOM;
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            touchMode = TouchMode.DRAG;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (touchMode == TouchMode.DRAG) {
                                translateX = evt.getX() - dragStartX;
                                translateY = evt.getY() - dragStartY;
                            }
                            break;
                    }

                    // This runs after the mode switch, so onScale may change scale before the
                    // clamp and apply below.
                    scaleDetector.onTouchEvent(evt);

                    if ((touchMode == TouchMode.DRAG && scale >= 0.5f) || touchMode == TouchMode.ZOOM) {
                        ZoomMovableRelativeLayout.this.getParent().requestDisallowInterceptTouchEvent(true);
                        // The limits are recomputed from the child's current size and scale on
                        // every handled event, and both offsets are then clamped to plus or minus
                        // them.
                        maxOffsetX = (((ZoomMovableRelativeLayout.this.getContentView().getWidth() - (ZoomMovableRelativeLayout.this.getContentView().getWidth() / scale)) / 2) * scale);
                        maxOffsetY = (((ZoomMovableRelativeLayout.this.getContentView().getHeight() - (ZoomMovableRelativeLayout.this.getContentView().getHeight() / scale)) / 2) * scale);
                        translateX = Math.min(Math.max(translateX, -maxOffsetX), maxOffsetX);
                        translateY = Math.min(Math.max(translateY, -maxOffsetY), maxOffsetY);

                        applyScale();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children and the touch listener see the event through super first. The detector here is
        // new on every call, so it carries no gesture history, and its result is returned in place
        // of the result from super.
        super.dispatchTouchEvent(ev);

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), this);

        return scaleDetector.onTouchEvent(ev);

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A factor whose sign differs from the last accepted one is dropped and the record is
        // reset. Otherwise scale is multiplied and clamped to 0.5..1.0: 0.9 times 1.2 is 1.08,
        // which becomes 1.0, and 0.8 times 0.5 is 0.4, which becomes 0.5.
        if (lastScaleFactor != 0 && Math.signum(factor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0;
        } else {
            scale *= factor;
            scale = Math.max(.5f, Math.min(scale, 1.0f));
            lastScaleFactor = factor;
        }
        // Returning true marks the factor as used, so the detector measures the next factor from
        // this point, even when the factor was dropped above.
        return true;
    }

    private void applyScale() {
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
    }

    private View getContentView() {
        // Child 0 is the zoomed content, and the gesture code needs it to exist.
        return getChildAt(0);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }
}
