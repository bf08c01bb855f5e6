/*
 * On each broadcast it receives, it asks BootStartService to enqueue an intent naming
 * ButtonService; it reads neither the intent's action nor any setting itself.
 */
package com.welledor.navbaranimations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BOOT_COMPLETED and leaves to BootStartService whether ButtonService is queued.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BootStartService.enqueueWork(context, new Intent(context, ButtonService.class));
    }
}
