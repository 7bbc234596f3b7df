/*
 * Feeds a list of UserRole items to an Android list widget, one row per entry, showing each Name
 * and marking the row whose position equals the static UserprofileActivity.selectedRole.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;

import java.util.List;

public class UserRoleAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<UserRole> list;

    /**
     * The list must be non-null, since getCount calls size on it.
     */
    public UserRoleAdapter(Context context, List<UserRole> list) {
        this.context = context;
        this.list = list;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null for every position; getView reads roles from list directly instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call, convertView unused, so the else branch below need
        // not restore the background.
        View view = inflter.inflate(R.layout.refuel_stationlist, null);

        TextView stationName = view.findViewById(R.id.stationName);
        RelativeLayout stationItemBody = view.findViewById(R.id.stationItemBody);
        ImageView done_image = view.findViewById(R.id.done_image);

        UserRole model = list.get(position);

        stationName.setText(model.Name);

        // Selection is matched by index, so reordering the list without updating selectedRole
        // highlights a different role.
        if (UserprofileActivity.selectedRole == position){
            stationName.setTextColor(stationName.getResources().getColor(R.color.white));
            stationItemBody.setBackground(view.getResources().getDrawable(R.drawable.refuel_stationlist_shape_tallador));
            done_image.setVisibility(View.VISIBLE);
        }else {
            stationName.setTextColor(stationName.getResources().getColor(R.color.black));
            done_image.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
