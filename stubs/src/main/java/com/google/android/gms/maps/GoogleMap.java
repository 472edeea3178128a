// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map with no tiles: a grid in Web Mercator projection around the camera, the markers
 * with their icons, dragging to pan, a long press reported as a point, and a tap on a marker
 * showing its info window.
 */
public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null for the default frame around getInfoContents(). */
        View getInfoWindow(Marker marker);

        /** The contents of the default frame, or null for title and snippet. */
        View getInfoContents(Marker marker);
    }

    final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapLongClickListener longClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.position.target;
        // The zoom is taken as given here, unlike Play services, which keeps it within the map's
        // minimum and maximum zoom.
        zoom = update.position.zoom;
        view.invalidate();
        view.requestLayout();
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
        view.invalidate();
    }

    /** The stand-in draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** There is no my-location button to click. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            // When getInfoWindow gives null, the contents view is used as the whole window here,
            // unlike Play services, which places it inside its default frame.
            if (window == null)
                window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window.getBackground() == null)
            window.setBackgroundColor(Color.WHITE);
        if (window.getParent() != null)
            ((ViewGroup) window.getParent()).removeView(window);
        // The live view is added as a child here, unlike Play services, which renders the info
        // window once as an image.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shownMarker = marker;
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow != null)
            view.removeView(infoWindow);
        infoWindow = null;
        shownMarker = null;
    }

    final class MapView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private final GestureDetector gestures;

        MapView(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(0xFFE8E4D8);
            density = getResources().getDisplayMetrics().density;
            // Only panning, long press and taps are handled; the pinch and double-tap zoom that
            // Play services offers do nothing in this stub.
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    double[] c = world(target);
                    target = latLng(c[0] + dx, c[1] + dy);
                    invalidate();
                    requestLayout();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (longClickListener != null)
                        longClickListener.onMapLongClick(atScreen(e.getX(), e.getY()));
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        Marker m = markers.get(i);
                        float[] p = screen(m.getPosition());
                        Bitmap icon = icon(m);
                        float w = icon != null ? icon.getWidth() : 16 * density;
                        float h = icon != null ? icon.getHeight() : 16 * density;
                        if (Math.abs(e.getX() - p[0]) <= w / 2 && e.getY() <= p[1] && e.getY() >= p[1] - h) {
                            // A tap on a marker only shows its info window here, while Play
                            // services by default also moves the camera to the marker.
                            showInfoWindow(m);
                            return true;
                        }
                    }
                    hideInfoWindow();
                    return true;
                }
            });
        }

        private double worldSize() {
            return 256 * density * Math.pow(2, zoom);
        }

        private double[] world(LatLng p) {
            double size = worldSize();
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
            return new double[]{(p.longitude + 180) / 360 * size,
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
        }

        private LatLng latLng(double x, double y) {
            double size = worldSize();
            double n = Math.PI - 2 * Math.PI * y / size;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
        }

        private float[] screen(LatLng p) {
            double[] c = world(target);
            double[] w = world(p);
            return new float[]{(float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0)};
        }

        private LatLng atScreen(float x, float y) {
            double[] c = world(target);
            return latLng(c[0] + x - getWidth() / 2.0, c[1] + y - getHeight() / 2.0);
        }

        private Bitmap icon(Marker m) {
            return m.getIcon() == null ? null : m.getIcon().bitmap(getResources());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double[] c = world(target);
            float step = 64 * density;
            paint.setColor(0xFFCFC9B8);
            float ox = (float) ((getWidth() / 2.0 - c[0]) % step);
            float oy = (float) ((getHeight() / 2.0 - c[1]) % step);
            for (float x = ox; x < getWidth(); x += step)
                canvas.drawLine(x, 0, x, getHeight(), paint);
            for (float y = oy; y < getHeight(); y += step)
                canvas.drawLine(0, y, getWidth(), y, paint);
            for (Marker m : markers) {
                float[] p = screen(m.getPosition());
                Bitmap icon = icon(m);
                if (icon != null) {
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
                } else {
                    paint.setColor(0xFFE53935);
                    canvas.drawCircle(p[0], p[1] - 8 * density, 8 * density, paint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (infoWindow != null && shownMarker != null) {
                float[] p = screen(shownMarker.getPosition());
                Bitmap icon = icon(shownMarker);
                int x = (int) (p[0] - infoWindow.getMeasuredWidth() / 2f);
                int y = (int) (p[1] - (icon != null ? icon.getHeight() : 16 * density)) - infoWindow.getMeasuredHeight();
                infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
            }
        }
    }
}
