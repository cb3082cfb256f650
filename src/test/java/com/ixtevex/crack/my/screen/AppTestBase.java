/*
 * Base for the Robolectric tests. Before each test it makes every created MediaPlayer report a
 * short tone and records that player. Its helpers then read back what the app did to the host:
 * tones playing, vibration time, windows added and notifications posted. Other helpers write the
 * shared settings and send touches.
 */
package com.ixtevex.crack.my.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** What the tests ask of Robolectric, the Android host: tones, windows, vibrator and settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    final Application app = RuntimeEnvironment.getApplication();
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void registerTones()
    {
        // Every data source gets a 300 ms duration and no preparation delay, so players created
        // from raw ids can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Keeps each player the app creates, so playing() can later filter them by isPlaying.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The raw ids of the tones now playing. */
    List<Integer> playing()
    {
        List<Integer> ids = new ArrayList<>();
        for (MediaPlayer player : players)
        {
            if (player.isPlaying())
            {
                ids.add(shadowOf(player).getSourceResId());
            }
        }
        return ids;
    }

    long vibratedMillis()
    {
        // Gives the duration of the latest vibrate call, or 0 when nothing vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    List<View> windows()
    {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    List<Notification> notifications()
    {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static int shownStyle(ImageView image)
    {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static void touch(View view, float x, float y)
    {
        // Sends only an ACTION_DOWN at (x, y) in the view's own coordinates, with no matching
        // ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void settings(String styleIndex, boolean fixedStyle, boolean vibrate, String sound, boolean phoneWorks)
    {
        // Writes the five keys into the default SharedPreferences. commit stores them at once,
        // before the screen or service under test is built. Style and sound are strings that hold
        // an index, such as "3".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("saveCrackStylesListPref", styleIndex)
                .putBoolean("saveFixedIMGCheckBoxpref", fixedStyle)
                .putBoolean("saveVibrateCheckBoxpref", vibrate)
                .putString("saveSoundsListPref", sound)
                .putBoolean("phoneWorkOrNotCheckBoxpref", phoneWorks)
                .commit();
    }
}
