/*
 * Builds one refuel_orderlist row per FlexiFuelOrderResponse: order id, reformatted order date,
 * fuel type by app language, amount with a currency symbol and a location line, then sets the
 * row's button by completion state. Button taps are sent as LocalBroadcastManager intents named
 * "ViewMeterImage" or "SelectOrder", carrying position and ids as strings, for a registered
 * receiver to act on. The orders live in a static field shared by every instance.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelOrderlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelOrderResponse;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.CurrencyTask;
import com.tallador.digitaldriver.Task.GetSavedData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrderlistRefuelAdapter extends BaseAdapter {
    Context context;
    /**
     * Static, so it holds the last list given to any instance. It is the caller's own object, not
     * a copy, so addList also grows the caller's list.
     */
    public static List<FlexiFuelOrderResponse> list;
    LayoutInflater inflter;

    /**
     * Sets no fields: list keeps whatever it last held, and context and inflter stay null.
     */
    public OrderlistRefuelAdapter(){

    }

    public OrderlistRefuelAdapter(Context context, List<FlexiFuelOrderResponse> load_list) {
        this.context=context;
        list = load_list;
        inflter = (LayoutInflater.from(context));
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor", "UseCompatLoadingForDrawables"})
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.refuel_orderlist, null);

        context = viewGroup.getContext();
        // True gives the taka sign and the area-and-city line. False gives the device currency
        // symbol and the generic station text.
        boolean isBD = GetSavedData.IsBdUser(context);

        TextView orderId = view.findViewById(R.id.orderId);
        orderId.setText(String.valueOf(list.get(position).orderId));

        TextView orderDateTime = view.findViewById(R.id.orderDateTime);
        TextView incomplete_label = view.findViewById(R.id.incomplete);
        LinearLayout incomplete_body = view.findViewById(R.id.incomplete_body);


        // The input needs a literal T and two fractional-second digits. The output gives full
        // month name, two-digit day, year, then a 12-hour time with AM/PM.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd yyyy, hh:mm:ss a", Locale.ENGLISH);
        String inputDateStr="";
        String finalDate="";

        try {
            finalDate = outputFormat.format(inputFormat.parse(list.get(position).orderDateTime));

            // Replace the day number with its ordinal form, e.g. "05" -> "5th"
            String date_number = finalDate.split(" ")[1];
            String suffix = getDayOfMonthSuffix(Integer.valueOf(Integer.parseInt(date_number)));
            // A limit of 3 keeps the rest intact, so fullYear is the year plus comma and time, and
            // day 21 reads "21st". On ParseException inputDateStr stays empty and the label is
            // blank.
            String[] mondayArray = finalDate.split(" ",3);
            String month = mondayArray[0];
            String fullYear = mondayArray[2];

            inputDateStr = month+" "+suffix+" "+fullYear;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        orderDateTime.setText(inputDateStr);



        TextView fuelType = view.findViewById(R.id.fuelType);
        // Fuel type is set only when both names are present; otherwise the layout's default text
        // remains.
        if(list.get(position).fuelType != null && list.get(position).fuelTypeBengaliName != null){
            if(AppLanguage.GetLanguage(context).equals("BN")){
                fuelType.setText(String.valueOf(list.get(position).fuelTypeBengaliName));
            }else {
                fuelType.setText(String.valueOf(list.get(position).fuelType.toUpperCase()));
            }
        }

        TextView amountTaka = view.findViewById(R.id.amountTaka);
        amountTaka.setText(isBD ? "৳"+list.get(position).amountTaka :(""+ CurrencyTask.GetCurrencySymbol(context)+list.get(position).amountTaka));

        TextView area = view.findViewById(R.id.area);
        area.setText(String.valueOf(list.get(position).area));

        TextView city = view.findViewById(R.id.city);
        String fuelTextStation="";
        // Non-BD users always get the generic station text and an empty area. BD users get the
        // same when city is null or the literal "null". Otherwise ", city" follows the area,
        // reading "area, city".
        if(!isBD) {
            fuelTextStation = view.getResources().getString(R.string.Any_fuel_station);
            area.setText("");
        }else if(list.get(position).city == null || list.get(position).city.equals("null")){
            fuelTextStation = view.getResources().getString(R.string.Any_fuel_station);
            area.setText("");
        }else {
            fuelTextStation = ", "+list.get(position).city;
        }
        city.setText(fuelTextStation);

        Button next_btn = view.findViewById(R.id.next_btn);
        // Defaults are reset before the checks. A completed order without fuelFillingProof
        // disables the button, one with proof enables it, and an incomplete order shows the banner
        // and a grey disabled button.
        next_btn.setEnabled(true);
        incomplete_body.setVisibility(View.GONE);

        if(list.get(position).isCompleted){
            if(list.get(position).fuelFillingProof == null){
                next_btn.setEnabled(false);
                next_btn.setBackground(view.getResources().getDrawable(R.drawable.button_press_effect_tallador));
            }else{
                next_btn.setEnabled(true);
            }
        }else {
            incomplete_body.setVisibility(View.VISIBLE);

            next_btn.setEnabled(false);
            next_btn.setBackground(view.getResources().getDrawable(R.drawable.button_press_effect_normal));
            next_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, view.getResources().getDrawable(R.drawable.next_dar_gray), null);
            next_btn.setTextColor(next_btn.getContext().getResources().getColor(R.color.dark_gray_2));
        }

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is decided at tap time from the static list at this position. Extras
                // are built by string concatenation, so a null value arrives as the text "null".
                if(list.get(position).isCompleted){
                    Intent ViewMeterImage = new Intent("ViewMeterImage");
                    ViewMeterImage.putExtra("position", ""+position);
                    ViewMeterImage.putExtra("orderId",""+list.get(position).orderId);
                    ViewMeterImage.putExtra("fuelStationIds",""+list.get(position).fuelStationIds);
                    ViewMeterImage.putExtra("fuelFillingProof",""+list.get(position).fuelFillingProof);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(ViewMeterImage);
                }else {
                    Intent SelectOrder = new Intent("SelectOrder");
                    SelectOrder.putExtra("position", "" + position);
                    SelectOrder.putExtra("orderId", "" + list.get(position).orderId);
                    SelectOrder.putExtra("fuelStationIds", "" + list.get(position).fuelStationIds);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(SelectOrder);
                }
            }
        });


        LinearLayout orderItemBody = view.findViewById(R.id.orderItemBody);

        orderItemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the highlight; nothing here clears it until the row is inflated again.
                orderItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_orderlist_shape_tallador));
            }
        });

        return view;
    }


    /**
     * The suffix follows the last digit, with 11 to 13 as exceptions: 1 gives "1st", 12 gives
     * "12th", 22 gives "22nd".
     */
    String getDayOfMonthSuffix(int n) {
        if(n>=11 && n<=13) {
            return n+"th";
        }
        switch (n % 10) {
            case 1:  return n+"st";
            case 2:  return n+"nd";
            case 3:  return n+"rd";
            default: return n+"th";
        }
    }

    /**
     * notifyDataSetChanged makes the list ask for rows again, now including the appended orders.
     */
    public void addList(List<FlexiFuelOrderResponse> addedList){
        list.addAll(addedList);
        notifyDataSetChanged();
    }

}
