package com.ixtevex.crack.my.screen;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Launcher: the settings that CrackMyScreen and CrackScreenService read, and the entries that open
 * those two screens. Opened from the service's notification it stops the service, which removes
 * the crack.
 */
public class MainActivity extends PreferenceActivity
{
    public static int[] brokenScreens = {R.drawable.broken_screen1, R.drawable.broken_screen2,
            R.drawable.broken_screen3, R.drawable.broken_screen4, R.drawable.broken_screen5,
            R.drawable.broken_screen6, R.drawable.broken_screen7, R.drawable.broken_screen8,
            R.drawable.broken_screen9, R.drawable.broken_screen10};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        if (getIntent().getBooleanExtra("ServiceRunning", false))
        {
            stopService(new Intent(this, CrackScreenService.class));
        }
    }
}
