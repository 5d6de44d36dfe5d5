/*
 * Opens the menu and taps each of its four buttons in turn. It checks that each tap starts the
 * expected screen, and that the screen, built from that very intent, is not finishing right after
 * setup.
 */
package com.soldador.themelodymaster.pmf;

import android.app.Activity;
import android.content.Intent;

import com.soldador.themelodymaster.pmf.ui.activities.LicksActivity;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.PlayGameActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SettingsActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Each menu button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        // The two arrays are parallel: the button at an index must open the screen class at the
        // same index.
        int[] buttons = {R.id.play_game_button, R.id.licks_button, R.id.settings_button, R.id.shop_button};
        Class<?>[] screens = {PlayGameActivity.class, LicksActivity.class, SettingsActivity.class, ShopActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn of the loop sees
            // only the intent started by its own click.
            Intent next = shadow.getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            // Building the screen from the menu's own intent and checking isFinishing catches a
            // screen that closes itself at once on that intent.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }
}
