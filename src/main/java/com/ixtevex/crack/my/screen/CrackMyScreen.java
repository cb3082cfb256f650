/*
 * Shows a full-screen overlay window that leaves a cracked-glass image at each point the user
 * touches. onCreate adds the inflated layout to the window manager as an overlay rather than
 * setting it as the activity's content. Each touch first freezes the current look, earlier cracks
 * included, as the layout's background, then moves the crack image to centre on the touch. It then
 * vibrates and plays a sound if the stored preferences ask for them. onDestroy removes the overlay
 * through the same static window manager and view.
 */
package com.ixtevex.crack.my.screen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CrackMyScreen extends Activity
{

    LinearLayout llmainCrackMe;
    ImageView ivCrackedGlass;
    private Vibrator vibrator;
    /**
     * Static, so a second instance overwrites these and onDestroy of either removes whichever
     * overlay was stored last.
     */
    public static WindowManager winMan;
    public static RelativeLayout wrapperView;
    private SharedPreferences mysavedPref;
    /**
     * Position in MainActivity.brokenScreens for the cycling mode; it persists across touches
     * within this instance.
     */
    int index = 0;
    private WindowManager.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layoutWindow = 0;
        // Android O and later reject TYPE_PHONE for overlays, so the overlay type is picked by API
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            layoutWindow = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else
        {
            layoutWindow = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //overlay window parameters
        params = new WindowManager.LayoutParams(
                layoutWindow,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                , PixelFormat.TRANSLUCENT);

        winMan = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());


        // The same overlay parameters are also applied to the activity's own window, not just to
        // the added view.
        getWindow().setAttributes(params);
        // The layout is inflated into wrapperView rather than set as content, so the views below
        // must be looked up through wrapperView.
        View.inflate(this, R.layout.crackmyscreen, wrapperView);
        winMan.addView(wrapperView, params);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mysavedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        llmainCrackMe = wrapperView.findViewById(R.id.llmainCrackMe);
        ivCrackedGlass = wrapperView.findViewById(R.id.ivCrackedGlass);

        llmainCrackMe.setOnTouchListener(new View.OnTouchListener()
        {

            private Mediacontroller mc;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                //get where user has touched
                final float x = event.getX();
                final float y = event.getY();

                // keep the current screen look (earlier cracks) as the background
                llmainCrackMe.setDrawingCacheEnabled(true);
                // A copy is made because the drawing cache is turned off again two steps later;
                // the copy keeps the snapshot alive as the new background.
                Bitmap bmScreenCracked = Bitmap.createBitmap(llmainCrackMe.getDrawingCache());

                Resources res = getResources();
                BitmapDrawable bd = new BitmapDrawable(res, bmScreenCracked);
                llmainCrackMe.setBackground(bd);

                llmainCrackMe.setDrawingCacheEnabled(false);

                // Fixed mode always uses the style stored as a string index: "2" selects
                // brokenScreens[2], and the default "0" selects the first.
                if (mysavedPref.getBoolean("saveFixedIMGCheckBoxpref", true))
                {
                    String strIndx = mysavedPref.getString("saveCrackStylesListPref", "0");
                    ivCrackedGlass.setImageResource(MainActivity.brokenScreens[Integer.parseInt(strIndx)]);

                    // Subtracting half the size centres the image: with width 400 and a touch at x
                    // 500, the image starts at 300.
                    ivCrackedGlass.setX(x - (ivCrackedGlass.getWidth() / 2));//Center images to where ever the user touched not in the top left corner.
                    ivCrackedGlass.setY(y - (ivCrackedGlass.getHeight() / 2));

                    llmainCrackMe.setEnabled(false);
                } else
                {
                    // The index is wrapped before use, so with three images the touches show 0, 1,
                    // 2, 0 and so on.
                    if (index >= MainActivity.brokenScreens.length)
                    {
                        index = 0;
                    }
                    //setting image to where he has touched
                    ivCrackedGlass.setImageResource(MainActivity.brokenScreens[index]);

                    ivCrackedGlass.setX(x - (ivCrackedGlass.getWidth() / 2));//Center images to where ever the user touched not in the top left corner.
                    ivCrackedGlass.setY(y - (ivCrackedGlass.getHeight() / 2));

                    llmainCrackMe.setEnabled(false);

                    index++;
                }

                // Vibration is on unless the preference has been stored as false, since the
                // default is true.
                if (mysavedPref.getBoolean("saveVibrateCheckBoxpref", true))
                {
                    //to initiate vibration upon Screen touch by the User.
                    vibrator.vibrate(100);
                }

                //to play user selected sound upon screen touch by the user.
                String savedsoundno = mysavedPref.getString("saveSoundsListPref", "1");
                // Sound "0" means silence, "1" to "5" map to the five raw sounds, and any other
                // value plays nothing; the default is "1".
                if (!savedsoundno.contentEquals("0"))
                {
                    if (savedsoundno.contentEquals("1"))
                    {
                        mc = new Mediacontroller(CrackMyScreen.this, R.raw.sound1);
                        mc.startPlayingOnceComplete();
                    } else if (savedsoundno.contentEquals("2"))
                    {
                        mc = new Mediacontroller(CrackMyScreen.this, R.raw.sound2);
                        mc.startPlayingOnceComplete();
                    } else if (savedsoundno.contentEquals("3"))
                    {
                        mc = new Mediacontroller(CrackMyScreen.this, R.raw.sound3);
                        mc.startPlayingOnceComplete();
                    } else if (savedsoundno.contentEquals("4"))
                    {
                        mc = new Mediacontroller(CrackMyScreen.this, R.raw.sound4);
                        mc.startPlayingOnceComplete();
                    } else if (savedsoundno.contentEquals("5"))
                    {
                        mc = new Mediacontroller(CrackMyScreen.this, R.raw.sound5);
                        mc.startPlayingOnceComplete();
                    }
                }

                // Returning false leaves the touch unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // removeView throws if the view is not attached to the window manager, so the error is
        // caught and logged so that super.onDestroy still runs.
        try
        {
            winMan.removeView(wrapperView);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }


}
