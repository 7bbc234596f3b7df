/*
 * Fetches the drivers linked to the phone number stored in the app singleton and shows them in a
 * ListView, with a progress spinner and an empty-state text. onCreate applies the saved language,
 * resets the selection and calls GetDriverList once. The request callback then either binds the
 * rows through SetDataToList, shows the empty text, or, when the server answers AUTH_FAILED,
 * refreshes the token and calls GetDriverList again with authRefreshed set to true. The static
 * helpers GotoOrderListPage and GotoDriverProfilePage let the row adapter open the follow-up
 * screens, passing the driver's phone and name as intent extras.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelDriverlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelOrderlist.OrderlistRefuelActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverProfile.DriverProfileActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfile;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfileList;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfileReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverListRefuelActivity extends AppCompatActivity {

    ListView simpleList;
    ProgressBar spinner;
    TextView no_driver_text;
    List<driverProfile> driverList;

    /**
     * Static, so the tapped row position can be read from other classes; -1 means no row is
     * chosen, and onCreate resets it to -1 each time this screen is created.
     */
    public static int selectedDriver = -1;
    static String driverPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so that the inflated layout and the
        // action-bar title use the stored locale's strings.
        String lang = Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(DriverListRefuelActivity.this, getApplicationContext(), lang);

        setContentView(R.layout.activity_driver_list_refuel);
        getSupportActionBar().setTitle(getString(R.string.dd_page_title));

        spinner = findViewById(R.id.spinner);
        // Both the spinner and the empty text start hidden; GetDriverList shows the spinner while
        // its request is running.
        spinner.setVisibility(View.INVISIBLE);

        no_driver_text = findViewById(R.id.no_driver_text);
        no_driver_text.setVisibility(View.INVISIBLE);

        simpleList = findViewById(R.id.driverListView);
        selectedDriver = -1;
        driverList = new ArrayList<>();

        GetDriverList(false);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * authRefreshed limits retries to one. The first call passes false; after a token refresh it
     * is called with true, and a second AUTH_FAILED then only shows a toast. Credentials are read
     * from the singleton on every call, so a retry uses the newly stored AuthToken.
     */
    private void GetDriverList(Boolean authRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);

        Call<driverProfileReq> call = Api.getClient().GetDrivers(
                phone,
                authToken,
                apiKey);

        call.enqueue(new Callback<driverProfileReq>() {

            @Override
            public void onResponse(Call<driverProfileReq> call, Response<driverProfileReq> response) {

                // A non-2xx HTTP answer is shown like an empty result: the spinner is hidden and
                // the no-driver text appears.
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    spinner.setVisibility(View.INVISIBLE);
                    no_driver_text.setVisibility(View.VISIBLE);
                    return;
                }

                // If the body carries no data, nothing is bound and only the spinner is hidden at
                // the end.
                if (response.body().getData() != null) {
                    driverProfileList data = response.body().getData();

                    if (!data.Success) {

                        if (data.Note.equals("AUTH_FAILED")) {
                            // A null flag is treated like false, so that call may still take the
                            // refresh branch.
                            if (authRefreshed != null && authRefreshed == true) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                //refresh auth key and call the function again
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshToken = new RefreshTokenTask(getApplicationContext());

                                // Runs once the refresh task has finished and returned its
                                // result.
                                refreshToken.executeThen(new_auth_token -> {

                                    if (new_auth_token != null) {
                                        // The new token must be stored before the retry, because
                                        // GetDriverList reads AuthToken from the singleton rather
                                        // than taking it as an argument.
                                        Singleton.instance().storeValueString("AuthToken", new_auth_token);
                                        DriverListRefuelActivity.this.GetDriverList(true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }

                                });

                            }
                        } else {
                            // Any other Note with Success false only shows a toast; the
                            // empty-state text stays hidden.
                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        }
                    } else {

                        // The field is replaced by the server's list. For example, a list of 3
                        // drivers hides the empty text and binds 3 rows, while 0 drivers shows the
                        // empty text.
                        driverList = data.list;

                        if (driverList.size() > 0) {

                            //show data
                            no_driver_text.setVisibility(View.INVISIBLE);
                            SetDataToList(driverList);

                        } else {

                            no_driver_text.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This runs for every parsed successful HTTP answer, whichever branch above was
                // taken.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<driverProfileReq> call, Throwable t) {
                // This is reached when the call cannot complete, for example on a network error or
                // an unparsable body.
                Log.e("********error*************::", String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
                no_driver_text.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A new adapter is built for each call. Tapping a row stores its position in the static
     * selectedDriver and asks the adapter to redraw the rows.
     */
    private void SetDataToList(List<driverProfile> list) {
        DriverListRefuelAdapter customAdapter = new DriverListRefuelAdapter(getApplicationContext(), list);
        simpleList.setAdapter(customAdapter);
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDriver = position;
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the order list for one driver, with driverPhone and driverName as extras. It then
     * plays the forward slide, the mirror of the backward slide used when this screen is left.
     */
    public static void GotoOrderListPage(Context context, Activity activity, String phone_no, String name, Integer companyId) {
        Intent my_intent = new Intent(context, OrderlistRefuelActivity.class);

        my_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        my_intent.putExtra("driverPhone", phone_no);
        my_intent.putExtra("driverName", name);

        activity.startActivity(my_intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the driver's profile with phone, name and image extras. Unlike GotoOrderListPage, it
     * adds no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void GotoDriverProfilePage(Context context, Activity activity, String phone_no, String name, String profileImage) {
        Intent my_intent = new Intent(context, DriverProfileActivity.class);

        my_intent.putExtra("driverPhone", phone_no);
        my_intent.putExtra("driverName", name);
        my_intent.putExtra("profileImage", profileImage);

        activity.startActivity(my_intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
