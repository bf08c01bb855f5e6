/*
 * Sets up the main screen and starts ButtonService as a foreground service each time the activity
 * is created. The action bar's up slot shows a BadgedDrawerArrowDrawable. The buy button opens
 * BuyProActivity for a result under BUY_PRO_REQUEST.
 */
package com.welledor.navbaranimations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Launcher: starts ButtonService in the foreground and opens BuyProActivity from its button.
 */
public class MainActivity extends AppCompatActivity {

    static final int BUY_PRO_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getSupportActionBar is null when the theme has no action bar, so the icon is only set
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(new BadgedDrawerArrowDrawable(this));
        }

        ContextCompat.startForegroundService(this, new Intent(this, ButtonService.class));

        Button buyProButton = findViewById(R.id.buyProBtn);
        buyProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, BuyProActivity.class), BUY_PRO_REQUEST);
            }
        });
    }
}
