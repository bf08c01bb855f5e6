/*
 * Runs an upgrade screen that sells one one-time in-app item, com.navbaranims.pro, through the
 * Play Billing client. Each onResume calls initializeBilling, which connects the BillingClient. If
 * the item is already owned, it hides the button and closes the screen. Otherwise it loads the
 * item's SkuDetails so the upgrade button can launch a purchase. Purchase results arrive in
 * onPurchasesUpdated, which acknowledges a new purchase, records it in shared preferences and
 * reruns initializeBilling, so the owned item is found and the activity finishes. Back and
 * toolbar-up both return RESULT_CANCELED.
 */
package com.welledor.navbaranimations;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BuyProActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built lazily on the first initializeBilling and reused by every later connection, query and
     * purchase call.
     */
    BillingClient billingClient;
    List<String> skuList;
    /**
     * Filled only by the updatePrices callback and read by purchaseOneTime when the upgrade button
     * is clicked.
     */
    SkuDetails skuDetails;
    /**
     * Set together with purchaseToken by userHasLifetimeAccess from the first owned, purchased
     * item.
     */
    String developerPayload;

    Button upgradeButton;
    TextView upgradeTextView;

    String purchaseToken;

    Boolean proUnlocked = false;
    String TAG = "NavBarAnimations";

    /**
     * Re-entry guard for initializeBilling; true only while a startConnection call is waiting for
     * its callback.
     */
    boolean initializing = false;

    /**
     * Connects billing, then branches on ownership: owned finishes the activity, and not owned
     * starts the price query. It can run from onResume and from onPurchasesUpdated, so the guard
     * below drops overlapping calls.
     */
    private void initializeBilling() {
        if (initializing) {
            logText("Already initializing");
            return;
        } else {
            logText("Start initializing");
        }

        // The SKU list is rebuilt on every call, so repeated resumes never add duplicate entries.
        skuList = new ArrayList<>();
        skuList.add("com.navbaranims.pro");

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(BuyProActivity.this)
                    .enablePendingPurchases().setListener(this)
                    .build();
        }

        // Set before startConnection so that a second call arriving before either callback returns
        // early instead of opening another connection.
        initializing = true;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                logText( "BillingSetup Not Successful");
                // Cleared on disconnect as well as on setup, so the next onResume can try again.
                initializing = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                initializing = false;

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    logText("BillingSetupFinished");

                    // Ownership is checked synchronously inside the setup callback, because
                    // queryPurchases needs a connected client.
                    if (userHasLifetimeAccess()) {
                        Log.e(TAG, "Thanks for purchasing pro and supporting me :) - sam and team");
                        upgradeButton.setVisibility(View.GONE);
                        upgradeTextView.setText(R.string.pro_user);
                        // An owned item closes the screen without setting a result, so the caller
                        // sees the default result.
                        finish();
                    } else {
                        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                        updatePrices(skuDetailsParamsBuilder);
                    }

                }
            }
        });

    }



    private void purchaseOneTime() {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(BuyProActivity.this, flowParams);
    }

    /**
     * Stores id under "type" in the private "prefs" file, written asynchronously by apply(), then
     * hands off to JsonData.sendTokenToServer(false). The only caller passes 1, after a verified
     * purchase.
     */
    private void sendTokenToServer(int id) {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("type",id);
        editor.apply();


        JsonData jsonData = new JsonData(this);
        jsonData.sendTokenToServer(false);
    }

    /**
     * Asynchronous. On an OK response it takes the first returned entry and keeps it only if its
     * SKU matches the pro item, ignoring case.
     */
    private void updatePrices(final SkuDetailsParams.Builder skuDetailsParamsBuilder) {
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                int response = billingResult.getResponseCode();

                if (response == BillingClient.BillingResponseCode.OK) {
                    if (list != null) {

                        SkuDetails details = list.get(0);

                        if (list.get(0).getSku().equalsIgnoreCase("com.navbaranims.pro")) {
                            skuDetails = details;
                        }

                    }
                }
            }
        });
    }

    /**
     * Scans the INAPP purchases returned synchronously by queryPurchases. It returns true on the
     * first pro item whose state is PURCHASED, so a PENDING purchase does not count as owned.
     */
    private boolean userHasLifetimeAccess() {
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> list = queryPurchases.getPurchasesList();
        if (list != null) {
            for (Purchase purchase : list) {
                if (purchase.getSku().equalsIgnoreCase("com.navbaranims.pro")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchaseToken = purchase.getPurchaseToken();
                    developerPayload = purchase.getDeveloperPayload();
                    logText("userHasLifetimeAccess true");
                    return true;
                }
            }
        }

        logText("userHasLifetimeAccess false");
        return false;
    }

    /**
     * Acknowledges only purchases not yet acknowledged; the response is only passed to logText and
     * never retried.
     */
    void acknowledgePurchase(final Purchase purchaseData) {
        if (!purchaseData.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseData.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    logText("onAcknowledgePurchaseResponse : " + billingResult.getDebugMessage());
                }
            });
        }
    }

    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(final BillingResult result, final String purchaseToken) {
            logText("Purchase consumed");
            finish();
        }
    };

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    final void logText(String text) {
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with an empty Intent, the same as the toolbar home button.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_pro);

        // Lays content out behind the status bar, which is then tinted translucent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#20000000"));
        }

        Toolbar mToolbar = findViewById(R.id.MyToolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_toolbar_back);
            getSupportActionBar().setTitle("");
        }

        upgradeButton = findViewById(R.id.upgradeBtn);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseOneTime();
            }
        });

        upgradeTextView = findViewById(R.id.upgradeText);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // OK with a null list is treated as a failure and shows the unsuccessful toast.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            logText("Purchase successful!");
            for (Purchase purchase : list) {
                if (purchase.getSku().equalsIgnoreCase("com.navbaranims.pro")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // For each purchased pro item: acknowledge it, record type 1, then reconnect.
                    // The new setup callback finds the item through userHasLifetimeAccess and
                    // finishes the screen.
                    acknowledgePurchase(purchase);
                    sendTokenToServer(1);
                    initializeBilling();
                }
            }
        } else {

            String message;
            // USER_CANCELED gets its own message; every other non-OK code, such as
            // ITEM_ALREADY_OWNED, shows "Purchase unsuccessful!".
            if  (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                message = "Purchase cancelled!";
            } else {
                message = "Purchase unsuccessful!";
            }
            showToast(message);

            // Reconnecting after a failure rechecks ownership, so an item that is already owned
            // still closes the screen.
            initializeBilling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Billing setup is driven from onResume rather than onCreate, so ownership is rechecked
        // every time the screen comes back to the front.
        initializeBilling();
    }
}
