/*
 * Robolectric shadow for AMap that keeps the camera in plain fields and works out screen points
 * with Web Mercator math instead of the native engine. Every camera call goes through move, which
 * replaces the camera at once and posts the finish callbacks to the main looper, so a test must
 * run that looper before it sees them. addMarker and addPolyline call the real AMap through the
 * @Direct reflector and record what they add; getMapScreenMarkers filters the recorded markers by
 * their toScreen point. getProjection answers through the same toScreen and fromScreen, so it
 * always follows the current camera.
 */
package com.zaltaria.tytx;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.CameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IProjection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for AMap's native engine, which can't run on the JVM: the camera (a 1080x1920 Web
 * Mercator view that moves at once and reports onCameraChangeFinish on the main looper), its
 * projection and visible region, the markers on screen, the lines drawn, and a tap on a marker.
 */
@Implements(AMap.class)
public class ShadowAMap {
    /**
     * Screen size in pixels; the camera target is drawn at the centre, (540, 960).
     */
    static final int W = 1080, H = 1920;
    @RealObject AMap real;
    /**
     * Starting camera at zoom 10; every move also resets tilt and bearing to 0, which the corner
     * math in visibleRegion relies on.
     */
    CameraPosition camera = new CameraPosition(new LatLng(39.92, 116.40), 10, 0, 0);
    AMap.OnCameraChangeListener cameraListener;
    AMap.OnMarkerClickListener markerListener;
    /**
     * Markers stay listed after removal; getMapScreenMarkers drops them with isRemoved.
     */
    final List<Marker> markers = new ArrayList<Marker>();
    /**
     * Each option set is recorded before the real call, so it is kept even if that call throws.
     */
    final List<PolylineOptions> lines = new ArrayList<PolylineOptions>();

    @Implementation protected CameraPosition getCameraPosition() { return camera; }
    @Implementation protected void setOnCameraChangeListener(AMap.OnCameraChangeListener l) { cameraListener = l; }
    @Implementation protected void setOnMarkerClickListener(AMap.OnMarkerClickListener l) { markerListener = l; }
    /**
     * Moving and animating share move, so an animation finishes in one step and the ms argument of
     * the last overload is ignored.
     */
    @Implementation protected void moveCamera(CameraUpdate u) { move(u, null); }
    @Implementation protected void animateCamera(CameraUpdate u) { move(u, null); }
    @Implementation protected void animateCamera(CameraUpdate u, AMap.CancelableCallback cb) { move(u, cb); }
    @Implementation protected void animateCamera(CameraUpdate u, long ms, AMap.CancelableCallback cb) { move(u, cb); }

    @Implementation protected Marker addMarker(MarkerOptions o) {
        // @Direct runs AMap's own addMarker rather than this shadow's, so the call does not come
        // back here.
        Marker m = reflector(AMapReflector.class, real).addMarker(o);
        markers.add(m);
        return m;
    }

    @Implementation protected Polyline addPolyline(PolylineOptions o) {
        lines.add(o);
        return reflector(AMapReflector.class, real).addPolyline(o);
    }

    /**
     * Bounds are inclusive: a marker at x 1080 or y 1920 still counts as shown.
     */
    @Implementation protected List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker m : markers) {
            Point p = toScreen(m.getPosition());
            if (!m.isRemoved() && m.isVisible() && p.x >= 0 && p.x <= W && p.y >= 0 && p.y <= H) shown.add(m);
        }
        return shown;
    }

    /** A tap on the marker, as AMap hands it to the app. */
    public boolean tap(Marker m) { return markerListener.onMarkerClick(m); }

    /**
     * A NaN zoom keeps the current zoom. A bounds update only centres the camera on the midpoint,
     * e.g. southwest (39.9, 116.3) and northeast (40.0, 116.5) give target (39.95, 116.4), and the
     * zoom is kept. An update with neither field leaves the camera as it is but still posts the
     * callbacks.
     */
    private void move(CameraUpdate u, final AMap.CancelableCallback cb) {
        CameraUpdateMessage msg = u.getCameraUpdateFactoryDelegate();
        if (msg.cameraPosition != null) {
            float zoom = Float.isNaN(msg.cameraPosition.zoom) ? camera.zoom : msg.cameraPosition.zoom;
            camera = new CameraPosition(msg.cameraPosition.target, zoom, 0, 0);
        } else if (msg.bounds != null) {
            LatLng sw = msg.bounds.southwest, ne = msg.bounds.northeast;
            camera = new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), camera.zoom, 0, 0);
        }
        // Posted rather than called, so the callbacks run only after the caller returns and the
        // looper runs; the callback's onFinish comes before the listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onFinish();
                if (cameraListener != null) cameraListener.onCameraChangeFinish(camera);
            }
        });
    }

    /**
     * World width in pixels at the current zoom, e.g. zoom 10 gives 256 * 1024 = 262144.
     */
    private double scale() { return 256 * Math.pow(2, camera.zoom); }
    /**
     * Longitude as a fraction of the world's width, 0 at -180 and 1 at 180.
     */
    private static double mx(double lng) { return (lng + 180) / 360; }
    /**
     * Mercator y as a fraction of the world's height, 0.5 at the equator and growing southward, so
     * screen y grows southward as well.
     */
    private static double my(double lat) { double s = Math.sin(Math.toRadians(lat)); return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI); }

    /**
     * Offset from the target in world fractions, scaled to pixels, plus the screen centre. Example
     * at zoom 10: a point 0.1 degrees east of the target gives 0.1 / 360 * 262144 ≈ 72.8, rounded
     * to 73, so x = 540 + 73 = 613.
     */
    Point toScreen(LatLng ll) {
        return new Point((int) Math.round((mx(ll.longitude) - mx(camera.target.longitude)) * scale() + W / 2),
                (int) Math.round((my(ll.latitude) - my(camera.target.latitude)) * scale() + H / 2));
    }

    /**
     * Inverse of toScreen: pixel offsets are divided by the scale, and the Mercator y goes back to
     * a latitude by atan(sinh(pi * (1 - 2y))).
     */
    LatLng fromScreen(Point p) {
        double x = mx(camera.target.longitude) + (p.x - W / 2) / scale();
        double y = my(camera.target.latitude) + (p.y - H / 2) / scale();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /**
     * Each call is matched by method name; toMapLocation returns the screen point as a PointF, and
     * any other IProjection method answers null. The lambda reads the fields at call time, so a
     * Projection kept across moves reflects the newest camera.
     */
    @Implementation protected Projection getProjection() {
        return new Projection((IProjection) Proxy.newProxyInstance(IProjection.class.getClassLoader(), new Class<?>[]{IProjection.class},
                (proxy, method, args) -> method.getName().equals("toScreenLocation") ? toScreen((LatLng) args[0])
                        : method.getName().equals("fromScreenLocation") ? fromScreen((Point) args[0])
                        : method.getName().equals("toMapLocation") ? new PointF(toScreen((LatLng) args[0]))
                        : method.getName().equals("getVisibleRegion") ? visibleRegion() : null));
    }

    /**
     * Near corners are the bottom of the screen (y = H) and far corners the top; with bearing 0,
     * near-left is the southwest and far-right the northeast corner used for the bounds.
     */
    private VisibleRegion visibleRegion() {
        LatLng nl = fromScreen(new Point(0, H)), nr = fromScreen(new Point(W, H)), fl = fromScreen(new Point(0, 0)), fr = fromScreen(new Point(W, 0));
        return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
    }

    /**
     * Reflector onto AMap's own methods, which addMarker and addPolyline use to reach the real
     * implementation.
     */
    @ForType(AMap.class)
    interface AMapReflector {
        @Direct Marker addMarker(MarkerOptions o);
        @Direct Polyline addPolyline(PolylineOptions o);
    }
}
