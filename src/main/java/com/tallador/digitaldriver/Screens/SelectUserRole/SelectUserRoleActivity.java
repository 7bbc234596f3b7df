/*
 * Lets the user pick one of two fixed roles from a list, then sends the chosen TypeId as the user
 * type in a profile update. The profile screen's static selectedRole holds the current choice: the
 * adapter draws it, row taps change it, and the proceed button reads it. onCreate builds the two
 * rows and sets selectedRole from the stored UserRole value, or 0 if none is stored. sendUserRole
 * reads the stored phone, token, name and email and disables proceed while the call runs. On
 * success it stores the role and opens Home; an AUTH_FAILED reply gets one token refresh and one
 * retry.
 */
package com.tallador.digitaldriver.Screens.SelectUserRole;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdateprofileReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdateprofileRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UserRole;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UserRoleAdapter;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After a car package order: the user chooses self-driver (0) or vehicle owner (1). The role is
 * sent with the profile update, stored as UserRole, and Home opens.
 */
public class SelectUserRoleActivity extends AppCompatActivity {

    /**
     * Both are used inside the network callbacks as well as in onCreate, so they are fields rather
     * than locals.
     */
    private ProgressBar progressBar;
    private Button proceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called with the application context before the argument-free instance() calls that
        // follow.
        Singleton.instance(getApplicationContext());
        AppLanguage.SetLanguage(SelectUserRoleActivity.this, getApplicationContext(), Singleton.instance().fetchValueString("language"));

        setContentView(R.layout.activity_select_user_role);

        progressBar = findViewById(R.id.role_progress);
        proceed = findViewById(R.id.role_proceed);

        // Row order matters: a row's position becomes selectedRole, and proceed maps it back
        // through this list to a TypeId, so position 0 is driver and position 1 is vehicle owner.
        List<UserRole> userRoleList = new ArrayList<UserRole>();

        UserRole u1 = new UserRole();
        u1.Name = getString(R.string.driver);
        u1.TypeId = 0;
        userRoleList.add(u1);

        UserRole u2 = new UserRole();
        u2.Name = getString(R.string.vehicle_owner);
        u2.TypeId = 1;
        userRoleList.add(u2);

        // the adapter marks the row at UserprofileActivity.selectedRole
        UserprofileActivity.selectedRole = 0;
        // The stored value is the TypeId string written after a successful update. TypeId equals
        // row position for both rows, so it serves directly as the selected index; for example,
        // "1" selects the vehicle owner row.
        String savedRole = Singleton.instance().fetchValueString("UserRole");
        if (savedRole != null) {
            UserprofileActivity.selectedRole = Integer.parseInt(savedRole);
        }

        ListView roleList = findViewById(R.id.role_list);
        UserRoleAdapter adapter = new UserRoleAdapter(getApplicationContext(), userRoleList);
        roleList.setAdapter(adapter);
        // A tap only moves the selection and redraws the rows so the adapter can move its mark;
        // nothing is sent until proceed is pressed.
        roleList.setOnItemClickListener((parent, view, position, id) -> {
            UserprofileActivity.selectedRole = position;
            adapter.notifyDataSetChanged();
        });

        // Passing false allows one token refresh if the first reply is AUTH_FAILED.
        proceed.setOnClickListener(v -> sendUserRole(userRoleList.get(UserprofileActivity.selectedRole).TypeId, false));
    }

    /**
     * Sends the role as Usertype through the profile update, as the profile screen does.
     */
    private void sendUserRole(Integer Usertype, Boolean AuthTokenRefreshed) {
        // Name and email are resent from storage alongside the user type; the empty string and the
        // three trailing nulls fill the remaining parameters of updateProfile.
        String Phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        String Name = Singleton.instance().fetchValueString("Name");
        String Email = Singleton.instance().fetchValueString("Email");

        // Disabling proceed while the call runs keeps a second tap from sending a parallel
        // request; both callbacks turn it back on when the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        proceed.setEnabled(false);

        Call<UpdateprofileReq> call = Api.getClient().updateProfile(Phone, authToken, apiKey, Name, "", Email, Usertype, null, null, null);
        call.enqueue(new Callback<UpdateprofileReq>() {
            @Override
            public void onResponse(Call<UpdateprofileReq> call, Response<UpdateprofileReq> response) {
                progressBar.setVisibility(View.GONE);
                proceed.setEnabled(true);
                if (!response.isSuccessful() || response.body().getData() == null) {
                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                    return;
                }
                UpdateprofileRes updateprofileRes = response.body().getData();
                if (updateprofileRes.Success) {
                    // Stored as the TypeId string, which onCreate parses back into the selected
                    // row the next time this screen opens.
                    Singleton.instance().storeValueString("UserRole", String.valueOf(Usertype));
                    GoToHomePage();
                } else if (updateprofileRes.Note.equals("AUTH_FAILED") && !AuthTokenRefreshed) {
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                    refreshTokenTask.executeThen(NewAuthToken -> {
                        if (NewAuthToken != null) {
                            // The new token is stored before the retry because sendUserRole reads
                            // AuthToken from storage, not from a parameter.
                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                            sendUserRole(Usertype, true);
                        } else {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        }
                    });
                } else {
                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdateprofileReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                proceed.setEnabled(true);
                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
            }
        });
    }

    private void GoToHomePage() {
        Intent intent = new Intent(SelectUserRoleActivity.this, HomeActivity.class);
        // Together with finish() below, this keeps the back button on Home from returning to role
        // selection.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromLogin", "true");
        // The extra and this stored value are both set before startActivity, so Home can read them
        // when it starts.
        Singleton.instance().storeValueString("AutoTrip", "true");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
