/*
 * Shows a Google Map of active traffic events around the device's last known location, loaded from
 * the server when the map is ready and again on refresh. The event list goes from CallGetDataApi
 * through DrawMarker to createMarker, which draws each event as a sized icon and records its id,
 * event type and respond flag in allMarkersMap. Tapping a marker reads that record to decide
 * whether the respond button is shown and which event it acts on. Reloads come from a local
 * broadcast while resumed, or from the shared AppConstants.refreshTETab flag checked in onResume.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.ServiceStatus;
import com.tallador.digitaldriver.Task.TrafficAlertTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrafficMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Id of the viewer's own event, from the arguments; when set, its marker is drawn larger and
     * the camera centres on it.
     */
    String UniqueId;
    /**
     * Event the respond button acts on; it starts from the arguments and is replaced or cleared by
     * marker taps.
     */
    String selectedUniqueId;
    /**
     * Passed unchanged to TrafficAlertTask.ConfirmHelp; null when the argument is missing or is
     * the text "null".
     */
    Integer layoutView;
    ProgressBar spinner;
    /**
     * Kept from onMapReady so refresh can reload; it stays null until the map is ready.
     */
    GoogleMap temMap;
    TextView no_result_found;
    AppCompatButton respond_btn;
    // marker -> {UniqueId, EventId, CanRespond}
    private Map<Marker, String[]> allMarkersMap;
    /**
     * Language code from AppLanguage, read after the locale is set; CallGetDataApi compares it to
     * "EN" to order the not-found message.
     */
    String language;
    RefreshTabReceiver refreshTabReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            UniqueId = getArguments().getString("UniqueId");
            selectedUniqueId = getArguments().getString("selectedUniqueId");
            // A missing value or the text "null" gives null; any other text is parsed and throws
            // NumberFormatException if it is not a whole number.
            layoutView = getArguments().getString("layoutView") != null && !getArguments().getString("layoutView").equals("null") ?
                    Integer.parseInt(getArguments().getString("layoutView")) : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traffic_map, container, false);

        // Singleton.instance(getContext()) is called before the no-argument calls below, which
        // read saved values.
        Singleton.instance(getContext());
        String _language = Singleton.instance().fetchValueString("language");
        // A saved Bengali or English code selects that locale, lowercased. Null or "null" falls
        // back to English. Any other saved value leaves the current locale alone.
        if (_language != null && !_language.equals("null")) {
            if (_language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (_language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_english_short).toLowerCase());
        }
        language = AppLanguage.GetLanguage(getContext());


        ImageView cancelMapView = view.findViewById(R.id.cancel_map_view);
        spinner = view.findViewById(R.id.spinner);
        no_result_found = view.findViewById(R.id.no_result_found);
        no_result_found.setVisibility(View.INVISIBLE);

        respond_btn = view.findViewById(R.id.respond_btn) ;

        // The button is made visible only when an own event id was passed in. After that, each
        // marker tap and each reload decides its visibility.
        if ((UniqueId != null && !UniqueId.equals("null"))) {
            respond_btn.setVisibility(View.VISIBLE);
        }
        respond_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedUniqueId can be null here after a tap on a marker that cannot be
                // responded to.
                TrafficAlertTask.ConfirmHelp(getContext(), getActivity(), selectedUniqueId, layoutView);
            }
        });


        // Created before getMapAsync so the map exists before any marker is drawn or tapped.
        allMarkersMap = new HashMap<>();
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return view;

    }

    @Override
    public void onDestroyView() {
        destroyFragment();
        super.onDestroyView();
    }

    public void destroyFragment() {
        // The nested map fragment is removed with the view. commitAllowingStateLoss lets this run
        // even after the activity has saved its state, which onDestroyView can follow.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.map);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.remove(f);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored so refresh can reload once the map exists; earlier refreshes are skipped.
        temMap = googleMap;

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                               @Override
                                               public boolean onMarkerClick(Marker marker) {
                                                   marker.showInfoWindow();
                                                   // Looks up the record that createMarker stored:
                                                   // index 0 is the event's unique id, 1 its event type
                                                   // as text and 2 its respond flag as text.
                                                   String[] uniqueID_and_Event = allMarkersMap.get(marker);
                                                   if (uniqueID_and_Event != null && uniqueID_and_Event.length > 0) {
                                                       int eventId = Integer.parseInt(uniqueID_and_Event[1]);
                                                       String can_respond_str = uniqueID_and_Event[2];
                                                       // A null or non-"true" flag counts as false, so the
                                                       // button stays hidden.
                                                       Boolean can_respond = can_respond_str != null && Boolean.parseBoolean(can_respond_str);
                                                       if (
                                                               (eventId == AppConstants.FuelHelpType || eventId == AppConstants.SOSType)
                                                                       && can_respond
                                                       ){
                                                           // Only fuel help and SOS events can be responded to
                                                            respond_btn.setVisibility(View.VISIBLE);
                                                            selectedUniqueId = uniqueID_and_Event[0];
                                                       }else{
                                                           selectedUniqueId = null;
                                                           respond_btn.setVisibility(View.INVISIBLE);
                                                       }
                                                   }
                                                   // Returning false keeps the map's default tap
                                                   // handling, which moves the camera to the marker, on
                                                   // top of the info window shown above.
                                                   return false;
                                               }
                                           }
        );
        // The first load starts here, once the map exists.
        GetTrafficEventData(googleMap);
    }

    public void GetTrafficEventData(final GoogleMap googleMap) {
        // Clearing the map and creating a new marker map together drop the old markers. Records
        // for removed markers therefore cannot be matched by a later tap.
        googleMap.clear();
        // Without the location service running no position is available, so "Location off" is
        // shown at once.
        if (ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, getContext())) {
            spinner.setVisibility(View.VISIBLE);
            final Location location = LocationUpdateServiceNew.getLastLocation();
            no_result_found.setVisibility(View.INVISIBLE);
            respond_btn.setVisibility(View.INVISIBLE);

            allMarkersMap = new HashMap<>();

            if (location == null) {
                // The service may not have a fix yet, so one more try is made 3000 ms later. If it
                // still has none, "Location off" is shown and no request is sent.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                final Location l = LocationUpdateServiceNew.getLastLocation();
                                if (l != null) {
                                    CallGetDataApi(false, l, googleMap);
                                } else {
                                    no_result_found.setText("Location off");
                                    no_result_found.setVisibility(View.VISIBLE);
                                }
                            }
                        },
                        3000);
            } else {
                CallGetDataApi(false, location, googleMap);
            }
        } else {
            no_result_found.setText("Location off");
            no_result_found.setVisibility(View.VISIBLE);
        }
    }

    /**
     * authRefreshed is true only on the retry after a token refresh, so a second AUTH_FAILED
     * shows an error instead of refreshing again. Each load refreshes at most once.
     */
    private void CallGetDataApi(Boolean authRefreshed, final Location location, final GoogleMap googleMap) {
        // A delayed first try or a retry after a token refresh can come after the user has left.
        if (!isAdded()) {
            return;
        }
        // The latitude, longitude and saved search radius are sent with the request; the radius
        // also goes into the not-found message.
        Double Latitude = location.getLatitude();
        Double Longitude = location.getLongitude();
        final Double CoordinatesRadiusInKM = GetSavedData.GetTrafficEventCoordinatesRadiusInKM(getContext());
        String msg = "";
        // For "EN" the message reads as the not-found text, then the radius, then the km unit. For
        // other languages the radius and unit come first. A radius of 5.0 prints as "5.0".
        if(language.equals("EN"))
            msg = getString(R.string.te_not_found_within) + " " + CoordinatesRadiusInKM + " " + getString(R.string.km);
        else
            msg = CoordinatesRadiusInKM + " " + getString(R.string.km) + " " + getString(R.string.te_not_found_within);
        final String no_line_items_found_msg = msg;

        String mobile = Singleton.instance().fetchValueString("phone");
        String auth_token = Singleton.instance().fetchValueString("AuthToken");
        String api_key = getString(R.string.api_key);
        // The phone number and stored AuthToken are read at call time. A retry after a token
        // refresh therefore picks up the newly stored token.
        final Call<GetTrafficEventsByRadiusMineResData> call = Api.getClient().GetActiveTrafficEventsByRadiusIncludingMine(
                mobile, auth_token, api_key, Latitude, Longitude, CoordinatesRadiusInKM);
        call.enqueue(new Callback<GetTrafficEventsByRadiusMineResData>() {
            @Override
            public void onResponse(Call<GetTrafficEventsByRadiusMineResData> call, Response<GetTrafficEventsByRadiusMineResData> response) {
                // The user may have left before the answer came.
                if (!isAdded()) {
                    return;
                }
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    no_result_found.setText(getString(R.string.something_went_wrong));
                    no_result_found.setVisibility(View.VISIBLE);
                } else {
                    // When the body holds no data, no message is shown and only the spinner is
                    // hidden below.
                    if (response.body().getData() != null) {
                        GetTrafficEventsByRadiusMineRes result = response.body().getData();

                        if (result.Success) {
                            if (result.count > 0) {
                                // Events are added to the viewed list only when the count is
                                // positive.
                                TrafficAlertTask.AddTEIntoViewedList(result.trafficEvents);
                            } else {
                                no_result_found.setText(no_line_items_found_msg);
                                no_result_found.setVisibility(View.VISIBLE);
                            }
                            // Called even when no events came back, so the camera still moves to
                            // the fallback location.
                            DrawMarker(result.trafficEvents, googleMap);

                        } else if (result.Note.equals("AUTH_FAILED")) {
                            // A second AUTH_FAILED on the retry shows an error instead of starting
                            // another refresh.
                            if (authRefreshed != null && authRefreshed) {
                                no_result_found.setText(R.string.something_went_wrong);
                                no_result_found.setVisibility(View.VISIBLE);
                            } else {
                                RefreshTokenTask task = new RefreshTokenTask(getContext());
                                // Runs once the new token has arrived, then retries, so the
                                // retry sends the stored AuthToken and not the rejected one.
                                task.executeThen(AuthToken -> {
                                    if (AuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", AuthToken);
                                        // call api again
                                        CallGetDataApi(true, location, googleMap);
                                    } else {
                                        no_result_found.setText(R.string.something_went_wrong);
                                        no_result_found.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            no_result_found.setText(R.string.something_went_wrong);
                            no_result_found.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs after every onResponse branch. When a token refresh is started, it hides the
                // spinner while the refresh and the retry are still loading.
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetTrafficEventsByRadiusMineResData> call, Throwable t) {
                // A network or conversion failure hides the spinner and shows the generic error.
                // Unlike onResponse, there is no isAdded check here.
                Log.e("********error*************::", String.valueOf(t.getMessage()));
                no_result_found.setText(R.string.something_went_wrong);
                spinner.setVisibility(View.INVISIBLE);
                no_result_found.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Adds one marker per event and then centres the camera at zoom 15. Any exception thrown while
     * drawing is caught and printed, which stops the remaining markers and the camera move.
     */
    private void DrawMarker(final List<RequestedTrafficEvents> trafficEvents, GoogleMap googleMap) {
        try {
            // index of the event matching UniqueId, -1 if none
            int i = -1;
            Double Latitude = null;
            Double Longitude = null;
            // A null or empty list adds no markers and leaves both coordinates null, so the camera
            // goes to AppConstants.newLocation.
            if (trafficEvents != null && trafficEvents.size() > 0) {
                for (int j = 0; j < trafficEvents.size(); j++) {
                    boolean isMine = trafficEvents.get(j).UniqueId.equals(UniqueId);
                    // A later match replaces an earlier one, so i ends at the last event whose id
                    // equals UniqueId.
                    i = isMine ? j : i;

                    // After the loop these hold the last event's position. That position is used
                    // for the camera when no own event was found.
                    Latitude = trafficEvents.get(j).Latitude;
                    Longitude = trafficEvents.get(j).Longitude;
                    // The traffic light icon and traffic alert title are the default for any event
                    // type not matched below. For a matched type, the last matching check sets the
                    // icon and title.
                    int imageResource = R.drawable.traffic_light_tallador;
                    String title = getResources().getString(R.string.traffic_alert);

                    if (trafficEvents.get(j).EventId == AppConstants.SpeedBreakerType) {
                        imageResource = R.drawable.bump;
                        title = getResources().getString(R.string.speed_breaker);
                    } else if (trafficEvents.get(j).EventId == AppConstants.RoadbumpType) {
                        imageResource = R.drawable.pothole;
                        title = getResources().getString(R.string.road_bump);
                    }

                    if (trafficEvents.get(j).EventId == AppConstants.TrafficJamType){
                        imageResource = R.drawable.trafficjam;
                        title = getResources().getString(R.string.traffic_jam);
                    }

                    if (trafficEvents.get(j).EventId == AppConstants.TrafficSergeantType){
                        imageResource = R.drawable.police;
                        title = getResources().getString(R.string.traffic_sergeant);
                    }

                    if (trafficEvents.get(j).EventId == AppConstants.RoadblockType){
                        imageResource = R.drawable.roadblock;
                        title = getResources().getString(R.string.road_block);
                    }

                    if (trafficEvents.get(j).EventId == AppConstants.FuelHelpType){
                        imageResource = R.drawable.gaspump;
                        title = getResources().getString(R.string.fuel_help);
                    }

                    if (trafficEvents.get(j).EventId == AppConstants.SOSType){
                        imageResource = R.drawable.sos;
                        title = getResources().getString(R.string.sos);
                    }

                    createMarker(Latitude, Longitude, imageResource, title, googleMap, isMine,
                            trafficEvents.get(j).UniqueId, trafficEvents.get(j).EventId, trafficEvents.get(j).CanRespond);
                }
            }
            // With UniqueId null, equals never matches, so i stays -1 either way. Example: with
            // events A, B (own) and C, the camera centres on B; without an own event it centres on
            // C.
            if (UniqueId != null && i != -1) {
                Latitude = trafficEvents.get(i).getLatitude();
                Longitude = trafficEvents.get(i).getLongitude();
            }

            // Fallback for an empty list or null event coordinates.
            if (Latitude == null || Longitude == null) {
                Latitude = AppConstants.newLocation.getLatitude();
                Longitude = AppConstants.newLocation.getLongitude();
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude, Longitude), 15.0f));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the marker after storing its record in allMarkersMap, keyed by the marker object,
     * for the tap handler.
     */
    protected Marker createMarker(double latitude, double longitude, int resource, String title,
                                  GoogleMap googleMap, boolean isMine, String UniqueId, Integer eventId, Boolean can_respond) {
        Marker mapMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title("" + title)
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMarker(getContext(), resource, isMine))));
        // The map shows one info window at a time, so after drawing, the window of the last marker
        // added stays open.
        mapMarker.showInfoWindow();
        // The order here must match the indexes read in onMarkerClick: unique id, event type,
        // respond flag.
        String[] uniqueID_and_Event = {UniqueId, eventId.toString(), can_respond.toString()};

        allMarkersMap.put(mapMarker, uniqueID_and_Event);
        return mapMarker;
    }

    /**
     * Scales the icon to a square of 100 by 100 pixels, or 150 by 150 for the viewer's own event,
     * whatever the source size. Passing false to createScaledBitmap turns filtering off.
     */
    private Bitmap resizeMarker(Context context, int resource, boolean isMine) {
        int w = 100;
        int h = 100;

        if (isMine) {
            w = 150;
            h = 150;
        }

        // The drawable must be a BitmapDrawable, or the cast throws.
        BitmapDrawable bitmapdraw = (BitmapDrawable) context.getResources().getDrawable(resource);
        Bitmap b = bitmapdraw.getBitmap();
        return Bitmap.createScaledBitmap(b, w, h, false);
    }

    /**
     * refresh(true) also sets the shared flag, so the next onResume reloads again. onResume calls
     * refresh(false) after clearing the flag, so it does not set the flag again.
     */
    public void refresh(boolean refresh){
        if(refresh){
            AppConstants.refreshTETab = true;
        }
        // Before onMapReady there is no map to reload; onMapReady does the first load itself.
        if(temMap != null)
            GetTrafficEventData(temMap);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts reach this fragment only while
        // it is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshTabReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so only one is
        // registered at a time.
        refreshTabReceiver = new RefreshTabReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshTabReceiver, new IntentFilter("Refresh_active_traffic_map"));

        // The flag is static and shared. It is cleared before the reload so that later resumes of
        // this or any other screen reading it do not reload again.
        if(AppConstants.refreshTETab){
            AppConstants.refreshTETab = false;
            refresh(false);
        }
    }

    private class RefreshTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; any "Refresh_active_traffic_map" broadcast
            // triggers a full reload.
            refresh(true);
        }
    }


}
