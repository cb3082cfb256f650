/*
 * Tests CrackMyScreen, whose overlay is the static wrapperView. A touch must center the crack
 * image on the touched point, vibrate, play a tone and disable llmainCrackMe. Destroying the
 * activity must then remove the overlay window.
 */
package com.ixtevex.crack.my.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class CrackMyScreenTest extends AppTestBase
{
    private ActivityController<CrackMyScreen> controller;

    private CrackMyScreen open()
    {
        controller = Robolectric.buildActivity(CrackMyScreen.class).setup();
        // Runs whatever the activity posted to the main looper during setup before the test
        // touches the overlay.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void touchCracksWhereTouchedOnceAndClosingRemovesOverlay()
    {
        CrackMyScreen screen = open();
        assertTrue(windows().contains(CrackMyScreen.wrapperView));

        touch(CrackMyScreen.wrapperView, 150, 200);

        assertEquals(MainActivity.brokenScreens[0], shownStyle(screen.ivCrackedGlass));
        // For example, a touch at (150, 200) puts the image's top-left corner at (150 - width/2,
        // 200 - height/2).
        assertEquals(150 - screen.ivCrackedGlass.getWidth() / 2, screen.ivCrackedGlass.getX(), 0);
        assertEquals(200 - screen.ivCrackedGlass.getHeight() / 2, screen.ivCrackedGlass.getY(), 0);
        assertEquals(100, vibratedMillis());
        assertEquals(Collections.singletonList(R.raw.sound1), playing());
        assertFalse(screen.llmainCrackMe.isEnabled());

        controller.destroy();
        assertFalse(windows().contains(CrackMyScreen.wrapperView));
    }

    @Test
    public void withoutFixedStyleTheFirstStyleShowsAndSoundZeroIsSilent()
    {
        // With fixed style off, this screen still shows brokenScreens[0], not the saved index 3.
        settings("3", false, true, "0", true);
        CrackMyScreen screen = open();
        touch(CrackMyScreen.wrapperView, 10, 10);

        assertEquals(MainActivity.brokenScreens[0], shownStyle(screen.ivCrackedGlass));
        assertEquals(Collections.emptyList(), playing());
    }
}
