/*
 * Binds each driverProfile to a card row showing name, phone and a picture loaded with Picasso,
 * and decides what the row's view-order button does. The constructor applies the stored language
 * to the shared resources' configuration. When the button is tapped, a driver with
 * OrderedDriveSafe true opens the order list through DriverListRefuelActivity.GotoOrderListPage,
 * unless a payment is pending and no expiry date is set. In every other case a payment dialog is
 * shown, and its layout depends on the stored isoCode. The list passed in is kept as a field and
 * read by position in getCount and getView.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelDriverlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverProfile;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.TalladorPlaystore;

import java.util.List;
import java.util.Locale;

public class DriverListRefuelAdapter extends BaseAdapter {
    Context context;
    List<driverProfile> list;
    LayoutInflater inflter;

    public DriverListRefuelAdapter(Context applicationContext, List<driverProfile> list) {

        this.context = applicationContext;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));

        // Maps the stored value to a locale. The Bengali short code gives that code in lowercase,
        // and the English short code gives English. A null value or the literal string "null" also
        // gives English. updateConfiguration then makes later getString calls resolve in that
        // locale.
        String lang = Singleton.instance().fetchValueString("language");
        Locale locale = null;
        if (lang != null && !lang.equals("null")) {
            if (lang.equals(context.getString(R.string.Change_language_bengali_short))) {
                locale = new Locale(context.getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (lang.equals(context.getString(R.string.Change_language_english_short))) {
                locale = new Locale(context.getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            locale = new Locale(context.getString(R.string.Change_language_english_short).toLowerCase());
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, dm);
    }

    @Override
    public int getCount() {
        // The number of rows equals the size of the list given to the constructor.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh card is inflated on every call and the recycled view is ignored, so no label or
        // image from an earlier row carries over.
        view = inflter.inflate(R.layout.driverlist_refuel_card, null);
        // The context is replaced by the parent's context. The click handlers below cast it to
        // Activity, which the application context passed to the constructor could not serve.
        context = viewGroup.getContext();

        TextView driverName = view.findViewById(R.id.driver_name);
        TextView driverPhone = view.findViewById(R.id.driver_phone);
        ImageView driverImage = view.findViewById(R.id.profile_image);

        Button viewOrderBtn = view.findViewById(R.id.view_order_btn);

        // The picture is loaded only for a non-null, non-empty URL; otherwise the layout's default
        // image stays. Both callbacks only log.
        if (list.get(position).ImageUrl != null && !list.get(position).ImageUrl.equals("")) {
            Picasso.get()
                    .load(list.get(position).ImageUrl)
                    .into(driverImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.e("profile image", "updated");
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("profile image", "failed");

                        }
                    });
        }

        driverName.setText(list.get(position).Name);
        driverPhone.setText(list.get(position).Phone);


        viewOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null Boolean flag counts as false.
                boolean OrderedDriveSafe = false;
                boolean DriveSafePaymentPending = false;

                if(list.get(position).OrderedDriveSafe !=null){
                    OrderedDriveSafe = list.get(position).OrderedDriveSafe.booleanValue();
                }

                if(list.get(position).DriveSafePaymentPending !=null){
                    DriveSafePaymentPending = list.get(position).DriveSafePaymentPending.booleanValue();
                }

                String DriverSafeExpiryDate = list.get(position).DriverSafeExpiryDate;


                // Worked cases: OrderedDriveSafe false shows the dialog. True with payment pending
                // and a null expiry shows the dialog. True with no pending payment opens the order
                // list. True with payment pending but an expiry set also opens the order list.
                if(OrderedDriveSafe) {
                    if(DriveSafePaymentPending && DriverSafeExpiryDate==null){
                        showPaymentModal(context);
                    } else {
                        Activity activity = (Activity) context;
                        DriverListRefuelActivity.GotoOrderListPage(context,
                            activity, list.get(position).Phone, list.get(position).Name, list.get(position).CompanyId);
                }
                } else {
                    showPaymentModal(context);
                }
            }
        });

        return view;
    }

    private void showPaymentModal(Context context){
        // The dialog variant depends on whether the stored isoCode equals "BD"; every other code
        // gets the generic layout.
        String country_code = Singleton.instance().fetchValueString("isoCode");
        Activity activity = (Activity) context;

        if(country_code.equals("BD")){
            gotoDiactivateBD(context, activity);
        }else{
            gotoDiactivate( context, activity);
        }
    }

    /**
     * The generic dialog has only a close icon. Taps outside do not dismiss it, so the icon is the
     * on-screen way to close it.
     */
    private void gotoDiactivate(Context context, Activity activity){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.deactivate_user, null, false);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        ImageView cancelDeactivate =  view.findViewById(R.id.cancel_deactivate);
        cancelDeactivate.setOnClickListener(v -> alertDialog.dismiss());

    }

    /**
     * This variant fills the description text, adds a call row and a feedback button, and then
     * shows the dialog the same way as gotoDiactivate.
     */
    private void gotoDiactivateBD(Context context, Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.deactivate_bduser, null, false);

        TextView description = view.findViewById(R.id.deactivate_text);
        description.setText(context.getString(R.string.driver_Deactivate_bd_des));

        LinearLayout callTallador = view.findViewById(R.id.call_tallador);
        callTallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call starts only when isPermissionGrantedTallador returns true; otherwise
                // this tap does nothing further here.
                if (MydriverActivity.isPermissionGrantedTallador(context, activity)) {
                    TalladorPlaystore.call_action(activity, context);
                }
            }
        });

        Button giveFeedback = view.findViewById(R.id.submit_feedback);
        giveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback button hands the activity to goToPlaystoreTallador and leaves the
                // dialog open.
                TalladorPlaystore.goToPlaystoreTallador(activity);
            }
        });


        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The close icon is wired after create() because its listener needs the alertDialog
        // reference.
        ImageView cancelDeactivate =  view.findViewById(R.id.cancel_deactivate);
        cancelDeactivate.setOnClickListener(v -> alertDialog.dismiss());
    }
}
