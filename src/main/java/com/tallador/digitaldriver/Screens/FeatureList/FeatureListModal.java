/*
 * Shows a dialog that lists free and paid feature packages fetched from the server.
 * ShowFeatureList sets the locale from the stored language, builds and shows the dialog, then
 * calls GetFeatureList. GetFeatureList calls the API asynchronously and, when the note is
 * AUTH_FAILED, refreshes the token once and retries. SetDataToList then splits the features into a
 * free row and a paid row according to the saved package type and attaches a
 * FeatureListModalAdapter. The static fields simpleList, selectedFeatureType and performClickOnce
 * are shared with that adapter, which reads the selection from them and uses the list to click the
 * first row once.
 */
package com.tallador.digitaldriver.Screens.FeatureList;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

public class FeatureListModal {
    /**
     * Static so FeatureListModalAdapter can call performItemClick on it; each ShowFeatureList call
     * overwrites it.
     */
    static ListView simpleList;
    /**
     * Position of the selected row: 0 for the free row and 1 for the paid row, in the order
     * SetDataToList builds them. The adapter reads it to choose which card to highlight.
     */
    static int selectedFeatureType;
    /**
     * Lets the adapter fire one automatic click on row 0; SetDataToList sets it back to true
     * before each new adapter is attached.
     */
    static boolean performClickOnce = true;
    /**
     * Language code read in ShowFeatureList and reused later by SetDataToList to choose English or
     * Bengali feature names.
     */
    static String language;

    public static void ShowFeatureList(Context context, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.feature_list_modal, null, false);
        // Initialises the Singleton with the context before the parameterless instance() calls
        // here and in GetFeatureList.
        Singleton.instance(context);
        language = Singleton.instance().fetchValueString("language");
        // A missing value or the text "null" falls back to English; a stored code that matches
        // neither short code leaves the locale unchanged.
        if(language == null || language.equals("null"))
        {
            changeLanguage.setLocale(activity,context.getString(R.string.Change_language_english_short).toLowerCase());
        }
        else if(language.equals(context.getString(R.string.Change_language_bengali_short))) {
            changeLanguage.setLocale(activity,context.getString(R.string.Change_language_bengali_short).toLowerCase());
        }
        else if(language.equals(context.getString(R.string.Change_language_english_short))) {
            changeLanguage.setLocale(activity,context.getString(R.string.Change_language_english_short).toLowerCase());
        }

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Tapping outside does not close the dialog; the cancel icon below dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        simpleList = view.findViewById(R.id.packageListView);
        ProgressBar spinner = view.findViewById(R.id.spinner);
        // Hidden at first; GetFeatureList shows it while the request runs.
        spinner.setVisibility(View.INVISIBLE);
        ImageView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The fetch starts after the dialog is shown, so the list fills in later; false records
        // that no token refresh has happened yet.
        GetFeatureList(context,activity,spinner,simpleList,false);

    }

    /**
     * Sends the stored phone number, the stored auth token and the API key to the feature-list
     * endpoint. authRefreshed limits retries: the first AUTH_FAILED triggers one token refresh and
     * a recursive call with true, and a second AUTH_FAILED is only logged.
     */
    private static void GetFeatureList(Context context, Activity activity,ProgressBar spinner,ListView simpleList,Boolean authRefreshed) {
        String userId = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_key = context.getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        retrofit2.Call<GetFeatureListData> call = Api.getClient()
                .GetFeatureList(userId, authToken, api_key);
        call.enqueue(new retrofit2.Callback<GetFeatureListData>() {
            @Override
            public void onResponse(retrofit2.Call<GetFeatureListData> call, retrofit2.Response<GetFeatureListData> response) {
                // A response outside the 2xx range hides the spinner and returns, leaving the list
                // empty.
                if (!response.isSuccessful()) {
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    // When Data is null, all handling is skipped and control falls through to hide
                    // the spinner.
                    if (response.body().getData() != null) {
                        GetFeatureListRes result = response.body().getData();
                        List<FeatureList> featureLists =  result.featureLists;
                        if(result.Success) {

                            // An empty feature list leaves the ListView without an adapter, so the
                            // dialog shows no rows.
                            if(featureLists.size()>0)
                            {
                                SetDataToList(featureLists,context,activity,simpleList);
                            }
                        } else {
                            // Only the AUTH_FAILED note leads to a token refresh; any other
                            // failure note is only logged.
                            if (result.Note.equals("AUTH_FAILED")) {
                                if(authRefreshed!=null && authRefreshed==true) Log.i("auth_issue" , "GetStaticConfigurations");
                                else {
                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);
                                    // The retry below starts only once the refresh task has
                                    // finished and a token is available.
                                    refreshTokenTask.executeThen(charges -> {
                                        // A null token ends the flow with a log entry. A non-null
                                        // token is saved as AuthToken before the retry, because
                                        // the retried call reads the token from the Singleton.
                                        if(charges!=null) {
                                            Singleton.instance().storeValueString("AuthToken",charges);
                                            // Passing true makes a second AUTH_FAILED get logged
                                            // instead of starting another refresh, so the retry
                                            // cannot loop.
                                            GetFeatureList(context,activity,spinner,simpleList,true);
                                        }
                                        else {
                                            Log.i("auth_issue" , "GetStaticConfigurations");
                                        }
                                    });
                                }

                            } else {
                                Log.i("auth_issue" , "GetStaticConfigurations");
                            }
                        }
                    }
                }

                // Reached on every path through a successful response; only the early return above
                // skips it.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(retrofit2.Call<GetFeatureListData> call, Throwable t) {
                // Transport or parsing failures end here: the spinner is hidden and the message is
                // logged, with no retry.
                spinner.setVisibility(View.INVISIBLE);
                Log.e("fuel list","exception: "+t.getMessage());
            }
        });

    }

    /**
     * Builds exactly two rows, free first and paid second, and binds them to simpleList through a
     * new adapter. The row positions match the selectedFeatureType values 0 and 1.
     */
    private static void SetDataToList(List<FeatureList> featureLists,Context context,Activity activity,ListView simpleList) {
        List<FeatureListModel> featureListModelList =  new ArrayList<>();

        FeatureListModel featureListModellFree = new FeatureListModel();
        featureListModellFree.Name = context.getString(R.string.free_version);
        featureListModellFree.Properties = null;

        FeatureListModel featureListModellPaid = new FeatureListModel();
        featureListModellPaid.Name = context.getString(R.string.paid_version);
        featureListModellPaid.Properties = null;

        // A package type of 4 selects the bike flags below; any other value selects the car flags.
        int majarPackageType = GetSavedData.GetPackageType(context);

        // Only the Bengali short code gives "bn", which picks BnName; null or any other stored
        // language gives "en", which picks EnName.
        String languageShort = "en";
        if(language != null && language.equals(context.getString(R.string.Change_language_bengali_short))) {
            languageShort = "bn";
        }
        else {
            languageShort = "en";
        }

        List<String> propertiesFree = new ArrayList<>();
        List<String> propertiesPaid = new ArrayList<>();
        // The paid row always starts with the all-free-features line, which the adapter shows in
        // bold while the paid row is selected.
        propertiesPaid.add(activity.getResources().getString(R.string.all_free_features));
        for (FeatureList featureList: featureLists)
        {
            // For example, with type 4 a feature with IsBikeFree true goes only to the free row, a
            // feature with IsBikeFree false and IsBikePaid true goes to the paid row, and a
            // feature with both flags false appears in neither row.
            if(majarPackageType == 4) {
                if (featureList.IsBikeFree) {
                    if(languageShort.equals("en")) {
                        propertiesFree.add(featureList.EnName);
                    }else{
                        propertiesFree.add(featureList.BnName);
                    }
                }
                // The !IsBikeFree check keeps a feature that has both flags set from being listed
                // in both rows.
                if (!featureList.IsBikeFree && featureList.IsBikePaid) {
                    if(languageShort.equals("en")) {
                        propertiesPaid.add(featureList.EnName);
                    }else{
                        propertiesPaid.add(featureList.BnName);
                    }
                }
            }
            else {
                if (featureList.IsCarFree) {
                    if(languageShort.equals("en")) {
                        propertiesFree.add(featureList.EnName);
                    }else{
                        propertiesFree.add(featureList.BnName);
                    }
                }
                // The same rule as the bike branch, applied to the car flags: a car-free feature
                // never appears again in the paid row.
                if (!featureList.IsCarFree && featureList.IsCarPaid) {
                    if(languageShort.equals("en")) {
                        propertiesPaid.add(featureList.EnName);
                    }else{
                        propertiesPaid.add(featureList.BnName);
                    }
                }
            }
        }

        featureListModellFree.Properties = propertiesFree;
        featureListModellPaid.Properties = propertiesPaid;

        featureListModelList.add(featureListModellFree);
        featureListModelList.add(featureListModellPaid);

        // Setting the selection to 0 and performClickOnce to true before the adapter is attached
        // makes the free row the default and arms one automatic click in getView.
        selectedFeatureType = 0;
        performClickOnce = true;
        FeatureListModalAdapter customAdapter = new FeatureListModalAdapter(context, featureListModelList);
        simpleList.setAdapter(customAdapter);

        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // notifyDataSetChanged redraws every row, so getView highlights the new position
                // and expands only that row's feature list.
                selectedFeatureType = position;
                customAdapter.notifyDataSetChanged();
            }
        });
    }
}
