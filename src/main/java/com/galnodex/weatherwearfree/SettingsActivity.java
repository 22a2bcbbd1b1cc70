/*
 * Hosts the settings screen, whose content comes from the settings layout resource, and keeps
 * WeatherModel told about it: it raises WeatherModel.isInSettingsScreen when created and clears it
 * and saves settings when destroyed. While WeatherModel holds no locations it consumes the back
 * key and shows an alert instead, so the user cannot leave with an empty location list.
 */
package com.galnodex.weatherwearfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

public class SettingsActivity extends FragmentActivity implements LocationSearch.LocationSearchListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The flag is raised before setContentView, so any view built while the layout is inflated
        // can already read it.
        WeatherModel.isInSettingsScreen=true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.settings);
	}

    //block the back key while no location is defined
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            // Returning true below consumes the key, so the activity stays open until a location
            // exists; the alert's button only closes the alert.
            if(WeatherModel.locations.length==0)
            {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("No locations defined")
                        .setMessage("At least one location needs to be defined")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;
            }
            else
            result = super.onKeyDown(keyCode, event);
            break;
            default:
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        // The flag is cleared before saving so the model no longer treats the settings screen as
        // open.
        WeatherModel.isInSettingsScreen=false;
        // keeps the bias and the help switch for the next start
        WeatherModel.saveSettings();
        super.onDestroy();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

}
