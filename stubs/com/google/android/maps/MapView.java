// Stand-in for the Google Maps add-on's MapView (com.google.android.maps), which no registry
// serves: a ViewGroup that draws a plain map area (a light background with a faint grid), then
// its overlays, hands touches to the overlays (last added first), pans on a drag and places child
// views at GeoPoints. Pixels and GeoPoints are related by a plain linear projection around the
// centre: one pixel is 360 / (256 * 2^zoom) degrees, for longitude and latitude alike.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map area with overlays and child views pinned to GeoPoints.
 */
public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    /** Background and grid colours of the plain map. */
    private static final int BACKGROUND_COLOR = Color.rgb(0xEC, 0xE8, 0xDC);
    private static final int GRID_COLOR = Color.rgb(0xD9, 0xD4, 0xC4);

    /** Grid spacing, in pixels. */
    private static final int GRID_SPACING = 32;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new LinearProjection();
    private final Paint gridPaint = new Paint();
    private final int touchSlop;

    private int centerLatitudeE6;
    private int centerLongitudeE6;
    private int zoomLevel = MIN_ZOOM;

    private ZoomControls zoomControls;

    // Drag state: where the finger went down, where it was last, and whether the map is panning.
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        // No API key or MapActivity check here; the add-on's MapView throws when made without an
        // android:apiKey attribute or outside a MapActivity.
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return controller;
    }

    /** The overlays, drawn in list order; the last one gets touch events first. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatitudeE6, centerLongitudeE6);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Shows or hides zoom in/out buttons at the bottom centre of the map. */
    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    zoomTo(zoomLevel + 1);
                }
            });
            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    zoomTo(zoomLevel - 1);
                }
            });
            addView(zoomControls, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT));
            updateZoomButtons();
        } else if (!on && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    /** Centres the map on the point (used by MapController). */
    void moveTo(GeoPoint point) {
        setCenterE6(point.getLatitudeE6(), point.getLongitudeE6());
    }

    /** Sets the zoom level within MIN_ZOOM..MAX_ZOOM (used by MapController). */
    int zoomTo(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        updateZoomButtons();
        requestLayout();
        invalidate();
        return zoomLevel;
    }

    private void setCenterE6(int latitudeE6, int longitudeE6) {
        // Latitude stops at the poles, longitude wraps around.
        centerLatitudeE6 = Math.max(-90000000, Math.min(90000000, latitudeE6));
        long longitude = ((long) longitudeE6 + 180000000L) % 360000000L;
        if (longitude < 0) {
            longitude += 360000000L;
        }
        centerLongitudeE6 = (int) (longitude - 180000000L);
        requestLayout();
        invalidate();
    }

    private void updateZoomButtons() {
        if (zoomControls != null) {
            zoomControls.setIsZoomInEnabled(zoomLevel < MAX_ZOOM);
            zoomControls.setIsZoomOutEnabled(zoomLevel > MIN_ZOOM);
        }
    }

    /** Degrees covered by one pixel at the current zoom level. */
    private double degreesPerPixel() {
        // Equals the add-on's longitude scale (256-pixel tiles, 2^zoom across), e.g. zoom 1 gives
        // 360 / 512 = 0.703125 degrees. Latitude is linear here, unlike the add-on's Mercator
        // projection, which stretches it toward the poles.
        return 360.0 / (256.0 * Math.pow(2, zoomLevel));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == zoomControls || isPinned(child)) {
                // Sized by its own layout params within the map.
                measureChild(child, exactWidth, exactHeight);
            } else {
                child.measure(exactWidth, exactHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        Point pixel = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft;
            int childTop;
            if (child == zoomControls) {
                childLeft = (width - childWidth) / 2;
                childTop = height - childHeight;
            } else if (isPinned(child)) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                projection.toPixels(params.point, pixel);
                childLeft = alignHorizontally(pixel.x, childWidth, params.alignment);
                childTop = alignVertically(pixel.y, childHeight, params.alignment);
            } else {
                childLeft = 0;
                childTop = 0;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    private static boolean isPinned(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof LayoutParams && ((LayoutParams) params).point != null;
    }

    /** Left edge of a view whose alignment point (LEFT, RIGHT or centre) lies at x. */
    private static int alignHorizontally(int x, int width, int alignment) {
        switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return x - width / 2;
            case Gravity.RIGHT:
                return x - width;
            default:
                return x;
        }
    }

    /** Top edge of a view whose alignment point (TOP, BOTTOM or centre) lies at y. */
    private static int alignVertically(int y, int height, int alignment) {
        switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                return y - height / 2;
            case Gravity.BOTTOM:
                return y - height;
            default:
                return y;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A plain area here; the add-on's MapView draws map tiles fetched from Google's servers.
        canvas.drawColor(BACKGROUND_COLOR);

        // The grid is fixed to the earth, so it moves along when the map pans.
        double degreesPerPixel = degreesPerPixel();
        double worldLeft = centerLongitudeE6 / 1e6 / degreesPerPixel - width / 2.0;
        double worldTop = -centerLatitudeE6 / 1e6 / degreesPerPixel - height / 2.0;
        float firstX = (float) (-floorMod(worldLeft, GRID_SPACING));
        float firstY = (float) (-floorMod(worldTop, GRID_SPACING));
        for (float x = firstX; x < width; x += GRID_SPACING) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float y = firstY; y < height; y += GRID_SPACING) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }

        // A copy, since an overlay may change the list while it works.
        Overlay[] current = overlays.toArray(new Overlay[overlays.size()]);
        for (Overlay overlay : current) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : current) {
            overlay.draw(canvas, this, false);
        }
    }

    private static double floorMod(double value, double modulus) {
        return value - Math.floor(value / modulus) * modulus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Overlays first, last added first; a copy, since a listener may change the list.
        Overlay[] current = overlays.toArray(new Overlay[overlays.size()]);
        for (int i = current.length - 1; i >= 0; i--) {
            if (current[i].onTouchEvent(event, this)) {
                return true;
            }
        }

        // Only drag panning here; the add-on's MapView also zooms on a double tap and keeps moving
        // after a fling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                // A drag on the map pans the map, not a scrolling parent.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                    // A drag is no click: cancel the pressed state.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (panning) {
                    panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    panning = false;
                    return true;
                }
                break;
            default:
                break;
        }
        // Taps go to the plain view handling (pressed state, click listener).
        super.onTouchEvent(event);
        return true;
    }

    /** Moves the centre by the given pixels (right and down are positive). */
    private void panBy(float dx, float dy) {
        double degreesPerPixel = degreesPerPixel();
        setCenterE6((int) Math.round(centerLatitudeE6 - dy * degreesPerPixel * 1e6),
                    (int) Math.round(centerLongitudeE6 + dx * degreesPerPixel * 1e6));
    }

    /** Linear projection around the map's current centre and zoom level. */
    private class LinearProjection implements Projection {

        public GeoPoint fromPixels(int x, int y) {
            double microdegreesPerPixel = degreesPerPixel() * 1e6;
            double latitude = centerLatitudeE6 - (y - getHeight() / 2.0) * microdegreesPerPixel;
            double longitude = centerLongitudeE6 + (x - getWidth() / 2.0) * microdegreesPerPixel;
            return new GeoPoint((int) Math.round(latitude), (int) Math.round(longitude));
        }

        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double microdegreesPerPixel = degreesPerPixel() * 1e6;
            double x = getWidth() / 2.0
                    + (in.getLongitudeE6() - centerLongitudeE6) / microdegreesPerPixel;
            double y = getHeight() / 2.0
                    - (in.getLatitudeE6() - centerLatitudeE6) / microdegreesPerPixel;
            out.set((int) Math.round(x), (int) Math.round(y));
            return out;
        }
    }

    /**
     * Layout params that pin a child view to a GeoPoint. The alignment (Gravity bits) tells which
     * point of the view lies on the GeoPoint, e.g. Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL puts
     * the middle of the view's bottom edge there.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        private final GeoPoint point;
        private final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
