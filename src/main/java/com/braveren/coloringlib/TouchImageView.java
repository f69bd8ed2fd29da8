/*
 * Draws its bitmap through a matrix built from zoom and translateX/translateY. Pinch gestures feed
 * zoomBy and one-finger drags feed moveBy. Both end in applyMatrix, which clamps the offsets so
 * the stretched picture always covers the view, and then notify onMove. A size change resets the
 * view to zoom 1. getZoomedRect turns the same state into the visible part of the picture as
 * fractions.
 */
package com.braveren.coloringlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the picture stretched over the whole view, zoomed by pinching (1 to the max zoom) and
 * moved by dragging. A listener set with setOnTouchListener gets every touch event too.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onMove();

        void onSizeChange(int width, int height);
    }

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float zoom = 1f;
    private float maxZoom = 3f;
    /**
     * Where the picture's top left corner is, in view pixels: 0 or less.
     */
    private float translateX, translateY;
    private OnTouchImageViewListener onTouchImageViewListener;
    private OnTouchListener userTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // The view registers its own handler with the superclass. The override at 464 stores an
        // outside listener separately instead of replacing this handler.
        super.setOnTouchListener(this::onTouch);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        onTouchImageViewListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * The part of the picture in sight, as fractions of its width and height.
     */
    public RectF getZoomedRect() {
        float width = getWidth() * zoom;
        float height = getHeight() * zoom;
        // For example, with a view 1000 wide at zoom 2 and translateX -500, the visible part runs
        // from 0.25 to (1000+500)/2000 = 0.75.
        return new RectF(-translateX / width, -translateY / height,
                (getWidth() - translateX) / width, (getHeight() - translateY) / height);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old offsets no longer fit the new size, so zoom and offsets start over.
        zoom = 1f;
        translateX = translateY = 0;
        applyMatrix();
        if (onTouchImageViewListener != null) onTouchImageViewListener.onSizeChange(w, h);
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onTouch(View view, MotionEvent event) {
        // Every event reaches the scale detector first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the picture only with one finger and no pinch in progress.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveBy(event.getX() - last.x, event.getY() - last.y);
                }
                // last is updated even when nothing moved, so the next drag step does not jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
        }
        if (userTouchListener != null) userTouchListener.onTouch(view, event);
        // Every event is consumed, and the outside listener's return value is ignored.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Zoom stays between 1 and maxZoom. applied is the factor actually used after clamping.
        float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
        float applied = newZoom / zoom;
        zoom = newZoom;
        // This keeps the point under the fingers fixed. With focus 500, translateX 0 and applied
        // 2, translateX becomes 500 - 500*2 = -500.
        translateX = focusX - (focusX - translateX) * applied;
        translateY = focusY - (focusY - translateY) * applied;
        applyMatrix();
        if (onTouchImageViewListener != null) onTouchImageViewListener.onMove();
    }

    private void moveBy(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        applyMatrix();
        if (onTouchImageViewListener != null) onTouchImageViewListener.onMove();
    }

    /**
     * Keeps the picture covering the view and maps it to the zoomed view size.
     */
    private void applyMatrix() {
        // The offset stays between the view size minus the zoomed size, and 0. At zoom 1 that
        // forces it to 0.
        translateX = Math.max(getWidth() - getWidth() * zoom, Math.min(0, translateX));
        translateY = Math.max(getHeight() - getHeight() * zoom, Math.min(0, translateY));
        // The clamp runs before this return, so the offsets stay valid even with no drawable.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) return;
        // Each axis is scaled on its own, so the picture's aspect ratio is not kept.
        matrix.setScale(getWidth() * zoom / getDrawable().getIntrinsicWidth(), getHeight() * zoom / getDrawable().getIntrinsicHeight());
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
    }
}
