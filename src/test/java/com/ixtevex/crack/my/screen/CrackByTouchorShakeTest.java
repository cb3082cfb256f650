/*
 * Drives the CrackByTouchorShake screen and the CrackScreenService it starts. Each test clicks one
 * of the screen's buttons and takes the service intent that Robolectric recorded. It runs the
 * service with that intent and checks the windows, notification, crack image, tone and vibration
 * that result. Settings are written before the screen opens.
 */
package com.ixtevex.crack.my.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CrackByTouchorShakeTest extends AppTestBase
{
    /**
     * setup() takes the activity through create, start and resume to visible, so its buttons and
     * banner exist on return.
     */
    private CrackByTouchorShake open()
    {
        return Robolectric.buildActivity(CrackByTouchorShake.class).setup().get();
    }

    /** Runs the service with the intent that the screen started it with. */
    private CrackScreenService startedService()
    {
        // getNextStartedService consumes the recorded intent, so each call sees the next service
        // the screen started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CrackScreenService.class.getName(), intent.getComponent().getClassName());
        return run(intent);
    }

    private static CrackScreenService run(Intent intent)
    {
        // Each call builds a fresh service instance: create, then a single startCommand with start
        // id 1.
        return Robolectric.buildService(CrackScreenService.class, intent).create().startCommand(0, 1).get();
    }

    private String notificationText()
    {
        return notifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void bannerShownOnlineHiddenOffline()
    {
        // Robolectric gives a new activity an active network by default, so this one is the online
        // case.
        CrackByTouchorShake online = open();
        View header = online.findViewById(R.id.adLayoutHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(((ViewGroup) header).getChildAt(0) instanceof AdView);

        ActivityController<CrackByTouchorShake> offline = Robolectric.buildActivity(CrackByTouchorShake.class);
        // The network is removed on the built but not yet created activity, so the screen finds no
        // connection when setup() runs onCreate.
        shadowOf((ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, offline.setup().get().findViewById(R.id.adLayoutHeader).getVisibility());
    }

    @Test
    public void crackByTouchCracksOnFirstTouchAndGoesHome()
    {
        CrackByTouchorShake screen = open();
        screen.findViewById(R.id.ivCrackByTouch).performClick();

        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // the interstitial was shown, closed and loaded again
        assertTrue(screen.mInterstitialAd.isLoaded());

        CrackScreenService service = startedService();
        View layer = service.rlmainCrackMe;
        assertTrue(windows().contains(layer));
        assertEquals("Tap here to Remove Broken Screen", notificationText());

        // One touch at (5, 5) on the full-screen layer must crack. With default settings it shows
        // the first style, vibrates 100 ms and plays sound1. The touch layer's window is then
        // swapped for the image window.
        touch(layer, 5, 5);
        assertEquals(MainActivity.brokenScreens[0], shownStyle(service.mImage));
        assertEquals(100, vibratedMillis());
        assertEquals(Collections.singletonList(R.raw.sound1), playing());
        assertFalse(windows().contains(layer));
        assertTrue(windows().contains(service.mImage));
    }

    @Test
    public void crackByShakeCracksOnlyOnAShake() throws InterruptedException
    {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open().findViewById(R.id.ivCrackByShake).performClick();
        CrackScreenService service = startedService();
        // The accelerometer must be added before the service starts.
        // serviceSettingsAndNoAccelerometer covers the case without one.
        assertTrue(shadowOf(sensors).hasListener(service));

        // the service samples the wall clock at most every 100 ms
        float[][] motions = {{0, 0, 9.8f}, {0.1f, 0, 9.8f}, {30, 30, 9.8f}};
        for (float[] motion : motions)
        {
            assertNull(service.mImage.getDrawable());
            // Sleeping 150 ms lets each event count. The first two readings stay near gravity and
            // must not crack; only the third, a jump of 30 on x and y, does.
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, motion).build());
        }
        assertEquals(MainActivity.brokenScreens[0], shownStyle(service.mImage));
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void shakeListenerEndsWithTheServiceWhenTouchModeFollows()
    {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CrackByTouchorShake screen = open();
        screen.findViewById(R.id.ivCrackByShake).performClick();
        // One service instance gets the shake-mode start, then the touch-mode start as
        // startCommand 2, then destroy. The listener from the first start must not outlive it.
        ServiceController<CrackScreenService> service = Robolectric.buildService(CrackScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        screen.findViewById(R.id.ivCrackByTouch).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2).destroy();
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    @Test
    public void crackAfterDelayStartsServiceOnlyAfterThoseSecondsWithTheFixedStyle()
    {
        // Style "3" with fixed style on selects brokenScreens[3], and sound "5" selects
        // R.raw.sound5.
        settings("3", true, true, "5", true);
        CrackByTouchorShake screen = open();
        ((EditText) screen.findViewById(R.id.etDelay)).setText("3");
        screen.findViewById(R.id.ivCrackAfterXSec).performClick();

        // With a 3 s delay, 2900 ms of main-looper time must start nothing. The next 100 ms
        // reaches 3000 and must start the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.brokenScreens[3], shownStyle(startedService().mImage));
        assertEquals(Collections.singletonList(R.raw.sound5), playing());
    }

    @Test
    public void emptyDelayOnlyAsksForSeconds()
    {
        CrackByTouchorShake screen = open();
        screen.findViewById(R.id.ivCrackAfterXSec).performClick();

        // An empty delay field only shows this toast. Idling 10 s afterwards confirms that no
        // delayed start was queued.
        assertEquals("Please enter delay greater than 0 seconds", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void serviceSettingsAndNoAccelerometer()
    {
        settings("3", false, false, "0", false);
        open().findViewById(R.id.ivCrackByShake).performClick();
        // With no accelerometer registered, shake mode does not crack, yet the service still posts
        // its notification.
        assertNull(startedService().mImage.getDrawable());
        assertEquals("Tap here to Remove Broken Screen", notificationText());

        // without a fixed style each crack takes a random one; the touch layer stays
        open().findViewById(R.id.ivCrackByTouch).performClick();
        Intent touchMode = shadowOf(app).getNextStartedService();
        Set<Integer> styles = new HashSet<>();
        // Twenty fresh services with fixed style off must give more than one distinct style, each
        // from brokenScreens. With phone-works off, the touch layer stays after each crack.
        for (int i = 0; i < 20; i++)
        {
            CrackScreenService service = run(touchMode);
            touch(service.rlmainCrackMe, 5, 5);
            assertTrue(windows().contains(service.rlmainCrackMe));
            styles.add(shownStyle(service.mImage));
        }
        assertTrue(styles.size() > 1);
        for (int style : styles)
        {
            assertTrue(Arrays.stream(MainActivity.brokenScreens).anyMatch(id -> id == style));
        }
        // Sound "0" and vibrate off leave no tone and no vibration.
        assertEquals(Collections.emptyList(), playing());
        assertEquals(0, vibratedMillis());
    }
}
