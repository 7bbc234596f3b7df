/*
 * Draws a recorded trip on a GoogleMap: a polyline along the route, speed-coloured markers at
 * sampled points, start and end markers, and a camera fitted to the route. drawPolyline reads the
 * points from a snapped-points JSON string or, when that is null, from a pipe-separated coordinate
 * list. It takes per-point speeds from a comma-separated string. zoomRoute fits the camera to all
 * points, and the two bitmap helpers turn vector drawables into double-size or half-size marker
 * icons.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tallador.digitaldriver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailsTasks {

    /**
     * checkPoint wins when both sources are given; with neither, nothing is drawn. speeds must be
     * non-null in both branches, because it is split before any point is read. Marker colour is
     * green below 50, yellow from 50 to 80 inclusive, and red above 80. The title shows two
     * decimals: for example, 65.456 becomes "65.46 km/h" on a yellow marker.
     */
    public static void drawPolyline(Context context, GoogleMap mMap, List<LatLng> latLangList, String checkPoint, String speeds, String allGeocodedPoints) throws JSONException {
        PolylineOptions polylineOptions = null;

        List<LatLng> snapedPolylineList = new ArrayList<>();
        if (checkPoint != null) {
            try {

                JSONObject obj = new JSONObject(checkPoint.trim());

                // Expects
                // {"snappedPoints":[{"location":{"latitude":..,"longitude":..},"originalIndex":n},...]}.
                // Every entry extends the line, but only entries with a non-null originalIndex get
                // a speed marker.
                JSONArray jsonArray = obj.getJSONArray("snappedPoints");
                int len = jsonArray.length();
                String[] speedsArray = speeds.split(",");
                for (int i = 0; i <len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject location = jsonObject.getJSONObject("location");
                    String latitude = location.getString("latitude");
                    String longitude = location.getString("longitude");

                    double lat = Double.parseDouble(latitude);
                    double lng = Double.parseDouble(longitude);

                    LatLng location1 = new LatLng(lat, lng);
                    snapedPolylineList.add(location1);

                    MarkerOptions markerOptions = null;
                    if(jsonObject.has("originalIndex")){
                        if (!jsonObject.isNull("originalIndex")) {
                            int originalIndex = jsonObject.getInt("originalIndex");
                            markerOptions = new MarkerOptions();

                            // originalIndex indexes into the speeds list, so speeds needs an entry
                            // at every index that appears. A missing entry throws
                            // ArrayIndexOutOfBoundsException, which is not caught here.
                            Double speed = Double.parseDouble(speedsArray[originalIndex]);
                            String speedStr = String.format(Locale.ENGLISH, "%.2f", speed);

                            if (speed < 50) {
                                markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.greenmarker));
                            } else if (speed >= 50 && speed <= 80) {
                                markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.yellowmarker));
                            } else if (speed > 80) {
                                markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.redmarker));
                            }

                            Marker mMarker = mMap.addMarker(markerOptions);
                            // The Maps SDK shows one info window at a time, so each showInfoWindow
                            // call replaces the previous one and the end marker's window is the
                            // one left open.
                            mMarker.showInfoWindow();
                        }
                    }
                }

                polylineOptions = new PolylineOptions().addAll(snapedPolylineList);
                mMap.addPolyline(polylineOptions);


                // Centres on the middle point at zoom 16; zoomRoute then immediately replaces this
                // view with the route bounds. An empty snappedPoints array makes get() throw
                // IndexOutOfBoundsException here.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(snapedPolylineList.get(snapedPolylineList.size()/2).latitude,
                        snapedPolylineList.get(snapedPolylineList.size()/2).longitude), 16f));

                //zoom to route
                zoomRoute(mMap, snapedPolylineList);

                LatLng start = new LatLng(snapedPolylineList.get(0).latitude, snapedPolylineList.get(0).longitude);
                MarkerOptions markerOptions = new MarkerOptions().position(start).title("start!")
                        .icon(bitmapDescriptorFromVector(context, R.drawable.zantrikmarker));
                Marker mMarker = mMap.addMarker(markerOptions);
                mMarker.showInfoWindow();

                LatLng end = new LatLng(snapedPolylineList.get(snapedPolylineList.size() - 1).latitude,
                        snapedPolylineList.get(snapedPolylineList.size() - 1).longitude);
                MarkerOptions markerOptions1 = new MarkerOptions().position(end).title("end!")
                        .icon(bitmapDescriptorFromVector(context, R.drawable.redmarker));
                Marker mMarker1 = mMap.addMarker(markerOptions1);
                mMarker1.showInfoWindow();


            } catch (JSONException e) {
                // JSON errors are printed and rethrown to the caller, which is why the method
                // declares JSONException. Number-format and index errors propagate without being
                // printed.
                e.printStackTrace();
                throw e;
            }
        } else if (allGeocodedPoints != null) {

            // split takes a regex, where a bare | means alternation, so it is escaped. The
            // expected input is "lat,lng|lat,lng|...".
            String[] points = allGeocodedPoints.split("\\|");
            String[] speedsArray = speeds.split(",");
            for (int i = 0; i < points.length; i++) {
                String[] latlang = points[i].split(",");

                String latitude = latlang[0];
                String longitude = latlang[1];

                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);

                LatLng location1 = new LatLng(lat, lng);
                snapedPolylineList.add(location1);

                MarkerOptions markerOptions = new MarkerOptions();

                // Unlike the snapped branch, every point gets a speed marker matched by position,
                // so speeds needs at least as many entries as there are points.
                Double speed = Double.parseDouble(speedsArray[i]);
                String speedStr = String.format(Locale.ENGLISH, "%.2f", speed);

                if (speed<50) {
                    markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.greenmarker));
                } else if (speed >= 50 && speed <= 80) {
                    markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.yellowmarker));
                } else if (speed > 80) {
                    markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).title(speedStr + " km/h").icon(bitmapDescriptorFromVectorSmall(context, R.drawable.redmarker));
                }

                Marker mMarker = mMap.addMarker(markerOptions);
                mMarker.showInfoWindow();
            }


            polylineOptions = new PolylineOptions().addAll(snapedPolylineList);
            mMap.addPolyline(polylineOptions);

            //zoom to route
            zoomRoute(mMap, snapedPolylineList);

            LatLng start = new LatLng(snapedPolylineList.get(0).latitude, snapedPolylineList.get(0).longitude);
            MarkerOptions markerOptions = new MarkerOptions().position(start).title("start!")
                    .icon(bitmapDescriptorFromVector(context, R.drawable.zantrikmarker));
            Marker mMarker = mMap.addMarker(markerOptions);
            mMarker.showInfoWindow();

            LatLng end = new LatLng(snapedPolylineList.get(snapedPolylineList.size() - 1).latitude, snapedPolylineList.get(snapedPolylineList.size() - 1).longitude);
            MarkerOptions markerOptions1 = new MarkerOptions().position(end).title("end!")
                    .icon(bitmapDescriptorFromVector(context, R.drawable.redmarker));
            Marker mMarker1 = mMap.addMarker(markerOptions1);
            mMarker1.showInfoWindow();


        }
    }

    /**
     * Fits the camera to the smallest bounds holding every point, with 100 px of padding. It
     * returns without moving for a null map or a null or empty list. moveCamera with
     * newLatLngBounds needs the map view to be laid out already; otherwise the SDK throws
     * IllegalStateException.
     */
    public static void zoomRoute(GoogleMap googleMap, List<LatLng> lstLatLngRoute) {

        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLngPoint : lstLatLngRoute)
            boundsBuilder.include(latLngPoint);

        int routePadding = 100;
        LatLngBounds latLngBounds = boundsBuilder.build();

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding));
    }

    /**
     * Rasterizes the vector drawable into an ARGB_8888 bitmap at twice its intrinsic size.
     * setBounds and createBitmap use the same size, so the drawing fills the bitmap. Used for the
     * start and end markers.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth() * 2, vectorDrawable.getIntrinsicHeight() * 2);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth() * 2, vectorDrawable.getIntrinsicHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same as bitmapDescriptorFromVector but at half size using integer division, so 48×48 becomes
     * 24×24 and a side of 25 becomes 12. An intrinsic side below 2 gives 0, which
     * Bitmap.createBitmap rejects with IllegalArgumentException.
     */
    public static BitmapDescriptor bitmapDescriptorFromVectorSmall(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth() / 2, vectorDrawable.getIntrinsicHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth() / 2, vectorDrawable.getIntrinsicHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
