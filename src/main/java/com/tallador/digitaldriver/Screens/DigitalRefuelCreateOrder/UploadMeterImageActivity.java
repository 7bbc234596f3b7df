/*
 * Collects up to two camera photos for a refuel order, a fuel meter image and an odometer image,
 * and reports their public links to the backend. onCreate reads RequestId and FillingStationId
 * from the launching intent. It points the tap targets at a camera-option dialog, or at the
 * feature lock screen when the paid flag is off, and tracks connectivity in isInternet. Photos
 * arrive through onActivityResult into the meterImage and odometerImage fields. On submit,
 * UploadImage chains a local save, an S3 upload of the meter image, then an upload of the odometer
 * image, then SubmitOrder, which posts whichever links exist, while main_spinner and the submit
 * button show the busy state until a terminal branch clears it.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.UploadConfirmedActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadMeterImageActivity extends AppCompatActivity {
    RelativeLayout meter_image_body, meter_image_show, edit_option;
    ImageView meter_image, camera_image;
    Button submit_btn;
    String RequestId, FillingStationId;
    ProgressBar spinner, main_spinner;
    /**
     * Both stay null until a capture or gallery pick returns. UploadImage and SubmitOrder decide
     * which steps to run by checking which of the two is set.
     */
    Bitmap meterImage, odometerImage;
    /**
     * Only the connection observer in onCreate writes this. It starts false, so a submit made
     * before the first connectivity callback takes the offline branch and shows the failed toast
     * instead of uploading.
     */
    Boolean isInternet = false;

    // odometer image
    RelativeLayout odometer_image_body, odometer_image_show, odometer_edit_option;
    ImageView odometer_image, odometer_camera_image;
    ProgressBar spinner_odometer;

    /**
     * These values serve as request codes for both startActivityForResult and requestPermissions.
     * That lets onActivityResult and onRequestPermissionsResult tell the meter flow from the
     * odometer flow, so all three values must stay distinct.
     */
    public static final int CAMERA_REQUEST_CODE = 104;
    public static final int CAMERA_REQUEST_CODE_ODOMETER = 1041;
    public static final int GET_FROM_GALLERY = 121;

    /**
     * Every image tap target checks this flag. onCreate sets it to true only when
     * GetSavedData.GetIsPaid returns true; otherwise a tap opens the lock screen instead of the
     * camera dialog.
     */
    boolean MeterImageUploadFeature = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // language
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // A missing stored language, meaning null or the literal text "null", falls back to
        // English. A stored value that matches neither short code leaves the locale as it is. This
        // runs before setContentView so that the layout and the title are inflated in the chosen
        // language.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(UploadMeterImageActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else if (language.equals(getString(R.string.Change_language_bengali_short))) {
            changeLanguage.setLocale(UploadMeterImageActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
        } else if (language.equals(getString(R.string.Change_language_english_short))) {
            changeLanguage.setLocale(UploadMeterImageActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }
        // language
        setContentView(R.layout.activity_upload_meter_image);
        getSupportActionBar().setTitle(getResources().getString(R.string.Upload_meter_image));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // intent
        Intent intent = getIntent();
        // Both extras are kept as strings. They are parsed to Integer only in SubmitOrder, so a
        // missing or non-numeric extra surfaces there, at the end of the upload chain, not here.
        RequestId = intent.getStringExtra("RequestId");
        FillingStationId = intent.getStringExtra("FillingStationId");
        // intent

        spinner = findViewById(R.id.spinner);
        // Start state: both capture prompts are visible, while the previews, the edit icons and
        // all three spinners are hidden. onActivityResult flips the prompt and preview pair for
        // whichever image is captured.
        spinner.setVisibility(View.INVISIBLE);
        spinner_odometer = findViewById(R.id.spinner_odometer);
        spinner_odometer.setVisibility(View.INVISIBLE);
        main_spinner = findViewById(R.id.main_spinner);
        main_spinner.setVisibility(View.INVISIBLE);

        meter_image_body = findViewById(R.id.meter_image_body);
        meter_image_body.setVisibility(View.VISIBLE);
        meter_image_show = findViewById(R.id.meter_image_show);
        meter_image_show.setVisibility(View.GONE);
        meter_image = findViewById(R.id.meter_image);
        camera_image = findViewById(R.id.camera_image);
        edit_option = findViewById(R.id.edit_option);
        edit_option.setVisibility(View.INVISIBLE);

        odometer_image_body = findViewById(R.id.odometer_image_body);
        odometer_image_body.setVisibility(View.VISIBLE);
        odometer_image_show = findViewById(R.id.odometer_image_show);
        odometer_image_show.setVisibility(View.GONE);
        odometer_image = findViewById(R.id.odometer_image);
        odometer_camera_image = findViewById(R.id.odometer_camera_image);
        odometer_edit_option = findViewById(R.id.odometer_edit_option);
        odometer_edit_option.setVisibility(View.INVISIBLE);

        // get feature
        if (GetSavedData.GetIsPaid(getApplicationContext()) == true) {
            MeterImageUploadFeature = true;
        }

        // The second argument to SelectCameraOption picks the target: 0 for the fuel meter, 1 for
        // the odometer. Each edit icon passes the same index as its capture prompt, so a retake
        // replaces the same bitmap field.
        meter_image_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MeterImageUploadFeature) {
                    SelectCameraOption(view, 0);
                } else {
                    ShowLockScreenToPay();
                }
            }
        });

        odometer_image_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MeterImageUploadFeature) {
                    SelectCameraOption(view, 1);
                } else {
                    ShowLockScreenToPay();
                }
            }
        });

        edit_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MeterImageUploadFeature) {
                    SelectCameraOption(view, 0);
                } else {
                    ShowLockScreenToPay();
                }
            }
        });

        odometer_edit_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MeterImageUploadFeature) {
                    SelectCameraOption(view, 1);
                } else {
                    ShowLockScreenToPay();
                }
            }
        });

        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The busy state is set before the chain starts. The chain's failure, offline and
                // server-response branches hide main_spinner and re-enable the button again.
                main_spinner.setVisibility(View.VISIBLE);
                submit_btn.setEnabled(false);
                UploadImage();
            }
        });

        // The observer is tied to this activity's lifecycle. On each connected event it also
        // replays queued offline trips and evidence data when their stored flags are set.
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(UploadMeterImageActivity.this);
        connectionStateMonitor.observe(UploadMeterImageActivity.this, connected -> {
            if (connected) {
                isInternet = true;

                // process offline data
                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));

                if (requestSqliteData != null && requestSqliteData) {
                    SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                }

                // process Evidence Data
                Boolean requestSDEvidence = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));

                if (requestSDEvidence != null && requestSDEvidence) {
                    SaveSqlitedbData.submitEvidenceData(getApplicationContext(), false);
                }
                // process Evidence Data
                // process offline data
            } else {
                isInternet = false;
            }
        });
    }

    private void SelectCameraOption(View view, Integer ImageIndex) {
        // Shows a dialog that does not close when the user touches outside it. The meter uses the
        // layout's default title; only index 1 replaces it with the odometer title.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        final View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.select_camera_option, null, false);

        TextView title = dialogView.findViewById(R.id.title);

        if (ImageIndex == 1) {
            title.setText(getString(R.string.Upload_odometer_image_title));
        }

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView take_photo = dialogView.findViewById(R.id.take_photo);
        TextView Cancel_camera_option = dialogView.findViewById(R.id.Cancel_camera_option);
        Cancel_camera_option.setOnClickListener((v) -> alertDialog.dismiss());

        // Choosing to take a photo dismisses the dialog and passes the same index on to
        // askCameraPermissions.
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                askCameraPermissions(ImageIndex);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow and the back button both go through goToHome, which clears the task and
        // starts HomeActivity instead of returning to the previous screen.
        if (id == android.R.id.home) {
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goToHome has already called finish(), so super.onBackPressed() then runs on an activity
        // that is finishing.
        goToHome();
        super.onBackPressed();
    }

    /**
     * The permission request uses the odometer request code for index 1 and the meter code for
     * anything else. When permission is already held, index 0 opens the meter camera and any other
     * value opens the odometer camera. When the user has to be asked, onRequestPermissionsResult
     * resumes the same flow by matching that request code.
     */
    private void askCameraPermissions(Integer ImageIndex) {
        int CAMERA_REQUEST_CODE_IMPLEMENT = CAMERA_REQUEST_CODE;

        if (ImageIndex == 1) {
            CAMERA_REQUEST_CODE_IMPLEMENT = CAMERA_REQUEST_CODE_ODOMETER;
        }

        String[] PERMISSIONS = {Manifest.permission.CAMERA};

        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
            // we need permission
            ActivityCompat.requestPermissions(this, PERMISSIONS, CAMERA_REQUEST_CODE_IMPLEMENT);
        } else {
            if (ImageIndex == 0) {
                openCamera();
            } else {
                openCameraOdometer();
            }
        }
    }

    private void openCamera() {
        // ACTION_IMAGE_CAPTURE is sent without EXTRA_OUTPUT, so the camera app returns only a
        // small thumbnail bitmap under the "data" extra, which is what onActivityResult reads.
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera_intent, CAMERA_REQUEST_CODE);
    }

    private void openCameraOdometer() {
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera_intent, CAMERA_REQUEST_CODE_ODOMETER);
    }

    /**
     * Returns false at the first permission that is not granted. A null context or a null array
     * skips the check and returns true, and so does an empty array.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the meter branch and the gallery branch re-enable submit here; the odometer branch
        // changes only its own views.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The "data" extra holds the thumbnail bitmap from the camera app, and it replaces
                // any earlier meter image.
                meterImage = (Bitmap) data.getExtras().get("data");
                meter_image.setImageBitmap(meterImage);
                meter_image_show.setVisibility(View.VISIBLE);
                meter_image_body.setVisibility(View.GONE);
                edit_option.setVisibility(View.VISIBLE);
                submit_btn.setEnabled(true);
            }
        } else if (requestCode == CAMERA_REQUEST_CODE_ODOMETER) {
            if (resultCode == RESULT_OK) {
                odometerImage = (Bitmap) data.getExtras().get("data");
                odometer_image.setImageBitmap(odometerImage);
                odometer_image_show.setVisibility(View.VISIBLE);
                odometer_image_body.setVisibility(View.GONE);
                odometer_edit_option.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == GET_FROM_GALLERY) {
            if (resultCode == RESULT_OK) {
                // The gallery branch loads the full picture and scales it to a fixed width of 240
                // px while keeping the aspect ratio. For example, a 960x1280 image gives a ratio
                // of 0.25 and a 240x320 result. The scaled bitmap becomes meterImage, so it goes
                // through the same upload path as a meter photo from the camera.
                Uri selectedImageUri = data.getData();

                try {
                    meterImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                    double imgHeight = meterImage.getHeight();
                    double imgWidth = meterImage.getWidth();
                    int maxWidth = 240;
                    // This division is floating-point because imgWidth is a double. With int
                    // operands it would truncate to 0 for any width above 240 and produce a zero
                    // height.
                    double ratio = maxWidth / imgWidth;
                    int maxHeight = (int) (imgHeight * ratio);

                    meterImage = Bitmap.createScaledBitmap(meterImage, maxWidth, maxHeight, true);
                    meter_image.setImageBitmap(meterImage);
                    meter_image_show.setVisibility(View.VISIBLE);
                    meter_image_body.setVisibility(View.GONE);
                    submit_btn.setEnabled(true);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes here match the ones chosen in askCameraPermissions. A denial, or an
        // empty result array from an interrupted request, shows the same toast for either image.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Camera Permission is Required to Use camera.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE_ODOMETER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraOdometer();
            } else {
                Toast.makeText(this, "Camera Permission is Required to Use camera.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the first step of the chain. With a meter image, the meter upload runs first and
     * continues to the odometer by itself. With only an odometer image, the chain starts there
     * with a null meter link. With neither, it skips the network and opens the confirmation screen
     * with a null text.
     */
    private void UploadImage() {
        if (meterImage != null)
            SaveFuelMeterImageToInternal();
        else if (odometerImage != null)
            SaveOdoMeterImageToInternal(null);
        else {
            main_spinner.setVisibility(View.INVISIBLE);
            submit_btn.setEnabled(true);
            GotoUploadConfirmedActivity(null);
        }
    }

    /**
     * Writes a timestamped copy of the meter bitmap into files/fuelMeter, then uploads it if
     * online. When the folder already exists, the save and upload happen only after an earlier
     * meter_image_ file has been found and deleted, and the loop stops at the first such name.
     * When the folder is new, it is created and the save follows directly.
     */
    private void SaveFuelMeterImageToInternal() {
        spinner.setVisibility(View.VISIBLE);

        String folderSavePath = getFilesDir() + File.separator + "fuelMeter";
        File photoSavingPath = new File(folderSavePath);
        if (photoSavingPath.exists()) {

            //A loop that passes on files inside the folder to check
            for (File file : photoSavingPath.listFiles()) {
                //this is where we are checking to see if each of the file's name is what we want
                if (file.getName().startsWith("meter_image_")) {
                    //if found, delete
                    if (file.delete()) {
                        // save image
                        String ImageName = SaveProfileToInternalDir(photoSavingPath, meterImage);
                        // Offline ends the chain at this point: the busy state is cleared and the
                        // failed toast is shown, and the local copy stays on disk.
                        if (isInternet) {
                            SaveFuelMeterImageToCloud(ImageName, meterImage);
                        } else {
                            main_spinner.setVisibility(View.INVISIBLE);
                            submit_btn.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }

        } else {
            photoSavingPath.mkdir();
            if (photoSavingPath.exists()) {
                // save image
                String ImageName = SaveProfileToInternalDir(photoSavingPath, meterImage);
                if (isInternet) {
                    SaveFuelMeterImageToCloud(ImageName, meterImage);
                } else {
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Follows the same pattern as the meter save, using files/OdoMeter and the odometer_image_
     * prefix. imageLink is the meter's public URL, or null when there is no meter image, and it is
     * passed along so SubmitOrder can send both links in one call.
     */
    private void SaveOdoMeterImageToInternal(String imageLink) {
        String folderSavePath = getFilesDir() + File.separator + "OdoMeter";
        File photoSavingPath = new File(folderSavePath);
        if (photoSavingPath.exists()) {

            //A loop that passes on files inside the folder to check
            for (File file : photoSavingPath.listFiles()) {
                //this is where we are checking to see if each of the file's name is what we want
                if (file.getName().startsWith("odometer_image_")) {
                    //if found, delete
                    if (file.delete()) {
                        String ImageName = SaveProfileToInternalDir(photoSavingPath, odometerImage);
                        // Same offline rule as the meter step: no upload is attempted, and the
                        // busy state is released with the failed toast.
                        if (isInternet) {
                            SaveOdoMeterImageToCloud(ImageName, odometerImage, imageLink);
                        } else {
                            main_spinner.setVisibility(View.INVISIBLE);
                            submit_btn.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }

        } else {
            photoSavingPath.mkdir();
            if (photoSavingPath.exists()) {
                String ImageName = SaveProfileToInternalDir(photoSavingPath, odometerImage);
                if (isInternet) {
                    SaveOdoMeterImageToCloud(ImageName, odometerImage, imageLink);
                } else {
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The folder name picks the prefix: exactly "OdoMeter" gives odometer_image_, and anything
     * else gives meter_image_. A yyyyMMddHHmmss stamp in Locale.US follows, so a name is the
     * prefix, 14 digits and .jpg. The returned name becomes the S3 object name, so the cloud key
     * matches the local file name, and two saves within the same second produce the same name.
     */
    private String SaveProfileToInternalDir(File photoDir, Bitmap profileImage) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String ImageName = (photoDir.getName().equals("OdoMeter") ? "odometer_image_" : "meter_image_") + timeStampFormat.format(new Date()) + ".jpg";

        File profileImageFl = new File(photoDir, ImageName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(profileImageFl);
            // The image is written in PNG format under a .jpg name. Bitmap.compress ignores the
            // quality value for PNG, because PNG is lossless.
            profileImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return profileImageFl.getName();
    }

    /**
     * Builds a new S3 client on each call, using the credentials, bucket and endpoint held in
     * string resources, with the region set to ap-southeast-1 and a custom endpoint. The bitmap is
     * written again to the fixed file app_fuelMeter/meter_image.jpg. That file, not the
     * timestamped copy, is what gets uploaded, under the timestamped name and with public-read
     * access.
     */
    private void SaveFuelMeterImageToCloud(String ImageName, Bitmap fuelMeter) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AWS_ACCESS_KEY = getString(R.string.aws_accesskey);
        String AWS_SECRET_KEY = getString(R.string.aws_secretkey);
        String AWS_TALLADOR_UPLOADS = getString(R.string.aws_tallador_uploads);
        String ProfileImageFolder = getString(R.string.aws_profile_image_folder);
        String AWS_ENDPOINT = getString(R.string.aws_upload_endpoint);

        BasicAWSCredentials credentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);
        AmazonS3 s3Client = new AmazonS3Client(credentials);

        // Sets the JVM-wide DNS cache lifetime to 60 seconds. This is a global security property,
        // not a per-client setting, so it applies to every later name lookup in the process.
        java.security.Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3Client.setEndpoint("https://" + AWS_ENDPOINT + "/");
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
        File imageButtonImageFile = new File(saveFuelMeterImageToInternalStorage(fuelMeter));

        // The object key is images/RechargeReconImages/, then the stored phone number with its
        // first character dropped, then ImageName. The success callback rebuilds the same string
        // for the public URL, so the two must change together.
        TransferObserver transferObserver = transferUtility.upload(AWS_TALLADOR_UPLOADS,
                "images/RechargeReconImages/" + Phone.substring(1) + "/" + ImageName, imageButtonImageFile, CannedAccessControlList.PublicRead);

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // States are compared by enum name. Only COMPLETED and FAILED lead to action;
                // intermediate states such as IN_PROGRESS only pass through this method.
                if (state.name().equals("COMPLETED")) {
                    // The public URL uses virtual-host style: the bucket is a subdomain of the
                    // endpoint, followed by the same key that was uploaded.
                    String ImageLink = "https://" + AWS_TALLADOR_UPLOADS + "." + AWS_ENDPOINT + "/" + "images/RechargeReconImages/" + Phone.substring(1) + "/" + ImageName;
                    Log.e("uploaded to cloud", "successfull");

                    // proceed to odo meter
                    if (odometerImage != null) {
                        // Continues to the odometer step, carrying this meter link, only when an
                        // odometer image was captured; otherwise the order is submitted with only
                        // the meter link.
                        SaveOdoMeterImageToInternal(ImageLink);
                    } else {
                        // direct update
                        SubmitOrder(ImageLink, null, false);
                    }

                }
                if (state.name().equals("FAILED")) {
                    Log.e("uploaded to cloud", "failed");
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Logs only the transfer id on each progress event, not the byte counts.
                Log.e("uploaded to cloud progress", "" + id);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("Error upload cloaud ", "" + ex);
                spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);

                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Mirrors the meter upload, using the OdometerImages key folder and the fixed file
     * app_OdoMeter/odometer_image.jpg. On completion it calls SubmitOrder with the meter link
     * passed in from the previous step, which is null for an odometer-only submit, together with
     * the newly built odometer link.
     */
    private void SaveOdoMeterImageToCloud(String ImageName, Bitmap odoMeter, String imageLink) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AWS_ACCESS_KEY = getString(R.string.aws_accesskey);
        String AWS_SECRET_KEY = getString(R.string.aws_secretkey);
        String AWS_TALLADOR_UPLOADS = getString(R.string.aws_tallador_uploads);
        String ProfileImageFolder = getString(R.string.aws_profile_image_folder);
        String AWS_ENDPOINT = getString(R.string.aws_upload_endpoint);

        BasicAWSCredentials credentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);
        AmazonS3 s3Client = new AmazonS3Client(credentials);

        java.security.Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3Client.setEndpoint("https://" + AWS_ENDPOINT + "/");
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
        File imageButtonImageFile = new File(saveOdoMeterImageToInternalStorage(odoMeter));

        TransferObserver transferObserver = transferUtility.upload(AWS_TALLADOR_UPLOADS,
                "images/OdometerImages/" + Phone.substring(1) + "/" + ImageName, imageButtonImageFile, CannedAccessControlList.PublicRead);

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    String ImageLink = "https://" + AWS_TALLADOR_UPLOADS + "." + AWS_ENDPOINT + "/" + "images/OdometerImages/" + Phone.substring(1) + "/" + ImageName;
                    Log.e("uploaded to cloud", "successfull");

                    // send update to server
                    SubmitOrder(imageLink, ImageLink, false);
                }
                if (state.name().equals("FAILED")) {
                    Log.e("uploaded to cloud", "failed");
                    main_spinner.setVisibility(View.INVISIBLE);
                    submit_btn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("uploaded to cloud progress", "" + id);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("Error upload cloaud ", "" + ex);
                // Upload errors release the busy state and show the failed toast, the same as the
                // FAILED state branch.
                main_spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);

                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sends the order status update only when at least one captured image has a matching link;
     * otherwise it returns without a request. justRefreshed allows one token refresh: the first
     * AUTH_FAILED reply triggers a refresh and a recursive call with true, and a second
     * AUTH_FAILED reply only shows the error toast.
     */
    private void SubmitOrder(String FuelMeterImageLink, String OdoMeterImageLink, Boolean justRefreshed) {
        if ((meterImage != null && FuelMeterImageLink != null) || (odometerImage != null && OdoMeterImageLink != null)) {

            String Phone = Singleton.instance().fetchValueString("phone");
            String AuthToken = Singleton.instance().fetchValueString("AuthToken");
            String TKey = getString(R.string.api_key);
            // Integer.parseInt throws NumberFormatException for a null or non-numeric extra, and
            // this happens before any request is made.
            Integer intReqId = Integer.parseInt(RequestId);
            Integer intFillingStationId = Integer.parseInt(FillingStationId);

            // Either link may be null: an odometer-only submit sends a null fuel link, and a
            // meter-only submit sends a null odometer link.
            Api.getClient().ChangeOrderStatus(Phone, AuthToken, TKey, intReqId, intFillingStationId,
                    FuelMeterImageLink, OdoMeterImageLink).enqueue(new Callback<GetBaseResponse>() {
                        @Override
                        public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {
                            if (!response.isSuccessful()) {
                                Log.e("update order status", "failed");
                                main_spinner.setVisibility(View.INVISIBLE);
                                submit_btn.setEnabled(true);
                                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                            } else {
                                // A successful HTTP response with no data object skips every toast
                                // and goes straight to clearing the busy state.
                                if (response.body().getData() != null) {
                                    BaseResponse baseResponse = response.body().getData();
                                    if (baseResponse.Success) {
                                        Log.e("update order status", "updated");
                                        // On success, the confirmation screen starts with a fixed
                                        // text. This activity is not finished, and the lines after
                                        // the if-chain still clear the busy state.
                                        GotoUploadConfirmedActivity(getResources().getString(R.string.Digital_refuel_meter_image_confirmed_text));
                                    } else {
                                        // Only the exact note AUTH_FAILED leads to the refresh
                                        // path; any other failure note shows the generic failed
                                        // toast.
                                        if (baseResponse.Note.equals("AUTH_FAILED")) {
                                            if (justRefreshed != null && justRefreshed == true) {
                                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                            } else {
                                                // refresh and call again
                                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                                refreshTokenTask.executeThen(token -> {
                                                    if (token != null) {
                                                        // The new token is stored before the retry, because
                                                        // the recursive call reads AuthToken from Singleton
                                                        // again.
                                                        Singleton.instance().storeValueString("AuthToken", token);
                                                        SubmitOrder(FuelMeterImageLink, OdoMeterImageLink, true);
                                                    } else {
                                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                                        main_spinner.setVisibility(View.INVISIBLE);
                                                        submit_btn.setEnabled(true);
                                                    }
                                                });
                                                // Spinner and button stay busy until the retry answers.
                                                return;
                                            }
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                                        }
                                    }
                                }
                                // Reached by every completed response except the pending refresh,
                                // which returns early so that its own callback handles the busy
                                // state.
                                main_spinner.setVisibility(View.INVISIBLE);
                                submit_btn.setEnabled(true);
                            }

                        }

                        @Override
                        public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                            // A network or parsing failure clears the busy state and writes a log
                            // entry, but shows no toast.
                            Log.e("update order status", "failed. Exception: " + t.getMessage());
                            main_spinner.setVisibility(View.INVISIBLE);
                            submit_btn.setEnabled(true);
                        }
                    });
        }
    }

    private void GotoUploadConfirmedActivity(String confirmText) {
        // Passes confirmText on as the "confirmText" extra, and it is null when nothing was
        // uploaded. This activity stays on the back stack beneath the confirmation screen.
        Intent intent = new Intent(UploadMeterImageActivity.this, UploadConfirmedActivity.class);
        intent.putExtra("confirmText", confirmText);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private String saveFuelMeterImageToInternalStorage(Bitmap bitmapImage) {
        // getDir creates or returns the app-private directory app_fuelMeter, which is separate
        // from the files/fuelMeter folder used by SaveFuelMeterImageToInternal. The fixed name
        // meter_image.jpg means each call overwrites the previous file, and the S3 upload reads
        // the absolute path returned here.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app_fuelMeter directory inside the app's private data directory
        File directory = cw.getDir("fuelMeter", Context.MODE_PRIVATE);
        File mypath = new File(directory, "meter_image.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    private String saveOdoMeterImageToInternalStorage(Bitmap bitmapImage) {
        // Same scheme as the meter version, in app_OdoMeter with the fixed name
        // odometer_image.jpg, so each odometer upload overwrites the previous temporary file.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app_OdoMeter directory inside the app's private data directory
        File directory = cw.getDir("OdoMeter", Context.MODE_PRIVATE);
        File mypath = new File(directory, "odometer_image.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    public void goToHome() {
        Intent intent = new Intent(UploadMeterImageActivity.this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so home becomes
        // the only screen, and finish() then ends this instance explicitly.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private boolean CheckIfFeatureAvailable(Integer Option) {
        // Returns the GetSavedData answer for the given option unchanged.
        boolean available = GetSavedData.IsFeatureAvailable(getApplicationContext(), Option);
        return available;
    }

    private boolean CheckIfFreeFeatureAvailable(Integer Option) {
        // Returns the GetSavedData free-feature answer for the given option unchanged.
        boolean available = GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), Option);
        return available;
    }

    private void ShowLockScreenToPay() {
        // Hands this activity and the application context to FeatureLockTask.CheckUserRole
        // whenever MeterImageUploadFeature is false.
        FeatureLockTask.CheckUserRole(this, getApplicationContext(),
                this, null);
    }
}
