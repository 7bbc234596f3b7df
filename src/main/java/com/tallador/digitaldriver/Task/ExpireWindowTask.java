/*
 * Shows a subscription status dialog with the validity date, a day count and an upgrade, renew or
 * pay button. showExpireWindow builds the texts in an order set by the stored language and colours
 * the day count. It then adjusts the button and status text by isExpiringModal, isActive and
 * subscriptionStatus, and these later steps override earlier ones. The button closes the dialog
 * and starts SubscriptionTask.GetStaticConfigurationUpgrade with the stored phone and profile id,
 * and the feature list button opens FeatureListModal.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.FeatureList.FeatureListModal;
import com.tallador.digitaldriver.Singleton.Singleton;

public class ExpireWindowTask {

    public static void showExpireWindow(Activity activity, Context context,
                                        String validUntil, Integer daysLeft,
                                        Boolean isActive, Integer subscriptionStatus,
                                        Integer packageType, ProgressBar getStaticConfigurationProgressBar,
                                        Boolean isExpiringModal, Integer drivesafeOrderId) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        View modalMaps = LayoutInflater.from(activity).inflate(R.layout.active_user, null, false);

        ImageView phone_position = modalMaps.findViewById(R.id.phone_position);
        // Biker packages swap the phone picture for a bike picture.
        if (packageType == AppConstants.PackageBiker) {
            phone_position.setImageResource(R.drawable.bike_home);
        }

        ImageView verify_icon = modalMaps.findViewById(R.id.verify_icon);
        TextView active_date_modal = modalMaps.findViewById(R.id.active_date);
        String language = Singleton.instance().fetchValueString("language");
        // A null date or the text "null" hides the date; otherwise the date is wrapped in
        // brackets, with the Till word placed according to language.
        if (validUntil != null && !validUntil.equals("null")){
            // With no stored language the English order is used, giving ( Till X ); Bengali gives
            // ( X Till ), and any other language leaves validUntil unwrapped.
            if(language == null || language.equals("null")) {
                validUntil = "( "+context.getString(R.string.Till) + " " + validUntil +" )";
            }else {

                if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
                    validUntil = "( "+ validUntil +" " + context.getString(R.string.Till) + " )";
                } else if (language.equals(context.getString(R.string.Change_language_english_short))) {
                    validUntil = "( "+ context.getString(R.string.Till) + " " + validUntil +" )";
                }
            }
            active_date_modal.setText(validUntil);
        }else{
            active_date_modal.setVisibility(View.INVISIBLE);
        }



        TextView active_days_remaining = modalMaps.findViewById(R.id.active_days_remaining);
        daysLeft.toString();
        // The shown count is the absolute value, with 0 raised to 1: -5 shows 5, 0 shows 1 and 3
        // shows 3. The raw daysLeft is still what the 7-day test below uses.
        Integer shownDays = daysLeft;
        if (shownDays<0) {
            Integer x = -1 * shownDays;
            shownDays = x; //showing the positive value
        }
        if (shownDays == 0) {
            shownDays = 1;
        }
        String daysLeftInt = String.valueOf(shownDays);
        SpannableString spannableString = new SpannableString(daysLeftInt);
        // The whole number is coloured with tallador_color, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text appended around it from taking the colour.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.tallador_color));
        spannableString.setSpan(foregroundColorSpan, 0, daysLeftInt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder("");



        // Sentence order follows the language: English puts the label before the number, and
        // Bengali puts the number first. A language that matches neither leaves ssb empty.
        if(language == null || language.equals("null")) {
            if(isExpiringModal){
                ssb.append(context.getString(R.string.My_profile_ExpireDays))
                        .append(" ")
                        .append(spannableString)
                        .append(" days");
            }else {
                ssb.append(context.getString(R.string.My_profile_Expired))
                        .append(" ")
                        .append(spannableString)
                        .append(" ")
                        .append(context.getString(R.string.My_profile_days_ago));
            }
        }else {

            if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
                if(isExpiringModal){
                    ssb
                            .append(spannableString)
                            .append(" ")
                            .append(context.getString(R.string.My_profile_ExpireDays));
                }else {
                    ssb
                            .append(spannableString)
                            .append(" ")
                            .append(context.getString(R.string.My_profile_days_ago))
                            .append(" ")
                            .append(context.getString(R.string.My_profile_Expired));
                }
            } else if (language.equals(context.getString(R.string.Change_language_english_short))) {
                //english
                if(isExpiringModal){
                    ssb
                            .append(context.getString(R.string.My_profile_ExpireDays))
                            .append(" ")
                            .append(spannableString)
                            .append(" days");
                }else {
                    ssb
                            .append(context.getString(R.string.My_profile_Expired))
                            .append(" ")
                            .append(spannableString)
                            .append(" ")
                            .append(context.getString(R.string.My_profile_days_ago));
                }
            }
        }
        // validUntil here may be the wrapped text, and only a null reference hides the count, so
        // the text "null" still shows it.
        if(validUntil!=null) {
            active_days_remaining.setText(ssb);
        }else{
            active_days_remaining.setVisibility(View.INVISIBLE);
        }

        //hide >7
        TextView MembershipUpgradeModal = modalMaps.findViewById(R.id.MembershipUpgradeModal);
        // The button starts hidden and appears for an expired modal or when 7 or fewer days are
        // left. For example, daysLeft 10 in an expiring modal keeps it hidden, while daysLeft 5
        // shows it.
        MembershipUpgradeModal.setVisibility(View.GONE);
        if(!isExpiringModal || daysLeft<=7){
            MembershipUpgradeModal.setVisibility(View.VISIBLE);
        }
        if(isExpiringModal == false){
            MembershipUpgradeModal.setText(context.getString(R.string.renew));
        }


        TextView active_text = modalMaps.findViewById(R.id.active_text);
        // An inactive account always shows the button. Status 1 is labelled trial. Any other
        // status is labelled unpaid, with a yellow icon and text and the pay now label, and the
        // day count is replaced by the number plus the days word.
        if(isActive==false) {
            MembershipUpgradeModal.setVisibility(View.VISIBLE);

            if (subscriptionStatus == 1) {
                active_text.setText(context.getString(R.string.trial));
            } else {
                active_text.setText(context.getString(R.string.unpaid));
                verify_icon.setImageResource(R.drawable.verified_yellow);

                active_text.setTextColor(context.getColor(R.color.yellow));
                MembershipUpgradeModal.setText(context.getString(R.string.pay_now));
                active_days_remaining.setText(UpdateDaysText(spannableString,context) );
            }
        }else {
            active_text.setText(context.getString(R.string.My_profile_Active));
        }

        LinearLayout feature_list_btn = modalMaps.findViewById(R.id.feature_list_btn);

        mBuilder.setView(modalMaps);
        AlertDialog alertDialog = mBuilder.create();

        // Touches outside do not close the dialog; only the cancel icon or the button do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        MembershipUpgradeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the subscription flow starts.
                alertDialog.dismiss();
                String driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");

                Integer DriverProfileId = null;
                // A missing stored profile id is passed on as null, and a stored one is parsed as
                // an int.
                if(driverProfileId!=null){
                    DriverProfileId = Integer.parseInt(driverProfileId);
                }
                String phone = Singleton.instance().fetchValueString("phone");
                SubscriptionTask.GetStaticConfigurationUpgrade(activity,context,getStaticConfigurationProgressBar,
                        phone,DriverProfileId, drivesafeOrderId,false);


            }
        });

        feature_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureListModal.ShowFeatureList(context,activity);
            }
        });


        ImageView cancel_activate = modalMaps.findViewById(R.id.cancel_activate);
        cancel_activate.setOnClickListener(view -> alertDialog.dismiss());
    }

    /**
     * Builds the unpaid day text: the coloured number, a space and the days string, for example 3
     * days.
     */
    private static SpannableStringBuilder UpdateDaysText(SpannableString spannableString, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");

        ssb.append(spannableString)
                .append(" ")
                .append(context.getString(R.string.days));


        return ssb;
    }
}
