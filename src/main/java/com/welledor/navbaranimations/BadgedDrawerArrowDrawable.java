/*
 * Draws a drawer-arrow drawable whose own arrow strokes are transparent, then paints the ic_home
 * bitmap over it at the top-left corner, so on screen only that bitmap is visible wherever the
 * drawable is shown.
 */
package com.welledor.navbaranimations;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgedDrawerArrowDrawable extends DrawerArrowDrawable {

    /**
     * Kept so draw can reach the resources it decodes the bitmap from.
     */
    Context context;

    public BadgedDrawerArrowDrawable(Context context)
    {
        super(context);
        this.context = context;
        // A transparent color makes the arrow itself draw invisibly beneath the ic_home bitmap.
        this.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // The bitmap is decoded from resources on every draw call and drawn at its own size at
        // (0,0), after the superclass has drawn its invisible arrow.
        canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home), 0, 0, new Paint());
    }

}
