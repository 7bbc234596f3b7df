/*
 * Lists the user's own traffic-event requests and can switch to a map that follows a responder's
 * live location. onCreateView requests the map and calls getList, which fetches requests through
 * Retrofit, refreshes the auth token once on AUTH_FAILED and gives a non-empty list to
 * MyTrafficListAdapter. The adapter calls the static GetLocation, which swaps the list for the map
 * and listens to a Firestore document, moving one marker per update. Static fields let it reach
 * the views, map and listener. The back button and onDestroyView stop the listener, and local
 * broadcasts reload the list.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTrafficRequestFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Assigned in onMapReady and drawn on by UpdatePosition for every location update.
     */
    private static GoogleMap mMap;
    ListView listView;
    ProgressBar spinner;
    String UniqueId, selectedUniqueId;
    Integer layoutView;
    static FirebaseFirestore fDb;
    /**
     * Registration of the current live-location listener; it is removed by the back button and in
     * onDestroyView.
     */
    static ListenerRegistration locRef;
    /**
     * Static so the static GetLocation and its Firestore callback can toggle these views.
     */
    static LinearLayout List_layout, no_result_found;
    static RelativeLayout mapBody;
    /**
     * Created anew in each onResume and unregistered in onPause, so refresh broadcasts are
     * received only while the fragment is resumed.
     */
    RefreshTabReceiver rr;
    Context context;

    public MyTrafficRequestFragment() {

    }

    /**
     * context is used for toasts, the token refresh and the adapter; after the no-argument
     * constructor, onCreate takes it from the host.
     */
    public MyTrafficRequestFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }

        if (getArguments() != null) {
            UniqueId = getArguments().getString("UniqueId");
            selectedUniqueId = getArguments().getString("selectedUniqueId");
            // layoutView arrives as a string: a missing value or the literal "null" gives null,
            // "2" gives 2, and a non-numeric string makes parseInt throw.
            layoutView = getArguments().getString("layoutView") != null &&
                    !getArguments().getString("layoutView").equals("null") ?
                    Integer.valueOf(Integer.parseInt(getArguments()
                            .getString("layoutView"))) : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_traffic_request, container, false);
        listView = view.findViewById(R.id.ListView);
        List_layout = view.findViewById(R.id.List_layout);
        spinner = view.findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        LinearLayout back_btn = view.findViewById(R.id.back_btn);
        mapBody = view.findViewById(R.id.mapBody);
        no_result_found = view.findViewById(R.id.no_result_found);
        no_result_found.setVisibility(View.INVISIBLE);

        //go back to list
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning to the list hides the map and detaches the Firestore listener, so
                // location updates stop.
                List_layout.setVisibility(View.VISIBLE);
                mapBody.setVisibility(View.INVISIBLE);
                if (locRef != null) {
                    locRef.remove();
                }
            }
        });

        fDb = FirebaseFirestore.getInstance();
        // The map is requested asynchronously and stored in mMap by onMapReady; the list loads
        // right away without waiting for it.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.responder_map);
        mapFragment.getMapAsync(this);
        getList(spinner, false);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    //get list
    private void getList(final ProgressBar spinner, Boolean tokenExpired) {
        spinner.setVisibility(View.VISIBLE);
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);

        Call<GetMyTrafficEventRequestsResData> call = Api.getClient().GetMyTrafficEventRequests(phone, authToken, apiKey);
        call.enqueue(new Callback<GetMyTrafficEventRequestsResData>() {
            @Override
            public void onResponse(Call<GetMyTrafficEventRequestsResData> call, Response<GetMyTrafficEventRequestsResData> response) {
                // A non-2xx HTTP status is handled like an empty result.
                if (!response.isSuccessful()) {
                    Log.e("fuel list", "failed");
                    listView.setVisibility(View.GONE);
                    no_result_found.setVisibility(View.VISIBLE);
                    return;
                }
                if (response.body().getData() != null) {
                    GetMyTrafficEventRequestsRes tmp_data = response.body().getData();
                    // Success is the server's own flag inside Data, separate from the HTTP status
                    // checked above.
                    if (tmp_data.Success) {
                        if (tmp_data.list != null && tmp_data.list.size() > 0) {
                            SetDataToList(tmp_data.list);
                        } else {
                            listView.setVisibility(View.GONE);
                            no_result_found.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Only the "AUTH_FAILED" note triggers the token path; any other failure
                        // note shows the empty state.
                        if (tmp_data.Note.equals("AUTH_FAILED")) {
                            if (tokenExpired != null && tokenExpired) {
                                Print.showToastShort(context,
                                        context.getString(R.string.something_went_wrong));

                            } else {
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                // Runs once the refresh task has finished; then the new
                                // token is stored and the call retried.
                                refreshTokenTask.executeThen(tmpToken -> {
                                    if (tmpToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", tmpToken);
                                        //retry again
                                        getList(spinner, true);
                                    } else {
                                        Print.showToastShort(context,
                                                context.getString(R.string.something_went_wrong));
                                    }
                                });

                            }

                        } else {
                            listView.setVisibility(View.GONE);
                            no_result_found.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    no_result_found.setVisibility(View.VISIBLE);
                }
                // Reached on every path that did not return early, including right after a token
                // refresh was started.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetMyTrafficEventRequestsResData> call, Throwable t) {
                // On a network failure the list is hidden, and no_result_found keeps whatever
                // visibility it already had.
                spinner.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }

    private void SetDataToList(List<RequestedTrafficEvents> list) {
        // Skips rendering when the fragment has no context or activity, as when the response
        // arrives after the fragment was detached.
        if (list.size() > 0 && context != null && getActivity() != null) {
            MyTrafficListAdapter adapter = new MyTrafficListAdapter(getContext(), list,
                    getActivity(), layoutView, context);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            no_result_found.setVisibility(View.INVISIBLE);
        }
    }

    //get live location if available
    public static void GetLocation(final Context context, Activity activity, String phone,
                                   String name) {
        List_layout.setVisibility(View.INVISIBLE);
        mapBody.setVisibility(View.VISIBLE);
        no_result_found.setVisibility(View.INVISIBLE);
        // The marker title is the responder name, or the phone number when the name is null.
        String marketName;
        if (name == null) {
            marketName = phone;
        } else {
            marketName = name;
        }

        //check internet
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi connections are checked; any other network type counts as offline
        // here.
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //check connection
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            if (phone != null) {
                // Listens to driverLocations/{phone}. Passing the activity scopes the listener, so
                // Firestore detaches it when that activity stops.
                locRef = fDb.collection("driverLocations").document(phone)
                        .addSnapshotListener(activity, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                                // An error still falls through to the snapshot check, where a null
                                // snapshot reaches the else branch and shows no_result_found as
                                // well.
                                if (e != null) {
                                    Log.e("error live location: ", e.toString());
                                    no_result_found.setVisibility(View.VISIBLE);
                                }

                                if (snapshot != null && snapshot.exists()) {
                                    // Expects a GeoPoint under "coords"; a document without it
                                    // leaves the map unchanged.
                                    GeoPoint geoPoint = snapshot.getGeoPoint("coords");
                                    if (geoPoint != null) {
                                        UpdatePosition(context, geoPoint, marketName);
                                    }

                                } else {
                                    Log.e("no live track document found ", "");
                                    no_result_found.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            } else {
                no_result_found.setVisibility(View.VISIBLE);
            }
        }

    }

    //update marker position
    private static void UpdatePosition(Context context, GeoPoint geoPoint, String name) {
        //Place current location marker
        LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        // Clearing first keeps exactly one marker on the map, at the newest position.
        mMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(name);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(GetBitMap(context)));
        mMap.addMarker(markerOptions);
        // Each update animates the camera to the new position at zoom level 15.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()), 15));

        Log.e("updated", "lat : " + geoPoint.getLatitude() + ", lan: " + geoPoint.getLongitude());
    }

    //get scaled marker bitmap
    private static Bitmap GetBitMap(Context context) {
        // Scales the driver_tracker drawable to 150 by 150 pixels without filtering; the cast
        // requires that resource to be a bitmap drawable.
        int height = 150, width = 150;
        BitmapDrawable bitmapdraw = (BitmapDrawable)
                context.getResources().getDrawable(R.drawable.driver_tracker);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(b, width, height, false);
    }

    @Override
    public void onDestroyView() {
        // The child map fragment is removed before super.onDestroyView, and
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        destroyFragment();
        if (locRef != null) {
            locRef.remove();
        }

        super.onDestroyView();
    }

    public void destroyFragment() {
        Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.responder_map));
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    //reload list, flagging a tab refresh when triggered by broadcast
    public void refresh(boolean isFromService) {
        // A broadcast-triggered refresh also sets refreshTETab, so besides the immediate reload,
        // the next onResume clears the flag and reloads again.
        if (isFromService) {
            AppConstants.refreshTETab = true;
        }

        getList(spinner, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(rr);
    }

    @Override
    public void onResume() {
        super.onResume();
        //refresh receiver
        rr = new RefreshTabReceiver();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(rr, new IntentFilter("Refresh_my_traffic_list"));


        //check for refresh tab
        if (AppConstants.refreshTETab) {
            AppConstants.refreshTETab = false;
            refresh(false);
        }
    }

    /**
     * Receives "Refresh_my_traffic_list" local broadcasts and reloads through refresh(true).
     */
    private class RefreshTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh(true);
        }
    }
}
