/*
 * Robolectric tests that the boot broadcast leaves exactly one pending job, which names
 * ButtonService. They also check that no job is left when "startOnBoot" in the "positions"
 * preferences is 0.
 */
package com.welledor.navbaranimations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootStartServiceTest {

    Application app = RuntimeEnvironment.getApplication();

    List<JobInfo> jobsAfterBoot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so idle runs the receiver before the
        // scheduler is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void bootQueuesButtonService() {
        List<JobInfo> jobs = jobsAfterBoot();
        assertEquals(1, jobs.size());
        assertEquals(ButtonService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void startOnBootZeroQueuesNothing() {
        // commit writes synchronously, so the value is stored before the broadcast is sent.
        app.getSharedPreferences("positions", Context.MODE_PRIVATE).edit().putInt("startOnBoot", 0).commit();
        assertTrue(jobsAfterBoot().isEmpty());
    }
}
