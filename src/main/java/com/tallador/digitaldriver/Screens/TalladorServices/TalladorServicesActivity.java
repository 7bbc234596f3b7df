/*
 * Entry screen listing services. onCreate sets the locale, seeds the list with one fixed item and
 * requests the service catalogue. On success, setDataToList appends items for two recognised
 * service ids plus a fixed subscription entry, attaches ServiceListAdapter and routes taps by each
 * item's ScreenName to the troubleshoot or details screen. An AUTH_FAILED reply triggers one token
 * refresh and a single retry. rangeItems is the one list shared by the request, the adapter and
 * the click handler.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.GeneralItem;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TalladorServicesActivity extends AppCompatActivity {
    List<GeneralItem> rangeItems;
    /**
     * Static, so shared across instances; reset to -1 whenever the list is built and set to the
     * tapped position.
     */
    public static Integer SelectedService;
    ListView simpleList;
    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        String notificationLan = Singleton.instance().fetchValueString("language");
        if(notificationLan != null && !notificationLan.equals("null")){
            if(notificationLan.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(notificationLan.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else{
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
         }
        setContentView(R.layout.activity_tallador_services);
        getSupportActionBar().setTitle(getResources().getString(R.string.service_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        simpleList = findViewById(R.id.listView);
        String text = getString(R.string.cashback_offer);
        // Builds a cash-back label: "5% " followed by the cashback_offer string.
        String new_text = "5% "+text;
        rangeItems = new ArrayList<GeneralItem>();
        rangeItems.add(new GeneralItem(getString(R.string.engine_oil),new_text, R.drawable.engine_oil_service,0,getString(R.string.engine_oil_intro_title),getString(R.string.engine_oil_intro_title),null,null,null,"TroubleshootServiceBike",null));
        // false marks the first attempt; the retry path passes true.
        GetServiceData(rangeItems,false);
      }

    /**
     * Requests the catalogue with the stored phone, the stored auth token and the API key; the
     * spinner shows until a callback hides it.
     */
    private void GetServiceData(List<GeneralItem> rangeItems, Boolean isRunAlready) {
        String phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apikey = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        Call<GetTalladorServicesResData> Callobject = Api.getClient().GetTalladorServices(phone,AuthToken,apikey);
        Callobject.enqueue(new Callback<GetTalladorServicesResData>() {
            @Override
            public void onResponse(Call<GetTalladorServicesResData> call, Response<GetTalladorServicesResData> response) {
                // A non-2xx HTTP status hides the spinner and stops, with no retry.
                if(!response.isSuccessful()){
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }
                // A null Data skips straight to hiding the spinner.
                if(response.body().getData() != null){
                    GetTalladorServicesRes data = response.body().getData();
                    if(data.Success){
                        List<Service> services =  data.services;
                        // The adapter is attached only inside setDataToList, so an empty services
                        // list leaves the ListView without an adapter, the seeded item included.
                        if(services.size() > 0){
                            setDataToList(rangeItems,services);
                         }
                    }else if(data.Note.equals("AUTH_FAILED")) {
                        // Retry guard: an AUTH_FAILED after a refresh only logs, so refresh and
                        // retry cannot loop. For example, the first call fails auth, the token is
                        // refreshed, the call repeats with true, and a second failure logs and
                        // stops.
                        if(isRunAlready != null && isRunAlready){
                            Log.i("auth_issue", "GetStaticConfigurations");
                        }else {
                            spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask refreshTask = new RefreshTokenTask(getApplicationContext());
                            // Runs once the refresh has finished.
                            refreshTask.executeThen(token -> {
                                if (token != null) {
                                    // The new token is stored before retrying because
                                    // GetServiceData reads AuthToken from storage.
                                    Singleton.instance().storeValueString("AuthToken", token);
                                    GetServiceData(rangeItems,true);
                                } else {
                                    Log.i("auth_issue", "GetStaticConfigurations");
                                }
                            });
                        }
                    }else {
                        Log.i("auth_issue", "GetStaticConfigurations");
                    }
                }
                // Reached for every successful HTTP response, after the branches above.
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetTalladorServicesResData> call, Throwable cause) {
                // Network and parse failures end here; only the message is logged.
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list","exception: "+cause.getMessage());
            }
        });
    }

    /**
     * Appends to the list passed in rather than replacing it, so the seeded item stays first.
     * Services are matched by Id: 86 and 223 each add one item in server order, any other Id is
     * ignored, and a repeated Id adds a repeated entry. For example, server ids [223, 5, 86] give:
     * seeded item, 223 item, 86 item, subscription.
     */
    private void setDataToList(List<GeneralItem> rangeItems,List<Service> services) {
        SelectedService = -1;
        for(Service service:services){
            if(service.Id == 86){
                GeneralItem item = new GeneralItem();
                item.Name = getString(R.string.bike_repair);
                item.CashBackText = "";
                item.Icon = R.drawable.bike_repair;
                // Neither 0 nor 3, so ServiceTroubleshootActivity shows neither the coming-soon
                // label nor the benefits text for this item.
                item.Value = 2;
                item.EnTitle = getString(R.string.bike_repair_intro_title);
                item.BnTitle = getString(R.string.bike_repair_intro_title);
                item.EnDesc = service.EnglishDescription;
                item.BnDesc = service.Description;
                item.ImageLink = "https://cdn.example/images/services/biketroubleshooting.png";
                // ScreenName picks the destination screen in the click handler below.
                item.ScreenName = "TroubleshootServiceBike";
                item.Properties = null;
                rangeItems.add(item);
            }else if(service.Id == 223){
                GeneralItem item = new GeneralItem();
                item.Name = getString(R.string.bike_servicing);
                item.CashBackText = "";
                item.Icon = R.drawable.bike_service;
                item.Value = 1;
                // Here titles and descriptions come from the server: the English-prefixed fields
                // fill the En side and the unprefixed ones the Bn side.
                item.EnTitle = service.EnglishName;
                item.BnTitle = service.ServiceName;
                item.EnDesc = service.EnglishDescription;
                item.BnDesc = service.Description;
                item.ImageLink = service.ImageUrl;
                item.ScreenName = "ServiceDetails_Screen";
                item.Properties = null;
                rangeItems.add(item);
            }
        }
            // Added after the loop on every call, so it is always the last entry.
            GeneralItem item = new GeneralItem();
            item.Name = getString(R.string.Subscription);
            item.CashBackText = "";
            item.Icon = R.drawable.sc;
            item.Value = 3;
            item.EnTitle = getString(R.string.Subscription_into_title);
            item.BnTitle = getString(R.string.Subscription_into_title);
            item.EnDesc = null;
            item.BnDesc = null;
            item.ImageLink = null;
            item.ScreenName = "TroubleshootServiceBike";
            // These five strings become the subscription's detail cards in ShowDetails; the second
            // has its [discount] placeholder replaced with 10.
            String[] values = new String[5];
            values[0] = getString(R.string.subscription_text1);
            values[1] = getString(R.string.subscription_text2).replace("[discount]","10");
            values[2] = getString(R.string.subscription_text3);
            values[3] = getString(R.string.subscription_text4);
            values[4] = getString(R.string.subscription_text5);
            item.Properties = values;
            rangeItems.add(item);
        // A new adapter is created over the same list each time this runs.
        ServiceListAdapter customAdapter = new ServiceListAdapter(getApplicationContext(), rangeItems,this);
        simpleList.setAdapter(customAdapter);
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Redraws the rows after recording the tap; the adapter itself never reads
                // SelectedService.
                SelectedService =  position;
                customAdapter.notifyDataSetChanged();
                // A ScreenName other than these two makes the tap do nothing beyond the redraw.
                if(rangeItems.get(position).ScreenName.equals("TroubleshootServiceBike")){
                    String PackageName = rangeItems.get(SelectedService).Name;
                        GotoTalladorServicesTroubleshoot(PackageName,rangeItems.get(position));
                }else if(rangeItems.get(position).ScreenName.equals("ServiceDetails_Screen")){
                    String PackageName = rangeItems.get(SelectedService).Name;
                    GotoTalladorServicesDetails(PackageName,rangeItems.get(position));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            TalladorServicesActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
        TalladorServicesActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * The keys "name" and "item" must match the extras read in the destination's onCreate; the
     * item travels as a Serializable.
     */
    private void GotoTalladorServicesTroubleshoot(String name, GeneralItem item){
        Intent intent = new Intent(this, ServiceTroubleshootActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("item", item);
        this.startActivity(intent);
        TalladorServicesActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    private void GotoTalladorServicesDetails(String name, GeneralItem item){
        Intent intent = new Intent(this, ServiceDetailsScreenActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("item", item);
        this.startActivity(intent);
        TalladorServicesActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
