/*
 * Drives the premium subscription screen under Robolectric. It checks the button wording, the
 * toast shown for each billing outcome, how a purchase update makes the app premium, and the two
 * links and the back arrow. Each test opens a ShopActivity with open() and reads its views with
 * text(). Billing outcomes are fed in by calling onPurchasesUpdated directly with BillingResult
 * and Purchase objects built by result() and purchase(). State passes through static MenuActivity
 * flags and stored preferences, so setUp starts each test from TestSupport.freshProcess and
 * tearDown clears isJoinNotSubscribe.
 */
package com.soldador.themelodymaster.pmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Exact billing-failure toast text, shared by the subscribe-click test and the error-response
     * case so both check the same wording.
     */
    private static final String BILLING_ERROR =
            "Sorry but Billing service is not working at the moment. Please try again later";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        // isJoinNotSubscribe is static, so the value set by joinNowWordingWhenFlagged would
        // otherwise carry into later tests that expect the Subscribe wording.
        MenuActivity.isJoinNotSubscribe = false;
    }

    /**
     * setup() takes the activity through create, start and resume, so its layout is inflated and
     * listeners are attached before a test touches it.
     */
    private static ShopActivity open() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Builds a Purchase from its JSON form for the annual premium product. Only purchaseState and
     * acknowledged vary between tests; the token, order id and signature are fixed strings that no
     * test checks.
     */
    private static Purchase purchase(int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + ShopActivity.PREMIUM_ANNUAL_VERSION_ID
                + "\",\"purchaseToken\":\"token\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    @Test
    public void subscribeOnEitherPlanReachesBillingAndEndsInErrorToast() {
        ShopActivity shop = open();
        assertEquals("Subscribe", text(shop, R.id.annual_premium_version_button));
        assertEquals("Subscribe", text(shop, R.id.monthly_premium_version_button));
        // Both price labels are expected empty, since nothing in this test supplies product
        // details.
        assertEquals("", text(shop, R.id.annual_premium_version_price));
        assertEquals("", text(shop, R.id.monthly_premium_version_price));

        for (int button : new int[]{R.id.annual_premium_version_button, R.id.monthly_premium_version_button}) {
            ShadowToast.reset();
            shop.findViewById(button).performClick();
            // Idling the main looper lets callbacks posted by the click run before the toast is
            // read. The toast record is reset on each pass so the second button's toast is checked
            // on its own.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(BILLING_ERROR, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(shop.isFinishing());
        assertFalse(MenuActivity.isPremiumVersion);
    }

    @Test
    public void joinNowWordingWhenFlagged() {
        MenuActivity.isJoinNotSubscribe = true;
        ShopActivity shop = open();
        assertEquals("Join Now", text(shop, R.id.annual_premium_version_button));
        assertEquals("Join Now", text(shop, R.id.monthly_premium_version_button));
    }

    @Test
    public void subscribeBeforeStoreAnswersShowsUnavailableToast() {
        ShopActivity shop = open();
        // Setting both product details to null recreates the state before the store has answered.
        // The click handler reports that state with a different toast than BILLING_ERROR.
        ShopActivity.setProductDetailsAnnual(null, null);
        ShopActivity.setProductDetailsMonthly(null, null);
        for (int button : new int[]{R.id.annual_premium_version_button, R.id.monthly_premium_version_button}) {
            ShadowToast.reset();
            shop.findViewById(button).performClick();
            assertEquals("Sorry but billing service isn't available. Please try again later.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void acknowledgedPurchaseMakesAppPremiumAndHidesPlans() throws Exception {
        ShopActivity shop = open();
        // Calls the purchases listener directly, as the billing library would after checkout, with
        // response OK and one purchase in state 0 and not yet acknowledged.
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(0, false)));

        assertTrue(MenuActivity.isPremiumVersion);
        assertTrue(TestSupport.prefs().getBoolean("Key_Is_Premium_Version", false));
        // All four plan views must be INVISIBLE, not GONE, after the upgrade.
        for (int id : new int[]{R.id.annual_premium_version_button, R.id.annual_premium_version_price,
                R.id.monthly_premium_version_button, R.id.monthly_premium_version_price}) {
            assertEquals(View.INVISIBLE, shop.findViewById(id).getVisibility());
        }
        assertEquals("Congratulations. You Have the Premium Version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledFailedOrPendingPurchaseLeavesAppFree() throws Exception {
        ShopActivity shop = open();
        List<Purchase> bought = Collections.singletonList(purchase(0, false));

        // Three outcomes in turn. A user cancel shows no toast, a generic error shows
        // BILLING_ERROR, and an OK response whose purchase has state 4 (the pending case in the
        // test name) changes nothing.
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), bought);
        assertNull(ShadowToast.getTextOfLatestToast());
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), bought);
        assertEquals(BILLING_ERROR, ShadowToast.getTextOfLatestToast());
        shop.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(4, false)));

        assertFalse(MenuActivity.isPremiumVersion);
        // contains() rather than getBoolean() shows the premium key was never written, not just
        // written as false.
        assertFalse(TestSupport.prefs().contains("Key_Is_Premium_Version"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.annual_premium_version_button).getVisibility());
    }

    /** Has the billing client find an existing subscription, as the store would for a subscriber. */
    @Implements(BillingClient.class)
    public static class ShadowSubscribedBillingClient {
        /**
         * Answers the purchase query at once, on the caller's thread, with OK and one acknowledged
         * purchase in state 0, so the screen's restore path runs without a store.
         */
        @Implementation
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
                throws Exception {
            listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK),
                    Collections.singletonList(purchase(0, true)));
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply the shadow to BillingClient, which belongs to
     * the billing library rather than the Android framework.
     */
    @Test
    @Config(instrumentedPackages = "com.android.billingclient", shadows = ShadowSubscribedBillingClient.class)
    public void existingSubscriptionIsRestored() {
        // No click is made: just opening the screen must bring back premium status from the
        // purchase query.
        open();
        assertTrue(MenuActivity.isPremiumVersion);
        assertTrue(TestSupport.prefs().getBoolean("Key_Is_Premium_Version", false));
        assertEquals("You are already currently subscribed to Premium Version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageSubscriptionAndTermsOpenViewIntents() {
        ShopActivity shop = open();
        shop.findViewById(R.id.manage_subscription_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call reads the terms
        // link, not the subscription one.
        Intent manage = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());

        shop.findViewById(R.id.terms_of_use_button).performClick();
        Intent terms = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().startsWith("https://"));
    }

    @Test
    public void linksWithoutHandlerShowToasts() {
        ShopActivity shop = open();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that no activity resolves. This sends both links to their own fallback toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shop.findViewById(R.id.manage_subscription_button).performClick();
        assertEquals("You need the appropriate application installed to see this.", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.terms_of_use_button).performClick();
        assertEquals("You need a browser application installed to view this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backArrowReturnsOrOpensMenuWhenRoot() {
        ShopActivity shop = open();
        // Not task root: the back arrow only finishes, leaving the screen beneath to return to,
        // and starts nothing.
        shadowOf(shop).setIsTaskRoot(false);
        shop.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(shop.isFinishing());
        assertNull(shadowOf(shop).getNextStartedActivity());

        ShopActivity root = open();
        // As task root there is nothing beneath, so the arrow also starts MenuActivity while
        // finishing.
        shadowOf(root).setIsTaskRoot(true);
        root.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(root.isFinishing());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
