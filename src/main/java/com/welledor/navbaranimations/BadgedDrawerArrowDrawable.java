package com.welledor.navbaranimations;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgedDrawerArrowDrawable extends DrawerArrowDrawable {

    Context context;

    public BadgedDrawerArrowDrawable(Context context)
    {
        super(context);
        this.context = context;
        // Color 0 is fully transparent, so the arrow itself draws invisibly beneath the ic_home
        // bitmap.
        this.setColor(0);
    }

    @Override
    public void draw(Canvas paramCanvas)
    {
        super.draw(paramCanvas);
        paramCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home), 0, 0, new Paint());
    }

}
