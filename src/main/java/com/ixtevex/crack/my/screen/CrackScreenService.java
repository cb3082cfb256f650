/*
 * Background service that lays a cracked-glass image over every app and cracks it by touch, by
 * shake or at once, chosen by the start intent's extras. onCreate adds two overlay windows: a
 * full-screen layer that receives touches, and an image window that touches pass through. Every
 * mode ends in the same three steps: pick a crack image, vibrate or play a sound, then drop the
 * touch layer if the preference allows. Each start also posts a notification that opens
 * MainActivity. onDestroy removes both windows and the accelerometer listener.
 */
package com.ixtevex.crack.my.screen;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class CrackScreenService extends Service implements SensorEventListener
{
    ImageView mImage;
    RelativeLayout rlmainCrackMe;
    private Vibrator vibrator;
    /**
     * Static id handed to the notification helper on every start; Java's default of 0 applies
     * unless it is assigned.
     */
    public static int notifId;
    private SharedPreferences mysavedPref;
    PushNotification mynotifications = new PushNotification(CrackScreenService.this);

    private SensorManager sm;
    private Sensor s;
    /**
     * Starts at 0, so the first accelerometer event always passes the 100 ms gate in
     * onSensorChanged.
     */
    private long lastUpdate;
    float last_x, last_y, last_z;
    private LayoutParams params;


    /**
     * Both modes are fields, so when the service is restarted with a null intent the previous
     * start's mode is used again.
     */
    private int delayInSec = 0;
    private boolean bolShakeit = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            delayInSec = intent.getIntExtra("Xseconds", 0);
            bolShakeit = intent.getBooleanExtra("shakeit", false);
        }

        // Each touch on the layer runs the full crack sequence; if the preference removes the
        // layer, only the first touch gets here.
        View.OnTouchListener listener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                crackScreen();
                vibrateAndPlaySound();
                removemainContainerLayout();

                return false;
            }
        };

        // In delay mode the caller has already waited out the delay before starting the service,
        // so the crack happens at once.
        if (delayInSec > 0)
        {
            crackScreen();
            vibrateAndPlaySound();
            removemainContainerLayout();
        } else if (bolShakeit)
        {
            // The listener is registered only if the device has an accelerometer; without one,
            // shake mode does nothing but post the notification.
            sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
            {
                s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else
        {
            // a touch removed the layer earlier, so touch mode adds it again
            if (rlmainCrackMe == null)
            {
                // removemainContainerLayout nulls the field after removing the layer, so a later
                // touch-mode start rebuilds and adds it again before hooking the listener.
                rlmainCrackMe = new RelativeLayout(this);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(rlmainCrackMe, params);
            }
            rlmainCrackMe.setOnTouchListener(listener);
        }

        // Posted on every start, in all three modes.
        showPushNotificationToStopService();

        // The default Service return value decides the restart behaviour; a restart may arrive
        // with a null intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Both windows are created once per service instance (touch mode adds the layer again
        // after a touch removed it); the image stays empty until crackScreen sets it.
        mImage = new ImageView(this);
        rlmainCrackMe = new RelativeLayout(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mysavedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        LayoutParams mParams;

        // The image window's type follows the API level, as O and later require
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mParams = new LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else
        {
            mParams = new LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }

        // the crack image only shows; touches pass through it
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // RGBA_8888 gives the window an alpha channel, so the transparent parts of the crack image
        // show what lies beneath.
        mParams.format = PixelFormat.RGBA_8888;

        // The touch layer fills the screen and has no FLAG_NOT_TOUCHABLE, so it is the window that
        // receives the touch in touch mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params = new LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
        } else
        {


            params = new LayoutParams
                    (LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.TYPE_SYSTEM_ALERT,
                            LayoutParams.FLAG_NOT_FOCUSABLE |
                                    LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Both windows are added once per service instance, so a second start reuses them instead
        // of stacking more.
        wm.addView(rlmainCrackMe, params);


        wm.addView(mImage, mParams);
    }

    private void removemainContainerLayout()
    {
        // With the preference at its default true, the touch layer is dropped after a crack so
        // later touches reach the apps below; with false it stays, and every further touch cracks
        // again.
        if (mysavedPref.getBoolean("phoneWorkOrNotCheckBoxpref", true))
        {
            if (rlmainCrackMe != null)
            {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(rlmainCrackMe);
                // Nulling marks the layer as gone, so onStartCommand re-adds it and onDestroy
                // skips removing it twice.
                rlmainCrackMe = null;
            }
        }
    }

    private void vibrateAndPlaySound()
    {
        //to initiate vibration upon Screen touch by the User.
        if (mysavedPref.getBoolean("saveVibrateCheckBoxpref", true))
        {
            vibrator.vibrate(100);
        }

        // Same mapping as the activity: "0" is silent, "1" to "5" pick a raw sound, other values
        // play nothing.
        String savedsoundno = mysavedPref.getString("saveSoundsListPref", "1");
        if (!savedsoundno.contentEquals("0"))
        {
            if (savedsoundno.contentEquals("1"))
            {
                Mediacontroller mc = new Mediacontroller(CrackScreenService.this, R.raw.sound1);
                mc.startPlayingOnceComplete();
            } else if (savedsoundno.contentEquals("2"))
            {
                Mediacontroller mc = new Mediacontroller(CrackScreenService.this, R.raw.sound2);
                mc.startPlayingOnceComplete();
            } else if (savedsoundno.contentEquals("3"))
            {
                Mediacontroller mc = new Mediacontroller(CrackScreenService.this, R.raw.sound3);
                mc.startPlayingOnceComplete();
            } else if (savedsoundno.contentEquals("4"))
            {
                Mediacontroller mc = new Mediacontroller(CrackScreenService.this, R.raw.sound4);
                mc.startPlayingOnceComplete();
            } else if (savedsoundno.contentEquals("5"))
            {
                Mediacontroller mc = new Mediacontroller(CrackScreenService.this, R.raw.sound5);
                mc.startPlayingOnceComplete();
            }
        }
    }

    private void crackScreen()
    {
        if (mysavedPref.getBoolean("saveFixedIMGCheckBoxpref", true))
        {
            // The stored string index is parsed each time: "3" selects brokenScreens[3].
            String strIndx = mysavedPref.getString("saveCrackStylesListPref", "0");
            mImage.setImageResource(MainActivity.brokenScreens[Integer.parseInt(strIndx)]);
        } else
        {
            int start = 0;
            int end = MainActivity.brokenScreens.length;
            Random r = new Random();
            // nextInt(end + 1) yields 0 to length inclusive: with 4 images it gives 0 to 4, and
            // the check below turns 4 into 0, so index 0 has two of the five outcomes.
            int random = r.nextInt(end - start + 1) + start;
            if (random >= MainActivity.brokenScreens.length)
            {
                random = 0;
            }

            mImage.setImageResource(MainActivity.brokenScreens[random]);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Each window is removed only if still present, then nulled, so a removed view is never
        // removed again.
        if (mImage != null)
        {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(mImage);
            mImage = null;
        }

        if (rlmainCrackMe != null)
        {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(rlmainCrackMe);
            rlmainCrackMe = null;
        }

        //unregister the listener for accelerometer
        if (sm != null) sm.unregisterListener(this);
    }

    private void showPushNotificationToStopService()
    {
        // Tapping the notification opens MainActivity in a fresh task, flagged with
        // "ServiceRunning" so it knows this service is active.
        Intent intent = new Intent(CrackScreenService.this, MainActivity.class);
        intent.putExtra("ServiceRunning", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String appTitle = getString(R.string.app_name);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // latest extras are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(CrackScreenService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        mynotifications.setNotificationId(notifId);
        mynotifications.setNotificationTitle(appTitle);
        mynotifications.setNotificationContent("Tap here to Remove Broken Screen");
        mynotifications.setSmallNotificationIcon(R.drawable.ic_launcher);
        mynotifications.setNotificationPendingintent(pendingIntent);
        mynotifications.setAutoCancel(true);
        mynotifications.setOnGoing(true);

        mynotifications.showNotification();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            // Wall-clock time is used for the gap between readings, not the event timestamp.
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100)
            {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // The change in the summed axes is scaled by the time gap: a sum moving from 9.8
                // to 19.8 over 110 ms gives 10 / 110 × 10000 ≈ 909, which passes the threshold of
                // 800.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD)
                {
                    Log.d("sensor", "shake detected w/ speed: " + speed);
                    crackScreen();
                    vibrateAndPlaySound();
                    removemainContainerLayout();

                    //unregister the listener for accelerometer
                    if (sm != null) sm.unregisterListener(this);
                }

                // The new readings are stored even when no shake is found, so the next event
                // compares against the latest values.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * Compared with the scaled speed above; lower values make a gentler shake enough.
     */
    private static final int SHAKE_THRESHOLD = 800;
}
