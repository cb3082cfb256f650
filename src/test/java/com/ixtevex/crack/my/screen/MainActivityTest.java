/*
 * Tests MainActivity as the launcher starts it. Clicking its first two list rows must open the two
 * crack screens, and the preferences it sets must be the values a crack screen then reads. Opening
 * it from the service's notification must stop the service.
 */
package com.ixtevex.crack.my.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainActivityTest extends AppTestBase
{
    private MainActivity launch()
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsSettingsAndLeadsToBothCrackScreens()
    {
        MainActivity main = launch();
        ListView list = main.getListView();

        // performItemClick works by position: row 0 must start CrackMyScreen and row 1
        // CrackByTouchorShake.
        list.performItemClick(null, 0, 0);
        assertEquals(CrackMyScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(CrackByTouchorShake.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreWhatTheCrackScreenReads()
    {
        MainActivity main = launch();
        ((ListPreference) main.findPreference("saveCrackStylesListPref")).setValue("7");
        ((ListPreference) main.findPreference("saveSoundsListPref")).setValue("2");
        ((CheckBoxPreference) main.findPreference("saveVibrateCheckBoxpref")).setChecked(false);

        // Setting the preference objects writes the default SharedPreferences, so a new
        // CrackMyScreen sees style 7, sound 2 and vibrate off.
        CrackMyScreen screen = Robolectric.buildActivity(CrackMyScreen.class).setup().get();
        touch(CrackMyScreen.wrapperView, 10, 10);

        assertEquals(MainActivity.brokenScreens[7], shownStyle(screen.ivCrackedGlass));
        assertEquals(Collections.singletonList(R.raw.sound2), playing());
        assertEquals(0, vibratedMillis());
    }

    @Test
    public void notificationTapStopsServiceAndRemovesBothWindows()
    {
        ServiceController<CrackScreenService> controller = Robolectric.buildService(CrackScreenService.class).create().startCommand(0, 1);
        List<View> overlays = Arrays.asList(controller.get().mImage, controller.get().rlmainCrackMe);
        assertTrue(windows().containsAll(overlays));

        // The notification's content intent is unwrapped to the Intent it would send, and
        // MainActivity is started with it as a tap would do.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();

        // MainActivity calls stopService. The test then destroys the controller itself, as the
        // system would, and both overlay windows must be gone.
        assertEquals(CrackScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(Collections.disjoint(windows(), overlays));
    }
}
