/*
 * Robolectric checks that the app runs with App as its application class and that MainActivity's
 * up icon is a BadgedDrawerArrowDrawable. That drawable must have arrow color 0, fully
 * transparent, and draw ic_home over the arrow.
 */
package com.welledor.navbaranimations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appIsTheApplicationClass() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    }

    @Test
    public void homeIconDrawsIcHomeOverAnInvisibleArrow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        Drawable icon = bar.getNavigationIcon();
        assertTrue(icon instanceof BadgedDrawerArrowDrawable);
        assertEquals(0, ((BadgedDrawerArrowDrawable) icon).getColor());

        // Drawing on a real 48 by 48 bitmap lets Robolectric's canvas shadow record each draw
        // call, including the drawable resource it used.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        icon.draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("drawable/ic_home"));
    }
}
