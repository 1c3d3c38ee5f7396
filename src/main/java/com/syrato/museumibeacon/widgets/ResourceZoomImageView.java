package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its drawable in the view and lets it be zoomed with two fingers (from the
 * fitted size up to setMaxZoom times it) and panned with one, never past the image's edges.
 * Every matrix change and every new drawable is reported to the OnImageChangeListener, so that
 * overlays (ImageMapView) follow the image.
 */
public class ResourceZoomImageView extends ImageView {

    public interface OnImageChangeListener {
        void onImageMatrixChange(Matrix m);

        void onDrawableChange(Drawable d);
    }

    /** Map points are given on a base 600 px wide (as ImageMapView.ItemView draws them). */
    private static final float MAP_BASE_WIDTH = 600f;
    private static final float NO_PENDING_ZOOM = -1;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private int activePointer = -1;
    private float maxZoom = 3f;
    private OnImageChangeListener listener;

    // A zoom asked for before the view has a size and a drawable; applied once it has both.
    private float pendingScale = NO_PENDING_ZOOM;
    private int pendingX, pendingY;

    public ResourceZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOnImageMatrixChangeListener(OnImageChangeListener listener) {
        this.listener = listener;
    }

    /** Back to the whole image fitted and centred in the view. */
    public void resetZoom() {
        pendingScale = 0;
        refresh();
    }

    /**
     * Zooms to scale times the fitted size (kept within 1..maxZoom) with the map point x, y (on
     * the 600 px base) at the view's centre, or as near to it as the image's edges allow.
     */
    public void setZoom(float scale, int x, int y) {
        pendingScale = scale;
        pendingX = x;
        pendingY = y;
        refresh();
    }

    @Override
    public void setImageMatrix(Matrix m) {
        super.setImageMatrix(m);
        if (m != matrix) {
            matrix.set(m);
        }
        if (listener != null) {
            listener.onImageMatrixChange(m == null ? new Matrix() : new Matrix(m));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        drawableChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        drawableChanged();
    }

    private void drawableChanged() {
        Drawable d = getDrawable();
        if (listener != null && d != null) {
            listener.onDrawableChange(d);
        }
        // A new image starts fitted, unless a zoom is waiting for it.
        if (pendingScale == NO_PENDING_ZOOM) pendingScale = 0;
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingScale == NO_PENDING_ZOOM) pendingScale = 0;
        refresh();
    }

    private boolean ready() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private float fitScale() {
        Drawable d = getDrawable();
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    /** Applies the waiting fit (0) or zoom (above 0) once the view and its drawable have sizes. */
    private void refresh() {
        if (pendingScale == NO_PENDING_ZOOM || !ready()) return;
        float scale = pendingScale;
        pendingScale = NO_PENDING_ZOOM;
        float s = fitScale() * Math.max(1f, Math.min(scale, maxZoom));
        matrix.setScale(s, s);
        if (scale > 0) {
            float base = getDrawable().getIntrinsicWidth() / MAP_BASE_WIDTH;
            matrix.postTranslate(getWidth() / 2f - pendingX * base * s, getHeight() / 2f - pendingY * base * s);
        }
        clampAndApply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!ready()) return;
        matrix.getValues(values);
        float fit = fitScale();
        float zoom = values[Matrix.MSCALE_X] / fit;
        float newZoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
        matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        clampAndApply();
    }

    /** Keeps the image over the view: centred on an axis where it is smaller, edge to edge otherwise. */
    private void clampAndApply() {
        Drawable d = getDrawable();
        matrix.getValues(values);
        float tx = clamp(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        float ty = clamp(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.postTranslate(tx - values[Matrix.MTRANS_X], ty - values[Matrix.MTRANS_Y]);
        setImageMatrix(matrix);
    }

    private static float clamp(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) return (viewSize - contentSize) / 2;
        return Math.min(0, Math.max(viewSize - contentSize, trans));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointer = event.getPointerId(0);
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch belongs to this view, not to a scrolling parent.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointer) {
                    int other = index == 0 ? 1 : 0;
                    activePointer = event.getPointerId(other);
                    last.set(event.getX(other), event.getY(other));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointer);
                if (index >= 0) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    if (!scaleDetector.isInProgress() && ready()) {
                        matrix.postTranslate(x - last.x, y - last.y);
                        clampAndApply();
                    }
                    last.set(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointer = -1;
                break;
        }
        return true;
    }

    /** Lets a ViewPager page only once the zoomed image is panned to its edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!ready()) return false;
        matrix.getValues(values);
        float w = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float tx = values[Matrix.MTRANS_X];
        return direction < 0 ? tx < -0.5f : tx + w > getWidth() + 0.5f;
    }
}
