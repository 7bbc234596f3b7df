/*
 * Shows one driver's latest position on a map, read live from a Firestore document keyed by the
 * phone extra. onCreate reads the phone and name extras and requests the map. onMapReady stores
 * the map and calls getLocation, which attaches a snapshot listener only when a network is
 * connected and a phone is present. Each snapshot with a "coords" GeoPoint goes to UpdatePosition,
 * which redraws a single marker and moves the camera. The registration in locRef is shared by the
 * lifecycle methods: onPause removes and nulls it, and onResume re-attaches only when the map
 * exists and no registration is held.
 */
package com.tallador.digitaldriver.Screens.MyDriver.LiveLocation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;
import com.tallador.digitaldriver.R;

public class LiveLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; UpdatePosition uses it unchecked because the listener that calls
     * it is attached only after the map is set.
     */
    private GoogleMap mMap;
    String Phone;
    String Name;

    FirebaseFirestore fDb;
    /**
     * Null means no listener is attached; onResume relies on that to decide whether to attach
     * again.
     */
    ListenerRegistration locRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_location);

        // A missing phone is allowed here, but then getLocation attaches no listener and the map
        // stays empty.
        Phone = getIntent().getExtras().getString("phone");
        Name = getIntent().getExtras().getString("name");

        // The literal text "null" is treated like a missing name, so an extra of "null" gives a
        // marker titled "Driver".
        if (Name == null || Name.equals("null")) {
            Name = "Driver";
        }

        fDb = FirebaseFirestore.getInstance();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady, which starts the location listener.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        getLocation();
    }


    /**
     * Attaches the Firestore listener on driverLocations/<Phone> and stores its registration in
     * locRef for later removal.
     */
    private void getLocation() {
        ConnectivityManager manager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = manager.getNetworkInfo(0);
        NetworkInfo wifiInfo = manager.getNetworkInfo(1);
        // If neither looked-up network entry reports CONNECTED, nothing is attached and locRef
        // stays null, so the next onResume tries again.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            if (Phone != null) {
                locRef = fDb.collection("driverLocations")
                        .document(Phone)
                        .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                                // The error is only logged; execution continues to the snapshot
                                // check below.
                                if (e != null) {
                                    Log.e("error live location: ", e.toString());
                                }

                                if (snapshot != null && snapshot.exists()) {
                                    GeoPoint coords = snapshot.getGeoPoint("coords");
                                    // A document without a "coords" field is ignored without
                                    // logging.
                                    if (coords != null) {
                                        UpdatePosition(coords);
                                    }
                                }else{
                                    Log.e("no live track document found ","");
                                }
                            }
                        });
            }
        }
    }


    private void UpdatePosition(GeoPoint coords) {
        LatLng latLng = new LatLng(coords.getLatitude(), coords.getLongitude());
        // Clearing first removes the previous marker, so only the newest position is shown.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(Name)
                .icon(BitmapDescriptorFactory.fromBitmap(GetBitMap())));

        // Zoom level 15 is applied on every update, so any zoom the user set is replaced each time
        // a position arrives.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coords.getLatitude(), coords.getLongitude()), 15));
        Log.e("updated","lat : "+coords.getLatitude() + ", lan: "+coords.getLongitude());
    }


    private Bitmap GetBitMap() {
        BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(R.drawable.driver_tracker);
        Bitmap drawableIcon = bmd.getBitmap();

        // A new 150 by 150 pixel copy of the icon is built on each update, without filtering.
        return Bitmap.createScaledBitmap(drawableIcon, 150, 150, false);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The locRef check stops a resume from stacking a second listener on top of one that is
        // still attached.
        if (mMap != null && locRef == null) {
            getLocation();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (locRef != null) {
            locRef.remove();
            // Nulling the field lets onResume re-attach after the pause.
            locRef = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is not nulled here because the activity is being destroyed.
        if (locRef != null) {
            locRef.remove();
        }
    }
}
