/*
 * Renders each evidence item of a trip as a card with a type-based label and icon, and opens that
 * evidence when the card is tapped. The constructor also sets the stored language on the
 * application resources, so the strings it reads match the chosen language. Rows are rebuilt on
 * every getView call from the list passed at construction. addList appends later pages to that
 * same list and refreshes the view.
 */
package com.tallador.digitaldriver.Screens.MyDriver.EvidenceList;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTripItem;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.evidenceItem;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.DriverEvidenceTasks;
import com.tallador.digitaldriver.Task.TripTasks;

import java.util.List;
import java.util.Locale;

public class  EvidenceListAdapter  extends BaseAdapter {

    /**
     * Reassigned in each getView from the parent view's context. The click handler casts it to
     * Activity, so the parent must have been created with an Activity context.
     */
    Context context;
    List<evidenceItem> list;
    LayoutInflater inflter;

    AlertDialog evidenceAlertDialog;

    public static driverTripItem driverTripItem;

    public EvidenceListAdapter(Context applicationContext, List<evidenceItem> list)
    {
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(applicationContext));

        //Set up Language
        String languageToLoad = Singleton.instance().fetchValueString("language");

        Locale locale = null;

        // The stored short code for Bengali or English picks that locale, and a missing value or
        // "null" falls back to English. Any other stored value leaves locale null when it is set
        // on the configuration.
        if(languageToLoad!=null && !languageToLoad.equals("null"))
        {
            if(languageToLoad.equals(applicationContext.getString(R.string.Change_language_bengali_short)))
            {
                locale = new Locale(applicationContext.getString(R.string.Change_language_bengali_short).toLowerCase()); // for bengali
            }
            else if(languageToLoad.equals(applicationContext.getString(R.string.Change_language_english_short)))
            {
                locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase()); // for english
            }
        }
        else
        {
            locale = new Locale(applicationContext.getString(R.string.Change_language_english_short).toLowerCase()); // for english
        }

        // This updates the configuration of the application's Resources, so later string lookups
        // through them use the chosen locale.
        Resources resources = applicationContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, dm);
    }

    @Override
    public int getCount() {
        return list.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View card_view, ViewGroup viewGroup)
    {
        // A new card is inflated on every call and the recycled card_view is ignored, so no row
        // state carries over between positions.
        View view = inflter.inflate(R.layout.driver_evidence_card,null);

        context = viewGroup.getContext();
        ImageView evidence_icon = view.findViewById(R.id.evidence_icon);
        TextView evidence_datetime = view.findViewById(R.id.evidence_datetime);
        TextView evidence_name = view.findViewById(R.id.evidence_name);
        LinearLayout driver_list_card_body = view.findViewById(R.id.driver_evidence_list_card_body);

        evidence_datetime.setText(TripTasks.FormatTripDateTime(list.get(position).EvidenceTime));

        // Types 3 and 4 share one label and icon. Any other type keeps the layout's default text
        // and icon. Icon URLs come from string resources, and the empty Picasso callbacks leave
        // the image unchanged if a load fails.
        if(list.get(position).EvidenceType == 1)
        {
            evidence_name.setText(context.getString(R.string.Extreme_shake));
            String driverImageFullPath = context.getString(R.string.Accident_icon_evidence);
            Picasso.get().load(driverImageFullPath).into(evidence_icon, new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Exception e) {}

            });
        }
        else if(list.get(position).EvidenceType == 2)
        {
            evidence_name.setText(context.getString(R.string.Threat));
            String driverImageFullPath = context.getString(R.string.Threat_icon_evidence);
            Picasso.get().load(driverImageFullPath).into(evidence_icon, new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Exception e) {}

            });
        }
        else if(list.get(position).EvidenceType == 3 || list.get(position).EvidenceType == 4)
        {
            evidence_name.setText(context.getString(R.string.video_clip));
            String driverImageFullPath = context.getString(R.string.General_icon_evidence);
            Picasso.get().load(driverImageFullPath).into(evidence_icon, new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Exception e)
                {

                }

            });
        }



        driver_list_card_body.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Show Evidence

                DriverEvidenceTasks.showEvidence((Activity) context,context,evidenceAlertDialog,list.get(position).FolderUrl,list.get(position).EvidenceType,list.get(position).VideoCount);
            }
        });
        return view;
    }

    /**
     * Appends to the list given at construction, so that list must accept additions.
     * notifyDataSetChanged then redraws the rows, including the new ones.
     */
    public void addList(List<evidenceItem> evidenceList)
    {
        this.list.addAll(evidenceList);
        notifyDataSetChanged();
    }
}
