/*
 * Boot-time gate: enqueueWork reads the private "positions" preferences and hands the intent to
 * ButtonService under JOB_ID only when startOnBoot allows it, while this class's own onHandleWork
 * does nothing with work it receives.
 */
package com.welledor.navbaranimations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class BootStartService extends JobIntentService {

    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences("positions",Context.MODE_PRIVATE);
        // An unset key counts as 1, so starting is on by default; any other stored value, such as
        // 0, skips the enqueue entirely.
        int startOnBoot = preferences.getInt("startOnBoot",1);
        if (startOnBoot==1){
            enqueueWork(context, ButtonService.class, JOB_ID, intent);
        }

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }

}
