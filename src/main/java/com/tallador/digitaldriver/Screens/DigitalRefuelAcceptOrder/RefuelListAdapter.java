/*
 * Builds one row per refuel order: order id, a date rewritten with an ordinal day, fuel type in
 * the app language, amount with a currency symbol, and a location line. The order list is a static
 * field shared by every instance, and addList appends to it. A row's button does not navigate
 * itself; it broadcasts a local intent, "ViewMeterImage" for completed orders or "SelectOrder"
 * otherwise, carrying the order's fields as strings. The row at
 * RefuelIndexActivity.selectedOrderItem gets the selected background.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class RefuelListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    /**
     * Static, so all instances read the same list; each two-argument construction replaces it, and
     * the no-argument constructor, which sets no context or inflater, still reaches it.
     */
    public static List<FlexiFuelOrderResponse> list;

    public RefuelListAdapter(Context context, List<FlexiFuelOrderResponse> list) {
        this.context = context;
        RefuelListAdapter.list = list;
        inflter = (LayoutInflater.from(context));
    }

    public RefuelListAdapter() {
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new row and ignores the recycled view.
        view = inflter.inflate(R.layout.refuel_orderlist, null);
        context = viewGroup.getContext();
        // isBdUser decides both the currency symbol and whether the city is shown.
        boolean isBdUser = GetSavedData.IsBdUser(context);

        final TextView orderId = view.findViewById(R.id.orderId);
        orderId.setText(String.valueOf(list.get(position).orderId));

        final TextView orderDateTime = view.findViewById(R.id.orderDateTime);
        String newOrderDate = "";
        // The order time is parsed with the input pattern and re-formatted as month name,
        // two-digit day, year and 12-hour time; a ParseException leaves the date text empty.
        SimpleDateFormat dateFrmOnlyDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd yyyy, hh:mm:ss a", Locale.ENGLISH);
        try {
            String convertedDate = dateFormat.format(dateFrmOnlyDate.parse(list.get(position).orderDateTime));
            // Token 1 of the formatted text is the two-digit day, so "07" parses to 7 and becomes
            // "7th"; the month and the text after the second space are then joined back around it
            // with spaces.
            String dayMonthYear = convertedDate.split(" ")[1];
            String dayMonthYearSuffix = getDayOfMonthSuffix(Integer.parseInt(dayMonthYear));
            String stationDateTimeTemp = convertedDate;
            stationDateTimeTemp = stationDateTimeTemp.split(" ", 3)[0] + " " + dayMonthYearSuffix + " " + stationDateTimeTemp.split(" ", 3)[2];
            newOrderDate = stationDateTimeTemp;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        orderDateTime.setText(newOrderDate);

        final TextView fuelType = view.findViewById(R.id.fuelType);

        // Fuel type text is set only when both the English and Bengali names are present;
        // otherwise the layout's own text stays.
        if(list.get(position).fuelType != null && list.get(position).fuelTypeBengaliName != null){
            if(AppLanguage.GetLanguage(context).equals("BN")){
                fuelType.setText(String.valueOf(list.get(position).fuelTypeBengaliName));
            }else{
                fuelType.setText(String.valueOf(list.get(position).fuelType.toUpperCase()));
            }
        }

        final TextView amountTaka = view.findViewById(R.id.amountTaka);
        // When isBdUser is true a fixed symbol is used; otherwise the symbol comes from
        // CurrencyTask for this context.
        amountTaka.setText((isBdUser ? "৳" : CurrencyTask.GetCurrencySymbol(context)) + list.get(position).amountTaka);

        final TextView area = view.findViewById(R.id.area);
        area.setText(String.valueOf(list.get(position).area));

        final TextView city = view.findViewById(R.id.city);
        String stationCity = "";
        // Only when isBdUser is true and the city is non-null and not the text "null" does the row
        // show "area, city"; every other case blanks the area and shows the any-station string in
        // the city field.
        if(isBdUser){
            if(list.get(position).city != null){
                if(!list.get(position).city.equals("null")){
                    stationCity = ", " + list.get(position).city;
                }else{
                    area.setText("");
                    stationCity = view.getResources().getString(R.string.Any_fuel_station);
                }
            }else{
                area.setText("");
                stationCity = view.getResources().getString(R.string.Any_fuel_station);
            }
        }else{
            area.setText("");
            stationCity = view.getResources().getString(R.string.Any_fuel_station);
        }
        city.setText(stationCity);


        Button next_btn = view.findViewById(R.id.next_btn);
        next_btn.setEnabled(true);

        // Completed orders get the normal button style with the black next icon and black text;
        // the button stays enabled either way.
        if (list.get(position).isCompleted) {
            next_btn.setBackground(view.getResources().getDrawable(R.drawable.button_press_effect_normal));
            Drawable nextImg = view.getResources().getDrawable(R.drawable.next_black_small);
            next_btn.setCompoundDrawablesWithIntrinsicBounds(null, null, nextImg, null);
            Button finalNext_btn = next_btn;
            next_btn.setTextColor(finalNext_btn.getContext().getResources().getColor(R.color.black));
        }

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(position).isCompleted) {
                    // Create new Intent to request showing the meter image of a completed order
                    Intent localIntent = new Intent("ViewMeterImage");
                    // Values are joined with "" so each extra is a String, and a null field
                    // arrives as the text "null".
                    localIntent.putExtra("position", "" + position);
                    localIntent.putExtra("orderId", "" + list.get(position).orderId);
                    localIntent.putExtra("fuelStationIds", "" + list.get(position).fuelStationIds);
                    localIntent.putExtra("fuelFillingProof", "" + list.get(position).fuelFillingProof);
                    localIntent.putExtra("odometerImage", "" + list.get(position).odometerImage);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                } else {
                    // Create new Intent to inform that a specific order has been selected
                    Intent localIntent = new Intent("SelectOrder");
                    // The select intent carries the same fields except fuelFillingProof.
                    localIntent.putExtra("position", "" + position);
                    localIntent.putExtra("orderId", "" + list.get(position).orderId);
                    localIntent.putExtra("fuelStationIds", "" + list.get(position).fuelStationIds);
                    localIntent.putExtra("odometerImage", "" + list.get(position).odometerImage);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }


            }
        });

        // Only the selected row's background is changed; the others keep the layout's default
        // because each row is freshly inflated.
        final LinearLayout orderItemBody = view.findViewById(R.id.orderItemBody);
        //for selected item check
        if (RefuelIndexActivity.selectedOrderItem == position) {
            orderItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_orderlist_shape_tallador));
        }

        return view;
    }

    /**
     * Returns n with its English ordinal suffix: 11, 12 and 13 take "th", otherwise the last digit
     * decides, so 1 gives "1st", 22 gives "22nd", 23 gives "23rd" and 30 gives "30th".
     */
    String getDayOfMonthSuffix(int n) {
        if (n >= 11 && n <= 13) {
            return n + "th";
        }
        switch (n % 10) {
            case 1:
                return n + "st";
            case 2:
                return n + "nd";
            case 3:
                return n + "rd";
            default:
                return n + "th";
        }
    }

    /**
     * Appends to the shared static list and tells this adapter's observers to redraw.
     */
    public void addList(List<FlexiFuelOrderResponse> newList) {
        list.addAll(newList);
        notifyDataSetChanged();
    }

}
