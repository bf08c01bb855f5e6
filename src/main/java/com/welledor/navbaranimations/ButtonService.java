/*
 * Foreground service that plays Lottie animations in an overlay window laid over the navigation
 * bar area. onCreate measures the bars and screen, loads the stored default animation through
 * setText, registers one receiver for four broadcast actions, posts an ongoing notification and
 * starts a home-button detector. Every playAnim call first tears down any current overlay with
 * removeView, inflates a fresh layout, attaches it through addView, and adds a LottieAnimationView
 * whose end listener removes the overlay again. Animation JSON is read from app files and passed
 * through decryptString before parsing, and user settings come from the "positions"
 * RemotePreferences.
 */
package com.welledor.navbaranimations;

import android.animation.Animator;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.crossbowffs.remotepreferences.RemotePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonService extends Service {

    /**
     * One id shared by createNotificationChannel, the notification builder and the Android P
     * settings intent, so all three must use the same value.
     */
    String channelId = "foreground_channel";
    Context context;
    RelativeLayout animationLayout;
    LottieAnimationView lottieView;
    FrameLayout mainLayout;
    /**
     * Started at the end of onCreate and stopped in onDestroy; its callbacks trigger playback on
     * home presses.
     */
    HomeDetector homeDetector;
    int screenWidth;
    int screenHeight;
    int navBarHeight;
    /**
     * Cached default animation, written only by setText("default"); playAnim starts from it unless
     * a named file or the random set overrides it.
     */
    JSONObject animationJson;
    /**
     * Five slots loaded by setRandom; a slot stays null when its file cannot be parsed.
     */
    JSONObject[] randomAnimations;
    /**
     * Window parameters rebuilt from scratch by each addView or updateLandPosition call.
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * Reassigned to a fresh RemotePreferences instance on every playAnim call before any settings
     * are read there.
     */
    SharedPreferences preferences;
    int statusBarHeight;
    int orientation;
    private WindowManager windowManager;
    /**
     * Root overlay view: replaced on each playAnim and set to null by removeView. The click
     * listener set in onCreate is attached only to the first inflated instance.
     */
    private View buttons;
    /**
     * Written by addView and read by playAnim right afterwards to choose which side the Lottie
     * view aligns to in landscape.
     */
    int rotation;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Application context used for inflating, preferences, intents and the Lottie view.
        context = getApplicationContext();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Initial inflation; this view is never added to the window here, since playAnim inflates
        // and attaches its own copy.
        buttons = inflater.inflate(R.layout.overlay_layout, null);

        // getting the height of nav bar
        navBarHeight = getNavigationBarHeight(getResources());
        statusBarHeight = getStatusBarHeight(getResources());
        orientation = getResources().getConfiguration().orientation;

        mainLayout = buttons.findViewById(R.id.main_lyt);

        // handle click
        buttons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttons.isShown()) {
                    hideBtns();
                } else {
                    showBtns();
                }
            }
        });

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area available to apps, which excludes the navigation bar; addView
        // later adds navBarHeight back to cover the bar.
        display.getSize(size);

        navBarHeight = getNavigationBarHeight(getResources());
        statusBarHeight = getStatusBarHeight(getResources());
        screenHeight = size.y;
        screenWidth = size.x;


        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(200);

        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        // Loads and caches the default JSON so the first playAnim below has animationJson to play.
        setText("default");

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                playAnim("default");
            }

        });

        // receiver for playing animations
        registerReceiver(receiver, new IntentFilter("playNavAnim"));
        registerReceiver(receiver, new IntentFilter("playNavAnimT"));
        registerReceiver(receiver, new IntentFilter("upAnim"));
        registerReceiver(receiver, new IntentFilter("upRAnim"));


        // Must be assigned before the home listener and addView read settings; playAnim also
        // builds its own instance.
        preferences = new RemotePreferences(context,"com.welledor.navbaranimations","positions");


        // First playback of the default animation, done before the service goes foreground.
        playAnim("default");

        // create notification
        String content = this.getString(R.string.open_app);
        // By default a tap brings an existing MainActivity to the front instead of stacking a new
        // one.
        int intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        Intent restartForeground;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            createNotificationChannel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From P on, the notification text and tap target change to the channel's settings
                // screen, and the flags are replaced with NEW_TASK because that activity is
                // launched from outside any activity.
                content = this.getString(R.string.hide_notification);
                restartForeground = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
            } else {
                restartForeground = new Intent(context, MainActivity.class);
            }

        } else {
            restartForeground = new Intent(context, MainActivity.class);
        }
        restartForeground.setFlags(intentFlags);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, restartForeground, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("NavBar Animations Active")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentText(content)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // These flags mark the notification as belonging to a foreground service, not clearable by
        // the user and ongoing.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;


        // Promotes the service to the foreground with the notification above; the id must be
        // nonzero and identifies that notification.
        startForeground(54312, notification);

        homeDetector = new HomeDetector(context);

        // Both callbacks read "anim_press": "2" plays on short and long presses, "1" only on
        // short, "0" only on long. When the key is unset, the defaults "2" and "0" mean both press
        // kinds play.
        homeDetector.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.e("home", "pressed");
                String anim_on_press = preferences.getString("anim_press", "2");
                if (anim_on_press.equals("1") || anim_on_press.equals("2")) {
                    playAnim("default");
                }
            }

            @Override
            public void onHomeLongPressed() {
                Log.e("home", "long pressed");
                String anim_on_long_press = preferences.getString("anim_press", "0");
                if (anim_on_long_press.equals("0") || anim_on_long_press.equals("2")) {
                    playAnim("default");
                }
            }
        });

        homeDetector.startWatch();
    }

    /**
     * Builds window parameters for the current orientation and attaches buttons. Any exception,
     * such as from adding a view that is already attached or from a non-numeric margin setting, is
     * printed and swallowed, leaving the overlay off screen.
     */
    private void addView() {
        try {

            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Kept in the field so playAnim can align the Lottie view after this returns.
            rotation = display.getRotation();

            screenHeight = size.y;
            screenWidth = size.x;

            orientation = getResources().getConfiguration().orientation;

            // Landscape window spans the app width plus the bar width, e.g. 2200 + 126 = 2326 px
            // wide at full height. Every variant is not focusable and not touchable, so touches
            // pass through to whatever is underneath.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The P variant uses FLAG_ALLOW_LOCK_WHILE_SCREEN_ON where the other variants
                    // use FLAG_LAYOUT_IN_SCREEN.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutParams = new WindowManager.LayoutParams(
                                screenWidth+navBarHeight,
                                screenHeight,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                                PixelFormat.TRANSLUCENT);
                    } else {
                        layoutParams = new WindowManager.LayoutParams(
                                screenWidth+navBarHeight,
                                screenHeight,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                                PixelFormat.TRANSLUCENT);
                    }
                } else {
                    // Before API 26 TYPE_APPLICATION_OVERLAY does not exist, so TYPE_PHONE is
                    // used.
                    layoutParams = new WindowManager.LayoutParams(
                            screenWidth+navBarHeight,
                            screenHeight,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                            PixelFormat.TRANSLUCENT);
                }
                // ROTATION_90 shifts the window right and ROTATION_270 shifts it left, by half
                // the bar height; e.g. a 126 px bar gives x = ±63. playAnim aligns the Lottie view
                // to the same side.
                if (rotation == Surface.ROTATION_90) {
                    layoutParams.x = navBarHeight / 2;
                } else if (rotation == Surface.ROTATION_270) {
                    layoutParams.x = -(navBarHeight / 2);
                }

            } else {
                // Portrait window is full width and as tall as the app area plus the bar, so it
                // reaches down over the navigation bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT, // Width
                                (screenHeight + navBarHeight), // Height
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                                // Bitwise OR of layout params flags.
                                PixelFormat.TRANSLUCENT);
                    } else {
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT, // Width
                                (screenHeight + navBarHeight), // Height
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                                // Bitwise OR of layout params flags.
                                PixelFormat.TRANSLUCENT);
                    }
                } else {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT, // Width
                            (screenHeight + navBarHeight), // Height
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                            // Bitwise OR of layout params flags.
                            PixelFormat.TRANSLUCENT);
                }

                // Shifts the window down by half the bar height plus the user's marginTop, e.g. a
                // 126 px bar with marginTop "10" gives y = 63 + 10 = 73. A non-numeric margin
                // throws NumberFormatException, which the catch below absorbs before addView runs.
                layoutParams.y = (navBarHeight / 2) + Integer.parseInt(preferences.getString("marginTop", "0"));
                layoutParams.x = Integer.parseInt(preferences.getString("marginLeft", "0"));
            }

            // Adds the window using the parameters chosen above.
            windowManager.addView(buttons, layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-attaches the overlay as a strip one bar wide and screen tall, with only
     * FLAG_NOT_FOCUSABLE, so unlike addView's window it receives touches. leftNav 0 puts it at x =
     * screenWidth/2 + navBarHeight/2, e.g. 1100 + 63 = 1163; any other value mirrors that to
     * -1163. It relies on screenWidth, screenHeight and the bar heights already measured.
     */
    public void updateLandPosition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    navBarHeight,
                    screenHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    navBarHeight,
                    screenHeight,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        int position = preferences.getInt("leftNav", 0);

        if (position == 0) {
            layoutParams.x = (screenWidth / 2) + (navBarHeight / 2);
        } else {
            layoutParams.x = -((screenWidth / 2) + (navBarHeight / 2));
        }

        layoutParams.y = -(statusBarHeight / 2);

        try {
            // Detaching fails when the view is not attached; that is ignored so the add below
            // still runs.
            windowManager.removeView(buttons);
        } catch (Exception ignored) {
        }
        windowManager.addView(buttons, layoutParams);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.uncheck_notification);
        // Minimum importance matches the builder's PRIORITY_MIN, and VISIBILITY_SECRET keeps the
        // notification off the lock screen.
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the home detector is stopped as well.
        unregisterReceiver(receiver);
        homeDetector.stopWatch();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent itself is not used.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Uses the system display metrics rather than this service's. Example: 48 dp at 420 dpi gives
     * 48 × 420/160 = 48 × 2.625 = 126 px.
     */
    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimension, so the height falls back to
     * 0 and every layout sized from it gets zero bar height.
     */
    public static int getNavigationBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier <= 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(identifier);
    }

    /**
     * Same lookup for the status bar; used only for the y offset in updateLandPosition.
     */
    public static int getStatusBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier <= 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(identifier);
    }

    private void hideBtns() {

        // GONE hides the overlay and takes it out of layout; showBtns reverses this.
        buttons.setVisibility(View.GONE);
    }

    private void showBtns() {
        buttons.setVisibility(View.VISIBLE);
    }

    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When "active" is true (default false), schedules a one-shot start of this service 2 s
        // later. ELAPSED_REALTIME does not wake a sleeping device, so the restart can be delayed
        // until it wakes.
        Log.e("NavBar Anims Service", "task removed");
        SharedPreferences sharedPreferences = new RemotePreferences(context, "com.welledor.navbaranimations", "positions");
        boolean active = sharedPreferences.getBoolean("active", false);
        if (active){
            Intent mainServiceIntent = new Intent(getApplicationContext(), ButtonService.class);
            PendingIntent pIntent = PendingIntent.getService(context, 1, mainServiceIntent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            // restart the service two seconds from now
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pIntent);
        }

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Delegates to SecretMF and returns "" when decryption throws, so callers then fail in
     * JSONObject parsing and end up with null.
     */
    public String decryptString(String toDecryptString) {

        String decryptedString = "";
        SecretMF secretMF = new SecretMF();
        try {
            decryptedString = new String(secretMF.decrypt(toDecryptString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    /**
     * A name other than "default" is read from the cache dir and parsed without being cached;
     * "default" reads files/anim.json and stores the result in animationJson. It returns null for
     * a path outside the cache dir, an unreadable or empty file, or JSON that fails to parse.
     */
    public JSONObject setText(String fileName) {

        try {
            File file;
            if(!fileName.equalsIgnoreCase("default")) {
                file = new File(getCacheDir(), fileName);
                // Rejects names that resolve outside the cache dir, e.g. "../anim.json" resolves
                // to the parent folder and returns null before any read.
                if (!isInsideDir(getCacheDir(), file)) {
                    return null;
                }
            } else {
                file = new File(getFilesDir(), "anim.json");
            }

            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                // readLine strips line endings, so '\n' is re-added; any file with at least one
                // line therefore yields non-empty text.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
            }

            try {
                // Empty text means the file was missing, unreadable or zero-length.
                if (text.toString().equals("")){
                    Log.e("service tag","setText: empty");
                    return null;
                } else {
                    if(!fileName.equalsIgnoreCase("default")) {
                        // Named files are returned only; animationJson keeps the default
                        // animation.
                        return new JSONObject(decryptString(text.toString()));
                    } else {
                        animationJson = new JSONObject(decryptString(text.toString()));
                        return animationJson;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops a
     * sibling such as ".../cache2/x" from matching the prefix ".../cache". A file equal to the dir
     * itself, such as ".", is rejected because its path lacks that separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // setting random anims
    private void setRandom() {

        // A new array on every call, so an upRAnim broadcast reloads all five; slot i-1 holds
        // ranim<i>.json.
        randomAnimations = new JSONObject[5];

        for (int i = 1; i <= 5; i++) {

            try {
                File file = new File(getFilesDir(), "ranim" + i + ".json");

                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (IOException e) {
                }

                try {
                    // On a parse failure the slot stays null, and playAnim then returns without
                    // playing when it picks that slot. For example, with only three valid files a
                    // pick fails 2 times in 5.
                    randomAnimations[i - 1] = new JSONObject(decryptString(text.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Chooses the JSON to play, replaces the overlay with a freshly inflated one and starts the
     * Lottie view. When no JSON is found it returns before touching the current overlay.
     */
    private void playAnim(String fileName) {

        JSONObject value = animationJson;
        preferences = new RemotePreferences(context, "com.welledor.navbaranimations", "positions");
        String selectedAnimation = preferences.getString("axnydts", "null");

        // a named file plays a cached anim, "default" plays the stored or a random anim
        if(!fileName.equalsIgnoreCase("default")) {
            value = setText(fileName);
        } else {
            if (selectedAnimation.endsWith("random")){

               // The random set is loaded lazily on the first random play and later only by
               // upRAnim.
               if (randomAnimations == null){
                   setRandom();
               }

                // nextInt(5) returns 0 to 4, one index per slot of randomAnimations.
                int randomIndex = new Random().nextInt(5);
                value = randomAnimations[randomIndex];
            }
        }

        // Null comes from a rejected or unreadable named file, a missing default file or an empty
        // random slot.
        if (value==null) return;

        // Removing first means a new request during playback restarts the animation instead of
        // stacking a second window.
        removeView();

        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh inflate is required because removeView has just set buttons and animationLayout
        // to null.
        buttons = inflater.inflate(R.layout.overlay_layout, null);

        animationLayout = buttons.findViewById(R.id.animation_root_layout);

        // Must run before the layout code below, since it refreshes rotation for the current
        // display.
        addView();

        try {
            lottieView = new LottieAnimationView(context);

            orientation = getResources().getConfiguration().orientation;

            // Only a normal end removes the overlay; a cancel leaves the window attached.
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        removeView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }


            });

            lottieView.setVisibility(View.VISIBLE);

            String jsonDataSrc = value.toString();
            // The cache key is the JSON's hashCode, so replaying identical JSON lets Lottie reuse
            // its parsed composition.
            lottieView.setAnimationFromJson(jsonDataSrc, Integer.toString(jsonDataSrc.hashCode()));
            lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams layoutParams;

            // Landscape uses a vertical strip one bar wide; portrait uses a horizontal strip one
            // bar tall pinned to the bottom of the window.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                layoutParams = new RelativeLayout.LayoutParams(navBarHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                // In landscape with ROTATION_0 or ROTATION_180, no rule is added and the view keeps
                // RelativeLayout's default top-left placement.
                if (rotation == Surface.ROTATION_90) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (rotation == Surface.ROTATION_270){
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // Parsed as an ARGB int; the default -1 is opaque white, which under MULTIPLY leaves
            // colours unchanged. A non-numeric value throws before the view is added, leaving an
            // empty overlay attached.
            int color = Integer.parseInt(preferences.getString("animColor", "-1"));

            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            // The "**" key path matches every layer, so the tint applies to the whole animation.
            KeyPath keyPath = new KeyPath("**");
            lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<ColorFilter>(colorFilter));

            // Speed multiplies playback rate, e.g. "0.5" doubles the running time; a non-numeric
            // value aborts playback the same way as a bad colour.
            float animSpeed = Float.parseFloat(preferences.getString("anim_speed", "1"));
            lottieView.setSpeed(animSpeed);

            lottieView.setRenderMode(RenderMode.SOFTWARE);

            lottieView.setLayoutParams(layoutParams);

            // The view is added before playAnimation so it is laid out inside the attached window
            // when it starts.
            animationLayout.addView(lottieView);
            lottieView.playAnimation();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each step has its own try so a null field, as before the first play or after an earlier
     * removal, does not stop the later steps. It always ends with lottieView, animationLayout and
     * buttons null, so the next playAnim must inflate again.
     */
    private void removeView() {

        try{
            animationLayout.destroyDrawingCache();
        }catch (Exception e){
        }

        try{
            lottieView.destroyDrawingCache();
        }catch (Exception e){
        }

        try{
            buttons.destroyDrawingCache();
        }catch (Exception e){
        }

        try{
            lottieView.setVisibility(View.GONE);
            animationLayout.removeView(lottieView);
        }catch (Exception e){
        }

        try{
            // Detaches the overlay window; the exception for a view that is not attached is
            // ignored.
            windowManager.removeView(buttons);
        }catch (Exception e){
        }

        try{
            lottieView = null;
            animationLayout = null;
            buttons = null;
            // System.gc only requests a collection and may be ignored.
            System.gc();
            Log.e("btnSrvc", "onAnimationEnd: ended and reset views");

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * playNavAnim plays the default choice, upAnim reloads anim.json into animationJson without
     * playing, upRAnim reloads the random set, and playNavAnimT plays the named file from the "fn"
     * extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("broadcast received", action + "");

            if (action.equals("playNavAnim")) {
                playAnim("default");
            } else if (action.equals("upAnim")) {
                setText("default");
            } else if (action.equals("upRAnim")) {
                setRandom();
            } else if (action.equals("playNavAnimT") && intent.getStringExtra("fn") != null) {
                // setText limits "fn" to files inside the cache dir; without "fn" nothing plays.
                playAnim(intent.getStringExtra("fn"));
            }


        }
    };

}
