/*
 * Runs the real start path once, for manual use. It copies the file named by the anim system
 * property into files/anim.json, launches MainActivity and creates the service from the recorded
 * intent. It then prints the notification and overlay state. Choreographer is paused and Lottie
 * parses on the calling thread, so the animation moves only as the loop advances the clock.
 */
package com.welledor.navbaranimations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app in its host, as the README says (not a test; `mvn test` leaves it out):
 * Robolectric launches MainActivity, the ButtonService that it started is created from the
 * intent it sent, with the file given as -Danim placed as files/anim.json. Prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        LottieTask.EXECUTOR = Runnable::run;
        // Without -Danim, System.getProperty gives null and Paths.get throws, so the run stops
        // before anything starts.
        Files.copy(Paths.get(System.getProperty("anim")), new File(app.getFilesDir(), "anim.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        ButtonService service = Robolectric.buildService(ButtonService.class, started).create().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("notification: " + shadowOf(notification).getContentTitle() + " - "
                + shadowOf(notification).getContentText());
        System.out.println("overlay windows: " + ButtonServiceTest.overlays(app).size()
                + (service.lottieView == null ? "" : ", playing " + service.lottieView.getComposition()
                .getDuration() + " ms of " + System.getProperty("anim")));
        // At most 3000 steps of 20 ms, 60 seconds of clock, stopping as soon as the service clears
        // lottieView.
        for (int i = 0; i < 3000 && service.lottieView != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("overlay windows after the animation: " + ButtonServiceTest.overlays(app).size());
    }
}
