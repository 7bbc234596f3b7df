/*
 * Shows a dialog saying a feature is locked, with its form chosen by the stored country code.
 * Users whose isoCode is BD get a call button and a pay button that starts
 * SubscriptionTask.GetStaticConfigurationCheck. Everyone else gets a plain deactivated dialog with
 * only a close icon. The call button checks the CALL_PHONE permission first and, when it is
 * missing, asks for it with request code 108 instead of calling.
 */
package com.tallador.digitaldriver.Task;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

public class FeatureLockTask {

    /**
     * AppContext is used for saved data, permission checks and the subscription call, while
     * context builds and inflates the dialogs.
     */
    public static void CheckUserRole(Activity activity, Context AppContext, Context context, ProgressBar getStaticConfigurationProgressBar) {
        String isoCode = Singleton.instance().fetchValueString("isoCode");
        if(isoCode.equals("BD")) {
            gotoDiactivateBD(activity, AppContext,context, getStaticConfigurationProgressBar);
        }else{
            gotoDiactivate(activity,context);
        }
    }
    public static void gotoDiactivateBD(Activity activity,Context AppContext, Context context, ProgressBar getStaticConfigurationProgressBar){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View modalMaps = LayoutInflater.from(context).inflate(R.layout.deactivate_pay, null, false);

        ImageView phone_position = modalMaps.findViewById(R.id.phone_position);
        TextView tv = modalMaps.findViewById(R.id.deactivate_text);
        TextView title = modalMaps.findViewById(R.id.title);
        // The package type is read from saved data here rather than passed in, and biker packages
        // get the bike picture.
        if(GetSavedData.GetPackageType(AppContext) == AppConstants.PackageBiker){
            phone_position.setImageResource(R.drawable.bike_home);
        }
        tv.setText(activity.getString(R.string.deactivate_text));
        // The title is INVISIBLE rather than GONE, so it is hidden but still keeps its space in
        // the layout.
        title.setVisibility(View.INVISIBLE);

        mBuilder.setView(modalMaps);
        AlertDialog alertDialog = mBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        LinearLayout call_tallador = modalMaps.findViewById(R.id.call_tallador);
        call_tallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closed while permission is
                // requested or the call starts.
                alertDialog.dismiss();
                CallTallador(v, activity,AppContext);
            }
        });

        Button submit_feedback = modalMaps.findViewById(R.id.submit_feedback);
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A missing stored profile id is passed on as null, and a stored one is parsed as
                // an int.
                String driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");
                Integer DriverProfileId = null;
                if(driverProfileId!=null){
                    DriverProfileId = Integer.parseInt(driverProfileId);
                }
                String phone = Singleton.instance().fetchValueString("phone");
                Integer drivesafeOrderId = GetSavedData.GetDrivesafeOrderId(AppContext);
                // Only the phone, profile id and order id are filled in; the four nulls leave the
                // other inputs empty.
                SubscriptionTask.GetStaticConfigurationCheck(activity,AppContext,getStaticConfigurationProgressBar,
                       phone,null,null,null,null,DriverProfileId,drivesafeOrderId,false);


            }
        });

        ImageView cancel_deactivate = modalMaps.findViewById(R.id.cancel_deactivate);
        cancel_deactivate.setOnClickListener(view -> alertDialog.dismiss());
    }
    public static void gotoDiactivate(Activity activity, Context context) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View modalMaps = LayoutInflater.from(context).inflate(R.layout.deactivate_user, null, false);


        mBuilder.setView(modalMaps);
        AlertDialog alertDialog = mBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        ImageView cancel_deactivate = modalMaps.findViewById(R.id.cancel_deactivate);
        cancel_deactivate.setOnClickListener(view -> alertDialog.dismiss());
    }

    private static void CallTallador(View v, Activity activity,Context AppContext) {

        if (isPermissionGranted(AppContext)) {
            //call function
            TalladorPlaystore.CallTallador(v,activity,AppContext);
        } else {
            //ask again
            Log.v("TAG", "Permission is revoked");
            // Request code 108 lets the activity's permission result callback recognise this
            // request; no call is attempted here after asking.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 108);
        }
    }
    public static boolean isPermissionGranted(Context AppContext) {
        // Checked at runtime against the given context; the result is true only when CALL_PHONE is
        // granted.
        if (AppContext.checkSelfPermission(Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("TAG", "Permission is granted");
            return true;
        } else {
            return false;
        }
    }
}
