/*
 * Collects the refuel amount for the create-order flow, checks it against a server-side amount
 * rule, and passes it on to ReviewRefuelActivity together with every station, fuel and area extra
 * received from the previous screen. onCreate applies the saved language, builds the step title,
 * and refills the amount when the user returns from review. It then starts GetFuelAmountCondition,
 * whose asynchronous reply overwrites the hasCondition and hasConditionFleet flags that the submit
 * handler reads. Until that reply arrives, or if the call fails, both flags keep their default of
 * true, so the stricter rule (a whole number that is a multiple of five) applies. An accepted
 * amount is also saved under ReviewAmount in the singleton.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.CheckFuelAmountConditionRes;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.CheckFuelAmountConditionResData;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.CurrencyTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FuelAmountActivity extends AppCompatActivity {
    ProgressBar spinner;
    Button amount_back_btn, submit_btn;
    TextView text2, amount_text;
    EditText input_amount;
    /**
     * These come from intent extras and are passed unchanged to the review screen; each is null if
     * the caller did not supply it.
     */
    String fuelType,fuelTypePosition,finalStationList,finalStationIdPositionList,finalStationNameList,city,cityPosition,area,areaPosition,areaName;
    /**
     * Both flags start as true so validation is strict before the server answers, and
     * GetFuelAmountCondition replaces them only when it gets a successful reply. isBdUser decides
     * whether hasConditionFleet is also considered in the submit check.
     */
    boolean hasCondition=true,hasConditionFleet=true,isBdUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Singleton.instance(getApplicationContext());
        String language_code = Singleton.instance().fetchValueString("language");
        // The locale is set before setContentView so the inflated layout uses the chosen
        // language's strings. A missing or literal "null" value falls back to English, while an
        // unrecognised code leaves the locale as it is.
        if(language_code != null &&  !language_code.equals("null")){

            if(language_code.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(FuelAmountActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(language_code.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(FuelAmountActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }

        }else{
            changeLanguage.setLocale(FuelAmountActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }

        setContentView(R.layout.activity_fuel_amount);


        String toolBarTitle ;

        // BD users see this screen as step 3 of 4, other users as step 2 of 3.
        if(GetSavedData.IsBdUser(getApplicationContext()))
            toolBarTitle = getResources().getString(R.string.Step) + " 3 "+getResources().getString(R.string.Step_of)+" 4"   ;
        else
            toolBarTitle = getResources().getString(R.string.Step) + " 2 "+getResources().getString(R.string.Step_of)+" 3"   ;

        getSupportActionBar().setTitle(toolBarTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        text2 = findViewById(R.id.text2);
        amount_text = findViewById(R.id.amount_text);
        text2.setVisibility(View.INVISIBLE);

        input_amount = findViewById(R.id.input_amount);
        input_amount.requestFocus();

        isBdUser = GetSavedData.IsBdUser(getApplicationContext());

        // Non-BD users get the label replaced with one that shows their currency code; BD users
        // keep the label from the layout.
        if(!isBdUser){
            String CurrencyCode = CurrencyTask.GetCurrencyCode(getApplicationContext());
            String _amounttext = "Amount in "+ CurrencyCode;
            amount_text.setText(_amounttext);
        }

        String ReviewFromReview = Singleton.instance().fetchValueString("ReviewFromReview");
        // When the user comes back from the review screen, the amount the submit handler saved
        // under ReviewAmount is restored into the field.
        if(ReviewFromReview !=null && ReviewFromReview.equals("true")){
            String ReviewAmount = Singleton.instance().fetchValueString("ReviewAmount");
            if(ReviewAmount!=null){
                input_amount.setText(ReviewAmount);
            }

        }

        Intent intent=getIntent();
        fuelType="";
        fuelType=intent.getStringExtra("fuelType");
        fuelTypePosition=intent.getStringExtra("fuelTypePosition");
        finalStationList=intent.getStringExtra("finalStationList");
        finalStationIdPositionList=intent.getStringExtra("finalStationIdPositionList");
        finalStationNameList=intent.getStringExtra("finalStationNameList");
        city=intent.getStringExtra("city");
        cityPosition=intent.getStringExtra("cityPosition");
        area=intent.getStringExtra("area");
        areaPosition=intent.getStringExtra("areaPosition");
        areaName=intent.getStringExtra("areaName");


        amount_back_btn=findViewById(R.id.amount_back_btn);
        submit_btn=findViewById(R.id.submit_btn);


        amount_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input becomes "0", which is submitted unless an amount condition applies.
                // Whitespace-only input trims to "", fails the length check below, and does
                // nothing with no error shown.
                String _amount = input_amount.getText().toString().isEmpty() ? "0" : input_amount.getText().toString().trim();


                if(_amount.length()>0){

                    // The parser is chosen from the same flags as the rule below: only whole
                    // numbers are accepted when a condition applies, otherwise any value
                    // Double.parseDouble accepts. A value outside int range, such as 3000000000,
                    // fails isInteger and shows the error text.
                    if((isBdUser && hasConditionFleet ) ? isInteger(_amount) : (hasCondition) ? isInteger(_amount) : isDouble(_amount)) {

                        boolean passes = true;

                        // With an active condition, only a non-zero multiple of 5 passes
                        if((isBdUser && hasConditionFleet) || (hasCondition)) {
                            // parseInt cannot throw here, because this same condition made the
                            // check above use isInteger. For example, 25 passes, while 12 and 0
                            // set passes to false.
                            int _amount_num = Integer.parseInt(_amount);
                            if (_amount_num == 0 || _amount_num % 5 != 0)
                                passes = false;

                        }


                        // Only a passing amount is saved and forwarded; a rejected input keeps the
                        // activity open and shows text2 as the error.
                        if(passes){
                            text2.setVisibility(View.INVISIBLE);
                            Singleton.instance().storeValueString("ReviewAmount", _amount);

                            Intent i=new Intent(FuelAmountActivity.this, ReviewRefuelActivity.class);
                            i.putExtra("fuelType",fuelType);
                            i.putExtra("fuelTypePosition",fuelTypePosition);
                            i.putExtra("finalStationList",finalStationList);
                            i.putExtra("finalStationIdPositionList",finalStationIdPositionList);
                            i.putExtra("finalStationNameList",finalStationNameList);
                            i.putExtra("city",city);
                            i.putExtra("cityPosition",cityPosition);
                            // The string concatenation turns a null area into the text "null"
                            // instead of a null extra.
                            i.putExtra("area",""+area);
                            i.putExtra("areaPosition",areaPosition);
                            i.putExtra("areaName",areaName);
                            i.putExtra("amount",_amount);

                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                        }else
                            text2.setVisibility(View.VISIBLE);
                    }else
                        text2.setVisibility(View.VISIBLE);
                }

            }
        });

        // Disables submit whenever the field becomes empty and enables it again on any typed
        // character. The listener is added after the review prefill, so that prefill does not
        // trigger it, and the button's starting state comes from the layout.
        input_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if(charSequence.length()==0)
                    submit_btn.setEnabled(false);
                else
                    submit_btn.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This is called after the listeners are attached, so submit can be pressed before the
        // reply arrives; in that case the strict default flags apply.
        GetFuelAmountCondition(false);

    }


    /**
     * Returns true when the string parses as a Java int, so a leading sign is allowed and overflow
     * counts as a failure.
     */
    public static boolean isInteger(String num) {

        try {

            Integer.parseInt(num);

        } catch(NumberFormatException | NullPointerException nfe) {

            return false;

        }

        return true;

    }
    /**
     * Returns true for anything Double.parseDouble accepts, including exponent forms such as 1e3.
     */
    public static boolean isDouble(String num) {
        try {
            Double.parseDouble(num);
        } catch(NumberFormatException | NullPointerException nfe) {
            return false;
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is set here as well, so leaving by the back key looks the same
        // as leaving by the toolbar or the back button.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();

    }

    /**
     * Asks the server whether the amount rule applies to this user. AuthFailRefreshed marks a
     * retry: the first AUTH_FAILED reply refreshes the token and calls this method once more with
     * true, and a second AUTH_FAILED only shows an error toast, so there is at most one retry.
     */
    private void GetFuelAmountCondition(Boolean AuthFailRefreshed) {
        String phoneNumberString = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_key = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        Api.getClient().CheckFuelAmountCondition(phoneNumberString,authToken,api_key).enqueue(new Callback<CheckFuelAmountConditionResData>() {
            @Override
            public void onResponse(Call<CheckFuelAmountConditionResData> call, Response<CheckFuelAmountConditionResData> response) {
                if (response.isSuccessful()) {

                    // A reply whose data is null leaves both flags at their current values.
                    if(response.body().getData()!=null){

                        CheckFuelAmountConditionRes checkFuelAmountConditionRes = response.body().getData();
                        boolean success = checkFuelAmountConditionRes.Success;
                        if(success){
                            hasCondition = checkFuelAmountConditionRes.hasCondition;
                            hasConditionFleet = checkFuelAmountConditionRes.hasConditionFleet;
                        }else{
                            String Note = checkFuelAmountConditionRes.Note;
                            if(Note.equals("AUTH_FAILED")){

                                if(AuthFailRefreshed!=null && AuthFailRefreshed){
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }else{

                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask RefreshTokenTask_ = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh has finished, retrying with the
                                    // refreshed token. It is stored first, because the retry
                                    // reads AuthToken from the singleton.
                                    RefreshTokenTask_.executeThen(new_token -> {
                                        if(new_token!=null){
                                            Singleton.instance().storeValueString("AuthToken", new_token);
                                            GetFuelAmountCondition(true);
                                        }else{
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }


                                    });
                                }

                            }else{
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            }
                        }

                    }

                    spinner.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onFailure(Call<CheckFuelAmountConditionResData> call, Throwable t) {
                // On a network failure the spinner is hidden and the flags keep their current
                // values, so the rule stays strict if they were never changed.
                spinner.setVisibility(View.INVISIBLE);
            }

        });
    }
}
