/*
 * Shows the paged list of evidence recorded for one trip and lets the user ask the driver's phone
 * for live evidence. onCreate reads the trip id, driver phone and flags from the launch intent,
 * decides whether the live-evidence button is shown, and loads page one. Scrolling to the end of
 * the list loads further pages, tracked by PageNumber, lastPage and preLast, into the same
 * adapter. Both network calls retry once after an AUTH_FAILED note by refreshing the token. While
 * the screen is resumed, a local "ShowEvidence-event" broadcast relaunches it with showEvidence
 * set, so the new instance opens that evidence straight away.
 */
package com.tallador.digitaldriver.Screens.MyDriver.EvidenceList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.evidenceItem;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.evidenceListData;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.evidenceListDataRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.DriverEvidenceTasks;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvidenceListActivity extends AppCompatActivity implements AbsListView.OnScrollListener
{
    /**
     * Registered only between onResume and onPause. It copies the requested evidence fields from
     * the broadcast into this screen's own launch intent and then relaunches the screen.
     */
    private final BroadcastReceiver showEvidenceRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String tripId = intent.getStringExtra("tripId");
            String evidenceId = intent.getStringExtra("evidenceId");
            String typeid = intent.getStringExtra("typeid");
            String driverPhone = intent.getStringExtra("driverPhone");
            String isRunning = intent.getStringExtra("isRunning");

            spinner.setVisibility(View.INVISIBLE);
            // Restart this screen with the requested evidence to show
            Intent launchIntent = getIntent();
            // Extras with the same keys replace the earlier values, so the new instance's onCreate
            // reads these.
            launchIntent.putExtra("tripId", tripId);
            launchIntent.putExtra("evidenceId", evidenceId);
            launchIntent.putExtra("typeid", typeid);
            launchIntent.putExtra("driverPhone", driverPhone);
            launchIntent.putExtra("isRunning", isRunning);
            // Any non-null value other than the text "null" makes onCreate call
            // ShowEvidenceForRequest.
            launchIntent.putExtra("showEvidence", "true");
            // Finishing before starting means a fresh instance is built from the updated intent,
            // reloading the list from page one instead of stacking a second copy.
            finish();
            startActivity(launchIntent);
        }
    };
    ListView evidenceListView;

    TextView no_evidence_text;
    RelativeLayout evidenceListView_body;
    /**
     * PageNumber is the 1-based page last requested, lastPage is the page limit read from the
     * server's first item, and RowspPage is the page size sent with every list request.
     */
    Integer PageNumber = 1, lastPage = 1,RowspPage = 20;
    ProgressBar spinner;

    String TripId;

    List<evidenceItem> evidenceList;

    /**
     * Static, so it is shared by all instances; each onCreate resets it to -1.
     */
    static public int selectedDriver = -1;
    LinearLayout view_live_evidence_body,view_live_evidence;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String languageToLoad = Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(this,getApplicationContext(),languageToLoad);

        setContentView(R.layout.activity_evidence_list);
        getSupportActionBar().setTitle(getString(R.string.Trip_evidence_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launch intent must carry extras. tripId must be a numeric string, because both
        // network calls pass it through Integer.parseInt.
        TripId = getIntent().getExtras().getString("tripId");
        String RecordVideo = getIntent().getExtras().getString("RecordVideo");
        String driverPhone = getIntent().getExtras().getString("driverPhone");
        String isRunning = getIntent().getExtras().getString("isRunning");

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        no_evidence_text = findViewById(R.id.no_evidence_text);
        evidenceListView_body = findViewById(R.id.evidenceListView_body);
        evidenceListView = findViewById(R.id.evidenceListView);
        evidenceListView.setOnScrollListener(this);
        view_live_evidence_body = findViewById(R.id.view_live_evidence_body);
        view_live_evidence = findViewById(R.id.view_live_evidence);

        // The live-evidence button shows only when both extras are present and both parse as true.
        // Missing values, the literal "null", or any other text hide it. For example, isRunning
        // "true" with RecordVideo "false" gives GONE.
        if(isRunning!=null && !isRunning.equals("null") && RecordVideo!=null && !RecordVideo.equals("null"))
        {
            if(Boolean.parseBoolean(isRunning) && Boolean.parseBoolean(RecordVideo))
            {
                view_live_evidence_body.setVisibility(View.VISIBLE);
            }
            else
            {
                view_live_evidence_body.setVisibility(View.GONE);
            }
        }
        else
        {
            view_live_evidence_body.setVisibility(View.GONE);
        }

        selectedDriver = -1;
        evidenceList = new ArrayList<>();

        view_live_evidence.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled so a second tap cannot send a duplicate request. RequestEvidence
                // re-enables it only on its error paths; after a successful request it stays
                // disabled.
                view_live_evidence.setClickable(false);
                RequestEvidence(TripId,driverPhone,false);
            }
        });

        // First load: PageNumber is 1 here, so SetDataToList creates a new adapter.
        getEvidenceList(TripId,false);

        /***** Show Evidence ******/
        String typeid = getIntent().getExtras().getString("typeid");

        String evidenceId = getIntent().getExtras().getString("evidenceId");
        String showEvidence = getIntent().getExtras().getString("showEvidence");

        // Only the relaunch made by the broadcast receiver sets this extra.
        if(showEvidence!=null && !showEvidence.equals("null"))
        {
            ShowEvidenceForRequest(driverPhone,evidenceId);
        }

    }

    private void ShowEvidenceForRequest(String driverPhone,String evidenceId)
    {
        // The URL is built from string resources: bucket name plus upload endpoint as host, then
        // the evidence folder, the driver phone without its first character, the trip id and the
        // evidence id. For example, phone "+123" gives the segment "123". driverPhone must be
        // non-null and non-empty, or substring(1) throws.
        String driver_photo_bucket_address_public = getApplicationContext().getString(R.string.aws_drivesafe_bucket_public) + "." + getApplicationContext().getString(R.string.aws_upload_endpoint);
        String BucketFolderEvidence = getApplicationContext().getString(R.string.aws_evidence_folder);
        String FolderUrl = "https://" + driver_photo_bucket_address_public + "/" + BucketFolderEvidence + "/" + driverPhone.substring(1) + "/" + TripId + "/" + evidenceId;

        // Now show in list and dialog , follow list tap method
        DriverEvidenceTasks.showEvidence(EvidenceListActivity.this, getApplicationContext(), null, FolderUrl, 3, 1);
    }

    /**
     * The receiver's lifetime matches the resumed state, so broadcasts sent while paused do not
     * reach this screen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(showEvidenceRequestReceiver, new IntentFilter("ShowEvidence-event"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showEvidenceRequestReceiver);
    }

    /**
     * Back and the Up button both close the screen with the same slide animations.
     */
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests page PageNumber of the trip's evidence and renders it. authRefreshed is true only
     * on the retry made after a token refresh, so a second AUTH_FAILED ends in an error toast
     * instead of another refresh.
     */
    private void getEvidenceList(String TripId, final Boolean authRefreshed)
    {

        String m_phone = Singleton.instance().fetchValueString("phone");
        String m_token = Singleton.instance().fetchValueString("AuthToken");
        String m_apikey = getString(R.string.api_key);
        // Throws NumberFormatException if the trip id is not numeric; this parameter shadows the
        // TripId field.
        Integer m_tripid = Integer.parseInt(TripId);

        spinner.setVisibility(View.VISIBLE);
        Call<evidenceListDataRes> call = Api.getClient().GetDriveSafeEvidenceList(m_phone, m_token, m_apikey, m_tripid,PageNumber,RowspPage);
        call.enqueue(new Callback<evidenceListDataRes>()
        {
            @Override
            public void onResponse(Call<evidenceListDataRes> call, Response<evidenceListDataRes> response)
            {
                // An HTTP error hides the list body and shows the empty-state text, whichever page
                // was being fetched.
                if (!response.isSuccessful())
                {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));

                    spinner.setVisibility(View.INVISIBLE);
                    no_evidence_text.setVisibility(View.VISIBLE);
                    evidenceListView_body.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // When the body carries no data, none of the branches below run, and only the
                    // spinner is hidden.
                    if (response.body().getData() != null)
                    {
                        evidenceListData data = response.body().getData();
                        if (data.Success)
                        {
                            // The field is replaced by this page alone; earlier pages remain only
                            // in the adapter's list.
                            evidenceList = data.evidenceList;
                            if(evidenceList.size()>0)
                            {
                                no_evidence_text.setVisibility(View.INVISIBLE);
                                evidenceListView_body.setVisibility(View.VISIBLE);

                                // lastPage comes from TotalList on the first item, rounded up. For
                                // example, TotalList 3 sets lastPage to 3, so onScroll requests
                                // pages 2 and 3 and then stops.
                                lastPage = (int) Math.ceil(evidenceList.get(0).TotalList);
                                // Counts type-3 items in this page only. Three or more hide the
                                // live-evidence button, and nothing on this screen shows it again.
                                int live_video_Count= 0;
                                for (evidenceItem evidence : evidenceList)
                                {
                                    if(evidence.EvidenceType==3)
                                    {
                                        live_video_Count ++;
                                    }
                                }

                                if(live_video_Count>=3)
                                {
                                    view_live_evidence_body.setVisibility(View.GONE);
                                }

                                SetDataToList(evidenceList);
                            }
                            else
                            {
                                no_evidence_text.setVisibility(View.VISIBLE);
                                evidenceListView_body.setVisibility(View.INVISIBLE);
                            }
                        }
                        else
                        {
                            // A failed result is expected to carry a non-null Note. Only
                            // "AUTH_FAILED" triggers the token refresh; any other note just shows
                            // the failed toast.
                            if (data.Note.equals("AUTH_FAILED"))
                            {
                                // On the retried call, a second AUTH_FAILED stops here with an
                                // error instead of refreshing again.
                                if(authRefreshed!=null && authRefreshed)
                                {
                                    Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                }
                                else
                                {
                                    spinner.setVisibility(View.VISIBLE);
                                    //refresh token
                                    RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh task has finished, on the main thread,
                                    // so the UI is not held while the token is refreshed.
                                    task.executeThen(token -> {
                                        if(token != null)
                                        {
                                            // Stored before the retry, because getEvidenceList
                                            // reads the token back through
                                            // fetchValueString("AuthToken").
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            getEvidenceList(TripId,true);
                                        }
                                        else
                                        {
                                            Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }
                            else
                            {
                                Print.showToastShort(getApplicationContext(),getString(R.string.failed));
                            }
                        }
                    }

                    // Also runs right after a token refresh has been started, so the spinner is
                    // hidden while the refresh runs; the retry shows it again.
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<evidenceListDataRes> call, Throwable t)
            {
                Log.e("********error*************::", String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
                // After a failed page beyond the first, PageNumber steps back and preLast is
                // cleared, so the next time the list end is reached onScroll requests the same
                // page again.
                if (PageNumber > 1)
                {
                    PageNumber--;
                    preLast = 0;
                }
                else
                {
                    // If page one fails, the empty state is shown instead of the list.
                    no_evidence_text.setVisibility(View.VISIBLE);
                    evidenceListView_body.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Created for page one and reused to append each later page.
     */
    EvidenceListAdapter customAdapter;

    /**
     * Page one replaces the adapter on the ListView; later pages are appended through addList,
     * which needs page one to have been loaded first. The item-click listener only refreshes the
     * adapter; the adapter's card click listener opens the evidence.
     */
    private void SetDataToList(List<evidenceItem> evidenceList)
    {

        if(PageNumber ==1)
        {
            customAdapter = new EvidenceListAdapter(getApplicationContext(), evidenceList);
            evidenceListView.setAdapter(customAdapter);
        }
        else
        {
            customAdapter.addList(evidenceList);
        }

        evidenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * The item count at which the last page load was triggered. It stops repeated requests while
     * the end of the list stays on screen.
     */
    private int preLast;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        switch (view.getId())
        {
            case R.id.evidenceListView:

                // Make your calculation stuff here. Make sure the "last item" is
                // *FULLY* visible before calculating your stuff. To do so, compare
                // the sum [firstVisibleItem + visibleItemCount] with [totalItemCount]
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount)
                {
                    // With an empty list, lastItem 0 equals the initial preLast 0, so nothing is
                    // fetched. Once page two arrives the total grows to 40, which differs from
                    // preLast 20, so reaching the new end can trigger page three.
                    if (preLast != lastItem)
                    { //to avoid multiple calls for last item
                        Log.e("preLast" + preLast, "lastItem" + lastItem);
                        preLast = lastItem;

                        //FETCH DATA FROM HERE
                        if (PageNumber < lastPage)
                        {
                            PageNumber++;
                            getEvidenceList(TripId,false);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Asks the server for live in-trip evidence from the given driver phone. It follows the same
     * single-retry token refresh as getEvidenceList, and every failure path hides the spinner and
     * re-enables the button.
     */
    private void RequestEvidence(String TripId, final String driverPhone, final Boolean authRefreshed)
    {
        String m_phone = Singleton.instance().fetchValueString("phone");
        String m_token = Singleton.instance().fetchValueString("AuthToken");
        String m_apikey = getString(R.string.api_key);
        Integer m_tripid = Integer.parseInt(TripId);

        spinner.setVisibility(View.VISIBLE);
        Call<GetBaseResponse> call = Api.getClient().RequestForInTripEvidence(m_phone, m_token, m_apikey, m_tripid,driverPhone);
        call.enqueue(new Callback<GetBaseResponse>()
        {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response)
            {
                if (!response.isSuccessful())
                {
                    Log.e("********isSuccessful*************:", String.valueOf(response.code()));

                    spinner.setVisibility(View.INVISIBLE);
                    view_live_evidence.setClickable(true);
                    Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (response.body().getData() != null)
                    {
                        BaseResponse data = response.body().getData();
                        if (data.Success)
                        {
                            // On success the spinner stays visible and the button stays disabled.
                            Toast.makeText(getApplicationContext(),getString(R.string.Evidence_req_waiting),Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (data.Note.equals("AUTH_FAILED"))
                            {
                                if(authRefreshed!=null && authRefreshed)
                                {
                                    Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    spinner.setVisibility(View.INVISIBLE);
                                    view_live_evidence.setClickable(true);
                                }
                                else
                                {
                                    // The spinner stays up through the refresh; the retry or the
                                    // null-token branch settles it.
                                    spinner.setVisibility(View.VISIBLE);
                                    //refresh token
                                    RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                                    task.executeThen(token -> {
                                        if(token != null)
                                        {
                                            Singleton.instance().storeValueString("AuthToken", token);
                                            // authRefreshed true makes a second AUTH_FAILED take
                                            // the error branch instead of looping.
                                            RequestEvidence(TripId, driverPhone,true);
                                        }
                                        else
                                        {
                                            Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                            spinner.setVisibility(View.INVISIBLE);
                                            view_live_evidence.setClickable(true);
                                        }
                                    });
                                }
                            }
                            else
                            {

                                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
                                spinner.setVisibility(View.INVISIBLE);
                                view_live_evidence.setClickable(true);
                            }

                        }
                    }
                    else
                    {
                        // A response with no data block is handled like any other failure.
                        spinner.setVisibility(View.INVISIBLE);
                        view_live_evidence.setClickable(true);

                        Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t)
            {
                Log.e("********error*************::", String.valueOf(t.getMessage()));

                // A network failure resets the UI the same way as an HTTP error, so the user can
                // tap again.
                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
                spinner.setVisibility(View.INVISIBLE);
                view_live_evidence.setClickable(true);
            }
        });
    }



}
