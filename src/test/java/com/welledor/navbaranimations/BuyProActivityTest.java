/*
 * Robolectric tests of BuyProActivity, which open the screen through MainActivity's button and
 * then click upgradeBtn. BillingClient.setNextFlowResponse picks how each purchase flow ends. A
 * successful flow must save type 1 in "prefs", acknowledge the purchase, show pro_user and finish.
 * It must also post the type to a local TokenServer listening on the port of server_url.
 */
package com.welledor.navbaranimations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class BuyProActivityTest {

    /** Opens the screen as MainActivity's button does. */
    BuyProActivity openFromMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buyProBtn).performClick();
        // Robolectric records startActivityForResult without starting anything, so the recorded
        // intent is replayed into a new BuyProActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.BUY_PRO_REQUEST, request.requestCode);
        return Robolectric.buildActivity(BuyProActivity.class, request.intent).setup().get();
    }

    @Test
    public void completedPurchaseIsAcknowledgedSavedAndSentAndTheOwnerScreenCloses() throws Exception {
        BuyProActivity activity = openFromMainActivity();
        assertNotNull(activity.getSupportActionBar());
        assertFalse(activity.isFinishing());

        // The server must listen before the click, because the post goes out from another thread
        // as soon as the purchase lands.
        TokenServer server = new TokenServer(Uri.parse(activity.getString(R.string.server_url)).getPort());
        try {
            // This answer holds for one flow only; after it, flows end with ERROR again.
            BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.OK);
            activity.findViewById(R.id.upgradeBtn).performClick();

            assertEquals(1, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("type", 0));
            assertTrue(activity.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0).isAcknowledged());
            assertEquals(activity.getString(R.string.pro_user), ((TextView) activity.findViewById(R.id.upgradeText)).getText().toString());
            assertTrue(activity.isFinishing());

            // Polls up to 100 times at 50 ms, five seconds in all, before reading the first body
            // received.
            for (int i = 0; i < 100 && server.received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, new JSONObject(server.received.get(0)).getInt("type"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound for later
            // tests.
            server.stop();
        }
    }

    @Test
    public void cancelledAndFailedPurchasesShowTheirToasts() {
        BuyProActivity activity = openFromMainActivity();

        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.USER_CANCELED);
        activity.findViewById(R.id.upgradeBtn).performClick();
        assertEquals("Purchase cancelled!", ShadowToast.getTextOfLatestToast());

        // Only the first flow was set to be cancelled, so this second click ends with ERROR.
        activity.findViewById(R.id.upgradeBtn).performClick();
        assertEquals("Purchase unsuccessful!", ShadowToast.getTextOfLatestToast());
        // Neither a cancelled nor a failed flow saves the type or closes the screen.
        assertEquals(0, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("type", 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAndUpArrowCloseWithResultCanceled() {
        BuyProActivity activity = openFromMainActivity();
        // Back and the action bar's home item must each close the screen with RESULT_CANCELED as
        // its result.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = openFromMainActivity();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
