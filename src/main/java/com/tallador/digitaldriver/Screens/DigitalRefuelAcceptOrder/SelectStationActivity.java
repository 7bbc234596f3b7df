/*
 * Runs the screen where a driver picks a fuel station for a digital refuel order and photographs
 * the fuel meter and, optionally, the odometer before submitting. onCreate reads the order id,
 * station ids and any existing odometer image link from the launching intent, then either fetches
 * the station list or builds a single local entry. Submitting saves each bitmap to app storage and
 * uploads it to S3. When the meter upload completes, the odometer upload runs if there is an
 * odometer image. The resulting public URLs then go to the order-status API. The static selection
 * index, the two bitmaps and the isInternet flag are shared state that gate the submit button and
 * the upload chain.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FuelStation;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FuelStationRes;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFuelStationRes;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.BottomSheetListView;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectStationActivity extends AppCompatActivity {

    ListView simpleList;
    TextView stationName;
    TextView stationlist_text;
    RelativeLayout select_station_body;
    RelativeLayout edit_option;
    RelativeLayout odometer_edit_option;
    /**
     * Index into list of the chosen station; -1 means nothing is chosen yet. Being static, it
     * keeps its value across later launches of this screen in the same process. SubmitOrder and
     * the camera result check it before enabling or sending.
     */
    public static int selectedStationItem = -1;
    Button station_back_btn;
    Button submit_btn;
    ProgressBar spinner;
    ProgressBar spinner_odometer;
    ProgressBar main_spinner;
    RelativeLayout meter_image_body;
    RelativeLayout meter_image_show;
    RelativeLayout odometer_image_body;
    RelativeLayout odometer_image_show;
    ImageView meter_image;
    ImageView odometer_image;
    ImageView camera_image;
    ImageView odometer_camera_image;
    /**
     * Station entries shown in the bottom sheet. It is either the fetched list or a single local
     * entry, and position 0 has Id 0 whenever the local "Any Fuel Station" entry was added.
     */
    List<FuelStation> list;
    Integer orderId;
    /**
     * Starts false and is only set by the connection monitor, so a submit before the first
     * connectivity callback saves the image locally and then shows the failure toast instead of
     * uploading.
     */
    Boolean isInternet = false;

    /**
     * Set only from the paid flag in onCreate. While false, every image picker opens the
     * feature-lock flow instead of the camera dialog.
     */
    boolean MeterImageUploadFeature = false;
    /**
     * The two camera codes let onRequestPermissionsResult and onActivityResult tell a meter
     * capture from an odometer capture. The gallery code selects the branch that scales a picked
     * image.
     */
    public static final int CAMERA_REQUEST_CODE = 104;
    public static final int CAMERA_REQUEST_CODE_ODOMETER = 1041;
    public static final int GET_FROM_GALLERY = 121;
    /**
     * Captured meter photo. Submit can only be enabled once this is non-null, and UploadImage
     * starts the upload chain from it.
     */
    Bitmap meterImage;
    /**
     * Odometer photo, either captured or downloaded from the link passed in the intent. When it is
     * non-null, the meter upload continues into an odometer upload before the order is submitted.
     */
    Bitmap odometerImage;

    /**
     * Builds the screen in a fixed order: locale first, so the layout inflates in the right
     * language, then views, then listeners, then the connectivity observer, and the station list
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        // A missing value or the literal text "null" falls back to English. A stored value that
        // matches neither short code leaves the locale as it is.
        String language = Singleton.instance().fetchValueString("language");
        if(language!=null && !language.equals("null")) {
            if(language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if(language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }
        setContentView(R.layout.activity_select_station);
        getSupportActionBar().setTitle(getResources().getString(R.string.Upload_meter_image));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent                  =     getIntent();
        // The launching intent must carry orderId as a numeric string; otherwise parseInt throws
        // and the screen fails to open.
        orderId                        =     Integer.parseInt(intent.getStringExtra("orderId"));
        String fuelStationIds          =     intent.getStringExtra("fuelStationIds");
        String odometerImageLink       =     intent.getStringExtra("odometerImage");

        select_station_body            =     findViewById(R.id.select_station_body);
        stationName                    =     findViewById(R.id.stationName);
        stationlist_text               =     findViewById(R.id.stationlist_text);
        select_station_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_station_body.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_tallador));
                openDialog(); 
            }
        });

        // Users for whom IsBdUser is false never see the station picker, so the first list entry
        // is preselected to satisfy the selection checks in onActivityResult and SubmitOrder.
        if (!GetSavedData.IsBdUser(getApplicationContext())) {
            stationlist_text.setVisibility(View.GONE);
            select_station_body.setVisibility(View.GONE);
            selectedStationItem = 0;
        }

        station_back_btn               =   findViewById(R.id.station_back_btn);
        station_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        spinner                       =        findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        spinner_odometer              =        findViewById(R.id.spinner_odometer);
        spinner_odometer.setVisibility(View.INVISIBLE);
        main_spinner                  =        findViewById(R.id.main_spinner);
        main_spinner.setVisibility(View.INVISIBLE);

        meter_image_body              =        findViewById(R.id.meter_image_body);
        meter_image_body.setVisibility(View.VISIBLE);
        meter_image_show              =        findViewById(R.id.meter_image_show);
        meter_image_show.setVisibility(View.GONE);
        meter_image                   =        findViewById(R.id.meter_image);
        camera_image                  =        findViewById(R.id.camera_image);
        edit_option                   =        findViewById(R.id.edit_option);
        odometer_image_body           =        findViewById(R.id.odometer_image_body);
        odometer_image_body.setVisibility(View.VISIBLE);
        odometer_image_show           =        findViewById(R.id.odometer_image_show);
        odometer_image_show.setVisibility(View.GONE);
        odometer_image                =        findViewById(R.id.odometer_image);
        odometer_camera_image         =        findViewById(R.id.odometer_camera_image);
        odometer_edit_option          =        findViewById(R.id.odometer_edit_option);
        odometer_edit_option.setVisibility(View.INVISIBLE);

        // The views are found first: the download shows its spinner and then the image in them.
        if(odometerImageLink != null && !odometerImageLink.equals("null") && !odometerImageLink.equals("")) {
            new GetBitmapFromURLAsync().execute(odometerImageLink);
        }

        // Only paid users may capture meter or odometer images; the four listeners below all read
        // this flag when clicked.
        if(GetSavedData.GetIsPaid(this.getApplicationContext())) {
            MeterImageUploadFeature = true;
        }

        meter_image_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MeterImageUploadFeature)
                    SelectCameraOption(view, 0);
                else
                    ShowLockScreenToPay();
            }
        });
        odometer_image_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MeterImageUploadFeature)
                    SelectCameraOption(view, 1);
                else
                    ShowLockScreenToPay();
            }
        });

        // The edit overlays reuse the same paths as the empty image panels, so retaking a photo
        // goes through the same paywall check and camera dialog.
        edit_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MeterImageUploadFeature)
                    SelectCameraOption(view, 0);
                else
                    ShowLockScreenToPay();
            }
        });
        odometer_edit_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MeterImageUploadFeature)
                    SelectCameraOption(view, 1);
                else
                    ShowLockScreenToPay();
            }
        });

        submit_btn                    =        findViewById(R.id.submit_btn);
        // The button stays disabled until both a station is chosen and a meter image exists.
        // openDialog and onActivityResult each enable it only when the other condition already
        // holds.
        submit_btn.setEnabled(false);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before UploadImage keeps a second tap from starting a
                // parallel upload chain. Each failure path below turns it back on.
                main_spinner.setVisibility(View.VISIBLE);
                submit_btn.setEnabled(false);
                UploadImage();
            }
        });

        // check for internet
        Lifecycle lifecycle                          =       getLifecycle();
        lifecycle.addObserver (new InternetConnectionObserver(getApplicationContext()));
        ConnectionStateMonitor connectionStateMonitor =     new ConnectionStateMonitor(this);
        // Each time the connection comes back, any pending offline trips or evidence recorded in
        // the stored flags are sent. The flag also decides whether the save methods go on to the
        // cloud upload.
        connectionStateMonitor.observe(this, isConnected -> {
            if(isConnected) {
                isInternet = true;
                // The flags are stored as strings, and parseBoolean treats anything other than
                // "true" (ignoring case), including a missing value, as false.
                Boolean requestOffLineData     = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if(requestOffLineData != null && requestOffLineData)
                    SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                Boolean requestEvidenceData    =  Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if(requestEvidenceData != null && requestEvidenceData)
                    SaveSqlitedbData.submitEvidenceData(getApplicationContext(), false);
            }
            else {
                isInternet = false;
            }
        });

        // With no station ids, a single local entry with Id 0 stands in for the list, so selecting
        // position 0 later sends station id 0.
        if(fuelStationIds != null && !fuelStationIds.equals("null")) {
            GetFuelStationList(fuelStationIds, false);
        }
        else {
            FuelStation obj = new FuelStation();
            obj.Name = "Any Fuel Station";
            obj.Id = 0;
            list = new ArrayList<>();
            list.add(0, obj);
            SetDataToList(list);
            stationName.setText(getResources().getString(R.string.Digital_refuel_select_fuel_station_text));
        }
    }

    /**
     * Shows the photo-source dialog for either image. imgType 0 means the meter and 1 the
     * odometer, which also swaps the title, and the choice is passed on to the permission check.
     */
    private void SelectCameraOption (View view, Integer imgType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        View selectpoptup               =         LayoutInflater.from(view.getContext()).inflate(R.layout.select_camera_option, null, false);
        TextView title                  =         selectpoptup.findViewById(R.id.title);
        if(imgType == 1)
            title.setText(getString(R.string.Upload_odometer_image_title));
        alertDialogBuilder.setView(selectpoptup);
        final AlertDialog selectoptionPopup = alertDialogBuilder.create();
        selectoptionPopup.setCanceledOnTouchOutside(false);
        selectoptionPopup.show();
        final TextView take_photo       =     selectpoptup.findViewById(R.id.take_photo);
        final TextView Cancel_camera_option  = selectpoptup.findViewById(R.id.Cancel_camera_option);
        Cancel_camera_option.setOnClickListener(v -> selectoptionPopup.dismiss());

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectoptionPopup.dismiss();
                askCameraPermissions(imgType);
            }
        });
    }

    /**
     * Builds a fresh bottom sheet and adapter on each open, over whatever list holds at that
     * moment, so a list that arrives later is picked up on the next open.
     */
    private void openDialog() {
        View view                   =       getLayoutInflater().inflate(R.layout.station_list_bottom_sheet, null); // inflate bottomsheet layout file
        BottomSheetDialog dialog    =       new BottomSheetDialog(this);
        dialog.setContentView(view); // setting layout to dialog
        BottomSheetListView simpleList    =       dialog.findViewById(R.id.stationListViewBtmSheet);
        StationListAdapter customAdapter  =       new StationListAdapter(getApplicationContext(), list);
        simpleList.setAdapter(customAdapter);
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared static index is updated before notifyDataSetChanged so the rows
                // redraw with the new choice. The button is enabled here only if a meter photo was
                // already taken.
                selectedStationItem = position;
                customAdapter.notifyDataSetChanged();
                if(meterImage != null) {
                    submit_btn.setEnabled(true);
                }
                stationName.setText(list.get(selectedStationItem).Name);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Maps the image type to its request code so the permission result knows which camera to open.
     * With permission already granted, the camera opens straight away.
     */
    private void askCameraPermissions(Integer cameratype) {
        int CAMERA_REQUEST_CODE_Type = CAMERA_REQUEST_CODE;
        if(cameratype == 1)
            CAMERA_REQUEST_CODE_Type = CAMERA_REQUEST_CODE_ODOMETER;
        String[] permission = {Manifest.permission.CAMERA};
        if (!hasPermissions(getApplicationContext(), permission)) {
            ActivityCompat.requestPermissions(SelectStationActivity.this,
                    permission,
                    CAMERA_REQUEST_CODE_Type);
        }
        else {
            if(cameratype == 0)
                openCamera();
            else
                openCameraOdometer();
        }
    }

    /**
     * Only the first grant result is checked, because just the camera permission is ever
     * requested. A denial shows a toast and leaves the panels unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Camera Permission is Required to Use camera.", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == CAMERA_REQUEST_CODE_ODOMETER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraOdometer();
            } else {
                Toast.makeText(this, "Camera Permission is Required to Use camera.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * No output URI is supplied, so the camera app returns a small thumbnail bitmap in the "data"
     * extra rather than a full-size file.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void openCameraOdometer(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE_ODOMETER);
    }

    /**
     * Each branch stores the new bitmap in its field, shows the preview panel and hides the empty
     * panel. A cancelled capture (any result other than RESULT_OK) leaves the previous image in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Reads the thumbnail bitmap that the camera puts in the "data" extra when no
                // output file is given.
                meterImage                  =      (Bitmap) data.getExtras().get("data");
                meter_image.setImageBitmap(meterImage);
                meter_image_show.setVisibility(View.VISIBLE);
                meter_image_body.setVisibility(View.GONE);
                // The meter result enables submit only if a station is already selected. The
                // odometer branch never touches the button, because the odometer image is
                // optional.
                if(selectedStationItem != -1)
                    submit_btn.setEnabled(true);
            }
        }
        else if (requestCode == CAMERA_REQUEST_CODE_ODOMETER) {
            if (resultCode == RESULT_OK) {
                odometerImage                  =      (Bitmap) data.getExtras().get("data");
                odometer_image.setImageBitmap(odometerImage);
                odometer_image_show.setVisibility(View.VISIBLE);
                odometer_image_body.setVisibility(View.GONE);
                odometer_edit_option.setVisibility(View.VISIBLE);
            }
        }
        // image picked from the gallery, scaled to a fixed width
        else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            final int REQUIRED_WIDTH =   240;
            try {
                Bitmap bitmap                   =   MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                double width                    =   bitmap.getWidth();
                double height                   =   bitmap.getHeight();
                // The height is scaled by the same factor as the width, keeping the aspect ratio:
                // a 960 by 1280 image gives divide 0.25 and a result of 240 by 320.
                double divide                   =   240.0/width;
                int newWidth                    =   (int) (height * divide);
                Bitmap resizedImagebitmap       =   Bitmap.createScaledBitmap(bitmap, REQUIRED_WIDTH, newWidth, true);
                meterImage                      =   resizedImagebitmap;
                meter_image.setImageBitmap(meterImage);
                meter_image_show.setVisibility(View.VISIBLE);
                meter_image_body.setVisibility(View.GONE);
                if(selectedStationItem != -1)
                    submit_btn.setEnabled(true);
            } catch (FileNotFoundException exception) {
                Log.e("image select", "exception: "+ exception.getMessage());
                exception.printStackTrace();
            } catch (IOException exception) {
                Log.e("image select", "exception: "+ exception.getMessage());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns true when every listed permission is granted. It also returns true for an empty
     * array or when the context or array is null, since the loop is then skipped.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fetches the stations for the given ids. requestFromAuth marks a retry after a token refresh,
     * so a second AUTH_FAILED shows an error instead of refreshing again.
     */
    private void GetFuelStationList(String stationIds, Boolean requestFromAuth) {
        String phone                              =       Singleton.instance().fetchValueString("phone");
        String authToken                          =       Singleton.instance().fetchValueString("AuthToken");
        String apiKey                             =       getString(R.string.api_key);

        spinner.setVisibility(View.VISIBLE);
        Call<GetFuelStationRes> call              =       Api.getClient().GetFuelStations(phone, authToken, apiKey, stationIds);
        call.enqueue(new Callback<GetFuelStationRes>() {
            @Override
            public void onResponse(Call<GetFuelStationRes> call, Response<GetFuelStationRes> response) {
                if (!response.isSuccessful()) {
                    Log.e("station list", "failed, response code: "+ response.code());
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }
                GetFuelStationRes responseBody       =   response.body();
                if(responseBody.getData() != null) {
                    FuelStationRes data              =   responseBody.getData();
                    if(data.Success == true) {
                        list                         =   data.list;
                        // An id string of "0" skips the "Any Fuel Station" entry; any other value
                        // puts that entry at position 0 with Id 0.
                        if(!stationIds.equals("0")) {
                            FuelStation obj = new FuelStation();
                            obj.Name = "Any Fuel Station";
                            obj.Id = 0;
                            list.add(0, obj);
                        }
                        SetDataToList(list);
                        stationName.setText(getResources().getString(R.string.Digital_refuel_select_fuel_station_text));
                    } else {
                        // On an expired token, the new token is stored and the request is repeated
                        // once with requestFromAuth true; a null refresh result only shows a
                        // toast.
                        if(data.Note.equals("AUTH_FAILED")) {
                            if(requestFromAuth != null && requestFromAuth) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            }
                            else {
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTaskObj        =   new RefreshTokenTask(getApplicationContext());
                                refreshTokenTaskObj.executeThen(res -> {
                                    if(res != null) {
                                        Singleton.instance().storeValueString("AuthToken", res);
                                        GetFuelStationList(stationIds, true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                        else
                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    }
                }
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetFuelStationRes> call, Throwable t) {
                Log.e("exception", String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id                              =       item.getItemId();
        if(id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish is called before super so the custom slide-out transition is applied to this exit.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    /**
     * The meter image is preferred as the start of the chain, because its upload goes on to the
     * odometer upload. With only an odometer image, the chain starts at the odometer step with no
     * meter URL.
     */
    private void UploadImage() {
        if(meterImage != null) {
            SaveFuelMeterImageToInternal();
        }
        else if(odometerImage != null) {
            SaveOdoMeterImageToInternal(null);
        }
        else {
            spinner.setVisibility(View.INVISIBLE);
            submit_btn.setEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.Digital_refuel_upload_meter_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps one timestamped copy in the fuelMeter folder under the files directory. In an existing
     * folder it deletes the first file whose name starts with meter_image_, writes the new one and
     * returns. The new file's name becomes the S3 key suffix.
     */
    private void SaveFuelMeterImageToInternal() {
        File profileDirectory                     =       new File(getFilesDir() + File.separator +"fuelMeter");
        String fileName                           =        null;
        if(profileDirectory.exists()) {
            for (File f : profileDirectory.listFiles()) {
                boolean fileExists               =       f.getName().startsWith("meter_image_");
                if(fileExists){
                    boolean deleted              =       f.delete();
                    if(deleted){
//                        Now saving new image
                        fileName                 =       SaveProfileToInternalDir(profileDirectory, meterImage, 0);
                        // Offline, the copy stays on the device, and the spinner, button and
                        // failure toast restore the screen so the driver can retry later.
                        if(isInternet) {
//                         Save to s3 storage
                            SaveFuelMeterImageToCloud(fileName, meterImage);
                        }
                        else {
                            main_spinner.setVisibility(View.INVISIBLE);
                            submit_btn.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            }
        }
        else {
            // The first save creates the folder and writes the image without deleting anything.
            profileDirectory.mkdir();
            if(profileDirectory.exists()) {
                fileName                        =       SaveProfileToInternalDir(profileDirectory, meterImage, 0);
                if(isInternet) {
//                         Save to s3 storage
                    SaveFuelMeterImageToCloud(fileName, meterImage);
                } else {
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Mirrors the meter save for the OdoMeter folder. filePath carries the meter image URL from
     * the previous upload, or null when there is no meter image, and is passed through to the
     * odometer upload.
     */
    private void SaveOdoMeterImageToInternal(String filePath) {
        File profileDirectory                     =       new File(getFilesDir() + File.separator +"OdoMeter");
        String fileName                           =        null;
        if(profileDirectory.exists()) {
            for (File f : profileDirectory.listFiles()) {
                boolean fileExists               =       f.getName().startsWith("odometer_image_");
                if(fileExists){
                    boolean deleted              =       f.delete();
                    if(deleted){
//                        Now saving new image
                        fileName                 =       SaveProfileToInternalDir(profileDirectory, odometerImage, 1);
                        if(isInternet) {
//                         Save to s3 storage
                            SaveOdoMeterImageToCloud(fileName, odometerImage, filePath);
                        }
                        else {
                            main_spinner.setVisibility(View.INVISIBLE);
                            submit_btn.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            }
        }
        else {
            profileDirectory.mkdir();
            if(profileDirectory.exists()) {
                fileName                        =       SaveProfileToInternalDir(profileDirectory, odometerImage, 1);
                if(isInternet) {
//                         Save to s3 storage
                    SaveOdoMeterImageToCloud(fileName, odometerImage, filePath);
                } else {
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads the meter image to the configured bucket with public read access, under a folder
     * named after the phone. On completion it either continues with the odometer upload or submits
     * the order with only the meter URL.
     */
    private void SaveFuelMeterImageToCloud(String fileName, Bitmap bm) {
        String phone                              =       Singleton.instance().fetchValueString("phone");
        String ACCESS_KEY                         =       getString(R.string.aws_accesskey);
        String PRIVATE_KEY                        =       getString(R.string.aws_secretkey);
        String AWS_TALLADOR_UPLOADS                =       getString(R.string.aws_tallador_uploads);
        String AWS_PROFILEIMAGES_FOLDER           =       getString(R.string.aws_profile_image_folder);
        String AWS_UPLOAD_ENDPOINT                =       getString(R.string.aws_upload_endpoint);
        BasicAWSCredentials credentials           =       new BasicAWSCredentials(ACCESS_KEY, PRIVATE_KEY);
        AmazonS3 s3                               =       new AmazonS3Client(credentials);
        // Sets the JVM's DNS cache lifetime to 60 seconds before building the client.
        String KEY_DATES                          =       "networkaddress.cache.ttl";
        String VALUE_DATES                        =       "60";
        java.security.Security.setProperty(KEY_DATES, VALUE_DATES);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3.setEndpoint("https://"+AWS_UPLOAD_ENDPOINT+"/");
        TransferUtility transferUtility           =       new TransferUtility(s3,getApplicationContext());
        // The uploaded bytes come from a fixed-name file in a separate getDir folder that is
        // overwritten on each call. Only the S3 key uses the timestamped name returned by
        // SaveProfileToInternalDir.
        String filePath                           =       saveMeterImageToInternalStorage(bm, 0) ;
        File file                                 =       new File(filePath);
        // phone.substring(1) drops the first character of the stored phone number, so the stored
        // phone must be present and non-empty when this runs.
        TransferObserver transfer                 =       transferUtility.upload(AWS_TALLADOR_UPLOADS,"images/RechargeReconImages/"+phone.substring(1)+"/"+fileName, file, CannedAccessControlList.PublicRead);
        transfer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    // The public URL is built in virtual-hosted form, with the bucket as a
                    // subdomain of the endpoint followed by the same key that was uploaded.
                    String FileUrl            =      "https://" + AWS_TALLADOR_UPLOADS+"."+ AWS_UPLOAD_ENDPOINT + "/" + "images/RechargeReconImages/"+phone.substring(1)+"/"+fileName;
                    Log.e("uploaded to cloud","successfull");
                    if(odometerImage != null) {
                        SaveOdoMeterImageToInternal(FileUrl);
                    } else {
                        SubmitOrder(FileUrl, null, false);
                    }
                }
                // Either the FAILED state or onError restores the spinner and button and shows the
                // failure toast.
                if(state.name().equals("FAILED")){
                    Log.e("uploaded to cloud","failed");
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("uploaded to cloud progress",""+id);
            }
            @Override
            public void onError(int id, Exception ex) {
                Log.e("Error upload cloaud ",""+ex);
                main_spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same upload as the meter step, but under the OdometerImages folder. filePathMain is the
     * meter URL carried through from the earlier upload, or null.
     */
    private void SaveOdoMeterImageToCloud(String fileName, Bitmap bm, String filePathMain) {
        String phone                              =       Singleton.instance().fetchValueString("phone");
        String ACCESS_KEY                         =       getString(R.string.aws_accesskey);
        String PRIVATE_KEY                        =       getString(R.string.aws_secretkey);
        String AWS_TALLADOR_UPLOADS                =       getString(R.string.aws_tallador_uploads);
        String AWS_PROFILEIMAGES_FOLDER           =       getString(R.string.aws_profile_image_folder);
        String AWS_UPLOAD_ENDPOINT                =       getString(R.string.aws_upload_endpoint);
        BasicAWSCredentials credentials           =       new BasicAWSCredentials(ACCESS_KEY, PRIVATE_KEY);
        AmazonS3 s3                               =       new AmazonS3Client(credentials);
        String KEY_DATES                          =       "networkaddress.cache.ttl";
        String VALUE_DATES                        =       "60";
        java.security.Security.setProperty(KEY_DATES, VALUE_DATES);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3.setEndpoint("https://"+AWS_UPLOAD_ENDPOINT+"/");
        TransferUtility transferUtility           =       new TransferUtility(s3,getApplicationContext());
        String filePath                           =       saveMeterImageToInternalStorage(bm, 1) ;
        File file                                 =       new File(filePath);
        TransferObserver transfer                 =       transferUtility.upload(AWS_TALLADOR_UPLOADS,"images/OdometerImages/"+phone.substring(1)+"/"+fileName, file, CannedAccessControlList.PublicRead);
        transfer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    String FileUrl            =      "https://" + AWS_TALLADOR_UPLOADS+"."+ AWS_UPLOAD_ENDPOINT + "/" + "images/OdometerImages/"+phone.substring(1)+"/"+fileName;
                    Log.e("uploaded to cloud","successfull");
                    // The arguments are passed in order: filePathMain (the meter URL) goes into
                    // SubmitOrder's FileUrl, and the odometer URL goes into its second parameter.
                    SubmitOrder(filePathMain, FileUrl, false);
                }
                if(state.name().equals("FAILED")){
                    Log.e("uploaded to cloud","failed");
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("uploaded to cloud progress",""+id);
            }
            @Override
            public void onError(int id, Exception ex) {
                Log.e("Error upload cloaud ",""+ex);
                main_spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the bitmap to meter_image.jpg or odometer_image.jpg, depending on type, in a private
     * getDir folder and returns the absolute path. That path is what the cloud upload reads.
     */
    private String saveMeterImageToInternalStorage(Bitmap bitmapImage, Integer type){
        ContextWrapper cw                         =       new ContextWrapper(getApplicationContext());
        File directoryImage                       =       null;
        File mypath                               =       null;
        if(type == 0) {
            directoryImage                        =       cw.getDir("fuelMeter", Context.MODE_PRIVATE);
            mypath                                =       new File(directoryImage,"meter_image.jpg");
        }
        else {
            directoryImage                        =       cw.getDir("OdoMeter", Context.MODE_PRIVATE);
            mypath                                =       new File(directoryImage,"odometer_image.jpg");
        }
        FileOutputStream fos                      =       null;
        try {
            fos                                   =       new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();

    }

    /**
     * Writes the bitmap under a name with a prefix and a timestamp, and returns only the file
     * name, not the path. The prefix is what SaveFuelMeterImageToInternal and
     * SaveOdoMeterImageToInternal search for when replacing the old copy.
     */
    private String SaveProfileToInternalDir(File directory, Bitmap bm, Integer type){
        String imageName                         =       null;
        // The pattern gives a 14-digit timestamp to the second, so two saves of the same type
        // within one second produce the same name.
        SimpleDateFormat simpleDateFormat        =       new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        File mypath                              =       null;
        if(type == 0) {
            imageName                            =       "meter_image_" + simpleDateFormat.format(new Date());
            mypath                               =       new File(directory,imageName+".jpg");
        }
        else {
            imageName                            =       "odometer_image_" + simpleDateFormat.format(new Date());
            mypath                               =       new File(directory,imageName+".jpg");
        }
        FileOutputStream fos                     =       null;
        try {
            fos                                  =       new FileOutputStream(mypath);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                fos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getName();
    }

    /**
     * Downloads the existing odometer image on a background thread. The UI-thread callbacks show
     * the spinner and then install the bitmap as if it had just been captured.
     */
    private class GetBitmapFromURLAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            spinner_odometer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bm                   = getBitmapFromURL(strings[0]);
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmapImage) {
            spinner_odometer.setVisibility(View.INVISIBLE);
            // The downloaded bitmap becomes odometerImage, so a later submit uploads it again as
            // part of the chain.
            odometerImage                  =      bitmapImage;
            odometer_image.setImageBitmap(odometerImage);
            odometer_image_show.setVisibility(View.VISIBLE);
            odometer_image_body.setVisibility(View.GONE);
            odometer_edit_option.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the order status update with the chosen station and the image URLs. FileUrl is the
     * meter URL and filePathMain the odometer URL, which may be null. requestFromAuth limits the
     * token refresh to one retry.
     */
    private void SubmitOrder(String FileUrl, String filePathMain, Boolean requestFromAuth) {
        // Nothing is sent unless a station is selected, a meter bitmap exists and its URL is
        // known.
        if(selectedStationItem != -1 && meterImage != null && FileUrl != null) {
            // on success update response
            Log.e("trying to upload", "downloadlink: "+ FileUrl);
            String phone                              =       Singleton.instance().fetchValueString("phone");
            String authToken                          =       Singleton.instance().fetchValueString("AuthToken");
            String apiKey                             =       getString(R.string.api_key);
            // Uses the selected position in the current list to pick the station id that is sent
            // with the order.
            Integer stationId                         =       list.get(selectedStationItem).Id;

            Call<GetBaseResponse> call                =       Api.getClient().ChangeOrderStatus(phone, authToken, apiKey, orderId, stationId, FileUrl, filePathMain);
            call.enqueue(new Callback<GetBaseResponse>() {
                @Override
                public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {
                    if (!response.isSuccessful()) {
                        Log.e("update order status", "failed");
                        main_spinner.setVisibility(View.INVISIBLE);
                        submit_btn.setEnabled(true);
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        return;
                    }
                    GetBaseResponse responseBody    =        response.body();
                    if(responseBody.getData()   !=  null) {
                        BaseResponse data           =       responseBody.getData();
                        // On success the confirmation screen opens, but the code still falls
                        // through to hide the spinner and re-enable the button on this screen.
                        if(data.Success == true) {
                            Log.e("update order status", "updated");
                            Intent i                = new Intent(SelectStationActivity.this,UploadConfirmedActivity.class);
                            i.putExtra("confirmText", getResources().getString(R.string.Digital_refuel_meter_image_confirmed_text));
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        else {
                            if(data.Note.equals("AUTH_FAILED")) {
                                if(requestFromAuth != null && requestFromAuth) {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                                else {
                                    RefreshTokenTask refreshTokenTaskObj        =   new RefreshTokenTask(getApplicationContext());
                                    refreshTokenTaskObj.executeThen(res -> {
                                        if(res != null) {
                                            Singleton.instance().storeValueString("AuthToken", res);
                                            SubmitOrder(FileUrl, filePathMain, true);
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }
                            else
                                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        }
                    }
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                }
                @Override
                public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                    Log.e("update order status", "failed. Exception: "+ t.getMessage());
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Called with each new station list. The bottom sheet reads the list field directly when it
     * opens.
     */
    private void SetDataToList(List<FuelStation> list1) {
        // intentionally empty
    }

    /**
     * Opens an HTTP connection to src and decodes the response into a bitmap. It returns null on
     * an IOException or when the data cannot be decoded.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url                     =       new URL(src);
            HttpURLConnection connection=       (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input           =       connection.getInputStream();
            Bitmap myBitmap             =       BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes this activity, as both activity and context, to FeatureLockTask.CheckUserRole with a
     * null final argument; it runs for each image tap made while the paid flag is off.
     */
    private void ShowLockScreenToPay() {
        FeatureLockTask.CheckUserRole(SelectStationActivity.this, getApplicationContext(), SelectStationActivity.this, null);
    }
}
