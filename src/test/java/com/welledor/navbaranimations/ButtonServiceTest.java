/*
 * Robolectric tests that drive ButtonService through its broadcasts and "positions" preferences.
 * They check the overlay window it adds, the Lottie composition it plays and its foreground
 * notification. Each animation file is the sample with a distinct end frame, so the composition's
 * end frame tells which file played. With Choreographer paused and Lottie parsing on the calling
 * thread, an animation only advances as a test moves the clock. Preferences changed after start
 * take effect on the next broadcast in these tests. finishAnimation must run before a broadcast
 * whose fresh overlay is to be checked.
 */
package com.welledor.navbaranimations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.KeyPathElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonServiceTest {

    /**
     * The path is relative to the working directory, so tests must run from the module root; the
     * bytes are read in the default charset.
     */
    static String sample() throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/anim.json")));
    }

    Application app;
    SharedPreferences positions;
    /**
     * Set only by startService; a test that reads it must call that first.
     */
    ButtonService service;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // frames run only as the test moves the clock, and Lottie parses on the calling thread
        ShadowChoreographer.setPaused(true);
        LottieTask.EXECUTOR = Runnable::run;
        // Lottie keeps parsed compositions in a cache that outlives a test; clearing it keeps one
        // test's files from showing up in the next.
        LottieCompositionFactory.clearCache(app);
        positions = app.getSharedPreferences("positions", Context.MODE_PRIVATE);
        // Every test starts with anim.json ending at frame 15, the case checked by
        // assertPlays(15).
        write(app.getFilesDir(), "anim.json", 15);
    }

    /** Stores the sample animation with its end frame changed, to tell the files apart. */
    static void write(File dir, String name, int endFrame) throws IOException {
        // Only the exact text "op":15 is replaced, so the sample must store its end frame that
        // way; with endFrame 30 the file then holds "op":30.
        Files.write(new File(dir, name).toPath(), sample().replace("\"op\":15", "\"op\":" + endFrame).getBytes());
    }

    /**
     * All five random files get the same end frame, so whichever one is picked, assertPlays can
     * check it.
     */
    void writeRandomSet(int endFrame) throws IOException {
        for (int i = 1; i <= 5; i++) {
            write(app.getFilesDir(), "ranim" + i + ".json", endFrame);
        }
    }

    /** Starts the app as the launcher does; the service is created from the intent it sent. */
    void startService() {
        // setup runs MainActivity's onCreate, which calls startForegroundService; Robolectric
        // records that intent but creates no service.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // create runs only onCreate, not onStartCommand, so everything the tests see right after
        // startService happens on creation.
        service = Robolectric.buildService(ButtonService.class, started).create().get();
    }

    List<View> overlays() {
        return overlays(app);
    }

    /** The overlay windows that ButtonService has added to the WindowManager. */
    static List<View> overlays(Context app) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        // Only views whose root id is R.id.main_lyt count, so other windows known to the
        // WindowManager are left out.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getId() == R.id.main_lyt) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** The overlay shows, playing the file written with that end frame (Lottie ends just before). */
    void assertPlays(int endFrame) {
        assertEquals(1, overlays().size());
        // A tolerance of 0.1 frame lets an end frame of about 14.99 match 15.
        assertEquals(endFrame, service.lottieView.getComposition().getEndFrame(), 0.1f);
    }

    void finishAnimation() {
        // At most 200 steps of 20 ms, four seconds of clock, stopping once the service clears
        // lottieView. The check below then fails for an animation that is still running.
        for (int i = 0; i < 200 && service.lottieView != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(overlays().isEmpty());
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so idle delivers it before the test looks at
        // overlays.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsNotificationAndPlaysAnimJsonUntilItEnds() {
        startService();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("foreground_channel", notification.getChannelId());
        assertEquals(app.getString(R.string.hide_notification), shadowOf(notification).getContentText());
        // Tapping the notification opens the system settings of its own channel, where the user
        // can turn it off.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, tap.getAction());
        assertEquals("foreground_channel", tap.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        assertPlays(15);
        // isAnimating proves that playback began at creation, not only that the window exists.
        assertTrue(service.lottieView.isAnimating());
        finishAnimation();
    }

    @Test
    public void playNavAnimPlaysAnimJsonOrARandomAnimation() throws IOException {
        writeRandomSet(30);
        startService();
        // The start-up play has to end first, so each broadcast below must add a fresh overlay.
        finishAnimation();

        broadcast(new Intent("playNavAnim"));
        assertPlays(15);
        finishAnimation();

        // "random" makes playNavAnim pick from ranim1 to ranim5, all ending at 30 here. "anim"
        // goes back to anim.json.
        positions.edit().putString("axnydts", "random").commit();
        broadcast(new Intent("playNavAnim"));
        assertPlays(30);
        finishAnimation();

        // back to the single stored animation: anim.json plays again, not the last random one
        positions.edit().putString("axnydts", "anim").commit();
        broadcast(new Intent("playNavAnim"));
        assertPlays(15);
    }

    @Test
    public void upAnimAndUpRAnimReloadTheirFiles() throws IOException {
        startService();
        finishAnimation();

        // upAnim only reloads anim.json and shows nothing; the next playNavAnim then plays the new
        // end frame 45.
        write(app.getFilesDir(), "anim.json", 45);
        broadcast(new Intent("upAnim"));
        assertTrue(overlays().isEmpty());
        broadcast(new Intent("playNavAnim"));
        assertPlays(45);
        finishAnimation();

        writeRandomSet(30);
        positions.edit().putString("axnydts", "random").commit();
        broadcast(new Intent("playNavAnim"));
        assertPlays(30);
        finishAnimation();

        writeRandomSet(60);
        // upRAnim reloads the random set, so any pick now ends at 60.
        broadcast(new Intent("upRAnim"));
        broadcast(new Intent("playNavAnim"));
        assertPlays(60);
    }

    @Test
    public void playNavAnimTPlaysOnlyFilesInsideTheCacheDir() throws IOException {
        // t.json goes in the cache dir, the directory against which playNavAnimT resolves its fn
        // extra.
        write(app.getCacheDir(), "t.json", 30);
        startService();
        finishAnimation();

        broadcast(new Intent("playNavAnimT").putExtra("fn", "t.json"));
        assertPlays(30);
        finishAnimation();

        // A path that climbs out of the cache dir to files/anim.json is refused, as is an intent
        // with no fn; neither adds an overlay.
        broadcast(new Intent("playNavAnimT").putExtra("fn", "../files/anim.json"));
        assertTrue(overlays().isEmpty());

        broadcast(new Intent("playNavAnimT"));
        assertTrue(overlays().isEmpty());
    }

    /** Sends the home key broadcast and tells whether it played, letting the animation end. */
    boolean homeKeyPlays(String reason) {
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Sampled right after idle, before any frame runs, so a short animation cannot have
        // removed the overlay yet.
        boolean played = !overlays().isEmpty();
        finishAnimation();
        return played;
    }

    @Test
    public void homeKeyPressAndLongPressPlayTheAnimation() {
        startService();
        finishAnimation();

        assertTrue(homeKeyPlays("homekey"));
        assertTrue(homeKeyPlays("voiceinteraction"));
        assertTrue(homeKeyPlays("recentapps"));
        // assist is neither a press nor a long press, so it plays nothing.
        assertFalse(homeKeyPlays("assist"));
    }

    @Test
    public void animPressChoosesPressLongPressOrBoth() {
        startService();
        finishAnimation();

        // anim_press is a string: "1" plays on press only, "0" on long press only and "2" on both.
        // With no key stored, both play, as the previous test shows.
        positions.edit().putString("anim_press", "1").commit();
        assertTrue(homeKeyPlays("homekey"));
        assertFalse(homeKeyPlays("recentapps"));

        positions.edit().putString("anim_press", "0").commit();
        assertFalse(homeKeyPlays("homekey"));
        assertTrue(homeKeyPlays("recentapps"));

        positions.edit().putString("anim_press", "2").commit();
        assertTrue(homeKeyPlays("homekey"));
        assertTrue(homeKeyPlays("recentapps"));
    }

    @Test
    public void overlayFollowsColorSpeedAndMargins() throws Exception {
        // All four values go in as decimal text; Color.RED is stored as the text of its int value.
        positions.edit().putString("animColor", String.valueOf(Color.RED)).putString("anim_speed", "2")
                .putString("marginTop", "10").putString("marginLeft", "5").commit();
        startService();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        int navBarHeight = ButtonService.getNavigationBarHeight(app.getResources());
        // Portrait: y is half the nav bar height plus marginTop, e.g. a 48 px bar gives 24 + 10 =
        // 34.
        assertEquals(navBarHeight / 2 + 10, params.y);
        assertEquals(5, params.x);
        assertEquals(2f, service.lottieView.getSpeed(), 0f);

        KeyPathElement fill = null;
        // "**" resolves every key path; the last FillContent found is kept, so the sample must
        // contain a fill.
        for (KeyPath keyPath : service.lottieView.resolveKeyPath(new KeyPath("**"))) {
            if (keyPath.getResolvedElement().getClass().getSimpleName().equals("FillContent")) {
                fill = keyPath.getResolvedElement();
            }
        }
        // The tint is read by reflection from Lottie's private colorFilterAnimation field, so this
        // depends on Lottie's internal field names.
        Field colorFilter = fill.getClass().getDeclaredField("colorFilterAnimation");
        colorFilter.setAccessible(true);
        Object tint = ((BaseKeyframeAnimation<?, ?>) colorFilter.get(fill)).getValue();
        assertEquals(Color.RED, ((PorterDuffColorFilter) tint).getColor());
    }

    @Test
    public void nonNumericMarginAddsNoOverlay() {
        // A marginTop that is not a number leads the service to add no overlay at all, rather than
        // fail to start.
        positions.edit().putString("marginTop", "ten").commit();
        startService();

        assertTrue(overlays().isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOverlayFollowsRotationAndSideWindowFollowsLeftNav() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        startService();

        int navBarHeight = ButtonService.getNavigationBarHeight(app.getResources());
        View overlay = overlays().get(0);
        assertEquals(navBarHeight / 2, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
        RelativeLayout.LayoutParams lottieParams = (RelativeLayout.LayoutParams) service.lottieView.getLayoutParams();
        assertNotEquals(0, lottieParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // updateLandPosition moves the window to the side and lets it take touches. Its x is half
        // the screen width plus half the bar, e.g. 1920 and 48 give 960 + 24 = 984.
        service.updateLandPosition();
        WindowManager.LayoutParams side = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(service.screenWidth / 2 + navBarHeight / 2, side.x);
        assertEquals(0, side.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // leftNav 1 mirrors the window to negative x, -984 in that example.
        positions.edit().putInt("leftNav", 1).commit();
        service.updateLandPosition();
        side = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(-(service.screenWidth / 2 + navBarHeight / 2), side.x);
    }

    @Test
    public void taskRemovedRestartsTheServiceOnlyWhileActive() {
        startService();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // Without "active" set to true nothing is scheduled. Once it is set, removing the task
        // schedules an alarm whose PendingIntent starts ButtonService again.
        service.onTaskRemoved(new Intent());
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        positions.edit().putBoolean("active", true).commit();
        service.onTaskRemoved(new Intent());
        Intent restart = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ButtonService.class.getName(), restart.getComponent().getClassName());
    }
}
