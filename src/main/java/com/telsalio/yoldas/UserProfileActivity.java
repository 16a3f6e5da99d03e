/*
 * Shows the stored user's profile as read-only text and opens the edit screen. The views are bound
 * once in onCreate and refilled from UserHelper both there and in onResume, so returning from
 * UpdateProfileActivity shows the values it saved. The menu comes from the base class, and item
 * selections open related screens or log out.
 */
package com.telsalio.yoldas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telsalio.yoldas.helpers.UserHelper;

public class UserProfileActivity extends BaseActionBarActivity {

    TextView _tvUserProfileUsername = null;
    TextView _tvUserProfileRank = null;
    TextView _tvUserProfilePoint = null;
    TextView _tvUserProfileNameValue = null;
    TextView _tvUserProfileSurnameValue = null;
    TextView _tvUserProfileEmailValue = null;
    TextView _tvUserProfilePhoneNumberValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        getUIValues();
        loadUserData();
    }

    //region Helper

    private void getUIValues() {

        _tvUserProfileEmailValue = (TextView) findViewById(R.id.tvUserProfileEmailValue);
        _tvUserProfileRank = (TextView) findViewById(R.id.tvUserProfileRank);
        _tvUserProfilePoint = (TextView) findViewById(R.id.tvUserProfilePoint);
        _tvUserProfileNameValue = (TextView) findViewById(R.id.tvUserProfileNameValue);
        _tvUserProfileSurnameValue = (TextView) findViewById(R.id.tvUserProfileSurnameValue);
        _tvUserProfilePhoneNumberValue = (TextView) findViewById(R.id.tvUserProfilePhoneNumberValue);
        _tvUserProfileUsername = (TextView) findViewById(R.id.tvUserProfileUsername);
    }

    private void loadUserData() {

        // Username, rank and point are each shown as a label string, a space, and the value. The
        // rank number is turned into text by GetUserRankDescription.
        _tvUserProfileUsername.setText(getString(R.string.lbl_username) + " " + UserHelper.GetUser().get_userName());
        _tvUserProfileRank.setText(getString(R.string.lbl_rank) + " " + UserHelper.GetUserRankDescription(UserHelper.GetUser().get_rank()));
        _tvUserProfilePoint.setText(getString(R.string.lbl_point) + " " + UserHelper.GetUser().get_point());
        _tvUserProfileNameValue.setText(UserHelper.GetUser().get_name());
        _tvUserProfileSurnameValue.setText(UserHelper.GetUser().get_surname());
        _tvUserProfileEmailValue.setText(UserHelper.GetUser().get_email());
        _tvUserProfilePhoneNumberValue.setText(UserHelper.GetUser().get_phoneNumber());
    }

    //endregion

    //region Update Profile

    public void onbtnUserProfileUpdateClicked(View view) {

        Intent intent = new Intent(this, UpdateProfileActivity.class);
        startActivity(intent);
    }

    //endregion

    //region Over Rides

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the first display is filled twice. Later
        // calls pick up changes saved elsewhere, such as after UpdateProfileActivity finishes.
        loadUserData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Leaves menu creation entirely to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean result = true;

        int id = item.getItemId();

        // The profile item starts UserProfileActivity again, even from this screen. The other
        // items open change password or About, or log out through the base class.
        if (id == R.id.menu_user_profile) {

            Intent intent = new Intent(this, UserProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_change_password) {

            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
        } else if (id == R.id.menu_about) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_logout) {
            logOut();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    //endregion
}
