/*
 * Runs a subscription shop screen on the Play Billing Library: it shows prices for a monthly and
 * an annual premium subscription, starts the purchase flow, and records premium status. Each
 * onResume binds the views into static fields, labels the buttons, builds a fresh billing client
 * and connects it. Once setup succeeds, one query fills the cached product details and price text,
 * and another checks for subscriptions the user already owns. A subscribe click launches the
 * billing flow from the cached details. Results come back through onPurchasesUpdated and
 * handlePurchase, which acknowledge the purchase, save the premium flag in shared preferences and
 * hide the offer views.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.LinkManager;

import java.util.List;

public class ShopActivity extends Activity implements View.OnClickListener,
        PurchasesUpdatedListener {

    private final static String LOG_TAG = "Shop";
    /**
     * Product id for the monthly plan, matched against ProductDetails.getProductId and
     * Purchase.getProducts to tell the monthly plan apart from the annual one.
     */
    public static final String PREMIUM_MONTHLY_VERSION_ID = "piano_melody_premium_version";
    /**
     * Product id for the annual plan, matched the same way as the monthly id in the details
     * response, the owned-purchases query and handlePurchase.
     */
    public static final String PREMIUM_ANNUAL_VERSION_ID = "piano_melody_annual_premium_version";

    /**
     * View references are static and are reassigned on every onResume, so the billing callbacks
     * and handlePurchase always reach the views bound by the latest resume.
     */
    private static Button annualPremiumVersionButton;
    private static Button monthlyPremiumVersionButton;
    private static Button manageSubscriptionButton;
    private static Button termsOfUseButton;

    private static TextView annualBestValueTextView;
    private static TextView annualTextView;
    private static TextView monthlyTextView;
    private static TextView annualPremiumVersionPriceTextView;
    private static TextView monthlyEmptyTextView;
    private static TextView monthlyPremiumVersionPriceTextView;
    private static ImageView features;

    /**
     * Cached product details and formatted prices, shared across instances because they are
     * static. They stay null until the details query or one of the setters fills them, and onClick
     * refuses to launch a purchase while the matching details are null.
     */
    private static ProductDetails monthlyPremiumVersionProductDetails;
    private static String monthlyPremiumVersionPrice;
    private static ProductDetails annualPremiumVersionProductDetails;
    private static String annualPremiumVersionPrice;

    /**
     * Assigned in onCreate and written by both the owned-purchases callback and the acknowledge
     * callback to persist the premium flag.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Lets other code prefill the annual details and price so the annual button works before this
     * screen's own query answers; a later matching details response overwrites both values.
     */
    public static void setProductDetailsAnnual(ProductDetails productDetails, String price) {
        annualPremiumVersionProductDetails = productDetails;
        annualPremiumVersionPrice = price;
    }

    /**
     * Monthly counterpart of setProductDetailsAnnual; the monthly entry in the details response
     * replaces whatever is stored here.
     */
    public static void setProductDetailsMonthly(ProductDetails productDetails, String price) {
        monthlyPremiumVersionProductDetails = productDetails;
        monthlyPremiumVersionPrice = price;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar request must come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.shop_long);

        // Opens the preferences file named after the package with a "_preferences" suffix, which
        // is the same file name Android's default shared preferences use, so other screens reading
        // that file see the premium key written here.
        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up in onResume instead of onCreate, so the static fields are
        // rebound each time the screen comes back to the front.
        annualPremiumVersionButton = findViewById(R.id.annual_premium_version_button);
        annualPremiumVersionButton.setOnClickListener(this);
        monthlyPremiumVersionButton = findViewById(R.id.monthly_premium_version_button);
        monthlyPremiumVersionButton.setOnClickListener(this);
        manageSubscriptionButton = findViewById(R.id.manage_subscription_button);
        manageSubscriptionButton.setOnClickListener(this);
        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        termsOfUseButton.setOnClickListener(this);
        View backArrowView = findViewById(R.id.back_arrow_view);
        backArrowView.setOnClickListener(this);
        annualPremiumVersionPriceTextView = findViewById(R.id.annual_premium_version_price);
        annualBestValueTextView = findViewById(R.id.annual_best_value_text);
        annualTextView = findViewById(R.id.annual_text);
        monthlyPremiumVersionPriceTextView = findViewById(R.id.monthly_premium_version_price);
        monthlyEmptyTextView = findViewById(R.id.monthly_empty_text);
        monthlyTextView = findViewById(R.id.monthly_text);
        features = findViewById(R.id.features);

        // The MenuActivity flag picks one label for both buttons: "Join Now" when it is set,
        // "Subscribe" when it is not.
        if (MenuActivity.isJoinNotSubscribe) {
            annualPremiumVersionButton.setText("Join Now");
            monthlyPremiumVersionButton.setText("Join Now");
        } else {
            annualPremiumVersionButton.setText("Subscribe");
            monthlyPremiumVersionButton.setText("Subscribe");
        }

        // A new client is built on every resume. Because this activity is registered as the
        // PurchasesUpdatedListener, purchase results started from onClick arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            // The disconnect callback shows its toast through runOnUiThread because a Toast has to
            // be shown from the main thread.
            public void onBillingServiceDisconnected() {
                Log.v(LOG_TAG, "onBillingServiceDisconnected called");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShopActivity.this, "Sorry but billing service isn't available. Please try again later.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            public void onBillingSetupFinished(BillingResult billingResult) {
                // The subscribe buttons are enabled, and both queries run, only when setup returns
                // OK. Any other response code leaves the buttons in whatever enabled state the
                // layout gave them.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "BillingClient is ready");
                    annualPremiumVersionButton.setEnabled(true);
                    monthlyPremiumVersionButton.setEnabled(true);

                    // Both plans are requested together as SUBS products, so a single response
                    // carries the details for both.
                    final ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_MONTHLY_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_ANNUAL_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    Log.v(LOG_TAG, "onProductDetailsResponse called");
                                    // The debug message of the details response is logged to
                                    // analytics only when the analytics instance has been created.
                                    if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle analyticsBundle = new Bundle();
                                        analyticsBundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                                    }
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // A null list is ignored. Inside the loop, price starts as
                                        // an empty string, so a product without offer details is
                                        // still cached, just with an empty price.
                                        if (productDetailsList != null) {
                                            for (ProductDetails productDetails : productDetailsList) {
                                                String id = productDetails.getProductId();
                                                String price = "";
                                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                                                if (subscriptionOfferDetailsList != null) {
                                                    // The price comes from the last offer in the list
                                                    // and the first pricing phase of that offer. For
                                                    // example, with three offers it reads index 2, then
                                                    // phase 0.
                                                    ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = subscriptionOfferDetailsList.get(subscriptionOfferDetailsList.size() - 1);
                                                    ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                                                    if (pricingPhases != null) {
                                                        ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                                        if (pricingPhase != null) {
                                                            price = pricingPhase.getFormattedPrice();
                                                        }
                                                    }
                                                }
                                                // Only the two known ids update the cache; any other
                                                // product id in the list is skipped.
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(id)) {
                                                    monthlyPremiumVersionPrice = price;
                                                    monthlyPremiumVersionProductDetails = productDetails;
                                                } else if (PREMIUM_ANNUAL_VERSION_ID.equals(id)) {
                                                    annualPremiumVersionPrice = price;
                                                    annualPremiumVersionProductDetails = productDetails;
                                                }
                                            }
                                            Log.v(LOG_TAG, "onProductDetailsResponse monthlyPremiumVersionPrice:" + monthlyPremiumVersionPrice +
                                                    " monthlyPremiumVersionPriceTextView:" + monthlyPremiumVersionPriceTextView);
                                            Log.v(LOG_TAG, "onProductDetailsResponse " +
                                                    " annualPremiumVersionPrice:" + annualPremiumVersionPrice +
                                                    " annualPremiumVersionPriceTextView:" + annualPremiumVersionPriceTextView);
                                            // Text updates are posted to the UI thread. Each one
                                            // runs only when its view is bound and a price for
                                            // that plan exists.
                                            if (monthlyPremiumVersionPriceTextView != null &&
                                                    monthlyPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        monthlyPremiumVersionPriceTextView.setText(monthlyPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                            if (annualPremiumVersionPriceTextView != null &&
                                                    annualPremiumVersionPrice != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        annualPremiumVersionPriceTextView.setText(annualPremiumVersionPrice);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                    );

                    // This query runs independently of the details query. Neither waits for the
                    // other, so their callbacks can arrive in either order.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    for (Purchase purchase : purchases) {
                                        Log.v(LOG_TAG, "purchase:" + purchase);
                                        if (purchase != null) {
                                            List<String> products = purchase.getProducts();
                                            for (String productId : products) {
                                                // Any owned purchase that contains either plan id
                                                // sets MenuActivity.isPremiumVersion, stores
                                                // "Key_Is_Premium_Version" as true and tells the
                                                // user they are already subscribed.
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(productId) || PREMIUM_ANNUAL_VERSION_ID.equals(productId)) {
                                                    Log.v(LOG_TAG, "Customer is already an active premium subscriber");
                                                    MenuActivity.isPremiumVersion = true;
                                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                                    editor.apply();
                                                    Toast.makeText(getApplicationContext(),
                                                            "You are already currently subscribed to Premium Version",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        });

        // Applied on every resume so the system bars stay hidden once the screen returns.
        setImmersiveStickyMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden bars can reappear when focus moves to a dialog or the purchase sheet, so
        // immersive mode is applied again each time the window regains focus.
        if (hasFocus) setImmersiveStickyMode();
    }

    public void setImmersiveStickyMode() {
        // With the sticky flag, a swipe shows the bars only briefly and they hide again without
        // resetting these flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * One listener serves every clickable view, and the view id chooses the branch: back, annual
     * purchase, monthly purchase, manage subscription or terms of use.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back_arrow_view) {
            // When this screen is the root of its task there is no earlier screen to go back to,
            // so the menu is started and this activity finishes; otherwise normal back navigation
            // runs.
            if (isTaskRoot()) {
                Intent intent = new Intent(ShopActivity.this, MenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else if (v.getId() == R.id.annual_premium_version_button) {
            Log.v(LOG_TAG, "Annual Premium version button clicked");
            // The annual details are null until the details query or setProductDetailsAnnual fills
            // them. In that case the click logs analytics, shows a toast and returns without
            // starting billing.
            if (annualPremiumVersionProductDetails != null) {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("onClick", "Annual Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                }

                // The offer token comes from the first entry in the subscription offer list, and
                // the flow is built for that single product and offer.
                String offerToken = annualPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(annualPremiumVersionProductDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // launchBillingFlow only reports whether the purchase sheet could be started. The
                // purchase outcome arrives later through onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());
            } else {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("onClick", "AnnualPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } else if (v.getId() == R.id.monthly_premium_version_button) {
            Log.v(LOG_TAG, "Monthly Premium version button clicked");
            // Same guard as the annual branch. A null cache means no purchase can be launched, so
            // the user sees the unavailable toast.
            if (monthlyPremiumVersionProductDetails != null) {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("onClick", "Monthly Premium Version");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                }

                // The monthly flow is built the same way as the annual one, using the token of the
                // first offer in the monthly details.
                String offerToken = monthlyPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(monthlyPremiumVersionProductDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                Log.v(LOG_TAG, "Annual PremiumVersion responseCode:" + billingResult.getDebugMessage());
            } else {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("onClick", "MonthlyPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } else if (v.getId() == R.id.manage_subscription_button) {
            // Opens the LinkManager.MANAGE_SUBSCRIPTION address with a VIEW intent. If no
            // installed app can handle it, ActivityNotFoundException is caught and a short toast
            // is shown.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(LinkManager.MANAGE_SUBSCRIPTION));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need the appropriate application installed to see this.",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.terms_of_use_button) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The terms page opens through a VIEW intent, and the toast covers devices that have
            // no app able to view it.
            intent.setData(Uri.parse("https://pianoapp.example/privacypolicy.html"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by the billing client when purchases are updated.
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The call is logged to analytics first, before the response code splits handling into
        // success, user cancellation and everything else.
        Log.v(LOG_TAG, "onPurchasesUpdated called");
        if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("onPurchasesUpdated", "CALLED");
            SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
        }

        // Only OK with a non-null list reaches handlePurchase. OK with a null list falls through
        // to the final branch, so it is logged as an error and the user sees the failure toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.v(LOG_TAG, "Billing User Cancelled");
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("onPurchasesUpdated", "USER_CANCELLED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
            }
        } else {
            // Every remaining code goes into the analytics event value, for example
            // "BILLING_ERROR" followed by the numeric code.
            Log.v(LOG_TAG, "Billing Other error billingResponseCode:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("onPurchasesUpdated", "BILLING_ERROR" + billingResult.getResponseCode());
                SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
            }
            Toast.makeText(this, "Sorry but Billing service is not working at the moment. Please try again later",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only purchases in the PURCHASED state are processed. Any other state, such as pending, just
     * logs an "ERROR" analytics event and changes nothing.
     */
    void handlePurchase(Purchase purchase) {
        Log.v(LOG_TAG, "handlePurchase called");
        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {   // user purchased it
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("handlePurchase", "PURCHASED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
            }

            String purchaseOrderId = purchase.getOrderId();
            List<String> products = purchase.getProducts();
            // Each product in the purchase is checked on its own; product ids other than the two
            // plans are ignored.
            for (String product : products) {
                Log.v(LOG_TAG, "purchaseOrderId is:" + purchaseOrderId + " product:" + product);
                if (PREMIUM_MONTHLY_VERSION_ID.equals(product) || PREMIUM_ANNUAL_VERSION_ID.equals(product)) {
                    Log.v(LOG_TAG, "Customer bought Premium Version - but needs to acknowledge purchase");
                    // An already acknowledged purchase is skipped, so this path sets no flag and
                    // hides no views for it. Unacknowledged purchases are acknowledged with their
                    // purchase token.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int billingResponseCode = billingResult.getResponseCode();
                                Log.d(LOG_TAG, "acknowledgePurchase: " + billingResponseCode +
                                        " " + billingResult.getDebugMessage());
                                // Premium is granted only after the acknowledgement returns OK:
                                // the static flag and the stored preference are set, all eight
                                // offer views are hidden and a congratulation toast appears. A
                                // failed acknowledgement only logs its code to analytics.
                                if (billingResponseCode ==  BillingClient.BillingResponseCode.OK) {
                                    if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle analyticsBundle = new Bundle();
                                        analyticsBundle.putString("acknowledgePurchase", "OK");
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                                    }
                                    MenuActivity.isPremiumVersion = true;
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                    editor.apply();
                                    annualPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    annualPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    annualBestValueTextView.setVisibility(View.INVISIBLE);
                                    annualTextView.setVisibility(View.INVISIBLE);
                                    monthlyPremiumVersionButton.setVisibility(View.INVISIBLE);
                                    monthlyPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                    monthlyEmptyTextView.setVisibility(View.INVISIBLE);
                                    monthlyTextView.setVisibility(View.INVISIBLE);
                                    Toast.makeText(ShopActivity.this, "Congratulations. You Have the Premium Version",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                        Bundle analyticsBundle = new Bundle();
                                        analyticsBundle.putString("acknowledgePurchase", "ERROR:" + billingResponseCode);
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("handlePurchase", "ERROR");
                SplashScreenActivity.mFirebaseAnalytics.logEvent(LOG_TAG, analyticsBundle);
            }
        }
    }

    /**
     * Replaced with a new client on every onResume. The setup callback, the purchase launches in
     * onClick and the acknowledgement in handlePurchase all go through the instance stored here.
     */
    private BillingClient billingClient;
}
