/*
 * Shows a five-page onboarding sequence while a background thread fetches subscription product
 * details from Google Play Billing, so the shop screen can show prices. onCreate reads the cached
 * premium flag, starts the billing thread, builds the pages and hands them to OnBoarder with a
 * finish callback. When the last page is passed, the callback records onboarding as done and opens
 * ShopActivity or MenuActivity depending on that flag. Immersive full-screen mode is reapplied on
 * resume and whenever focus returns, since those system UI flags can be cleared while the window
 * is in the background.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.onboarding.OnBoarder;
import com.soldador.themelodymaster.pmf.onboarding.OnBoardingPage;
import com.soldador.themelodymaster.pmf.onboarding.OnFinishLastPage;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Read once in onCreate and never updated here, so the route chosen at the end of onboarding
     * reflects the stored flag at launch, not any purchase reported later.
     */
    private boolean isPremiumVersion = false;
    /**
     * Static, so it is shared across instances of this activity and reassigned on each onCreate;
     * the finish callback opens its own local handle to the same file instead.
     */
    private static SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setImmersiveStickyMode();

        // The package name plus "_preferences" is the file that the default preference manager
        // uses, so keys written through default preferences elsewhere are read here.
        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);

        // Billing setup runs off the main thread so building the pages is not delayed; results
        // arrive later through static setters on ShopActivity, and nothing waits for them, so the
        // shop can open before prices are set.
        Thread thread = new Thread() {
            public void run() {
                populateProductDetailsInShop();
            }
        };
        thread.start();
        // All five pages use the same two colors and differ only in their drawable and string
        // resources.
        List<OnBoardingPage> pages = new ArrayList<OnBoardingPage>();
        pages.add(new OnBoardingPage(R.drawable.pm_onboarding1, Color.BLACK, Color.WHITE,
                getResources().getString(R.string.onboard_title1),
                getResources().getString(R.string.onboard_description1)));
        pages.add(new OnBoardingPage(R.drawable.pm_onboarding2, Color.BLACK, Color.WHITE,
                getResources().getString(R.string.onboard_title2),
                getResources().getString(R.string.onboard_description2)));
        pages.add(new OnBoardingPage(R.drawable.pm_onboarding3, Color.BLACK, Color.WHITE,
                getResources().getString(R.string.onboard_title3),
                getResources().getString(R.string.onboard_description3)));
        pages.add(new OnBoardingPage(R.drawable.pm_onboarding4, Color.BLACK, Color.WHITE,
                getResources().getString(R.string.onboard_title4),
                getResources().getString(R.string.onboard_description4)));
        pages.add(new OnBoardingPage(R.drawable.pm_onboarding5, Color.BLACK, Color.WHITE,
                getResources().getString(R.string.onboard_title5),
                getResources().getString(R.string.onboard_description5)));
        OnBoarder.startOnBoarding(this, pages, new OnFinishLastPage(){

            @Override
            public void onNext() {
                Log.v("OnBoarding", "startOnBoarding onNext called");

                //Finish OnBoarding
                SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()
                        + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Setting this key to false marks onboarding as completed; commit writes
                // synchronously, so the value is stored before this activity finishes and the next
                // one starts.
                editor.putBoolean("Key_Is_On_Boarding", false);
                editor.commit();
                // Calling finish before startActivity still works because finish only schedules
                // the activity's destruction, leaving this context usable to launch the next
                // screen.
                finish();
                // Users without the premium flag go to the shop; premium users go straight to the
                // menu.
                if( isPremiumVersion == false) {
                    Intent myIntent = new Intent(OnBoardingActivity.this, ShopActivity.class);
                    OnBoardingActivity.this.startActivity(myIntent);
                }else{
                    Intent myIntent = new Intent(OnBoardingActivity.this, MenuActivity.class);
                    OnBoardingActivity.this.startActivity(myIntent);
                }
            }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        setImmersiveStickyMode();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            setImmersiveStickyMode();
        }
    }

    /**
     * Hides the navigation and status bars; the sticky flag lets a swipe reveal them briefly,
     * after which they hide again without these flags being cleared.
     */
    public void setImmersiveStickyMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    /**
     * Required because this activity is registered as the billing client's purchase listener;
     * purchase updates delivered here are not acted on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    public void populateProductDetailsInShop(){
        // Built with the application context so the client does not depend on this activity's
        // context, with this activity as the purchase listener.
        billingClient = BillingClient.newBuilder(this.getApplicationContext()).enablePendingPurchases().
                setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup result leads to the product query; any other result ends the
                // work here with no retry.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    Log.v("learntomaster", "BillingClient is ready");
                    // Both products are queried as subscriptions; these IDs must match the ones
                    // compared below, because each returned item is routed to ShopActivity by its
                    // ID.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("piano_melody_premium_version")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("piano_melody_annual_premium_version")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                    );
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {

                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    Log.v("learntomaster", "onProductDetailsResponse called");
                                    // Sends the billing debug message as a "Shop" analytics event,
                                    // but only once the splash screen has set its static analytics
                                    // instance.
                                    if( SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                    }
                                    // With a non-OK result or a null list nothing reaches
                                    // ShopActivity; returned items with other IDs fall through
                                    // both ID checks below.
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null){
                                        for(ProductDetails productDetails : productDetailsList) {
                                            String productId = productDetails.getProductId();
                                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();

                                            // Stays empty when the product has no offer list or
                                            // the pricing data is null, and the empty value is
                                            // still passed to ShopActivity.
                                            String price="";
                                            // Price is taken from the first pricing phase of the last offer
                                            if( subscriptionOfferDetailsList != null ) {
                                                // The last offer in the list is used; with three
                                                // offers, index 3 - 1 = 2 is chosen, and the
                                                // formatted price of its first pricing phase becomes
                                                // the shown price.
                                                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size()-1);
                                                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                                                if ( pricingPhases != null ) {
                                                    ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                                    if (pricingPhase!= null) {
                                                        price = pricingPhase.getFormattedPrice();
                                                    }

                                                }
                                            }
                                            // Each product goes to its own static slot on
                                            // ShopActivity, so the shop can show monthly and
                                            // annual prices separately.
                                            if( "piano_melody_premium_version".equals(productId)){
                                                ShopActivity.setProductDetailsMonthly(productDetails, price);
                                            }else if ( "piano_melody_annual_premium_version".equals(productId)){
                                                ShopActivity.setProductDetailsAnnual(productDetails, price);
                                            }
                                        }

                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: no reconnect is attempted, so after a disconnect no further product
                // details arrive until the activity is created again.
                Log.v("learntomaster", "onBillingServiceDisconnected called");
            }
        });
    }
}
