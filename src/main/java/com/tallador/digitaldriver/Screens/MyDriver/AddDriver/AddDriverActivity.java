/*
 * Screen for adding a driver: the user types a driver's phone and name, can look up an existing
 * driver by phone, then submits to create or update that driver on the server. The two text
 * watchers keep FinalPhone and FinalName in step with the fields. They enable search for any
 * non-empty phone, and enable submit once a name is present and CheckValidPhone accepts the phone
 * as a mobile number for the stored country code. SearchDriver and CreateDriver both read the
 * user's phone, auth token and country code from the Singleton. On an AUTH_FAILED note each
 * refreshes the token, stores it and calls itself once more with the flag set to true. A
 * successful create opens the driver list and closes this screen.
 */
package com.tallador.digitaldriver.Screens.MyDriver.AddDriver;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.GetDriverRes;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.GetDriverResData;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDriverActivity extends AppCompatActivity {

    TextInputLayout usernameLayout,phoneLayout;
    TextInputEditText usernameField,phoneField;
    Button submit_profile;
    ProgressBar spinner;
    /**
     * Trimmed copies of the field text, null while the matching field is empty; the watchers and
     * CheckValidPhone read them, and both requests overwrite them from the fields before sending.
     */
    String FinalPhone,FinalName;
    LinearLayout searchCodeLayout;
    /**
     * Set only by a successful search and sent as DriverId by CreateDriver; null means no driver
     * has been found, and the phone watcher clears it again on any later phone edit.
     */
    Integer FinalDriverId;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The Singleton is created with the application context before any value is fetched. The
        // language is applied before setContentView, so whatever SetLanguage changes is in place
        // when the layout inflates.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(AddDriverActivity.this,getApplicationContext(),language);
        setContentView(R.layout.activity_add_driver);

        //top home button
        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner=findViewById(R.id.spinner);
        // Kept invisible until a request is in flight; every request path shows it and every
        // response path hides it again.
        spinner.setVisibility(View.INVISIBLE);

        phoneLayout=findViewById(R.id.phoneLayout);
        phoneField=findViewById(R.id.phoneField);
        phoneField.requestFocus();

        usernameLayout=findViewById(R.id.usernameLayout);
        usernameField=findViewById(R.id.usernameField);

        submit_profile=findViewById(R.id.submit_profile);
        searchCodeLayout=findViewById(R.id.searchCodeLayout);

        //disable search button
        searchCodeLayout.setEnabled(false);
        // The tarquise background marks the search control as disabled and the tallador background
        // marks it as enabled; the rest of the screen switches between these two in the same way.
        searchCodeLayout.setBackground(getDrawable(R.drawable.tarquise_corner_round_button));

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name always clears FinalName and disables submit, whatever the phone
                // holds.
                if (s.length() == 0) {
                    FinalName = null;
                    submit_profile.setEnabled(false);
                } else {
                    FinalName = usernameLayout.getEditText().getText().toString().trim();
                    // CheckValidPhone returns non-null only for a valid mobile-type number. This
                    // branch only turns submit on, so typing a name while the phone is invalid
                    // leaves the button as it was.
                    if (FinalPhone != null && CheckValidPhone() != null)
                    {
                        submit_profile.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(s.length()!=0)
                {
                    FinalPhone = phoneLayout.getEditText().getText().toString().trim();
                    // Same rule as the name watcher, so submit turns on from whichever field
                    // completes the pair last, and off for a number that is not valid.
                    if (FinalName != null && CheckValidPhone()!= null)
                    {
                        submit_profile.setEnabled(true);
                    }
                    else
                    {
                        submit_profile.setEnabled(false);
                    }
                    // Search is enabled for any non-empty phone, even one that CheckValidPhone
                    // would reject.
                    searchCodeLayout.setEnabled(true);
                    searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                    //reset the found driver when the phone changes after a search
                    if(FinalDriverId!=null)
                    {
                        FinalDriverId=null;
                        // Clearing the name field fires the name watcher, which sets FinalName to
                        // null and disables submit, so a stale name cannot be sent with the new
                        // phone.
                        usernameField.setText("");
                    }
                }
                else
                {
                    // An empty phone disables both search and submit.
                    FinalPhone = null;
                    searchCodeLayout.setEnabled(false);
                    submit_profile.setEnabled(false);
                    searchCodeLayout.setBackground(getDrawable(R.drawable.tarquise_corner_round_button));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        //search for driver
        searchCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDriver(false);
            }
        });


        //create driver
        submit_profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateDriver(false);
            }
        });


    }



    /**
     * Returns FinalPhone in E.164 form when it parses, is valid and is a mobile or
     * fixed-line-or-mobile number in the region for the stored CountryCode; otherwise it returns
     * null. For example, a stored code "44" resolves to region GB, and a valid mobile typed in
     * national form with a leading 0 comes back as "+44" followed by the number without that 0.
     * Null is also returned when either FinalPhone or the stored code is null.
     */
    private String CheckValidPhone()
    {
        String FinalNumber=null;
        String phoneNumber=FinalPhone;
        String CurrentCountryCode=Singleton.instance().fetchValueString("CountryCode");
        if(phoneNumber!=null && CurrentCountryCode!=null)
        {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(CurrentCountryCode));
            Phonenumber.PhoneNumber phone=null;

            boolean isNumberValid=false;
            PhoneNumberUtil.PhoneNumberType numberType=null;
            try {
                phone = phoneNumberUtil.parse(phoneNumber, regionCode);

                isNumberValid =phoneNumberUtil.isValidNumber(phone);

                numberType= phoneNumberUtil.getNumberType(phone);

            } catch (NumberParseException | NullPointerException e) {//catch nullpointer error also
                e.printStackTrace();
            }
            if(isNumberValid)
            {
                // A number that is valid but of another type, such as a plain fixed line, still
                // yields null.
                if(PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE== numberType)
                {

                    //formatting number to E.164
                    FinalNumber=phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
                }

            }
        }
        return  FinalNumber;
    }

    /**
     * Sends the driver details to the server. Pass false from the UI; the true passed on the retry
     * after a token refresh stops a second refresh, so at most one retry happens.
     */
    private void CreateDriver(Boolean AuthTokenRefreshed)
    {
        // The fields are read again here, so the request uses the current text even if a watcher
        // did not run.
        FinalPhone = phoneLayout.getEditText().getText().toString().trim();
        FinalName=usernameLayout.getEditText().getText().toString().trim();
        // Null when no driver was found by search; otherwise the id that the last successful
        // search returned.
        Integer DriverId =FinalDriverId;

        String UserPhone=Singleton.instance().fetchValueString("phone");
        String AuthToken=Singleton.instance().fetchValueString("AuthToken");
        String APIKEY= getString(R.string.api_key);

        // Submit stays disabled until a response, failure or failed refresh re-enables it, so a
        // second tap cannot start a parallel request.
        submit_profile.setEnabled(false);
        spinner.setVisibility(View.VISIBLE);
        searchCodeLayout.setBackground(getDrawable(R.drawable.tarquise_corner_round_button));

        String CurrentCountryCode=Singleton.instance().fetchValueString("CountryCode");
        // The server receives the code with a leading plus, for example "44" becomes "+44". A
        // stored value that already contains "+" is passed as it is.
        if(CurrentCountryCode!=null && !CurrentCountryCode.contains("+"))
            CurrentCountryCode="+"+CurrentCountryCode;

        Call<GetBaseResponse> DriverResponse = Api.getClient().CreateDriver(UserPhone,AuthToken,APIKEY,DriverId, FinalPhone,FinalName,CurrentCountryCode);

        DriverResponse.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response)
            {
                // On a non-2xx status the UI is restored and the method returns here, so the
                // shared reset below does not run.
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    spinner.setVisibility(View.INVISIBLE);
                    searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                    submit_profile.setEnabled(true);
                    return;
                }

                if(response.body().getData()!=null)
                {
                    BaseResponse data=response.body().getData();
                    if(data.Success)
                    {
                        // Navigation starts, but the shared reset below still runs on this
                        // finishing activity.
                        GotoDriverListPage();
                    }
                    else if(data.Note.equals("AUTH_FAILED"))
                    {
                        // When the token was already refreshed once, a second AUTH_FAILED only
                        // shows an error and falls through to the shared reset.
                        if(AuthTokenRefreshed!=null && AuthTokenRefreshed)
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        else {
                            spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                            // Runs once the refresh has finished. The new
                            // token must be stored before the retry, because CreateDriver
                            // reads AuthToken from the Singleton and not from this local.
                            task.executeThen(AuthToken -> {
                                if (AuthToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", AuthToken);
                                    CreateDriver(true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    spinner.setVisibility(View.INVISIBLE);
                                    searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                                    submit_profile.setEnabled(true);
                                }
                            });
                            // Returning skips the shared reset, so the spinner and the disabled
                            // submit stay as they are while the refresh runs. Either the lambda's
                            // failure branch or the retried CreateDriver restores them.
                            return;
                        }
                    }
                    else
                    {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));

                    }
                }


                // Reached for every HTTP-successful response except a token refresh, whatever the
                // body held, including a null data. The spinner, search background and submit button are reset here
                // rather than in each branch.
                spinner.setVisibility(View.INVISIBLE);
                searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                submit_profile.setEnabled(true);

            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t)
            {
                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                spinner.setVisibility(View.INVISIBLE);
                searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                submit_profile.setEnabled(true);
            }
        });
    }

    /**
     * CLEAR_TOP removes any activities above an existing driver-list instance in the task. This
     * activity also finishes itself, so Back from the list does not return here.
     */
    private void GotoDriverListPage() {
        Intent i = new Intent(AddDriverActivity.this, MydriverActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

    /**
     * Looks up a driver by the typed phone and fills both fields from the result. Unlike
     * CreateDriver it never changes the submit button; that is left to the text watchers that the
     * setText calls trigger.
     */
    private void SearchDriver(Boolean AuthTokenRefreshed)
    {
        FinalPhone = phoneLayout.getEditText().getText().toString().trim();
        String UserPhone=Singleton.instance().fetchValueString("phone");
        String AuthToken=Singleton.instance().fetchValueString("AuthToken");
        String APIKEY= getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        searchCodeLayout.setBackground(getDrawable(R.drawable.tarquise_corner_round_button));

        String CurrentCountryCode=Singleton.instance().fetchValueString("CountryCode");
        if(CurrentCountryCode!=null && !CurrentCountryCode.contains("+"))
            CurrentCountryCode="+"+CurrentCountryCode;


        Call<GetDriverResData> DriverResponse = Api.getClient().GetDriver(UserPhone,AuthToken,APIKEY, FinalPhone,CurrentCountryCode);

        DriverResponse.enqueue(new Callback<GetDriverResData>() {
            @Override
            public void onResponse(Call<GetDriverResData> call, Response<GetDriverResData> response)
            {
                if (!response.isSuccessful()) {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));
                    Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    spinner.setVisibility(View.INVISIBLE);
                    searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                    return;
                }

                if(response.body().getData()!=null)
                {
                    GetDriverRes data=response.body().getData();
                    if(data.Success)
                    {
                        // The order matters. Setting the phone text fires the phone watcher, which
                        // would null a FinalDriverId left from an earlier search and clear the
                        // name. The id is therefore assigned only after both setText calls, so the
                        // new id survives.
                        phoneField.setText(data.DriverPhone);
                        usernameField.setText(data.DriverName);
                        FinalDriverId = data.DriverId;
                        FinalPhone = data.DriverPhone;
                        // The server's values replace what the watchers stored, so the next
                        // request sends exactly what the search returned.
                        FinalName = data.DriverName;
                    }
                    else if(data.Note.equals("AUTH_FAILED"))
                    {
                        if(AuthTokenRefreshed!=null && AuthTokenRefreshed)
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        else {
                            spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                            // Unlike CreateDriver there is no return after the refresh starts, so
                            // the reset below runs at once and hides the spinner shown just above.
                            // The retried SearchDriver shows it again. A failed refresh only shows
                            // a toast.
                            task.executeThen(AuthToken -> {
                                if (AuthToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", AuthToken);
                                    SearchDriver(true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    }
                    else
                    {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));

                    }
                }


                spinner.setVisibility(View.INVISIBLE);
                searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));

            }

            @Override
            public void onFailure(Call<GetDriverResData> call, Throwable t)
            {
                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                spinner.setVisibility(View.INVISIBLE);
                searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar up button both finish with the same slide animation.
        finish();
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
    }

    //top back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This id is the up arrow that onCreate enables through setDisplayHomeAsUpEnabled; every
        // other item goes to the superclass.
        if (id == android.R.id.home)
        {
            finish();
            overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
