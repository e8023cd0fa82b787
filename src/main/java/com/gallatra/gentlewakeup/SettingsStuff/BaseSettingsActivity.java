/*
 * Hosts a preference fragment and keeps its BaseSettingsData across the screen's life.
 * addSettingsFragment loads the data from a saved bundle or from the launching intent, and
 * onSaveInstanceState stores it. Leaving by back or home writes the data into the intent returned
 * with RESULT_OK. Permission results are forwarded to one stored PermissionResponse, and
 * startActivity calls go to the fragment. addSettingsFragment must run before back, state saving
 * or startActivity, since they dereference mPrefFragment.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import com.gallatra.gentlewakeup.Tools.ListenerDecision;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionChecker;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

@SuppressWarnings("deprecation")
public class BaseSettingsActivity extends Activity  implements PermissionRequester, StartActivityProvider, PermissionChecker {

    /**
     * Set only by addSettingsFragment; its baseSettingsData is the copy that is saved, restored
     * and returned here.
     */
    public BaseSettingsFragment mPrefFragment;
    /**
     * Replaced on each requestPermissions call; every result goes to the callback stored last.
     */
    PermissionResponse mPermissionResponse;

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home takes the back path, so the edited data is returned either way.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // Saved state is restored through addSettingsFragment, not by the framework.
        ActionBar supportActionBar = getActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    public void requestPermissions(String[] permissions, int code, PermissionResponse response) {

        mPermissionResponse = response;

        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // With no stored callback the result is dropped, after a debug report when Tools allows
        // it.
        if (mPermissionResponse == null) {
            if (Tools.notifyExceptionFixed()) {
                Exception e = new Exception("");
                Tools.sendExceptionDebugLogger(this, e, "Null in onRequestPermissionsResult", false);
            }
        } else {
            mPermissionResponse.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void checkPermission(final String permission, final ListenerDecision decision)
    {
        // This checks if I have a permission. If I have one, it calls onDecided(true). If I don't have one, it lets a dialog occur to ask for the permission.

        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Code 1 matches the switch below; results under any other code decide nothing.
            requestPermissions(new String[]{permission}, 1, new PermissionResponse() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case 1: {
                            // If request is cancelled, the result arrays are empty.
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted
                                decision.onDecided(true);
                            } else {
                                // permission denied
                                decision.onDecided(false);
                            }
                        }

                    }
                }
            });
        } else {
            decision.onDecided(true);
        }
    }

    /**
     * Data is loaded before the fragment is committed, and a saved bundle wins over the intent so
     * edits survive recreation. context and activity are set by hand because the fragment is not
     * attached yet.
     */
    public void addSettingsFragment(BaseSettingsFragment fragment, Bundle savedInstanceState) {

        mPrefFragment = fragment;

        if (savedInstanceState != null) {
            mPrefFragment.baseSettingsData.fromSavedInstance(savedInstanceState);
        } else {
            mPrefFragment.baseSettingsData.fromIntent(getIntent(), this);
        }
        mPrefFragment.context = this;
        mPrefFragment.activity = this;

        // Display the fragment as the main content.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }

    public void onBackPressed() {

        Intent intent = getIntent();
        // Fills the intent that launched this screen; a calling BaseSettingsFragment rereads it
        // with fromIntent, which rebuilds alarm data from preferences since toIntent leaves it
        // out.
        mPrefFragment.baseSettingsData.toIntent(intent);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    public void startActivity(Intent intent, StartActivityResponse response) {
        // The fragment launches it under its provider request code and passes the result on to
        // response.
        mPrefFragment.startActivity(intent, response);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves all four data objects, including the alarm data that the intent route omits.
        mPrefFragment.baseSettingsData.toSavedInstance(outState);
        super.onSaveInstanceState(outState);
    }


}
