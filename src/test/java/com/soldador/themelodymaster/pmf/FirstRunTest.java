/*
 * Walks the first-run screens under Robolectric, pressing their buttons and checking what each
 * press writes to the shared preferences and which screen is started next. Each test begins with
 * TestSupport.freshProcess() and reads the preferences through TestSupport.prefs(). Screen changes
 * are read back with assertNextScreen, which runs pending main-looper work first. Onboarding pages
 * have no layout ids, so the helpers find the title and the Next button by exact view class.
 */
package com.soldador.themelodymaster.pmf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.ui.activities.ChoiceActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ChoiceNotificationActivity;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.OnBoardingActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run genre choice, the notification prompt and onboarding. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = TestSupport.prefs();
    }

    // ---- Genre choice ----

    @Test
    public void rockFromTheLauncherStoresItsListAndFavouritesThenAsksForNotifications() {
        // The splash's started intent is replayed to build the ChoiceActivity, so the choice
        // screen receives whatever the launcher path passes it.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toChoice = shadowOf(splash).getNextStartedActivity();
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, toChoice).setup().get();

        choice.findViewById(R.id.rock_genre_button).performClick();

        // 2 is the Rock index in TuneManager's group table.
        assertEquals(2, prefs.getInt("Key_Group_Idx", -1));
        assertTrue(prefs.getBoolean("Key_Has_Made_Favorite_Choice", false));
        TuneManager tunes = TuneManager.getInstance(app);
        List<String> rock = Arrays.asList(tunes.populateTuneNames(2));
        // Every tune in the all-tunes list is checked. With the lists TuneManager builds, the
        // three Rock tunes must read 1 and the other thirteen 0, so the choice favourites exactly
        // one genre.
        for (String title : tunes.populateTuneNames(0)) {
            assertEquals("favorite_" + title, rock.contains(title) ? 1 : 0, prefs.getInt("favorite_" + title, 0));
        }
        // The choice screen finishes itself rather than staying under the prompt.
        assertTrue(choice.isFinishing());
        assertNextScreen(choice, ChoiceNotificationActivity.class);
    }

    @Test
    public void laterRecordsNoChoice() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();

        choice.findViewById(R.id.later_button).performClick();

        // The default of true makes this pass only if Later stored false explicitly, not if it
        // left the key unset.
        assertFalse(prefs.getBoolean("Key_Has_Made_Favorite_Choice", true));
        assertFalse(prefs.contains("Key_Group_Idx"));
        for (String key : prefs.getAll().keySet()) {
            assertFalse(key, key.startsWith("favorite_"));
        }
        assertNextScreen(choice, ChoiceNotificationActivity.class);
    }

    @Test
    public void choiceSkipsTheStepsAlreadyDone() {
        // With the notification step marked done, a genre choice skips the prompt and goes to
        // onboarding; once onboarding is also marked done, Later goes straight to the menu.
        prefs.edit().putBoolean("Key_Has_Pressed_Allow_Notification", true).commit();
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.easy_genre_button).performClick();
        assertNextScreen(choice, OnBoardingActivity.class);

        prefs.edit().putBoolean("Key_Is_On_Boarding", false).commit();
        choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.later_button).performClick();
        assertNextScreen(choice, MenuActivity.class);
    }

    // ---- Notification prompt ----

    @Test
    public void allowAsksForThePermissionAndAGrantLeadsToOnboarding() {
        ChoiceNotificationActivity prompt = Robolectric.buildActivity(ChoiceNotificationActivity.class).setup().get();
        Button allow = prompt.findViewById(R.id.allow_button);

        allow.performClick();
        // The Allow press must request exactly the notification permission with request code 2,
        // which the result call below answers.
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));

        // The shadow application is granted the permission as well, so any permission check the
        // app makes agrees with the granted result passed next.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        prompt.onRequestPermissionsResult(2, new String[]{POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("Key_Has_Pressed_Allow_Notification", false));
        assertEquals(app.getString(R.string.next), allow.getText().toString());
        // assertNotEquals accepts both INVISIBLE and GONE for the hidden Later button.
        assertNotEquals(View.VISIBLE, prompt.findViewById(R.id.later_button).getVisibility());

        // After the grant the same button, now reading Next, leaves for onboarding instead of
        // asking again.
        allow.performClick();
        assertTrue(prompt.isFinishing());
        assertNextScreen(prompt, OnBoardingActivity.class);
    }

    @Test
    public void aDenialGivesALastChanceThroughTheSystemSettings() {
        ChoiceNotificationActivity prompt = Robolectric.buildActivity(ChoiceNotificationActivity.class).setup().get();
        Button allow = prompt.findViewById(R.id.allow_button);
        allow.performClick();

        // A denial leaves the step unmarked and switches the button to the last-chance label.
        prompt.onRequestPermissionsResult(2, new String[]{POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.allow_last_chance), allow.getText().toString());
        assertFalse(prefs.getBoolean("Key_Has_Pressed_Allow_Notification", false));

        // The denial outlives the screen: a new one offers the last chance too.
        ChoiceNotificationActivity again = Robolectric.buildActivity(ChoiceNotificationActivity.class).setup().get();
        assertEquals(app.getString(R.string.allow_last_chance),
                ((Button) again.findViewById(R.id.allow_button)).getText().toString());

        // After a denial the second press opens this app's notification settings page instead of
        // requesting again. It counts as done: the preference is set and the button becomes Next.
        allow.performClick();
        Intent settings = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(prefs.getBoolean("Key_Has_Pressed_Allow_Notification", false));
        assertEquals(app.getString(R.string.next), allow.getText().toString());

        // The third press moves on.
        allow.performClick();
        assertNextScreen(prompt, OnBoardingActivity.class);
    }

    @Test
    public void laterGoesOnWithoutAsking() {
        ChoiceNotificationActivity prompt = Robolectric.buildActivity(ChoiceNotificationActivity.class).setup().get();
        prompt.findViewById(R.id.later_button).performClick();
        // A null last request shows that Later asked for nothing.
        assertNull(shadowOf(prompt).getLastRequestedPermission());
        assertFalse(prefs.getBoolean("Key_Has_Pressed_Allow_Notification", false));
        assertNextScreen(prompt, OnBoardingActivity.class);

        // With onboarding already done, Later goes to the menu instead.
        prefs.edit().putBoolean("Key_Is_On_Boarding", false).commit();
        prompt = Robolectric.buildActivity(ChoiceNotificationActivity.class).setup().get();
        prompt.findViewById(R.id.later_button).performClick();
        assertNextScreen(prompt, MenuActivity.class);
    }

    // ---- Onboarding ----

    @Test
    public void fivePagesThenTheShopForAFreeUserWithPricesFetched() throws InterruptedException {
        // Both cached product details are cleared first, so finding them set afterwards shows they
        // were fetched during this test.
        TestSupport.setStatic(ShopActivity.class, "monthlyPremiumVersionProductDetails", null);
        TestSupport.setStatic(ShopActivity.class, "annualPremiumVersionProductDetails", null);
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        int[] titles = {R.string.onboard_title1, R.string.onboard_title2, R.string.onboard_title3,
                R.string.onboard_title4, R.string.onboard_title5};
        // Each of the five pages shows its title and starts nothing; only the fifth Next leaves,
        // and it marks onboarding done.
        for (int title : titles) {
            assertEquals(app.getString(title), pageTitle(onBoarding));
            assertNull(shadowOf(onBoarding).getNextStartedActivity());
            nextButton(onBoarding).performClick();
        }
        assertFalse(prefs.getBoolean("Key_Is_On_Boarding", true));
        assertTrue(onBoarding.isFinishing());
        assertNextScreen(onBoarding, ShopActivity.class);

        // The test does not drive whatever fills the product details, so it waits by wall clock,
        // checking every 20 ms for up to 5000 ms, and then asserts.
        long deadline = System.currentTimeMillis() + 5000;
        while ((TestSupport.getStatic(ShopActivity.class, "monthlyPremiumVersionProductDetails") == null
                || TestSupport.getStatic(ShopActivity.class, "annualPremiumVersionProductDetails") == null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(TestSupport.getStatic(ShopActivity.class, "monthlyPremiumVersionProductDetails"));
        assertNotNull(TestSupport.getStatic(ShopActivity.class, "annualPremiumVersionProductDetails"));

        // The next start skips the first-run flow.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNextScreen(splash, MenuActivity.class);
    }

    @Test
    public void premiumUserEndsOnboardingInTheMenu() {
        // The premium flag makes the fifth Next open the menu rather than the shop.
        prefs.edit().putBoolean("Key_Is_Premium_Version", true).commit();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        for (int page = 0; page < 5; page++) {
            nextButton(onBoarding).performClick();
        }
        assertFalse(prefs.getBoolean("Key_Is_On_Boarding", true));
        assertNextScreen(onBoarding, MenuActivity.class);
    }

    // ---- helpers ----

    private static void assertNextScreen(Activity from, Class<? extends Activity> screen) {
        // Runs posted work, so a startActivity queued on the looper is recorded.
        // getNextStartedActivity also removes the intent it returns, so each call sees the next
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** OnBoarder builds its page in code: the first plain TextView is the title, the Button is Next. */
    private static String pageTitle(Activity activity) {
        return find(activity.findViewById(android.R.id.content), TextView.class).getText().toString();
    }

    private static Button nextButton(Activity activity) {
        return find(activity.findViewById(android.R.id.content), Button.class);
    }

    /**
     * Searches depth-first, in child order, for the first view whose class is exactly type, so
     * subclasses such as EditText or Button do not count as TextView. It returns null if there is
     * none, which makes pageTitle or nextButton throw.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getClass() == type) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
